package com.obmenix.isxc.settings.adaptable;

/**
 * The element of the Client Settings property dialog.
 */
public class ClientSettingsPropertyPageAdapatable extends SettingsPropertyPageAdaptable {
}
