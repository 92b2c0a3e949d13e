package com.obmenix.isxc.settings.propertyPages.server.listeners;

/**
 * Interface representing an EmailCompositeChangedListener.  This observer interface is required
 * since the EmailServerSetupFrame composite doesn't contain a Text field so we don't have that to
 * listen to.  This is required so that the next button can be properly enabled/disabled depending on
 * whether or not a SMTP Host is specified in the {@link EmailServerSetupFrame} Composite.
 * 
 */
public interface IEmailCompositeChangedListener {
	
	/**
	 * Notifies the listeners that this event has occurred.
	 */
	public void emailCompositeChanged();

}
