/*
 * Retrofit interface describing the HTTP endpoints called relative to the base URL that RestClient
 * sets. Provisioning and number calls send a request bean as the body, lookups put an argument
 * into the path, and the two multipart calls send form fields from a map, with file parts only for
 * sendPjPm. ResponseBody results are left raw for the caller; the other types are converted by the
 * XML converter.
 */
package mg.telma.msamada.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

import java.util.List;
import java.util.Map;

import mg.telma.msamada.rest.bean.BodyRequestDataQRScan;
import mg.telma.msamada.rest.bean.BodyRequestProvisioning;
import mg.telma.msamada.rest.bean.BodyResponseDataQRScan;
import mg.telma.msamada.rest.bean._2tmv.BodyResponse2TMV;
import mg.telma.msamada.rest.bean.locality.BodyResponseLocality;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface RestApi {

    /**
     * Envoi des demandes par l'appli Android.
     */
    @POST("api/traiter_provisioning")
    Call<ResponseBody> processProvisioning(@Body BodyRequestProvisioning requestBodyProvisioning);

    /**
     * The {id_msa} segment is replaced by the idMsa argument.
     */
    @GET("api/check_provisioning/{id_msa}")
    Call<ResponseBody> checkProvisioning(@Path("id_msa") String idMsa);

    @GET("getLocalisation")
    Call<BodyResponseLocality> getLocalisation();

    @GET("api/2tmv/check-msisdn/{msisdn}")
    Call<BodyResponse2TMV> check2tmvMsisdn(@Path("msisdn") String msisdn);

    @POST("api/traiter_numero")
    Call<BodyResponseDataQRScan> processNumber(@Body BodyRequestDataQRScan requestBodyNumber);

    /**
     * Each map entry becomes a form part named by its key, and each list item is added as an
     * already built part.
     */
    @Multipart
    @POST("tsART_SendPJ_PM?_wadl")
    Call<ResponseBody> sendPjPm(@PartMap Map<String, RequestBody> attributs, @Part List<MultipartBody.Part> attachements);

    @Multipart
    @POST("tsART_Register_2?_wadl")
    Call<ResponseBody> registerCustomer(@PartMap Map<String, RequestBody> attributs);

}
