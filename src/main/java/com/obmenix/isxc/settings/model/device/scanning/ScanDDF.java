package com.obmenix.isxc.settings.model.device.scanning;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A DDF whose OIDs the user can change: the user DDF that holds the
 * supplemental OIDs. Its XML is an APC_DDF with one device whose sensor
 * elements are the OIDs.
 */
public class ScanDDF {

	private static final String ROOT = "APC_DDF"; //$NON-NLS-1$
	private static final String DEVICE = "device"; //$NON-NLS-1$
	private static final String SENSOR = "sensor"; //$NON-NLS-1$

	private final String ddfId;
	private final String ddfName;
	private final String ddfRevision;
	private final List<ScanOID> scanOIDs = new ArrayList<ScanOID>();

	private ScanDDF(String ddfId, String ddfName, String ddfRevision) {
		this.ddfId = ddfId;
		this.ddfName = ddfName;
		this.ddfRevision = ddfRevision;
	}

	/**
	 * Reads a DDF from its XML.
	 *
	 * @throws IllegalArgumentException when the text is not a DDF
	 */
	public static ScanDDF fromXml(String xml) {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("not a DDF", e); //$NON-NLS-1$
		}
		if (!ROOT.equals(root.getTagName()) || root.getAttribute("ddfid").isEmpty()) { //$NON-NLS-1$
			throw new IllegalArgumentException("not a DDF"); //$NON-NLS-1$
		}
		ScanDDF ddf = new ScanDDF(root.getAttribute("ddfid"), root.getAttribute("ddfname"), //$NON-NLS-1$ //$NON-NLS-2$
				root.getAttribute("ddfversion")); //$NON-NLS-1$
		NodeList sensors = root.getElementsByTagName(SENSOR);
		for (int i = 0; i < sensors.getLength(); i++) {
			Element sensor = (Element) sensors.item(i);
			ScanOID oid = new ScanOID();
			oid.setDeviceId(sensor.getAttribute("ruleid")); //$NON-NLS-1$
			oid.setType(sensor.getAttribute("type")); //$NON-NLS-1$
			oid.setUnits(sensor.getAttribute("units")); //$NON-NLS-1$
			oid.setOID(sensor.getAttribute("oid")); //$NON-NLS-1$
			oid.setLabel(sensor.getAttribute("label")); //$NON-NLS-1$
			ddf.scanOIDs.add(oid);
		}
		return ddf;
	}

	public String getDDFId() {
		return ddfId;
	}

	/** The OIDs, in the DDF's order: the list itself. */
	public List<ScanOID> getScanOIDs() {
		return scanOIDs;
	}

	public void addScanOID(ScanOID oid) {
		scanOIDs.add(oid);
	}

	/** Removes the OID with this id. */
	public void removeScanOID(String id) {
		scanOIDs.removeIf(oid -> oid.getDeviceId().equals(id));
	}

	public String toXml() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(ROOT);
			root.setAttribute("ddfid", ddfId); //$NON-NLS-1$
			root.setAttribute("ddfname", ddfName); //$NON-NLS-1$
			root.setAttribute("ddfversion", ddfRevision); //$NON-NLS-1$
			root.setAttribute("canremove", "no"); //$NON-NLS-1$ //$NON-NLS-2$
			doc.appendChild(root);
			Element device = doc.createElement(DEVICE);
			device.setAttribute("deviceid", ddfId); //$NON-NLS-1$
			root.appendChild(device);
			for (ScanOID oid : scanOIDs) {
				Element sensor = doc.createElement(SENSOR);
				sensor.setAttribute("ruleid", oid.getDeviceId()); //$NON-NLS-1$
				sensor.setAttribute("type", oid.getType()); //$NON-NLS-1$
				sensor.setAttribute("units", oid.getUnits() == null ? "" : oid.getUnits()); //$NON-NLS-1$ //$NON-NLS-2$
				sensor.setAttribute("oid", oid.getOID()); //$NON-NLS-1$
				sensor.setAttribute("label", oid.getLabel()); //$NON-NLS-1$
				device.appendChild(sensor);
			}
			StringWriter out = new StringWriter();
			javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException("the DDF could not be written", e); //$NON-NLS-1$
		}
	}
}
