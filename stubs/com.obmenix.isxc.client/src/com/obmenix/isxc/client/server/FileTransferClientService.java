/*
 * Stand-in for the ISX Central server's file transfer client settings: kept in
 * memory, one entry per host range.
 */
package com.obmenix.isxc.client.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.obmenix.isxc.fileTransferClient.FileTransferClientSettings;
import com.obmenix.isxc.fileTransferClient.FileTransferClientSettings.TransferProtocol;
import com.obmenix.isxc.settings.model.filetransferclient.FileTransferClientException;
import com.obmenix.isxc.settings.model.filetransferclient.IFileTransferClientService;

/**
 * Keeps file transfer settings in a list keyed by host range, seeded with two entries. A save
 * replaces the entry whose range matches previous, else appends, and throws when a different entry
 * already has the new range; removal also matches by range.
 */
public class FileTransferClientService implements IFileTransferClientService {

    private final List<FileTransferClientSettings> entries = new ArrayList<>();

    public FileTransferClientService() {
        entries.add(entry("*", "netbotz", TransferProtocol.SCP_THEN_FTP)); //$NON-NLS-1$ //$NON-NLS-2$
        entries.add(entry("10.20.0.1-10.20.0.254", "apc", TransferProtocol.FTP_ONLY)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static FileTransferClientSettings entry(String range, String user, TransferProtocol protocol) {
        FileTransferClientSettings settings = new FileTransferClientSettings();
        settings.setHostRange(range);
        settings.setUsername(user);
        settings.setPassword(user);
        settings.setTransferProtocol(protocol);
        return settings;
    }

    @Override
    public synchronized Collection<? extends FileTransferClientSettings> getAllFileTransferSettings() {
        List<FileTransferClientSettings> copies = new ArrayList<>();
        for (FileTransferClientSettings settings : entries) {
            copies.add(new FileTransferClientSettings(settings));
        }
        return copies;
    }

    @Override
    public synchronized void saveFileTransferSettings(FileTransferClientSettings previous, FileTransferClientSettings settings)
            throws FileTransferClientException {
        int at = previous == null ? -1 : indexOf(previous.getHostRange());
        int same = indexOf(settings.getHostRange());
        if (same >= 0 && same != at) {
            throw new FileTransferClientException("Settings already exist for the host range " + settings.getHostRange()); //$NON-NLS-1$
        }
        if (at >= 0) {
            entries.set(at, new FileTransferClientSettings(settings));
        } else {
            entries.add(new FileTransferClientSettings(settings));
        }
    }

    @Override
    public synchronized boolean removeFileTransferSettings(FileTransferClientSettings settings) {
        int at = indexOf(settings.getHostRange());
        if (at >= 0) {
            entries.remove(at);
        }
        return at >= 0;
    }

    private int indexOf(String range) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getHostRange().equals(range)) {
                return i;
            }
        }
        return -1;
    }
}
