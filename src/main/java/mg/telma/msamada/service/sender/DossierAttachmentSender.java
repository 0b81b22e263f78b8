/*
 * Uploads a dossier's photo attachments as one multipart REST request and applies the XML reply to
 * the dossier. sendAttachments collects the main photos and then the mandate photos, gives the
 * dossier a default send mode, and renames each file from that mode and the account type. It then
 * adds text fields (fnameN, operation_link_id, msisdn, operation_Type, operation_Id), pads the
 * file slots to 20, and calls sendPjPm synchronously. The reply is parsed into
 * ResponseComplementPM and passed to handleComplementResponse, which either flags the dossier or
 * throws based on the status code. The Dossier passed in is changed along the way (send mode, last
 * action date, type, error description, flags), and the static Dossier.messageApresEnvoiDuDossier
 * carries the message shown after the send.
 */
package mg.telma.msamada.service.sender;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.operation.ClientField;
import mg.telma.msamada.fault.DaoTimeoutException;
import mg.telma.msamada.rest.bean.ResponseComplementPM;
import mg.telma.msamada.service.RestApi;
import mg.telma.msamada.service.RestClient;
import mg.telma.msamada.util.IntegerHolder;
import mg.telma.msamada.util.PhotoUtils;
import mg.telma.msamada.util.Utilitaire;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.simpleframework.xml.core.Persister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DossierAttachmentSender {

    private static final Logger LOG = LoggerFactory.getLogger(DossierAttachmentSender.class);

    /**
     * Built once in the constructor and reused for every send made by this instance.
     */
    private RestApi service;

    public DossierAttachmentSender() {
        service = RestClient.createService();
    }

    /**
     * Writes the whole body into an Okio buffer and reads it back as UTF-8, only for logging. A
     * failed write returns placeholder text instead of throwing, so logging cannot abort a send.
     */
    private static String bodyToString(RequestBody request){
        try {
            final Buffer buffer = new Buffer();
            request.writeTo(buffer);
            return buffer.readUtf8();
        }
        catch (final IOException e) {
            return "did not work";
        }
    }

    /**
     * Every form field in the request map is wrapped this way as a text/plain part.
     */
    private RequestBody textBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Splits the file name on underscores, puts the given string in the fourth segment (index 3),
     * and joins the segments again. For example, "a_b_c_old_x.jpg" with "NEW" gives
     * "a_b_c_NEW_x.jpg". A name with fewer than four segments comes back unchanged, and a name
     * with no underscore is a single segment returned as is.
     */
    private String renameAttachment(File file, String imeiFormattedDate) {
        StringBuilder fileName = new StringBuilder();
        String[] tab = file.getName().split("_");
        for (int i = 0; i < tab.length; i++) {

            if (i == 3) {
                tab[i] = imeiFormattedDate;
            }
        }
        // Every segment but the last gets a trailing underscore, and the last is appended bare, so
        // the name never ends with a separator.
        for (int i = 0; i < tab.length - 1; i++) {
            fileName.append(tab[i]).append("_");
        }
        fileName.append(tab[tab.length - 1]);
        return fileName.toString();
    }

    /**
     * Logs the label, then each field name with its content. HashMap iteration order is
     * unspecified, so the logged field order can vary between runs.
     */
    private void logRequest(Map<String, RequestBody> requestComplement, String service) {
        LOG.info(service);

        for (Map.Entry<String, RequestBody> requestBody : requestComplement.entrySet()) {
            LOG.info(requestBody.getKey() + " - "
                    + bodyToString(requestBody.getValue()));
        }
    }

    /**
     * Chooses operation_link_id from the send mode. SYNC_NS_ reuses the stored operation ID once
     * the non-attachment data has been sent; otherwise it builds
     * "SYNC_NS_<coreUsername>_<timestamp>_MSA_<id>". CD_ and NS_ prefer the stored ID and
     * otherwise build "<mode><number>_<timestamp>_MSA_<id>". For example, NS_ with number N,
     * timestamp T and id 7 gives "NS_N_T_MSA_7". A mode not listed in the switch adds no
     * operation_link_id at all.
     */
    private void putOperationLink(Dossier dossier, Map<String, RequestBody> requestComplement,
                                    String timestamp, String coreUsername) {
        Date dateNow = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);
        switch (dossier.getModeEnvoi()) {
            case "SYNC_NS_":
                if (dossier.isDataHorsPJSent()) {
                    requestComplement.put("operation_link_id", textBody(dossier.getOperationID()));
                } else {
                    requestComplement.put("operation_link_id", textBody("SYNC_NS_" + coreUsername + "_"
                            + timestamp + "_MSA_" + dossier.getId()));
                }
                break;
            case "SYNC_CD_":
                requestComplement.put("operation_link_id", textBody(dossier.getModeEnvoi() + dossier.getNumeroAbonne()
                        + "_" + timestamp + "_MSA_" + dossier.getId()));
                break;
            case "CD_":
                // Once the data has been sent, the link is rebuilt from the creation date's string
                // form rather than the current timestamp, so repeated sends produce the same
                // value.
                if (dossier.isDataHorsPJSent()) {
                    requestComplement.put("operation_link_id", textBody(dossier.getModeEnvoi() + dossier.getNumeroAbonne()
                            + "_" + dossier.getDateCreation() + "_MSA_" + dossier.getId()));
                } else {
                    if (dossier.getOperationID() != null) {
                        requestComplement.put("operation_link_id", textBody(dossier.getOperationID()));
                    } else {
                        requestComplement.put("operation_link_id", textBody(dossier.getModeEnvoi() + dossier.getNumeroAbonne()
                                + "_" + timestamp + "_MSA_" + dossier.getId()));
                    }
                }
                break;
            // Both resend modes build the link with the SYNC_NS_ prefix and the core username, not
            // with their own mode or the subscriber number.
            case "RESEND_S_":
                requestComplement.put("operation_link_id", textBody("SYNC_NS_" + coreUsername + "_"
                        + timestamp + "_MSA_" + dossier.getId()));
                break;
            case "RESEND_CD_":
                requestComplement.put("operation_link_id", textBody("SYNC_NS_" + coreUsername + "_"
                        + timestamp + "_MSA_" + dossier.getId()));
                break;
            case "NS_":
                if (dossier.getOperationID() != null) {
                    requestComplement.put("operation_link_id", textBody(dossier.getOperationID()));
                } else {
                    requestComplement.put("operation_link_id", textBody(dossier.getModeEnvoi() + dossier.getNumeroAbonne()
                            + "_" + timestamp + "_MSA_" + dossier.getId()));
                }
                break;
        }
    }
    /**
     * Requires at least one account of the given type on the device, because the first account is
     * read without a check. A failure to reach the server, or to read its reply, raises an
     * IOException carrying a localized message. Status-code errors from handleComplementResponse
     * propagate unchanged.
     */
    public void sendAttachments(Context context, Dossier dossier, String...bundle) throws Exception {

            // Computed once, so the link ID and the operation ID built in this call share the same
            // timestamp.
            String timestamp = Utilitaire.calculTimeStamp();


            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccountsByType("mg.telma.msa");
            // This user-data value goes into the synced operation links and into the GP file
            // names.
            String coreUsername = am.getUserData(accounts[0], "mvola_username") ;

            Map<String, RequestBody> requestComplement = new HashMap<>(10);

            List<File> listPhoto;
            // index keeps the number of main photos so the loop can tell them apart from the
            // mandate photos appended after them.
            int index = 0;
            try {
                listPhoto = PhotoUtils.getAllPhotosWithContext(context, dossier);
                index = listPhoto.size();
                listPhoto.addAll(PhotoUtils.getMandatePhotosWithContext(context, dossier));
            } catch (IOException e) {
                listPhoto = new ArrayList<>();
                LOG.error("Erreur lors de la récuperation des pièces jointes correspondants au dossier {}", e.getMessage());
            }

            Log.e("state", "ETat statut de dossier "+dossier.getEtat().getStatut());
            Log.e("state", "ETat mode d'envoi "+dossier.getModeEnvoi());
            Log.e("state", "Dossier Type "+dossier.getDossierType());
        // A null mode means a first send: complements become "CD_" and every other type becomes
        // "NS_". A mode that is already set (sync or resend) is kept.
        if (dossier.getModeEnvoi() == null){
            if (dossier.getDossierType()==IConstant.COMPLEMENT) {
                dossier.setModeEnvoi("CD_");
            }else {
                dossier.setModeEnvoi("NS_");
            }
        } else {Log.e("state", "C'est une SYNCHRONISATION");}
            Log.e("state", "ETat mode d'envoi APRES "+dossier.getModeEnvoi());
            List<MultipartBody.Part> listMultipart = new ArrayList<>(10);
            // dateNow is taken once, so every file renamed with the current time in this call
            // carries the same stamp.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);
            Date dateNow = Calendar.getInstance().getTime();
            LOG.info("Liste des pièces jointes à envoyer: ");
            for (int i = 0; i < listPhoto.size(); i++) {
                File photo = listPhoto.get(i);
                String fileName;
                String tag="";
                // For a proxy dossier, main photos other than the proxy and contract documents get
                // the "_mandant" tag in their name.
                if (dossier.isProcuration()) {
                    if (photo.getName().contains("procuration") || photo.getName().contains("contrat")) {
                        tag = "";
                    } else {
                        tag = "_mandant";
                    }
                    // mandate photos are appended after the main photos and carry no tag
                    if (i >= index) {
                        tag = "";
                    }
                }

                RequestBody photoBody = RequestBody.create(MediaType.parse("image/jpeg"), photo);

                StringBuilder nameComplement = new StringBuilder();
                // GP files get the suffix "_<number>_<username>_<date><tag>". The date is the
                // current time for RESEND_S_. For RESEND_NS_, RESEND_CD_ and SYNC_ modes it is the
                // last action date, or the creation date if none is set. Any other mode uses the
                // creation date.
                if (dossier.getTypeCompte().equals(TypeCompte.GP)) {
                    if ("RESEND_S_".equals(dossier.getModeEnvoi())) {
                        nameComplement = SubscriptionWebService.insertSuffix(photo.getName(), "_"+dossier.getNumeroAbonne()+"_"+am.getUserData(accounts[0], "mvola_username")+"_"+sdf.format(dateNow.getTime())+tag);
                        // The date just used is stored as the last action, so later RESEND_NS_,
                        // RESEND_CD_ or SYNC_ sends on this object reuse the same file date.
                        dossier.setDateDerniereAction(dateNow);
                        nameComplement.append("");
                    } else if ("RESEND_NS_".equals(dossier.getModeEnvoi())|| "RESEND_CD_".equals(dossier.getModeEnvoi())) {
                        if (dossier.getDateDerniereAction() != null) {
                            nameComplement = SubscriptionWebService.insertSuffix(photo.getName(), "_"+dossier.getNumeroAbonne()+"_"+am.getUserData(accounts[0], "mvola_username")+"_"+sdf.format(dossier.getDateDerniereAction())+tag);
                        } else {
                            nameComplement = SubscriptionWebService.insertSuffix(photo.getName(), "_"+dossier.getNumeroAbonne()+"_"+am.getUserData(accounts[0], "mvola_username")+"_"+sdf.format(dossier.getDateCreation())+tag);
                        }
                    } else if ("SYNC_NS_".equals(dossier.getModeEnvoi()) || "SYNC_CD_".equals(dossier.getModeEnvoi())){
                        if (dossier.getDateDerniereAction() != null) {
                            nameComplement = SubscriptionWebService.insertSuffix(photo.getName(), "_"+dossier.getNumeroAbonne()+"_"+am.getUserData(accounts[0], "mvola_username")+"_"+sdf.format(dossier.getDateDerniereAction())+tag);
                        } else {
                            nameComplement = SubscriptionWebService.insertSuffix(photo.getName(), "_"+dossier.getNumeroAbonne()+"_"+am.getUserData(accounts[0], "mvola_username")+"_"+sdf.format(dossier.getDateCreation())+tag);
                        }
                    }else{
                        // On a first send the creation date becomes the last action date before it
                        // is formatted into the name.
                        dossier.setDateDerniereAction(dossier.getDateCreation());
                        nameComplement = SubscriptionWebService.insertSuffix(photo.getName(), "_"+dossier.getNumeroAbonne()+"_"+am.getUserData(accounts[0], "mvola_username")+"_"+sdf.format(dossier.getDateDerniereAction())+tag);
                    }
                }else {
                    // Non-GP files keep their own name, with only the fourth underscore segment
                    // replaced by the chosen date. The date is chosen by the same rules as in the
                    // GP branch, and no tag is added here.
                    if ("RESEND_S_".equals(dossier.getModeEnvoi())){
                        Log.e("state", "");
                        fileName = renameAttachment(photo, sdf.format(dateNow.getTime()));
                        dossier.setDateDerniereAction(dateNow);
                        nameComplement.append(fileName);
                    }
                    else if ("RESEND_NS_".equals(dossier.getModeEnvoi()) || "RESEND_CD_".equals(dossier.getModeEnvoi())){
                        if (dossier.getDateDerniereAction() != null)
                            fileName = renameAttachment(photo, sdf.format(dossier.getDateDerniereAction()));
                        else fileName = renameAttachment(photo, sdf.format(dossier.getDateCreation()));
                        nameComplement.append(fileName);
                    }else if ("SYNC_NS_".equals(dossier.getModeEnvoi()) || "SYNC_CD_".equals(dossier.getModeEnvoi())){
                        if (dossier.getDateDerniereAction() != null)
                            fileName = renameAttachment(photo, sdf.format(dossier.getDateDerniereAction()));
                        else fileName = renameAttachment(photo, sdf.format(dossier.getDateCreation()));
                        nameComplement.append(fileName);
                    }
                    else{
                        Log.e("state", "");
                        dossier.setDateDerniereAction(dossier.getDateCreation());
                        nameComplement.append(renameAttachment(photo, sdf.format(dossier.getDateDerniereAction())));
                    }
                }
                LOG.info(nameComplement.toString());
                // Parts are numbered fichier1..fichierN in list order. The matching fnameN text
                // field repeats the same file name.
                listMultipart.add(MultipartBody.Part.createFormData("fichier"+(i+1), nameComplement.toString(), photoBody));
                requestComplement.put("fname"+(i+1), textBody(nameComplement.toString()));
            }
            // fileCount starts at the real number of photos and is advanced as padding slots are
            // added.
            int fileCount = listPhoto.size();
            // Runs after the mode has been given a default, because a switch on a null String
            // throws NullPointerException.
            putOperationLink(dossier, requestComplement, timestamp, coreUsername);
            // For these four types, empty image parts and empty fname fields fill the remaining
            // slots up to 20. For example, with 3 photos the slots fichier4..fichier20 are added
            // and fileCount ends at 20. With 20 or more photos nothing is added.
            if (dossier.getTypeCompte().equals(TypeCompte.PM) || dossier.getTypeCompte().equals(TypeCompte.RAS)
                    || dossier.getTypeCompte().equals(TypeCompte.GP) || dossier.getTypeCompte().equals(TypeCompte._2TMV)) {
                // pad the request with empty parts up to 20 files
                int space = 20 - fileCount;

                if (space > 0) {
                    for (int i = 0; i < space; i++) {
                        RequestBody photoBody = RequestBody.create(MediaType.parse("image/jpeg"), "");
                        listMultipart.add(MultipartBody.Part.createFormData("fichier" + (fileCount+1), "", photoBody));
                        fileCount ++;
                        requestComplement.put("fname"+fileCount, textBody(""));
                    }
                }

            }

            // A holder value of 2 turns the dossier into a complement. This happens after the
            // default mode and the file names were chosen, but before the operation type and ID
            // are picked below.
            if (IntegerHolder.getValue() != null) {
                if (IntegerHolder.getValue() == 2) {
                    dossier.setDossierType(IConstant.COMPLEMENT);
                }
            }
            retrofit2.Call<ResponseBody> call;
            // Every branch adds a text part holding the subscriber number, named
            // fichier(fileCount+2); after padding to 20 that is fichier22. New subscriptions send
            // the send type and an ID ending "_MSA_<id>". Anything else sends the complement type
            // and an ID ending "_SENDPJ_<id>". For example, mode CD_, number N, timestamp T and id
            // 7 gives "CD_N_T_SENDPJ_7".
            if (dossier.getTypeCompte().equals(TypeCompte.PM)) {
                RequestBody tmpRequest = RequestBody.create(MediaType.parse("text/plain"), dossier.getNumeroAbonne());
                listMultipart.add(MultipartBody.Part.createFormData("fichier"+(fileCount+2), dossier.getNumeroAbonne(), tmpRequest));
                if (dossier.getDossierType()==IConstant.NEW_SUBSCRIPTION)
                {
                    requestComplement.put("msisdn", textBody(dossier.getNumeroAbonne()));
                    requestComplement.put("operation_Type", textBody(ClientField.getSendType()));
                    String operationId = dossier.getModeEnvoi() + dossier.getNumeroAbonne()
                            + "_" + timestamp + "_MSA_" + dossier.getId();
                    LOG.info(" Operation ID : " + operationId);
                    requestComplement.put("operation_Id", textBody(operationId));
                } else {
                    requestComplement.put("msisdn", textBody(dossier.getNumeroAbonne()));
                    requestComplement.put("operation_Type", textBody(ClientField.getComplementType()));
                    String operationId = dossier.getModeEnvoi() + dossier.getNumeroAbonne()
                            + "_" + timestamp + "_SENDPJ_" + dossier.getId();
                    LOG.info(" Operation ID : " + operationId);
                    requestComplement.put("operation_Id", textBody(operationId));
                }
                logRequest(requestComplement, "Log REST PM");
                call = service.sendPjPm(requestComplement, listMultipart);
            } else if (dossier.getTypeCompte().equals(TypeCompte.RAS)) {
                RequestBody tmpRequest = RequestBody.create(MediaType.parse("text/plain"), dossier.getNumeroAbonne());
                listMultipart.add(MultipartBody.Part.createFormData("fichier"+(fileCount+2), dossier.getNumeroAbonne(), tmpRequest));
                if (dossier.getDossierType()==IConstant.NEW_SUBSCRIPTION)
                {
                    requestComplement.put("msisdn", textBody(dossier.getNumeroAbonne()));
                    requestComplement.put("operation_Type", textBody(ClientField.getSendType()));
                    String operationId = dossier.getModeEnvoi() + dossier.getNumeroAbonne()
                            + "_" + timestamp + "_MSA_" + dossier.getId();
                    LOG.info(" Operation ID : " + operationId);
                    requestComplement.put("operation_Id", textBody(operationId));
                }else{
                    requestComplement.put("msisdn", textBody(dossier.getNumeroAbonne()));
                    requestComplement.put("operation_Type", textBody(ClientField.getComplementType()));
                    requestComplement.put("operation_Id", textBody(dossier.getModeEnvoi() + dossier.getNumeroAbonne()
                            + "_" + timestamp + "_SENDPJ_" + dossier.getId()));}
                logRequest(requestComplement, "Log REST RAS");
                call = service.sendPjPm(requestComplement, listMultipart);
            } else if (dossier.getTypeCompte().equals(TypeCompte.GP)) {
                RequestBody tmpRequest = RequestBody.create(MediaType.parse("text/plain"), dossier.getNumeroAbonne());
                listMultipart.add(MultipartBody.Part.createFormData("fichier"+(fileCount+2), dossier.getNumeroAbonne(), tmpRequest));
                if (dossier.getDossierType()==IConstant.NEW_SUBSCRIPTION)
                {
                    requestComplement.put("msisdn", textBody(dossier.getNumeroAbonne()));
                    requestComplement.put("operation_Type", textBody(ClientField.getSendType()));
                    String operationId = dossier.getModeEnvoi() + dossier.getNumeroAbonne()
                            + "_" + timestamp + "_MSA_" + dossier.getId();
                    LOG.info(" Operation ID : " + operationId);
                    requestComplement.put("operation_Id", textBody(operationId));

                } else {
                    requestComplement.put("msisdn", textBody(dossier.getNumeroAbonne()));
                    requestComplement.put("operation_Type", textBody(ClientField.getComplementType()));
                    requestComplement.put("operation_Id", textBody(dossier.getModeEnvoi() + dossier.getNumeroAbonne()
                            + "_" + timestamp + "_SENDPJ_" + dossier.getId()));
                }
                logRequest(requestComplement, "Log REST GP");
                call = service.sendPjPm(requestComplement, listMultipart);
            } else {
                RequestBody tmpRequest = RequestBody.create(MediaType.parse("text/plain"), dossier.getNumeroAbonne());
                listMultipart.add(MultipartBody.Part.createFormData("fichier"+(fileCount+2), dossier.getNumeroAbonne(), tmpRequest));
                if (dossier.getDossierType()==IConstant.NEW_SUBSCRIPTION) {
                    requestComplement.put("msisdn", textBody(dossier.getNumeroAbonne()));
                    requestComplement.put("operation_Type", textBody(ClientField.getSendType()));
                    String operationId = dossier.getModeEnvoi() + dossier.getNumeroAbonne()
                            + "_" + timestamp + "_MSA_" + dossier.getId();
                    LOG.info(" Operation ID : " + operationId);
                    requestComplement.put("operation_Id", textBody(operationId));
                }else{
                    requestComplement.put("msisdn", textBody(dossier.getNumeroAbonne()));
                    requestComplement.put("operation_Type", textBody(ClientField.getComplementType()));
                    requestComplement.put("operation_Id", textBody(dossier.getModeEnvoi() + dossier.getNumeroAbonne()
                            + "_" + timestamp + "_SENDPJ_" + dossier.getId()));
                }
                logRequest(requestComplement, "Log REST 2TMV");
                call = service.sendPjPm(requestComplement, listMultipart);
            }


            try {
                LOG.info("Appel web service {} url: {}", "tsART_SendPJ_PM?_wadl", "https://sync.example/synchronizer/");

                // A synchronous call that blocks the calling thread until the server answers. On
                // Android it must not run on the main thread.
                ResponseBody res = call.execute().body();

                // The body is read once into a string, because ResponseBody can only be consumed
                // once. The Simple XML Persister then maps that XML onto ResponseComplementPM.
                Persister serializer = new Persister();
                String respXml = res.string();

                ResponseComplementPM responseComplementPM;
                LOG.info("Apres APPEL COMPLEMENT ");
                LOG.info(dossier.getTypeCompte().getNom());
                // Types are matched by name. PM, GP, 2TMV and RAS are parsed and handled the same
                // way; for any other name the reply goes unchecked and the method returns
                // normally.
                if ((dossier.getTypeCompte().getNom().equals("PM") || dossier.getTypeCompte().getNom().equals("GP") || dossier.getTypeCompte().getNom().equals("2TMV"))) {
                    responseComplementPM = serializer.read(ResponseComplementPM.class, respXml);
                    LOG.info("Retour du web service tsART_SendPJ_PM?_wadl Réponse Status code: "+responseComplementPM.getBody().getComplementResponse().getStatusCode());
                    LOG.info("Retour du web service tsART_SendPJ_PM?_wadl Réponse : "+respXml);
                    // The server description is stored before status handling, so it stays
                    // available to the UI even when the handler throws.
                    Dossier.messageApresEnvoiDuDossier = responseComplementPM.getBody().getComplementResponse().getDescription();

                    handleComplementResponse(responseComplementPM,dossier);

                }
                if (dossier.getTypeCompte().getNom().equals("RAS")) {
                    responseComplementPM = serializer.read(ResponseComplementPM.class, respXml);
                    LOG.info("Retour du web service tsART_SendPJ_PM?_wadl Réponse Status code: "+responseComplementPM.getBody().getComplementResponse().getStatusCode());
                    LOG.info("Retour du web service tsART_SendPJ_PM?_wadl Réponse : "+respXml);
                    Dossier.messageApresEnvoiDuDossier = responseComplementPM.getBody().getComplementResponse().getDescription();

                    handleComplementResponse(responseComplementPM,dossier);

                }



            } catch (IOException e) {

                    // An IOException from the call or from reading the body is reported as a send
                    // failure. The network error message is recorded on the dossier and in the
                    // static message, then rethrown with the original cause attached.
                    SubscriptionWebService.reportSendFailure(context, dossier);

                    Dossier.messageApresEnvoiDuDossier = context.getString(R.string.error_network_connection_login);
                    dossier.setErrorDescription(context.getString(R.string.error_network_connection_login));
                LOG.info("{} erreur lors de l'appel du web service {}", "tsART_SendPJ_PM?_wadl",e.getMessage());

                throw new IOException(Dossier.messageApresEnvoiDuDossier, e);
            }

    }

    /**
     * obj must be a ResponseComplementPM, or the cast throws ClassCastException. The status is
     * compared as a string. "000" marks the complement as sent. "916" throws DaoTimeoutException
     * without recording an error description. Every other code records the description and throws
     * a plain Exception. The catch rethrows everything unchanged.
     */
    public void handleComplementResponse(Object obj, Dossier dossier) throws Exception {
        try {
            ResponseComplementPM responseComplementPM = (ResponseComplementPM) obj;
            String statusCode = String.valueOf(responseComplementPM.getBody().getComplementResponse().getStatusCode());
            String statusReason = responseComplementPM.getBody().getComplementResponse().getDescription();
            switch (statusCode) {
                case "916":
                    LOG.error("Status code {} Status reason {}", statusCode, statusReason);
                    throw new DaoTimeoutException(statusReason);
                case "000":
                    LOG.info("Status code {} Status reason {}", statusCode, statusReason);
                    dossier.setComplementSent(true);
                    // This is the same holder value 2 that sendAttachments uses to force the
                    // complement type. Here it also marks the subscription attachments as sent.
                    if(IntegerHolder.getValue()!=null) {
                        if (IntegerHolder.getValue() == 2) {
                            dossier.setSubscriptionPJSent(true);
                        }
                    }

                    break;
                case "900":
                    LOG.error("Status code {} Status reason {}", statusCode, statusReason);
                    dossier.setErrorDescription(statusReason);
                    throw new Exception(statusReason);
                default:
                    LOG.error("Status code {} Status reason {}", statusCode, statusReason);
                    dossier.setErrorDescription(statusReason);
                    throw new Exception(statusReason);
            }
        } catch (Exception e) {
            throw e;
        }
    }


}
