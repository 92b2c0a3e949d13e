/*
 * Stand-in for the client widget library's LocaleLabelProvider: shows a
 * Locale by its display name.
 */
package com.obmenix.isxc.widgetutils.labelproviders;

import java.util.Locale;

import org.eclipse.jface.viewers.LabelProvider;

public class LocaleLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
        return element instanceof Locale ? ((Locale) element).getDisplayName() : super.getText(element);
    }
}
