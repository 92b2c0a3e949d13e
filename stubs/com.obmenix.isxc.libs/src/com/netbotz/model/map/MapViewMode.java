/*
 * Stand-in for the server library's MapViewMode: where the client's map views take their maps from.
 */
package com.netbotz.model.map;

public enum MapViewMode {
    DEFAULT, CUSTOM, DISABLED
}
