/*
 * Logs a user in by posting a hand-built SOAP tsARTLoginRequest envelope to the configured WSDL
 * URL with OkHttp. login checks the network first, then builds the envelope from the escaped
 * username, password and OTP, logs a filtered copy and queues the call. The reply is parsed into a
 * LoginReponse holding the status, reason, version end date and profile type. Status 000 calls
 * onLoginSuccess; anything else goes to onError through toException with true as its second
 * argument.
 */
package mg.telma.msamada.request;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mg.telma.msamada.MsaManager;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.wsreponse.LoginReponse;
import mg.telma.msamada.dao.DaoFailureException;
import mg.telma.msamada.util.Utilitaire;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public abstract class LoginRequest extends BaseWebService {

    Logger log = LoggerFactory.getLogger(getClass());

    protected LoginRequest(Context context) {
        super(context);
    }

    /**
     * Returns null only when status_Code is missing. If a parser or SAX exception is thrown, the
     * fields stay empty strings and a LoginReponse with an empty status is still returned, which
     * login treats as an error because the status is not 000. An IOException is passed up to the
     * OkHttp callback.
     */
    private LoginReponse parseLoginResponse(Response response) throws IOException {
        LoginReponse reponse = null;
        ResponseBody body = response.body();
        String statusCode = "";
        String statusReason = "";
        String dateEndValidity = "";
        String profileType = "";
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(body.byteStream());
            // responseXml is updated only after this check, so for a reply without status_Code it
            // keeps its earlier value.
            boolean valid = document.getElementsByTagName("status_Code").item(0) != null;
            if (!valid) {
                return null;
            }

            responseXml = Utilitaire.getStringFromDocument(document);

            statusCode = document.getElementsByTagName("status_Code").item(0).getTextContent();
            statusReason = document.getElementsByTagName("status_Reason").item(0).getTextContent();
            // All four elements are read with item(0), so a reply that has status_Code but lacks
            // one of the others throws a NullPointerException, which the catches here do not
            // handle.
            dateEndValidity = document.getElementsByTagName("version_EndDate_Validity").item(0).getTextContent();
            profileType = document.getElementsByTagName("profile_type").item(0).getTextContent();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        reponse = new LoginReponse(statusCode, statusReason, dateEndValidity, profileType);

        return reponse;
    }

    /**
     * Values are escaped before they go in, so a character such as & or < in a password keeps the
     * XML well formed; for example a&b becomes a&amp;b. A null value shows up as the text null
     * through string concatenation.
     */
    private static String buildLoginEnvelope(String username, String password, String otp) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:telmaServices\"><soapenv:Header/><soapenv:Body><urn:tsARTLoginRequest>" +
                "<source>MSA</source>" +
                "<version>6.1</version>" +
                "<login>" + escapeXml(username) + "</login>" +
                "<password>" + escapeXml(password) + "</password>" +
                "<otp>" + escapeXml(otp) + "</otp>" +
                "</urn:tsARTLoginRequest>\n</soapenv:Body></soapenv:Envelope>";
    }

    // Echappe les caracteres speciaux XML des valeurs inserees dans l'enveloppe
    private static String escapeXml(String value) {
        // htmlEncode turns <, >, & and both quote characters into entities.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    public void login(final String username, final String password, final String otp) {

        boolean networkAvailable = MsaManager.getInstance().getMsaService().isNetworkAvailable(getContext());

        // With no network the failure is a DaoFailureException and no request is built.
        if (!networkAvailable) {
            onError(new DaoFailureException());
            return;
        }

        RequestBody requestBody = RequestBody.create(IConstant.SOAP_MEDIA_TYPE, buildLoginEnvelope(username, password, otp));
        Request request = new Request.Builder()
                .url(MsaManager.getInstance().getWsdlUrl())
                .post(requestBody)
                .addHeader("Content-Type", "application/xml")
                .build();

        // The envelope is built again here only for the log, after going through passwordFilter;
        // the request body built above is the one that is sent.
        log.info("{} Requête {}", "tsARTLogin", Utilitaire.passwordFilter(Utilitaire.passwordFilter(buildLoginEnvelope(username, password, otp))));
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log.info("{} Requête en erreur: {}", "tsARTLogin", Utilitaire.passwordFilter(buildLoginEnvelope(username, password, otp)));
                log.error("{} Réponse: Soap fault ", "tsARTLogin");
                onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LoginReponse loginReponse = parseLoginResponse(response);
                log.info("{} Réponse {}", "tsARTLogin", responseXml);
                if (loginReponse != null && loginReponse.getStatusCode().equals("000")) {
                    onLoginSuccess(loginReponse);
                } else {
                    onError(toException(loginReponse, true));
                }
            }
        });
    }

    public abstract void onLoginSuccess(LoginReponse loginResponse);
}
