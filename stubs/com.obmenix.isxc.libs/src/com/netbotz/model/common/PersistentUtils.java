/*
 * Stand-in for the server library's PersistentUtils: ids of persistent objects.
 */
package com.netbotz.model.common;

import java.util.UUID;

public final class PersistentUtils {

    private PersistentUtils() {
    }

    /** A new unique id that starts with the prefix. */
    public static String createId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
