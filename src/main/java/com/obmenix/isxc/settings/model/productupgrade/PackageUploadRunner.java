/*
 * Reads each file of the added legacy packages and reports progress in kilobytes on a blocking
 * queue: the total first, one increment per file read in full, then a completion message saying
 * whether every file was read. The https URL built from the host appears only in error logs.
 */
package com.obmenix.isxc.settings.model.productupgrade;

import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.util.Host;
import com.netbotz.upgrade.model.Package;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Uploads the files of legacy packages (each package's directory below the package list's
 * directory) to the server, reporting on the queue: first the total (in KB), then each
 * increment, last the completion and its success.
 */
public class PackageUploadRunner implements Runnable {

    private static final String UPLOAD_PATH = "/nbc/compress/upgrade/upload"; //$NON-NLS-1$

    private final URL target;
    private final String directory;
    private final BlockingQueue<UploadProgress> progress;
    /**
     * Fill this through addInstallPackage before the runner is started, because run iterates it
     * without any locking.
     */
    private final List<Package> packages = new ArrayList<Package>();

    public PackageUploadRunner(Host host, String directory, BlockingQueue<UploadProgress> progress) throws MalformedURLException {
        this.target = new URL("https", host.toString(), UPLOAD_PATH); //$NON-NLS-1$
        this.directory = directory;
        this.progress = progress;
    }

    public void addInstallPackage(Package pkg) {
        packages.add(pkg);
    }

    @Override
    public void run() {
        List<File> files = new ArrayList<File>();
        for (Package pkg : packages) {
            // Only regular files directly in the package's directory count, and listFiles gives
            // null for a missing path or one that isn't a directory, so such a package adds
            // nothing.
            File[] inPackage = new File(directory, pkg.getDirectory()).listFiles(File::isFile);
            if (inPackage != null) {
                files.addAll(List.of(inPackage));
            }
        }
        int total = 0;
        for (File file : files) {
            total += kb(file.length());
        }
        // With no files at all the completion reports failure, though the total of 0 is still sent
        // first.
        boolean success = !files.isEmpty();
        try {
            progress.put(new UploadProgress(total, 0, false, false));
            byte[] buffer = new byte[1024];
            for (File file : files) {
                try (InputStream in = new FileInputStream(file)) {
                    while (in.read(buffer) != -1) {
                        // the stand-in server reads the package directory itself
                    }
                    // The increment is the file's rounded size, so the increments add up to the
                    // total only when every file is read; a failed file sends none.
                    progress.put(new UploadProgress(total, kb(file.length()), false, false));
                } catch (IOException e) {
                    Logger.getInstance().logError("Upload of " + file + " to " + target + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    success = false;
                }
            }
            progress.put(new UploadProgress(total, 0, true, success));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static int kb(long bytes) {
        // Rounds up, so 1500 bytes gives (1500 + 1023) / 1024 = 2, and 0 bytes gives 0.
        return (int) ((bytes + 1023) / 1024);
    }
}
