/*
 * Fetches the locality list from the server with a blocking Retrofit call, after checking network
 * availability through the app's service. With no network, DaoFailureException is thrown before
 * any request is built. An HTTP error status gives a plain Exception carrying the code. Transport
 * failures are rethrown as a new IOException without the original cause, and runtime errors from
 * the call or body conversion become a generic Exception.
 */
package mg.telma.msamada.service.sender;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;

import mg.telma.msamada.MsaManager;
import mg.telma.msamada.dao.DaoFailureException;
import mg.telma.msamada.rest.bean.locality.BodyResponseLocality;
import mg.telma.msamada.service.RestApi;
import mg.telma.msamada.service.RestClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalityWebService {

    private static final Logger LOG = LoggerFactory.getLogger(LocalityWebService.class);


    public BodyResponseLocality fetchLocalities(final Context context) throws Exception {

        LOG.info("Appel WS localite : getLocalisation");
        boolean internetConnexion = MsaManager.getInstance().getMsaService().isNetworkAvailable(context);
        if (!internetConnexion) {
            LOG.error("No internet connexion");
            throw new DaoFailureException("Aucune connexion internet");
        }

        RestApi restApi = RestClient.createService();

        Call<BodyResponseLocality> call = restApi.getLocalisation();

        Response<BodyResponseLocality> response;
        try {
            response = call.execute();
            if (!response.isSuccessful()) {
                LOG.error("Erreur appel WS - code : {}", response.code());
                // This is not an IOException or RuntimeException, so neither catch below
                // intercepts it and it leaves the method as thrown.
                throw new Exception("Reponse code " + response.code() + " du serveur");
            }
            return response.body();
        } catch (IOException e) {
            LOG.error("Erreur appel WS {}", e.getMessage());
            throw new IOException("Erreur de la connexion au serveur");
        } catch (RuntimeException e) {
            e.printStackTrace();
            LOG.error("Erreur appel WS {}", e.getMessage());
            throw new Exception("Erreur de la reponse du serveur");
        }

    }
}
