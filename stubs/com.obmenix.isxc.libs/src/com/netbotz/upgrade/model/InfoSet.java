/*
 * Stand-in for the upgrade library's set of the info files of a package.
 */
package com.netbotz.upgrade.model;

import java.util.ArrayList;
import java.util.List;

public class InfoSet {

    private final List<InfoFile> files = new ArrayList<InfoFile>();

    void add(InfoFile file) {
        files.add(file);
    }

    /** The info file of this type ("notes", ...), or null. */
    public InfoFile getInfoFile(String type) {
        for (InfoFile file : files) {
            if (file.getType().equals(type)) {
                return file;
            }
        }
        return null;
    }
}
