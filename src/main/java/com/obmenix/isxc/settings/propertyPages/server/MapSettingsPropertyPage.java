/*
 * Lets the user choose one of three map view modes with radio buttons and saves the choice through
 * the map service. initMapMode reads the current mode, records it as originalMode and selects the
 * matching button. Apply and OK both call applyMapSettings. It turns the selected button into a
 * mode, writes it, and sets the reboot flag on the page element when the mode differs from the
 * original. Only the Defaults button is hidden.
 */
package com.obmenix.isxc.settings.propertyPages.server;

import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.netbotz.model.map.MapViewMode;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class MapSettingsPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	/**
	 * originalMode is set once when the page is built and is never updated. Applying the same
	 * changed mode twice sets the reboot flag twice, and switching back to the original does not
	 * clear a flag already set.
	 */
	private MapViewMode mode, originalMode;

	private Button defaultModeButton, customModeButton, disabledModeButton;

	private IMapService mapService;

	@Override
	protected Control createContents(Composite parent) {
		// The service is fetched first because initMapMode, at the end of this method, reads from
		// it.
		mapService = PlatformUI.getWorkbench().getService(IMapService.class);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.settings.MapSettingsPropertyPageContextId");

		Composite dialogArea = new Composite(parent, SWT.FILL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		dialogArea.setLayoutData(data);

		dialogArea.setLayout(new GridLayout(1, false));

		Label directions = new Label(dialogArea, SWT.WRAP);
		GridData gd = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
		gd.widthHint = 500;
		directions.setLayoutData(gd);

		directions.setText(Messages.mapSettingsPageDescription);

		Composite headerspacer = new Composite(dialogArea, SWT.NONE);
		GridData headspaceData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		headspaceData.heightHint = 10;
		headerspacer.setLayoutData(headspaceData);

		Group mapSettingsGroup = new Group(dialogArea, SWT.FILL);
		mapSettingsGroup.setText(Messages.mapSettingsPageLabel);
		mapSettingsGroup.setLayout(new GridLayout(1, false));

		Composite mapSettingsComposite = new Composite(mapSettingsGroup, SWT.NONE);

		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.horizontalSpan = 2;
		mapSettingsComposite.setLayoutData(gd);

		GridLayout gl = new GridLayout(1, false);
		mapSettingsComposite.setLayout(gl);

		// The three radio buttons share one parent composite, so SWT keeps at most one of them
		// selected.
		defaultModeButton = new Button(mapSettingsComposite, SWT.RADIO);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		defaultModeButton.setLayoutData(gd);
		defaultModeButton.setEnabled(true);
		defaultModeButton.setVisible(true);
		defaultModeButton.setText(Messages.mapSettingsDefaultLabel);

		Label defaultMessage = new Label(mapSettingsComposite, SWT.WRAP);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
		gd.widthHint = 500;
		gd.horizontalIndent = 15;
		defaultMessage.setLayoutData(gd);
		defaultMessage.setText(Messages.mapSettingsDefaultDescription);

		Composite spacer = new Composite(mapSettingsComposite, SWT.NONE);
		GridData spaceData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		spaceData.heightHint = 10;
		spacer.setLayoutData(spaceData);

		customModeButton = new Button(mapSettingsComposite, SWT.RADIO);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		customModeButton.setLayoutData(gd);
		customModeButton.setEnabled(true);
		customModeButton.setVisible(true);
		customModeButton.setText(Messages.mapSettingsCustomLabel);

		Label customMessage = new Label(mapSettingsComposite, SWT.WRAP);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
		gd.widthHint = 500;
		gd.horizontalIndent = 15;
		customMessage.setLayoutData(gd);
		customMessage.setText(Messages.mapSettingsCustomDescription);

		Composite spacer2 = new Composite(mapSettingsComposite, SWT.NONE);
		spaceData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		spaceData.heightHint = 10;
		spacer2.setLayoutData(spaceData);

		disabledModeButton = new Button(mapSettingsComposite, SWT.RADIO);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		disabledModeButton.setLayoutData(gd);
		disabledModeButton.setEnabled(true);
		disabledModeButton.setVisible(true);
		disabledModeButton.setText(Messages.mapSettingsDisabledLabel);

		Label disabledMessage = new Label(mapSettingsComposite, SWT.WRAP);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
		gd.widthHint = 500;
		gd.horizontalIndent = 15;
		disabledMessage.setLayoutData(gd);
		disabledMessage.setText(Messages.mapSettingsDisabledDescription);

		// Runs last because it sets the selection on all three buttons created above.
		initMapMode();

		return dialogArea;
	}

	private void initMapMode() {
		mode = mapService.getMapMode();
		originalMode = mode;

		// If the service returns null or any other mode, no button is selected. Applying then
		// yields null and saves nothing.
		defaultModeButton.setSelection(mode == MapViewMode.DEFAULT);
		customModeButton.setSelection(mode == MapViewMode.CUSTOM);
		disabledModeButton.setSelection(mode == MapViewMode.DISABLED);
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		getDefaultsButton().setVisible(false);
	}

	@Override
	protected void performApply() {
		// The result is dropped, so Apply with no selection does nothing silently.
		applyMapSettings();
	}

	@Override
	public boolean performOk() {
		// A false result tells the dialog not to close on OK.
		return applyMapSettings();
	}

	private boolean applyMapSettings() {
		// Checks the buttons in the order default, custom, disabled, and takes the first one
		// selected. With none selected, the result is null.
		mode = defaultModeButton.getSelection() ? MapViewMode.DEFAULT : customModeButton.getSelection()
				? MapViewMode.CUSTOM : disabledModeButton.getSelection() ? MapViewMode.DISABLED : null;

		if (mode != null) {
			// Written even when the mode is unchanged. Only the reboot flag depends on a change.
			mapService.setMapMode(mode);
			if (originalMode != mode) {
				IAdaptable adaptable = getElement();
				// For any other element type the mode is still saved, but no reboot flag is set.
				if (adaptable instanceof ServerSettingsPropertyPageAdaptable) {
					((ServerSettingsPropertyPageAdaptable) adaptable).setRebootFlag(true);
				}
			}

			return true;
		}

		return false;
	}

}
