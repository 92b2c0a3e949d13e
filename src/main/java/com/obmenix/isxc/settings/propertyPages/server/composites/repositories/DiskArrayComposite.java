/*
 * Shows the overall and per-disk state of a disk array as coloured labels, fetching the status
 * from the workbench's IRepositoryService. The constructor fetches the status once and builds the
 * label grid only when that fetch returns non-null. It then fills the labels and starts a Timer
 * that re-fetches every 15 seconds on a background thread and posts refreshData to the UI thread.
 * The diskArrayStatus field is shared between that timer thread and the UI thread. dispose stops
 * the timer and frees the bold header font this composite owns.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.repositories;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.repositories.IRepositoryService;
import com.netbotz.xfer.settings.DiskArrayStatus;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * Composite that draws the data describing a disk array.
 */
public class DiskArrayComposite extends Composite {
    /** The latest disk array status fetched from the repository service */
    private DiskArrayStatus diskArrayStatus;
    /** The label for the overall disk array status */
    private Label diskArrayStatusValue;
    /** The array of labels for the individual disk status */
    private Label[] diskNumValues;
    /** The refresh timer. */
    private final Timer refreshTimer;
    /** The bold font of the group titles */
    private final Font headerFont;

    /**
     * Instantiates a new disk array composite.
     *
     * @param parent the parent
     * @param style the style
     */
    public DiskArrayComposite(final Composite parent, final int style) {
        super(parent, style);
        this.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));
        this.setLayout(new GridLayout(1, false));
        // The bold header font copies the name and height of the parent's first FontData entry; it
        // belongs to this composite and is released in dispose.
        FontData[] fd = parent.getFont().getFontData();
        float size = fd[0].height;
        headerFont =
                new Font(Display.getCurrent(), fd[0].getName(),
                Float.valueOf(size).intValue(), SWT.BOLD);

        // The status is fetched synchronously before any widgets exist, because whether the groups
        // are built, and how many disk rows they get, depends on this first result.
        initData();
        // When the first fetch returns null, no labels are created at all, so later refreshes show
        // nothing even if a status becomes available.
        if (diskArrayStatus != null) {
            Group overallGroup = new Group(this, SWT.NONE);
            overallGroup.setLayout(new GridLayout(2, false));
            overallGroup.setLayoutData(new GridData(SWT.CENTER,
                    SWT.BOTTOM, true, true));
            overallGroup.setFont(headerFont);
            overallGroup.setText(Messages.diskArrayOverallStatus);

            Label diskArrayStatusLabel = new Label(overallGroup, SWT.READ_ONLY);
            diskArrayStatusLabel.setLayoutData(new GridData(SWT.END,
                    SWT.CENTER, false, false));
            diskArrayStatusLabel.setText(Messages.diskArrayStatus);

            diskArrayStatusValue = new Label(overallGroup, SWT.READ_ONLY);
            diskArrayStatusValue.setLayoutData(new GridData(SWT.BEGINNING,
                    SWT.CENTER, false, false));

            Group individualGroup = new Group(this, SWT.NONE);
            individualGroup.setLayout(new GridLayout(2, false));
            individualGroup.setLayoutData(new GridData(SWT.CENTER,
                    SWT.TOP, true, true));
            individualGroup.setFont(headerFont);
            individualGroup.setText(Messages.diskArrayIndividualStatus);

            // The number of disk rows is fixed here from the disk count at construction time,
            // which is why refreshData bounds its loop by the array length.
            diskNumValues =
                    new Label[diskArrayStatus.get_numDisks()];
            for (int i = 0; i < diskArrayStatus.get_numDisks(); i++) {
                Label diskNumLabel = new Label(individualGroup, SWT.READ_ONLY);
                diskNumLabel.setLayoutData(new GridData(SWT.END,
                        SWT.CENTER, false, false));
                // The disk index is bound zero-based, so the first row's label receives 0.
                diskNumLabel.setText(NLS.bind(Messages.diskArrayNumber,
                        new Integer[] {i}));

                diskNumValues[i] = new Label(individualGroup, SWT.READ_ONLY);
                diskNumValues[i].setLayoutData(new GridData(SWT.BEGINNING,
                        SWT.CENTER, false, false));
            }
        }
        // Fills the labels right away from the constructor's fetch, so they are not blank while
        // the first timer run is pending.
        refreshData(); // put the initial data to the panel

        // run executes on the Timer's own thread: the fetch happens there, and only the widget
        // update is handed to the UI thread through asyncExec. The isDisposed check inside covers
        // a composite disposed after the update was posted.
        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                initData();
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDisposed()) {
                            refreshData();
                        }
                    }
                });
            }
        };

        refreshTimer = new Timer();
        // A zero delay starts a second fetch immediately; after that the task repeats every 15000
        // ms, which is 15 seconds.
        refreshTimer.schedule(refreshTask, 0, 15000);
    }

    /**
     * Refresh data.
     */
    private void refreshData() {
        if (diskArrayStatus != null && diskArrayStatusValue != null) { // no labels if built without a status
            // Status 1 shows as normal in black; every other code shows in red. Codes 3 and 7
            // insert getPercentComplete into their message, 2 inserts getArrayMsg, and any
            // unlisted code shows its raw number through diskArrayStatUnknown.
            switch (diskArrayStatus.getArrayStatus()) {
            case 1:
                diskArrayStatusValue.setText(Messages.diskArrayNormal);
                diskArrayStatusValue.setForeground(Display.getDefault()
                        .getSystemColor(SWT.COLOR_BLACK));
                break;
            case 2:
                diskArrayStatusValue.setText(NLS.bind(Messages.diskArrayDegraded,
                        diskArrayStatus.getArrayMsg()));
                diskArrayStatusValue.setForeground(Display.getDefault()
                        .getSystemColor(SWT.COLOR_RED));
                break;
            case 3:
                diskArrayStatusValue.setText(NLS.bind(Messages.diskArrayRebuilding, diskArrayStatus.getPercentComplete()));
                diskArrayStatusValue.setForeground(Display.getDefault()
                        .getSystemColor(SWT.COLOR_RED));
                break;
            case 7:
                diskArrayStatusValue.setText(NLS.bind(Messages.diskArrayInitializing, diskArrayStatus.getPercentComplete()));
                diskArrayStatusValue.setForeground(Display.getDefault()
                        .getSystemColor(SWT.COLOR_RED));
                break;
            case 8:
                diskArrayStatusValue.setText(Messages.diskArrayVerifying);
                diskArrayStatusValue.setForeground(Display.getDefault()
                        .getSystemColor(SWT.COLOR_RED));
                break;
            case 5:
                diskArrayStatusValue.setText(Messages.diskArrayIncomplete);
                diskArrayStatusValue.setForeground(Display.getDefault()
                        .getSystemColor(SWT.COLOR_RED));
                break;
            default:
                diskArrayStatusValue.setText(NLS.bind(Messages.diskArrayStatUnknown, diskArrayStatus.getArrayStatus()));
                diskArrayStatusValue.setForeground(Display.getDefault()
                        .getSystemColor(SWT.COLOR_RED));
                break;
            }
            // Re-lays out the overall group because the new text can differ in length from the
            // previous one.
            diskArrayStatusValue.getParent().layout();

            // Bounding by both counts keeps the index inside the label array. For example, if 4
            // rows were built and a later status reports 6 disks, only disks 0 to 3 are updated.
            for (int i = 0; i < Math.min(diskArrayStatus.get_numDisks(), diskNumValues.length); i++) {
                // Several codes share a message: 4 and 11 both read as missing, and 2 and 9 both
                // read as failed.
                switch (diskArrayStatus.getDiskStatus(i)) {
                case 1:
                    diskNumValues[i].setText(Messages.diskArrayNormal);
                    diskNumValues[i].setForeground(Display.getDefault()
                            .getSystemColor(SWT.COLOR_BLACK));
                    break;
                case 6:
                    diskNumValues[i].setText(Messages.diskArrayDriveUnassigned);
                    diskNumValues[i].setForeground(Display.getDefault()
                            .getSystemColor(SWT.COLOR_RED));
                    break;
                case 4:
                case 11:
                    diskNumValues[i].setText(Messages.diskArrayDriveMissing);
                    diskNumValues[i].setForeground(Display.getDefault()
                            .getSystemColor(SWT.COLOR_RED));
                    break;
                case 2:
                    diskNumValues[i].setText(Messages.diskArrayDriveFailed);
                    diskNumValues[i].setForeground(Display.getDefault()
                            .getSystemColor(SWT.COLOR_RED));
                    break;
                case 9:
                    diskNumValues[i].setText(Messages.diskArrayDriveFailed);
                    diskNumValues[i].setForeground(Display.getDefault()
                            .getSystemColor(SWT.COLOR_RED));
                    break;
                case 10:
                    diskNumValues[i].setText(Messages.diskArrayRebuildingDrive);
                    diskNumValues[i].setForeground(Display.getDefault()
                            .getSystemColor(SWT.COLOR_RED));
                    break;
                default:
                    diskNumValues[i].setText(NLS.bind(Messages.diskArrayStatUnknown, diskArrayStatus.getDiskStatus(i)));
                    diskNumValues[i].setForeground(Display.getDefault()
                            .getSystemColor(SWT.COLOR_RED));
                    break;
                }
                // Lays out both the group and this composite so a wider status text can enlarge
                // the group.
                diskNumValues[i].getParent().layout();
                diskNumValues[i].getParent().getParent().layout();
            }
        }
    }

    @Override
    public void dispose() {
        // Cancelling the timer stops future fetches. An update already posted to the UI thread is
        // skipped by its isDisposed check.
        refreshTimer.cancel();
        headerFont.dispose();
        super.dispose();
    }

    /**
     * Initialize the panel data. Called initially and periodically.
     */
    private void initData() {
        // On later runs this executes on the timer thread and replaces the shared diskArrayStatus
        // that refreshData reads on the UI thread.
        if (!isDisposed()) {
            IRepositoryService repositoryService =
                PlatformUI.getWorkbench().getService(
                    IRepositoryService.class);
            diskArrayStatus = repositoryService.getDiskArrayStatus();
        }
    }
}
