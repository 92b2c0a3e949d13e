/*
 * Shows an Eclipse property page where the user turns session inactivity timeout on or off and
 * sets its interval. createContents fetches the settings object from the workbench ISessionService
 * and builds the controls from it. A checkbox listener keeps the interval controls' enabled state
 * in step with the checkbox. Apply and OK both write the widget values back into that same
 * settings object and pass it to the service, so createContents must run before either.
 */
package com.obmenix.isxc.settings.propertyPages.server;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.session.ISessionService;
import com.netbotz.model.serveradmin.SessionInactivityTimeoutSettings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class SessionSettingsPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

  private ISessionService sessionService;
  private SessionInactivityTimeoutSettings settings;

  private Button enabled;
  private Spinner timeout;

  private Label timeoutLabel;

  @Override
  public void createControl(Composite parent) {
    super.createControl(parent);
    // The Defaults button is hidden once the superclass has built the button bar; performDefaults
    // is not overridden here.
    getDefaultsButton().setVisible(false);
  }

  @Override
  protected Control createContents(Composite parent) {
    sessionService = PlatformUI.getWorkbench().getService(ISessionService.class);
    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.settings.SessionSettingsPropertyPageContextId");
    // This one instance is kept, mutated in applySettings and handed back to the service.
    settings = sessionService.getSessionSettings();

    Composite dialogArea = new Composite(parent, SWT.FILL);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    dialogArea.setLayoutData(data);
    dialogArea.setLayout(new GridLayout(1, false));

    Label description = new Label(dialogArea, SWT.WRAP);
    GridData gd = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
    // The width hint makes the SWT.WRAP label wrap at 400 pixels instead of widening the page to
    // fit one long line.
    gd.widthHint = 400;
    description.setLayoutData(gd);
    description.setText(Messages.sessionSettingsMessage);

    enabled = new Button(dialogArea, SWT.CHECK);
    enabled.setText(Messages.sessionSettingsEnableLabel);
    enabled.setSelection(settings.isSessionInactivityActive());

    Composite pComp = new Composite(dialogArea, SWT.NONE);
    pComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    pComp.setLayout(new GridLayout(2, false));

    timeoutLabel = new Label(pComp, SWT.SHADOW_OUT);
    timeoutLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    timeoutLabel.setText(Messages.sessionSettingsTimeoutLabel + ':');
    // The label and spinner start enabled only when the timeout is currently active.
    timeoutLabel.setEnabled(settings.isSessionInactivityActive());

    timeout = new Spinner(pComp, SWT.BORDER);
    timeout.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    // The arguments are selection, minimum 1, maximum 10000, no decimal digits, step 1 and page
    // step 5; SWT clamps a stored interval outside 1..10000, so a stored 0 shows as 1.
    timeout.setValues(settings.getSessionInactivityTimeoutInterval(), 1, 10000, 0, 1, 5);
    timeout.setEnabled(settings.isSessionInactivityActive());
    enabled.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // Reads the checkbox's new state, so a checked box enables both controls and an unchecked
        // one greys them out.
        timeoutLabel.setEnabled(enabled.getSelection());
        timeout.setEnabled(enabled.getSelection());
      }
    });
    return dialogArea;
  }

  @Override
  protected void performApply() {
    applySettings();
  }

  @Override
  public boolean performOk() {
    return applySettings();
  }

  /**
   * Both values are saved even when the checkbox is off, so the interval survives a later
   * re-enable; it always returns true, so OK always closes the page.
   */
  private boolean applySettings() {
    settings.setSessionInactivityActive(enabled.getSelection());
    settings.setSessionInactivityTimeoutInterval(timeout.getSelection());
    sessionService.setSessionSettings(settings);
    return true;
  }
}
