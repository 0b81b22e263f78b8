/*
 * Resends stored dossiers that are waiting, in progress, in error or have attachments still being
 * sent. resendPendingDossiers reloads each one from the DAO and checks it with isResendable. It
 * then sends it through resendIfUnderLimit. A new subscription whose number status is not
 * PREACTIVEE first goes through an asynchronous provisioning check, which resends it only on a
 * successful answer. resendDossier chooses the DossierSender code by dossier type. The sender
 * callbacks update flags, the auto-sync counter and the stored state.
 */
package mg.telma.msamada;

import android.content.Context;
import android.net.Uri;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.statuscompte.resendStatusDossier;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.dao.DossierDao;
import mg.telma.msamada.fault.DaoEmptyException;
import mg.telma.msamada.fault.DaoTimeoutException;
import mg.telma.msamada.fault.DaoValidationException;
import mg.telma.msamada.request.DossierSender;
import mg.telma.msamada.service.RestClient;
import mg.telma.msamada.syncadapter.DossierSyncAdapter;
import mg.telma.msamada.util.PhotoUtils;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DossierResendService {

    /**
     * Log output goes under DossierSyncAdapter's logger name, not this class's.
     */
    private static final Logger logger = LoggerFactory.getLogger(DossierSyncAdapter.class);
    resendStatusDossier resendStatus = new resendStatusDossier();
    /**
     * Application context taken once in the constructor, passed to every DossierSender and used to
     * read string resources.
     */
    private final Context context;

    public DossierResendService() {
        context = MSAMadaApplication.getAppContext();
    }

    /**
     * Retrofit's enqueue delivers the answer later on a callback, so resendPendingDossiers carries
     * on without waiting. Only a successful HTTP response leads to resendIfUnderLimit. An error
     * status or a network failure is only logged, and the stored dossier is left as it is for a
     * later run.
     */
    private void checkProvisioning(final Dossier dossier) {
        final String code = dossier.getMsaId();
        RestClient.createService().checkProvisioning(code).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {

                    resendIfUnderLimit(dossier);

                } else {
                    logger.error("Failed to get data from WS. method : {}. error : {}", "api/check_provisioning", response.message());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                logger.error("Failed to get data from WS. method : {}. error : {}", "api/check_provisioning", t.getMessage());
            }
        });
    }


    /**
     * IMEI dossiers are judged on fields alone: a 10-character subscriber number, and a 15 to 17
     * character IMEI equal to its confirmation. For example, a 16-character IMEI with a different
     * confirmation gives false. Other types pass when no required photo is missing and, if
     * isProcuration is true, no mandate photo is missing. An IOException while listing photo files
     * is rethrown as DaoException, which ends the caller's loop.
     */
    private boolean isResendable(Dossier dossier) throws DaoException {

        if (dossier.getDossierType() == IConstant.IMEI) {
            return !dossier.getNumeroAbonne().isEmpty() && dossier.getNumeroAbonne().length() == 10 && !dossier.getImei().isEmpty() && dossier.getImei().length() >= 15 && dossier.getImei().length() <= 17 && dossier.getImei().equals(dossier.getConfirmImei());
        }

        List<Uri> photos = new ArrayList<>();
        List<Uri> photosProcuration = new ArrayList<>();
        try {
            for (File file : PhotoUtils.getAllPhotos(dossier)) {
                photos.add(Uri.fromFile(file));
            }

            for (File file : PhotoUtils.getMandatePhotos(dossier)) {
                photosProcuration.add(Uri.fromFile(file));
            }

        } catch (IOException e) {
            throw new DaoException(e);
        }

        // The required attachments are compared against URIs built from every photo file found for
        // the dossier.
        boolean photoSanityOk = PhotoUtils.findMissingAttachments(dossier, photos).isEmpty();

        // When isProcuration is false the mandate check is skipped and counts as passed.
        boolean photoProcurationSanityOk = !dossier.isProcuration() || PhotoUtils.findMissingMandateAttachments(dossier, photosProcuration).isEmpty();

        return photoSanityOk && photoProcurationSanityOk;
    }

    /**
     * Complement dossiers go straight to sendResendRequest with subscribe false. A new
     * subscription whose data is not yet sent, and that is not in PJ_EN_COURS_ENVOIE, first runs a
     * sender with code 4. Only that sender's success triggers sendResendRequest with subscribe
     * true. Any other new subscription gets sendResendRequest at once. Every other type runs a
     * sender with code 6 alone.
     */
    private void resendDossier(final Dossier dossier) throws DaoException {


        if (dossier.getDossierType() == IConstant.COMPLEMENT) {
            dossier.setModeEnvoi("RESEND_CD_");
            sendResendRequest(dossier, false);


        } else if (dossier.getDossierType() == IConstant.NEW_SUBSCRIPTION) {
            if (!dossier.isDataHorsPJSent() && dossier.getEtat() != EtatDossier.PJ_EN_COURS_ENVOIE) {

                dossier.setModeEnvoi("RESEND_NS_");

                // On success the data is recorded as sent and the state moves to
                // PJ_EN_COURS_ENVOIE before the attachment send. A later run therefore takes the
                // else branch and does not send the data part again.
                new DossierSender(context, dossier, 4) {

                    @Override
                    public void beforeSend() {

                    }

                    @Override
                    public void onSendSuccess() throws DaoException {
                        dossier.setDataHorsPJSent(true);
                        dossier.setEtat(EtatDossier.PJ_EN_COURS_ENVOIE);
                        logger.info("resend dossier {} OK", dossier.getNumeroAbonne());

                        dossier.setModeEnvoi("RESEND_NS_");
                        sendResendRequest(dossier, true);
                        markFolderSent(dossier);
                    }

                    @Override
                    public void onSendError(Exception e, String result) {
                        onResendFailure(e, result, dossier, this);
                    }
                }.startSend();

            } else {

                // Data already sent or attachments already in progress: only the code-2 send is
                // repeated.
                dossier.setModeEnvoi("RESEND_NS_");
                sendResendRequest(dossier, true);
            }

        } else {

            // Success only sets the folder-sent flag in memory. A failure goes through
            // onResendFailure, as in the code-4 route.
            new DossierSender(context, dossier, 6) {

                @Override
                public void beforeSend() {

                }

                @Override
                public void onSendSuccess() {
                    logger.info("resend dossier {} OK", dossier.getNumeroAbonne());
                    markFolderSent(dossier);
                }

                @Override
                public void onSendError(Exception e, String result) {
                    onResendFailure(e, result, dossier, this);
                }
            }.startSend();
        }
    }

    /**
     * Broadcasts are switched off before any send. A dossier in PJ_EN_COURS_ENVOIE has its
     * auto-sync counter reset first. The send runs only when isUnderSyncLimit() returns true.
     * Exceptions are logged and swallowed, so the caller's loop goes on.
     */
    private void resendIfUnderLimit(Dossier dossier) {
        MsaManager.getInstance().setSendBroadcasts(false);
        if (dossier.getEtat().equals(EtatDossier.PJ_EN_COURS_ENVOIE)) {
            dossier.resetSynAutoNumber();
        }

        if (dossier.isUnderSyncLimit()) {
            try {
                logger.info(">Nombre resend automatique {} : {}", dossier.getNumeroAbonne(), dossier.getSynAutoNumber());
                resendDossier(dossier);
                logger.info(">ID dossier : {}", dossier.getId());

            } catch (Exception e) {
                logger.error("resend dossier {} KO: {}", dossier.getNumeroAbonne(), e.getMessage());

            }

        } else {
            logger.info(">Limit resend automatique atteinte : {}", dossier.getNumeroAbonne());
        }
    }


    /**
     * Each failure raises the auto-sync counter that resendIfUnderLimit checks through
     * isUnderSyncLimit. A DaoValidationException marks the folder sent, saves it, and restarts the
     * same sender with state 2. A timeout logs the check_version text instead of the server
     * result. A DaoException while saving is only logged, so the sender's error callback returns
     * normally.
     */
    private void onResendFailure(Exception e, String result, Dossier dossier, DossierSender dossierSender) {

        dossier.incrementSynAutoNumber();

        logger.info("resend dossier {} FAILED, Nombre tentative : {}", dossier.getNumeroAbonne(), dossier.getSynAutoNumber());

        try {

            if (e instanceof DaoValidationException) {
                logger.error("resend dossier {} : {}", dossier.getNumeroAbonne(), result);

                dossier.setFolderSent(true);
                MsaManager.getInstance().getDossierDao().saveDossier(dossier);

                dossierSender.startSendWithState(2);

            } else {

                if (e instanceof DaoTimeoutException) {
                    logger.error("resend dossier {} KO: {}", dossier.getNumeroAbonne(), context.getString(R.string.check_version));

                } else {
                    logger.error("resend dossier {} KO: {}", dossier.getNumeroAbonne(), result);
                }

            }

            // Saved on every branch so the raised counter is stored. A validation failure is
            // therefore saved twice, before and after the restart.
            MsaManager.getInstance().getDossierDao().saveDossier(dossier);

        } catch (DaoException daoException) {
            logger.error(daoException.getMessage());
        }
    }

    /**
     * The folder-sent flag is saved before sending, so the stored dossier shows it as sent even if
     * this send fails. With subscribe true, success marks the subscription attachments sent and
     * applies ENVOI_OK. A failure on a dossier whose data is already sent and for which
     * isCountExistant is false applies PJ_EN_COURS_ENVOIE. Neither callback changes the auto-sync
     * counter.
     */
    private void sendResendRequest(final Dossier dossier, final boolean subscribe) throws DaoException {

        dossier.setFolderSent(true);
        MsaManager.getInstance().getDossierDao().saveDossier(dossier);


        new DossierSender(context, dossier, 2) {

            @Override
            public void beforeSend() {

            }

            @Override
            public void onSendSuccess() {

                if (subscribe) {
                    dossier.setSubscriptionPJSent(true);
                    try {
                        MsaManager.getInstance().changeStatus(context, dossier, DossierStatusChange.ENVOI_OK);
                    } catch (DaoException daoException) {
                        daoException.printStackTrace();
                    }
                }
                logger.info("resend dossier {} OK", dossier.getNumeroAbonne());
            }

            @Override
            public void onSendError(Exception e, String result) {

                if (dossier.isDataHorsPJSent() && !dossier.isCountExistant()) {
                    try {
                        MsaManager.getInstance().changeStatus(context, dossier, DossierStatusChange.PJ_EN_COURS_ENVOIE);
                    } catch (DaoException daoException) {
                        daoException.printStackTrace();
                    }
                }
                logger.info("resend dossier {} FAILED", dossier.getNumeroAbonne());
            }
        }.startSend();

    }


    /**
     * Sets the flag on the in-memory object only. Unlike sendResendRequest, no save follows here.
     */
    private void markFolderSent(final Dossier dossier) {
        dossier.setFolderSent(true);
    }

    /**
     * Each listed dossier is reloaded by id so its latest stored version is used, and those that
     * are not resendable are skipped without logging. currentDossier tracks the one in progress.
     * If any exception ends the loop, its message is stored on that dossier, a DaoEmptyException
     * sets ERREUR_FATAL, and the dossier is saved. The remaining dossiers wait for the next run,
     * and errors from that final save are ignored.
     */
    public void resendPendingDossiers() {

        logger.info("************** resend dossier *********** ");
        Dossier currentDossier = null;
        try {
            Dossier dossier;
            final DossierDao dao = MsaManager.getInstance().getDossierDao();
            List<Dossier> pendingDossiers = dao.findByEtat(EtatDossier.EN_ATTENTE, EtatDossier.EN_COURS, EtatDossier.ERREUR, EtatDossier.PJ_EN_COURS_ENVOIE);
            boolean resendable;
            for (Dossier dossierTosent : pendingDossiers) {
                dossier = dao.findDossier(dossierTosent.getId());
                currentDossier = dossier;

                resendable = isResendable(dossier);
                if (resendable) {
                    logger.info("resend du dossier {}", dossier.getNumeroAbonne());
                    logger.info("resend du dossier isUnderSyncLimit : {}", dossier.getSynAutoNumber());
                    if (dossier.getEtat() == EtatDossier.EN_ATTENTE || dossier.getEtat() == EtatDossier.ERREUR || dossier.getEtat() == EtatDossier.EN_COURS || dossier.getEtat() == EtatDossier.ERREUR_FATAL || dossier.getEtat() == EtatDossier.PJ_EN_COURS_ENVOIE) {
                        if (dossier.getDossierType() == IConstant.NEW_SUBSCRIPTION) {
                            // These are handed to checkProvisioning, whose callback calls
                            // resendIfUnderLimit itself. The continue keeps them from also being
                            // sent here in the same pass.
                            if (!dossier.getStatusNumber().equals("PREACTIVEE")) {
                                checkProvisioning(dossier);
                                continue;
                            }
                        }

                        resendIfUnderLimit(dossier);

                    } else {
                        logger.info("Il n' y a pas d'action à faire pour le dossier {}", dossier.getNumeroAbonne());
                    }
                }

            }


        } catch (final Exception e) {
            logger.error("MSSA {}", e.getLocalizedMessage());

            if (currentDossier != null) {
                currentDossier.setErrorDescription(e.getLocalizedMessage());

                logger.error("resend dossier {} KO: {}", currentDossier.getNumeroAbonne(), e.getMessage());
                if (e instanceof DaoEmptyException)
                    currentDossier.setEtat(EtatDossier.ERREUR_FATAL);

                try {
                    MsaManager.getInstance().getDossierDao().saveDossier(currentDossier);
                } catch (Exception de) {
                }
            }
        }
    }
}
