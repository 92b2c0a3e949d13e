package com.obmenix.isxc.settings.model.backuprestore;

import java.io.File;
import java.util.Map;

/**
 * What the server found at a backup location.
 */
public class SearchForRestoreResults {

    private final boolean error;
    private final Map<File, String> dataDirs;
    private final String serverMac;

    /**
     * @param error whether the location could not be read
     * @param dataDirs the backups found, each with the MAC address of the server that made it
     * @param serverMac the MAC address of this server
     */
    public SearchForRestoreResults(boolean error, Map<File, String> dataDirs, String serverMac) {
        this.error = error;
        this.dataDirs = dataDirs;
        this.serverMac = serverMac;
    }

    public boolean getError() {
        return error;
    }

    public Map<File, String> getDataDirs() {
        return dataDirs;
    }

    public String getServerMac() {
        return serverMac;
    }
}
