/*
 * Maps a backup entry's job state to Status column text. A cancelled job gets the same idle
 * wording as an idle entry, and every other state goes to the shared converter.
 */
package com.obmenix.isxc.settings.propertyPages.server.labelproviders.backuprestore;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.propertyPages.server.utils.BackupRestoreUtilities;
import com.netbotz.job.JobState;
import com.netbotz.model.backup.BackupEntry;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Supplies the strings for the backup entry Status column
 */
public class CurrentStatusLabelProvider extends ColumnLabelProvider {

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText(Object element) {

        if (element instanceof BackupEntry) {

            JobState jobState = ((BackupEntry)element).getJobState();

            // Switching on a null job state throws NullPointerException, so every entry shown here
            // must carry a state.
            switch (jobState) {

                // Cancelled is reported as idle, so the converter's own label for this state never
                // reaches the column.
                case CANCELLED:
                    return Messages.backupStateIdle;

                default:
                    return BackupRestoreUtilities.convertJobStateToString(jobState);
            }
        }

        // Elements that are not backup entries get null.
        return null;
    }
}
