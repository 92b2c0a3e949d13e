package com.obmenix.isxc.settings.propertyPages.server.listeners;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.widgetutils.ObservableErrorList;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * The class IPFormatListener is a ModifyListener for Text widgets that need IP address format validation.
 * It makes sure that the field has an IP address format entered and maintains local context about
 * whether blank fields are valid.
 * 
 */
public class IPFormatListener implements ModifyListener
{

	private final boolean		allowBlank;
	private final ObservableErrorList errorList;
	
	/**
	 * Creates a ModifyListener that can do IP address format validation on Text widgets.
	 * 
	 * @param allowBlank
	 *            if true, allow blank text field values to be valid, false otherwise
	 * @param errorList
	 *            The error list that validation errors are reported to
	 */
	public IPFormatListener(boolean allowBlank, ObservableErrorList errorList)
	{
		this.allowBlank = allowBlank;
		this.errorList = errorList;
	}

	@Override
	public void modifyText(ModifyEvent e)
	{
		if(e.getSource() instanceof Text) {
			Text control = (Text) e.getSource();
			validate(control);
		}
	}
	
	/**
	 * Validate the given field.
	 * 
	 * @param control
	 * 			Text field to be validated.
	 * 
	 * @return True if the field is valid, otherwise false. 
	 */
	public boolean validate(Text control) {
		boolean result;
		if (!(IPVerifyListener.verifyIpFormat(control.getText()))
				&& !(allowBlank && control.getText().trim()
						.isEmpty())) {
			errorList.addError(String.valueOf(control.hashCode()),
					Messages.networkSettingsInvalidIPAddress);
			result =  false;
		} else {
			errorList.removeError(String.valueOf(control.hashCode()));
			result = true;
		}
		
		return result;
	}

}
