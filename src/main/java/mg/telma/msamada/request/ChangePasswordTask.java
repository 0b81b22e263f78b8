package mg.telma.msamada.request;

import android.content.Context;

import e.a.d_2;
import e.a.e.j;
import e.a.e.l;
import e.a.f.b_2;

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
        logger = LoggerFactory.getLogger(getClass());
    }


    @Override
    protected j doInBackground(String... strings) {
        j result = null;

        MsaWebServiceParam wsParam = MsaManager.getInstance().getWebServiceParam();
        /*
        Appel de la méthode
         */
        j rpc = new j(wsParam.getWsdlNameSpace(),
                wsParam.getChangePasswordMethodName());

        //Ajout de chaque parametre
        if (MsaManager.getInstance().getGenericDao().isAuthenticated(this.context)) {
            rpc.r("source", "MSA");
            rpc.r("login", strings[0]);
            rpc.r("password", strings[2]);
            rpc.r("version", "6.1");
            if (strings.length >= 4 && strings[3] != null) {

                rpc.r("otp", strings[3]);
            } else {
                rpc.r("otp", "");
            }
        } else {
            this.onError(new DaoFailureException());
            return null;
        }
        String url = wsParam.getWsdlUrl();

        // Creation de l'enveloppe pour stocker la requete soap
        l envelope = new l(110);
        envelope.m = true;
        envelope.d(rpc);

        b_2 transport = new b_2(url);
        transport.d = true;
        try {
            // sending SOAP Request to the server
            this.logger.info("Appel web service {} - url: {}", wsParam.getChangePasswordMethodName(), url);
            transport
                    .e(wsParam.getChangePasswordActionName(), envelope);
        } catch (Exception exception) {
            this.logger.info("{} Requête en erreur: {}", wsParam.getChangePasswordMethodName(), Utilitaire.passwordFilter(transport.e));
            this.logger.error("{} Réponse: {}", wsParam.getChangePasswordMethodName(), exception.getMessage());
            this.onError(exception);
            return null;
        }
        String logRequest = Utilitaire.passwordFilter(transport.e);
        // Get the SoapResult from the envelope body.
        Object response = envelope.a;

        if (response instanceof d_2) {
            this.logger.info("{} Requête en erreur: {}", wsParam.getChangePasswordMethodName(), logRequest);
            this.logger.error("{} Réponse: Soap fault", wsParam.getChangePasswordMethodName());

            this.onError(new IOException());
        } else {

            result = (j) response;


            if (result == null) {
                this.logger.info("{} Requête en erreur: {}", wsParam.getChangePasswordMethodName(), logRequest );
                this.logger.error("{} Réponse: Null", wsParam.getChangePasswordMethodName());

                this.onError(new IOException());
            } else {
                this.logger.info("{} Requête {}", wsParam.getChangePasswordMethodName(), logRequest);
                this.logger.info("{} Réponse {}", wsParam.getChangePasswordMethodName(), transport.f);
            }
        }

        return result;
    }
}
