/*
 * Stand-in for the NetBotz utility library's FileUtils.
 */
package com.netbotz.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtils {

    private FileUtils() {
    }

    /** The whole text of a file (UTF-8). */
    public static String readContents(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
