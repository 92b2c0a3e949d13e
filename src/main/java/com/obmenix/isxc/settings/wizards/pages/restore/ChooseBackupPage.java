/*
 * Shows the backup directories in one location as a sortable table and collects an optional
 * password for the restore. The caller passes a map from each backup directory to a comparison
 * string through setDataDirs. The table's rows are the map's keys, and five column label providers
 * split each directory name with BACKUP_PATTERN into type, time, date, source and version. getDir
 * returns the selected directory, and isDifferentMac compares that directory's mapped value with
 * the string given to setServerMac. When the password checkbox is ticked, the page is complete
 * only while the password text is non-empty. setDataDirs, getDir and the password getters need
 * createControl to have run first.
 */
package com.obmenix.isxc.settings.wizards.pages.restore;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.propertyPages.server.utils.BackupRestoreUtilities;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericHostnameSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.netbotz.model.backup.BackupEntry;
import com.netbotz.model.remoteresource.RemoteResourceConfig;

import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ChooseBackupPage extends WizardPage {
	/**
	 * These three literals are the only values accepted as group 1, the backup type, of
	 * BACKUP_PATTERN.
	 */
	private static final String CONFIGURATION = "configuration";
	private static final String SYNCHRONIZED = "synchronized";
	private static final String BACKUP = "backup";
	private static final String HYPHEN = "-";
	private static final String COLON = ":";
	// Backup names look like <type>_<source>_<timestamp>_<version>, optionally ending in .dce
	private static final Pattern BACKUP_PATTERN = 
			Pattern.compile(String.format("^(%s|%s|%s)_(.*)_([0-9]*)_([0-9]*\\.[0-9]*\\.[0-9]*)(?:\\.dce)?$", CONFIGURATION, SYNCHRONIZED, BACKUP));
	/**
	 * Serves as the page title and as the key other pages pass to getPage, such as
	 * ExistingBackupLocationPage.
	 */
	public static final String NAME                = Messages.restoreFromBackupTitle;
	
	
	/**
	 * Keys are the directories shown as rows, and values are what isDifferentMac compares with
	 * serverMac.
	 */
	private Map<File, String> dirs;
	private String path;
	private String serverMac;
	private TableViewer backupViewer;
	private Button passwordCheckbox;
	private Text passwordText;
	private RemoteResourceConfig config;
	
	

	public ChooseBackupPage() {
		super(NAME);
		setTitle(NAME);
		// Starts empty and is replaced by setPath, which also puts the path into the page
		// description.
		path = ""; 
	}

	@Override
	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		{
			GridLayout layout = new GridLayout();
			layout.verticalSpacing = 20;
			control.setLayout(layout);
		}
		
		backupViewer = new TableViewer(control, SWT.BORDER | SWT.FULL_SELECTION);
		backupViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		backupViewer.getTable().setLinesVisible(true);
		backupViewer.getTable().setHeaderVisible(true);
		backupViewer.setContentProvider(new BackupDirContentProvider());
		
		setupColumns(backupViewer);
		
		Composite buttonCompositeRight = new Composite(control, SWT.NONE);
		{
			GridLayout buttonRightLayout = new GridLayout(3, false);
			buttonRightLayout.marginHeight = 0;
			buttonRightLayout.marginWidth = 0;
			buttonCompositeRight.setLayout(buttonRightLayout);
			buttonCompositeRight.setLayoutData(new GridData(GridData.END, SWT.FILL, true, false));
		}
		
		passwordCheckbox = new Button(buttonCompositeRight, SWT.CHECK);
		{
			passwordCheckbox.setText(Messages.restorePasswordCheckboxLabel);
		}
		
		passwordText = new Text(buttonCompositeRight, SWT.BORDER);
		{
			passwordText.setEchoChar('*');
			GridData passwordData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			passwordData.widthHint = 200;
			passwordText.setLayoutData(passwordData);
			passwordText.setEnabled(passwordCheckbox.getSelection());
			passwordText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					// Ticked with empty text makes the page incomplete; unticked always completes
					// it, whatever the text. The checkbox listener below applies the same rule, so
					// toggling the box updates the state without any typing.
					setPageComplete(passwordCheckbox.getSelection() ? ! passwordText.getText().isEmpty() : true);
				}
			});
		}
		
		passwordCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				passwordText.setEnabled(passwordCheckbox.getSelection());
				setPageComplete(passwordCheckbox.getSelection() ? ! passwordText.getText().isEmpty() : true);
			}
		});
		
		setControl(control);
	}
	
	public void setDataDirs(Map<File, String> dirs) {
		this.dirs = dirs;
		backupViewer.setInput(dirs);
		// Preselects the first table row (in current sort order) so that getDir has a value before
		// the user clicks.
		backupViewer.getTable().setSelection(0);
	}
	
	public void setServerMac(String mac) {
		this.serverMac = mac;
	}
	
	public boolean isDifferentMac() {
		// The result is true when the selected directory's mapped value differs from serverMac,
		// and a serverMac that was never set also counts as different. This needs a selected row,
		// because getDir returns null otherwise.
		return ! dirs.get(getDir()).equals(serverMac);
	}
	
	public void setConfig(RemoteResourceConfig config) {
		this.config = config;
	}
	
	public void setPath(String path) {
		this.path = path;
		setDescription(NLS.bind(Messages.restoreFromBackupDescription, path));
	}
	
	public File getDir() {
		// Returns the first selected row's File, or null when no row is selected.
		return (File) ((IStructuredSelection) backupViewer.getSelection()).getFirstElement();
	}
	
	public RemoteResourceConfig getConfig() {
		return config;
	}
	
	public String getPassword() {
		// Returns null instead of the text when the box is unticked, so no password stays distinct
		// from an empty one.
		return passwordCheckbox.getSelection() ? passwordText.getText() : null;
	}
	
	private void setupColumns(TableViewer viewer) {
		TableViewerColumn tvc;
		
		// clps, titles, widths and sorters are parallel by index, and the loop covers only
		// clps.length columns. Index 3, the source column, sorts with the hostname sorter; the
		// others sort as text.
		ColumnLabelProvider[] clps = new ColumnLabelProvider[]{
			new BackupTypeLabelProvider(), new BackupTimeLabelProvider(), new BackupDateLabelProvider(), new BackupSourceLabelProvider(), new BackupVersionLabelProvider()
			};

		String[] titles = new String[]{Messages.restoreTypeColumnLabel, Messages.restoreTimeColumnLabel, Messages.restoreDateColumnLabel, Messages.restoreSourceColumnLabel, Messages.restoreVersionColumnLabel};
		
		int[] widths = new int[]{100, 100, 100, 100, 100, 100};
		
		AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[]{
				new GenericTextSorter(clps[0]),
				new GenericTextSorter(clps[1]),
				new GenericTextSorter(clps[2]),
				new GenericHostnameSorter(clps[3]),
				new GenericTextSorter(clps[4])
		};
		
		for(int i = 0; i < clps.length; ++i) {
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];
			tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			TableSortSelectionListener tssl = new TableSortSelectionListener(viewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
			if (i == 0) {
				// Only column 0's listener is made the sort column, so the table opens sorted by
				// backup type in the SWT.DOWN direction.
				tssl.chooseColumnForSorting();
			}
		}
	}
	
	/**
	 * Matches against the bare file name, not the full path. For example, "backup_a_b_123_1.2.3"
	 * gives type "backup", source "a_b" (the greedy group keeps the underscores), timestamp "123"
	 * and version "1.2.3".
	 */
	private Matcher getBackupMatcher(File value) {
		return BACKUP_PATTERN.matcher(value.getName());
	}
	
	private static class BackupDirContentProvider implements IStructuredContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			// Any input that is not a Map gives an empty table instead of an error.
			if(inputElement instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<File, String> map = (Map<File, String>)inputElement;
				return map.keySet().toArray();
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
		backupViewer.getControl().setFocus();
	}
	
	/**
	 * Converts group 1 to the text for FULL, SYNCHRONIZED or CONFIGURATION. A name that does not
	 * match gives null.
	 */
	public class BackupTypeLabelProvider extends ColumnLabelProvider	{
	    @Override
	    public String getText(Object element) {
	        String rv = null;
	        if(element instanceof File) {
	                Matcher details = getBackupMatcher((File)element);
	                if(details.matches() && details.groupCount() > 0) {
	                   if(details.group(1).equals(BACKUP)) { 
	                	   rv = BackupRestoreUtilities.convertBackupTypeToText(BackupEntry.BackupType.FULL);
	                   }else if(details.group(1).equals(SYNCHRONIZED)) {
	                	   rv = BackupRestoreUtilities.convertBackupTypeToText(BackupEntry.BackupType.SYNCHRONIZED);
	                   }else if(details.group(1).equals(CONFIGURATION)) {
	                	   rv = BackupRestoreUtilities.convertBackupTypeToText(BackupEntry.BackupType.CONFIGURATION);
	                   }
	                }
	            }
	        return rv;
	    }
	}
	
	public class BackupTimeLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String rv = null;
			if(element instanceof File) {
                Matcher details = getBackupMatcher((File)element);
                if(details.matches() && details.groupCount() > 2 && 
                   details.group(3).length() == 14) {
                	// Needs a timestamp of exactly 14 digits and takes characters 8–13 as
                	// hh:mm:ss, so "11112233445566" shows as "44:55:66". Any other length gives
                	// null.
                	rv = details.group(3).substring(8, 10).concat(COLON).concat(details.group(3).substring(10, 12)).
                			concat(COLON).concat(details.group(3).substring(12, 14));
                }
			}
			return rv;
		}
	}
	
	public class BackupDateLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String rv = null;
			if(element instanceof File) {
                Matcher details = getBackupMatcher((File)element);
                if(details.matches() && details.groupCount() > 2 && 
                   details.group(3).length() >= 8) {
                	// Needs at least 8 digits and reorders characters 4–5, 6–7 and 0–3 with
                	// hyphens, so "11112233445566" shows as "22-33-1111".
                	rv = details.group(3).substring(4, 6).concat(HYPHEN).concat(details.group(3).substring(6, 8)).
                			concat(HYPHEN).concat(details.group(3).substring(0, 4));
                }
			}
			return rv;
		}
	}
	
	public class BackupSourceLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String rv = null;
			if(element instanceof File) {
                Matcher details = getBackupMatcher((File)element);
                if(details.matches() && details.groupCount() > 1) {
                	// Source is whatever lies between the type and the last underscore-delimited
                	// timestamp, and it may itself contain underscores.
                	rv = details.group(2);
                }
			}
			return rv;
		}
	}
	
	public class BackupVersionLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String rv = null;
			if(element instanceof File) {
                Matcher details = getBackupMatcher((File)element);
                if(details.matches() && details.groupCount() > 3) {
                	// Version is the three dot-separated digit runs, without any ".dce" suffix,
                	// because that suffix is outside the group.
                	rv = details.group(4);
                }
			}
			return rv;
		}
	}

}
