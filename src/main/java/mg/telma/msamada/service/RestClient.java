/*
 * Creates RestApi instances. Each createService call builds a fresh OkHttpClient with connect,
 * write and read timeouts in seconds taken from IConstant, then a Retrofit using the base URL
 * passed through ServerSetting.apply and a Simple XML converter.
 */
package mg.telma.msamada.service;

import android.util.Log;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.util.ServerSetting;

public class RestClient {
    /**
     * Nothing is cached, so every call builds a new OkHttpClient and Retrofit.
     */
    public static RestApi createService() {
        return buildRetrofit().create(RestApi.class);
    }

    private static Retrofit buildRetrofit() {

        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        okHttpClient.connectTimeout(IConstant.CONNECT_TIMEOUT, TimeUnit.SECONDS);
        okHttpClient.writeTimeout(IConstant.WRITE_TIMEOUT, TimeUnit.SECONDS);
        okHttpClient.readTimeout(IConstant.READ_TIMEOUT, TimeUnit.SECONDS);

        OkHttpClient client = okHttpClient.build();

        Log.d("REGISTER CALLED------> ", "dossier :");

        // The literal ends with a slash, which Retrofit requires of a base URL so that the
        // relative paths in RestApi resolve under it.
        return new Retrofit.Builder()
                .baseUrl(ServerSetting.apply("https://sync.example/synchronizer/"))
                .client(client)
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .build();
    }
}
