/*
 * Stand-in for the server library's HttpError: an error the server answered a
 * request with.
 */
package com.netbotz.net.url;

public class HttpError {

    private final String message;
    private final String information;
    private final Object memo;

    /**
     * @param message what went wrong
     * @param information a warning the user may accept to go on, or null when the request is refused
     * @param memo the server's untranslated message, or null
     */
    public HttpError(String message, String information, Object memo) {
        this.message = message;
        this.information = information;
        this.memo = memo;
    }

    public String getMessage() {
        return message;
    }

    public String getInformation() {
        return information;
    }

    public Object getMemo() {
        return memo;
    }
}
