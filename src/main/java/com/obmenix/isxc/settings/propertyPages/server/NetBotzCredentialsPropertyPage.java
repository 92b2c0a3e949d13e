/*
 * Hosts a shared credential-fields component inside a property page. createContents creates the
 * component with the page's shell and shows its message text above its fields. It then lets the
 * component build its dialog area and its own default buttons, and removes the page's own Defaults
 * and Apply buttons.
 */
package com.obmenix.isxc.settings.propertyPages.server;

import com.obmenix.isxc.settings.dialogs.BotAuthenticationSettingsFields;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class NetBotzCredentialsPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	private BotAuthenticationSettingsFields settingsFields;

	@Override
	protected Control createContents(Composite parent) {
		// Created before anything else because the message label below takes its text from
		// getMessage.
		settingsFields = new BotAuthenticationSettingsFields(parent.getShell());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				"com.obmenix.isxc.settings.NetBotzAuthenticationPropertyPageContextId");

		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.TOP, SWT.FILL, true, true));
		comp.setLayout(new GridLayout(1, false));

		Label credentialsMessage = new Label(comp, SWT.WRAP);
		GridData credentialsMessageData = new GridData(SWT.CENTER, SWT.NONE, true, false);
		credentialsMessageData.horizontalSpan = 1;
		credentialsMessageData.widthHint = 500;
		credentialsMessage.setLayoutData(credentialsMessageData);
		credentialsMessage.setText(settingsFields.getMessage());

		// The component adds its controls directly into comp, between the message label and the
		// button row.
		settingsFields.createDialogArea(comp);

		Composite buttonsComp = new Composite(comp, SWT.NONE);
		// Aligned to the end of the row with no horizontal margin, so the component's buttons sit
		// flush right.
		buttonsComp.setLayoutData(new GridData(SWT.END, SWT.FILL, false, false));
		GridLayout buttonLayout = new GridLayout(1, false);
		buttonLayout.marginWidth = 0;
		buttonsComp.setLayout(buttonLayout);

		settingsFields.createDefaultButtons(buttonsComp);
		// PreferencePage adds its own buttons after createContents returns, so this call stops
		// them from being created; the component's buttons stand in for them.
		noDefaultAndApplyButton();

		return comp;
	}
}
