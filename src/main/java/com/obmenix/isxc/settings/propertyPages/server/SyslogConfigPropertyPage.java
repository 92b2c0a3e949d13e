/*
 * A property page that edits syslog forwarding settings. The settings live in a SyslogProperties
 * object owned by a workbench service. createContents fetches the service and that object, seeds
 * every widget from it and wires listeners. The checkbox and the protocol combo both drive
 * updateEnablement, which greys out fields and reruns the two validators. The validators record
 * keyed messages in an observable error list, and this page, as its observer, shows the first
 * message and sets page validity and the Apply button. Apply and OK copy the widget values back
 * into the same properties object and pass it to the service, which may reject it.
 */
package com.obmenix.isxc.settings.propertyPages.server;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.syslog.ISyslogService;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.varlib.model.syslog.Facility;
import com.obmenix.varlib.model.syslog.MessageFormat;
import com.obmenix.varlib.model.syslog.Protocol;
import com.obmenix.varlib.model.syslog.SyslogProperties;

import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Implements Observer so that update is called each time errorList changes; validity is decided
 * only there.
 */
public class SyslogConfigPropertyPage extends PropertyPage implements IWorkbenchPropertyPage, Observer {

	private Button enabled;
	private Group syslogGroup;
	private Text syslogAddress;
	private Label addressLabel;
	private Text port;
	private Label portLabel;
	private Combo facility;
	private Label facilityLabel;
	private Combo messageFormat;
	private Label messageFormatLabel;
	private Label postfixLabel;
	private Text postfix;
	private Combo protocol;
	private Label protocolLabel;
	private Spinner timeout;
	private Label timeoutLabel;
	private Spinner retries;
	private Label retriesLabel;
	private Label testMessage;

	/**
	 * Each validator uses its own key (INVALID_PORT_ERROR, HOSTNAME_INVALID), so clearing one
	 * check never removes the other check's message.
	 */
	private final ObservableErrorList errorList = new ObservableErrorList();
	private static final String INVALID_PORT_ERROR = "invalidPort";

	/**
	 * matches() must cover the whole trimmed text with one or more letters, digits, '-', '_', '*'
	 * or '.'; for example "log-01.local" passes, while "" or "my host" fail.
	 */
	private static final String HOSTNAME_FORMAT = "([0-9a-zA-Z\\-\\_\\*\\.])+";
	private static final Pattern HOSTNAME_PATTERN = Pattern.compile(HOSTNAME_FORMAT);
	private static final String HOSTNAME_INVALID = "invalidhostname";

	/**
	 * The object returned by the service is edited in place by applySyslogSettings and then handed
	 * back to the service.
	 */
	private SyslogProperties syslogConfig;
	private ISyslogService syslogService;

	@Override
	public void createControl(Composite parent) {
		// The superclass builds the page body through createContents and then adds the buttons, so
		// both enabled and the Apply button exist after this call.
		super.createControl(parent);
		getDefaultsButton().setVisible(false);
		// While forwarding is enabled the Apply button carries the test caption, otherwise the
		// standard apply text; the listener below keeps the caption in step with the checkbox.
		getApplyButton().setText(enabled.getSelection() ? Messages.syslogTestButton : JFaceResources.getString("apply"));

		enabled.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				getApplyButton().setText(enabled.getSelection() ? Messages.syslogTestButton : JFaceResources.getString("apply"));
			}

		});
	}

	@Override
	protected Control createContents(Composite parent) {
		// The service and config must be loaded before any widget below reads its initial value
		// from syslogConfig.
		syslogService = PlatformUI.getWorkbench().getService(ISyslogService.class);
		syslogConfig = syslogService.getSyslogConfig();
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.settings.SyslogConfigPropertyPageContextId");

		// The observer is registered before the widgets exist, so the validation run from
		// updateEnablement near the end already updates the page; postMessage guards against the
		// Apply button not existing yet.
		errorList.addObserver(this);

		// create property page
		Composite dialogArea = new Composite(parent, SWT.FILL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		dialogArea.setLayoutData(data);
		dialogArea.setLayout(new GridLayout(1, false));

		Label syslogMessage = new Label(dialogArea, SWT.WRAP);
		GridData gd = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
		gd.widthHint = 400;
		syslogMessage.setLayoutData(gd);
		syslogMessage.setText(Messages.syslogConfigMessage);

		Composite headerspacer = new Composite(dialogArea, SWT.NONE);
		GridData headspaceData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		headspaceData.heightHint = 5;
		headerspacer.setLayoutData(headspaceData);

		enabled = new Button(dialogArea, SWT.CHECK);
		enabled.setText(Messages.syslogEnabledLabel);
		enabled.setSelection(syslogConfig.isEnabled());

		Composite headerspacer2 = new Composite(dialogArea, SWT.NONE);
		GridData headspaceData2 = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		headspaceData2.heightHint = 5;
		headerspacer2.setLayoutData(headspaceData2);

		syslogGroup = new Group(dialogArea, SWT.FILL);
		syslogGroup.setText(Messages.syslogGroupLabel);
		GridData groupData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		groupData.widthHint = 400;
		syslogGroup.setLayoutData(groupData);
		syslogGroup.setLayout(new GridLayout(1, false));

		Composite settingsComp = new Composite(syslogGroup, SWT.NONE);
		settingsComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		settingsComp.setLayout(new GridLayout(2, false));

		addressLabel = new Label(settingsComp, SWT.NONE);
		addressLabel.setText(Messages.syslogHostLabel + ':');
		syslogAddress = new Text(settingsComp, SWT.BORDER);
		syslogAddress.setText(syslogConfig.getSyslogServerHostname());
		syslogAddress.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Revalidates on every keystroke, so the page turns invalid as soon as the text stops
		// matching.
		syslogAddress.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateHostname();
			}
		});

		portLabel = new Label(settingsComp, SWT.NONE);
		portLabel.setText(Messages.syslogPortLabel + ':');
		portLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		port = new Text(settingsComp, SWT.BORDER);
		port.setText(String.valueOf(syslogConfig.getSyslogServerPort()));
		port.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		port.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validatePorts();
			}
		});

		messageFormatLabel = new Label(settingsComp, SWT.READ_ONLY);
		messageFormatLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		messageFormatLabel.setText(Messages.syslogMessageFormatLabel + ':');
		messageFormat = new Combo(settingsComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		messageFormat.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Combo items are the enum constant names, which lets applySyslogSettings turn the
		// selected text back into the enum with valueOf.
		for (MessageFormat m : MessageFormat.values()) {
			messageFormat.add(m.name());
		}
		messageFormat.setText(syslogConfig.getMessageFormat().name());

		facilityLabel = new Label(settingsComp, SWT.READ_ONLY);
		facilityLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		facilityLabel.setText(Messages.syslogFacilityLabel + ':');
		facility = new Combo(settingsComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		facility.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (Facility f : Facility.values()) {
			facility.add(f.name());
		}
		facility.setText(syslogConfig.getFacility().name());

		protocolLabel = new Label(settingsComp, SWT.READ_ONLY);
		protocolLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		protocolLabel.setText(Messages.syslogProtocolLabel + ':');
		protocol = new Combo(settingsComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		protocol.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (Protocol p : Protocol.values()) {
			protocol.add(p.name());
		}
		protocol.setText(syslogConfig.getProtocol().name());

		// TCP only group
		protocol.addSelectionListener(new SelectionAdapter() {
			// Changing the protocol switches the TCP-only timeout, retries and postfix fields on
			// or off.
			@Override
			public void widgetSelected(final SelectionEvent e) {
				updateEnablement();
			}
		});
		// The empty composite fills the left column of the two-column grid, so the TCP block lines
		// up under the value column.
		Composite tcpSpacer = new Composite(settingsComp, SWT.NONE);
		tcpSpacer.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		tcpSpacer.setLayout(new GridLayout(1, false));
		Composite tcpComp = new Composite(settingsComp, SWT.NONE);
		tcpComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		tcpComp.setLayout(new GridLayout(2, false));

		timeoutLabel = new Label(tcpComp, SWT.READ_ONLY);
		timeoutLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		timeoutLabel.setText(Messages.syslogTimeoutLabel + ':');
		// Sets an initial state from the protocol alone; updateEnablement later recomputes it
		// together with the checkbox.
		timeoutLabel.setEnabled(protocol.getItem(protocol.getSelectionIndex()).equals(Protocol.TCP.name()));
		timeout = new Spinner(tcpComp, SWT.BORDER);
		timeout.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Timeout is stored in milliseconds but shown in whole seconds, with a range of 1 to 60
		// and a page step of 5; for example 2500 ms shows as 2, and applying then stores 2000.
		timeout.setValues(syslogConfig.getSocketConnectTimeoutInMillis() / 1000, 1, 60, 0, 1, 5);

		retriesLabel = new Label(tcpComp, SWT.READ_ONLY);
		retriesLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		retriesLabel.setText(Messages.syslogRetriesLabel + ':');
		retriesLabel.setEnabled(protocol.getItem(protocol.getSelectionIndex()).equals(Protocol.TCP.name()));
		retries = new Spinner(tcpComp, SWT.BORDER);
		retries.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Retry count range is 0 to 10, step 1, page step 2.
		retries.setValues(syslogConfig.getMaxRetryCount(), 0, 10, 0, 1, 2);

		postfixLabel = new Label(tcpComp, SWT.NONE);
		postfixLabel.setText(Messages.syslogPostfixLabel + ':');
		postfixLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		postfix = new Text(tcpComp, SWT.BORDER);
		postfix.setText(syslogConfig.getPostfix());
		postfix.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Composite footerSpacer = new Composite(dialogArea, SWT.NONE);
		GridData footspaceData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		footspaceData.heightHint = 5;
		footerSpacer.setLayoutData(footspaceData);

		testMessage = new Label(dialogArea, SWT.WRAP);
		GridData tmdg = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		tmdg.widthHint = 400;
		testMessage.setLayoutData(tmdg);
		testMessage.setText(Messages.syslogTestMessage);

		// Runs once so the initial enablement and validation errors match the loaded config.
		updateEnablement();

		enabled.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A second listener on the checkbox, after the caption listener added in
				// createControl; this one re-greys the fields and revalidates.
				updateEnablement();
			}
		});

		return dialogArea;
	}

	/**
	 * Every setting follows the checkbox. Timeout, retries and postfix also need TCP selected.
	 * Postfix and its label are set twice, and the later TCP-aware call decides them.
	 */
	private void updateEnablement() {
		syslogAddress.setEnabled(enabled.getSelection());
		addressLabel.setEnabled(enabled.getSelection());
		port.setEnabled(enabled.getSelection());
		portLabel.setEnabled(enabled.getSelection());
		facility.setEnabled(enabled.getSelection());
		facilityLabel.setEnabled(enabled.getSelection());
		postfix.setEnabled(enabled.getSelection());
		postfixLabel.setEnabled(enabled.getSelection());
		messageFormat.setEnabled(enabled.getSelection());
		messageFormatLabel.setEnabled(enabled.getSelection());
		protocol.setEnabled(enabled.getSelection());
		protocolLabel.setEnabled(enabled.getSelection());

		timeoutLabel.setEnabled(enabled.getSelection() && protocol.getItem(protocol.getSelectionIndex()).equals(Protocol.TCP.name()));
		timeout.setEnabled(enabled.getSelection() && protocol.getItem(protocol.getSelectionIndex()).equals(Protocol.TCP.name()));

		retriesLabel.setEnabled(enabled.getSelection() && protocol.getItem(protocol.getSelectionIndex()).equals(Protocol.TCP.name()));
		retries.setEnabled(enabled.getSelection() && protocol.getItem(protocol.getSelectionIndex()).equals(Protocol.TCP.name()));

		postfix.setEnabled(enabled.getSelection() && protocol.getItem(protocol.getSelectionIndex()).equals(Protocol.TCP.name()));
		postfixLabel.setEnabled(enabled.getSelection() && protocol.getItem(protocol.getSelectionIndex()).equals(Protocol.TCP.name()));

		// Both validators skip their checks while disabled, so rerunning them here clears errors
		// when forwarding is switched off and restores them when it is switched back on.
		validateHostname();
		validatePorts();
		// The test hint is shown only while forwarding is enabled.
		testMessage.setVisible(enabled.getSelection());
	}

	@Override
	protected void performApply() {
		applySyslogSettings();
	}

	@Override
	public boolean performOk() {
		return applySyslogSettings();
	}

	/**
	 * Returns true when the service accepts the config and false when it rejects it; performApply
	 * ignores the result.
	 */
	private boolean applySyslogSettings() {
		// apply UI settings to the syslogConfig object.
		// if there is an error, display message and return false.
		syslogConfig.setEnabled(enabled.getSelection());
		syslogConfig.setSyslogServerHostname(syslogAddress.getText());
		try {
			// Text that is not a number leaves the previously stored port unchanged.
			syslogConfig.setSyslogServerPort(Integer.parseInt(port.getText()));
		} catch (NumberFormatException e) {
			// not checked while disabled: the stored port stays
		}
		syslogConfig.setFacility(Facility.valueOf(facility.getText()));
		syslogConfig.setMessageFormat(MessageFormat.valueOf(messageFormat.getText()));
		syslogConfig.setProtocol(Protocol.valueOf(protocol.getText()));

		// TCP properties
		if (protocol.getItem(protocol.getSelectionIndex()).equals(Protocol.TCP.name())) {
			// Converts the spinner's seconds back to milliseconds, for example 5 becomes 5000.
			syslogConfig.setSocketConnectTimeoutInMillis(timeout.getSelection() * 1000);
			syslogConfig.setMaxRetryCount(retries.getSelection());
			syslogConfig.setPostfix(postfix.getText());
		}

		// The service may reject the config with IllegalArgumentException; its message is shown,
		// and returning false from performOk keeps the dialog open.
		try {
			syslogService.setSyslogConfig(syslogConfig);
			setErrorMessage(null);
			return true;
		} catch (IllegalArgumentException e) {
			setErrorMessage(e.getMessage());
			return false;
		}
	}

	private void validateHostname() {

		// Hostname rules:
		// 1. only alphanumeric characters with - _ * . allowed
		// 2. should contain at least one character
		if (!HOSTNAME_PATTERN.matcher(syslogAddress.getText().trim()).matches() && enabled.getSelection()) {
			errorList.addError(HOSTNAME_INVALID, Messages.syslogAddressInvalid);
		} else {
			errorList.removeError(HOSTNAME_INVALID);
		}

	}

	private void validatePorts() {
		if (enabled.getSelection()) {
			// A one-element array of port texts; the loop stops at the first entry that leaves
			// INVALID_PORT_ERROR set.
			String[] ports = { port.getText() };
			for (int i = 0; i < ports.length; i++) {
				String portText = ports[i];
				// port numbers must be a valid integer, between 1-65535,
				// non-reserved port 20 is FTP, 21 is FTP, 22 is SSH, 23 is telnet, 25 is SMTP, 123 is ntp, 161 is SNMP, 162 is SNMP trap, 389 is LDAP
				try {
					int port = Integer.parseInt(portText);
					// A port is rejected if it is outside 1 to 65535 or is one of the listed
					// well-known ports; for example 514 and 8080 pass, while 0, 70000 and 22 fail.
					if (!(port >= 1 && port <= 65535) || port == 20 || port == 21 || port == 22 || port == 23 || port == 25 || port == 123 || port == 161 || port == 162
							|| port == 389) {
						errorList.addError(INVALID_PORT_ERROR, Messages.syslogPortInvalid);
					} else {
						errorList.removeError(INVALID_PORT_ERROR);
					}

				} catch (NumberFormatException nfe) {
					// Empty or non-numeric text, such as "" or "abc", is treated the same as an
					// out-of-range port.
					errorList.addError(INVALID_PORT_ERROR, Messages.syslogPortInvalid);
				}
				if (errorList.getErrors().get(INVALID_PORT_ERROR) != null) {
					return; // don't add to the same error again and again
				}
			}
		} else {
			// While disabled, the port is not checked at all and any old port error is dropped.
			errorList.removeError(INVALID_PORT_ERROR);
		}
	}

	@Override
	public void update(Observable observable, Object value) {
		// When several errors are present, only the first value from the map's iterator is shown,
		// so which message appears depends on the map's ordering.
		if (!errorList.getErrors().isEmpty()) {
			String message = errorList.getErrors().values().iterator().next();
			postMessage(true, message);
			// An invalid page is reported through setValid(false), and the Apply button is
			// disabled as well.
			setValid(false);
		} else {
			postMessage(false, null);
			setValid(true);
		}
	}

	private void postMessage(boolean isError, String errorMessage) {
		if (isError) {
			if (getApplyButton() != null) { // createContents validates before the button is made
				getApplyButton().setEnabled(false);
			}
			setErrorMessage(errorMessage);
		} else {
			setErrorMessage(null);
			// Clearing the error message and re-enabling Apply only happens once no keyed errors
			// remain.
			getApplyButton().setEnabled(true);
		}
	}
}
