/*
 * Stand-in for the server library's BackupProperties: the server's backup settings.
 */
package com.netbotz.model.backup;

public class BackupProperties {

    private final boolean passwordSet;

    public BackupProperties(boolean passwordSet) {
        this.passwordSet = passwordSet;
    }

    /** Whether a password to encrypt the backups has been set. */
    public boolean isPasswordSet() {
        return passwordSet;
    }
}
