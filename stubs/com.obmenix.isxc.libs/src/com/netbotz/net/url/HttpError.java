/*
 * Stand-in for the server library's HttpError: the error the server answered a request with.
 */
package com.netbotz.net.url;

public class HttpError {

    private final String message;
    private final String information;

    /**
     * @param message the server's error code or text, e.g. ERR.ADDRESS_CONFLICT
     * @param information further details, or null
     */
    public HttpError(String message, String information) {
        this.message = message;
        this.information = information;
    }

    public String getMessage() { return message; }
    public String getInformation() { return information; }
}
