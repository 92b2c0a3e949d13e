/*
 * Stand-in for the ISX Central server's HTTP interface as the requesters
 * (AbstractXmlServerRequester) use it: a registry of in-process handlers by
 * request path, each answering from the server stand-in's state.
 */
package com.obmenix.isxc.client.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.netbotz.net.url.HttpError;
import com.netbotz.request.XmlServerHandler;
import com.netbotz.ssl.SSLCertificate;
import com.netbotz.ssl.SSLConfig;

public class XmlRequestService implements XmlServerHandler {

    /** Answers a request from its parameters (objects come as XML documents). */
    @FunctionalInterface
    interface Handler {
        Object answer(Map<String, String> parameters) throws Exception;
    }

    private static final String SERVER_ADMIN = "/nbc/compress/serveradmin/"; //$NON-NLS-1$

    private final Map<String, Handler> handlers = new HashMap<>();

    @SuppressWarnings("unchecked")
    XmlRequestService(ServerAccessService access) {
        register(SERVER_ADMIN + "getssl", p -> access.getSSL()); //$NON-NLS-1$
        register(SERVER_ADMIN + "createselfsignedssl", //$NON-NLS-1$
                p -> access.createSelfSigned((SSLConfig) XmlServerHandler.xmlToObject(p.get("SSLConfig")))); //$NON-NLS-1$
        register(SERVER_ADMIN + "createsslcsr", //$NON-NLS-1$
                p -> access.createSigningRequest((SSLConfig) XmlServerHandler.xmlToObject(p.get("SSLConfig")))); //$NON-NLS-1$
        register(SERVER_ADMIN + "installssl", //$NON-NLS-1$
                p -> access.install((List<SSLCertificate>) XmlServerHandler.xmlToObject(p.get("SSLCertificate")))); //$NON-NLS-1$
    }

    void register(String path, Handler handler) {
        handlers.put(path, handler);
    }

    @Override
    public Object handle(String path, Map<String, String> parameters) {
        Handler handler = handlers.get(path);
        if (handler == null) {
            return new HttpError(404, "Not found: " + path, null, null); //$NON-NLS-1$
        }
        try {
            return handler.answer(parameters);
        } catch (Exception e) {
            return new HttpError(500, String.valueOf(e.getMessage()), null, null);
        }
    }
}
