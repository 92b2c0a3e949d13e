/*
 * Stand-in for the NetBotz message library's UnresolvedMemo: a message the
 * server sends by key, with its default text, for the client to resolve.
 */
package com.netbotz.nls;

import java.io.Serializable;

public class UnresolvedMemo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String msgKey;
    private final String message;

    public UnresolvedMemo(String msgKey, String message) {
        this.msgKey = msgKey;
        this.message = message;
    }

    public String getMsgKey() {
        return msgKey;
    }

    public String getMessage() {
        return message;
    }
}
