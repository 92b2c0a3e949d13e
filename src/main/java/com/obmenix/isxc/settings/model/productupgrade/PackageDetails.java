package com.obmenix.isxc.settings.model.productupgrade;

import com.netbotz.upgrade.model.Package;

import java.util.List;

/** The packages installed on the server and those downloaded to it but not installed. */
public class PackageDetails {

    private final List<Package> installedPackages;
    private final List<Package> downloadedPackages;

    public PackageDetails(List<Package> installedPackages, List<Package> downloadedPackages) {
        this.installedPackages = installedPackages;
        this.downloadedPackages = downloadedPackages;
    }

    public List<Package> getInstalledPackages() {
        return installedPackages;
    }

    public List<Package> getDownloadedPackages() {
        return downloadedPackages;
    }
}
