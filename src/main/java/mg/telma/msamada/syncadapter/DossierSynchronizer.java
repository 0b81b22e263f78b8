/*
 * Runs the same resend pass as DossierSyncAdapter, but on demand from app code instead of from the
 * sync framework: startSynchronization starts a new thread that calls synchronizeDossiers. The
 * pass loads pending dossiers and filters them by isDossierSyncable, by a provisioning check for
 * some new subscriptions and by the attempt limit. sendDossier then picks a send path by dossier
 * type. Error callbacks go through onSyncFailure, and dossier state is read and saved through
 * MsaManager's DAO. One shared instance holds the context that every send uses.
 */
package mg.telma.msamada.syncadapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mg.telma.msamada.DossierStatusChange;
import mg.telma.msamada.MsaManager;
import mg.telma.msamada.R;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.service.RestClient;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.dao.DossierDao;
import mg.telma.msamada.fault.DaoValidationException;
import mg.telma.msamada.fault.DaoTimeoutException;
import mg.telma.msamada.fault.DaoEmptyException;
import mg.telma.msamada.request.DossierSender;
import mg.telma.msamada.util.PhotoUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DossierSynchronizer {
    private static final Logger logger = LoggerFactory.getLogger(DossierSyncAdapter.class);
    /**
     * Shared instance created on the first getInstance call.
     */
    private static DossierSynchronizer instance;
    private Context context;

    private DossierSynchronizer() {

    }

    /**
     * Only the first call's context is stored; later calls return the same instance and ignore
     * their argument, so that first context serves every send.
     */
    public static DossierSynchronizer getInstance(Context context) {
        if (instance == null) {
            instance = new DossierSynchronizer();
            instance.context = context;
        }
        return instance;
    }

    /**
     * Un dossier de type 3 est synchronisable si son numéro et son IMEI sont valides ;
     * sinon toutes ses pièces jointes (et celles de la procuration) doivent être présentes.
     */
    private boolean isDossierSyncable(Dossier dossier) throws DaoException {
        boolean syncable = false;
        if (dossier.getDossierType() == IConstant.IMEI) {
            // A 10-character number and a 15- to 17-character IMEI that equals its confirmation
            // make the dossier syncable; for example, a 16-character IMEI passes and a
            // 14-character one fails.
            if (!dossier.getNumeroAbonne().isEmpty() && dossier.getNumeroAbonne().length() == 10 && !dossier.getImei().isEmpty() && dossier.getImei().length() >= 15
                    && dossier.getImei().length() <= 17 && dossier.getImei().equals(dossier.getConfirmImei())) {
                syncable = true;
            }
        } else {
            List<Uri> imagesList = new ArrayList<>();
            List<Uri> mandatesList = new ArrayList<>();
            try {
                for (File img : PhotoUtils.getAllPhotos(dossier))
                    imagesList.add(Uri.fromFile(img));
                for (File img : PhotoUtils.getMandatePhotos(dossier))
                    mandatesList.add(Uri.fromFile(img));
            } catch (IOException ioe) {
                // Rethrown as DaoException outside the per-dossier try, so synchronizeDossiers
                // ends its whole pass in the outer catch.
                throw new DaoException(ioe);
            }
            List<String> missingAttachments = PhotoUtils.findMissingAttachments(dossier, imagesList);
            syncable = missingAttachments.isEmpty();
            // Procuration dossiers also need every mandate attachment; either missing list makes
            // the result false.
            if (dossier.isProcuration()) {
                List<String> missingMandateAttachments = PhotoUtils.findMissingMandateAttachments(dossier, mandatesList);
                syncable &= missingMandateAttachments.isEmpty();
            }
        }
        return syncable;
    }

    /**
     * The path depends on the type: COMPLEMENT goes to sendSubscription without attachment flags,
     * NEW_SUBSCRIPTION runs in two stages, and other types use one sender whose success sets the
     * sent flag only in memory.
     */
    private void sendDossier(final Dossier dossier) throws DaoException {
        if (dossier.getDossierType() == IConstant.COMPLEMENT) {
            dossier.setModeEnvoi("SYNC_CD_");
            sendSubscription(dossier, false);
        } else if (dossier.getDossierType() == IConstant.NEW_SUBSCRIPTION) {
            // A first stage done earlier, or the PJ_EN_COURS_ENVOIE state, sends the retry
            // straight to the second stage.
            if (dossier.isDataHorsPJSent() || dossier.getEtat() == EtatDossier.PJ_EN_COURS_ENVOIE) {
                dossier.setModeEnvoi("SYNC_NS_");
                sendSubscription(dossier, true);
            } else {
                dossier.setModeEnvoi("SYNC_NS_");
                new DossierSender(context, dossier, 4) {

                    @Override
                    public void beforeSend() {
                    }

                    @Override
                    public void onSendSuccess() throws DaoException {
                        // Set before sendSubscription, whose first save stores this flag and the
                        // new state together.
                        dossier.setDataHorsPJSent(true);
                        dossier.setEtat(EtatDossier.PJ_EN_COURS_ENVOIE);
                        logger.info("Synchronisation dossier {} OK", dossier.getNumeroAbonne());
                        dossier.setModeEnvoi("SYNC_NS_");
                        sendSubscription(dossier, true);
                        // This change stays in memory; nothing in this callback saves it
                        // afterwards.
                        markSent(dossier);
                    }

                    @Override
                    public void onSendError(Exception e, String errorMessage) {
                        onSyncFailure(e, errorMessage, dossier, this);
                    }

                }.startSend();
            }

        } else {
            new DossierSender(context, dossier, 6) {

                @Override
                public void beforeSend() {
                }

                @Override
                public void onSendSuccess() {
                    logger.info("Synchronisation dossier {} OK", dossier.getNumeroAbonne());
                    markSent(dossier);
                }

                @Override
                public void onSendError(Exception e, String errorMessage) {
                    onSyncFailure(e, errorMessage, dossier, this);
                }
            }.startSend();
        }

    }

    /**
     * Counts the failed attempt, logs by exception type and always saves, so the counter is kept
     * even when the save inside the validation branch already ran.
     */
    private void onSyncFailure(Exception e, String errorMessage, Dossier dossier, DossierSender dossierSender) {
        dossier.incrementSynAutoNumber();
        logger.info("Synchronisation dossier {} FAILED, Nombre tentative : {}", dossier.getNumeroAbonne(), dossier.getSynAutoNumber());
        try {
            if (e instanceof DaoValidationException) {
                logger.error("Synchronisation dossier {} : {}", dossier.getNumeroAbonne(), errorMessage);
                dossier.setFolderSent(true);
                MsaManager.getInstance().getDossierDao().saveDossier(dossier);
                // After a validation error the same sender is restarted at once with another state
                // argument.
                dossierSender.startSendWithState(2);
            } else if (e instanceof DaoTimeoutException) {
                logger.error("Synchronisation dossier {} KO: {}", dossier.getNumeroAbonne(), context.getString(R.string.check_version));
            } else {
                logger.error("Synchronisation dossier {} KO: {}", dossier.getNumeroAbonne(), errorMessage);
            }
            // A save failure here is logged and not rethrown, so the error callback completes.
            MsaManager.getInstance().getDossierDao().saveDossier(dossier);
        } catch (DaoException dbEx) {
            logger.error(dbEx.getMessage());
        }
    }

    /**
     * Marque le dossier comme envoyé puis l'envoie. Si sendPj est vrai, un envoi réussi marque
     * les pièces jointes comme envoyées et passe le statut à {@link DossierStatusChange#ENVOI_OK}.
     *
     * @param dossier le dossier à envoyer
     */
    private void sendSubscription(final Dossier dossier, final boolean sendPj) throws DaoException {
        // Saved before the request starts, so the stored dossier is flagged as sent even while the
        // send runs.
        dossier.setFolderSent(true);
        MsaManager.getInstance().getDossierDao().saveDossier(dossier);
        new DossierSender(context, dossier, 2) {

            @Override
            public void beforeSend() {
            }

            @Override
            public void onSendSuccess() {
                if (sendPj) {
                    dossier.setSubscriptionPJSent(true);
                    try {
                        // Runs only for the two-stage path; a DaoException from the status change
                        // is printed and the success is still logged.
                        MsaManager.getInstance().changeStatus(DossierSynchronizer.this.context, dossier, DossierStatusChange.ENVOI_OK);
                    } catch (DaoException daoException) {
                        daoException.printStackTrace();
                    }
                }
                logger.info("Synchronisation dossier {} OK", dossier.getNumeroAbonne());
            }

            @Override
            public void onSendError(Exception e, String errorMessage) {
                // Moves the dossier to PJ_EN_COURS_ENVOIE only when isDataHorsPJSent is set and
                // isCountExistant is false. This callback does not go through onSyncFailure, so
                // the attempt counter is unchanged.
                if (dossier.isDataHorsPJSent() && !dossier.isCountExistant())
                    try {
                        MsaManager.getInstance().changeStatus(DossierSynchronizer.this.context, dossier, DossierStatusChange.PJ_EN_COURS_ENVOIE);
                    } catch (DaoException daoException) {
                        daoException.printStackTrace();
                    }
                logger.info("Synchronisation dossier {} FAILED", dossier.getNumeroAbonne());
            }
        }.startSend();
    }

    private void markSent(Dossier dossier) {
        dossier.setFolderSent(true);
    }

    /**
     * Runs on the calling thread; the calls below block, including the provisioning request.
     */
    public void synchronizeDossiers() {
        logger.info("Synchronisation déclenchée *********** ");
        Log.e("state", "Synchronisation déclenchée ***********"+ new Date().toString());
        Dossier dossier = null;
        try {
            DossierDao dao = MsaManager.getInstance().getDossierDao();

            final List<Dossier> dossiers = dao.findByEtat(EtatDossier.EN_ATTENTE, EtatDossier.EN_COURS, EtatDossier.ERREUR, EtatDossier.PJ_EN_COURS_ENVOIE);
            for (Dossier resDossier : dossiers) {
                // Reloads the full dossier by id; that copy is used for every check and send
                // below.
                dossier = dao.findDossier(resDossier.getId());
                if (isDossierSyncable(dossier)) {
                    logger.info("Synchronisation du dossier {}", dossier.getNumeroAbonne());
                    logger.info("Synchronisation du dossier isUnderSyncLimit : {}", dossier.getSynAutoNumber());

                    // Only new subscriptions without a number whose status number is not
                    // PREACTIVEE are checked; a null status number throws here and ends the pass
                    // in the outer catch.
                    if (!dossier.isWithNumber() && dossier.getDossierType() == IConstant.NEW_SUBSCRIPTION && !dossier.getStatusNumber().equals("PREACTIVEE")) {
                        logger.info("Vérification provisionning du dossier : {}", dossier.getSynAutoNumber());
                        // An unsuccessful response skips this dossier until a later pass; an
                        // exception from the request is outside the inner try and ends the whole
                        // pass.
                        if(!RestClient.createService().checkProvisioning(dossier.getMsaId()).execute().isSuccessful()) {
                            logger.info("Synchronisation du dossier {}", dossier.getNumeroAbonne());
                            continue;
                        }
                    }

                    if (dossier.getEtat() == EtatDossier.EN_ATTENTE || dossier.getEtat() == EtatDossier.ERREUR
                            || dossier.getEtat() == EtatDossier.EN_COURS || dossier.getEtat() == EtatDossier.ERREUR_FATAL
                            || dossier.getEtat() == EtatDossier.PJ_EN_COURS_ENVOIE) {
                        MsaManager.getInstance().setSendBroadcasts(true);

                        if(dossier.getEtat().equals(EtatDossier.PJ_EN_COURS_ENVOIE)){
                            Log.e("state","reset sync auto number lancé");
                        }
                        Log.e("state","value of sync auto number");
                        // Sending happens only when isUnderSyncLimit returns true.
                        if (dossier.isUnderSyncLimit()) {
                            // Errors from sendDossier are logged here, so the loop goes on to the
                            // next dossier.
                            try {
                                logger.info(">Nombre Synchronisation automatique {} : {}",dossier.getNumeroAbonne(), dossier.getSynAutoNumber());
                                sendDossier(dossier);
                                logger.info("ID dossier : {}",dossier.getId());
                            } catch (Exception i) {
                                logger.error("Synchronisation dossier {} KO: {}", dossier.getNumeroAbonne(), i.getMessage());
                            }
                        } else {
                            logger.info(">Limit Synchronisation automatique atteinte : {}",dossier.getNumeroAbonne());
                        }
                    } else {
                        logger.info("Il n' y a pas d'action à faire pour le dossier {}", dossier.getNumeroAbonne());
                    }
                }
            }
        } catch (Exception e) {
            // Ends the pass: the dossier loaded last records the error text, DaoEmptyException
            // sets it to ERREUR_FATAL, and a failing save is ignored.
            logger.error("MSSA {}", e.getLocalizedMessage());
            if (dossier != null) {
                dossier.setErrorDescription(e.getLocalizedMessage());
                logger.error("Synchronisation dossier {} KO: {}", dossier.getNumeroAbonne(), e.getMessage());
                if (e instanceof DaoEmptyException) dossier.setEtat(EtatDossier.ERREUR_FATAL);
                try {
                    MsaManager.getInstance().getDossierDao().saveDossier(dossier);
                } catch (Exception daoException) {

                }
            }
        }

    }

    /**
     * Each call starts its own thread and returns at once; nothing here prevents two passes from
     * running at the same time.
     */
    public void startSynchronization() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronizeDossiers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
