/*
 * Fetches the status of a single account by msisdn through a SOAP call over OkHttp. It builds a
 * status object whose concrete class depends on the account_type returned. requestAccountStatus
 * checks that the network is available and that an account of the app's type exists, then posts
 * the envelope asynchronously. On a response, parseAccountStatus builds the object and also fills
 * the inherited responseXml field for logging. A "000" status is passed to onAccountStatus;
 * anything else goes to onError through toException.
 */
package mg.telma.msamada.request;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mg.telma.msamada.MsaManager;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.statuscompte.GPStatutCompte;
import mg.telma.msamada.bean.statuscompte.PMStatutCompte;
import mg.telma.msamada.bean.statuscompte.RASStatutCompte;
import mg.telma.msamada.bean.statuscompte.StatutCompteClient;
import mg.telma.msamada.dao.DaoFailureException;
import mg.telma.msamada.fault.DaoEmptyException;
import mg.telma.msamada.util.Utilitaire;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Appel WS de récupération du statut d'un compte
 */

public abstract class AccountStatusService extends BaseWebService{


    /**
     * Adds no state; the msisdn is passed per call to requestAccountStatus instead.
     */
    protected AccountStatusService(Context context){
        super(context);


    }


    /**
     * Returns null on a parse failure or a missing status_Code, and a "NULL_PARAM" object when any
     * element read here is missing. A non-"000" code gives a plain StatutCompteClient that carries
     * only the code and the reason.
     */
    private StatutCompteClient parseAccountStatus(Response response, String msisdn) {
        StatutCompteClient statutCompteClient = null;
        ResponseBody rb = response.body();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder  =  dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(rb.byteStream());
            responseXml = Utilitaire.getStringFromDocument(doc);

            if(doc.getElementsByTagName("status_Code").item(0) != null) {
                String statusCode = doc.getElementsByTagName("status_Code").item(0).getTextContent();
                String statusReason = doc.getElementsByTagName("status_Reason").item(0).getTextContent();

                if(statusCode.equals("000")) {

                    // account_type selects the subclass: "GP", "RAS" and "PM" read extra elements,
                    // and any other value falls to the base class.
                    String accountType = doc.getElementsByTagName("account_type").item(0).getTextContent();
                    // Définition du statut
                    switch (accountType){
                        case "GP":
                            // The GP branch requires status, status_Dossier and status_Dossier_Id;
                            // if any of them is absent, the result becomes NULL_PARAM.
                            statutCompteClient = new GPStatutCompte(statusCode, statusReason);

                            ((GPStatutCompte) statutCompteClient).setStatus(doc.getElementsByTagName("status").item(0).getTextContent());
                            ((GPStatutCompte) statutCompteClient).setStatusDossier(doc.getElementsByTagName("status_Dossier").item(0).getTextContent());
                            ((GPStatutCompte) statutCompteClient).setStatusDossierId(doc.getElementsByTagName("status_Dossier_Id").item(0).getTextContent());


                            // Récupération des pieces manquantes si le statu est non identifié
                            if(((GPStatutCompte) statutCompteClient).getStatus().equalsIgnoreCase("Non identifié")) {
                                // Only when the status equals "Non identifié", ignoring case, is
                                // the text of the last child of each piece_Manquante child joined
                                // with newlines. For example, pieces A, B and C give "A\nB\nC".
                                StringBuilder pieceManq = new StringBuilder();
                                NodeList pieceNodes = doc.getElementsByTagName("piece_Manquante").item(0).getChildNodes();
                                for(int i=0; i < pieceNodes.getLength(); i++) {
                                    pieceManq.append(pieceNodes.item(i).getLastChild().getTextContent());
                                    // The newline is skipped after the last piece, so the string
                                    // has no trailing separator.
                                    if(i != pieceNodes.getLength()-1)
                                        pieceManq.append("\n");
                                }
                                ((GPStatutCompte) statutCompteClient).setPiecesManquantes(pieceManq.toString());
                            }

                            break;
                        case "RAS":
                            // RAS and PM both read statusCIMS and statusKYC; PM also reads nom_PM.
                            statutCompteClient = new RASStatutCompte(statusCode, statusReason);

                            ((RASStatutCompte) statutCompteClient).setStatusCIMS(doc.getElementsByTagName("statusCIMS").item(0).getTextContent());
                            ((RASStatutCompte) statutCompteClient).setStatusKYC(doc.getElementsByTagName("statusKYC").item(0).getTextContent());

                            break;
                        case "PM":
                            statutCompteClient = new PMStatutCompte(statusCode, statusReason);

                            ((PMStatutCompte) statutCompteClient).setStatusCIMS(doc.getElementsByTagName("statusCIMS").item(0).getTextContent());
                            ((PMStatutCompte) statutCompteClient).setStatusKYC(doc.getElementsByTagName("statusKYC").item(0).getTextContent());
                            ((PMStatutCompte) statutCompteClient).setNomPM(doc.getElementsByTagName("nom_PM").item(0).getTextContent());
                            break;
                        default:
                            // An unknown account type still gets the common fields below, but no
                            // type-specific ones.
                            statutCompteClient = new StatutCompteClient(statusCode, statusReason);
                    }

                    // These setters run for every account type. The msisdn comes from the caller,
                    // not from the response, and subscriptionChannel, IdType_Id and IdNumber must
                    // all be present.
                    statutCompteClient.setMsisdn(msisdn);
                    statutCompteClient.setAccountType(accountType);
                    statutCompteClient.setSubscriptionChannel(doc.getElementsByTagName("subscriptionChannel").item(0).getTextContent());
                    statutCompteClient.setIdTypeId(doc.getElementsByTagName("IdType_Id").item(0).getTextContent());
                    statutCompteClient.setIdNumber(doc.getElementsByTagName("IdNumber").item(0).getTextContent());
                } else {
                    // Error codes keep only the code and the reason; toException maps them later.
                    statutCompteClient = new StatutCompteClient(statusCode, statusReason);
                }

            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Any missing element dereferenced above lands here instead of escaping into the
            // OkHttp callback.
            statutCompteClient = new StatutCompteClient("NULL_PARAM", null);
        }

        return statutCompteClient;
    }


   /**
    * The only value inserted into the envelope is the msisdn, placed between the msisdn tags as
    * given.
    */
   private  String buildSoapRequest(String msisdn) {
       return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap" + ".org/soap/envelope/\" " +
                "xmlns:urn=\"urn:telmaServices\"><soapenv:Header/><soapenv:Body>" +
                "<urn:tsARTGetInfoRequest><msisdn>"+msisdn+"</msisdn></urn" +
                ":tsARTGetInfoRequest></soapenv:Body></soapenv:Envelope>";
    }

    public  void requestAccountStatus(final String msisdn) {


        boolean isAuth = MsaManager.getInstance().getMsaService().isNetworkAvailable(getContext());
        Account[] accounts = AccountManager.get(getContext()).getAccountsByType("mg.telma.msa");

        if(!isAuth) {
            this.onError(new DaoFailureException());
            return;
        }

        if(accounts.length == 0) {
            this.onError(new DaoEmptyException());
            return;
        }


        // Built once and used both for the request body and for the log lines, including those
        // inside the callback.
        final String requestXml = buildSoapRequest(msisdn);
        RequestBody soapBody = RequestBody.create(IConstant.SOAP_MEDIA_TYPE, requestXml);
        // create a request
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(MsaManager.getInstance().getWsdlUrl())
                .post(soapBody)
                .addHeader("Content-Type", "application/xml")
                .build();

        logger.info("{} Requête {}", "urn:telmaServices/tsARTGetInfo" ,requestXml);

        // send request
        getHttpClient().newCall(request).enqueue(new Callback() {
            // Transport errors from OkHttp are handed to onError unchanged.
            @Override
            public void onFailure(Call call, IOException e) {
                logger.info("{} Requête en erreur: {}", "urn:telmaServices/tsARTGetInfo" ,requestXml);
                logger.error("{} Réponse: Soap fault ",  "urn:telmaServices/tsARTGetInfo" );
                onError(e);
            }


            @Override
            public void onResponse(Call call, Response response) {

                // The msisdn captured from the method argument is copied into the result, because
                // setMsisdn does not read it from the reply.
                StatutCompteClient statutCompteClient = parseAccountStatus(response, msisdn);
                logger.info("{} Réponse {}", "urn:telmaServices/tsARTGetInfo", responseXml);

                // A null result (parse failure) becomes a ServiceException in toException;
                // NULL_PARAM becomes a NetworkException.
                if(statutCompteClient != null && statutCompteClient.getStatusCode().equals("000")) {
                   onAccountStatus(statutCompteClient);
                } else {
                    onError(toException(statutCompteClient, false));
                }

            }
        });
    }



    /**
     * Runs on OkHttp's background callback thread and only for "000". The object's class follows
     * account_type, so callers may downcast to GPStatutCompte, RASStatutCompte or PMStatutCompte.
     */
    public abstract void onAccountStatus(StatutCompteClient statutCompteClient);
}
