package mg.telma.msamada.service;

import f.b_2;
import f.q.a_2;
import f.q.f_2;
import f.q.l;
import f.q.o;
import f.q.q;
import f.q.r;
import f.q.s;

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

/**
 * Paths have no leading slash and are relative to the base URL set in RestClient.
 */
public interface RestApi {

    /**
     * Envoi des demandes par l'appli Android.
     */
    @o("api/traiter_provisioning")
    b_2<ResponseBody> processProvisioning(@a_2 BodyRequestProvisioning requestBodyProvisioning);

    @f_2("api/check_provisioning/{id_msa}")
    b_2<ResponseBody> checkProvisioning(@s("id_msa") String idMsa);

    @f_2("getLocalisation")
    b_2<BodyResponseLocality> getLocalisation();

    @f_2("api/2tmv/check-msisdn/{msisdn}")
    b_2<BodyResponse2TMV> check2tmvMsisdn(@s("msisdn") String msisdn);

    @o("api/traiter_numero")
    b_2<BodyResponseDataQRScan> processNumber(@a_2 BodyRequestDataQRScan requestBodyNumber);

    /**
     * attributs maps part names to their bodies, and attachements carries the file parts sent
     * alongside them.
     */
    @l
    @o("tsART_SendPJ_PM?_wadl")
    b_2<ResponseBody> sendPjPm(@r Map<String, RequestBody> attributs, @q List<MultipartBody.Part> attachements);

    /**
     * The same attribute map as sendPjPm, but with no file parts.
     */
    @l
    @o("tsART_Register_2?_wadl")
    b_2<ResponseBody> registerCustomer(@r Map<String, RequestBody> attributs);

}
