package com.fenralia.webpf.license;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a licence file: an XML document with the root element LICENSE whose leaf elements
 * (elements without child elements, at any depth) are named as the TAG_* constants and hold one
 * value each, e.g. &lt;USER_KIND&gt;astah_share&lt;/USER_KIND&gt;. Values are trimmed.
 */
public class LicenseLoader {

    /**
     * Clears the values held by LicenseManager and stores every leaf element under its element
     * name. Returns false, with no values stored, when the file cannot be read or its root is not
     * LICENSE.
     */
    public static boolean loadUserLicence(String path) {
        LicenseManager manager = LicenseManager.getInstance();
        manager.clearLicenseValue();
        try {
            for (Element e : readValues(path)) {
                manager.setLicenseValue(e.getTagName(), e.getTextContent().trim());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The body USER_SIGNATURE signs: every leaf element except USER_SIGNATURE, in document order,
     * written as &lt;NAME&gt;value&lt;/NAME&gt; with the trimmed value's &amp;, &lt; and &gt;
     * escaped, with nothing between the elements. So every loaded value is covered by the
     * signature and the layout of the file is not.
     */
    public static String loadUserLicenceBody(String path)
            throws ParserConfigurationException, SAXException, IOException {
        StringBuilder sb = new StringBuilder();
        for (Element e : readValues(path)) {
            String name = e.getTagName();
            if (LicenseVariables.TAG_USER_SIGNATURE.equals(name)) {
                continue;
            }
            String value = e.getTextContent().trim()
                    .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            sb.append('<').append(name).append('>').append(value).append("</").append(name).append('>');
        }
        return sb.toString();
    }

    private static List<Element> readValues(String path)
            throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory fc = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs.
        fc.setFeature("http://xml.org/sax/features/external-general-entities", false);
        fc.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        fc.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Element root = fc.newDocumentBuilder().parse(new File(path)).getDocumentElement();
        if (!LicenseVariables.TAG_COMMON_LICENSE.equals(root.getTagName())) {
            throw new IOException("Not a licence file: " + path);
        }
        List<Element> result = new ArrayList<Element>();
        NodeList elements = root.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element e = (Element) elements.item(i);
            if (!hasChildElement(e)) {
                result.add(e);
            }
        }
        return result;
    }

    private static boolean hasChildElement(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
        }
        return false;
    }
}
