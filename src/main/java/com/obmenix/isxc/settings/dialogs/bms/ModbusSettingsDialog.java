/*
 * Modal, resizable dialog that hosts ModbusSettingsComposite under a titled header. Address
 * changes are uploaded by the composite as they are made. Only the service on/off flag waits for
 * OK, where it is written to the settings service.
 */
package com.obmenix.isxc.settings.dialogs.bms;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.modbus.IModbusSettingsService;
import com.netbotz.event.EventChannelListener;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ModbusSettingsDialog extends TitleAreaDialog implements

EventChannelListener {

  private ModbusSettingsComposite msc;

  /**
   * Context help ID bound to the dialog area, so the workbench help system shows this dialog's
   * page.
   */
  private static final String HELP_ID =
      "com.obmenix.isxc.settings.ModbusSettingsDialogContextId"; //$NON-NLS-1$

  public ModbusSettingsDialog(Shell parentShell) {
    super(parentShell);
    // Keeps the parent shell's style bits and adds resizing and application modality.
    setShellStyle(parentShell.getStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(Messages.modbusTitle);
  }

  @Override
  protected Control createDialogArea(Composite parent) {

    // set up a help handler so that when the system help
    // event is reported this dialog is given context
    PlatformUI.getWorkbench().getHelpSystem()
        .setHelp(parent, HELP_ID);

    setTitle(Messages.modbusTitle);
    setMessage(Messages.modbusMessage);

    final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    // Tall default height for the device tree; the composite also grabs extra space in both
    // directions.
    gd.heightHint = 600;
    msc = new ModbusSettingsComposite(parent, SWT.NONE);
    msc.setLayout(new GridLayout(1, false));
    msc.setLayoutData(gd);

    return parent;
  }

  @Override
  protected void okPressed() {
    final IModbusSettingsService iModbusSettingsService =
        PlatformUI
            .getWorkbench()
            .getService(IModbusSettingsService.class);

    // The flag is read from the composite before super.okPressed closes the dialog and disposes
    // its widgets.
    iModbusSettingsService.setBMSMode(msc.getServiceEnablement());
    super.okPressed();

  }

}
