/*
 * Builds an Eclipse property page where the user types or browses to an executable path and saves
 * it to the workbench preference store under one key. The text field starts from the stored value
 * read when the page object is constructed, and the browse button writes the chosen file into that
 * field. On OK a version checker tests the current text: a passing path is stored, while a failing
 * non-empty path adds an error to an observable list. The page observes that list, so each change
 * is routed through update, which shows the first error and disables Apply, or clears the message
 * and re-enables Apply when the list is empty.
 */
package com.obmenix.isxc.settings.propertyPages.client;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.isxc.widgetutils.av.AdvancedViewVersionChecker;

import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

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

/**
 * Property page targeted for Advanced View settings.
 * 
 */
public class AdvancedViewSettingsPropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage, Observer {
	/**
	 * Adding or removing errors here is what drives update, once createContents has registered the
	 * page as an observer.
	 */
	private final ObservableErrorList errorList = new ObservableErrorList();
	
	public static final String ERROR_INVALID_PATH = "invalidPath";
	public static final String NO_PATH_ERROR = "noPathError";

	/**
	 * Master Advanced View Path Preference Key. Used for any and all reads or
	 * updates to the Advanced View
	 */
	public static final String ADVANCED_VIEW_PATH_KEY = "ISXC_ADVANCED_VIEW_PATH";

	/**
	 * Advanced View path stored in the preferences when the page is created.
	 */
	private final String theAdvancedViewPath = PlatformUI.getPreferenceStore()
			.getString(ADVANCED_VIEW_PATH_KEY);

	/**
	 * Text field for selected Advanced View path.
	 */
	private Text pathText;

	/**
	 * Button for file browse.
	 */
	private Button selectFileButton;

	/**
	 * Entries pair by index with FILTER_NAMES: the first filter matches exe and bin files in
	 * either case, and the second matches every file.
	 */
	private static final String[] FILTER_EXTENSIONS = { "*.EXE; *.exe; *.BIN; *.bin", "*" };
	/** File type filter name */
	private static final String[] FILTER_NAMES = { "*.exe;  *.bin", "*" };

	@Override
	protected Control createContents(Composite parent) {
		// The page must observe the list before any edit or OK can add or remove errors, or no
		// error message would ever be posted.
		errorList.addObserver(this);
		// assign Advanced View Settings help context for this property page
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(parent,
						"com.obmenix.isxc.settings.AdvancedViewSettingsPropertyPageContextId");

		final Composite dialogArea = new Composite(parent, SWT.FILL);
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		dialogArea.setLayoutData(data);
		dialogArea.setLayout(new GridLayout(1, false));

		// label for required av version information
		final Label directions = new Label(dialogArea, SWT.WRAP);
		directions.setText(Messages.requiredAvVersionMsg);

		// spacer
		final Composite spacer = new Composite(dialogArea, SWT.NONE);
		final GridData spaceData = new GridData(SWT.CENTER, SWT.CENTER, false,
				false);
		spaceData.heightHint = 10;
		spacer.setLayoutData(spaceData);

		final Group selectAvPathGroup = new Group(dialogArea,
				SWT.NONE);
		selectAvPathGroup.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, false));
		selectAvPathGroup
				.setLayout(new GridLayout(3 /* columns */, false));
		selectAvPathGroup.setText(Messages.selectAvPath);

		final Label pathLabel = new Label(selectAvPathGroup,
				SWT.PUSH);
		pathLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		pathLabel.setText(Messages.path);
		
		pathText = new Text(selectAvPathGroup, SWT.BORDER);
		pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		pathText.setText(theAdvancedViewPath);
		pathText.addModifyListener(new ModifyListener(){

			@Override
			public void modifyText(ModifyEvent arg0) {
				// Any edit drops the invalid-path error, so that error lasts only until the user
				// changes the text; clearing it lets update re-enable Apply when no other errors
				// remain.
				AdvancedViewSettingsPropertyPage.this.setValid(true);
				errorList.removeError(ERROR_INVALID_PATH);
			}});
		
		selectFileButton = new Button(selectAvPathGroup, SWT.PUSH);
		selectFileButton.setLayoutData(new GridData(SWT.END, SWT.CENTER,
				false, false));
		selectFileButton.setText(Messages.browse);
		selectFileButton.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// open a file dialog, allowing a user to select the
				// Advanced View executable.
				final FileDialog fileDialog = new FileDialog(Display
						.getDefault().getActiveShell(), SWT.NONE);
				fileDialog.setFilterExtensions(FILTER_EXTENSIONS);
				fileDialog.setFilterNames(FILTER_NAMES);

				final String avPath = fileDialog.open();

				// SWT returns null when the dialog is cancelled, so the field keeps its current
				// text in that case.
				if (avPath != null) {
					pathText.setText(avPath);

				}
			}});

		WidgetUtils.addTabHighlighting(parent);
		return dialogArea;
	}
	
	/**
	 * Checks the text currently in the field, not the stored preference, so unsaved edits are what
	 * get tested.
	 */
	protected Boolean testAdvancedViewSettings() {
		return new AdvancedViewVersionChecker(getShell(), pathText.getText()).check();
	}

	/**
	 * Reads the live preference each time, unlike theAdvancedViewPath, which is captured once when
	 * the page is constructed.
	 */
	public static String getAdvancedViewPath() {

		return PlatformUI.getPreferenceStore().getString(ADVANCED_VIEW_PATH_KEY);
	}

	@Override
	public boolean performOk() {
		// There are three outcomes: a passing path is stored and the page closes; a failing path
		// that is blank after trimming falls through to super.performOk without storing, so the
		// old value stays; a failing non-empty path posts an error and returns false, keeping the
		// page open.
		if (testAdvancedViewSettings()) {

			// update the value in preference service
			PlatformUI
			.getPreferenceStore()
			.setValue(ADVANCED_VIEW_PATH_KEY, pathText.getText());

		} else if (!pathText.getText().trim().isEmpty()) {
			errorList.addError(ERROR_INVALID_PATH, Messages.invalidAvPath);
			return false;
		}
		
		return super.performOk();
	}
	
	@Override
	protected void performDefaults() {
		// Clearing the field fires the modify listener, which drops any invalid-path error;
		// nothing is stored until OK.
		pathText.setText("");
		super.performDefaults();
	}

	@Override
	public void update(Observable observable, Object arg) {
		// Only the first value of the error map is shown, so with several errors the one displayed
		// depends on the map's iteration order.
		if(!errorList.getErrors().isEmpty()) {
			final Collection<String> values = errorList.getErrors().values();
			final Object[] array = values.toArray(); 
			postMessage(true, (String)array[0]);
			setValid(false);
		} else {
            postMessage(false, null);
            setValid(true);
        }
		
	}
	
	/**
	 * Apply stays disabled while an error is shown, which stops a known-bad path from being
	 * applied.
	 */
	private void postMessage( boolean isError, final String errorMessage ) {
        if (isError) {
            getApplyButton().setEnabled(false);
            setErrorMessage(errorMessage);
        } else {
            setErrorMessage(null);
            getApplyButton().setEnabled(true);
        }
    }
	
}
