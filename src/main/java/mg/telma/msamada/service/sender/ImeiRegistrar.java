/*
 * Registers a dossier's IMEI through a ksoap2 SOAP call and applies the returned status code.
 * registerImei checks the network, then builds a request with the subscriber number, merchant
 * number, IMEI and a fixed version. It posts the request to the WSDL URL and action name supplied
 * by MsaManager, checks that the reply is a SoapObject that is neither null nor a fault, and
 * passes it to checkStatus. checkStatus flags the dossier as sent or throws. For any code other
 * than 000 and 111, it first moves the dossier to the send-failed status.
 */
package mg.telma.msamada.service.sender;

import android.content.Context;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;

import mg.telma.msamada.DossierStatusChange;
import mg.telma.msamada.MsaManager;
import mg.telma.msamada.R;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.dao.DaoFailureException;
import mg.telma.msamada.fault.DaoTimeoutException;
import mg.telma.msamada.util.Utilitaire;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImeiRegistrar {

    private static final Logger LOG = LoggerFactory.getLogger(ImeiRegistrar.class);


    /**
     * Exceptions from the status change are logged and swallowed, so they cannot hide the server
     * error that checkStatus throws next.
     */
    private static void notifySendFailure(Context context, Dossier dossier) {
        try {
            MsaManager.getInstance().changeStatus(context, dossier, DossierStatusChange.ENVOI_KO);
            LOG.error("ENVOI KO , changement du status du dossier IMEI en  EtatDossier.ERREUR : avec succès");

        } catch (Exception e1) {
            LOG.error("ENVOI KO , changement du status du dossier IMEI en  EtatDossier.ERREUR : echec -> {}", e1);

        }
    }

    /**
     * A reply without status_Code returns without changing the dossier or throwing. Codes 100 and
     * 111 throw DaoException carrying the code, while other failures throw plain exceptions with
     * localized messages.
     */
    private void checkStatus(final Context context, SoapObject response, Dossier dossier) throws Exception {
        if (response.hasProperty("status_Code")) {
            final String statusCode = (String) ((SoapPrimitive) response.getProperty("status_Code")).getValue();
            final String statusReason = (String) ((SoapPrimitive) response.getProperty("status_Reason")).getValue();
            // The failure status is applied before the switch. This includes code 110, where the
            // dossier is still flagged as sent and an exception is thrown.
            if (!statusCode.equals("000")) {
                if (!statusCode.equals("111")) {
                    notifySendFailure(context, dossier);
                }
            }
            switch (statusCode) {
                case "000":
                    LOG.info("Status code {} Status reason {}", statusCode, statusReason);
                    dossier.setFolderSent(true);

                    Dossier.messageApresEnvoiDuDossier = context.getString(R.string.code_000_message);


                    break;
                case "100":
                    LOG.error("Status code {} Status reason {}", statusCode, statusReason);
                    throw new DaoException(context.getString(R.string.imei_code_100_message),statusCode);
                case "101":
                    LOG.error("Status code {} Status reason {}", statusCode, statusReason);
                    throw new Exception(context.getString(R.string.imei_code_101_message));
                case "102":
                    LOG.error("Status code {} Status reason {}", statusCode, statusReason);
                    throw new Exception(context.getString(R.string.imei_code_102_message));
                case "110":
                    LOG.error("Status code {} Status reason {}", statusCode, statusReason);

                    dossier.setFolderSent(true);

                    Dossier.messageApresEnvoiDuDossier = context.getString(R.string.imei_code_110_message);

                    throw new Exception(context.getString(R.string.imei_code_110_message));
                case "111":
                    LOG.error("Status code {} Status reason {}", statusCode, statusReason);

                    Dossier.messageApresEnvoiDuDossier = context.getString(R.string.imei_code_111_message);

                    throw new DaoException(context.getString(R.string.imei_code_111_message),statusCode);
                case "900":
                    LOG.error("Status code {} Status reason {}", statusCode, statusReason);
                    throw new Exception(context.getString(R.string.code_900_message));
                case "916":
                    LOG.error("Status code {} Status reason {}", statusCode, statusReason);
                    throw new DaoTimeoutException(context.getString(R.string.check_version));
                default:
                    LOG.error("Status code {} Status reason {}", statusCode, statusReason);
                    throw new Exception(statusReason);
            }
        }

    }
    /**
     * Invoke web service tsARTRegisterIMEI
     */
    public void registerImei(Context c, Dossier dossier, String coreUsername) throws Exception {
        SoapObject request = new SoapObject("urn:telmaServices", "tsARTRegisterIMEIRequest");
        String wsdlUrl =  MsaManager.getInstance().getWsdlUrl();


        // The network is checked before anything is built, so the call fails fast with
        // DaoFailureException when offline.
        if (!MsaManager.getInstance().getMsaService().isNetworkAvailable(c)) {
            throw new DaoFailureException();
        }

        request.addProperty("msisdn", dossier.getNumeroAbonne());
        request.addProperty("merchant_msisdn", coreUsername);
        request.addProperty("imei", dossier.getImei());
        request.addProperty("version", "6.1");


        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        soapEnvelope.dotNet = true;

        soapEnvelope.setOutputSoapObject(request);

        org.ksoap2.transport.HttpTransportSE httpTransport = new org.ksoap2.transport.HttpTransportSE(wsdlUrl);
        // Debug mode keeps requestDump and responseDump filled, which the logging below reads.
        httpTransport.debug = true;


        try {
            LOG.info("Appel web service {} url: {}", "tsARTRegisterIMEI", wsdlUrl);

            httpTransport.call(MsaManager.getInstance().getImeiActionName(), soapEnvelope);

        } catch (Exception e) {

            LOG.info("{} Requête en erreur: {}", "tsARTRegisterIMEI", httpTransport.requestDump);

            LOG.error("{} Réponse: {}", "tsARTRegisterIMEI", e.getMessage());

            throw new Exception(c.getString(R.string.error_call_webservice_introuvable));
        }

        Object soapResponse = soapEnvelope.bodyIn;

        // A SOAP fault in the body ends the call with an IOException that has no message.
        if (soapResponse instanceof org.ksoap2.SoapFault) {
            LOG.info("{} Requête en erreur: {}", "tsARTLogin", Utilitaire.passwordFilter(httpTransport.requestDump));

            LOG.error("tsARTLogin Réponse: Soap fault ");

            throw new IOException();
        }

        SoapObject result = (SoapObject) (soapResponse);

        if (result == null) {

            LOG.info("{} Requête en erreur: {}", "tsARTRegisterIMEI", httpTransport.requestDump);

            LOG.error("tsARTRegisterIMEI Réponse: null");

            throw new IOException();
        }


        LOG.info("{} Requête {}", "tsARTRegisterIMEI", httpTransport.requestDump);

        LOG.info("{} Réponse {}", "tsARTRegisterIMEI", httpTransport.responseDump);

        // Reached only after a successful, non-null, non-fault reply.
        checkStatus(c, result, dossier);
    }
}
