/*
 * Lets the user pick where to restore from: an existing backup location, or a new location on a
 * Windows share or NFS. getNextPage then returns the wizard page registered under the matching
 * NAME and records a label for that choice. The Existing option starts selected and enabled only
 * when the constructor is told that existing locations exist; otherwise New is selected. Picking
 * Existing, Windows or NFS calls clearSettings on both new-location pages, so those pages must
 * already be in the wizard. createControl must run before getNextPage or setInitialFocus, because
 * both read the buttons it builds.
 */
package com.obmenix.isxc.settings.wizards.pages.restore;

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

public class ChooseBackupLocationTypePage extends WizardPage {
	/**
	 * Used both as the page title and as the name under which the wizard finds this page through
	 * getPage.
	 */
	public static final String NAME                = Messages.restoreChooseLocationTypePageTitle;

	private Button existingButton;
	private Button newButton;
	private Button windowsButton;
	private Button nfsButton;
	/**
	 * Holds the label of the last route getNextPage chose, and stays null until getNextPage has
	 * returned a page.
	 */
	private String choice;
	
	private final boolean hasExisting;
	
	public ChooseBackupLocationTypePage(boolean hasExisting) {
		super(NAME);
		setTitle(NAME);
		setDescription(Messages.restoreChooseLocationTypePageDescription);
		this.hasExisting = hasExisting;
	}

	@Override
	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		{
			GridLayout layout = new GridLayout();
			layout.verticalSpacing = 20;
			control.setLayout(layout);
		}
		
		Group typeGroup = new Group(control, SWT.NONE);
		{
			typeGroup.setLayout(new GridLayout());
			typeGroup.setText(Messages.restoreChooseLocationGroupTitle);
			typeGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		}
		
		existingButton = new Button(typeGroup, SWT.RADIO);
		{
			existingButton.setText(Messages.restoreChooseLocationTypeExisting);
			// Existing can be chosen only when locations exist, so with none it is unselected and
			// disabled, and New (below) starts selected instead.
			existingButton.setSelection(hasExisting);
			existingButton.setEnabled(hasExisting);
			existingButton.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e){}
				@Override
				public void widgetSelected(SelectionEvent e) {
					clearPages();
				}
			});
		}
		
		newButton = new Button(typeGroup, SWT.RADIO);
		{
			newButton.setText(Messages.restoreChooseLocationTypeNew);
			newButton.setSelection(! hasExisting);
			newButton.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e){}
				@Override
				public void widgetSelected(SelectionEvent e) {
					// SWT sends selection events to a radio when it is deselected as well as when
					// it is selected, so the Windows and NFS radios follow New's state both ways.
					windowsButton.setEnabled(newButton.getSelection());
					nfsButton.setEnabled(newButton.getSelection());
				}
			});
		}
		
		// Has its own parent, indented by its 20-pixel left margin, so the Windows and NFS radios
		// form a separate radio group. Choosing Existing therefore leaves Windows or NFS selected.
		Composite newGroup = new Composite(typeGroup, SWT.NONE);
		{
			GridLayout layout = new GridLayout();
			layout.marginHeight = 0;
			layout.marginWidth = 20;
			newGroup.setLayout(layout);
			newGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		}
		
		windowsButton = new Button(newGroup, SWT.RADIO);
		{
			windowsButton.setText(Messages.repoTypeWindows);
			windowsButton.setEnabled(newButton.getSelection());
			windowsButton.setSelection(true);
			windowsButton.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e){}
				@Override
				public void widgetSelected(SelectionEvent e) {
					clearPages();
				}
			});
		}
		
		nfsButton = new Button(newGroup, SWT.RADIO);
		{
			nfsButton.setText(Messages.repoTypeNFS);
			nfsButton.setEnabled(newButton.getSelection());
			nfsButton.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e){}
				@Override
				public void widgetSelected(SelectionEvent e) {
					clearPages();
				}
			});
		}
		
		windowsButton.setSelection(true);
		
		setControl(control);
	}
	
	@Override
	public IWizardPage getNextPage() {
		// Existing is tested before Windows and NFS because one of those can still be selected in
		// its own group while Existing is chosen.
		if(existingButton.getSelection()) {
			choice = Messages.restoreChooseLocationTypeExisting;
			return getWizard().getPage(ExistingBackupLocationPage.NAME);
		}
		
		if(windowsButton.getSelection()) {
			choice = Messages.repoTypeWindows;
			return getWizard().getPage(NewWindowsLocationPage.NAME);
		}
		else if(nfsButton.getSelection()) {
			choice = Messages.repoTypeNFS;
			return getWizard().getPage(NewNFSLocationPage.NAME);
		}
			
		// Reached only when no radio in either group is selected.
		return null;
	}
	
	public String getChoice() {
		return choice;
	}
	
	/**
	 * Casts each page to its concrete type, so the pages registered under those names must be a
	 * NewWindowsLocationPage and a NewNFSLocationPage.
	 */
	private void clearPages() {
		((NewWindowsLocationPage)getWizard().getPage(NewWindowsLocationPage.NAME)).clearSettings();
		((NewNFSLocationPage)getWizard().getPage(NewNFSLocationPage.NAME)).clearSettings();
	}

	public void setInitialFocus() {
		existingButton.setFocus();
	}

}
