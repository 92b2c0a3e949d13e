/*
 * Stand-in for the server library's RepositoryInfo: a repository with its
 * state as the server last saw it.
 */
package com.netbotz.model.repository;

import java.util.Map;

public class RepositoryInfo {

    private final RepositoryConfig config;
    private final RepositoryStatus status;
    private final RepositoryCondition condition;
    private final Map<String, Long> usageDetail;
    private final String statusMessage;

    /**
     * @param usageDetail the bytes used by each kind of data ("alert", "sensor2", "surv", "pgsql",
     *            "logs", "other"), and "free" for the free space of the file system
     */
    public RepositoryInfo(RepositoryConfig config, RepositoryStatus status, RepositoryCondition condition,
            Map<String, Long> usageDetail, String statusMessage) {
        this.config = config;
        this.status = status;
        this.condition = condition;
        this.usageDetail = usageDetail;
        this.statusMessage = statusMessage;
    }

    public RepositoryConfig getConfig() {
        return config;
    }

    public RepositoryStatus getStatus() {
        return status;
    }

    /** Null while the server has not yet checked the repository. */
    public RepositoryCondition getCondition() {
        return condition;
    }

    public Map<String, Long> getUsageDetail() {
        return usageDetail;
    }

    /** The bytes of data stored: every kind of data but the free space. */
    public long getTotalUsage() {
        long total = 0;
        for (Map.Entry<String, Long> usage : usageDetail.entrySet()) {
            if (!"free".equals(usage.getKey())) { //$NON-NLS-1$
                total += usage.getValue();
            }
        }
        return total;
    }

    /** The server's message on the repository's last problem; null or empty when none. */
    public String getStatusMessage() {
        return statusMessage;
    }
}
