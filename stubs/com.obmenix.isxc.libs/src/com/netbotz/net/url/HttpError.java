/*
 * Stand-in for the NetBotz URL library's HttpError: a failed request to the
 * server, with its HTTP status, message, optional further information and the
 * memo (such as an UnresolvedMemo) the server sent with it.
 */
package com.netbotz.net.url;

import java.io.Serializable;

public class HttpError implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int code;
    private final String message;
    private final String information;
    private final Object memo;

    public HttpError(int code, String message, String information, Object memo) {
        this.code = code;
        this.message = message;
        this.information = information;
        this.memo = memo;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** Further information the user may act on, or null. */
    public String getInformation() {
        return information;
    }

    public Object getMemo() {
        return memo;
    }
}
