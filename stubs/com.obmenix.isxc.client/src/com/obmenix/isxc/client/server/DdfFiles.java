/*
 * Stand-in for the ISX Central server's DDF reader: DDF files (APC_DDF XML
 * documents), one by one or in .zip archives, from a file or downloaded from
 * the DDF update site. Shared by the SNMP and Modbus scanning stand-ins.
 */
package com.obmenix.isxc.client.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

final class DdfFiles {

    private DdfFiles() {
    }

    /**
     * The DDF texts of a file, or of the update site when the file is null, by entry name.
     *
     * @param updateUrl a URL, or a host whose site has the DDFs at webPath
     */
    static Map<String, String> read(String file, String updateUrl, String webPath) throws IOException {
        byte[] data;
        String name;
        if (file == null) {
            URL url = new URL(updateUrl.contains("://") ? updateUrl : "https://" + updateUrl + webPath); //$NON-NLS-1$ //$NON-NLS-2$
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            try (InputStream in = connection.getInputStream()) {
                data = in.readAllBytes();
            }
            name = url.getPath();
        } else {
            data = Files.readAllBytes(Paths.get(file));
            name = file;
        }
        Map<String, String> texts = new LinkedHashMap<>();
        if (data.length > 1 && data[0] == 'P' && data[1] == 'K') {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                    if (!entry.isDirectory() && entry.getName().toLowerCase().endsWith(".xml")) { //$NON-NLS-1$
                        texts.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
            }
        } else if (data.length > 0) {
            texts.put(Paths.get(name).getFileName().toString(), new String(data, StandardCharsets.UTF_8));
        }
        return texts;
    }

    /** The APC_DDF root element of the text, or null when it is not one. */
    static Element root(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
            Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                    .getDocumentElement();
            return "APC_DDF".equals(root.getTagName()) ? root : null; //$NON-NLS-1$
        } catch (Exception e) {
            return null;
        }
    }

    /** The revision of the DDF, when it is a whole number. */
    static String revision(Element root) {
        String revision = root == null ? "" : root.getAttribute("ddfversion"); //$NON-NLS-1$ //$NON-NLS-2$
        return revision.matches("\\d{1,9}") ? revision : null; //$NON-NLS-1$
    }

    /** Whether the DDF has an id, a name, a revision and at least one device. */
    static boolean isValid(Element root) {
        return root != null && !root.getAttribute("ddfid").isEmpty() && !root.getAttribute("ddfname").isEmpty() //$NON-NLS-1$ //$NON-NLS-2$
                && revision(root) != null && root.getElementsByTagName("device").getLength() > 0; //$NON-NLS-1$
    }
}
