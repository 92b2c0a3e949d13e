/*
 * Shows a read-only view of SSL certificates fetched from ISSLCertificateService through a
 * ViewCertificatesComposite. Apply and OK always succeed because there is nothing to store, and
 * the defaults button is hidden. The page observes its own error list and mirrors it into the
 * error message and page validity.
 */
package com.obmenix.isxc.settings.propertyPages.server;

import com.obmenix.isxc.settings.model.sslcert.ISSLCertificateService;
import com.obmenix.isxc.settings.propertyPages.server.composites.sslcertificates.ViewCertificatesComposite;
import com.obmenix.isxc.widgetutils.ObservableErrorList;

import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Property page for viewing SSL certificates
 * 
 */
public class JavaCertPropertyPage extends PropertyPage implements IWorkbenchPropertyPage, Observer {

	private final ObservableErrorList errorList = new ObservableErrorList();

	/*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
	@Override
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.obmenix.isxc.settings.ServerSSLCertificatesContextId");

		errorList.addObserver(this);

		ISSLCertificateService sslCertService = PlatformUI.getWorkbench().getService(ISSLCertificateService.class);
		// The composite attaches itself to parent, so no reference to it is kept.
		new ViewCertificatesComposite(parent, sslCertService);

		// The parent itself is returned as the page's content control.
		return parent;
	}

	@Override
	protected void performApply() {
		applyServerAccessSettings();
	}

	@Override
	public boolean performOk() {
		return applyServerAccessSettings();
	}

	/**
	 * Nothing to apply on this page
	 * 
	 * @return always true
	 */
	@SuppressWarnings("static-method")
	private boolean applyServerAccessSettings() {
		return true;
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// Hidden because the page has no settings to reset.
		getDefaultsButton().setVisible(false);
	}

	@Override
	public void update(Observable observable, Object data) {
		if (errorList.getErrors().size() > 0) {
			// Shows only the first value the errors map returns, then marks the page invalid until
			// the list is empty again.
			Collection<String> values = errorList.getErrors().values();
			Object[] array = values.toArray();
			postMessage(true, (String) array[0]);
			setValid(false);
		}
		else {
			postMessage(false, null);
			setValid(true);
		}
	}

	private void postMessage(boolean isError, String errorMessage) {
		if (isError) {
			getApplyButton().setEnabled(false);
			setErrorMessage(errorMessage);
		}
		else {
			setErrorMessage(null);
			getApplyButton().setEnabled(true);
		}
	}
}
