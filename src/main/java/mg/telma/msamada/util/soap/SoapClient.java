/*
 * Sends a SOAP envelope as an HTTP POST and extracts the text of selected reply elements into a
 * map. invoke builds a fresh HttpClient from createHttpClient for every call and sets timeouts and
 * headers. Its response handler returns the body for status 200 and throws SoapException
 * otherwise. The body then goes to parseFields, a plain string search that needs each wanted
 * element to carry an xsi:type attribute. Subclasses build the envelope and interpret the map.
 */
package mg.telma.msamada.util.soap;

import android.content.Context;

import java.io.IOException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapClient {

    private static final Logger logger = LoggerFactory.getLogger(SoapClient.class);

    /**
     * Returns a map keyed by the given tag names, in which keys whose element is missing are
     * simply absent. IOExceptions, including SoapException, propagate to the caller. Any other
     * exception is logged and leaves the body empty, so the returned map is empty.
     */
    protected Map<String, String> invoke(Context context, final String url, final String method, String xmlEntity, final String... tagNames) throws IOException {
        HttpClient httpclient = createHttpClient();
        HttpParams httpParams = httpclient.getParams();
        // Both the connect and the read timeout are 30000 ms, i.e. 30 seconds; exceeding the read
        // timeout surfaces as a SocketTimeoutException.
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        HttpProtocolParams.setUseExpectContinue(httpclient.getParams(), true);
        HttpClientParams.setRedirecting(httpParams, true);
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("Accept-Encoding", "gzip,deflate");
        httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
        // The SOAPAction header is the url followed by &method= and the method name, so a login
        // call ends in &method=login.
        httppost.setHeader("SOAPAction", url + "&method=" + method);
        httppost.setEntity(new StringEntity(xmlEntity, "UTF-8"));
        // Create a response handler
        ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
            // Status 200 with a body returns the body text, and status 200 without an entity
            // returns an empty string. Any other status throws SoapException with the code and
            // reason phrase.
            public String handleResponse(final HttpResponse response) throws IOException {
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entitySR = response.getEntity();
                    if (entitySR != null) {
                        StringBuilder sb = new StringBuilder();
                        byte[] entityTab = EntityUtils.toByteArray(entitySR);
                        sb.append(new String(entityTab, 0, entityTab.length));

                        logger.info(" Réponse à l'appel du web service.  Methode: {} url: {} statut: {} retour: {}", method, url, response.getStatusLine().getStatusCode(), sb.toString());

                        return sb.toString();
                    } else {
                        logger.info(" Réponse à l'appel du web service.  Méthode {} url: {} statut http : {}", method, url, response.getStatusLine().getStatusCode());
                        return "";
                    }
                } else {
                    // Any status other than 200, including other 2xx codes, is treated as an
                    // error.
                    StatusLine statusLine = response.getStatusLine();
                    String exception = "Erreur HTTP " + statusLine.getStatusCode() + " Raison: " + statusLine.getReasonPhrase();
                    logger.info(" Erreur lors de l'appel du web service.  Méthode {} url: {} statut http: {} raison: {}", method, url, statusLine.getStatusCode(), statusLine.getReasonPhrase());

                    HttpEntity entitySR = response.getEntity();

                    if (entitySR != null) {
                        StringBuilder sb = new StringBuilder();
                        byte[] entityTab = EntityUtils.toByteArray(entitySR);
                        sb.append(new String(entityTab, 0, entityTab.length));
                    }

                    throw new SoapException(exception);
                }
            }
        };
        String responseBody = "";
        try {
            logger.info(" Appel du web service. Méthode: {}  url: {}", method, url);

            // execute applies the handler, so a SoapException thrown there arrives in the catch
            // below as an IOException.
            responseBody = httpclient.execute(httppost, responseHandler);
        } catch (Exception e) {
            logger.error(" Erreur lors de l'appel du web service.  Méthode: {} url: {} erreur: {}",method, url, e.getMessage());

            // ClientProtocolException is itself an IOException, so both branches rethrow the
            // original exception. Only non-IO exceptions fall through, with responseBody still
            // empty.
            if (e instanceof ClientProtocolException) {
                throw (ClientProtocolException) e;
            } else if (e instanceof IOException) {
                throw (IOException) e;
            }
        }
        return parseFields(responseBody, tagNames);
    }

    /**
     * Registers plain sockets on port 80 and the default SSL factory on 443 behind a thread-safe
     * connection manager, using HTTP/1.1 and a UTF-8 content charset. If any of this throws, it
     * falls back to a DefaultHttpClient with default settings.
     */
    public HttpClient createHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            logger.debug("MSA - {}", e);

            return new DefaultHttpClient();
        }
    }

    /**
     * For each tag it finds the first occurrence of <tag xsi:type="xsd:, skips to the next "> and
     * takes the text up to the next </. For <iReturnCode xsi:type="xsd:int">0</iReturnCode> the
     * value is "0". Elements without an xsi:type attribute are not found, and an empty body yields
     * an empty map.
     */
    protected Map<String, String> parseFields(String xmlEntity, String... tagNames) {
        Map<String, String> fields = new HashMap<>();

        for (String t : tagNames) {
            String search = "<" + t + " xsi:type=\"xsd:";
            int pos = xmlEntity.indexOf(search);
            if (pos >= 0) {
                pos = xmlEntity.indexOf("\">", pos + search.length());
                if (pos >= 0) {
                    // Skips the two characters of "> so the value starts at the element's text.
                    pos +=2;
                    int pos2 = xmlEntity.indexOf("</", pos);
                    if (pos2 >= 0) {
                        fields.put(t, xmlEntity.substring(pos, pos2));
                    }
                }
            }
        }
        return fields;
    }
}
