package mg.telma.msamada.request;

import android.content.Context;
import android.os.AsyncTask;

import e.a.d_2;
import e.a.e.j;
import e.a.e.k;
import e.a.e.l;
import e.a.f.b_2;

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

public abstract class OtpTask extends AsyncTask<String, Void, j> {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    protected Context context;

    protected OtpTask(Context context) {
        this.context = context;
    }

    @Override
    protected j doInBackground(String... params) {

        j pathRequest = new j("urn:telmaServices", "tsARTGenerateOTPRequest");

        boolean networkAvailable = MsaManager.getInstance().getGenericDao().isNetworkAvailable(context);

        if (!networkAvailable) {
            onError(new DaoFailureException());

            return null;
        }

        pathRequest.r("msisdn", params[1]);
        pathRequest.r("version", "6.1");
        pathRequest.r("channel", "MSA");

        l envelope = new l(110);
        envelope.m = true;
        envelope.d(pathRequest);
        final String url = params[0];
        b_2 androidHttpTransport = new b_2(url);
        androidHttpTransport.d = true;
        final String SOAP_ACTION = MsaManager.getInstance().getOtpActionName();
        j res = null;
        try {
            log.info("Appel web service {} url: {}", "tsARTGenerateOTP", url);
            androidHttpTransport.e(SOAP_ACTION, envelope);
        } catch (Exception e) {
            log.info("{} Requête en erreur: {}", "tsARTGenerateOTP", Utilitaire.passwordFilter(androidHttpTransport.e));
            log.error("{} Réponse: {}", "tsARTGenerateOTP", e.getMessage());
            onError(e);
        }
        String strrequest = Utilitaire.passwordFilter(androidHttpTransport.e);
        Object res_ = envelope.a;
        if (res_ instanceof d_2) {
            // Un soapfault s'est produite
            log.info("{} Requête en erreur: {}", "tsARTGenerateOTP", strrequest);
            log.error("{} Réponse: Soap fault ", "tsARTGenerateOTP");
            onError(new IOException());
        } else {
            res = (j) res_;
        }
        if (res == null) {
            log.info("{} Requête en erreur: {}", "tsARTGenerateOTP", strrequest);
            log.error("{} Réponse: null", "tsARTGenerateOTP");
            onError(new IOException());
        }

        log.info("{} Requête {}", "tsARTGenerateOTP", strrequest);
        log.info("{} Réponse {}", "tsARTGenerateOTP", androidHttpTransport.f);

        return res;
    }

    @Override
    protected void onPostExecute(j result) {
        if (result != null) {
            if (result.A("status_Code")) {
                String statusCode = (String) ((k) result.x("status_Code")).t();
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

    protected abstract void onSuccess(j result);
}
