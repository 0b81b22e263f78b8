/*
 * Requests a one-time password for a phone number through a SOAP generateotp call and returns the
 * parsed reply. requestOtpSend wraps requestOtp, which sends the escaped msisdn with fixed channel
 * and version values through the inherited invoke. requestOtp then reads the return code,
 * namespace and message from the reply. requestOtpSend treats a zero code as success and converts
 * other codes and every failure into the same Dao exceptions, with the same localized messages,
 * that LoginClient uses.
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

public class OtpClient extends SoapClient {

    private static final Logger logger = LoggerFactory.getLogger(OtpClient.class);

    /**
     * Code 916 maps to DaoTimeoutException. Any other nonzero code, such as -22 for a missing
     * code, maps to DaoException carrying the reply's message, which is null when that tag was
     * absent.
     */
    public OtpResponse requestOtpSend(Context context, String url, String msisdn) throws DaoException, DaoTimeoutException, DaoFailureException {
        try {
            OtpResponse response = requestOtp(context, url, msisdn);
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
     * The msisdn is XML-escaped before insertion, and the namespace URI of the mvol prefix is read
     * from MsaManager on each call.
     */
    protected OtpResponse requestOtp(Context context, String url, String msisdn) throws IOException {
        logger.debug("MSA : {}", url);
        logger.debug("MSA : {}", MsaManager.getInstance().getMvolaUrl());
        Map<String, String> fields =  invoke(context, url, "generateotp",
                "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:mvol=\"" + MsaManager.getInstance().getMvolaUrl() + "\">" +
                        "    <soapenv:Header/>" +
                        "    <soapenv:Body>" +
                        "        <mvol:generateotp soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                        "<msisdn>"+ StringEscapeUtils.escapeXml10(msisdn) +"</msisdn><channel>MSA 6.1</channel><version>6.1</version>" +
                        "        </mvol:generateotp>" +
                        "    </soapenv:Body>" +
                        "</soapenv:Envelope>", "iReturnCode", "zNamespace", "zRecepientMail", "zReturnMessage");

        OtpResponse response = new OtpResponse();

        // A blank or missing iReturnCode yields -22, so requestOtpSend reports an error instead of
        // success.
        String value = fields.get("iReturnCode");
        response.setReturnCode(StringUtils.isBlank(value) ? -22 : Integer.parseInt(value));
        response.setNamespace(fields.get("zNamespace"));
        response.setReturnMessage(fields.get("zReturnMessage"));
        return response;
    }

    /**
     * Result holder filled by requestOtp; namespace is stored but has no getter.
     */
    public static class OtpResponse {
        private int returnCode;
        private String namespace;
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

        public final void setReturnMessage(String returnMessage) {
            this.returnMessage = returnMessage;
        }
    }
}
