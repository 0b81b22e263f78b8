/*
 * Calls the 2TMV check endpoint for one msisdn with a blocking Retrofit call and returns the
 * decoded body. A non-2xx status or a runtime error from the call becomes a checked Exception with
 * a generic message.
 */
package mg.telma.msamada.service.sender;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Response;

import mg.telma.msamada.rest.bean._2tmv.BodyResponse2TMV;
import mg.telma.msamada.service.RestApi;
import mg.telma.msamada.service.RestClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Check2TmvWebService {

    private static final Logger LOG = LoggerFactory.getLogger(Check2TmvWebService.class);


    public BodyResponse2TMV checkMsisdn2Tmv(final Context context, String msisdn) throws Exception {

        LOG.info("Appel WS check2TMV : api/2tmv/check-msisdn/" + msisdn);

        RestApi restApi = RestClient.createService();

        Call<BodyResponse2TMV> call = restApi.check2tmvMsisdn(msisdn);

        Response<BodyResponse2TMV> response;
        try {
            // execute blocks the calling thread. An IOException from it is not caught here and
            // propagates unchanged.
            response = call.execute();
            if (!response.isSuccessful()) {
                LOG.error("Erreur appel WS - code : {}", response.code());
                throw new Exception("Reponse code " + response.code() + " du serveur");
            }
            return response.body();
        } catch (RuntimeException e) {
            e.printStackTrace();
            LOG.error("Erreur appel WS {}", e.getMessage());
            throw new Exception("Erreur de la reponse du serveur");
        }

    }
}
