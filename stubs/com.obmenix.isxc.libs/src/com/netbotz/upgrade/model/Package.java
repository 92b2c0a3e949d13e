/*
 * Stand-in for the upgrade library's Package: one installable package, read
 * from its package file (pkg.xml):
 *   <package id="isxc-server" version="5.3.0" description="ISX Central Server" directory="server">
 *     <requires id="isxc-os" version="5.0"/>
 *     <info type="notes" file="notes.html"/>
 *   </package>
 */
package com.netbotz.upgrade.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.netbotz.util.NBVersion;

public class Package {

    private final String id;
    private final NBVersion version;
    private final String description;
    private final String directory;
    private final Map<String, NBVersion> requires = new LinkedHashMap<String, NBVersion>();
    private final InfoSet infoSet = new InfoSet();

    public Package(File pkgXml) throws IOException {
        this(new FileInputStream(pkgXml));
    }

    /** Reads the package file from the stream and closes it. */
    public Package(InputStream pkgXml) throws IOException {
        try (InputStream in = pkgXml) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            if (!"package".equals(root.getTagName()) || root.getAttribute("id").isEmpty()) { //$NON-NLS-1$ //$NON-NLS-2$
                throw new IOException("Not a package file"); //$NON-NLS-1$
            }
            id = root.getAttribute("id"); //$NON-NLS-1$
            version = new NBVersion(root.getAttribute("version")); //$NON-NLS-1$
            description = root.getAttribute("description").isEmpty() ? id : root.getAttribute("description"); //$NON-NLS-1$ //$NON-NLS-2$
            directory = root.getAttribute("directory").isEmpty() ? id : root.getAttribute("directory"); //$NON-NLS-1$ //$NON-NLS-2$
            NodeList list = root.getElementsByTagName("requires"); //$NON-NLS-1$
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                requires.put(e.getAttribute("id"), new NBVersion(e.getAttribute("version"))); //$NON-NLS-1$ //$NON-NLS-2$
            }
            list = root.getElementsByTagName("info"); //$NON-NLS-1$
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                infoSet.add(new InfoFile(e.getAttribute("type"), e.getAttribute("file"))); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Invalid package file: " + e.getMessage(), e); //$NON-NLS-1$
        }
    }

    public String getId() {
        return id;
    }

    public NBVersion getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getDirectory() {
        return directory;
    }

    public InfoSet getInfoSet() {
        return infoSet;
    }

    /** True if this is a newer version of the installed package. */
    public boolean isUpgradeFor(Package installed) {
        return id.equals(installed.id) && version.compareTo(installed.version) > 0;
    }

    /** True if every package this one requires is among these, at its version or newer. */
    public boolean areDependenciesValid(Collection<Package> packages) {
        for (Map.Entry<String, NBVersion> required : requires.entrySet()) {
            boolean found = false;
            for (Package pkg : packages) {
                found |= pkg.id.equals(required.getKey()) && pkg.version.compareTo(required.getValue()) >= 0;
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return description + " " + version; //$NON-NLS-1$
    }
}
