/*
 * Wizard page that lets the user turn a scheduled backup on or off and edit its cron expression
 * through a CronSettingsHelper, using the central server's current time zone. An entry whose
 * remote resource is an NFS or SMB config is treated as existing, and its enabled flag and cron
 * are loaded; anything else starts disabled with DEFAULT_CRON_SCHEDULE. Validation errors from the
 * helper make the page incomplete and also push a finished flag into the owning
 * CreateBackupWizard.
 */
package com.obmenix.isxc.settings.wizards.pages.backup;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.server.ICentralServerService;
import com.obmenix.isxc.settings.wizards.CreateBackupWizard;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.cron.CronSettingsHelper;
import com.netbotz.model.backup.BackupEntry;
import com.netbotz.model.remoteresource.NfsRemoteResourceConfig;
import com.netbotz.model.remoteresource.SmbRemoteResourceConfig;

import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Page for configuring the backup schedule.
 *
 */
public class BackupSchedulePage extends ErrorMessagingWizardPage {
    public static final String NAME = Messages.backupScheduleTitle;
    /**
     * Cron expression used for new backups and after clearSettings; it is always passed to the
     * helper together with the server time zone.
     */
    public static final String DEFAULT_CRON_SCHEDULE = "0 0 1 ? * 6"; //$NON-NLS-1$
    private final BackupEntry backupEntry;
    /**
     * True when the entry's remote resource is neither an NFS nor an SMB config, which includes a
     * null resource.
     */
    private boolean isNewBackup;
    private Button scheduleEnabledButton;
    private CronSettingsHelper cronSettingsHelper;
    /**
     * Read once in createControl, and getCron converts with this same zone, so the page must be
     * created before getCron, isEnabled or clearSettings are called.
     */
    private TimeZone currentTimeZone;

    /**
     * Constructor for BackupSchedulePage.
     */
    public BackupSchedulePage(BackupEntry backupEntry) {
        super(NAME);
        setTitle(NAME);
        setDescription(Messages.backupScheduleDescription);
        this.backupEntry = backupEntry;
        if(backupEntry.getRemoteResource() instanceof NfsRemoteResourceConfig || 
                backupEntry.getRemoteResource() instanceof SmbRemoteResourceConfig) {
            isNewBackup = false;
        }
        else {
        	isNewBackup = true;
        }
    }

    /**
     * Creates the content of this page
     *
     * @param parent
     *            Parent composite that contains this Composite.
     */
    public void createControl(Composite parent) {
        Composite pageArea = new Composite(parent,SWT.NONE);


        GridLayout layout = new GridLayout();
        pageArea.setLayout(layout);
        
        scheduleEnabledButton = new Button(pageArea, SWT.CHECK);
        scheduleEnabledButton.setText(Messages.backupScheduleEnabledLabel);
        // A new backup starts with the schedule unchecked.
        scheduleEnabledButton.setSelection(isNewBackup?false:backupEntry.isEnabled());
        // Ticking the checkbox enables or disables the cron controls; isEnabled reports the
        // helper's state, not the button's.
        scheduleEnabledButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                // Do nothing
            }

            public void widgetSelected(SelectionEvent e) {
                cronSettingsHelper.setEnabled(scheduleEnabledButton.getSelection());
            }
        });

        // The helper shares the page's error list, so its validation errors reach this page's
        // error messaging.
        cronSettingsHelper = new CronSettingsHelper(pageArea, getErrorList());
		ICentralServerService service = PlatformUI.getWorkbench().getService(ICentralServerService.class);
		
		currentTimeZone = service.getTimeZoneConfiguration().getCurrentTimeZone();
        if(isNewBackup) {
        	cronSettingsHelper.initializeData(false, DEFAULT_CRON_SCHEDULE, 
        			currentTimeZone);
        }
        else {
        	cronSettingsHelper.initializeData(backupEntry.isEnabled(), backupEntry.getCron(), 
        			currentTimeZone);
        }

        setControl(pageArea);
    }
    
    /**
     * Resets to the same state a new backup starts in; ChooseBackupTypePage calls this when the
     * server type is switched.
     */
    public void clearSettings() {
        scheduleEnabledButton.setSelection(false);
        cronSettingsHelper.initializeData(false, DEFAULT_CRON_SCHEDULE, 
        		currentTimeZone);
    }
    
    public boolean isEnabled() {
        return cronSettingsHelper.isEnabled();
    }

    public String getCron() {
        return cronSettingsHelper.getCronExpression(currentTimeZone);
    }

    @Override
    public boolean isPageComplete() {
        // Besides answering the wizard, this updates CreateBackupWizard's finished flag, so the
        // page works only inside that wizard and the cast fails in any other.
        if (cronSettingsHelper.isInErrorState()) {
            ((CreateBackupWizard)getWizard()).setFinished(false);
            return false;
        }
        else {
            ((CreateBackupWizard)getWizard()).setFinished(true);
            return true;
        }
    }

    public void setInitialFocus() {
        scheduleEnabledButton.setFocus();
    }
}
