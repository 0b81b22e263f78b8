/*
 * Sync adapter that the Android sync framework calls to resend stored dossiers. onPerformSync
 * loads dossiers in four pending states, filters them with isDossierSyncable and the attempt
 * limit, and passes each one to sendDossier, which picks a send path by dossier type. A new
 * subscription is sent in two stages: a first DossierSender, then sendSubscription. Error
 * callbacks go to onSyncFailure, which raises the attempt counter and saves the dossier. Dossier
 * state is shared through MsaManager's DAO, which the steps read and save.
 */
package mg.telma.msamada.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mg.telma.msamada.DossierStatusChange;
import mg.telma.msamada.MsaManager;
import mg.telma.msamada.R;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.dao.DossierDao;
import mg.telma.msamada.fault.DaoValidationException;
import mg.telma.msamada.fault.DaoTimeoutException;
import mg.telma.msamada.fault.DaoEmptyException;
import mg.telma.msamada.request.DossierSender;
import mg.telma.msamada.util.PhotoUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adaptateur de synchronisation qui envoie les dossiers dont l'état est {@link EtatDossier#EN_ATTENTE},
 * {@link EtatDossier#EN_COURS}, {@link EtatDossier#ERREUR} ou {@link EtatDossier#PJ_EN_COURS_ENVOIE}
 */
public class DossierSyncAdapter extends AbstractThreadedSyncAdapter {
    private static final Logger logger = LoggerFactory.getLogger(DossierSyncAdapter.class);

    /**
     * Handed to every DossierSender and used to read the string resource logged on a timeout.
     */
    private final Context context;

    private final AccountManager accountManager;


    public DossierSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
        this.accountManager = AccountManager.get(context);
    }


    /**
     * Un dossier de type 3 est synchronisable si son numéro et son IMEI sont valides ;
     * sinon toutes ses pièces jointes (et celles de la procuration) doivent être présentes.
     */
    private boolean isDossierSyncable(Dossier dossier) throws DaoException {
        boolean syncable=false;
        if(dossier.getDossierType()==IConstant.IMEI){
            // Example: a 10-character number with a 16-character IMEI equal to its confirmation
            // passes, while a 14- or 18-character IMEI or a mismatched confirmation fails; a null
            // number or IMEI throws NullPointerException.
            if(!dossier.getNumeroAbonne().isEmpty() && dossier.getNumeroAbonne().length()==10 && !dossier.getImei().isEmpty() && dossier.getImei().length()>=15
                    && dossier.getImei().length()<=17 && dossier.getImei().equals(dossier.getConfirmImei())){
                syncable=true;
            }
        }else{
            // Photo files are turned into file Uris because the missing-attachment checks take Uri
            // lists.
            List<Uri> imagesList = new ArrayList<>();
            List<Uri> mandatesList = new ArrayList<>();
            try {
                for (File img : PhotoUtils.getAllPhotos(dossier))
                    imagesList.add(Uri.fromFile(img));
                for (File img : PhotoUtils.getMandatePhotos(dossier))
                    mandatesList.add(Uri.fromFile(img));
            } catch (IOException ioe) {
                // Rethrown as DaoException; onPerformSync calls this method outside its inner try,
                // so the exception ends the whole pass, not just this dossier.
                throw new DaoException(ioe);
            }
            List<String> missingAttachments = PhotoUtils.findMissingAttachments(dossier, imagesList);
            syncable = missingAttachments.isEmpty();
            // A dossier under procuration must also have every mandate attachment; &= keeps a
            // false from the first check.
            if (dossier.isProcuration()) {
                List<String> missingMandateAttachments = PhotoUtils.findMissingMandateAttachments(dossier, mandatesList);
                syncable &= missingMandateAttachments.isEmpty();
            }
        }
        return syncable;
    }

    /**
     * COMPLEMENT goes straight to sendSubscription without touching attachment flags,
     * NEW_SUBSCRIPTION is sent in two stages, and any other type uses a single DossierSender whose
     * success only sets the sent flag in memory.
     */
    private void sendDossier(final Dossier dossier) throws DaoException {
        if(dossier.getDossierType()==IConstant.COMPLEMENT)
        {
            dossier.setModeEnvoi("SYNC_CD_");
            sendSubscription(dossier, false);
        }else if(dossier.getDossierType()==IConstant.NEW_SUBSCRIPTION){
            // On a retry, a dossier whose first stage already succeeded, or that sits in
            // PJ_EN_COURS_ENVOIE, skips the first stage and runs only sendSubscription.
            if(dossier.isDataHorsPJSent() || dossier.getEtat()==EtatDossier.PJ_EN_COURS_ENVOIE){
                dossier.setModeEnvoi("SYNC_NS_");
                sendSubscription(dossier, true);
            }else{
                dossier.setModeEnvoi("SYNC_NS_");
                new DossierSender(context, dossier, 4) {

                    @Override
                    public void beforeSend() { }

                    @Override
                    public void onSendSuccess() throws DaoException {
                        // The second stage starts only after the first send succeeds; the flag and
                        // state set here are stored by the save at the start of sendSubscription.
                        dossier.setDataHorsPJSent(true);
                        dossier.setEtat(EtatDossier.PJ_EN_COURS_ENVOIE);
                        logger.info("Synchronisation dossier {} OK", dossier.getNumeroAbonne());
                        dossier.setModeEnvoi("SYNC_NS_");
                        sendSubscription(dossier, true);
                        // markSent changes only the in-memory object; no save follows in this
                        // callback.
                        markSent(dossier);
                    }

                    @Override
                    public void onSendError(Exception e, String errorMessage) {
                        onSyncFailure(e, errorMessage, dossier, this);
                    }

                }.startSend();
            }

        }else{
            new DossierSender(context, dossier, 6) {

                @Override
                public void beforeSend() { }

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
     * Raises the attempt counter, logs a message chosen by the exception type, and saves the
     * dossier so the raised counter is stored.
     */
    private void onSyncFailure(Exception e, String errorMessage, Dossier dossier, DossierSender dossierSender) {
        dossier.incrementSynAutoNumber();
        logger.info("Synchronisation dossier {} FAILED, Nombre tentative : {}", dossier.getNumeroAbonne(), dossier.getSynAutoNumber());
        try {
            // A validation failure marks the folder as sent, saves, and restarts the same sender
            // with a different state argument straight away rather than waiting for the next pass.
            if (e instanceof DaoValidationException) {
                logger.error("Synchronisation dossier {} : {}", dossier.getNumeroAbonne(), errorMessage);
                dossier.setFolderSent(true);
                MsaManager.getInstance().getDossierDao().saveDossier(dossier);
                dossierSender.startSendWithState(2);
            } else if (e instanceof DaoTimeoutException) {
                logger.error("Synchronisation dossier {} KO: {}", dossier.getNumeroAbonne(), context.getString(R.string.check_version));
            } else {
                logger.error("Synchronisation dossier {} KO: {}", dossier.getNumeroAbonne(), errorMessage);
            }
            // Runs after every branch, so the counter is saved even when only a log line was
            // written; a failing save is only logged.
            MsaManager.getInstance().getDossierDao().saveDossier(dossier);
        } catch (DaoException dbEx) {
            logger.error(dbEx.getMessage());
        }
    }

    /**
     * Marque le dossier comme envoyé puis l'envoie. Si sendPj est vrai, un envoi réussi marque
     * les pièces jointes comme envoyées et passe le statut à {@link DossierStatusChange#ENVOI_OK}.
     * @param dossier le dossier à envoyer
     */
    private void sendSubscription(final Dossier dossier, final boolean sendPj) throws DaoException {
        // The sent flag is saved before the send starts, so the stored dossier already has it
        // while the request runs.
        dossier.setFolderSent(true);
        MsaManager.getInstance().getDossierDao().saveDossier(dossier);
        new DossierSender(context, dossier, 2) {

            @Override
            public void beforeSend() { }

            @Override
            public void onSendSuccess() {
                if (sendPj) {
                    dossier.setSubscriptionPJSent(true);
                    try {
                        // A failed status change is printed and not rethrown, so the send is still
                        // logged as OK.
                        MsaManager.getInstance().changeStatus(DossierSyncAdapter.this.context, dossier, DossierStatusChange.ENVOI_OK);
                    } catch (DaoException daoException) {
                        daoException.printStackTrace();
                    }
                }
                logger.info("Synchronisation dossier {} OK", dossier.getNumeroAbonne());
            }

            @Override
            public void onSendError(Exception e, String errorMessage) {
                // Only a dossier with isDataHorsPJSent set and isCountExistant false is moved to
                // PJ_EN_COURS_ENVOIE, a state the next pass queries. Unlike the other error
                // callbacks, this one does not call onSyncFailure, so the attempt counter stays
                // the same.
                if (dossier.isDataHorsPJSent() && !dossier.isCountExistant())
                    try {
                        MsaManager.getInstance().changeStatus(DossierSyncAdapter.this.context, dossier, DossierStatusChange.PJ_EN_COURS_ENVOIE);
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
     * Called by the sync framework on its own worker thread. Each queued dossier is reloaded by
     * id, and only the reloaded copy is checked and sent.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        logger.info("Synchronisation déclenchée *********** ");
        Dossier dossier = null;
        try {
            DossierDao dao = MsaManager.getInstance().getDossierDao();

            final List<Dossier> dossiers = dao.findByEtat(EtatDossier.EN_ATTENTE, EtatDossier.EN_COURS, EtatDossier.ERREUR, EtatDossier.PJ_EN_COURS_ENVOIE);
            for (Dossier resDossier : dossiers) {
                Log.e("getNumeroAbonne>", resDossier.getNumeroAbonne());

                Log.e("syn number", "here");
                System.out.println("syn number >>>>>>>>"+resDossier.getSynAutoNumber());

                dossier =dao.findDossier(resDossier.getId());
                if (isDossierSyncable(dossier)) {

                    logger.info("Synchronisation du dossier {}", dossier.getNumeroAbonne());

                    logger.info("Synchronisation du dossier isUnderSyncLimit : {}", dossier.getSynAutoNumber());

                    if (dossier.getEtat() == EtatDossier.EN_ATTENTE || dossier.getEtat() == EtatDossier.ERREUR
                            || dossier.getEtat() == EtatDossier.EN_COURS || dossier.getEtat() == EtatDossier.ERREUR_FATAL
                            || dossier.getEtat() == EtatDossier.PJ_EN_COURS_ENVOIE) {
                        // Turns on broadcasts in MsaManager before any send for this dossier
                        // starts.
                        MsaManager.getInstance().setSendBroadcasts(true);

                        if(dossier.getEtat().equals(EtatDossier.PJ_EN_COURS_ENVOIE)){
                            Log.e("state","reset sync auto number lancé");
                        }
                        Log.e("state","value of sync auto number");
                        System.out.println(">>>>>>>>>>>>>> "+dossier.getSynAutoNumber());

                            // Sending happens only when isUnderSyncLimit returns true. Otherwise
                            // the dossier is just logged.
                            if (dossier.isUnderSyncLimit()) {
                            // Exceptions from sendDossier, including a DaoException from the save
                            // at the start of sendSubscription, are logged here, so one failing
                            // dossier does not stop the loop.
                            try {
                                logger.info(">Nombre Synchronisation automatique {} : {}",dossier.getNumeroAbonne(), dossier.getSynAutoNumber());
                                Log.e("state", ">Nombre Synchronisation automatique >"+dossier.getNumeroAbonne()+" - "+ dossier.getSynAutoNumber());
                                sendDossier(dossier);
                                logger.info(">ID dossier : {}",dossier.getId());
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
            // Any other failure, such as in the query, the reload or the syncability check, ends
            // the pass: the dossier loaded last gets the error text, a DaoEmptyException sets it
            // to ERREUR_FATAL, and a failing save is ignored.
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
     * Adds nothing to the base class's cancel handling; sends already started by DossierSender are
     * not stopped here.
     */
    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
    }



}
