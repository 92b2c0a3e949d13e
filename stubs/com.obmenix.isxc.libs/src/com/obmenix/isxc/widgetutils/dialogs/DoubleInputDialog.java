/*
 * Stand-in for the client widget library's DoubleInputDialog: JFace's
 * InputDialog with two text fields, each with its message and validator; OK
 * is refused while either field is invalid.
 */
package com.obmenix.isxc.widgetutils.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DoubleInputDialog extends Dialog {

    private final String title;
    private final String[] messages;
    private final IInputValidator[] validators;
    private final String[] values;
    private final Text[] texts = new Text[2];
    private Label errorLabel;

    public DoubleInputDialog(Shell parentShell, String title, String message1, String initialValue1,
            IInputValidator validator1, String message2, String initialValue2, IInputValidator validator2) {
        super(parentShell);
        this.title = title;
        messages = new String[] { message1, message2 };
        values = new String[] { initialValue1 == null ? "" : initialValue1, initialValue2 == null ? "" : initialValue2 }; //$NON-NLS-1$ //$NON-NLS-2$
        validators = new IInputValidator[] { validator1, validator2 };
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        for (int i = 0; i < 2; i++) {
            Label label = new Label(area, SWT.WRAP);
            label.setText(messages[i]);
            texts[i] = new Text(area, SWT.SINGLE | SWT.BORDER);
            texts[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            texts[i].setText(values[i]);
            texts[i].addModifyListener(e -> validate());
        }
        errorLabel = new Label(area, SWT.WRAP);
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        texts[0].setFocus();
        texts[0].selectAll();
        validate();
    }

    private void validate() {
        String error = null;
        for (int i = 0; i < 2 && error == null; i++) {
            if (validators[i] != null) {
                error = validators[i].isValid(texts[i].getText());
            }
        }
        errorLabel.setText(error == null ? "" : error); //$NON-NLS-1$
        errorLabel.getParent().layout();
        Button ok = getButton(IDialogConstants.OK_ID);
        if (ok != null) {
            ok.setEnabled(error == null);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            values[0] = texts[0].getText();
            values[1] = texts[1].getText();
        }
        super.buttonPressed(buttonId);
    }

    public String getValue1() {
        return values[0];
    }

    public String getValue2() {
        return values[1];
    }
}
