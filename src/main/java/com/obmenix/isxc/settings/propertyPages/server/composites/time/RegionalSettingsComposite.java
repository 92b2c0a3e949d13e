/*
 * An SWT panel for choosing a locale, a time zone and 24-hour time display. The constructor stores
 * the given lists and current values, fills two ComboViewers through the nested content providers
 * and the zone label provider, and shows the current values as combo text. hasChanged compares the
 * combo selections and the checkbox with the stored values, and updateSettings copies the
 * selections into the fields the getters return.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.time;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.propertyPages.server.composites.time.utils.RegionalSettingsUtils;
import com.obmenix.isxc.widgetutils.labelproviders.LocaleLabelProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class RegionalSettingsComposite extends Composite {
	private final ComboViewer localeCombo;
	private final ComboViewer zoneCombo;
	
	private List<Locale> locales = new ArrayList<Locale>();
	private Locale currentLocale;
	private List<TimeZone> zones = new ArrayList<TimeZone>();
	private TimeZone currentZone;
	
	private final Button use24HourButton;
	private boolean use24hour;
	
	//labels
	private final Label zoneLabel;
	private final Label localeLabel;
	
	/**
	 * The stored locale, zone and flag stay the baseline for hasChanged until updateSettings
	 * replaces them.
	 */
	public RegionalSettingsComposite(Composite parent, int style, List<Locale> theLocales, Locale theCurrentLocale, List<TimeZone> theZones, TimeZone theCurrentZone, boolean uses24hour) {
		super(parent, style);
		
		locales = theLocales;
		currentLocale = theCurrentLocale;
		zones = theZones;
		currentZone = theCurrentZone;
		use24hour = uses24hour;
		
		setLayout(new GridLayout(2, false));
		// The panel sets its own GridData, so it expects a parent that uses GridLayout.
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		localeLabel = new Label(this, SWT.READ_ONLY);
		GridData localeLData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		localeLData.horizontalSpan = 2;
		localeLabel.setLayoutData(localeLData);
		localeLabel.setText(Messages.regionalLocaleLabel + ":"); //$NON-NLS-1$
		
		localeCombo = new ComboViewer(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		localeCombo.getCombo().setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		localeCombo.setLabelProvider(new LocaleLabelProvider());
		localeCombo.setContentProvider(new LocaleComboContentProvider());
		localeCombo.setInput(locales);
		// Sets the visible combo text from the locale's display name.
		localeCombo.getCombo().setText(currentLocale.getDisplayName());
		
		use24HourButton = new Button(this, SWT.CHECK | SWT.WRAP);
		use24HourButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		use24HourButton.setText(Messages.regionalUser24HourTimeLabel);
		use24HourButton.setSelection(use24hour);
		
		zoneLabel = new Label(this, SWT.READ_ONLY);
		GridData zoneLData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		zoneLData.horizontalSpan = 2;
		zoneLabel.setLayoutData(zoneLData);
		zoneLabel.setText(Messages.regionalTimeZoneLabel + ":"); //$NON-NLS-1$
		
		zoneCombo = new ComboViewer(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData zoneCData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		zoneCData.horizontalSpan = 2;
		zoneCombo.getCombo().setLayoutData(zoneCData);
		zoneCombo.setLabelProvider(new ZoneComboLabelProvider());
		zoneCombo.setContentProvider(new ZoneComboContentProvider());
		zoneCombo.setInput(zones);
		// The zone is shown with extractZoneName in the default locale, the same formatting
		// ZoneComboLabelProvider uses, so the text matches an item label.
		zoneCombo.getCombo().setText(RegionalSettingsUtils.extractZoneName(currentZone, Locale.getDefault()));
	}
	
	public boolean hasChanged() {
		// Zones are compared by extracted name and locales by display name, not by object
		// equality. Two distinct TimeZone objects with the same name therefore count as unchanged.
		if(RegionalSettingsUtils.extractZoneName((TimeZone)((IStructuredSelection)zoneCombo.getSelection()).getFirstElement(), Locale.getDefault()).equals(RegionalSettingsUtils.extractZoneName(currentZone, Locale.getDefault())) &&
				((Locale)((IStructuredSelection)localeCombo.getSelection()).getFirstElement()).getDisplayName().equals(currentLocale.getDisplayName()) && 
					(use24hour == use24HourButton.getSelection())) {
			return false;
		}
		return true;
	}
	public void updateSettings() {
		// Copies the viewers' current selections, which become the baseline for later hasChanged
		// calls and the values the getters return.
		currentZone = (TimeZone)((IStructuredSelection)zoneCombo.getSelection()).getFirstElement();
		currentLocale = (Locale)((IStructuredSelection)localeCombo.getSelection()).getFirstElement();
		use24hour = use24HourButton.getSelection();
	}
	/**
	 * @return the currentZone
	 */
	public TimeZone getTimeZone() {
		return currentZone;
	}
	/**
	 * @return the currentLocale
	 */
	public Locale getLocale() {
		return currentLocale;
	}
	
	/**
	 * @return the use24hour
	 */
	public boolean isUse24hour() {
		return use24hour;
	}
	
	//setter for localization
	public void setLabels(String pLocaleLabel, String p24HourLabel, String pZoneLabel) {
		localeLabel.setText(pLocaleLabel + ':'); //$NON-NLS-1$
		use24HourButton.setText(p24HourLabel);
		zoneLabel.setText(pZoneLabel + ':'); //$NON-NLS-1$
	}
	
	private static class LocaleComboContentProvider implements IStructuredContentProvider {
		public LocaleComboContentProvider() {			
		}

		/**
		 * Copies a List input into a new array, and each element must be a Locale or the cast
		 * throws ClassCastException. Any input that is not a List yields null.
		 */
		public Object[] getElements(Object inputElement) {
			if(inputElement instanceof List<?>) {
				List<Locale> locales = new ArrayList<Locale>();
				for(Object loc : ((List<?>)inputElement)) {
					locales.add((Locale)loc);
				}
				return locales.toArray();
			}
			return null;
		}
		
		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
		}
		
	}
	
	private static class ZoneComboContentProvider implements IStructuredContentProvider {
		public ZoneComboContentProvider() {			
		}

		/**
		 * Same rule as the locale provider: elements of a List input are cast to TimeZone, and any
		 * other input yields null.
		 */
		public Object[] getElements(Object inputElement) {
			if(inputElement instanceof List<?>) {
				List<TimeZone> zones = new ArrayList<TimeZone>();
				for(Object zone : ((List<?>)inputElement)) {
					zones.add((TimeZone)zone);
				}
				return zones.toArray();
			}
			return null;
		}
		
		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
		}
		
	}
	
	private static class ZoneComboLabelProvider implements ILabelProvider{

		public Image getImage(Object element) {
			return null;
		}

		/**
		 * Labels each zone with extractZoneName in the default locale, matching the text set in
		 * the constructor and the names compared in hasChanged.
		 */
		public String getText(Object element) {
			return RegionalSettingsUtils.extractZoneName((TimeZone)element, Locale.getDefault());
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		/**
		 * Returning false means a property change never forces a label refresh.
		 */
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}
		
		
		
	}
	

}
