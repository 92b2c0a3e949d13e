/*
 * Stand-in for the upgrade library's UpgradeBundle: the server's verdict on an
 * uploaded upgrade bundle (a .zip holding pkg.xml and the package's files).
 */
package com.netbotz.upgrade.model;

public class UpgradeBundle {

    private final String name;
    private final boolean valid;
    private final String message;

    public UpgradeBundle(String name, boolean valid, String message) {
        this.name = name;
        this.valid = valid;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return valid;
    }

    /** Why the bundle is not valid (null when it is). */
    public String getMessage() {
        return message;
    }
}
