/*
 * Carries out the app's calls to the MSA back end: login, OTP requests, dossier uploads, and
 * locality and 2TMV lookups. authenticate and requestOtp return at once when Debug handles the
 * call; otherwise they start a request whose callbacks build an AuthResult and post it through
 * NetworkUtilities on a main-looper Handler. sendDossier needs a registered mg.telma.msa account
 * and an active network, marks the dossier EN_COURS, runs the upload chosen by the operation code,
 * and ends by marking it ENVOI_OK or ENVOI_KO through MsaManager.
 */
package mg.telma.msamada.dao;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import lombok.SneakyThrows;

import mg.telma.msamada.MsaManager;
import mg.telma.msamada.DossierStatusChange;
import mg.telma.msamada.R;
import mg.telma.msamada.authenticator.Authenticator.AuthResult;
import mg.telma.msamada.authenticator.NetworkUtilities;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.wsreponse.LoginReponse;
import mg.telma.msamada.debug.Debug;
import mg.telma.msamada.request.LoginRequest;
import mg.telma.msamada.request.OtpTask;
import mg.telma.msamada.rest.bean._2tmv.BodyResponse2TMV;
import mg.telma.msamada.rest.bean.locality.BodyResponseLocality;
import mg.telma.msamada.service.sender.Check2TmvWebService;
import mg.telma.msamada.service.sender.DossierAttachmentSender;
import mg.telma.msamada.service.sender.ImeiRegistrar;
import mg.telma.msamada.service.sender.LocalityWebService;
import mg.telma.msamada.service.sender.SubscriptionWebService;
import mg.telma.msamada.util.soap.LoginClient;
import mg.telma.msamada.util.soap.OtpClient;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsaServiceImpl implements MsaService {

	protected final Logger logger = LoggerFactory
			.getLogger(MsaServiceImpl.class);

	@Override
	public void authenticate(final Context context, String username,
			String password, String otp) throws DaoException {
		if (Debug.authenticate(context, username, password, otp,
				new LoginClient())) {
			// if we are in debug mode the we stop the execution of this method
			return;
		}
		logger.debug("MSA authenticate");
		// Results reach the UI only through the callbacks below, which post them to the main
		// thread.
		LoginRequest loginRequest = new LoginRequest(context) {

			@Override
			public void onError(Exception e) {
				final AuthResult result = new AuthResult();
				// Thread.interrupted clears the interrupt flag as it checks it; an interrupted
				// thread posts no error result at all.
				if (!Thread.interrupted()) {
					result.setSuccess(false);
					result.setException(e);
					NetworkUtilities.postAuthenticationResult(result,
							new Handler(Looper.getMainLooper()), context);
				}
			}

			@Override
			public void onLoginSuccess(LoginReponse loginReponse) {
				final AuthResult result = new AuthResult();
				result.setSuccess(true);

				if (StringUtils.isNotEmpty(loginReponse.getVersionEndValidity())) {
					DateTimeFormatter dtf = DateTimeFormat.forPattern("dd/MM/yyyy");
					LocalDate now = LocalDate.now();
					LocalDate versionEndValidity = dtf.parseLocalDate(loginReponse.getVersionEndValidity());
					// The warning is set when the end date is still in the future but at most
					// seven days ahead: with today 10/03, an end of 12/03 or 17/03 warns, while
					// 18/03 or an end of today does not.
					if(now.isBefore(versionEndValidity) && (now.plusDays(7).equals(versionEndValidity) || versionEndValidity.isBefore(now.plusDays(7)))) {
						result.setMessage(context.getString(R.string.end_date_validity_expiration));
					}
				}

				// Only the exact profile "PM" gives a business account; every other value falls to
				// GP.
				switch (loginReponse.getProfilType()) {
				case "PM":
					// account metier
					result.setAccountType(TypeCompte.PM);
					break;

				default:
					// account grand publique
					result.setAccountType(TypeCompte.GP);
					break;
				}
				NetworkUtilities.postAuthenticationResult(result,
						new Handler(Looper.getMainLooper()), context);
			}
		};
		loginRequest.login(username, password, otp);

	}

	@Override
	public void requestOtp(Context context, String msisdn)
			throws DaoException {
		if (Debug.requestOTP(context, msisdn, new OtpClient())) {
			// if we are in debug mode the we stop the execution of this method
			return;
		}
		logger.debug("MSA OTP");
		// The OTP endpoint is the WSDL URL held by the MsaManager singleton.
		String endpoint = MsaManager.getInstance().getWsdlUrl();
		OtpTask otpTask = new OtpTask(context) {

			@Override
			protected void onError(Exception e) {
				final AuthResult result = new AuthResult();
				if (!Thread.interrupted()) {
					result.setSuccess(false);
					result.setException(e);
					NetworkUtilities.postOtpResult(result, new Handler(
							Looper.getMainLooper()), context);
				}
			}

			@Override
			protected void onSuccess(org.ksoap2.serialization.SoapObject e) {
				final AuthResult result = new AuthResult();

				// As in onError, an interrupted thread skips posting, so no OTP result reaches the
				// UI.
				if (!Thread.interrupted()) {
					result.setSuccess(true);
					NetworkUtilities.postOtpResult(result, new Handler(
							Looper.getMainLooper()), context);
				}

			}
		};
		otpTask.execute(endpoint, msisdn);
	}

	@SneakyThrows
	@SuppressLint("StringFormatInvalid")
	@Override
	public void sendDossier(Context context, Dossier dossier, int operation) {

		DaoException error = null;
		boolean isWebServiceAppeled = false;
		boolean success = false;
		AccountManager accountManager = AccountManager.get(context);
			Account[] accounts = accountManager
					.getAccountsByType("mg.telma.msa");
			// With no mg.telma.msa account or no active network nothing is sent and the status is
			// left unchanged; the DaoException is thrown straight from here, which @SneakyThrows
			// permits despite the missing throws clause.
			if (accounts != null && accounts.length != 0 && isNetworkAvailable(context)) {
				MsaManager manager = MsaManager.getInstance();

				// EN_COURS marks the dossier while the send is in progress; it is replaced by
				// ENVOI_OK or ENVOI_KO below.
				manager.changeStatus(context, dossier, DossierStatusChange.EN_COURS);
				// Only the first account of the type is used, and its user data supply the mvola
				// credentials.
				Account account = accounts[0];
				String mvolaUsername = "";
				String mvolaPassword = "";
				try {
					mvolaUsername = accountManager.getUserData(account,
							"mvola_username");
					mvolaPassword = accountManager.getUserData(account,
							"mvola_password");

					// The folder is uploaded at most once. saveDossier runs only after
					// sendFolder returns, so a repeat call with operation 4 skips the upload.
					if(operation == 4 && !dossier.isFolderSent()) {
						logger.info("Envoi dossier {} par {}", dossier.getNumeroAbonne(), mvolaUsername);
						sendFolder(context, mvolaUsername, mvolaPassword, dossier);

						DossierDao dossierDao = MsaManager.getInstance().getDossierDao();
						dossierDao.saveDossier(dossier);
					}

					// The operation code picks the call: 4 uploads the folder, 2 sends the
					// complement, 6 registers the IMEI; any other value calls nothing yet still
					// counts as a successful web-service call below.
					if(operation == 2) {
						logger.info("Envoie complément du dossier {} par {}", dossier.getNumeroAbonne(), mvolaUsername);
						sendComplement(context, dossier);
					}

					if(operation == 6) {
						logger.info("Envoie d'IMEI {} par {}", dossier.getNumeroAbonne(), mvolaUsername);
						sendImei(context, mvolaUsername, dossier);
					}

					// reached only when every requested call went through
					isWebServiceAppeled = true;

				} catch (OperationCanceledException e) {
					error = new DaoException(
							context.getString(R.string.error_sending_dossier_operation_canceled_exception, e.getLocalizedMessage()));
				} catch (AuthenticatorException e) {
					accountManager.invalidateAuthToken(
							"mg.telma.msa", null);
					error = new DaoException(
							context.getString(R.string.error_sending_dossier_authentificator_exception, e.getLocalizedMessage()));
				} catch (IOException e) {
					error = new DaoException(context.getString(R.string.error_call_webservice_introuvable));
				}
				catch (Exception e2) {
					// A DaoException thrown by a sender is kept as is so its message survives; any
					// other exception is logged and reduced to its localized message.
					if (!(e2 instanceof DaoException)) {
						logger.error("DaoException", e2);
						error = new DaoException(e2.getLocalizedMessage());
					} else {
						error = (DaoException) e2;
					}

				} finally {
					// Running in finally, this invalidation happens on every outcome, success
					// included.
					accountManager.invalidateAuthToken(
							"mg.telma.msa", null);

				}
			} else
                throw new DaoException(context
                        .getString(R.string.error_network_connection_login));

		// success reads what the dossier records as already sent, so a dossier whose relevant part
		// went out earlier is marked ENVOI_OK even when this attempt failed; data without
		// attachments and COMPLEMENT dossiers check the complement, all others the folder.
		if(dossier.isDataHorsPJSent()){
			success = dossier.isComplementSent();
		} else if(dossier.getDossierType() == IConstant.COMPLEMENT){
			success = dossier.isComplementSent();
		} else {
			success = dossier.isFolderSent();
		}

		if (isWebServiceAppeled || success) {
			MsaManager.getInstance().changeStatus(context, dossier, DossierStatusChange.ENVOI_OK);
			return;
		}

		MsaManager manager = MsaManager.getInstance();
		manager.changeStatus(context, dossier, DossierStatusChange.ENVOI_KO);
		// Reached only after a caught failure, so error holds the DaoException built in the catch
		// blocks.
		throw error;
	}

	@Override
	public BodyResponseLocality getLocalities(Context context) throws Exception {
		return new LocalityWebService().fetchLocalities(context);
	}

	@Override
	public BodyResponse2TMV get2tmvInfo(Context context, String subscriberNumber) throws Exception {
		return new Check2TmvWebService().checkMsisdn2Tmv(context, subscriberNumber);
	}

    @Override
    public boolean isNetworkAvailable(Context context) {
        // A null context reports no network rather than failing.
        if(context != null) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Connecting counts as available, so a link still being set up passes this check.
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        }
        return false;
    }

    public void sendFolder(final Context context,
			String mvolaUsername, String mvolaPassword, Dossier dossier) throws Exception {
		new SubscriptionWebService().send(context, dossier, mvolaUsername, mvolaPassword);
	}

	public void sendImei(final Context context,
						   String mvolaUsername, Dossier dossier) throws Exception {
		new ImeiRegistrar().registerImei(context, dossier, mvolaUsername);
	}

	public void sendComplement(final Context context, Dossier dossier) throws Exception {
		new DossierAttachmentSender().sendAttachments(context, dossier, "");
	}
}
