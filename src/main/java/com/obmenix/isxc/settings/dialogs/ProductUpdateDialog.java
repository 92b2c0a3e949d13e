/*
 * A resizable dialog that lists installed products beside their upgrade versions and installs an
 * upgrade chosen from disk. On creation it reads installed and downloaded packages from the
 * product upgrade service into a shared UpgradeStatus. The table shows that status through a
 * content provider and one label provider per column. The load button picks a file: a path ending
 * in .lst takes the legacy route, which filters packages against installed ones and their
 * dependencies. Any other file is uploaded as a bundle, and its package XML and localized
 * description are pulled out of the zip. The install button stays disabled until a load yields
 * something installable, and isLegacy, set by the last load, decides which install method runs.
 */
package com.obmenix.isxc.settings.dialogs;

import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.productupgrade.IProductUpgradeService;
import com.obmenix.isxc.settings.model.productupgrade.PackageDetails;
import com.obmenix.isxc.settings.propertyPages.server.labelproviders.productupgrade.ProductUpgradeContentProvider;
import com.obmenix.isxc.settings.propertyPages.server.utils.PackageUploadProgress;
import com.netbotz.upgrade.model.InfoFile;
import com.netbotz.upgrade.model.Package;
import com.netbotz.upgrade.model.UpgradeBundle;
import com.netbotz.upgrade.model.UpgradeStatus;
import com.netbotz.util.NBVersion;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ProductUpdateDialog extends TitleAreaDialog { 
	
	/**
	 * Button ids passed to createButton; each button acts through its own selection listener
	 * rather than through the id.
	 */
	public static final int BROWSE_BUTTON_ID = 10;
	public static final int UPDATE_BUTTON_ID = 15;
	public static final int CLOSE_BUTTON_ID = 20;
	
	/**
	 * Wraps a message body in a minimal HTML page with a 10pt sans serif style; %1$s receives the
	 * text shown in the description browser.
	 */
	private static final String HTML_FORMAT = "<html><head><style type=\"text/css\">body {font-family: \"sans serif\"; font-size: 10pt}</style><title></title></head><body>%1$s</body></html>";
	
	/**
	 * Key under which the legacy route stores the package directory on the browser widget, so
	 * installUpgrade can read it back later.
	 */
	private static final String PACKAGE_DIR_KEY = "PACKAGE_DIR_KEY";

	/**
	 * Columns of the upgrade table; each UpgradeColumnLabel uses this value to choose which part
	 * of a row to show.
	 */
	public static enum UpgradeColumn { PRODUCT_NAME, INSTALLED_VERSION, UPGRADE_VERSION;
	}
	
	private TableViewer viewer;
	
	private Button browseToButton;
	private Button upgradeButton;
	
	private Browser upgradeDescBrowser;
	
	/**
	 * Shared model holding installed, downloaded and available packages; it is the table's input
	 * and is filled by loadInstalledPackages and both load routes.
	 */
	private final UpgradeStatus upgradeStatus = new UpgradeStatus(UpgradeStatus.UpgradeType.ISXC);
	
	/**
	 * Path of the last chosen file; extractFile reads the zip from here, so it must be set before
	 * any extraction.
	 */
	private String bundlePath;
	private UpgradeBundle uploadResult;
	
	/**
	 * True when the last load was a .lst list; importBundle resets it before each pick, and the
	 * install button uses it to choose installUpgrade or installBundle.
	 */
	private boolean isLegacy = false;
	
	public ProductUpdateDialog(Shell parentShell) {
		super(parentShell);
		
		// Adds SWT.RESIZE to the parent shell's style bits so the dialog can be resized.
		setShellStyle(parentShell.getStyle() | SWT.RESIZE);
	}

	protected Point getInitialSize() {
	    return new Point(600, 500);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.productUpdateTitle);
	}
	
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.productUpdateTitle);
		setMessage(Messages.productUpdateDesc);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.settings.ProductUpgradePropertyPageContextId");
		
		// Packages are read before the viewer receives upgradeStatus as input, so the first render
		// already shows installed products.
		loadInstalledPackages();
		
		Composite contents = new Composite(parent, SWT.FILL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		contents.setLayoutData(data);
		
		contents.setLayout(new GridLayout(1, false));
		
		// The table viewer fills the available space
		viewer = new TableViewer(contents, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);

		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.getTable().setLinesVisible(false);
		viewer.getTable().setHeaderVisible(true);
		
		viewer.setContentProvider(new ProductUpgradeContentProvider());
		
		setupColumns(viewer);
		
		// Input is set only after the columns exist, so every row is labelled by the three column
		// providers.
		viewer.setInput(upgradeStatus);
		
		Label upgradeDescTitle = new Label(contents, SWT.NONE);
		upgradeDescTitle.setText(Messages.upgradeDescTitle);
		
		upgradeDescBrowser = new Browser(contents, SWT.BORDER | SWT.FILL);
		upgradeDescBrowser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		upgradeDescBrowser.setText(String.format(HTML_FORMAT, Messages.upgradeDescDefaultMsg));
		
		return contents;		
	}

	/**
	 * The label providers, titles and widths are parallel arrays matched by index; adding a column
	 * needs an entry in all three.
	 */
	private void setupColumns(TableViewer viewer) {
			ColumnLabelProvider[] clps = { new UpgradeColumnLabel(UpgradeColumn.PRODUCT_NAME), 
					       		new UpgradeColumnLabel(UpgradeColumn.INSTALLED_VERSION),
					       new UpgradeColumnLabel(UpgradeColumn.UPGRADE_VERSION)};
			
		
			String[] titles = {Messages.productNameColumn, Messages.installedVersionColumn, Messages.upgradeVersionColumn};
			int[] widths = {300, 150, 150};

		for (int i = 0; i < clps.length; i++) { 
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];
			
			TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
		}		
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		browseToButton = createButton(parent, BROWSE_BUTTON_ID, Messages.loadUpgrade, true);
		
		browseToButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			public void widgetSelected(SelectionEvent e) {
				importBundle();
			}
		});
		
		
		upgradeButton = createButton(parent, UPDATE_BUTTON_ID, Messages.installUpgrade, true);
		// Disabled until a load produces a valid bundle or at least one usable legacy package.
		upgradeButton.setEnabled(false);
		upgradeButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				if (isLegacy) {
					installUpgrade();
				} else {
					installBundle();
				}
			}
		});
		
		Button closeButton = createButton(parent, CLOSE_BUTTON_ID, Messages.close, true);
		closeButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});
		
	}

	
	/**
	 * Any failure from the service is only logged, so the dialog still opens with whatever the
	 * status already held.
	 */
	protected void loadInstalledPackages() {
		
		
		IProductUpgradeService upgradeService = PlatformUI.getWorkbench().getService(IProductUpgradeService.class);
		
		try {
			PackageDetails packages = upgradeService.getPackages();
			
			upgradeStatus.setInstalledPackages(packages.getInstalledPackages());
			upgradeStatus.setDownloadedPackages(packages.getDownloadedPackages());
		} catch (Exception e) {
			Logger.getInstance().logError("Installed Packages Read Error", e);
		}
				
	}
	
	protected void importBundle() {
		isLegacy = false;

		FileDialog dlg = new FileDialog(getShell());
		dlg.setFilterExtensions(new String[] {"*.zip"});
		
		bundlePath = dlg.open();
		
		if (bundlePath != null) {
			// Legacy package lists are recognised only by the .lst suffix of the chosen path.
			if (bundlePath.endsWith(".lst")) {
				isLegacy = true;
				loadAvailablePackages(bundlePath);
			} else {
				// use the upgrade service
				
				try {
					IProductUpgradeService upgradeService = PlatformUI.getWorkbench().getService(IProductUpgradeService.class);
	
					// The upload runs before extraction; its result later decides whether an error
					// is shown and whether install is enabled.
					uploadResult = upgradeService.uploadBundle(bundlePath, Messages.importingBundle);
					
					//get the pkg file
					//populate the available packages list with the result
					File packageXMLFile = extractFile("pkg", ".xml");
					Package thePackage = new Package(packageXMLFile);
					
					upgradeStatus.setAvailablePackages(Arrays.asList(thePackage));
					
					packageXMLFile.deleteOnExit();
	
					// Only the language is used, e.g. de from de_DE, so the entry searched is
					// de/description.html.
					String locale = Locale.getDefault().getLanguage();
					final File descriptionFile = extractFile(locale + "/description", ".html");
	
					// asyncExec defers setUrl to the display thread's event loop instead of
					// running it inside this handler.
					Display.getDefault().asyncExec(new Runnable() {
	
						@Override
						public void run() {
							try {
								upgradeDescBrowser.setUrl(descriptionFile.toURI().toURL().toString());
							} catch (MalformedURLException e) {
								Logger.getInstance().logError(null, e);
							}
						}
					});
	
					descriptionFile.deleteOnExit();
					
				} catch (Exception e) { //TODO: Throw an exception from the import routine so we can display an error properly.
					Logger.getInstance().logError("Bundle Import File Extract Error", e);
				}
				
				// An error dialog appears only when the service returned a result that reports
				// itself invalid.
				if (uploadResult != null && !uploadResult.isValid()) {
					showBundleError();
				}
				
				upgradeButton.setEnabled(uploadResult != null && uploadResult.isValid());
			
				viewer.refresh();
			}
		}
	}
	
	/**
	 * This methods extracts a file and returns a reference to the file in the temp directory.
	 * @param fileName File with a relative path from the root of the upgrade zip with no extension
	 * @param fileExtension extension of the file
	 * @return File that was extracted
	 * @throws IOException
	 */
	private File extractFile(String fileName, String fileExtension) throws IOException {
    	String fullName = fileName + fileExtension;
    	
    	FileInputStream fileInputStream = new FileInputStream(bundlePath);
    	BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
    	ZipInputStream zin = new ZipInputStream(bufferedInputStream);
    	
    	ZipEntry ze = null;
    	// Entries are scanned in order and the first name containing fullName wins, so a nested
    	// path such as x/pkg.xml also matches.
    	while((ze = zin.getNextEntry()) != null) {
    		if(ze.getName().contains(fullName))
    			break;            			
    	}
    	
    	ByteArrayOutputStream result = new ByteArrayOutputStream();
    	byte[] buffer = new byte[1024];
    	int length;
    	// After getNextEntry, read returns -1 at the end of the current entry, so only that
    	// entry's bytes are collected in memory.
    	while((length = zin.read(buffer)) != -1) {
    		result.write(buffer, 0, length);
    	}  
    	zin.close();
    	
    	// Slashes are stripped from the temp file prefix, e.g. en/description becomes
    	// endescription.
    	File file = File.createTempFile(fileName.replaceAll("/", ""), fileExtension);
    	FileOutputStream os = new FileOutputStream(file);
    	result.writeTo(os);
    	os.close();
    	
    	return file;
	}
	
	/**
	 * After confirmation, asks the service to install the uploaded bundle by its name; nothing
	 * runs if no package was parsed from it.
	 */
	private void installBundle() {
		boolean runUpgrade = MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
		Messages.confirmationDialogTitle, Messages.installUpgradeConfirmMsg);
		
		if (runUpgrade) {
			if (!upgradeStatus.getAvailablePackages().isEmpty()) {
				IProductUpgradeService upgradeService = PlatformUI.getWorkbench().getService(IProductUpgradeService.class);

				upgradeService.installBundle(uploadResult.getName());
				
			}

		}
	}
	
	protected void loadAvailablePackages(String listFile) {
		String pckLstFile = listFile;
		
		if (pckLstFile != null) {
			File pckLst = new File(pckLstFile);
			String parent = pckLst.getParent();
			String filename = pckLst.getName();
			
			// Guarantees a trailing separator so the service and getDescriptionFile can append
			// names directly to parent.
			if (!parent.endsWith(File.separator))
				parent = parent + File.separator;
			
			IProductUpgradeService upgradeService = PlatformUI.getWorkbench().getService(IProductUpgradeService.class);

			try {
				List<Package> availablePackages = upgradeService.getAvailablePackages(filename, parent);
				List<Package> usableUpgradePkgList = new ArrayList<Package>();
				List<Package> dependencyErrorList = new ArrayList<Package>();
				
				// For each installed package, every matching upgrade is checked first against
				// installed dependencies, then against the whole available list; an upgrade
				// matching several installed packages is added once per match.
				for (Package installedPkg : upgradeStatus.getInstalledPackages()) {
					for (Package upgradePkg : availablePackages) {
						if (upgradePkg.isUpgradeFor(installedPkg)) {
							// check dependencies
							if (upgradePkg.areDependenciesValid(upgradeStatus.getInstalledPackages())) {
								usableUpgradePkgList.add(upgradePkg);
							} else if (upgradePkg.areDependenciesValid(availablePackages)) {
								usableUpgradePkgList.add(upgradePkg);
							} else {
								// error dialog
								dependencyErrorList.add(upgradePkg);
							}
						}
					}
				}
				
				// Dependency failures are reported, but the usable packages are still offered for
				// installation.
				if (!dependencyErrorList.isEmpty()) {
					showDependencyError(dependencyErrorList);
				}
				
				upgradeStatus.setAvailablePackages(usableUpgradePkgList);
				upgradeButton.setEnabled(!usableUpgradePkgList.isEmpty());
				
				if (usableUpgradePkgList.isEmpty()) {
					upgradeDescBrowser.setText(String.format(HTML_FORMAT, Messages.upgradeDescDefaultMsg));
				} else {
					// The description shown comes from the first package returned by the service.
					Package pkg = availablePackages.get(0);
					File file = getDescriptionFile(parent, pkg);
					try {
						// Stores the package directory on the browser so installUpgrade can hand
						// it to PackageUploadProgress.
						upgradeDescBrowser.setData(PACKAGE_DIR_KEY, parent);
						upgradeDescBrowser.setUrl(file.toURI().toURL().toString());
					} catch (MalformedURLException e) {}
				}
				
				viewer.refresh();
			} catch (Exception e) {
				Logger.getInstance().logError("Package List Read Error", e);
			}
			
		}
	}
	
	/**
	 * Tries three paths in turn: parent + package dir + nls/<full locale>/<notes file>, e.g.
	 * nls/de_DE, then nls/<language>, e.g. nls/de, then the package dir itself; the last path is
	 * returned even if it does not exist.
	 */
	private File getDescriptionFile(String parent, Package pkg) {
		InfoFile infoFile = pkg.getInfoSet().getInfoFile("notes");
		
		String pkgDir = pkg.getDirectory();
		String locale = Locale.getDefault().toString();
		
		String nlsDir = File.separator + "nls" + File.separator + locale + File.separator;
		String infoFilename = parent + pkgDir + nlsDir +  infoFile.getName(); 
		
		File file = new File(infoFilename);
		if (file.exists())
			return file;
		
		locale = Locale.getDefault().getLanguage();
		nlsDir = File.separator + "nls" + File.separator + locale + File.separator;
		infoFilename = parent + pkgDir + nlsDir +  infoFile.getName(); 
		
		file = new File(infoFilename);
		if (file.exists())
			return file;

		infoFilename = parent + pkgDir + File.separator +  infoFile.getName(); 
		file = new File(infoFilename);

		return file;
	}
	
	/**
	 * After confirmation, runs PackageUploadProgress in a progress dialog that forks and can be
	 * cancelled; success closes this dialog with OK, and any exception shows an error and leaves
	 * it open.
	 */
	protected void installUpgrade() {
		boolean runUpgrade = MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									Messages.confirmationDialogTitle, Messages.installUpgradeConfirmMsg);
		
		if (runUpgrade) {
			if (!upgradeStatus.getAvailablePackages().isEmpty()) {
				try {
					// Reads the directory stored by loadAvailablePackages on the browser widget.
					String packageDir = (String) upgradeDescBrowser.getData(PACKAGE_DIR_KEY);
					ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
					dialog.run(true, true, new PackageUploadProgress(packageDir, upgradeStatus.getAvailablePackages()));
					super.okPressed();
				} catch (Exception e) {
					MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.installUpgradeErrorTitle, Messages.installUpgradeErrorMsg);
				}
			}
		}
	}
	
	/**
	 * The first package is preceded by two line breaks and each later one by a comma and a line
	 * break. For example, A 1.0 and B 2.0 give blank line, A 1.0, newline, B 2.0, passed as the
	 * first format argument.
	 */
	protected void showDependencyError(Collection<Package> packages) {
		StringBuilder pkgList = new StringBuilder();
		
		Iterator<Package> packagesIter = packages.iterator();
		
		if (packagesIter.hasNext()) {
			Package pkg = packagesIter.next();
			pkgList.append("\r\n\r\n").append(pkg.getDescription()).append(" ").append(pkg.getVersion());
		}
		
		while (packagesIter.hasNext()) {
			Package pkg = packagesIter.next();
			pkgList.append(",\r\n").append(pkg.getDescription()).append(" ").append(pkg.getVersion());
		}
		
		String msg = MessageFormat.format(Messages.productUpdateDependencyError, pkgList);
		MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.installUpgradeErrorTitle, msg);
	}
	
	/**
	 * The message comes from the upload result; this is only called when uploadResult is non-null
	 * and invalid.
	 */
	private void showBundleError() {
		String title = Messages.installUpgradeErrorTitle;
		String msg = uploadResult.getMessage();
		MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), title, msg);
	}
	
	/**
	 * Rows are expected as Map.Entry with a Package key and an NBVersion value; any other element,
	 * or a mismatched key or value type, yields null text.
	 */
	protected static class UpgradeColumnLabel extends ColumnLabelProvider {
		private UpgradeColumn column;

		public UpgradeColumnLabel(UpgradeColumn column) {
			this.column = column;
		}

		@Override
		public String getText(Object element) {
			String text = null;
			
			if (element instanceof Map.Entry) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>)element;
				
				switch (column) {
				case PRODUCT_NAME:
					if (entry.getKey() instanceof Package) {
						text = ((Package)entry.getKey()).getDescription();
					}
					break;
				case INSTALLED_VERSION:
					if (entry.getKey() instanceof Package) {
						text = ((Package)entry.getKey()).getVersion().toString();
					}
					break;
				case UPGRADE_VERSION:
					if (entry.getValue() instanceof NBVersion) {
						text = ((NBVersion)entry.getValue()).toString();
					}
					break;
				default:
					break;
				}
			} 
			
			return text;
		}
	}
}
