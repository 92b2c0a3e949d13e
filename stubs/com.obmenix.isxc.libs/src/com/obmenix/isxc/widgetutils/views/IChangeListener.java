/*
 * Stand-in for the client widget library's IChangeListener: told when a
 * countable content provider's shown elements change.
 */
package com.obmenix.isxc.widgetutils.views;

public interface IChangeListener {

    void contentChanged();
}
