/*
 * Stand-in for the server library's BackupEvent: a backup entry was added,
 * changed, removed or changed its job state.
 */
package com.netbotz.model.backup;

import com.netbotz.model.common.SchedulerEvent;

public class BackupEvent extends SchedulerEvent<BackupEntry> {

    public BackupEvent(BackupEntry entry, Type type) {
        super(entry, type);
    }
}
