/*
 * Edits two workbench preferences for the devices view: the maximum number of devices shown and
 * whether priority alarms are highlighted. The constructor loads both values and remembers them as
 * the originals. createContents shows them in a text field and a checkbox. On OK or Apply, setData
 * validates and stores them, and performOk then tells a ClientSettingsPropertyPageAdapatable
 * element whether either value changed, through its reboot flag.
 */
package com.obmenix.isxc.settings.propertyPages.client;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ClientSettingsPropertyPageAdapatable;
import com.obmenix.isxc.widgetutils.WidgetUtils;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class DevicesViewPropertyPage extends PropertyPage implements
        IWorkbenchPropertyPage {

    /**
     * Limit as loaded at construction. performOk compares against it to decide the reboot flag,
     * and it is never updated after a save.
     */
    private final int originalDeviceLimit;
    /**
     * Holds the last parsed value, which setData assigns before the range check. A rejected entry
     * such as -3 therefore stays here until the next parse.
     */
    private int deviceLimit;
    private Text deviceLimitText;
    private Button deviceHighlightCheckbox;
    /**
     * Updated from the checkbox only inside setData, after a valid limit. Before that it holds the
     * loaded or default value.
     */
    private boolean deviceHightlighting;
    private final boolean originalDeviceHighlighting;

    public DevicesViewPropertyPage() {
        deviceLimit = PlatformUI.getPreferenceStore().getInt(
                "ISXC_CLIENT_DEVICE_VIEW_LIMIT");
        // An unset integer preference reads as 0, so both "never saved" and a stored 0 fall back
        // to 500.
        if (deviceLimit == 0) {
            deviceLimit = 500;
        }
        originalDeviceLimit = deviceLimit;

        // Checked with contains so that a missing key gives an explicit false instead of relying
        // on the store's default.
        if (PlatformUI.getPreferenceStore().contains(
                "ISXC_CLIENT_BASE_DEVICE_TABLE_COLUMN_LABEL_PROVIDER_HIGHLIGHT_PRIORITY_ALARMS")) {
            deviceHightlighting = PlatformUI.getPreferenceStore().getBoolean(
                    "ISXC_CLIENT_BASE_DEVICE_TABLE_COLUMN_LABEL_PROVIDER_HIGHLIGHT_PRIORITY_ALARMS");
            originalDeviceHighlighting = deviceHightlighting;
        } else {
            deviceHightlighting = false;
            originalDeviceHighlighting = deviceHightlighting;
        }
    }

    @Override
    protected Control createContents(Composite parent) {
        PlatformUI
                .getWorkbench()
                .getHelpSystem()
                .setHelp(
                        parent,
                        "com.obmenix.isxc.settings.DevicesViewPropertyPageContextId");
        Composite dialogArea = new Composite(parent, SWT.FILL);
        GridData data = new GridData(GridData.FILL, GridData.FILL,
                true, true);
        dialogArea.setLayoutData(data);
        dialogArea.setLayout(new GridLayout(2, false));

        Group deviceLimitGroup = new Group(dialogArea, SWT.SHADOW_IN);
        deviceLimitGroup.setText(Messages.deviceLimitGroupTitle);
        deviceLimitGroup.setLayout(new GridLayout(2, false));

        // Text description of the device view limit
        Label descriptionText = new Label(deviceLimitGroup, SWT.WRAP);
        GridData gd = new GridData(GridData.BEGINNING, SWT.CENTER, false,
                false);
        gd.horizontalSpan = 2;
        gd.widthHint = 500;
        descriptionText.setLayoutData(gd);
        descriptionText.setText(Messages.deviceLimitMessage);

        Label deviceLimitLabel = new Label(deviceLimitGroup, SWT.PUSH);
        deviceLimitLabel.setLayoutData(new GridData(GridData.BEGINNING,
                SWT.CENTER, false, false));
        deviceLimitLabel.setText(Messages.deviceLimitText);

        // Text box containing the actual device view limit
        deviceLimitText = new Text(deviceLimitGroup, SWT.BORDER);
        gd = new GridData(GridData.BEGINNING, SWT.CENTER, true, false);
        gd.widthHint = 50;
        deviceLimitText.setLayoutData(gd);
        deviceLimitText.setText(Integer.toString(deviceLimit));

        Composite highlightComposite = new Composite(dialogArea, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, false, false);
        gd.horizontalSpan = 2;
        gd.verticalIndent = 10;
        highlightComposite.setLayoutData(gd);
        GridLayout highlightGridLayout = new GridLayout(2, false);
        highlightComposite.setLayout(highlightGridLayout);

        deviceHighlightCheckbox = new Button(highlightComposite, SWT.CHECK);
        gd = new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
        deviceHighlightCheckbox.setLayoutData(gd);
        deviceHighlightCheckbox.setEnabled(true);
        deviceHighlightCheckbox.setSelection(deviceHightlighting);
        deviceHighlightCheckbox.setVisible(true);

        gd = new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
        Label deviceHighlightLabel = new Label(highlightComposite, SWT.PUSH);
        deviceHighlightLabel.setLayoutData(gd);
        deviceHighlightLabel.setText(Messages.deviceHighlightLabel);

        WidgetUtils.addTabHighlighting(parent);
        return dialogArea;
    }

    @Override
    public boolean performOk() {
        // Invalid input returns false and keeps the page open. Nothing is stored and the reboot
        // flag is not touched.
        if (!setData()) {
            return false;
        }
        IAdaptable adaptable = getElement();
        // Example: loaded limit 500, user saves 750 → flag true. The flag is also true if only the
        // highlight changed. If the limit is changed and later set back to 500 with the same
        // highlight, the flag is set false.
        if (adaptable instanceof ClientSettingsPropertyPageAdapatable) {
            ((ClientSettingsPropertyPageAdapatable) adaptable)
                    .setRebootFlag(this.originalDeviceLimit != deviceLimit
                            || originalDeviceHighlighting != deviceHightlighting);
        }
        return super.performOk();
    }

    private boolean setData() {
        try {
            // A non-numeric entry such as "abc" throws NumberFormatException. The catch below
            // treats it the same as an out-of-range number.
            deviceLimit = Integer.parseInt(deviceLimitText.getText());
            // Only positive limits are accepted: "0" or "-5" shows the error dialog. The highlight
            // setting is saved only when the limit is valid.
            if (deviceLimit > 0) {
                PlatformUI
                        .getPreferenceStore()
                        .setValue("ISXC_CLIENT_DEVICE_VIEW_LIMIT",
                                deviceLimit);

                deviceHightlighting = deviceHighlightCheckbox.getSelection();

                PlatformUI
                        .getPreferenceStore()
                        .setValue(
                                "ISXC_CLIENT_BASE_DEVICE_TABLE_COLUMN_LABEL_PROVIDER_HIGHLIGHT_PRIORITY_ALARMS",
                                deviceHightlighting);
                return true;
            } else {
                MessageDialog.openError(Display.getDefault().getActiveShell(),
                        Messages.deviceLimitErrorTitle,
                        Messages.deviceLimitErrorMessage);
                return false;
            }
        } catch (Exception e) {
            MessageDialog.openError(Display.getDefault().getActiveShell(),
                    Messages.deviceLimitErrorTitle,
                    Messages.deviceLimitErrorMessage);
            return false;
        }
    }

    @Override
    protected void performApply() {
        // Apply goes through the same validation, save and reboot-flag logic as OK. The boolean
        // result is ignored, so a failed Apply leaves only the error dialog.
        performOk();
    }

    @Override
    protected void performDefaults() {
        // Resets the widgets and fields to 500 and no highlighting. The preference store changes
        // only when the page is saved.
        deviceLimit = 500;
        deviceLimitText.setText(Integer.toString(deviceLimit));

        deviceHightlighting = false;
        deviceHighlightCheckbox.setSelection(deviceHightlighting);

        super.performDefaults();
    }

}
