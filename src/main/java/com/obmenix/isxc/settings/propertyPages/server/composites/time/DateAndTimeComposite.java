/*
 * An SWT panel that edits a server's clock settings. It has an NTP on/off checkbox, a choice
 * between remote NTP servers and setting the time by hand, three server fields, and date, time and
 * month-calendar pickers. The constructor fills the widgets from the given server list, flags and
 * Calendar, then refreshEnablement disables the group the current choice does not use. The date
 * picker and the calendar copy each other's selection through their listeners. Callers compare the
 * widgets with the stored values through hasNtpChanged and hasTimeChanged, then copy widget state
 * back with updateNtpSettings and updateDate.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.time;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.widgetutils.WidgetUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DateAndTimeComposite extends Composite {
	private final Button enableNtpServerButton;
	private final Button useRemoteNtpTimeButton;
	private final Button useManualNtpTimeButton;
	private final Label ntpServer1Label;
	private final Label ntpServer2Label;
	private final Label ntpServer3Label;
	private final Text ntpServer1Text;
	private final Text ntpServer2Text;
	private final Text ntpServer3Text;
	private final Label timeLabel;
	private final Label dateLabel;
	private final DateTime calendar;
	private final DateTime date;
	private final DateTime time;
	private final Button useClientTimeButton;

	/**
	 * The constructor replaces this with its Calendar argument, and updateToNTP replaces it again.
	 * updateDate writes into whichever object is held here, so that object changes in place.
	 */
	private Calendar cal = Calendar.getInstance();
	
	/**
	 * Saved NTP state used as the baseline by hasNtpChanged. Only the constructor and
	 * updateNtpSettings assign these two flags, so selecting widgets alone never changes them.
	 */
	private boolean useNtpServer;
	private boolean useRemoteNtpServer;
	/**
	 * This is the caller's list object, not a copy. updateNtpSettings clears and refills it in
	 * place, and getNtpServers hands the same object back.
	 */
	private final List<String> ntpServers;
	
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	
	/**
	 * @param parent - parent composite
	 * @param style - composite style
	 * @param theServers - server list
	 * @param usesNtp - true if using NTP
	 * @param usesRemoteNtp - true if using NTP server
	 * @param theCalendar - calendar object
	 */
	public DateAndTimeComposite(Composite parent, int style, List<String> theServers, boolean usesNtp, boolean usesRemoteNtp, Calendar theCalendar) {
		super(parent, style);
		ntpServers = theServers;
		useNtpServer = usesNtp;
		useRemoteNtpServer = usesRemoteNtp;
		cal = theCalendar;
		
		setLayout(new GridLayout(2, false));
		
		enableNtpServerButton = new Button(this, SWT.CHECK);
		GridData buttonData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		buttonData.horizontalSpan = 2;
		enableNtpServerButton.setLayoutData(buttonData);
		enableNtpServerButton.setText(Messages.dateAndTimeEnableNTPServerLabel);
		enableNtpServerButton.setSelection(useNtpServer);
		enableNtpServerButton.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				refreshEnablement();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {			
			}
		});
		
		useRemoteNtpTimeButton = new Button(this, SWT.RADIO);
		buttonData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		buttonData.horizontalSpan = 2;
		useRemoteNtpTimeButton.setLayoutData(buttonData);
		useRemoteNtpTimeButton.setText(Messages.dateAndTimeUseRemoteNTPServerLabel);
		useRemoteNtpTimeButton.setSelection(useRemoteNtpServer);
		useRemoteNtpTimeButton.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				refreshEnablement();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {					
			}
		});
		
		useManualNtpTimeButton = new Button(this, SWT.RADIO);
		buttonData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		buttonData.horizontalSpan = 2;
		useManualNtpTimeButton.setLayoutData(buttonData);
		// Starting the manual radio from the negation of usesRemoteNtp leaves exactly one of the
		// two radios selected at startup.
		useManualNtpTimeButton.setSelection(!usesRemoteNtp);
		useManualNtpTimeButton.setText(Messages.dateAndTimeManuallySetTimeLabel);
		useManualNtpTimeButton.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				refreshEnablement();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});		
		
		ntpServer1Label = new Label(this, SWT.READ_ONLY);
		ntpServer1Label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		ntpServer1Label.setText(Messages.dateAndTimeNTPServerLabel + " 1" + ':'); //$NON-NLS-1$
		
		ntpServer1Text = new Text(this, SWT.BORDER);
		ntpServer1Text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The list must hold at least three entries, because get(0), get(1) and get(2) throw
		// IndexOutOfBoundsException otherwise. A null entry leaves its field empty.
		if(ntpServers.get(0) != null) {//check that Primary server isn't null
			ntpServer1Text.setText(ntpServers.get(0));
		}
		
		ntpServer2Label = new Label(this, SWT.READ_ONLY);
		ntpServer2Label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		ntpServer2Label.setText(Messages.dateAndTimeNTPServerLabel + " 2" + ':'); //$NON-NLS-1$
		
		ntpServer2Text = new Text(this, SWT.BORDER);
		ntpServer2Text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if(ntpServers.get(1) != null) {//check that secondary server isn't null
			ntpServer2Text.setText(ntpServers.get(1));
		}
		
		ntpServer3Label = new Label(this, SWT.READ_ONLY);
		ntpServer3Label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		ntpServer3Label.setText(Messages.dateAndTimeNTPServerLabel + " 3" + ':'); //$NON-NLS-1$
		
		ntpServer3Text = new Text(this, SWT.BORDER);
		ntpServer3Text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if(ntpServers.get(2) != null) {//check that tertiary server isn't null
			ntpServer3Text.setText(ntpServers.get(2));
		}
		//calendar composite
		Composite calendarComp = new Composite(this, SWT.NONE);
		calendarComp.setLayout(new GridLayout(2, false));
		calendarComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			
		dateLabel = new Label(calendarComp, SWT.READ_ONLY);
		dateLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		dateLabel.setText(Messages.dateAndTimeDateLabel + ':');
		
		date = new DateTime(calendarComp, SWT.DATE | SWT.BORDER);
		date.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// Calendar.MONTH and the DateTime month are both zero-based, so the month passes through
		// unchanged. For example, March is 2 in both.
		date.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		// This listener refers to calendar, which is assigned further down. That works because the
		// listener only runs on user selection, after construction has finished.
		date.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				calendar.setDay(date.getDay());
				calendar.setMonth(date.getMonth());
				calendar.setYear(date.getYear());
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		timeLabel = new Label(calendarComp, SWT.READ_ONLY);
		timeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		timeLabel.setText(Messages.dateAndTimeTimeLabel + ':');
		
		time = new DateTime(calendarComp, SWT.TIME | SWT.BORDER);
		time.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		time.setHours(cal.get(Calendar.HOUR_OF_DAY));
		time.setMinutes(cal.get(Calendar.MINUTE));
		time.setSeconds(cal.get(Calendar.SECOND));
		
		// A 1x1 empty composite fills the first cell of the last row, so the client-time button
		// lands in the second column, under the pickers.
		Composite comp = new Composite(calendarComp, SWT.NONE);
		GridData compData = new GridData(SWT.NONE, SWT.NONE, false, false);
		compData.heightHint = 1;
		compData.widthHint = 1;
		comp.setLayoutData(compData);
		
		useClientTimeButton = new Button(calendarComp, SWT.NONE);
		useClientTimeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		useClientTimeButton.setText(Messages.dateAndTimeUseClientTimeButtonLabel);
		useClientTimeButton.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				useClientTime();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// The calendar is created after calendarComp, so it takes the second column of the outer
		// two-column grid, beside the date/time block.
		calendar = new DateTime(this, SWT.CALENDAR | SWT.BORDER);
		calendar.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		calendar.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		calendar.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				date.setDay(calendar.getDay());
				date.setMonth(calendar.getMonth());
				date.setYear(calendar.getYear());
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		WidgetUtils.addTabHighlighting(parent);
		// This must run last because it reads and enables every widget created above.
		refreshEnablement();
	}
	
	/**
	 * Enables either the server fields or the manual pickers. For example, NTP checked with remote
	 * selected enables the server fields and labels and disables the pickers. NTP checked with
	 * manual selected does the reverse. NTP unchecked disables the server fields and both radios
	 * and enables the pickers, whichever radio is selected.
	 */
	private void refreshEnablement() {
		boolean ntpSetTime = enableNtpServerButton.getSelection() && useRemoteNtpTimeButton.getSelection();
		boolean manualSetTime = !enableNtpServerButton.getSelection() || useManualNtpTimeButton.getSelection();
		
		ntpServer1Text.setEnabled(ntpSetTime);
		ntpServer2Text.setEnabled(ntpSetTime);
		ntpServer3Text.setEnabled(ntpSetTime);
		
		ntpServer1Label.setEnabled(ntpSetTime);
		ntpServer2Label.setEnabled(ntpSetTime);
		ntpServer3Label.setEnabled(ntpSetTime);
		
		useManualNtpTimeButton.setEnabled(enableNtpServerButton.getSelection());
		useRemoteNtpTimeButton.setEnabled(enableNtpServerButton.getSelection());
		
		dateLabel.setEnabled(manualSetTime);
		timeLabel.setEnabled(manualSetTime);
		date.setEnabled(manualSetTime);
		time.setEnabled(manualSetTime);
		calendar.setEnabled(manualSetTime);
		useClientTimeButton.setEnabled(manualSetTime);
	}
	
	//set time and date to client time
	private void useClientTime() {
		// Reads the current instant in the time zone of cal, not the JVM default, so the pickers
		// show the client's clock as wall time in that zone.
		Calendar clientTime = Calendar.getInstance(cal.getTimeZone());	
		
		date.setDate(clientTime.get(Calendar.YEAR), clientTime.get(Calendar.MONTH), clientTime.get(Calendar.DAY_OF_MONTH));
		
		calendar.setDate(clientTime.get(Calendar.YEAR), clientTime.get(Calendar.MONTH), clientTime.get(Calendar.DAY_OF_MONTH));
		
		// Only the widgets change here. The time is only copied into cal when updateDate is
		// called.
		time.setMinutes(clientTime.get(Calendar.MINUTE));
		time.setHours(clientTime.get(Calendar.HOUR_OF_DAY));
		time.setSeconds(clientTime.get(Calendar.SECOND));
	}
	
	/**
	 * Reports a change in any of three cases: the NTP checkbox differs from the saved flag; or NTP
	 * is on with remote selected and any server field differs from its stored entry, where a null
	 * entry compares as an empty string; or NTP is on and the remote/manual choice differs from
	 * the saved flag. For example, stored [null, "a", "b"] with fields "", "a", "b" gives no
	 * change.
	 */
	public boolean hasNtpChanged() {
		boolean status = false;
		if(useNtpServer != enableNtpServerButton.getSelection()) {
			status = true;
		} else if(enableNtpServerButton.getSelection() && useRemoteNtpTimeButton.getSelection() && 
				(!ntpServer1Text.getText().equals( (ntpServers.get(0) == null) ? EMPTY_STRING : ntpServers.get(0) ) || 
				 !ntpServer2Text.getText().equals( (ntpServers.get(1) == null) ? EMPTY_STRING : ntpServers.get(1) ) || 
				 !ntpServer3Text.getText().equals( (ntpServers.get(2) == null) ? EMPTY_STRING : ntpServers.get(2) ))) {
			//if server has changed
			status = true;
		} else if(enableNtpServerButton.getSelection() && (useRemoteNtpServer != useRemoteNtpTimeButton.getSelection())) {
			status = true;
		}
		return status;
	}
	
	/**
	 * Rebuilds the caller's list in place. With remote selected it stores the three field texts.
	 * Otherwise it stores three empty strings and drops whatever was typed. It then saves both
	 * flags as the new baseline for hasNtpChanged.
	 */
	public void updateNtpSettings() {
		ntpServers.clear();
		if(useRemoteNtpTimeButton.getSelection()) {
			if(ntpServer1Text.getText() != null) {
				ntpServers.add(ntpServer1Text.getText());
			}
			if(ntpServer2Text.getText() != null) {
				ntpServers.add(ntpServer2Text.getText());
			}
			if(ntpServer3Text.getText() != null) {
				ntpServers.add(ntpServer3Text.getText());
			}
		} else {
			ntpServers.add(EMPTY_STRING);
			ntpServers.add(EMPTY_STRING);
			ntpServers.add(EMPTY_STRING);
		}
		useNtpServer = enableNtpServerButton.getSelection();
		useRemoteNtpServer = useRemoteNtpTimeButton.getSelection();
	}

	/**
	 * @return the useNtpServer
	 */
	public boolean isUseNtpServer() {
		return useNtpServer;
	}
	
	/**
	 * @return true if all servers are empty
	 */
	public boolean areServersEmpty() {
		// Reads the text fields, not the stored list, so the result reflects unsaved edits.
		if(ntpServer1Text.getText().isEmpty() && ntpServer2Text.getText().isEmpty()  && ntpServer3Text.getText().isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Retrieve the current list of servers without updating
	 * @return - list of servers
	 */
	public List<String> getNtpServers() {
		return ntpServers;
	}
	
	/**
	 * Returns a list of ntp servers that are entered in the GUI
	 * @return - list of entered servers
	 */
	public List<String> getTestNtpServer() {
		List<String> testServers = new ArrayList<>();
		if(ntpServer1Text.getText() != null) {
			testServers.add(ntpServer1Text.getText());
		}
		if(ntpServer2Text.getText() != null) {
			testServers.add(ntpServer2Text.getText());
		}
		if(ntpServer3Text.getText() != null) {
			testServers.add(ntpServer3Text.getText());
		}
		return testServers;
	}
	
	/**
	 * Compares each field of cal with the pickers. Any difference, down to the seconds, returns
	 * true. Hours are compared as HOUR_OF_DAY, so the range is 0 to 23.
	 */
	public boolean hasTimeChanged() {
		if ((cal.get(Calendar.HOUR_OF_DAY)== time.getHours()) && (cal.get(Calendar.MINUTE) == time.getMinutes()) && 
				(cal.get(Calendar.SECOND) == time.getSeconds()) && (cal.get(Calendar.DAY_OF_MONTH) == date.getDay()) 
				&& (cal.get(Calendar.MONTH) == date.getMonth()) && (cal.get(Calendar.YEAR) == date.getYear())) {
			return false;
		}
		return true;
	}
	public void updateDate() {
		// Calendar.set with these six values leaves MILLISECOND as it was. Afterwards
		// hasTimeChanged returns false until a picker is changed again.
		cal.set(date.getYear(), date.getMonth(), date.getDay(), time.getHours(), time.getMinutes(), time.getSeconds());
	}

	/**
	 * @return the cal
	 */
	public Calendar getCal() {
		return cal;
	}
	
	/**
	 * Updates Date and Time from NTP server
	 */
	public void updateToNTP(Calendar ntpCal) {
		// The new Calendar becomes the baseline for hasTimeChanged and the target of updateDate.
		// All three pickers are refreshed from it, but the enablement state is not.
		cal = ntpCal;
		
		date.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		time.setHours(cal.get(Calendar.HOUR_OF_DAY));
		time.setMinutes(cal.get(Calendar.MINUTE));
		time.setSeconds(cal.get(Calendar.SECOND));
		calendar.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * Reads the live widget state, using the same test as the server-field enablement in
	 * refreshEnablement, not the saved flags.
	 */
	public boolean shouldEnableRemoteNtp() {
		return enableNtpServerButton.getSelection() && useRemoteNtpTimeButton.getSelection();
	}
	
	public boolean shouldEnableNtp() {
		return enableNtpServerButton.getSelection();
	}
}
