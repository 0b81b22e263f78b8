// Stand-in for ksoap2-android's SoapSerializationEnvelope (not served by any registry): only the
// members this app calls. Writes a SoapObject request body (with dotNet, in the request's default
// namespace) and reads the response body into SoapObject / SoapPrimitive values.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET style: request and parameters in the request's namespace, declared as the default one. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut instanceof SoapObject) {
            SoapObject request = (SoapObject) bodyOut;
            String ns = request.namespace == null ? "" : request.namespace;
            if (dotNet) {
                writer.setPrefix("", ns);
            } else if (!ns.isEmpty()) {
                writer.setPrefix("n0", ns);
            }
            writer.startTag(ns, request.name);
            writeProperties(writer, request, dotNet ? ns : "");
            writer.endTag(ns, request.name);
        }
    }

    private void writeProperties(XmlSerializer writer, SoapObject object, String ns) throws IOException {
        for (int i = 0; i < object.names.size(); i++) {
            String name = object.names.get(i);
            Object value = object.values.get(i);
            writer.startTag(ns, name);
            if (value == null) {
                writer.attribute(XSI, "nil", "true");
            } else if (value instanceof SoapObject) {
                writeProperties(writer, (SoapObject) value, ns);
            } else {
                String type = value instanceof String ? "string" : value instanceof Integer ? "int"
                        : value instanceof Long ? "long" : value instanceof Boolean ? "boolean" : null;
                if (type != null) {
                    writer.attribute(XSI, "type", "d:" + type);
                }
                writer.text(value.toString());
            }
            writer.endTag(ns, name);
        }
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = readElement(parser, true);
    }

    /**
     * Parser on a start tag, left on its end tag: a SoapObject if it has child elements (or if
     * asObject), else a SoapPrimitive of its text (null if i:nil).
     */
    private Object readElement(XmlPullParser parser, boolean asObject)
            throws IOException, XmlPullParserException {
        String ns = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = asObject ? new SoapObject(ns, name) : null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(ns, name);
                }
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser, false));
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.ENTITY_REF
                    || event == XmlPullParser.CDSECT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
        if (object != null) {
            return object;
        }
        return nil ? null : new SoapPrimitive(ns, name, text.toString());
    }
}
