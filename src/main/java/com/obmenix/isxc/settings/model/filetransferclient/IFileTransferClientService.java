package com.obmenix.isxc.settings.model.filetransferclient;

import com.obmenix.isxc.fileTransferClient.FileTransferClientSettings;

import java.util.Collection;

/** The server's file transfer client settings, one entry per host range. */
public interface IFileTransferClientService {

    Collection<? extends FileTransferClientSettings> getAllFileTransferSettings() throws FileTransferClientException;

    /**
     * Stores the settings, in place of the entry of the previous settings' host range if given.
     * @throws FileTransferClientException if another entry has the same host range
     */
    void saveFileTransferSettings(FileTransferClientSettings previous, FileTransferClientSettings settings) throws FileTransferClientException;

    /** Removes the entry of the settings' host range; false if there is none. */
    boolean removeFileTransferSettings(FileTransferClientSettings settings);
}
