/*
 * Asks whether DDFs should come from the web or from a local file and reports the choice through
 * getUpdateFile. createControl builds two radio buttons, with web selected at the start, and a
 * read-only path field with a Browse button that is enabled only while the file radio is selected.
 * Browse opens a file dialog filtered to XML and ZIP files and copies the chosen path into the
 * field. getUpdateFile reads the radio and the field directly, so it must be called after
 * createControl.
 */
package com.obmenix.isxc.settings.wizards.pages.ddf.modbus;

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
 * A wizard page which allows the user to select whether DDFs should be installed from web or from file.
 */
public class WebOrFilePage extends WizardPage {
    
    /**
     * Page name passed to WizardPage, by which a JFace wizard can look this page up.
     */
    public final static String NAME = "webOrFilePage";

    /**
     * Both radio buttons share buttonsGroup as their parent, so SWT lets only one of them be
     * selected at a time.
     */
    private Button webButton;
    private Button fileButton;
    private Text fileTextField;
    private Button findFileButton;
    
    /**
     * Constructor.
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
        
        webButton = new Button(buttonsGroup, SWT.RADIO);
        GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        // Spanning both grid columns puts the web radio on a row of its own, so the file radio and
        // the path chooser share the next row.
        gd.horizontalSpan = 2;
        webButton.setLayoutData(gd);
        webButton.setText(Messages.getDDFsFromWeb);
        webButton.setSelection(true);

        fileButton = new Button(buttonsGroup, SWT.RADIO);
        fileButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        fileButton.setText(Messages.getDDFsFromFile);
        
        Composite fileChooserComp = new Composite(buttonsGroup, SWT.NONE);
        fileChooserComp.setLayout(new GridLayout(2, false));
        fileChooserComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        // Read-only, so a path can only enter through the Browse dialog.
        fileTextField = new Text(fileChooserComp, SWT.BORDER | SWT.READ_ONLY);
        fileTextField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        fileTextField.addKeyListener(new DDFUpdateTestKeyListener());
        
        findFileButton = new Button(fileChooserComp, SWT.PUSH);
        findFileButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        findFileButton.setText(Messages.browse);
        // Disabled at the start to match the web radio being selected.
        findFileButton.setEnabled(false);
        
        findFileButton.addSelectionListener(new SelectionListener() {
            
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog fileDialog = new FileDialog(Display.getDefault().getActiveShell());
                fileDialog.setFilterExtensions(new String [] {"*.xml", "*.zip"});
                // open returns null when the dialog is cancelled; the field then keeps its
                // previous path.
                String filename = fileDialog.open();
                
                if (filename != null) {
                    fileTextField.setText(filename);
                }
            }
        });
        
        // SWT sends a radio button a selection event both when it becomes selected and when it
        // loses selection, so this one listener enables Browse on file and disables it again when
        // web is chosen.
        fileButton.addSelectionListener(new SelectionListener() {
            
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (fileButton.getSelection()) {
                    findFileButton.setEnabled(true);
                } else {
                    findFileButton.setEnabled(false);
                }
            }
        });
        
        setControl(wizardPageComp);
        // Applied to parent, the container handed in by the wizard, rather than only to this
        // page's composite.
        WidgetUtils.addTabHighlighting(parent);
    }

    
    
    /**
     * @return a String installation file or null if we want to install from the web.
     */
    public String getUpdateFile() {
        // With web selected the result is null; otherwise it is the field text, which is an empty
        // string if the file radio was chosen but nothing was browsed.
        if (webButton.getSelection()) return null; 
        return fileTextField.getText();
    }
    
    
    /**
     * This page sets no initial focus.
     */
    public void setInitialFocus() {
        
    }
}
