/*
 * Stand-in for the client widget library's ErrorMessagingWizardPage: a wizard
 * page that shows the first error of its error list as its error message and
 * updates the wizard's buttons when the list changes.
 */
package com.obmenix.isxc.widgetutils;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.wizard.WizardPage;

@SuppressWarnings("deprecation")
public abstract class ErrorMessagingWizardPage extends WizardPage implements Observer {

    private final ObservableErrorList errorList = new ObservableErrorList();

    protected ErrorMessagingWizardPage(String pageName) {
        super(pageName);
        errorList.addObserver(this);
    }

    public ObservableErrorList getErrorList() {
        return errorList;
    }

    /** Puts the focus on the page's first field. */
    public abstract void setInitialFocus();

    @Override
    public void update(Observable list, Object argument) {
        setErrorMessage(errorList.getErrors().isEmpty() ? null : errorList.getErrors().values().iterator().next());
        if (getControl() != null && isCurrentPage()) {
            getContainer().updateButtons();
        }
    }
}
