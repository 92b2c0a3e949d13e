/*
 * Stand-in for the NetBotz request library's AbstractXmlServerRequester: a
 * request to the server's HTTP interface at a path, whose parameters a
 * subclass adds (objects as XML documents) and whose answer, serialized
 * objects, it reads. Here no request goes over a network: it is handed to the
 * server stand-in's XmlServerHandler, and its answer is serialized and read
 * back as it would be from the response.
 */
package com.netbotz.request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Base64;

import org.eclipse.ui.PlatformUI;

import com.netbotz.net.url.HttpError;
import com.netbotz.net.url.HttpHints;
import com.obmenix.isxc.util.Host;

public abstract class AbstractXmlServerRequester implements Runnable {

    private static final int OK = 200;

    private final Host host;
    private final String path;
    private final boolean readsResult;
    private int returnCode;
    private HttpError httpError;

    public AbstractXmlServerRequester(Host host, String path) {
        this(host, path, true);
    }

    /** @param readsResult false for a request whose answer carries nothing to read */
    public AbstractXmlServerRequester(Host host, String path, boolean readsResult) {
        this.host = host;
        this.path = path;
        this.readsResult = readsResult;
    }

    /** Adds the request's parameters. */
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        return hints;
    }

    /** Reads the server's answer. */
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
    }

    /** Writes an object as an XML document, to go as a request parameter. */
    protected String objectToXml(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><object class=\"" //$NON-NLS-1$
                + (object == null ? "null" : object.getClass().getName()) + "\">" //$NON-NLS-1$ //$NON-NLS-2$
                + Base64.getEncoder().encodeToString(bytes.toByteArray()) + "</object>"; //$NON-NLS-1$
    }

    @Override
    public void run() {
        returnCode = 0;
        httpError = null;
        try {
            HttpHints hints = decorateHttpHints(new HttpHints());
            XmlServerHandler server = PlatformUI.getWorkbench().getService(XmlServerHandler.class);
            if (server == null) {
                fail(new HttpError(503, "No server answers at " + host, null, null)); //$NON-NLS-1$
                return;
            }
            Object answer = server.handle(path, hints.getParameters());
            if (answer instanceof HttpError) {
                fail((HttpError) answer);
                return;
            }
            returnCode = OK;
            if (readsResult) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(answer);
                }
                try (ObjectInputStream in = new ResultStream(bytes.toByteArray())) {
                    handleXmlResult(in);
                }
            }
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            fail(new HttpError(500, e.getMessage(), null, null));
        }
    }

    private void fail(HttpError error) {
        httpError = error;
        returnCode = error.getCode();
    }

    public boolean isSuccess() {
        return returnCode == OK;
    }

    public int getURLReturnCode() {
        return returnCode;
    }

    public HttpError getHttpError() {
        return httpError;
    }

    /** Resolves the answer's classes as the requester's own bundle sees them. */
    private final class ResultStream extends ObjectInputStream {

        ResultStream(byte[] bytes) throws IOException {
            super(new ByteArrayInputStream(bytes));
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            try {
                return Class.forName(desc.getName(), false, AbstractXmlServerRequester.this.getClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                return super.resolveClass(desc);
            }
        }
    }
}
