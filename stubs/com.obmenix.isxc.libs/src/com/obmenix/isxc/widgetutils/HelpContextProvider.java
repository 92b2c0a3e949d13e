/*
 * Stand-in for the client widget library's HelpContextProvider.
 */
package com.obmenix.isxc.widgetutils;

/** Gives the help context id for a key. */
public interface HelpContextProvider {

    String getContext(String key);
}
