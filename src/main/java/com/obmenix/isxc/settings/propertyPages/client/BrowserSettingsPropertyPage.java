/*
 * Lets the user choose between the system default browser and an alternate browser executable, and
 * whether device launches use the internal browser. The constructor reads the saved values from
 * LaunchBrowserHelper, and createContents builds widgets whose listeners keep the browserType and
 * deviceLaunchUseInternal fields and the enabled states in step with the selection. Path
 * validation goes through an ObservableErrorList that this page observes: verifyPathNotBlank adds
 * or removes an error, and update turns that into the page's error message, valid flag and Apply
 * button state. performOk writes the fields and the path text back through LaunchBrowserHelper.
 */
package com.obmenix.isxc.settings.propertyPages.client;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.isxc.widgetutils.browser.LaunchBrowserHelper;
import com.obmenix.isxc.widgetutils.browser.LaunchBrowserHelper.BrowserType;

import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class BrowserSettingsPropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage, Observer {
	/**
	 * Errors keyed by name. This page registers as its observer in createContents, so each change
	 * to the list reaches update.
	 */
	private final ObservableErrorList errorList = new ObservableErrorList();
	/**
	 * Key under which the blank-path error is added to and removed from errorList.
	 */
	public static final String NO_PATH_ERROR = "noPathError";
	private Text pathText;
	private Button useDefaultBrowserButton;
	private Button deviceLauchUseInternalBrowserButton;
	private Button useAlternateBrowserButton;
	/**
	 * Tracks the radio selection until performOk saves it. The constructor overwrites this initial
	 * value with the saved type.
	 */
	private BrowserType browserType = BrowserType.DEFAULT;
	private Button selectFileButton;
	private Button testButton;
	/**
	 * Set once from the saved value, then kept in step with the checkbox by the shared selection
	 * listener and by performDefaults.
	 */
	private boolean deviceLaunchUseInternal = LaunchBrowserHelper.isDeviceLaunchUseInternal();
	/**
	 * Saved path as read at construction. It is used only to fill the path field and to set the
	 * Test button's first enabled state.
	 */
	private final String alternateBrowserPath;

	public BrowserSettingsPropertyPage() {
		browserType = LaunchBrowserHelper.getBrowserType();
		alternateBrowserPath = LaunchBrowserHelper.getBrowserPath();
	}

	@Override
	protected Control createContents(Composite parent) {
		// Must happen before any widget listener can call verifyPathNotBlank, so that error
		// changes update the page state.
		errorList.addObserver(this);
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(parent,
						"com.obmenix.isxc.settings.BrowserSettingsPropertyPageContextId");
		Composite dialogArea = new Composite(parent, SWT.FILL);
		GridData data = new GridData(GridData.FILL, GridData.FILL,
				true, true);

		dialogArea.setLayoutData(data);
		dialogArea.setLayout(new GridLayout(1, false));

		// Shared by both radio buttons and the internal-browser checkbox. Any one of them re-reads
		// every choice, so the fields always match the widgets whichever one fired.
		SelectionListener selectionListener = new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				deviceLaunchUseInternal = deviceLauchUseInternalBrowserButton
						.getSelection();
				// Only the default radio is checked: any state in which it is unselected counts as
				// ALTERNATE.
				if (useDefaultBrowserButton.getSelection()) {
					browserType = BrowserType.DEFAULT;
				} else {
					browserType = BrowserType.ALTERNATE;
				}
				refreshEnablement();
				verifyPathNotBlank();
			}
		};
		// create the external browser configuration info
		Group selectExternalBroswerGroup = new Group(dialogArea, SWT.NONE);
		selectExternalBroswerGroup.setLayoutData(new GridData(
				GridData.FILL, GridData.FILL, true, false));
		selectExternalBroswerGroup.setLayout(new GridLayout());
		selectExternalBroswerGroup.setText(Messages.externalBrowser);

		// Use the default browser
		useDefaultBrowserButton = new Button(selectExternalBroswerGroup,
				SWT.RADIO);
		useDefaultBrowserButton.setLayoutData(new GridData());
		useDefaultBrowserButton.setText(Messages.useDefaultBrowserText);
		useDefaultBrowserButton
				.setSelection(BrowserType.DEFAULT.equals(browserType));
		useDefaultBrowserButton.addSelectionListener(selectionListener);

		// or use an alternate via a file path
		useAlternateBrowserButton = new Button(selectExternalBroswerGroup,
				SWT.RADIO);
		useAlternateBrowserButton.setLayoutData(new GridData());
		useAlternateBrowserButton.setText(Messages.useAlternateBrowserText);
		useAlternateBrowserButton.setSelection(BrowserType.ALTERNATE
				.equals(browserType));
		useAlternateBrowserButton.addSelectionListener(selectionListener);

		// The alternate browser is specified as a path to the executable
		Composite altBrowserComposite = new Composite(
				selectExternalBroswerGroup, SWT.NONE);
		altBrowserComposite.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, false));
		altBrowserComposite.setLayout(new GridLayout(3, false));

		Label pathLabel = new Label(altBrowserComposite, SWT.PUSH);
		GridData pathLabelGridData = new GridData(GridData.BEGINNING,
				SWT.CENTER, false, false);
		pathLabelGridData.horizontalIndent = 20;
		pathLabel.setLayoutData(pathLabelGridData);
		pathLabel.setText(Messages.path);

		// Path to the alternate browser executable
		pathText = new Text(altBrowserComposite, SWT.BORDER);
		pathText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER,
				true, false));
		// Filled before the modify listener is added. The listener uses testButton, which does not
		// exist until further down, so filling the field after adding the listener would fail.
		pathText.setText(alternateBrowserPath);
		pathText.setEnabled(useAlternateBrowserButton.getSelection());
		pathText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				// The Test button stays enabled when the field is disabled (default browser) and
				// is disabled only for an empty enabled field. Unlike refreshEnablement, this
				// check does not trim, so a path of only spaces still enables it here.
				testButton.setEnabled(!pathText.isEnabled()
						|| !pathText.getText().isEmpty());
				verifyPathNotBlank();
			}
		});

		// Button to help the user locate the alternate browser executable
		selectFileButton = new Button(altBrowserComposite, SWT.PUSH);
		selectFileButton.setLayoutData(new GridData(SWT.END,
				SWT.CENTER, false, false));
		selectFileButton.setText(Messages.browse);
		selectFileButton.setEnabled(useAlternateBrowserButton.getSelection());
		selectFileButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				FileDialog fileDialog = new FileDialog(Display.getDefault()
						.getActiveShell(), SWT.NONE);

				// Returns null when the dialog is cancelled. The field is left unchanged in that
				// case, and setting its text fires the modify listener above.
				String browserPath = fileDialog.open();
				if (browserPath != null) {
					pathText.setText(browserPath);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		Label testLabel = new Label(selectExternalBroswerGroup, SWT.WRAP);
		testLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		testLabel.setText(Messages.testBrowserLabel);

		// Button that tests that particular browser configuration
		testButton = new Button(selectExternalBroswerGroup, SWT.PUSH);
		testButton.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true,
				true));
		testButton.setText(Messages.test);
		// With an alternate type and an empty saved path, the button starts disabled.
		testButton.setEnabled(BrowserType.DEFAULT.equals(browserType)
				|| !alternateBrowserPath.isEmpty());
		testButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				testBrowserSettings();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		Group useInternalGroup = new Group(dialogArea, SWT.NONE);
		useInternalGroup.setLayoutData(new GridData());
		useInternalGroup.setLayout(new GridLayout());
		useInternalGroup.setText(Messages.internalBrowser);
		deviceLauchUseInternalBrowserButton = new Button(useInternalGroup,
				SWT.CHECK);
		deviceLauchUseInternalBrowserButton.setLayoutData(new GridData());
		deviceLauchUseInternalBrowserButton
				.setText(Messages.useInternalBrowserText);
		deviceLauchUseInternalBrowserButton
				.setSelection(LaunchBrowserHelper.isDeviceLaunchUseInternal());
		deviceLauchUseInternalBrowserButton.addSelectionListener(selectionListener);
		
		Label useInternalBrowserWarningLabel = new Label(useInternalGroup, SWT.WRAP);
        GridData labelData = new GridData();
        labelData.widthHint = 550;
        useInternalBrowserWarningLabel.setLayoutData(labelData);
        useInternalBrowserWarningLabel.setText(Messages.internalBrowserWarning);

		
		
		WidgetUtils.addTabHighlighting(parent);

		return dialogArea;
	}

	/**
	 * Called after every selection change and from performDefaults. The path field and Browse
	 * button follow the alternate radio. Test is enabled for the default browser, or for an
	 * alternate whose trimmed path is non-empty, so "  " disables it.
	 */
	private void refreshEnablement() {
		pathText.setEnabled(useAlternateBrowserButton.getSelection());
		selectFileButton.setEnabled(useAlternateBrowserButton.getSelection());
		testButton
				.setEnabled(useDefaultBrowserButton.getSelection() ? true
						: !pathText.getText().trim().isEmpty());
	}

	/**
	 * Tries the on-screen choices, not the saved ones: the current type and the unsaved path text.
	 * Only a false result shows the failure dialog.
	 */
	protected void testBrowserSettings() {
		boolean success = LaunchBrowserHelper.openBrowser(
				LaunchBrowserHelper.getDefaultUrl(), browserType,
				pathText.getText());
		if (!success) {
			MessageDialog.openInformation(Display.getDefault()
					.getActiveShell(), Messages.browserTestFailedTitle,
					Messages.browserTestFailedMessage);
		}
	}

	public static boolean useDefaultWebBrowser() {
		return BrowserType.DEFAULT.equals(LaunchBrowserHelper.getBrowserType());
	}

	/**
	 * Reads the saved settings, not this page's widgets. It yields "" whenever the saved type is
	 * not ALTERNATE, even if a path is stored.
	 */
	public static String getAlternateBrowserPath() {
		if (BrowserType.ALTERNATE.equals(LaunchBrowserHelper.getBrowserType())) {
			return LaunchBrowserHelper.getBrowserPath();
		}
		return "";
	}

	@Override
	public boolean performOk() {
		LaunchBrowserHelper.setBrowserType(browserType);

		// The path text is stored even when the default browser is chosen, so a previously entered
		// path is kept.
		LaunchBrowserHelper.setBrowserPath(pathText.getText());
		LaunchBrowserHelper.setDeviceLaunchUseInternal(deviceLaunchUseInternal);

		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		// Resets only the page. Nothing is stored until performOk.
		browserType = BrowserType.DEFAULT;
		deviceLaunchUseInternal = true;
		deviceLauchUseInternalBrowserButton.setSelection(true);
		useDefaultBrowserButton.setSelection(true);
		useAlternateBrowserButton.setSelection(false);
		refreshEnablement();
		// Runs after refreshEnablement has disabled the field. The modify listener it fires
		// therefore enables Test and clears any blank-path error, since the alternate radio is no
		// longer selected.
		pathText.setText("");
		pathText.setEnabled(BrowserType.ALTERNATE.equals(browserType));
		selectFileButton.setEnabled(BrowserType.ALTERNATE.equals(browserType));
		super.performDefaults();
	}

	/**
	 * The error is raised only when the alternate radio is selected and the enabled path field is
	 * exactly empty. In every other case the key is removed, which also clears a stale error after
	 * switching back to the default browser.
	 */
	private void verifyPathNotBlank() {
		if (this.useAlternateBrowserButton.getSelection()) {
			if (this.pathText.getText().isEmpty() && this.pathText.isEnabled()) {
				errorList.addError(NO_PATH_ERROR,
						Messages.noBrowserPathSpecifiedError);
			} else {
				errorList.remove(NO_PATH_ERROR);
			}
		} else {
			errorList.remove(NO_PATH_ERROR);
		}
	}

	@Override
	public void update(Observable observable, Object arg) {
		// With one or more errors, the message shown is the first value in the map's iteration
		// order, and the page is marked invalid. An empty list restores the page.
		if (errorList.getErrors().size() > 0) {
			Collection<String> values = errorList.getErrors().values();
			Object[] array = values.toArray();
			postMessage(true, (String) array[0]);
			setValid(false);
		} else {
			postMessage(false, null);
			setValid(true);
		}
	}

	private void postMessage(final boolean isError, final String errorMessage) {
		if (isError) {
			getApplyButton().setEnabled(false);
			setErrorMessage(errorMessage);
		} else {
			setErrorMessage(null);
			getApplyButton().setEnabled(true);
		}
	}

}
