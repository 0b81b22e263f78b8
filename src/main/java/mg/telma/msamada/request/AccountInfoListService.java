/*
 * Sends a SOAP request asking for the status of a list of accounts, and hands the parsed
 * per-number results to a subclass. requestInfoList first checks that the network is available and
 * that at least one account of the app's type exists. It then builds the envelope from the items
 * given to the constructor and posts it asynchronously with OkHttp. When the response arrives,
 * parseInfoList turns it into a ListStatusReponse. A status code of "000" leads to onInfoList; any
 * other outcome, including a null parse result, goes through toException to onError. Parsing also
 * stores the raw response text in the inherited responseXml field, which the callback then logs.
 */
package mg.telma.msamada.request;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mg.telma.msamada.MsaManager;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.account.InfoListReponseItem;
import mg.telma.msamada.bean.account.InfoListRequestItem;
import mg.telma.msamada.bean.wsreponse.ListStatusReponse;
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
 * Appel WS de récupération des informations d'une liste de comptes
 */

public abstract class AccountInfoListService extends BaseWebService{

    /**
     * Source of the account_list entries in the envelope; when null, the envelope is sent with no
     * entries.
     */
    private List<InfoListRequestItem> requestItems;


    protected AccountInfoListService(Context context, List<InfoListRequestItem> requestItems){
        super(context);
        this.requestItems = requestItems;


    }


    /**
     * Returns null when the XML cannot be parsed or has no status_Code element. A
     * NullPointerException raised by any other missing element yields a "NULL_PARAM" response,
     * which toException maps to a NetworkException.
     */
    private ListStatusReponse parseInfoList(Response response) {
        ListStatusReponse listStatusReponse = null;
        ResponseBody rb = response.body();
        List<InfoListReponseItem> infoListReponseItems = new ArrayList<>();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder  =  dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(rb.byteStream());
            // Stored on the instance so that onResponse can log it after parsing returns.
            responseXml = Utilitaire.getStringFromDocument(doc);

            // item(0) returns null when the tag is absent, so a reply without status_Code skips
            // everything and the method returns null.
            if(doc.getElementsByTagName("status_Code").item(0) != null) {
                String statusCode = doc.getElementsByTagName("status_Code").item(0).getTextContent();
                // status_Reason is read without a check; when it is absent the
                // NullPointerException ends in the NULL_PARAM branch.
                String statusReason = doc.getElementsByTagName("status_Reason").item(0).getTextContent();

                if(statusCode.equals("000")) {
                    // Each child of the first accountListDetails element counts as one entry: its
                    // first child gives the msisdn and its last child the status. A child with no
                    // children of its own, such as a whitespace text node, makes getFirstChild
                    // return null and ends in the NULL_PARAM branch.
                    NodeList itemList = doc.getElementsByTagName("accountListDetails").item(0).getChildNodes();

                  for(int i=0; i < itemList.getLength(); i++) {
                      String msisdn = itemList.item(i).getFirstChild().getTextContent();
                      String status = itemList.item(i).getLastChild().getTextContent();
                      infoListReponseItems.add(new InfoListReponseItem(msisdn, status));
                  }
                }

                // For any code other than "000" the list stays empty; the callback only reads the
                // list when the code is "000".
                listStatusReponse = new ListStatusReponse(statusCode, statusReason, infoListReponseItems);

            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Any missing element dereferenced above lands here rather than propagating to the
            // OkHttp callback.
            listStatusReponse = new ListStatusReponse("NULL_PARAM", null, null);
        }

        return listStatusReponse;
    }


   /**
    * Adds one account_list element per item, in list order, with msisdn and account_type inserted
    * exactly as the getters return them.
    */
   private  String buildSoapRequest() {

       StringBuilder soapExpr = new StringBuilder();

       soapExpr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
       soapExpr.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:telmaServices\">");
       soapExpr.append("<soapenv:Header />");
       soapExpr.append("<soapenv:Body>");
       soapExpr.append("<urn:tsARTGetInfoListRequest>");
       if(this.requestItems!= null) {
           for(InfoListRequestItem item : requestItems) {
               soapExpr.append("<account_list>");
               soapExpr.append("<msisdn>");
               soapExpr.append(item.getMsisdn());
               soapExpr.append("</msisdn>");
               soapExpr.append("<account_type>");
               soapExpr.append(item.getAccountType());
               soapExpr.append("</account_type>");
               soapExpr.append("</account_list>");
           }
       }
       soapExpr.append("</urn:tsARTGetInfoListRequest>");
       soapExpr.append("</soapenv:Body>");
       soapExpr.append("</soapenv:Envelope>");

        return soapExpr.toString();
    }

    public  void requestInfoList() {


        // isAuth holds the network-availability result. It is tested before the account check, so
        // with no network the DaoFailureException is reported even when no account exists either.
        boolean isAuth = MsaManager.getInstance().getMsaService().isNetworkAvailable(getContext());
        // An empty array for type "mg.telma.msa" stops the call with a DaoEmptyException, and
        // nothing is sent.
        Account[] accounts = AccountManager.get(getContext()).getAccountsByType("mg.telma.msa");

        if(!isAuth) {
            this.onError(new DaoFailureException());
            return;
        }

        if(accounts.length == 0) {
            this.onError(new DaoEmptyException());
            return;
        }

        RequestBody soapBody = RequestBody.create(IConstant.SOAP_MEDIA_TYPE, buildSoapRequest());
        // Final so that the anonymous callback can log it; it is built from the same items as the
        // body.
        final String requestXml = buildSoapRequest();
        // create a request
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(MsaManager.getInstance().getWsdlUrl())
                .post(soapBody)
                .addHeader("Content-Type", "application/xml")
                .build();

        logger.info("{} Requête {}",  "tsARTGetInfoListRequest" ,requestXml);

        // send request
        getHttpClient().newCall(request).enqueue(new Callback() {
            // Called by OkHttp for transport errors such as timeouts or refused connections; the
            // IOException reaches onError unchanged.
            @Override
            public void onFailure(Call call, IOException e) {
                logger.info("{} Requête en erreur: {}", "tsARTGetInfoListRequest" ,requestXml);
                logger.error("{} Réponse: Soap fault ",  "tsARTGetInfoListRequest");
                onError(e);
            }


            @Override
            public void onResponse(Call call, Response response) {

                // OkHttp runs enqueue callbacks on a background thread, so onInfoList and onError
                // are invoked off the Android main thread.
                ListStatusReponse listStatusReponse = parseInfoList(response);
                logger.info("{} Réponse {}", "tsARTGetInfoListRequest", responseXml);

                // The null check comes first because parsing can return null; in that case
                // toException(null, false) produces a ServiceException.
                if(listStatusReponse != null && listStatusReponse.getStatusCode().equals("000")) {
                   onInfoList(listStatusReponse.getList());
                } else {
                    onError(toException(listStatusReponse, false));
                }

            }
        });
    }



    /**
     * Receives the entries in document order, and only after a "000" status.
     */
    protected abstract void onInfoList(List<InfoListReponseItem> response);
}
