/*
 * Uploads a log file as a multipart form to the configured send-log URL with OkHttp and parses the
 * XML reply. uploadLog first checks that the network is up and that an mg.telma.msa account
 * exists, and reports either failure through onError before building any request. The call is
 * queued to run asynchronously. Its reply is parsed into a BaseReponse and the raw XML is kept in
 * responseXml for logging. Status 000 leads to onUploadSuccess; every other outcome goes to
 * onError through toException.
 */
package mg.telma.msamada.request;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mg.telma.msamada.MsaManager;
import mg.telma.msamada.bean.wsreponse.BaseReponse;
import mg.telma.msamada.dao.DaoFailureException;
import mg.telma.msamada.fault.DaoEmptyException;
import mg.telma.msamada.util.Utilitaire;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public abstract class LogUploader extends BaseWebService {

    /**
     * Media type of the file part, so the log goes out as UTF-8 markdown text.
     */
    public static final MediaType MARKDOWN_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");

    protected LogUploader(Context context) {
        super(context);
    }

    /**
     * Returns null when the reply has no status_Code element, and also when parsing throws,
     * because reponse is still null then. responseXml is set before the status check, so it holds
     * the reply even when null is returned.
     */
    private BaseReponse parseBaseResponse(Response response) {
        BaseReponse reponse = null;
        ResponseBody body = response.body();
        String statusCode = "";
        String statusReason = "";
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(body.byteStream());
            responseXml = Utilitaire.getStringFromDocument(document);
            // Whether status_Code exists is the only validity check; status_Reason is then read
            // with item(0) as well.
            boolean valid = document.getElementsByTagName("status_Code").item(0) != null;
            if (valid) {
                statusCode = document.getElementsByTagName("status_Code").item(0).getTextContent();
                statusReason = document.getElementsByTagName("status_Reason").item(0).getTextContent();
                reponse = new BaseReponse(statusCode, statusReason);
            } else {
                return null;
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return reponse;
    }

    public void uploadLog(final File file, final String msisdn) {
        boolean networkAvailable = MsaManager.getInstance().getMsaService().isNetworkAvailable(getContext());
        AccountManager am = AccountManager.get(getContext());

        final Account[] accounts = am.getAccountsByType("mg.telma.msa");
        // No network is reported as DaoFailureException and no account as DaoEmptyException,
        // checked in that order; both return before any request is built.
        if (!networkAvailable) {
            onError(new DaoFailureException());
            Log.e("send log", "if (!networkAvailable)");
            return;
        }
        if (accounts.length == 0) {
            onError(new DaoEmptyException());
            Log.e("send log", "if (accounts.length == 0)");
            return;
        }

        // The form has four fields: msisdn, the fixed channel MSA, the file name, and the file
        // content under logFile with the markdown type.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("msisdn", msisdn)
                .addFormDataPart("channel", "MSA")
                .addFormDataPart("name", file.getName())
                .addFormDataPart("logFile", file.getName(), RequestBody.create(MARKDOWN_TYPE, file))
                .build();

        Request request = new Request.Builder()
                .url(MsaManager.getInstance().getSendLogUrl())
                .post(body)
                .addHeader("Content-Type", "multipart/form-data")
                .build();

        logger.info("Début envoi fichier de log");
        logger.info("{} Requête {}", "tsART_SendLog", body);
        // enqueue returns at once, and OkHttp runs both callbacks on a background thread, not on
        // the caller's thread.
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.info("{} Requête en erreur: {}", "tsART_SendLog", body);
                logger.error("{} Réponse: Soap fault ", "urn:telmaServices/tsARTGetInfo");
                onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                BaseReponse baseReponse = parseBaseResponse(response);
                logger.info("{} Réponse {}", "tsART_SendLog", responseXml);
                // A null parse result, or any status other than 000, is passed to toException with
                // false as its second argument.
                if (baseReponse != null && baseReponse.getStatusCode().equals("000")) {
                    logger.info("Envoi fichier de log OK: success");
                    onUploadSuccess(baseReponse);
                } else {
                    onError(toException(baseReponse, false));
                }
            }
        });
    }

    public abstract void onUploadSuccess(BaseReponse baseReponse);
}
