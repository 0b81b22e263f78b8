// Stand-in for the operator's servers (see OperatorServer): XML helpers shared by the handlers.
// Reads requests namespace-aware (matching elements by local name, so "urn:", default-namespace
// and unprefixed requests all work) and writes compact answers: no whitespace between elements
// (AccountInfoListService and AccountStatusService walk child nodes) and unprefixed field elements
// (the app's hand-written DOM readers look elements up by their qualified name).
package mg.telma.msamada.server;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Xml {

    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String URN = "urn:telmaServices";

    private Xml() {
    }

    static Document parse(byte[] body) throws Exception {
        try {
            return parse(body, true);
        } catch (org.xml.sax.SAXParseException e) {
            // e.g. the debug client's xmlns:mvol="" (mvolaUrl is empty in PROD): read it without
            // namespaces, names are then matched on what follows the prefix
            return parse(body, false);
        }
    }

    private static Document parse(byte[] body, boolean namespaceAware) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
    }

    /** The first element child of the SOAP Body (by local name), or null. */
    static Element bodyOperation(Document document) {
        Element body = firstDescendant(document.getDocumentElement(), "Body");
        return body == null ? null : firstChild(body);
    }

    static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    static List<Element> children(Element parent, String localName) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(name(n)))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static Element firstDescendant(Element root, String localName) {
        if (root == null) {
            return null;
        }
        if (localName.equals(name(root))) {
            return root;
        }
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element found = firstDescendant((Element) n, localName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Trimmed text of the first descendant with this local name; null when absent or xsi:nil. */
    static String text(Element root, String localName) {
        Element e = firstDescendant(root, localName);
        if (e == null || "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
            return null;
        }
        return e.getTextContent().trim();
    }

    static String name(Node n) {
        if (n.getLocalName() != null) {
            return n.getLocalName();
        }
        String qualified = n.getNodeName();
        return qualified.substring(qualified.indexOf(':') + 1);
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder b = new StringBuilder(s.length() + 8);
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /** {@code <k>v</k>} for every entry, in order; a value that is itself XML is passed through Raw. */
    static String fields(Map<String, ?> fields) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, ?> e : fields.entrySet()) {
            Object v = e.getValue();
            b.append('<').append(e.getKey()).append('>');
            b.append(v instanceof Raw ? ((Raw) v).xml : esc(v == null ? "" : v.toString()));
            b.append("</").append(e.getKey()).append('>');
        }
        return b.toString();
    }

    /**
     * A SOAP 1.1 answer: Envelope/Body/tns:{operation} (tns = urn:telmaServices) holding the
     * unprefixed fields. No Header: the strict SimpleXML envelopes only allow Header and Body.
     */
    static String soapAnswer(String operation, Map<String, ?> fields) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\">"
                + "<soapenv:Body>"
                + "<tns:" + operation + " xmlns:tns=\"" + URN + "\">"
                + fields(fields)
                + "</tns:" + operation + ">"
                + "</soapenv:Body></soapenv:Envelope>";
    }

    static String soapFault(String code, String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\"><soapenv:Body><soapenv:Fault>"
                + "<faultcode>soapenv:" + esc(code) + "</faultcode><faultstring>" + esc(message) + "</faultstring>"
                + "</soapenv:Fault></soapenv:Body></soapenv:Envelope>";
    }

    /** Marks a value already written as XML (nested elements). */
    static final class Raw {
        final String xml;

        Raw(String xml) {
            this.xml = xml;
        }

        @Override
        public String toString() {
            return xml;
        }
    }
}
