/*
 * Lists the distinct remote locations used by the wizard's backup entries so the user can restore
 * from one of them. createControl reads the entries from the RestoreWizard and keeps only SMB and
 * NFS resources. It keys them by server/share/directory, so entries with the same location become
 * one row, and the last entry put wins. The table shows each resource as a "//server/share/dir"
 * path and preselects the first row. getRemoteResource returns the selected resource, and
 * getRemotePath returns its displayed path. Next always leads to ChooseBackupPage.
 */
package com.obmenix.isxc.settings.wizards.pages.restore;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.wizards.RestoreWizard;
import com.netbotz.model.backup.BackupEntry;
import com.netbotz.model.remoteresource.NfsRemoteResourceConfig;
import com.netbotz.model.remoteresource.RemoteResourceConfig;
import com.netbotz.model.remoteresource.SmbRemoteResourceConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ExistingBackupLocationPage extends WizardPage {
	public static final String NAME = Messages.restoreExistingBackupLocationTitle;
	private static final String WHACK = "/";
	private static final String WHACK_WHACK = "//";
	private static final String BLANK = "";
	
	/**
	 * Keys exist only to merge duplicate locations; the table shows the values.
	 */
	private Map<String, RemoteResourceConfig> configs;
	private TableViewer configViewer;
	
	public ExistingBackupLocationPage() {
		super(NAME);
		setTitle(NAME);
		setDescription(Messages.restoreExistingBackupLocationDescription);
	}

	@Override
	public void createControl(Composite parent) {
		// Rebuilt inside createControl, so it reflects the entries the wizard holds when the
		// page's controls are created.
		configs = new HashMap<String, RemoteResourceConfig>();
		Composite control = new Composite(parent, SWT.NONE);
		{
			GridLayout layout = new GridLayout(1, false);
			layout.verticalSpacing = 20;
			control.setLayout(layout);
		}
		
		// The cast requires this page to belong to a RestoreWizard.
		List<BackupEntry> entries = ((RestoreWizard)getWizard()).getEntries();
		for(BackupEntry entry : entries) {
			if(entry.getRemoteResource() instanceof SmbRemoteResourceConfig) {
				// For server "srv", share "data" and directory "bk", the key is "srv/data/bk".
				// Resources of any type other than SMB or NFS are skipped.
				configs.put(entry.getRemoteResource().getServer() + WHACK + 
						((SmbRemoteResourceConfig)entry.getRemoteResource()).getShare() + WHACK +
						((SmbRemoteResourceConfig)entry.getRemoteResource()).getDirectory(), entry.getRemoteResource());
			}
			else if(entry.getRemoteResource() instanceof NfsRemoteResourceConfig) {
				configs.put(entry.getRemoteResource().getServer() + WHACK + 
						((NfsRemoteResourceConfig)entry.getRemoteResource()).getShare() + WHACK +
						((NfsRemoteResourceConfig)entry.getRemoteResource()).getDirectory(), entry.getRemoteResource());
			}
		}
		
		configViewer = new TableViewer(control, SWT.BORDER);
		configViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		configViewer.setLabelProvider(new ResourceServerLabelProvider());
		configViewer.setContentProvider(new RemoteResourceContentProvider());
		configViewer.setInput(configs);
		// Selecting row 0 lets getRemoteResource and getRemotePath work without a click when at
		// least one location exists.
		configViewer.getTable().setSelection(0);
		setControl(control);
	}
	
	public RemoteResourceConfig getRemoteResource() {
		return (RemoteResourceConfig) ((IStructuredSelection) configViewer.getSelection()).getFirstElement();
	}
	
	public String getRemotePath() {
		// Reads the text shown in the selected row, so it needs a row to be selected; with none,
		// index 0 is out of bounds.
		return configViewer.getTable().getSelection()[0].getText();
	}
	
	@Override
	public IWizardPage getNextPage() {
		// Always goes to ChooseBackupPage, whatever is selected.
		return getWizard().getPage(ChooseBackupPage.NAME);
	}
	
	private static class RemoteResourceContentProvider implements IStructuredContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			if(inputElement instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, RemoteResourceConfig> map = (Map<String, RemoteResourceConfig>)inputElement;
				// Rows follow HashMap value order, which is unspecified, so row order, and so the
				// preselected first row, is not stable.
				return map.values().toArray();
			}
			
			return new Object[0];
		}

		@Override
		public void dispose() {}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			viewer.refresh();
		}
		
	}

	public void setInitialFocus() {
		configViewer.getControl().setFocus();
	}
	
	public static class ResourceServerLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String path;
			// A null or empty directory adds nothing, so no trailing slash is left after the
			// share.
			if(element instanceof SmbRemoteResourceConfig) {
				path = ((SmbRemoteResourceConfig)element).getShare();
				String dir = ((SmbRemoteResourceConfig)element).getDirectory();
				path = path + (dir != null && ! dir.isEmpty() ? WHACK + dir : BLANK);
 			}
			else if(element instanceof NfsRemoteResourceConfig) {
				path = ((NfsRemoteResourceConfig)element).getShare();
				String dir = ((NfsRemoteResourceConfig)element).getDirectory();
				path = path + (dir != null && ! dir.isEmpty() ? WHACK + dir : BLANK);
			}
			else {
				path = BLANK;
			}
			
			// Example: server "srv", share "data" and directory "bk" give "//srv/data/bk". A share
			// "/exports" with no directory gives "//srv/exports", because the slash check avoids
			// doubling. Any other resource type gives "//srv/".
			return WHACK_WHACK + ((RemoteResourceConfig)element).getServer() + (path.startsWith(WHACK) ? BLANK : WHACK) + path;
		}
	}
}
