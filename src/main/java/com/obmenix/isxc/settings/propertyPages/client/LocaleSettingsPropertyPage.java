package com.obmenix.isxc.settings.propertyPages.client;

import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ClientSettingsPropertyPageAdapatable;
import com.obmenix.isxc.widgetutils.LocaleStrings;
import com.netbotz.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 *   Locale settings property page
 *   Handles the language selection
 */
public class LocaleSettingsPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	public final static String USER_HOME_PROPERTY = "user.home";
	public final static String USER_HOME_SUBDIRECTORY = ".isxc";
	
	private final static String CONFIG_FILE = "config.ini";
	private final static String CONFIG_AREA = "configuration";
	private final static String CONFIG_NL_PROPERTY = "osgi.nl";
	private final static String LANGUAGE_CHANGE_REQUEST = "language.change.request";
	
	private final static String OS_SPECIFIED_LANGUAGE = "";
	
	private ComboViewer languageComboViewer;
	
	private Label rebootMessage;
	
	private ISelectionChangedListener changedListener;
	
	/**
	 * Shared by every page instance and sorted in place each time a combo box is built; element 0
	 * is only the OS-default entry once createComboBox has run.
	 */
	private static final List<Pair<String, String>> langs = new ArrayList<Pair<String, String>>();
	
	static {
		// We need a language for the default, or if
		//  the OS default does not have a supported language
		// Empty string lang refers to the currently set LANG of the system
		langs.add(new Pair<String, String>(Messages.languageOSSpecified, OS_SPECIFIED_LANGUAGE));
		
		// Key is the locale code stored as osgi.nl and value is the display name, so each Pair
		// holds (display name, locale code).
		for (Map.Entry<String, String> entry : LocaleStrings.LANG_MAP.entrySet()) {
			// We don't want en_METRIC as selectable, since if you have it set, you really want English language
			if (!entry.getKey().equals("en_METRIC")) {
				langs.add(new Pair<String, String>(entry.getValue(), entry.getKey()));
			}
		}
	}
	
	/**
	 * Property page for locale settings
	 * 
	 * @param parent - the owner of this page GUI
	 */
	@Override
	protected Control createContents(Composite parent) {
		// context sensitive menu help strings
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.settings.LocaleSettingsPropertyPageContextId");

		Composite parentColumn = new Composite(parent, SWT.NONE);
		GridLayout generalLayout = new GridLayout(1, false);
		parentColumn.setLayout(generalLayout);

		// boundary group
		Group group = new Group(parentColumn, SWT.NONE);
		GridLayout groupLayout = new GridLayout(1, false);
		group.setLayout(groupLayout);
		group.setText(Messages.languageSettingsGroupTitle);

		setLayoutFor( createLanguageContents(group) );
		setLayoutFor( createMessageContents(group) );
		setLayoutFor(group);

		bindLanguageContents();

		return parentColumn;
	}

	
	/**
	 * Create widgets in parent group for language selection
	 * 
	 * @param parent Composite that should contain the widgets 
	 * @return Composite container for widgets
	 */
	private Control createLanguageContents(final Composite parent) {
		final Composite container = createCompositeRow(parent, 2);

		createLabelAs(container, Messages.languageSelectionLabel);

		createComboBox(container).getCombo();

		return container;
	}

	
	/**
	 * Create widgets in parent group for the reboot and language pack messages
	 * 
	 * @param parent Composite that should contain the widgets 
	 * @return Composite container for widgets
	 */
	private Control createMessageContents(final Composite parent) {
		final Composite container = createCompositeRow(parent, 1);

		rebootMessage = createLabelAs(container, Messages.languageSelectionRebootMessage);
		rebootMessage.setForeground( Display.getCurrent().getSystemColor(SWT.COLOR_RED) );
		// The property is set only by saveProperties, so after a saved change the message stays
		// visible when the page is reopened in the same JVM.
		rebootMessage.setVisible( System.getProperty( LANGUAGE_CHANGE_REQUEST ) != null );
		
		final Label warningNote = createLabelAs(container, Messages.languageSelectionLanguagePackMessage);
		warningNote.setVisible(true);

		return container;
	}

	
	private Composite createCompositeRow(final Composite parent, final int columns) {
		final Composite composite = new Composite(parent, SWT.NONE);
		final GridLayout gridLayout = new GridLayout(columns, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		return composite;
	}


	private Label createLabelAs(final Composite container, final String message) {
		final Label label = new Label(container, SWT.NONE);

		label.setText(message);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, /*grabExcessHorizontalSpace=*/false, /*grabExcessVerticalSpace=*/false));

		return label;
	}

	
	private GridData setLayoutFor(final Control control) {
		final GridData result = new GridData(SWT.FILL, SWT.CENTER, /*grabExcessHorizontalSpace=*/true, /*grabExcessVerticalSpace=*/false);

		control.setLayoutData(result);

		return result;
	}


	private ComboViewer createComboBox(final Composite container) {
		languageComboViewer = new ComboViewer(container);
		languageComboViewer.getControl().setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, /*grabExcessHorizontalSpace=*/false, /*grabExcessVerticalSpace=*/false));

		IContentProvider cProv = new ArrayContentProvider();

		// Sorts the Lang list so the OS specified is at top, and the others are sorted alphabetically by language name
		Comparator<Pair<String, String>> comparator = new Comparator<Pair<String, String>>() {
			// Collator follows the JVM default locale, so the order of language names depends on
			// the running locale.
			private Collator c = Collator.getInstance();

			@Override
			public int compare(Pair<String, String> lang1, Pair<String, String> lang2) {
				// Forces the OS-default entry (empty code) ahead of every other entry, whatever
				// its display name.
				if (lang1.second.equals(OS_SPECIFIED_LANGUAGE))
					return -1; // one should appear above other
				else if (lang2.second.equals(OS_SPECIFIED_LANGUAGE))
					return 1;

				return c.compare(lang1.first, lang2.first);
			}
		};

		Collections.sort(langs, comparator);

		languageComboViewer.setContentProvider(cProv);
		languageComboViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object elem) {
				if (elem instanceof Pair)
					return (String)((Pair)elem).first;

				return null;
			}
		});

		languageComboViewer.setInput(langs.toArray());

		return languageComboViewer;
	}
	
	
	private void bindLanguageContents() {
		changedListener = new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				didLocaleChange();
			}
		};
		
		languageComboViewer.addSelectionChangedListener(changedListener);
		
		// Load the current language setting
		Properties props = loadProperties();
		boolean selectionFound = false;
			
		if (props != null) {
			String lang = props.getProperty(CONFIG_NL_PROPERTY);
			
			if (lang != null) {
				for (Pair<String,String> pair : langs) {
					if ( pair.second.equals(lang) ) {
						// The listener is already attached here, so this selection runs
						// didLocaleChange, which compares against the same file value and finds no
						// change.
						languageComboViewer.setSelection( new StructuredSelection(pair));
						selectionFound = true;
						break;
					}
				}
			}
		}
		
		// The default is selected with the listener detached so that this programmatic selection
		// does not run didLocaleChange and change the reboot message.
		if (selectionFound == false) {
			languageComboViewer.removeSelectionChangedListener(changedListener);
			languageComboViewer.setSelection( new StructuredSelection(langs.get(0)));
			languageComboViewer.addSelectionChangedListener(changedListener);
		}
    }
	
	
	private boolean didLocaleChange() {
		Properties configuration = loadProperties();

		if (configuration == null)
			return false;

		// A config without osgi.nl counts as the OS-default entry, so choosing that entry against
		// such a file is reported as no change.
		String originalLanguageSetting = configuration.getProperty(CONFIG_NL_PROPERTY, OS_SPECIFIED_LANGUAGE);
		// The selection always holds a Pair because bindLanguageContents always selects an entry
		// from langs.
		String newSelectedLanguage = (String) ((Pair)((StructuredSelection)languageComboViewer.getSelection()).getFirstElement()).second;
		
		boolean localeChanged = localeChanged(originalLanguageSetting, newSelectedLanguage);
		rebootMessage.setVisible(localeChanged);
		
		return localeChanged;
	}
	
	
	/** Overrides the "apply" button behavior 
	 */
    @Override
    protected void performApply() {
    	IAdaptable data = getElement();
    	
    	// The reboot flag is raised only when a change was actually saved and the page element
    	// supports it.
    	if (updateLocale() && data instanceof ClientSettingsPropertyPageAdapatable) {
    		((ClientSettingsPropertyPageAdapatable)data).setRebootFlag(true);
    	}
    	super.performApply();
    }
    
    
    /** Overrides the "ok" button behavior 
     *  Saves the properties file, 
     *  notifies the various data needed to be notified
     */
    @Override
    public boolean performOk() {
    	IAdaptable data = getElement();
    	
    	if (updateLocale() && data instanceof ClientSettingsPropertyPageAdapatable) {
    		((ClientSettingsPropertyPageAdapatable)data).setRebootFlag(true);
    	}
	   	
        return super.performOk();
    }
    
    /**
     * Returns true only when the selection differs from the stored value and the file was written;
     * a load or save failure returns false.
     */
    private boolean updateLocale() {
    	Properties configuration = loadProperties();

	   	if (configuration == null)
	   		return false;

    	String originalLanguageSetting = configuration.getProperty(CONFIG_NL_PROPERTY, OS_SPECIFIED_LANGUAGE);
	   	String newSelectedLanguage = (String) ((Pair)((StructuredSelection)languageComboViewer.getSelection()).getFirstElement()).second;
	   	
	   	// test if clicked ok, but no changes made to the combo box
	   	if (!localeChanged(originalLanguageSetting, newSelectedLanguage))
	   		return false;
	   	
	   	// save newly selected language to the config.ini file
	   	configuration.setProperty(CONFIG_NL_PROPERTY, newSelectedLanguage);
	   	// Every other property loaded from config.ini is written back unchanged along with the new
	   	// osgi.nl value.
	   	return saveProperties(configuration);
    }
	
	/**
	 * Test if in fact the locale was changed
	 * 
	 * @param oldLanguageSetting original language
	 * @param newLocaleString new language
	 * 
	 * @return returns true if language changed otherwise false
	 */
	private boolean localeChanged(String oldLanguageSetting, String newLocaleString) {
	   	// if the locale is exactly the same as the original, nothing has changed
	   	if ( (oldLanguageSetting != null) && (newLocaleString != null) ) 
	   		if (oldLanguageSetting.equals(newLocaleString))
	   			return false;
	   	
	   	// the locale between oldLanguage and newLanguage has now changed
	   	if ((oldLanguageSetting == null) && (newLocaleString == null)) return false;
													else return true;
	}
	
	
	/** 
	 * Save properties file when the user applies the change
	 * 
	 * @param configuration contains all the properties elements for the file config.ini 
	 */
	private boolean saveProperties(Properties configuration) {
		try (FileOutputStream fileOutput = new FileOutputStream( configFile() )) {
	    	configuration.store(fileOutput, Messages.localeChangedMsg);
	    	
	    	// signals that the client should reboot
	    	System.setProperty( LANGUAGE_CHANGE_REQUEST, "true");
		
	    	return true;
		}
		catch(IOException exception) {
			Logger.getInstance().logError("locale changed - error saving properties file", exception);

			return false;
		}
	}
	
	
	/**
	 * Returns null on any read error, which callers treat as "no change".
	 */
	private Properties loadProperties() {
		Properties configuration = new Properties();

		try (FileInputStream fileInput = new FileInputStream( configFile() )) {
			configuration.load(fileInput);
		}
		catch(IOException exception) {
			Logger.getInstance().logError("locale changed - error loading properties file", exception);

			return null;
		}

		return configuration;
	}

	
	/** 
	 * Returns the config.ini file, creating it and its directory if missing
	 */
	private File configFile() {
		// The instance location path is joined without a separator, so it must end with one; for
		// example, "/ws/" becomes "/ws/configuration/config.ini".
		File configFile = new File( Platform.getInstanceLocation().getURL().getPath() + CONFIG_AREA + File.separator + CONFIG_FILE );
		// Creating the directory and an empty file beforehand lets the first load return an empty
		// Properties rather than failing.
		configFile.getParentFile().mkdirs();
		
		try {
			// A failure here is only logged; the following open of the stream then reports the
			// error.
			configFile.createNewFile();
		}
		catch(IOException exception) {
			Logger.getInstance().logError("locale - error creating properties file", exception);
		}
		
		return configFile;
	}
}
