/*
 * Stand-in for the client widget library's WidgetUtils: only the members that
 * the settings plug-in calls.
 */
package com.obmenix.isxc.widgetutils;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public final class WidgetUtils {

    private static final String LABEL = "[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?"; //$NON-NLS-1$
    private static final String DOMAIN = LABEL + "(\\." + LABEL + ")*"; //$NON-NLS-1$ //$NON-NLS-2$
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@" + DOMAIN); //$NON-NLS-1$

    private WidgetUtils() {
    }

    /** Lets Tab leave multi-line and other tab-eating controls below the composite. */
    public static void addTabHighlighting(Composite composite) {
        for (Control child : composite.getChildren()) {
            child.addTraverseListener(e -> {
                if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
                    e.doit = true;
                }
            });
            if (child instanceof Composite) {
                addTabHighlighting((Composite) child);
            }
        }
    }

    /** A regular expression for a host or domain name. */
    public static String getDomainRegexString() {
        return DOMAIN;
    }

    public static boolean checkDomain(String domain) {
        return domain.matches(DOMAIN);
    }

    /** A domain name is at most 255 characters. */
    public static boolean checkDomainLength(String domain) {
        return domain.length() <= 255;
    }

    /** A label of a host name is at most 63 characters. */
    public static boolean checkLabelLength(String label) {
        for (String part : label.split("\\.")) { //$NON-NLS-1$
            if (part.length() > 63) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkEmail(String address) {
        return EMAIL.matcher(address).matches();
    }

    /** A warning the user accepts with OK or declines with Cancel. */
    public static boolean openConfirmWarning(Shell shell, String title, String message) {
        return new MessageDialog(shell, title, null, message, MessageDialog.WARNING, 0, IDialogConstants.OK_LABEL,
                IDialogConstants.CANCEL_LABEL).open() == 0;
    }

    /** Makes the layout data wide enough for this many digits. */
    public static void setGridDataBoundsForNumbers(GridData data, int digits) {
        setGridDataBoundsInChars(data, digits);
    }

    /** Makes the layout data wide enough for this many characters. */
    public static void setGridDataBoundsInChars(GridData data, int chars) {
        Shell shell = new Shell();
        GC gc = new GC(shell);
        try {
            data.widthHint = (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth() * (chars + 1));
        } finally {
            gc.dispose();
            shell.dispose();
        }
    }
}
