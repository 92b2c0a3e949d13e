/*
 * Stand-in for the client widget library's NoteAreaDialog: a title area dialog
 * with a note (an image and a text) between its contents and its buttons.
 */
package com.obmenix.isxc.widgetutils.dialogs;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class NoteAreaDialog extends TitleAreaDialog {

    private String noteText;
    private String noteImageKey;
    private Label noteImage;
    private Label noteLabel;

    public NoteAreaDialog(Shell parentShell) {
        super(parentShell);
    }

    /** Shows the text with the JFace image registered under the key (e.g. Dialog.DLG_IMG_MESSAGE_INFO). */
    public void setNote(String text, String imageKey) {
        noteText = text;
        noteImageKey = imageKey;
        if (noteLabel != null && !noteLabel.isDisposed()) {
            noteImage.setImage(JFaceResources.getImage(imageKey));
            noteLabel.setText(text);
            noteLabel.getParent().layout();
        }
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        if (noteText != null) {
            Composite note = new Composite(parent, SWT.NONE);
            note.setLayout(new GridLayout(2, false));
            note.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            noteImage = new Label(note, SWT.NONE);
            noteImage.setImage(JFaceResources.getImage(noteImageKey));
            noteLabel = new Label(note, SWT.WRAP);
            noteLabel.setText(noteText);
            noteLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }
        return super.createButtonBar(parent);
    }
}
