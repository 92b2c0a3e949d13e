package com.obmenix.isxc.settings.model.productupgrade;

import com.netbotz.upgrade.model.Package;
import com.netbotz.upgrade.model.UpgradeBundle;

import java.io.IOException;
import java.util.List;

/** The server's product upgrades: installed packages, upgrade bundles and legacy package lists. */
public interface IProductUpgradeService {

    PackageDetails getPackages();

    /** Uploads the upgrade bundle (a .zip holding pkg.xml) and returns the server's verdict on it. */
    UpgradeBundle uploadBundle(String zipPath, String taskLabel);

    /** Installs the uploaded bundle of this name; false if there is none or it is not valid. */
    boolean installBundle(String name);

    /** Reads the legacy package list (one package directory a line) in the directory. */
    List<Package> getAvailablePackages(String lstName, String directory) throws IOException;

    /** Installs the uploaded packages of these ids, then restarts the server if asked. */
    boolean installPackages(List<String> packageIds, boolean restart);
}
