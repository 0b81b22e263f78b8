/*
 * Requests a one-time password by calling tsARTGenerateOTP through ksoap2 inside an AsyncTask.
 * execute takes the service URL and the MSISDN as its two parameters. doInBackground builds and
 * sends the SOAP request, then returns the response object, or returns null after reporting the
 * failure to onError. onPostExecute reads status_Code on the UI thread and maps it to onSuccess or
 * to one of several exceptions passed to onError. It ignores a null result, because every path
 * that returns null has already called onError.
 */
package mg.telma.msamada.request;

import android.content.Context;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.io.IOException;
import java.util.Arrays;

import mg.telma.msamada.MsaManager;
import mg.telma.msamada.dao.DaoFailureException;
import mg.telma.msamada.fault.DaoTimeoutException;
import mg.telma.msamada.fault.ErrorDetailException;
import mg.telma.msamada.util.Utilitaire;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OtpTask extends AsyncTask<String, Void, SoapObject> {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    protected Context context;

    protected OtpTask(Context context) {
        this.context = context;
    }

    @Override
    protected SoapObject doInBackground(String... params) {

        SoapObject pathRequest = new SoapObject("urn:telmaServices", "tsARTGenerateOTPRequest");

        boolean networkAvailable = MsaManager.getInstance().getMsaService().isNetworkAvailable(context);

        if (!networkAvailable) {
            // Errors reported from doInBackground reach onError on the background thread, unlike
            // those from onPostExecute.
            onError(new DaoFailureException());

            return null;
        }

        pathRequest.addProperty("msisdn", params[1]);
        pathRequest.addProperty("version", "6.1");
        pathRequest.addProperty("channel", "MSA");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(pathRequest);
        final String url = params[0];
        HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
        // With debug on, the transport keeps requestDump and responseDump, which the log lines
        // below read.
        androidHttpTransport.debug = true;
        final String SOAP_ACTION = MsaManager.getInstance().getOtpActionName();
        SoapObject res = null;
        try {
            log.info("Appel web service {} url: {}", "tsARTGenerateOTP", url);
            androidHttpTransport.call(SOAP_ACTION, envelope);
        } catch (Exception e) {
            log.info("{} Requête en erreur: {}", "tsARTGenerateOTP", Utilitaire.passwordFilter(androidHttpTransport.requestDump));
            log.error("{} Réponse: {}", "tsARTGenerateOTP", e.getMessage());
            onError(e);
            return null;
        }
        String logRequest = Utilitaire.passwordFilter(androidHttpTransport.requestDump);
        Object response = envelope.bodyIn;
        // A SOAP fault is reported as a plain IOException and its details are not passed on.
        if (response instanceof SoapFault) {
            // Un soapfault s'est produite
            log.info("{} Requête en erreur: {}", "tsARTGenerateOTP", logRequest);
            log.error("{} Réponse: Soap fault ", "tsARTGenerateOTP");
            onError(new IOException());
            return null;
        } else {
            res = (SoapObject) response;
        }
        // A null body is reported and then returned as null, so onPostExecute does nothing more
        // with it.
        if (res == null) {
            log.info("{} Requête en erreur: {}", "tsARTGenerateOTP", logRequest);
            log.error("{} Réponse: null", "tsARTGenerateOTP");
            onError(new IOException());
        }

        log.info("{} Requête {}", "tsARTGenerateOTP", logRequest);
        log.info("{} Réponse {}", "tsARTGenerateOTP", androidHttpTransport.responseDump);

        return res;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        // Status mapping: 000 is success; 100 gives an ErrorDetailException with no code; 916
        // gives a DaoTimeoutException; 900, 101, 102, 913, 103 or 104 give an ErrorDetailException
        // that carries the code, so 913 becomes ErrorDetailException("913"). Any other code, or a
        // missing status_Code, gives a plain Exception.
        if (result != null) {
            if (result.hasProperty("status_Code")) {
                // The cast assumes status_Code arrives as a SoapPrimitive whose value is a String.
                String statusCode = (String) ((SoapPrimitive) result.getProperty("status_Code")).getValue();
                if (StringUtils.equals(statusCode, "000")) {
                    onSuccess(result);
                } else if (StringUtils.equals(statusCode, "100")) {
                    onError(new ErrorDetailException());
                } else if (StringUtils.equals(statusCode, String.valueOf(916))) {
                    onError(new DaoTimeoutException());
                } else if (Arrays.asList("900", "101", "102", "913", "103", "104").contains(statusCode)) {
                    onError(new ErrorDetailException(statusCode));
                } else {
                    onError(new Exception());
                }
            } else {
                log.error("Status_code missing");
                onError(new Exception());
            }
        }
    }

    protected abstract void onError(Exception e);

    protected abstract void onSuccess(SoapObject result);
}
