/*
 * Part of the stand-in for the NetBotz request library: what the requesters
 * reach instead of the server's HTTP interface. The server stand-in registers
 * one as a workbench service; it answers each request in-process from its
 * state, by the request's path.
 */
package com.netbotz.request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface XmlServerHandler {

    /**
     * Answers a request to the path with these parameters: the object the
     * server sends back (null for none), or an HttpError if the request failed.
     */
    Object handle(String path, Map<String, String> parameters);

    /** Reads back an object that a requester wrote with objectToXml. */
    static Object xmlToObject(String xml) throws IOException, ClassNotFoundException {
        Matcher matcher = Pattern.compile("<object class=\"[^\"]*\">([^<]*)</object>").matcher(xml); //$NON-NLS-1$
        if (!matcher.find()) {
            throw new IOException("not an object document: " + xml); //$NON-NLS-1$
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(matcher.group(1))))) {
            return in.readObject();
        }
    }
}
