/*
 * Stand-in for the client widget library's ObservableErrorList: only the
 * members that the settings plug-in calls.
 */
package com.obmenix.isxc.widgetutils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

/**
 * The errors a page or dialog shows, by key; its observers are told of each change.
 */
@SuppressWarnings("deprecation")
public class ObservableErrorList extends Observable {

    private final Map<String, String> errors = new LinkedHashMap<>();

    public void addError(String key, String message) {
        errors.remove(key);
        errors.put(key, message);
        changed();
    }

    public void removeError(String key) {
        if (errors.remove(key) != null) {
            changed();
        }
    }

    public void remove(String key) {
        removeError(key);
    }

    public void clear() {
        if (!errors.isEmpty()) {
            errors.clear();
            changed();
        }
    }

    public Map<String, String> getErrors() {
        return errors;
    }

    /** The latest error, or null when there is none. */
    public String getErrorMessage() {
        String last = null;
        for (String message : errors.values()) {
            last = message;
        }
        return last;
    }

    private void changed() {
        setChanged();
        notifyObservers();
    }
}
