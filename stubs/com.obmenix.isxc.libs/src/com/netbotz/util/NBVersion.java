/*
 * Stand-in for the server library's NBVersion: a dotted version number
 * ("5.3.1", "5.3.1.1024"), compared part by part.
 */
package com.netbotz.util;

import java.util.Arrays;

public final class NBVersion implements Comparable<NBVersion> {

    private final int[] parts;

    /** @throws IllegalArgumentException if the text is no dotted number */
    public NBVersion(String text) {
        if (text == null || !text.trim().matches("\\d+(\\.\\d+)*")) { //$NON-NLS-1$
            throw new IllegalArgumentException("Not a version: " + text); //$NON-NLS-1$
        }
        parts = Arrays.stream(text.trim().split("\\.")).mapToInt(Integer::parseInt).toArray(); //$NON-NLS-1$
    }

    @Override
    public int compareTo(NBVersion other) {
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBVersion && compareTo((NBVersion) o) == 0;
    }

    @Override
    public int hashCode() {
        int end = parts.length;
        while (end > 0 && parts[end - 1] == 0) {
            end--;
        }
        return Arrays.hashCode(Arrays.copyOf(parts, end));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int part : parts) {
            text.append(text.length() == 0 ? "" : ".").append(part); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return text.toString();
    }
}
