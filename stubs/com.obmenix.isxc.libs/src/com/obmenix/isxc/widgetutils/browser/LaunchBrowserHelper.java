/*
 * Stand-in for the client widget library's LaunchBrowserHelper: the browser
 * choice, kept in the workbench preference store, and the launch of that browser.
 */
package com.obmenix.isxc.widgetutils.browser;

import java.io.IOException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.PlatformUI;

import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.login.ServerConnectionData;

public final class LaunchBrowserHelper {

    /** The system's default browser, or the program at the chosen path. */
    public enum BrowserType {
        DEFAULT, ALTERNATE
    }

    private static final String BROWSER_TYPE = "ISXC_BROWSER_TYPE"; //$NON-NLS-1$
    private static final String BROWSER_PATH = "ISXC_BROWSER_PATH"; //$NON-NLS-1$
    private static final String DEVICE_LAUNCH_USE_INTERNAL = "ISXC_DEVICE_LAUNCH_USE_INTERNAL"; //$NON-NLS-1$

    private LaunchBrowserHelper() {
    }

    private static IPreferenceStore store() {
        IPreferenceStore store = PlatformUI.getPreferenceStore();
        store.setDefault(BROWSER_TYPE, BrowserType.DEFAULT.name());
        store.setDefault(DEVICE_LAUNCH_USE_INTERNAL, true);
        return store;
    }

    public static BrowserType getBrowserType() {
        try {
            return BrowserType.valueOf(store().getString(BROWSER_TYPE));
        } catch (IllegalArgumentException e) {
            return BrowserType.DEFAULT;
        }
    }

    public static void setBrowserType(BrowserType type) {
        store().setValue(BROWSER_TYPE, type.name());
    }

    public static String getBrowserPath() {
        return store().getString(BROWSER_PATH);
    }

    public static void setBrowserPath(String path) {
        store().setValue(BROWSER_PATH, path);
    }

    public static boolean isDeviceLaunchUseInternal() {
        return store().getBoolean(DEVICE_LAUNCH_USE_INTERNAL);
    }

    public static void setDeviceLaunchUseInternal(boolean useInternal) {
        store().setValue(DEVICE_LAUNCH_USE_INTERNAL, useInternal);
    }

    /** The web page of the server the client is logged in to. */
    public static String getDefaultUrl() {
        return "http://" + ServerConnectionData.getInstance().getHost() + "/"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Opens the URL in the system's default browser, or starts the program at
     * the path with the URL as its argument. False when it could not be started.
     */
    public static boolean openBrowser(String url, BrowserType type, String path) {
        if (BrowserType.DEFAULT.equals(type)) {
            return Program.launch(url);
        }
        if (path == null || path.trim().isEmpty()) {
            return false;
        }
        try {
            new ProcessBuilder(path.trim(), url).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return true;
        } catch (IOException e) {
            Logger.getInstance().logError("browser " + path + " could not be started", e); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
    }
}
