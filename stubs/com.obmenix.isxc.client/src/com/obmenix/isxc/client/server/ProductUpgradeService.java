/*
 * Stand-in for the ISX Central server's product upgrades: the installed
 * packages and the uploaded bundles are kept in memory as their package files
 * (pkg.xml); a bundle is read from the .zip the client names (no network).
 */
package com.obmenix.isxc.client.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.netbotz.upgrade.model.Package;
import com.netbotz.upgrade.model.UpgradeBundle;
import com.obmenix.isxc.settings.model.productupgrade.IProductUpgradeService;
import com.obmenix.isxc.settings.model.productupgrade.PackageDetails;

public class ProductUpgradeService implements IProductUpgradeService {

    private static final String PKG_XML = "pkg.xml"; //$NON-NLS-1$

    /** Package id → package file, installed. */
    private final Map<String, byte[]> installed = new LinkedHashMap<>();
    /** Bundle name → package file, uploaded and valid, not installed yet. */
    private final Map<String, byte[]> uploaded = new LinkedHashMap<>();
    /** Package id → package file, read from the last legacy package list. */
    private final Map<String, byte[]> available = new LinkedHashMap<>();

    public ProductUpgradeService() {
        installed.put("isxc-server", pkgXml("isxc-server", "5.2.0", "ISX Central Server")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        installed.put("isxc-ddf", pkgXml("isxc-ddf", "5.2.0.41", "ISX Central Device Definitions")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private static byte[] pkgXml(String id, String version, String description) {
        return String.format("<package id=\"%s\" version=\"%s\" description=\"%s\"/>", id, version, description) //$NON-NLS-1$
                .getBytes(StandardCharsets.UTF_8);
    }

    private static Package read(byte[] pkgXml) {
        try {
            return new Package(new ByteArrayInputStream(pkgXml));
        } catch (IOException e) {
            throw new IllegalStateException(e); // only valid package files are kept
        }
    }

    private static List<Package> read(Iterable<byte[]> files) {
        List<Package> packages = new ArrayList<>();
        files.forEach(f -> packages.add(read(f)));
        return packages;
    }

    @Override
    public synchronized PackageDetails getPackages() {
        return new PackageDetails(read(installed.values()), read(uploaded.values()));
    }

    @Override
    public synchronized UpgradeBundle uploadBundle(String zipPath, String taskLabel) {
        String name = new File(zipPath).getName();
        byte[] pkgXml;
        try (ZipFile zip = new ZipFile(zipPath)) {
            ZipEntry entry = zip.stream().filter(e -> e.getName().endsWith(PKG_XML)).findFirst().orElse(null);
            if (entry == null) {
                return new UpgradeBundle(name, false, name + " holds no package file (pkg.xml)."); //$NON-NLS-1$
            }
            pkgXml = zip.getInputStream(entry).readAllBytes();
        } catch (IOException e) {
            return new UpgradeBundle(name, false, name + " is not an upgrade bundle: " + e.getMessage()); //$NON-NLS-1$
        }
        Package pkg;
        try {
            pkg = new Package(new ByteArrayInputStream(pkgXml));
        } catch (IOException e) {
            return new UpgradeBundle(name, false, e.getMessage());
        }
        List<Package> current = read(installed.values());
        for (Package old : current) {
            if (old.getId().equals(pkg.getId()) && !pkg.isUpgradeFor(old)) {
                return new UpgradeBundle(name, false, pkg + " is not newer than the installed " + old + "."); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        if (!pkg.areDependenciesValid(current)) {
            return new UpgradeBundle(name, false, pkg + " requires packages that are not installed."); //$NON-NLS-1$
        }
        uploaded.put(name, pkgXml);
        return new UpgradeBundle(name, true, null);
    }

    @Override
    public synchronized boolean installBundle(String name) {
        byte[] pkgXml = uploaded.remove(name);
        if (pkgXml != null) {
            installed.put(read(pkgXml).getId(), pkgXml);
        }
        return pkgXml != null;
    }

    @Override
    public synchronized List<Package> getAvailablePackages(String lstName, String directory) throws IOException {
        available.clear();
        for (String line : Files.readAllLines(new File(directory, lstName).toPath())) {
            if (!line.isBlank()) {
                byte[] pkgXml = Files.readAllBytes(new File(new File(directory, line.trim()), PKG_XML).toPath());
                available.put(new Package(new ByteArrayInputStream(pkgXml)).getId(), pkgXml);
            }
        }
        return read(available.values());
    }

    @Override
    public synchronized boolean installPackages(List<String> packageIds, boolean restart) {
        if (!available.keySet().containsAll(packageIds)) {
            return false;
        }
        packageIds.forEach(id -> installed.put(id, available.get(id)));
        return true;
    }
}
