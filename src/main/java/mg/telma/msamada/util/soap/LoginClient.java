/*
 * Performs a SOAP login call and turns its reply into a LoginResponse or a Dao exception. login
 * wraps requestLogin, which builds the envelope with the escaped user name and password, sends it
 * through the inherited invoke, and copies the parsed tags into the response. login then checks
 * the return code, passing a zero code through and turning any other code into an exception. It
 * maps transport and parsing failures onto DaoException or DaoFailureException, with localized
 * messages taken from the given Context.
 */
package mg.telma.msamada.util.soap;

import android.content.Context;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import mg.telma.msamada.MsaManager;
import mg.telma.msamada.R;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.dao.DaoFailureException;
import mg.telma.msamada.fault.DaoTimeoutException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginClient extends SoapClient {

    private static final Logger logger = LoggerFactory.getLogger(LoginClient.class);

    /**
     * Only a zero return code counts as success. Code 916 raises DaoTimeoutException, and every
     * other nonzero code, including the -22 set for a missing code, raises DaoException with the
     * server's message.
     */
    public LoginResponse login(Context context, String url, String userName, String password, String language) throws DaoException, DaoTimeoutException, DaoFailureException {
        try {
            LoginResponse response = requestLogin(context, url, userName, password, language);
            if (response.getReturnCode() != 0) {
                if (response.getReturnCode() == 916) {
                    throw new DaoTimeoutException(response.getReturnMessage());
                }
                throw new DaoException(response.getReturnMessage());
            } else {
                return response;
            }
        } catch (DaoTimeoutException e) {
            throw e;
        } catch (DaoException e) {
            throw e;
        } catch (SocketTimeoutException e) {
            throw new DaoException(context.getString(R.string.error_network_connection_login), e);
        } catch (SoapException e) {
            throw new DaoException(context.getString(R.string.error_call_webservice_introuvable), e);
        } catch (IOException e) {
            throw new DaoFailureException(e);
        } catch (Exception e) {
            throw new DaoException(context.getString(R.string.error_call_webservice_introuvable), e);
        }
    }

    /**
     * Escapes userName and password with escapeXml10 so characters such as < or & cannot break the
     * envelope; for instance a&b is sent as a&amp;b. The four tag names passed last are the ones
     * parseFields looks up in the reply.
     */
    protected LoginResponse requestLogin(Context context, String url, String userName, String password, String language) throws IOException {
        logger.debug("MSA : {}", url);
        logger.debug("MSA : {}", MsaManager.getInstance().getMvolaUrl());
        Map<String, String> fields =  invoke(context, url,"login",
                "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:mvol=\"" + MsaManager.getInstance().getMvolaUrl() + "\">" +
                    "    <soapenv:Header/>" +
                    "    <soapenv:Body>" +
                    "        <mvol:login soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                    "            <zLogin xsi:type=\"xsd:string\">" + StringEscapeUtils.escapeXml10(userName) + "</zLogin>" +
                    "            <zPassword xsi:type=\"xsd:string\">" + StringEscapeUtils.escapeXml10(password) + "</zPassword>" +
                    "            <zVersion xsi:type=\"xsd:string\">6.1</zVersion>" +
                    "        </mvol:login>" +
                    "    </soapenv:Body>" +
                "</soapenv:Envelope>", "iReturnCode", "zNamespace", "zRecepientMail", "zReturnMessage");

        LoginResponse response = new LoginResponse();

        // A missing or blank iReturnCode becomes -22, which is nonzero and so fails in login; a
        // present value is parsed as a base-10 int.
        String value = fields.get("iReturnCode");
        response.setReturnCode(StringUtils.isBlank(value) ? -22 : Integer.parseInt(value));
        response.setNamespace(fields.get("zNamespace"));
        // recipientMail becomes an empty string when the tag is absent, while namespace and
        // returnMessage stay null in that case.
        response.setRecipientMail(StringUtils.defaultString(fields.get("zRecepientMail")));
        response.setReturnMessage(fields.get("zReturnMessage"));
        return response;
    }

    /**
     * Plain holder filled by requestLogin; only the return code and message have getters here.
     */
    public static class LoginResponse {
        private int returnCode;
        private String namespace;
        private String recipientMail;
        private String returnMessage;

        public final int getReturnCode() {
            return this.returnCode;
        }

        public final String getReturnMessage() {
            return this.returnMessage;
        }


        public final void setReturnCode(int returnCode) {
            this.returnCode = returnCode;
        }

        public final void setNamespace(String namespace) {
            this.namespace = namespace;
        }

        public final void setRecipientMail(String recipientMail) {
            this.recipientMail = recipientMail;
        }

        public final void setReturnMessage(String returnMessage) {
            this.returnMessage = returnMessage;
        }
    }
}
