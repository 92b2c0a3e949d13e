/*
 * Stand-in for the upgrade library's UpgradeStatus: the packages installed on,
 * downloaded to and available for a product.
 */
package com.netbotz.upgrade.model;

import java.util.Collection;
import java.util.List;

public class UpgradeStatus {

    public static enum UpgradeType { ISXC }

    private final UpgradeType type;
    private Collection<Package> installedPackages;
    private Collection<Package> downloadedPackages;
    private List<Package> availablePackages;

    public UpgradeStatus(UpgradeType type) {
        this.type = type;
    }

    public UpgradeType getType() {
        return type;
    }

    public Collection<Package> getInstalledPackages() {
        return installedPackages;
    }

    public void setInstalledPackages(Collection<Package> installedPackages) {
        this.installedPackages = installedPackages;
    }

    public void setDownloadedPackages(Collection<Package> downloadedPackages) {
        this.downloadedPackages = downloadedPackages;
    }

    public List<Package> getAvailablePackages() {
        return availablePackages;
    }

    public void setAvailablePackages(List<Package> availablePackages) {
        this.availablePackages = availablePackages;
    }
}
