/*
 * Lets the user pick a Windows or NFS backup server with two radio buttons, and getNextPage routes
 * to WindowsBackupPage or NFSBackupPage by that selection while recording a label for it.
 * Switching the radio resets the Windows, NFS and schedule pages through their clearSettings
 * methods, so settings entered for one server type are not carried over to the other.
 */
package com.obmenix.isxc.settings.wizards.pages.backup;

import com.obmenix.isxc.settings.Messages;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Choose the type of backup server you wish to use.
 *
 */
public class ChooseBackupTypePage extends WizardPage {
    public static final String NAME = Messages.backupChooseTypeTitle;

    private Button windowsButton;
    private Button nfsButton;
    /**
     * Label of the type last routed to by getNextPage; null until getNextPage has run.
     */
    private String choice;

    /**
     * Constructor for ChooseBackupTypePage.
     */
    public ChooseBackupTypePage() {
        super(NAME);
        setTitle(NAME);
        setDescription(Messages.backupChooseTypeDescription);
    }

    /**
     * Creates the content of this page
     *
     * @param parent
     *            Parent composite that contains this Composite.
     */
    public void createControl(Composite parent) {
        Composite control = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 20;
        control.setLayout(layout);

        // Radiobutton selections for the server type
        Group typeGroup = new Group(control, SWT.NONE);
        typeGroup.setLayout(new GridLayout());
        typeGroup.setText(Messages.backupServerTypeLabel);
        GridData typeData = new GridData(SWT.FILL, SWT.TOP, true, false);
        typeGroup.setLayoutData(typeData);

        windowsButton = new Button(typeGroup, SWT.RADIO);
        windowsButton.setText(Messages.repoTypeWindows);
        windowsButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                // Do nothing
            }

            // SWT sends selection events to both the newly selected and the deselected radio
            // button, so one switch can clear the pages twice.
            public void widgetSelected(SelectionEvent e) {
                clearPages();
            }
        });

        nfsButton = new Button(typeGroup, SWT.RADIO);
        nfsButton.setText(Messages.repoTypeNFS);
        nfsButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                // Do nothing
            }

            public void widgetSelected(SelectionEvent e) {
                clearPages();
            }
        });

        // Default to windows selection
        windowsButton.setSelection(true);

        setControl(control);
    }

    /**
     * Get the next page depending on the selection made
     *
     * @return IWizardPage
     */
    public IWizardPage getNextPage() {
        // Dependent on the type select next page
        IWizardPage nextPage = null;
        // Windows is selected by default, so the null result occurs only if neither button is
        // selected.
        if (windowsButton.getSelection()) {
            nextPage = getWizard().getPage(WindowsBackupPage.NAME);
            // Recording the choice here means getChoice reflects the type last used to compute the
            // next page, not the current radio state.
            choice=Messages.repoTypeWindows;
        } else if (nfsButton.getSelection()) {
            nextPage = getWizard().getPage(NFSBackupPage.NAME);
            choice=Messages.repoTypeNFS;
        }
        return nextPage;
    }
    
    public String getChoice() {
    	return choice;
    }
    
    /**
     * Expects the wizard to hold pages of these three types under their NAME constants; a missing
     * page makes getPage return null and the call fail.
     */
    private void clearPages() {
        ((WindowsBackupPage) getWizard().getPage(WindowsBackupPage.NAME)).clearSettings();
        ((NFSBackupPage) getWizard().getPage(NFSBackupPage.NAME)).clearSettings();
        ((BackupSchedulePage) getWizard().getPage(BackupSchedulePage.NAME)).clearSettings();
    }

    public void setInitialFocus() {
        windowsButton.setFocus();
    }
}
