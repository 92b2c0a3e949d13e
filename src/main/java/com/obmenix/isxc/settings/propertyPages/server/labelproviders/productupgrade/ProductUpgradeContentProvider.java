package com.obmenix.isxc.settings.propertyPages.server.labelproviders.productupgrade;

import com.netbotz.upgrade.model.UpgradeStatus;
import com.netbotz.util.NBVersion;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/** Provides the input for the available/installed product upgrade viewer. */
public class ProductUpgradeContentProvider implements IStructuredContentProvider {

    /** Constructor. */
    public ProductUpgradeContentProvider() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public Object[] getElements(Object inputElement) {

        // The lookup map is rebuilt from the input on every call. Each element is a Map.Entry of
        // installed package to upgrade version.
        Map<com.netbotz.upgrade.model.Package, NBVersion> installed2Upgrade = updateInput(inputElement);

        // Input that is not an UpgradeStatus gives null, not an empty array.
        return (null != installed2Upgrade) ? installed2Upgrade.entrySet().toArray() : null;
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

    }

    /**
     * Updates the input (Upgrade status model object), populating a generic object that serves as
     * a lookup between installed packages and available ones.
     * @param input The concrete input object, an UpgradeStatus object for now.
     */
    private Map<com.netbotz.upgrade.model.Package, NBVersion> updateInput(Object input) {

        Map<com.netbotz.upgrade.model.Package, NBVersion> installed2Upgrade = null;

        if (input instanceof UpgradeStatus) {

            // LinkedHashMap keeps the rows in the order getInstalledPackages() returns them.
            // Packages that are equal under Package.equals share one row.
            installed2Upgrade = new LinkedHashMap<com.netbotz.upgrade.model.Package, NBVersion>();
            UpgradeStatus status = (UpgradeStatus)input;

            if (null != status.getInstalledPackages()) {

                for (com.netbotz.upgrade.model.Package installedPkg : status.getInstalledPackages()) {

                    // Putting null first makes every installed package show up, even when no
                    // upgrade exists for it.
                    installed2Upgrade.put(installedPkg, null);

                    // If there are upgrades, find the one.
                    if (null != status.getAvailablePackages()) {

                        for (com.netbotz.upgrade.model.Package upgradePkg : status.getAvailablePackages()) {

                            if (upgradePkg.isUpgradeFor(installedPkg)) {

                                // If several available packages are upgrades for the same
                                // installed one, the last match in the list wins.
                                installed2Upgrade.put(installedPkg, upgradePkg.getVersion());
                            }
                        }
                    }
                }
            }
        }

        return installed2Upgrade;
    }
}
