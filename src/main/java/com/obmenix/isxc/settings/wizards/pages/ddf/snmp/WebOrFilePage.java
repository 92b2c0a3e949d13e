/*
 * Asks whether DDFs should come from the web or from a local .xml or .zip file, with the web
 * chosen by default. Two radio buttons share a group. The Browse button is enabled only while the
 * file radio is selected, and it fills a read-only text field with the path picked in a file
 * dialog. getUpdateFile reports the choice afterwards: null for the web, otherwise the field's
 * text. createControl must run before getUpdateFile, which reads the widgets it creates.
 */
package com.obmenix.isxc.settings.wizards.pages.ddf.snmp;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.dialogs.DDFUpdateTestKeyListener;
import com.obmenix.isxc.widgetutils.WidgetUtils;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * This wizard page allows a user to choose between two options - getting
 * a set of DDFs from the web or from a file.
 *
 */
public class WebOrFilePage extends WizardPage {
    /**
     * The name of the page
     */
    public static final String NAME = "webOrFilePage";

    /**
     * Radio button for the file source; its selection events enable or disable findFileButton.
     */
    private Button fileButton;
    private Button webButton;
    private Text fileTextField;
    private Button findFileButton;

    /**
     * Creates a new page for getting DDFs from the web (the default) or
     * a local file.
     */
    public WebOrFilePage() {
        super(NAME);
    }

    @Override
    public void createControl(Composite parent) {
        setTitle(Messages.selectFileTitle);
        setMessage(Messages.selectFileMessage);

        Composite wizardPageComp = new Composite(parent, SWT.NONE);
        wizardPageComp.setLayout(new GridLayout(1, false));
        wizardPageComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Group buttonsGroup = new Group(wizardPageComp, SWT.NONE);
        buttonsGroup.setLayout(new GridLayout(2, false));
        buttonsGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));

        // Spans both grid columns so it sits alone on the first row, while the file radio and the
        // file chooser share the second row.
        this.webButton = new Button(buttonsGroup, SWT.RADIO);
        GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gd.horizontalSpan = 2;
        this.webButton.setLayoutData(gd);
        this.webButton.setText(Messages.getDDFsFromWeb);
        // The web is the default, which is why findFileButton starts disabled below.
        this.webButton.setSelection(true);

        this.fileButton = new Button(buttonsGroup, SWT.RADIO);
        this.fileButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        this.fileButton.setText(Messages.getDDFsFromFile);

        Composite fileChooserComp = new Composite(buttonsGroup, SWT.NONE);
        fileChooserComp.setLayout(new GridLayout(2, false));
        fileChooserComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Read-only, so the path can be set only through the Browse dialog.
        this.fileTextField = new Text(fileChooserComp, SWT.BORDER | SWT.READ_ONLY);
        this.fileTextField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        this.fileTextField.addKeyListener(new DDFUpdateTestKeyListener());

        this.findFileButton = new Button(fileChooserComp, SWT.PUSH);
        this.findFileButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        this.findFileButton.setText(Messages.browse);
        this.findFileButton.setEnabled(false);
        this.findFileButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // open blocks until the dialog closes and returns null on cancel, in which case
                // the previous path is kept.
                FileDialog fileDialog = new FileDialog(Display.getDefault().getActiveShell());
                // Only .xml and .zip files are offered in the dialog.
                fileDialog.setFilterExtensions(new String[] {"*.xml", "*.zip"});
                String filename = fileDialog.open();
                if (filename != null) {
                    WebOrFilePage.this.fileTextField.setText(filename);
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                return;
            }
        });

        // SWT sends a selection event to a radio button both when it becomes selected and when it
        // loses selection. Checking getSelection here enables Browse when file is chosen and
        // disables it again when web is chosen.
        this.fileButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (WebOrFilePage.this.fileButton.getSelection()) {
                    WebOrFilePage.this.findFileButton.setEnabled(true);
                } else {
                    WebOrFilePage.this.findFileButton.setEnabled(false);
                }

            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                return;
            }
        });

        setControl(wizardPageComp);

        WidgetUtils.addTabHighlighting(parent);
    }

    /**
     * Gets the filepath from this page, returning null if we are
     * updating from the web (i.e. if {@link #webButton} is selected)
     * @return the path set in {@link #fileTextField}
     */
    public String getUpdateFile() {
        // The file text is returned even when it is empty, for example when file was chosen but no
        // file was picked.
        if (this.webButton.getSelection()) {
            return null;
        } else {
            return this.fileTextField.getText();
        }
    }

    public void setInitialFocus() {
        // No widget on this page is given focus.
        return;
    }
}
