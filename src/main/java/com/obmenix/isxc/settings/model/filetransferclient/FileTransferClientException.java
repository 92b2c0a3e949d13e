package com.obmenix.isxc.settings.model.filetransferclient;

/** The server could not read or store the file transfer client settings. */
public class FileTransferClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public FileTransferClientException(String message) {
        super(message);
    }
}
