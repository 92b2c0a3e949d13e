/*
 * Stand-in for the NetBotz URL library's HttpHints: what goes with a request
 * to the server, here its parameters (name to text value, in the order given).
 */
package com.netbotz.net.url;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHints {

    private final Map<String, String> parameters = new LinkedHashMap<>();

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    /** A flag goes as "true" or "false". */
    public void addParameter(String name, boolean value) {
        parameters.put(name, Boolean.toString(value));
    }

    public Map<String, String> getParameters() {
        return Collections.unmodifiableMap(parameters);
    }
}
