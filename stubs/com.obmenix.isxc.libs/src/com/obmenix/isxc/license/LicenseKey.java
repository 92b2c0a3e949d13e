/*
 * Stand-in for the client licence library's LicenseKey: the licence the
 * server holds.
 */
package com.obmenix.isxc.license;

import java.util.Date;

public class LicenseKey {

    private final boolean trial;
    private final int count;
    private final int usedCount;
    private final Date expireDate;

    /**
     * @param expireDate the day the licence ends, or null when it never does
     */
    public LicenseKey(boolean trial, int count, int usedCount, Date expireDate) {
        this.trial = trial;
        this.count = count;
        this.usedCount = usedCount;
        this.expireDate = expireDate == null ? null : new Date(expireDate.getTime());
    }

    public boolean isTrial() {
        return trial;
    }

    /** The number of devices the licence allows. */
    public int getCount() {
        return count;
    }

    /** The number of devices that use the licence. */
    public int getUsedCount() {
        return usedCount;
    }

    /** The expiry date, or null when the licence never expires. */
    public Date getExpireDate() {
        return expireDate == null ? null : new Date(expireDate.getTime());
    }

    public boolean isExpired() {
        return expireDate != null && !expireDate.after(new Date());
    }
}
