package com.obmenix.isxc.settings.wizards.pages.utils;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Text;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;

/**
 * Checks of the text fields of the backup and restore wizard pages: each adds
 * its error to the page's error list, or removes it when the field is right.
 */
public final class WizardPageTextValidators {

    private static final String NO_SPACE_IN_SHARE = "noSpaceInShare"; //$NON-NLS-1$
    private static final String NO_SPACE_IN_DIRECTORY = "noSpaceInDirectory"; //$NON-NLS-1$
    private static final String PASSWORDS_DONT_MATCH = "passwordsDontMatch"; //$NON-NLS-1$

    private WizardPageTextValidators() {
    }

    /** The field, shown with the label, must not be blank; the key names its error. */
    public static void verifyNotBlankText(Text text, ErrorMessagingWizardPage page, String key, String label) {
        if (text.getText().trim().isEmpty()) {
            page.getErrorList().addError(key, NLS.bind(Messages.blankTextError, label));
        } else {
            removeError(page, key);
        }
    }

    public static void verifyNoSpaceInShare(Text share, ErrorMessagingWizardPage page) {
        verifyNoSpace(share, page, NO_SPACE_IN_SHARE, Messages.noSpaceInShareError);
    }

    public static void verifyNoSpaceInDirectory(Text directory, ErrorMessagingWizardPage page) {
        verifyNoSpace(directory, page, NO_SPACE_IN_DIRECTORY, Messages.noSpaceInDirectoryError);
    }

    /** The password and its verification must be the same. */
    public static void verifyPasswordText(Text password, Text verify, ErrorMessagingWizardPage page) {
        if (password.getText().equals(verify.getText())) {
            removeError(page, PASSWORDS_DONT_MATCH);
        } else {
            page.getErrorList().addError(PASSWORDS_DONT_MATCH, Messages.passwordsDontMatchError);
        }
    }

    private static void verifyNoSpace(Text text, ErrorMessagingWizardPage page, String key, String message) {
        if (text.getText().contains(" ")) { //$NON-NLS-1$
            page.getErrorList().addError(key, message);
        } else {
            removeError(page, key);
        }
    }

    /** Removes the field's error; the page's buttons follow the field even when it had none. */
    private static void removeError(ErrorMessagingWizardPage page, String key) {
        page.getErrorList().removeError(key);
        page.update(page.getErrorList(), null);
    }
}
