/*
 * Base AsyncTask for ksoap2 calls: subclasses produce a SoapObject in doInBackground, and
 * onPostExecute reads its status_Code on the main thread. "000" leads to onSuccess; other codes
 * lead to onError with a matching exception type.
 */
package mg.telma.msamada.request;

import android.content.Context;
import android.os.AsyncTask;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

import javax.mail.AuthenticationFailedException;

import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.fault.DaoConflictException;
import mg.telma.msamada.fault.DaoTimeoutException;
import mg.telma.msamada.fault.ErrorDetailException;

import org.slf4j.Logger;

/**
 * Base class de contrôle de {@link SoapObject} reçue
 */
abstract class BaseStatusTask extends AsyncTask<String, Void, SoapObject> {

    /**
     * Left null here; subclasses must assign it, because the unknown-code and missing-code
     * branches log through it.
     */
    protected Logger logger;
    protected Context context;


    BaseStatusTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        // A null result triggers neither callback. In ChangePasswordTask every path that returns
        // null has already called onError.
        if (result != null) {
            if (result.hasProperty("status_Code")) {
                // Tester les status code
                String statusCode = (String) ((SoapPrimitive) result.getProperty("status_Code")).getValue();
                // 911 maps to AuthenticationFailedException and 916 to DaoTimeoutException. 301
                // and 303 map to ErrorDetailException, carrying status_Reason when present. Codes
                // listed in KNOWN_CODE_ERROR map to DaoConflictException, and anything else to a
                // plain Exception.
                switch (statusCode) {
                    case "000":
                        this.onSuccess(result);
                        break;
                    case "911":
                        this.onError(new AuthenticationFailedException());
                        break;
                    case "916":
                        this.onError(new DaoTimeoutException());
                        break;
                    case "301":
                    case "303":
                        ErrorDetailException err = new ErrorDetailException(statusCode);
                        if (result.hasProperty("status_Reason")) {
                            err.setMessage(result.getPropertyAsString("status_Reason"));
                        }
                        this.onError(err);
                        break;
                    default:

                        if (IConstant.KNOWN_CODE_ERROR.contains(statusCode)) {
                            this.onError(new DaoConflictException(statusCode));
                        } else {
                            logger.error("Unknown status code");
                            this.onError(new Exception());
                        }
                }
            } else {
                logger.error("Status_code missing");
                this.onError(new Exception());
            }
        }
    }


    protected abstract void onSuccess(SoapObject result);

    protected abstract void onError(Exception exc);
}
