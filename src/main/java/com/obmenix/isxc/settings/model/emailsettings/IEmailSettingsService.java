package com.obmenix.isxc.settings.model.emailsettings;

import com.netbotz.xfer.settings.EmailSettings;

import java.util.List;

/**
 * The settings the ISX Central server sends its mail with.
 */
public interface IEmailSettingsService {

	/**
	 * Read side of setEmailSettings, where a null password keeps the server's one, so an edit need
	 * not send the password back.
	 */
	EmailSettings getEmailSettings();

	/**
	 * Saves the settings; a null password keeps the one the server has.
	 */
	void setEmailSettings(EmailSettings settings);

	/**
	 * Sends a test mail with the settings, through each server they name.
	 * 
	 * @return nothing when it went through every server, else one line per
	 *         failure, starting "Primary setting" or "Secondary setting",
	 *         then ':' and the server's reason
	 */
	List<String> testEmailSettings(EmailSettings settings, String to);
}
