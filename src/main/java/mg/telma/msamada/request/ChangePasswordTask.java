/*
 * Changes a password through a ksoap2 SOAP call made in doInBackground. The returned SoapObject
 * goes to BaseStatusTask.onPostExecute, which reads its status code. The parameters come from the
 * execute arguments: login at index 0, new password at index 2 and an optional OTP at index 3.
 * Request dumps pass through Utilitaire.passwordFilter before they are logged.
 */
package mg.telma.msamada.request;

import android.content.Context;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.io.IOException;

import mg.telma.msamada.MsaManager;
import mg.telma.msamada.bean.MsaWebServiceParam;
import mg.telma.msamada.dao.DaoFailureException;
import mg.telma.msamada.util.Utilitaire;

import org.slf4j.LoggerFactory;

/**
 * Appel WS de changement de mot de passe
 */


public abstract class ChangePasswordTask extends BaseStatusTask {

    private Context context;

    protected ChangePasswordTask(Context context) {
        super(context);
        this.context = context;
        // Assigns the logger inherited from BaseStatusTask, which the base class needs for unknown
        // or missing status codes.
        logger = LoggerFactory.getLogger(getClass());
    }


    /**
     * Runs on the AsyncTask worker thread. Failures call onError directly from here and return
     * null, so onPostExecute then does nothing.
     */
    @Override
    protected SoapObject doInBackground(String... strings) {
        SoapObject result = null;

        MsaWebServiceParam wsParam = MsaManager.getInstance().getWebServiceParam();
        /*
        Appel de la méthode
         */
        SoapObject rpc = new SoapObject(wsParam.getWsdlNameSpace(),
                wsParam.getChangePasswordMethodName());

        //Ajout de chaque parametre
        if (MsaManager.getInstance().getMsaService().isNetworkAvailable(this.context)) {
            // Needs at least three arguments; index 1 is never read.
            rpc.addProperty("source", "MSA");
            rpc.addProperty("login", strings[0]);
            rpc.addProperty("password", strings[2]);
            rpc.addProperty("version", "6.1");
            // The otp property is always sent, as an empty string when index 3 is missing or null.
            if (strings.length >= 4 && strings[3] != null) {

                rpc.addProperty("otp", strings[3]);
            } else {
                rpc.addProperty("otp", "");
            }
        } else {
            // With no network, nothing is sent and the error is reported at once.
            this.onError(new DaoFailureException());
            return null;
        }
        String url = wsParam.getWsdlUrl();

        // Creation de l'enveloppe pour stocker la requete soap
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(rpc);

        HttpTransportSE transport = new HttpTransportSE(url);
        // With debug enabled, HttpTransportSE records requestDump and responseDump, which the log
        // lines below read.
        transport.debug = true;
        try {
            // sending SOAP Request to the server
            this.logger.info("Appel web service {} - url: {}", wsParam.getChangePasswordMethodName(), url);
            transport
                    .call(wsParam.getChangePasswordActionName(), envelope);
        } catch (Exception exception) {
            this.logger.info("{} Requête en erreur: {}", wsParam.getChangePasswordMethodName(), Utilitaire.passwordFilter(transport.requestDump));
            this.logger.error("{} Réponse: {}", wsParam.getChangePasswordMethodName(), exception.getMessage());
            this.onError(exception);
            return null;
        }
        // Only the request dump is filtered; the response dump is logged as received.
        String logRequest = Utilitaire.passwordFilter(transport.requestDump);
        // Get the SoapResult from the envelope body.
        Object response = envelope.bodyIn;

        // A SOAP fault is reported as an IOException, and result stays null.
        if (response instanceof SoapFault) {
            this.logger.info("{} Requête en erreur: {}", wsParam.getChangePasswordMethodName(), logRequest);
            this.logger.error("{} Réponse: Soap fault", wsParam.getChangePasswordMethodName());

            this.onError(new IOException());
        } else {

            result = (SoapObject) response;


            if (result == null) {
                this.logger.info("{} Requête en erreur: {}", wsParam.getChangePasswordMethodName(), logRequest );
                this.logger.error("{} Réponse: Null", wsParam.getChangePasswordMethodName());

                this.onError(new IOException());
            } else {
                this.logger.info("{} Requête {}", wsParam.getChangePasswordMethodName(), logRequest);
                this.logger.info("{} Réponse {}", wsParam.getChangePasswordMethodName(), transport.responseDump);
            }
        }

        // Non-null only when the body is a SoapObject; status interpretation then happens in
        // onPostExecute.
        return result;
    }
}
