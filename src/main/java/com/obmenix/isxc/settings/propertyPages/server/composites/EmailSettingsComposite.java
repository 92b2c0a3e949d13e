package com.obmenix.isxc.settings.propertyPages.server.composites;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.propertyPages.server.listeners.IEmailCompositeChangedListener;
import com.obmenix.isxc.widgetutils.ObservableErrorList;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The settings of one SMTP server (primary or backup) on the Email page: server, port, SSL, and the
 * login the server may require. The settings map holds the values the server has, under the keys
 * "server", "port", "SSL" and "username"; the password the server has is never shown, only a
 * placeholder that the page does not send back.
 */
public class EmailSettingsComposite extends Composite {

	private static final String SERVER = "server";
	private static final String PORT = "port";
	private static final String USERNAME = "username";
	private static final String SSL = "SSL";
	private static final String DEFAULT_PASSWORD = "DEFAULT_PASSWORD";
	private static final String BLANK = "";

	private final Map<String, Object> settings;
	private final ObservableErrorList errorList;
	private final String portErrorKey = "emailPort" + hashCode();
	private final String passwordErrorKey = "emailPassword" + hashCode();

	private IEmailCompositeChangedListener listener;
	private String savedPassword;

	private Text smtpServerText, portText, usernameText, passwordText, verifyPasswordText;
	private Button useSSLButton, requiresLoginButton;

	public EmailSettingsComposite(Composite parent, int style, Map<String, Object> settings,
			ObservableErrorList errorList) {
		super(parent, style);
		this.settings = settings;
		this.errorList = errorList;
		setLayout(new GridLayout(2, false));

		smtpServerText = createText(Messages.emailSMTPServerLabel + ":", SWT.BORDER);
		portText = createText(Messages.portTitle, SWT.BORDER);
		useSSLButton = createCheck(Messages.emailUseSSLLabel);
		requiresLoginButton = createCheck(Messages.emailRrequiresLoginLabel);
		usernameText = createText(Messages.usernameTitle, SWT.BORDER);
		passwordText = createText(Messages.passwordTitle, SWT.BORDER | SWT.PASSWORD);
		verifyPasswordText = createText(Messages.verifyPassTitle, SWT.BORDER | SWT.PASSWORD);

		// the values the server has, shown before the checks listen
		String username = value(USERNAME);
		savedPassword = username.isEmpty() ? BLANK : DEFAULT_PASSWORD;
		smtpServerText.setText(value(SERVER));
		portText.setText(value(PORT));
		useSSLButton.setSelection(Boolean.TRUE.equals(settings.get(SSL)));
		requiresLoginButton.setSelection(!username.isEmpty());
		usernameText.setText(username);
		passwordText.setText(savedPassword);
		verifyPasswordText.setText(savedPassword);
		updateLoginEnablement();

		ModifyListener modifyListener = e -> changed();
		for (Text text : new Text[] { smtpServerText, portText, usernameText, passwordText, verifyPasswordText }) {
			text.addModifyListener(modifyListener);
		}
		SelectionAdapter selectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateLoginEnablement();
				changed();
			}
		};
		useSSLButton.addSelectionListener(selectionListener);
		requiresLoginButton.addSelectionListener(selectionListener);
	}

	private Text createText(String label, int style) {
		new Label(this, SWT.NONE).setText(label);
		Text text = new Text(this, style);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}

	private Button createCheck(String label) {
		Button button = new Button(this, SWT.CHECK);
		button.setText(label);
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		return button;
	}

	private String value(String key) {
		Object value = settings.get(key);
		return value == null ? BLANK : value.toString();
	}

	private void updateLoginEnablement() {
		boolean login = requiresLoginButton.getSelection();
		usernameText.setEnabled(login);
		passwordText.setEnabled(login);
		verifyPasswordText.setEnabled(login);
	}

	/** Checks the port and the passwords, then tells the listener. */
	private void changed() {
		if (portText.getText().isEmpty() || isPortValid()) {
			errorList.removeError(portErrorKey);
		} else {
			errorList.addError(portErrorKey, Messages.emailPortError);
		}
		if (passwordText.getText().equals(verifyPasswordText.getText()) || !requiresLoginButton.getSelection()) {
			errorList.removeError(passwordErrorKey);
		} else {
			errorList.addError(passwordErrorKey, Messages.passwordsDontMatchError);
		}
		if (listener != null) {
			listener.emailCompositeChanged();
		}
	}

	private boolean isPortValid() {
		try {
			int port = Integer.parseInt(portText.getText().trim());
			return port >= 1 && port <= 65535;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * @return whether no server is set: the page then doesn't use this one
	 */
	public boolean isPageClear() {
		return getSmtpServerText().trim().isEmpty() && getUsernameText().isEmpty() && getPasswordText().isEmpty();
	}

	/**
	 * @return whether the server can be used: a server, a valid port and, when it requires a login,
	 *         a username and a password typed the same twice
	 */
	public boolean isPageComplete() {
		return !getSmtpServerText().trim().isEmpty() && isPortValid()
				&& (!requiresLoginButton.getSelection() || (!usernameText.getText().trim().isEmpty()
						&& !passwordText.getText().isEmpty()
						&& passwordText.getText().equals(verifyPasswordText.getText())));
	}

	/**
	 * @return whether a value differs from the one the server has
	 */
	public boolean hasChanged() {
		return !getSmtpServerText().equals(value(SERVER)) || !getPortText().equals(value(PORT))
				|| getUseSSLButton() != Boolean.TRUE.equals(settings.get(SSL))
				|| !getUsernameText().equals(value(USERNAME)) || !getPasswordText().equals(savedPassword);
	}

	/**
	 * Takes the values shown as the ones the server has.
	 */
	public void updateSettings() {
		settings.put(SERVER, getSmtpServerText());
		settings.put(PORT, getPortText());
		settings.put(SSL, Boolean.valueOf(getUseSSLButton()));
		settings.put(USERNAME, getUsernameText());
		savedPassword = getPasswordText();
	}

	public void setEmailCompositeChangedListener(IEmailCompositeChangedListener listener) {
		this.listener = listener;
	}

	public String getSmtpServerText() {
		return smtpServerText.getText();
	}

	public String getPortText() {
		return portText.getText().trim();
	}

	/**
	 * @return the username, blank when the server requires no login
	 */
	public String getUsernameText() {
		return requiresLoginButton.getSelection() ? usernameText.getText().trim() : BLANK;
	}

	/**
	 * @return the password, blank when the server requires no login
	 */
	public String getPasswordText() {
		return requiresLoginButton.getSelection() ? passwordText.getText() : BLANK;
	}

	public boolean getUseSSLButton() {
		return useSSLButton.getSelection();
	}

	public void setSmtpServerText(String text) {
		smtpServerText.setText(text);
	}

	public void setPortText(String text) {
		portText.setText(text);
	}

	public void setUsernameText(String text) {
		usernameText.setText(text);
	}

	public void setPasswordText(String text) {
		passwordText.setText(text);
	}

	public void setVerifyPasswordText(String text) {
		verifyPasswordText.setText(text);
	}

	public void setUseSSLButton(boolean selected) {
		useSSLButton.setSelection(selected);
		changed();
	}

	public void setRequiresLoginButton(boolean selected) {
		requiresLoginButton.setSelection(selected);
		updateLoginEnablement();
		changed();
	}
}
