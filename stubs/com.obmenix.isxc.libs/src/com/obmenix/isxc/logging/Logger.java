/*
 * Stand-in for the client's logging library: writes to the Eclipse log.
 */
package com.obmenix.isxc.logging;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class Logger {

    private static final Logger INSTANCE = new Logger();
    private static final String PLUGIN_ID = "com.obmenix.isxc.libs"; //$NON-NLS-1$

    private Logger() {
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void logError(String message) {
        logError(message, null);
    }

    public void logError(String message, Throwable error) {
        ILog.of(Logger.class).log(new Status(IStatus.ERROR, PLUGIN_ID, message, error));
    }
}
