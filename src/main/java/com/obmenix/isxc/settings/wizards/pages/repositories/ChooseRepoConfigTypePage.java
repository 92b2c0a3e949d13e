package com.obmenix.isxc.settings.wizards.pages.repositories;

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
 * Wizard page used to choose the type of repository to be created. Based on which repository type is selected the 
 * wizard will send the user to different pages.
 */
public class ChooseRepoConfigTypePage extends WizardPage
{
    /** Name used to identify this page. */
    public static final String NAME = Messages.repoChooseRepoTypeTitle;

    /** Radio button for the Windows repository type. */
    private Button windowsButton;

    /** Radio button for the NFS repository type. */
    private Button nfsButton;

    /** The type of repository selected by the user. */
    private String choice;

    /**
     * Basic constructor. Sets the title and description of the wizard page.
     */
    public ChooseRepoConfigTypePage()
    {
        // The page name doubles as its title. The wizard finds pages by name, so the name must
        // stay unique among the wizard's pages.
        super(NAME);
        setTitle(NAME);
        setDescription(Messages.repoChooseTypePageDescription);
    }

    /**
     * Creates the UI elements.
     */
    public void createControl(Composite parent)
    {
        Composite control = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 20;
        control.setLayout(layout);

        Group typeGroup = new Group(control, SWT.NONE);
        typeGroup.setLayout(new GridLayout());
        typeGroup.setText(Messages.repoRepositoryTypeLabel);
        GridData typeData = new GridData(SWT.FILL, SWT.TOP, true, false);
        typeGroup.setLayoutData(typeData);

        windowsButton = new Button(typeGroup, SWT.RADIO);
        windowsButton.setText(Messages.repoWindowsRepoLabel);
        windowsButton.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                // Unused.
            }

            public void widgetSelected(SelectionEvent e)
            {
                // Switching type empties both configuration pages, so values typed for one type
                // are not carried into the other. SWT also sends this event to the radio button
                // losing selection, so a switch clears twice; clearing twice is harmless.
                clearPages();
            }
        });

        nfsButton = new Button(typeGroup, SWT.RADIO);
        nfsButton.setText(Messages.repoNFSRepoLabel);
        nfsButton.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                // Unused.
            }

            public void widgetSelected(SelectionEvent e)
            {
                clearPages();
            }
        });

        // Windows is the default type. Setting the selection in code fires no selection event, so
        // the pages are not cleared here.
        windowsButton.setSelection(true);
        setControl(control);
    }

    /**
     * @return Null if no selection, otherwise the page for the selected repository type.
     */
    public IWizardPage getNextPage()
    {
        // Stays null only if neither radio button is selected.
        IWizardPage nextPage = null;
        // The choice is recorded only when the wizard asks for the next page. The radio buttons
        // allow one selection at most, so only one branch can apply.
        if (windowsButton.getSelection())
        {
            nextPage = getWizard().getPage(WindowsRepoConfigurationPage.NAME);
            choice = Messages.repoWindowsRepoLabel;
        }
        else if (nfsButton.getSelection())
        {
            nextPage = getWizard().getPage(NfsRepoConfigurationPage.NAME);
            choice = Messages.repoNFSRepoLabel;
        }

        return nextPage;
    }

    /**
     * Clears the settings of all pages that go after this page.
     */
    private void clearPages()
    {
        ((WindowsRepoConfigurationPage) getWizard().getPage(WindowsRepoConfigurationPage.NAME)).clearSettings();
        ((NfsRepoConfigurationPage) getWizard().getPage(NfsRepoConfigurationPage.NAME)).clearSettings();
    }

    /**
     * @return The type of repository that was selected by the user.
     */
    public String getChoice()
    {
        // Null until getNextPage has run at least once.
        return choice;
    }

    /**
     * Sets the focus to the windows repository button.
     */
    public void setInitialFocus()
    {
        // Focus starts on the default choice.
        windowsButton.setFocus();
    }
}
