/*
 * Shared base for the OkHttp SOAP calls. Each instance builds its own OkHttpClient with timeouts
 * from IConstant and, on Android 4.4 and below, a TLS 1.2 socket factory. It exposes that client
 * and the context to subclasses, holds the responseXml field their parsers write, and converts
 * response status codes into exceptions with toException.
 */
package mg.telma.msamada.request;

import android.content.Context;
import android.os.Build;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.wsreponse.BaseReponse;
import mg.telma.msamada.fault.DaoEmptyException;
import mg.telma.msamada.fault.DaoConflictException;
import mg.telma.msamada.fault.DaoTimeoutException;
import mg.telma.msamada.fault.ErrorDetailException;
import mg.telma.msamada.fault.NetworkException;
import mg.telma.msamada.fault.ServiceException;
import mg.telma.msamada.util.soap.Tls12SocketFactory;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base des appels de web service via OkHttp
 */

public abstract class BaseWebService {

    private OkHttpClient httpClient;

    /**
     * getClass() returns the runtime subclass, so log lines carry the concrete service's name.
     */
    Logger logger = LoggerFactory.getLogger(getClass());

    // Contexte de l'application
    private Context context;

    /**
     * Raw text of the last parsed response. Parsers write it and the response callback reads it
     * right after, so a later call on the same instance overwrites it.
     */
    protected String responseXml = null;

    protected BaseWebService(Context context) {
        this.context = context;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // KITKAT is API level 19. If the socket factory cannot be created, the error is only
        // logged and the client keeps OkHttp's default socket factory.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT) {
            try {
                builder.sslSocketFactory(new Tls12SocketFactory());
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
                logger.error("Erreur d'initialisation du TLS {}", e.getMessage());
            }
        }

        // All three timeouts are given in seconds.
        builder.readTimeout(IConstant.READ_TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(IConstant.WRITE_TIMEOUT, TimeUnit.SECONDS);
        builder.connectTimeout(IConstant.CONNECT_TIMEOUT, TimeUnit.SECONDS);

        httpClient = builder.build();
    }


    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public Context getContext() {
        return context;
    }

    protected abstract void onError(Exception result);

    /**
     * Convertit le status code de la réponse en exception
     */
    protected Exception toException(BaseReponse reponse, boolean isCreate) {

        Exception exception;
        if(reponse != null)
            switch (reponse.getStatusCode()) {
                case "900":
                    if(isCreate)
                        exception = new DaoConflictException(reponse.getStatusCode());
                    else
                        exception = new ServiceException();
                    break;
                case "911":
                    exception = new DaoConflictException(reponse.getStatusCode());
                    break;
                case "916":
                    exception = new DaoTimeoutException();
                    break;
                case "301":
                    exception = new ErrorDetailException("301");
                    break;
                // Only 303 copies the reason code into the exception message; 301 carries just its
                // code.
                case "303":
                    exception = new ErrorDetailException("303");
                    ((ErrorDetailException) exception).setMessage(reponse.getReasonCode());
                    break;
                case "NULL_PARAM":
                    exception = new NetworkException();
                    break;
                case "101":
                    exception = new DaoEmptyException();
                    break;
                default:
                    // Codes outside the explicit cases are conflicts only if KNOWN_CODE_ERROR
                    // lists them; otherwise the code is logged and a bare Exception is returned.
                    if (IConstant.KNOWN_CODE_ERROR.contains(reponse.getStatusCode())) {
                        exception = new DaoConflictException(reponse.getStatusCode());
                    } else {
                        logger.error("Unknown status code : " + reponse.getStatusCode());
                        exception = new Exception();
                    }
                    break;
            }
        else {
            exception = new ServiceException();
        }

        return exception;
    }
}
