/*
 * Stand-in for the client widget library's ErrorMessagingWizardPage: a wizard
 * page that shows the errors of its ObservableErrorList.
 */
package com.obmenix.isxc.widgetutils;

import org.eclipse.jface.wizard.WizardPage;

/**
 * Shows the latest error of the page's error list as its error message and
 * updates the wizard's buttons whenever the list changes.
 */
@SuppressWarnings("deprecation")
public abstract class ErrorMessagingWizardPage extends WizardPage {

    private final ObservableErrorList errorList = new ObservableErrorList();

    protected ErrorMessagingWizardPage(String pageName) {
        super(pageName);
        errorList.addObserver((list, arg) -> {
            setErrorMessage(errorList.getErrorMessage());
            if (getControl() != null && !getControl().isDisposed() && getContainer() != null
                    && getContainer().getCurrentPage() != null) {
                getContainer().updateButtons();
            }
        });
    }

    public ObservableErrorList getErrorList() {
        return errorList;
    }

    /** Gives the focus to the page's first field when the page is shown. */
    public void setInitialFocus() {
        if (getControl() != null) {
            getControl().setFocus();
        }
    }
}
