/*
 * Stand-in for the client widget library's AbstractInvertableViewerSorter: a
 * viewer comparator that can also sort the other way round.
 */
package com.obmenix.isxc.widgetutils.sorters;

import java.text.Collator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public abstract class AbstractInvertableViewerSorter extends ViewerComparator {

    /** Compares texts by the rules of the user's locale. */
    protected final Collator collator = Collator.getInstance();

    private final ViewerComparator inverse = new ViewerComparator() {
        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            return AbstractInvertableViewerSorter.this.compare(viewer, e2, e1);
        }
    };

    @Override
    public abstract int compare(Viewer viewer, Object e1, Object e2);

    /** This order reversed. */
    public ViewerComparator getInverseSorter() {
        return inverse;
    }
}
