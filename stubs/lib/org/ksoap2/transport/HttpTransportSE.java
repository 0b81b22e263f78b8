// Stand-in for ksoap2-android's HttpTransportSE (not served by any registry): only the members this
// app calls. POSTs the envelope as SOAP 1.1 over java.net.HttpURLConnection and parses the answer
// (a Fault too, even with an HTTP error status) back into the envelope's bodyIn.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {

    private static final int TIMEOUT_MS = 20000;

    private final String url;

    /** When set, requestDump and responseDump keep the XML sent and received by the last call. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        if (soapAction == null) {
            soapAction = "\"\"";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlSerializer writer = Xml.newSerializer();
        writer.setOutput(out, "UTF-8");
        envelope.write(writer);
        writer.flush();
        byte[] request = out.toByteArray();
        requestDump = debug ? new String(request, StandardCharsets.UTF_8) : null;
        responseDump = null;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
            // The SOAP 1.1 SOAPAction and text/xml headers are sent whatever envelope.version
            // holds. For a VER12 envelope, ksoap2 sends application/soap+xml and no SOAPAction
            // header.
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream os = connection.getOutputStream()) {
                os.write(request);
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] response = readAll(in);
            if (debug) {
                responseDump = new String(response, StandardCharsets.UTF_8);
            }
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_ACCEPTED) {
                if (response.length > 0) {
                    parse(envelope, response);
                }
                return;
            }
            // An error status still carries a SOAP Fault (usually 500): read it into bodyIn.
            try {
                parse(envelope, response);
                if (envelope.bodyIn instanceof SoapFault) {
                    return;
                }
            } catch (XmlPullParserException | IOException notSoap) {
                envelope.bodyIn = null;
            }
            throw new IOException("HTTP request failed, HTTP status: " + status);
        } finally {
            connection.disconnect();
        }
    }

    private static void parse(SoapEnvelope envelope, byte[] response) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new ByteArrayInputStream(response), null);
        envelope.parse(parser);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        }
    }
}
