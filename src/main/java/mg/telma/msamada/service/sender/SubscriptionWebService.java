/*
 * Sends one subscription dossier to the registration web service as a SOAP envelope in a multipart
 * request, then maps the returned status code onto the dossier and onto exceptions. send checks
 * the network and prepares the dossier, then builds and validates the envelope and posts it
 * synchronously. It then parses the XML reply and hands it to handleResponse. Each outcome leaves
 * user-facing text in the static Dossier.messageApresEnvoiDuDossier. A failed call, a failed parse
 * and every non-000 status except 110 mark the dossier through reportSendFailure before throwing.
 */
package mg.telma.msamada.service.sender;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mg.telma.msamada.DossierStatusChange;
import mg.telma.msamada.MsaManager;
import mg.telma.msamada.R;
import mg.telma.msamada.bean.ControlePieceIdentite;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.dao.ControlePieceIdentiteDao;
import mg.telma.msamada.dao.DaoFailureException;
import mg.telma.msamada.fault.DaoQueryException;
import mg.telma.msamada.fault.DaoTimeoutException;
import mg.telma.msamada.fault.DaoValidationException;
import mg.telma.msamada.operation.RequestField;
import mg.telma.msamada.rest.bean.ResponseSouscription;
import mg.telma.msamada.service.RestApi;
import mg.telma.msamada.service.RestClient;
import mg.telma.msamada.service.soap.SubscriptionXmlBuilder;
import mg.telma.msamada.util.Utilitaire;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.simpleframework.xml.core.Persister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

public class SubscriptionWebService {

	private static final Logger LOG = LoggerFactory
			.getLogger(SubscriptionWebService.class);

	/**
	 * Set by each send and read later by handleResponse, which stores it as the subscriber number
	 * of the identity-piece record.
	 */
	private String souscripteurNumber;

	/**
	 * Set by send and used by handleResponse and checkImeiStatus to resolve strings and report
	 * failures, so those methods depend on a prior send.
	 */
	private Context context;

	/**
	 * Taken once from the manager when the instance is built; it is written only on status 000.
	 */
	final ControlePieceIdentiteDao controlePieceDao = MsaManager.getInstance().getControlePieceIdentiteDao();

	/**
	 * Created once per instance and reused for every send.
	 */
	private RestApi apiService = RestClient.createService();


	/**
	 * Errors from the status change are only logged, so the exception the caller rethrows
	 * afterwards is the one that propagates.
	 */
	public static void reportSendFailure(Context context, Dossier dossier) {
		try {
			MsaManager.getInstance().changeStatus(context, dossier, DossierStatusChange.ENVOI_KO);
			LOG.error("ENVOI KO , changement du status du dossier en  EtatDossier.ERREUR : avec succès");
		} catch (Exception e) {
			LOG.error("ENVOI KO , changement du status du dossier en  EtatDossier.ERREUR : echec -> {}", e);
		}

	}

	/**
	 * Each field is a text/plain part; with no charset in the type, OkHttp encodes the string as
	 * UTF-8.
	 */
	private RequestBody buildTextBody(String body) {
		return RequestBody.create(MediaType.parse("text/plain"), body);
	}

	/**
	 * requiredParams needs at least two entries: index 0 is the agent's mvola username and index 1
	 * its password. Fewer entries throws ArrayIndexOutOfBoundsException. Index 0 is also the
	 * subscriber number saved with the identity-piece record.
	 */
	public void send(final Context context, final Dossier dossier,
					 final String... requiredParams) throws Exception {

		Map<String, RequestBody> partsMap = new HashMap<>();

		final String mvolaUsername = requiredParams[0];
		final String mvolaPassword = requiredParams[1];

		// Kept for handleResponse, which runs after this method has moved on.
		souscripteurNumber = mvolaUsername;
		this.context = context;

		// No network throws before the dossier is touched or marked as failed.
		boolean internetConnexion = MsaManager.getInstance().getMsaService().isNetworkAvailable(context);
		if (!internetConnexion) {
			throw new DaoFailureException();
		}
		// Clears earlier errors so that only errors from this send, such as the IMEI check, remain
		// on the dossier.
		dossier.resetErrors();

		// A default mode is applied only when none is set; on success it is cleared at the end, so
		// the next send defaults again.
		if (null == dossier.getModeEnvoi()) {
			dossier.setModeEnvoi("NS_");
		}

		// The envelope holds the plain password. Only the filtered copy is logged, while the
		// unfiltered one is what gets posted.
		StringBuilder soapXml = SubscriptionXmlBuilder.buildSubscriptionEnvelope(MsaManager.getInstance().getWebServiceParam(), mvolaUsername, mvolaPassword, dossier);

		// do not show password in log
		String soapWithoutPassword = Utilitaire.passwordFilter(soapXml.toString());
		LOG.info("paramXmlSoap: {}", soapWithoutPassword);
		LOG.info("mode d'envoie : {}", dossier.getModeEnvoi());

		//verification de l'insertion de l'operation_id avant l'envoi
		if (!soapWithoutPassword.contains(RequestField.OPERATION_ID.getName())) {
			// This fails before any request is made and, unlike the later error paths, does not
			// mark the dossier as failed.
			Dossier.messageApresEnvoiDuDossier = context.getString(R.string.error_network_connection_login);
			LOG.error("!!! operation_id missing !!!");
			throw new IOException(Dossier.messageApresEnvoiDuDossier);
		} else {
			LOG.info("operation_id --- in SubscriptionWebServiceCall --- : {}", dossier.getOperationID());
		}

		partsMap.put("paramXmlSoap", buildTextBody(soapXml.toString()));
		partsMap.put("operation_link_id", buildTextBody(dossier.getOperationID()));

		Call<ResponseBody> call = apiService.registerCustomer(partsMap);

		ResponseSouscription data = null;
		String stringXML = null;

		try {

			LOG.info("Appel web service {}" + " url: {}", "tsART_Register_2?_wadl", "https://sync.operator.example/synchronizer/");
			// This is a blocking call. A non-2xx status is turned into an IOException so it takes
			// the same network-error path as a transport failure.
			Response<ResponseBody> response = call.execute();
			if (!response.isSuccessful()) {
				throw new IOException("Reponse code " + response.code() + " du serveur");
			}
			stringXML = response.body().string();
			LOG.info("Retour du web service {} Réponse : {}", "tsART_Register_2?_wadl", stringXML);
			Persister serializer = new Persister();
			// A reply that does not match ResponseSouscription throws here and lands in the
			// generic catch, with the raw XML used as the message.
			data = serializer.read(ResponseSouscription.class, stringXML);

		} catch (IOException e) {
			// The dossier is marked ENVOI_KO first, then the user message is set and the original
			// cause is chained.
			reportSendFailure(this.context, dossier);
			Dossier.messageApresEnvoiDuDossier = context.getString(R.string.error_network_connection_login);
			LOG.info("{} erreur lors de l'appel du web service {}", "tsART_Register_2?_wadl", e.getMessage());
			throw new IOException(Dossier.messageApresEnvoiDuDossier, e);
		} catch (Exception e) {
			reportSendFailure(this.context, dossier);
			// stringXML is still null if the failure happened before the body was read.
			Dossier.messageApresEnvoiDuDossier = stringXML;
			LOG.info("{} erreur lors de l'appel du web service {} - from synchronizer : {}", "tsART_Register_2?_wadl", e.getMessage(), stringXML);
			throw new XmlPullParserException(stringXML);
		}

		if (data == null) {
			reportSendFailure(this.context, dossier);
			Dossier.messageApresEnvoiDuDossier = context.getString(R.string.error_network_connection_login);
			LOG.error("Retour du web service tsART_Register_2?_wadl Réponse: Null");
			throw new IOException(Dossier.messageApresEnvoiDuDossier);
		}

		LOG.info("Retour du web service {} Réponse Status code: {}",
				"tsART_Register_2?_wadl",
				String.valueOf(data.getBody().getRegisterResponse().getStatusCode()));

		// This is the default message; for status 000, checkImeiStatus may replace it with the
		// IMEI warning.
		Dossier.messageApresEnvoiDuDossier = data.getBody().getRegisterResponse().getDescription();
		handleResponse(data, dossier);
		// Reached only when handleResponse returns, which is only for 000; on any thrown path the
		// mode stays on the dossier.
		dossier.setModeEnvoi(null);
	}

	private void checkImeiStatus(final Object response, final Dossier dossier) {
		ResponseSouscription data = (ResponseSouscription) response;
		String reponseStatusImeiCheck = String.valueOf(data.getBody().getRegisterResponse().getStatusImei());
		String reponseStatusImeiReport = String.valueOf(data.getBody().getRegisterResponse().getImeiReason());
		// String.valueOf turns a null value into "null". For example, an IMEI status "012" with a
		// non-null reason adds the error, while a null reason never does.
		if (!reponseStatusImeiCheck.isEmpty() && !reponseStatusImeiCheck.equals("000") && !reponseStatusImeiReport.equals("null")) {
			dossier.ajouterErreur(context.getString(R.string.subscription_ko_imei));
			Dossier.messageApresEnvoiDuDossier = context.getString(R.string.souscription_ok_imei_nok);
		}
	}

	/**
	 * Statuses other than 000 and 110 are reported as failed before the switch throws; 110 throws
	 * without that report. Only 000 returns normally.
	 */
	public void handleResponse(final Object response, final Dossier dossier) throws Exception {
		ResponseSouscription data = (ResponseSouscription) response;
		String responseStatusCode = String.valueOf(data.getBody().getRegisterResponse().getStatusCode());
		String reponseDescriptionStatus = data.getBody().getRegisterResponse().getDescription();

		if (!responseStatusCode.equals("000") && !responseStatusCode.equals("110")) {
			reportSendFailure(context, dossier);
		}

		switch (responseStatusCode) {
			case "000":
				LOG.info("Status code {} Status reason {}", responseStatusCode, reponseDescriptionStatus);
                // The dossier is marked sent before the IMEI check, so an IMEI problem adds an
                // error but keeps the dossier as sent.
                dossier.setFolderSent(true);
				checkImeiStatus(response, dossier);

				// The record starts with a counter of 1 and ties the dossier's identity piece to
				// the number stored by send.
				ControlePieceIdentite controlePieceIdentite = new ControlePieceIdentite();
				controlePieceIdentite.setCompteur(1);
				controlePieceIdentite.setNumeroPieceIdentite(dossier.getNumeroPieceIdentite());
				controlePieceIdentite.setNumeroSouscripteur(this.souscripteurNumber);
				controlePieceIdentite.setTypePieceIdentite(dossier.getTypePieceIdentite());
				this.controlePieceDao.savePieceIdentite(controlePieceIdentite);
				break;

			case "100":
				throw new DaoQueryException(reponseDescriptionStatus);

			case "110":
				LOG.error("Status code {} Status reason {}", responseStatusCode, reponseDescriptionStatus);
			    // The flag is set before the throw, so it survives on the dossier for the caller.
			    dossier.setDataHorsPJSent(true);
				throw new DaoValidationException(reponseDescriptionStatus);

			case "900":
				LOG.error("Status code {} Status reason {}", responseStatusCode, reponseDescriptionStatus);
				throw new Exception(reponseDescriptionStatus);

			case "903":
				LOG.error("Status code {} Status reason {}", responseStatusCode, reponseDescriptionStatus);
				throw new Exception(reponseDescriptionStatus);

			case "916":
				LOG.error("Status code {} Status reason {}", responseStatusCode, reponseDescriptionStatus);
				throw new DaoTimeoutException(reponseDescriptionStatus);

			default:
				LOG.error("Status code {} Status reason {}", responseStatusCode, reponseDescriptionStatus);
				throw new Exception(reponseDescriptionStatus);
		}
	}



	/**
	 * Splits the file name on "_" and inserts the given text right after its first part.
	 */
	public static StringBuilder insertSuffix(String fileName,
			String suffix) {
		// For example "ns_v2_x" with "ABC" gives "nsABC_v2_x". A name with no "_" just gets the
		// text appended. split drops trailing empty parts, so a trailing "_" is lost.
		String[] nameParts = fileName.split("_");

		// An empty name splits to one empty part, so the result is the suffix alone. A name made
		// only of "_" splits to no parts, and indexing then throws ArrayIndexOutOfBoundsException.
		StringBuilder newName = new StringBuilder(nameParts[0]);
		newName.append(suffix);

		for (int i = 1; i < nameParts.length; i++) {
			newName.append("_");
			newName.append(nameParts[i]);
		}
		return newName;
	}


}
