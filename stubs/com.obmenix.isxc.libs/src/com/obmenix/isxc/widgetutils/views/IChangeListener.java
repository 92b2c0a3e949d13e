/*
 * Stand-in for the client widget library's IChangeListener.
 */
package com.obmenix.isxc.widgetutils.views;

/** Told when a countable content provider has refiltered or resorted its rows. */
public interface IChangeListener {

    void dataChanged();
}
