/*
 * Stand-in for the client file transfer library's FileTransferClientSettings:
 * how the server logs in to the devices of a host range to move files by FTP
 * and/or SCP. A host range is "*" (every host), one IPv4 address, or two
 * joined by "-" (first to last, inclusive).
 */
package com.obmenix.isxc.fileTransferClient;

public class FileTransferClientSettings {

    public static enum TransferProtocol { FTP_ONLY, SCP_ONLY, SCP_THEN_FTP }

    private static final String ADDRESS = "(25[0-5]|2[0-4]\\d|1?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|1?\\d?\\d)){3}"; //$NON-NLS-1$

    private String username = ""; //$NON-NLS-1$
    private String password = ""; //$NON-NLS-1$
    private String hostRange = "*"; //$NON-NLS-1$
    private int ftpPort = 21;
    private int sshPort = 22;
    private int timeout = 30;
    private int retryLimit = 3;
    private TransferProtocol transferProtocol = TransferProtocol.SCP_THEN_FTP;

    public FileTransferClientSettings() {
    }

    public FileTransferClientSettings(FileTransferClientSettings other) {
        username = other.username;
        password = other.password;
        hostRange = other.hostRange;
        ftpPort = other.ftpPort;
        sshPort = other.sshPort;
        timeout = other.timeout;
        retryLimit = other.retryLimit;
        transferProtocol = other.transferProtocol;
    }

    /** True for "*", an IPv4 address, or "first-last" with first not after last. */
    public static boolean isValidHostRange(String range) {
        String[] ends = range.trim().split("\\s*-\\s*", -1); //$NON-NLS-1$
        if (ends.length == 1) {
            return ends[0].equals("*") || ends[0].matches(ADDRESS); //$NON-NLS-1$
        }
        return ends.length == 2 && ends[0].matches(ADDRESS) && ends[1].matches(ADDRESS)
                        && toLong(ends[0]) <= toLong(ends[1]);
    }

    private static long toLong(String address) {
        long value = 0;
        for (String part : address.split("\\.")) { //$NON-NLS-1$
            value = value * 256 + Integer.parseInt(part);
        }
        return value;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHostRange() {
        return hostRange;
    }

    /** @throws IllegalArgumentException if the range is not valid */
    public void setHostRange(String hostRange) {
        if (!isValidHostRange(hostRange)) {
            throw new IllegalArgumentException("Invalid host range: " + hostRange); //$NON-NLS-1$
        }
        this.hostRange = hostRange.trim().replaceAll("\\s", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public int getFtpPort() {
        return ftpPort;
    }

    public void setFtpPort(int ftpPort) {
        this.ftpPort = ftpPort;
    }

    public int getSshPort() {
        return sshPort;
    }

    public void setSshPort(int sshPort) {
        this.sshPort = sshPort;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public TransferProtocol getTransferProtocol() {
        return transferProtocol;
    }

    public void setTransferProtocol(TransferProtocol transferProtocol) {
        this.transferProtocol = transferProtocol;
    }
}
