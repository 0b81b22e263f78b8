/*
 * Shows a read-only recap of the current dossier, with thumbnails of its attachments, and drives
 * its submission. onCreate binds the views and wires the send button. displayDossier fills the
 * table, removes rows that do not apply to the account type and lays out photos two per row. A
 * send goes from the button, sometimes through a REST provisioning check, to
 * sendDossierWithPinCheck, which checks attachments, PIN and an identity quota before choosing
 * startProvisioning or sendDossier. The flows share one progress dialog, the isResumed flag that
 * gates dialogs, isResendMode and three 5-second debounce timestamps.
 */
package mg.telma.msamada;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mg.telma.msamada.activity.PageQRCodeActivity;
import mg.telma.msamada.activity.PhotoPreviewValidation;
import mg.telma.msamada.bean.ControlePieceIdentite;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.dao.ControlePieceIdentiteDao;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.fault.DaoQueryException;
import mg.telma.msamada.fault.DaoTimeoutException;
import mg.telma.msamada.fault.DaoValidationException;
import mg.telma.msamada.request.DossierSender;
import mg.telma.msamada.rest.bean.BodyRequestProvisioning;
import mg.telma.msamada.service.RestClient;
import mg.telma.msamada.util.DateFormatter;
import mg.telma.msamada.util.IntegerHolder;
import mg.telma.msamada.util.PhotoUtils;
import mg.telma.msamada.util.Utilitaire;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.FormattedMessage;
import mg.telma.msamada.validation.FieldValidator;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//Recap page
public class WizardPage3 extends AbstractWizardPage{
	
	/**
	 * Used as the log tag when the photo lists fail to load in displayDossier.
	 */
	private static final String CLASS_NAME = WizardPage3.class.getName();
	
	/**
	 * Logs attachment send failures and incoming intents.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(WizardPage3.class);

    /**
     * Set to this activity at the start of onCreate; it is null before then, and string lookups
     * and photo loading go through it.
     */
    private Context hostContext;
    /**
     * Number of thumbnail rows for the subscriber photos, computed as ceil(count / 2). For
     * example, 5 photos give 3 rows. It keeps its previous value when neither photo list has any
     * entries.
     */
    private int photoRowCount = 0;
    private LinearLayout contentPane;
    private LinearLayout mandantDataLayout;
    private TableLayout inscriptionTable;
    private TextView adresseText;

    private TextView secteurActiviteText;

    private TextView numeroAbonneText, numeroIdText, civiliteText, nomText, prenomText, paysText,emailText, imeiTv ;
    private TextView regionText,districtText, communeText, localiteText, activitePrincipaleText, banqueText, numeroContactText,typeIdText, dateNaissanceText,dateDelivranceTv, dateExpirationTv, nomTv, prenomTv, rcsTv, nifTv, statTv, nomPmText, grossisteTv, originalTv, mandantOriginalTv, procurationTv, activitePrincipaleTv, banqueTv;

    private TextView mandantNumeroIdTv,mandantCiviliteTv,mandantNomTv,mandantPrenomTv,mandantAdresseTv,mandantCodePostalTv,mandantVilleTv,mandantCodePaysTv,mandantSecteurTv,mandantMailTv,mandantDateNaissanceTv,mandantTypeIdTv;
    /**
     * These rows are removed from inscriptionTable in displayDossier according to the account
     * type. subscriberRow and identityRow are bound to the same view id.
     */
    private TableRow paysRow,subscriberRow,rcsRow, grossisteRow, banqueRow, nifRow, statRow, nomPmRow, activitePrincipaleRow, mainRow,numContactRow,identityRow,imeiRow,regionRecapRow,districtRecapRow,communeRecapRow,localiteRecapRow;

    private TextView numeroLabel;
    private LinearLayout photoContainer;
    private LinearLayout mandantPhotoContainer;
    /**
     * The index in an "image_<n>" tag set in displayDossier is a position in this list, which
     * onImageClick reads back.
     */
    private List<File> photoFiles;
    /**
     * Same as photoFiles, but for "imageMandate_<n>" tags and the mandate photos.
     */
    private List<File> mandateFiles;
    private Button sendButton;
    private int mandateRowCount;
    /**
     * Timestamps in SystemClock.elapsedRealtime() milliseconds. Each one drops a repeat of its
     * action that comes within 5000 ms: send-button clicks, PIN confirmations and provisioning
     * calls.
     */
    private long lastClickTime = 0;
    private long lastPinCheckTime = 0;
    private long lastUploadTime = 0;
    /**
     * At most one dialog is held here. showProgress replaces it and dismissProgress clears it;
     * both are synchronized on this activity.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Set false in onPause and true in onResume. Dialogs posted from callbacks check it, so
     * nothing is shown while the activity is paused.
     */
    private boolean isResumed = true;
    /**
     * Only updateResendButton writes this field, and it only sets it to true. When it is true, the
     * PIN flow goes straight to sendDossier instead of provisioning.
     */
    private boolean isResendMode = false;
    /**
     * Passes this page's layout and content-pane id to AbstractWizardPage.
     */
    public WizardPage3() throws Exception {
        super(R.layout.wizard_page3,R.id.page3ContentPane);
    }

    /**
     * Target of most dialog actions below; finishPage handles closing the page.
     */
    private void closeWizard(){
    	finishPage(this);
    }

    /**
     * Nulls the field after dismissing, so a second call, for example from onPause after a
     * callback, does nothing.
     */
    private synchronized void dismissProgress() {
        if (progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
        }
    }

    /**
     * Prepares and persists the dossier, then starts transmission. The status changes come before
     * saveDossier so that the saved state already carries them. sendSubscriptionPieces then reads
     * the updated state to choose between a full send and an attachments-only send.
     */
    private void sendDossier(){
        try{
        	Dossier currentDossier = getCurrentDossier();       
	    	// The page is saved through the wizard before any state is touched.
	    	getWizard().saveCurrentPage(this);
	    	// définir l'etat du dossier
	    	if(!"RESEND_S_".equals(currentDossier.getModeEnvoi()) && EtatDossier.ENVOYE != currentDossier.getEtat())
	        	{
                    // modifier l'état du dossier (box data +pj)
                    MsaManager.getInstance().changeStatus(this, currentDossier, DossierStatusChange.DEMANDE_ENVOI);
                }
	    	
	    	// In resend mode, and only when the dossier is in one of the ten post-send states, it
	    	// moves to PJ_EN_COURS_ENVOIE. That state sends sendSubscriptionPieces down its
	    	// attachments-only branch.
	    	if ("RESEND_S_".equals(currentDossier.getModeEnvoi())&& ( EtatDossier.ENVOYE == 	getCurrentDossier().getEtat() || EtatDossier.IDENTIFIE == getCurrentDossier().getEtat() || EtatDossier.NON_IDENTIFIE == getCurrentDossier().getEtat() || EtatDossier.CERTIFIE == getCurrentDossier().getEtat() || EtatDossier.CLOTURE == getCurrentDossier().getEtat() || EtatDossier.ANNULE == getCurrentDossier().getEtat() || EtatDossier.INCONNUE == getCurrentDossier().getEtat() || EtatDossier.OUVERT == getCurrentDossier().getEtat() || EtatDossier.ACCREDITE_RAS == getCurrentDossier().getEtat() ||  EtatDossier.REJETE == getCurrentDossier().getEtat()) )
            {
                // modifier l'état du dossier (box data +pj)
                MsaManager.getInstance().changeStatus(this, currentDossier, DossierStatusChange.PJ_EN_COURS_ENVOIE);
            }

	    	// Clears any earlier failure text, which the sendInfoMenu dialog displays, before the
	    	// new attempt.
	    	currentDossier.setErrorDescription("");

            // Réinitialiser le compteur de synchro auto
            currentDossier.resetSynAutoNumber();

            //sauvegarde la nouvelle valeur de 'currentDossier.etat'
            MsaManager.getInstance().getDossierDao().saveDossier(currentDossier);

            // Runs after the save, so a failure in the save skips the send and falls to the catch
            // below.
            sendSubscriptionPieces(currentDossier);
        }
        catch(Exception e) {
            // Any failure above shows the root cause and stops; nothing is sent.
            getDialogManager().showErrorList(this, DialogAction.NO_OP,
                    new FormattedMessage(R.string.error_dossier_send, AbstractMVolaActivity.getRootCause(e)));
        }
    }
    
    protected void onDossierSent(final Dossier sentDossier){
        sentDossier.setFolderSent(true);
        final String message = buildResultMessage(sentDossier);
        final DialogAction closeAction = new DialogAction() {
            @Override
            public void doExecute() {
            	// Clears the static message again when the user dismisses the success dialog, then
            	// closes the page.
            	Dossier.messageApresEnvoiDuDossier="";//reset le message
            	closeWizard();
            }
        };
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
		            	dismissProgress();
		            	
		            	Dossier.messageApresEnvoiDuDossier="";
		            	
		            	// Envoyer les PJ s'ils ne sont pas encore envoyés
		            	if (!sentDossier.isSubscriptionPJSent()){
		            		// After a full send succeeds, the state is PJ_EN_COURS_ENVOIE and the
		            		// attachments are not yet sent. This call therefore takes the
		            		// attachments-only branch, and its success brings the flow back here
		            		// with isSubscriptionPJSent true.
		            		sendSubscriptionPieces(sentDossier);
		            	}
		            	// The success dialog appears only on the pass where the attachments are
		            	// sent, and only while the activity is resumed.
		            	if (isResumed && sentDossier.isSubscriptionPJSent()){
		                    getDialogManager().showSuccessMessage(WizardPage3.this, 
		                    closeAction, 
		                    message);
		            	}
            }
        });
    }

    /**
     * When there are errors, the text is the subscription_ko header followed by one line per
     * error. For example, errors ["A","B"] give header + "\n- A\n- B". Otherwise it is the static
     * message. getListeErreurs must return an ArrayList of Strings or the casts throw.
     */
    private String buildResultMessage(Dossier sentDossier) {
        ArrayList<?> errors = (ArrayList<?>) sentDossier.getListeErreurs();
        StringBuilder builder = null;
        if(!errors.isEmpty()){
            builder = new StringBuilder(hostContext.getString(R.string.subscription_ko));
        	for (int i = 0; i < errors.size(); i++) {
        		builder.append("\n"+"- "+(String) errors.get(i));
        	}
        }
        else
        {
        	builder = new StringBuilder(Dossier.messageApresEnvoiDuDossier);
        }
            
        return builder.toString();
    }

    /**
     * Delegates to updateResendButton; called once from onCreate.
     */
    private void setupResendButton()
    {
    	updateResendButton();
    }
    
    /**
     * Returns false and shows one dialog that lists every missing attachment. Existing photo and
     * mandate files are turned into URIs, and PhotoUtils reports which required names are absent.
     * Mandate attachments are checked only for a procuration dossier. An IOException is rethrown
     * as DaoException.
     */
    private boolean checkRequiredDocuments() throws DaoException
    {        
        final Dossier dossier = getCurrentDossier();
        boolean result = true;

        ArrayList<Uri> existingPhotos = null;
        ArrayList<Uri> fileMandate = null;
        final List<FormattedMessage> messageKeys = new ArrayList<FormattedMessage>();
        try {
        	List<String> inexistingPhotos;
        	existingPhotos = new ArrayList<Uri>();
        	fileMandate = new ArrayList<Uri>();
            for (File photoFile : PhotoUtils.getAllPhotosWithContext(this,dossier)) 
            {
                existingPhotos.add(Uri.fromFile(photoFile));
            }
            for (File photoFile : PhotoUtils.getMandatePhotosWithContext(this, dossier)) 
            {
                fileMandate.add(Uri.fromFile(photoFile));
            }
			
            // The names returned here are displayed as-is in the account_status_missing_field
            // messages.
            inexistingPhotos = PhotoUtils.findMissingAttachments(dossier, existingPhotos);
            
            if (!inexistingPhotos.isEmpty()){
                for (String photo : inexistingPhotos){
                    messageKeys.add(new FormattedMessage(R.string.account_status_missing_field, photo));
                }
                result = false;
            }

            if (dossier.isProcuration()){
                List<String> inexistingMandatePhotos = PhotoUtils.findMissingMandateAttachments(dossier, fileMandate);
                if (!inexistingMandatePhotos.isEmpty()){
                    for (String photo : inexistingMandatePhotos){
                        messageKeys.add(new FormattedMessage(R.string.account_status_missing_field, photo));
                    }
                    result = false;
                }
            }
        } catch (IOException e) {
            throw new DaoException(e);
        }

        // All missing items, from both lists, are collected and shown in a single error dialog.
        if(!messageKeys.isEmpty()){
            FormattedMessage[] messages = new FormattedMessage[messageKeys.size()];
            messageKeys.toArray(messages);
            MsaManager.getInstance().getUiMessenger().showErrors(this, DialogAction.NO_OP, new FormattedMessage(R.string.error_folder_not_complete_simple), messages);
        }
        return result;
    }

    /**
     * Covers the ten post-send states (ENVOYE through REJETE). In those states the button is
     * relabeled for resending, its icons are removed and resend mode is switched on. In any other
     * state the button is left unchanged.
     */
    private void updateResendButton()
    {
		if(EtatDossier.ENVOYE == getCurrentDossier().getEtat() || EtatDossier.IDENTIFIE == getCurrentDossier().getEtat() || EtatDossier.NON_IDENTIFIE == getCurrentDossier().getEtat() || EtatDossier.CERTIFIE == getCurrentDossier().getEtat() || EtatDossier.CLOTURE == getCurrentDossier().getEtat() || EtatDossier.ANNULE == getCurrentDossier().getEtat() || EtatDossier.INCONNUE == getCurrentDossier().getEtat() || EtatDossier.OUVERT == getCurrentDossier().getEtat() || EtatDossier.ACCREDITE_RAS == getCurrentDossier().getEtat() ||  EtatDossier.REJETE == getCurrentDossier().getEtat() )
		{

		    sendButton.setText(R.string.resend_pj);
			isResendMode = true;
			sendButton.setCompoundDrawables(null, null, null, null);
		}			
    }

    /**
     * For the ten post-send states, asks for confirmation first. "Yes" sets the send mode to
     * "RESEND_S_" and runs the PIN flow, while "no" does nothing. Any other state goes straight to
     * the PIN flow. A DaoException is only printed.
     */
    private void sendOrConfirmResend()
    {
                
    	if(EtatDossier.ENVOYE == getCurrentDossier().getEtat() || EtatDossier.IDENTIFIE == getCurrentDossier().getEtat() || EtatDossier.NON_IDENTIFIE == getCurrentDossier().getEtat() || EtatDossier.CERTIFIE == getCurrentDossier().getEtat() || EtatDossier.CLOTURE == getCurrentDossier().getEtat() || EtatDossier.ANNULE == getCurrentDossier().getEtat() || EtatDossier.INCONNUE == getCurrentDossier().getEtat() || EtatDossier.OUVERT == getCurrentDossier().getEtat() || EtatDossier.ACCREDITE_RAS == getCurrentDossier().getEtat() ||  EtatDossier.REJETE == getCurrentDossier().getEtat() )
    	{
    	 	getDialogManager().showYesNo(this, new DialogAction() {
	
	    		@Override
	    		public void doExecute() {
	    			try {
                        getCurrentDossier().setModeEnvoi("RESEND_S_");
                        sendDossierWithPinCheck();
	    			} catch (DaoException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    	}, 
	    	new DialogAction(){@Override public void doExecute(){}},
	    	
	    	/* la clé d'identification du contenu de la notification*/
	    	R.string.warning_resend_dossier_pj
	    	);
    	 } else {
			try {
				sendDossierWithPinCheck();
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}	
    }
    
    /**
     * Runs only when all required attachments exist. If an account of the app's type is on the
     * device, it prompts for the PIN and checks the identity quota before sending. Without such an
     * account it goes straight to the same send decision.
     */
    private void sendDossierWithPinCheck() throws DaoException 
    {  

        MsaManager.getInstance().getControlePieceIdentiteDao();

        if (checkRequiredDocuments()){
            //MAJ pour la verification du PIN avant upload
            // récupérer dynamiquement l'instance du compte Android et du type de compte
            final AccountManager accountManager = AccountManager.get(this);
            // accounts[0], the first account of this type, supplies both the stored PIN and the
            // user name below.
            final Account[] accounts = accountManager.getAccountsByType("mg.telma.msa");
            // controle si un utilisateur est deja connecte
            if ( accounts.length > 0) {
                // Runs after the user confirms the PIN prompt.
                final DialogAction codePinAction = new DialogAction(){
                    @Override
                    public void doExecute() {

                        // A second confirmation within 5000 ms of the first is ignored.
                        if((SystemClock.elapsedRealtime() - lastPinCheckTime < 5000)) {
                            return ;
                        }
                        lastPinCheckTime = SystemClock.elapsedRealtime();

                        String codeTape = getParameter();

                        // The typed text is compared with the account's "mvola_password" user data
                        // using TextUtils.equals. "mvola_username" becomes the subscriber key for
                        // the quota check.
                        final String codePin = accountManager.getUserData(accounts[0], "mvola_password");
                        final String userName = accountManager.getUserData(accounts[0], "mvola_username");

                        if(TextUtils.equals(codeTape, codePin)) {

                            MsaManager.getInstance().setSendBroadcasts(false);

                            // Vérifier si il y a déjà 5 souscriptions
					    	final ControlePieceIdentite controlePieceIdentite = new ControlePieceIdentite();
							// This object serves only as the match key for
							// isIdentityCountBelowLimit; it is not saved here.
							controlePieceIdentite.setCompteur(1);
							controlePieceIdentite.setNumeroPieceIdentite(getCurrentDossier().getNumeroPieceIdentite());
							controlePieceIdentite.setTypePieceIdentite(getCurrentDossier().getTypePieceIdentite());
							controlePieceIdentite.setNumeroSouscripteur(userName);
                            
                            try {
                            	// When under the quota and neither "PREACTIVEE" nor in resend
                            	// mode, dossiers in the five pending states that are not from a
                            	// fragment are provisioned, fragment ones go to sendDossier, and
                            	// other states are provisioned. "PREACTIVEE" or resend mode sends
                            	// directly.
                            	if(isIdentityCountBelowLimit(MsaManager.getInstance().getControlePieceIdentiteDao(), controlePieceIdentite)){
                            		// Si encore en dessous de la limite, soumettre le dossier
                            		if(!getCurrentDossier().getStatusNumber().equals("PREACTIVEE") && !isResendMode){
                                        if(getCurrentDossier().getEtat() == EtatDossier.ERREUR || getCurrentDossier().getEtat() == EtatDossier.EN_ATTENTE || getCurrentDossier().getEtat() == EtatDossier.EN_COURS || getCurrentDossier().getEtat() == EtatDossier.ERREUR_FATAL || getCurrentDossier().getEtat() == EtatDossier.PJ_EN_COURS_ENVOIE) {
                                            if (getCurrentDossier().isFromFragment() == false) {
                                                startProvisioning();
                                            } else {
                                                if (getCurrentDossier().getStatusNumber().equals("PREACTIVEE")) {
                                                    startProvisioning();
                                                } else {
                                                    sendDossier();
                                                }
                                            }
                                        }
                                        else{
                                            startProvisioning();
                                        }
                            		}else{
                            			sendDossier();
                            		}
                            	}else{
                            		// The quota is reached, so nothing is sent.
                            		getDialogManager().showErrorCodes(WizardPage3.this, DialogAction.NO_OP, R.string.cin_subscription_warning);
                            	}
                            } catch (DaoException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // A wrong PIN shows an error; the button is re-enabled through
                            // finished().
                            getDialogManager().showErrorCodes(WizardPage3.this, DialogAction.NO_OP, R.string.code_pin_incorrect);

                        }
                    }

                    // Re-enables the button that was disabled before the prompt.
                    @Override
                    protected void finished() {
                        super.finished();
                        sendButton.setEnabled(true);
                    }
                };
                // Disabled so that a second prompt cannot be opened while this one is pending.
                sendButton.setEnabled(false);

                // FieldValidator.REQUIRED rejects empty input; doExecute reads the typed value
                // with getParameter().
                getDialogManager().promptInput(this, codePinAction, R.string.saisir_code_PIN, true, FieldValidator.REQUIRED);
            }
            else{
                // The same decision tree as in the PIN action, without the PIN and quota checks.
                if(!getCurrentDossier().getStatusNumber().equals("PREACTIVEE") && !isResendMode){
                		
                        if(getCurrentDossier().getEtat() == EtatDossier.ERREUR || getCurrentDossier().getEtat() == EtatDossier.EN_ATTENTE || getCurrentDossier().getEtat() == EtatDossier.EN_COURS || getCurrentDossier().getEtat() == EtatDossier.ERREUR_FATAL || getCurrentDossier().getEtat() == EtatDossier.PJ_EN_COURS_ENVOIE) {
                            if(getCurrentDossier().isFromFragment()==false) {
                                startProvisioning();
                            }else{
                                if(getCurrentDossier().getStatusNumber().equals("PREACTIVEE")){
                                    startProvisioning();
                                }else{
                                    sendDossier();
                                }
                            }
                        }
                        else{
                            startProvisioning();
                        }
                }else{
                	sendDossier();
                }
            }
        }
    }

    private void sendSubscriptionPieces(final Dossier dossier){ 	
        try{
            // A dossier that is neither ENVOYE nor PJ_EN_COURS_ENVOIE is sent through a sender
            // built with 4 and started with startSend. Otherwise, a sender built with 2 and
            // started with startSendWithState(2) sends the attachments.
            if (EtatDossier.ENVOYE != dossier.getEtat() && EtatDossier.PJ_EN_COURS_ENVOIE != dossier.getEtat()) {
            	final Context page = this;
            	// Envoyer tout si les données ne sont pas encore envoyées
	        	new DossierSender(this, dossier, 4){

	                @Override
	                public void beforeSend(){
	                    super.beforeSend();
	                    // The progress dialog is opened from the sender's beforeSend hook, after
	                    // the superclass hook.
	                    showSendingProgress();                	
	                }

	
	                @Override
	                public void onSendError(Exception exception, String subscribeMessage) {
	                    // A null error is replaced with the web-service-unreachable message, so
	                    // handleSendError always receives an exception.
	                    if (exception == null)
	                        exception = new Exception(page.getString(R.string.error_call_webservice_introuvable));
	                    handleSendError(exception, subscribeMessage, dossier, this);
	                }
	
	                @Override
	                public void onSendSuccess() {
	                	// Marking the data as sent and the state as PJ_EN_COURS_ENVOIE makes
	                	// onDossierSent follow up with the attachments-only send.
	                	dossier.setDataHorsPJSent(true);
	                	dossier.setEtat(EtatDossier.PJ_EN_COURS_ENVOIE);
	                	WizardPage3.this.onDossierSent(dossier);
	                }
	            }.startSend();
            	
        	}else{
        	// Envoyer que les PJ si les données sont déjà envoyées
        	final Context page = this;
            new DossierSender(this, dossier, 2){

                @Override
                public void beforeSend(){
                    super.beforeSend();
                    showSendingProgress();                	
                }

                @Override
                public void onSendError(Exception exception, String subscribeMessage) {
                    if (exception == null)
                        exception = new Exception(page.getString(R.string.error_call_webservice_introuvable));
                    	// The flag is reset so that onDossierSent does not report success for this
                    	// dossier.
                    	dossier.setSubscriptionPJSent(false);
                    	LOGGER.error("faild send PJ",exception);
                    handleSendError(exception, subscribeMessage, dossier, this);
                }


                @Override
                public void onSendSuccess() {
                	// Setting this before onDossierSent lets it show the success dialog instead of
                	// sending again.
                	dossier.setSubscriptionPJSent(true);
                	WizardPage3.this.onDossierSent(dossier);
                }
	                
	            }.startSendWithState(2);
                
        	}
        } catch (Exception e){
            // A failure while building or starting a sender shows a generic error without its
            // cause.
            getDialogManager().showErrorList(this, DialogAction.NO_OP, new FormattedMessage(R.string.error_dossier_send));
        }

    }
    
    /**
     * Any open dialog is dismissed before the new one is shown, so only one exists at a time.
     * Callers off the UI thread reach this through showSendingProgress, which posts to the UI
     * thread.
     */
    private synchronized void showProgress(CharSequence title, CharSequence message){
        if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
        }
        progressDialog = ProgressDialog.show(this, title,message);
    }

    /**
     * Handles both the provisioning check and the provisioning request. method is a label used in
     * logs and to tell the two apart. Both share lastUploadTime, so calls at 0 ms and 3200 ms drop
     * the second one and close the progress dialog its caller opened.
     */
    private void handleProvisioningCall(retrofit2.Call<ResponseBody> call, final String method){

        if((SystemClock.elapsedRealtime() - lastUploadTime < 5000)) {
            dismissProgress();
            return ;
        }
        lastUploadTime = SystemClock.elapsedRealtime();

        // The call runs asynchronously; Retrofit on Android delivers these callbacks on the main
        // thread, so the dialogs and toast below need no posting.
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
					// This status change happens for every response, whether it succeeded or not.
					MsaManager.getInstance().changeCurrentStatus(getApplicationContext(), DossierStatusChange.ENVOI_KO);
				} catch (DaoException e) {
					e.printStackTrace();
				}
                if(!response.isSuccessful()){
                    validationLog.error("Failed to treat provisioning from WS. method : {}. error : {}", method, response.message());

                    dismissProgress();
                    // A failed provisioning request, or a check failing with HTTP 500, offers the
                    // QR-code page. Other check failures, such as a 404, show the server's error
                    // body.
                    if (!method.equals("api/check_provisioning") || response.code() == 500)
                    {//provisioning process

                    	DialogAction createDialog = new DialogAction(){
                            @Override
                            public void doExecute() {
                                // Passes the account type to PageQRCodeActivity under
                                // "TYPE_COMPTE".
                                Intent intent=new Intent(getApplicationContext(), PageQRCodeActivity.class);
                                intent.putExtra("TYPE_COMPTE", getCurrentDossier().getTypeCompte());
                                startActivity(intent); 

                            }
                        };

                        MsaManager.getInstance().getUiMessenger().showErrorMessage(WizardPage3.this, createDialog, getString(R.string.error_provisionning));
                    }else{
                        try {
                            // errorBody().string() consumes the body; an IOException while reading
                            // it is only printed.
                            MsaManager.getInstance().getUiMessenger().showErrorMessage(WizardPage3.this, DialogAction.NO_OP, response.errorBody().string());

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    // On success, the response body is shown as a toast. A passed check then goes
                    // through sendOrConfirmResend, which means the PIN flow, while a completed
                    // provisioning request goes directly to sendDossier.
                    validationLog.info("Success to treat provisioning from WS. method : {}. message : {}", method,response.message());
                    dismissProgress();
					
                    try {
                    	Toast.makeText(WizardPage3.this, response.body().string(), Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
						e.printStackTrace();
					}

                    // Check provisioning validated, send dossier or resend attachments
                    if(method.equals("api/check_provisioning")){
                        //checked provisioning, send dossier
                        sendOrConfirmResend();
                    }
                    else {
                        sendDossier();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                // Network-level failure: it is logged, a generic unreachable message is shown and
                // the progress dialog is closed, without any status change.
                validationLog.error("Failed to treat provisioning from WS . method : {}. error : {}",method,t.getMessage());

                MsaManager.getInstance().getUiMessenger().showErrorMessage(WizardPage3.this, DialogAction.NO_OP,getString(R.string.error_call_webservice_introuvable));

                dismissProgress();
            }
        });

    }

    /**
     * Sends the dossier's ICCID, MSISDN, MSA id and IMSI to the provisioning service under the
     * progress dialog. On success, handleProvisioningCall continues with sendDossier.
     */
    private void startProvisioning() {
        BodyRequestProvisioning bodyRequestProvisioning = new BodyRequestProvisioning();
        bodyRequestProvisioning.setIccid(getCurrentDossier().getIccid());
        bodyRequestProvisioning.setMsisdn(getCurrentDossier().getNumeroAbonne());
        bodyRequestProvisioning.setMsaId(getCurrentDossier().getMsaId());
        bodyRequestProvisioning.setImsi(getCurrentDossier().getImsi());

        showProgress(getString(R.string.provisioning), getString(R.string.treat_provisioning));

        retrofit2.Call<ResponseBody> call = RestClient.createService().processProvisioning(bodyRequestProvisioning);

        handleProvisioningCall(call, "api/traiter_provisioning");
    }

	/**
	 * Counts stored records whose identity number and subscriber match, ignoring case, and whose
	 * identity type is the same instance. The compteur field is not summed, only rows are counted.
	 * For example, with a maximum of 3, two matches return true and three return false.
	 */
	public boolean isIdentityCountBelowLimit(ControlePieceIdentiteDao dao, ControlePieceIdentite controlePieceIdentite) throws DaoException{
		final List<ControlePieceIdentite> list = dao.listControlePieces();
        int count = 0;
        for(int i = 0; i < list.size(); i++)
        {
            if(list.get(i).getNumeroPieceIdentite().equalsIgnoreCase(controlePieceIdentite.getNumeroPieceIdentite()) && list.get(i).getNumeroSouscripteur().equalsIgnoreCase(controlePieceIdentite.getNumeroSouscripteur()) && list.get(i).getTypePieceIdentite() == controlePieceIdentite.getTypePieceIdentite())
            {
                ++count;
            }
        }
		return count < IConstant.OCCURENCE_TRIPLE_MAX;
	}
    
    //**********************************************************************************************
    //**********************************Handle communication****************************************
	//**********************************************************************************************
    
    
    protected void showSendingProgress() {        
        // Posted to the UI thread because beforeSend may run elsewhere; it is skipped while the
        // activity is paused.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	if(isResumed){
                    showProgress(getResources().getString(R.string.envoyer_menu), getResources().getString(R.string.sending_dossier));            	
            	}
            }
        });
    }
    
    /**
     * First updates the dossier according to whether its data were already sent and whether the
     * error is a validation error. It then closes the progress dialog and shows a dialog chosen by
     * the exception type. Every failure in the update step is only printed, and the dialogs are
     * still shown.
     */
    protected void handleSendError(
            final Exception error, final String errorMessage, final Dossier dossier, final DossierSender sender){
        final DialogAction closeAction = new DialogAction() {
            @Override
            public void doExecute() {
            	closeWizard();
            }
        };         
    
        try {
        	// The data were sent but the attachments failed. The status returns to
        	// PJ_EN_COURS_ENVOIE and an error line is added, so buildResultMessage shows the error
        	// header and list.
        	if(dossier.isDataHorsPJSent() && !(error instanceof DaoValidationException))
        	{
                MsaManager.getInstance().changeStatus(this, dossier, DossierStatusChange.PJ_EN_COURS_ENVOIE);

                dossier.ajouterErreur(hostContext.getString(R.string.subscription_ko_pj));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	if(isResumed){
	                        getDialogManager().showErrorMessage(WizardPage3.this, closeAction, buildResultMessage(dossier));                    	
                    	}
                    }
                });

        	}	else	if(dossier.isDataHorsPJSent() && (error instanceof DaoValidationException))
        	{
                // A validation error after the data were sent; the dossier is saved as
                // ERREUR_FATAL.
                dossier.setCountExistant(true);
                // Si erreur validation (doublon...), sauvegarder l'état sous ERREUR_FATAL
                dossier.setEtat(EtatDossier.ERREUR_FATAL);
                MsaManager.getInstance().getDossierDao().saveDossier(dossier);
        	}else {
                // The data were not sent. The dossier is saved first, and the ENVOI_KO status
                // change runs after the save.
                dossier.setCountExistant(true);
                // Sinon, sauvegarder puis passer l'état à ENVOI_KO
                MsaManager.getInstance().getDossierDao().saveDossier(dossier);
                MsaManager.getInstance().changeStatus(this, dossier, DossierStatusChange.ENVOI_KO);
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
		                    // Fermer le progressDialog si existant
		                    	dismissProgress();
            }
        });

        // Closes the page, like closeAction; used for the IOException dialog.
        final DialogAction retryCloseAction = new DialogAction() {
                @Override
                public void doExecute() {
                	closeWizard();
                }
            };

            // Opens this app's store page. If no activity handles the market scheme, it opens the
            // web page instead.
            final DialogAction marketAction = new DialogAction() {
                @Override
                public void doExecute() {
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            };

            final DialogAction dismissAction = new DialogAction() {
                @Override
                public void doExecute() {
                    closeWizard();
                }
            };
            // Sets IntegerHolder to 2, restarts the same sender with startSendWithState(2), and
            // closes the page without waiting for the result.
            final DialogAction retryAction = new DialogAction(){
                @Override
                public void doExecute() {
                	IntegerHolder.setValue(2);
                	sender.startSendWithState(2);
                	closeWizard();
                }
            };
            
            // The dossier is deleted and cleared as current. A delete failure is only logged, and
            // the page closes in both cases.
            final DialogAction deleteAction = new DialogAction() {
                @Override
                public void doExecute() {
						try {
							MsaManager.getInstance().getDossierDao().deleteDossier(dossier);
							MsaManager.getInstance().setDossier(null);
						} catch (DaoException e1) {
							validationLog.error("Erreur de suppression : {}", dossier);
						}

						closeWizard();
                }
            };
            
            // A validation error puts the dossier in ERREUR_FATAL with mode "CD_" in memory and
            // offers retry or delete. Nothing is saved here and nothing is shown while the
            // activity is paused.
            if (error instanceof DaoValidationException) {
            	runOnUiThread(new Runnable() {
            	@Override
                public void run() {
            			if(isResumed){
		                    dossier.setModeEnvoi("CD_");
		                    dossier.setEtat(EtatDossier.ERREUR_FATAL);
		                    getDialogManager().showConfirm(WizardPage3.this, retryAction,  deleteAction ,  R.string.confirm_envoyer, R.string.confirm_supprimer, R.string.error_subscription_already_exists_confirm);

                    }
            		}
	        	});
            }

             	else 
            	
            if (error instanceof DaoTimeoutException) {
	            	// A timeout shows its message with a button that runs marketAction.
	            	final DaoTimeoutException timeout = (DaoTimeoutException)error;
	            	runOnUiThread(new Runnable() {
	            	@Override
	                public void run() {
	            			if(isResumed){
            			getDialogManager().showFormattedError(WizardPage3.this, marketAction, R.string.label_button_update_msa, timeout.getMessage());}
            			}
	        	});
						
			} else if (error instanceof DaoQueryException) {
				// A query error shows its message, and the page closes on confirm.
				final DaoQueryException queryError = (DaoQueryException) error;
				runOnUiThread(new Runnable() {
            	@Override
                public void run() {
            			if(isResumed){
	            		getDialogManager().showErrorMessage(WizardPage3.this, closeAction, queryError.getMessage());
            			}
            			}
	        	});
	            	} else if (error instanceof IOException) {
	            		// An IOException shows its message, and the page closes on confirm.
	            		final IOException ioError = (IOException) error;
	            		runOnUiThread(new Runnable() {
	                	@Override
	                    public void run() {
            			if(isResumed){
	            		getDialogManager().showErrorMessage(WizardPage3.this, retryCloseAction, ioError.getMessage());
            			}
            			}
	            		});
	            	
            	}else 
            		{
					final String message2 = error.getMessage();
					runOnUiThread(new Runnable() {
	            	@Override
	                public void run() {
            			// Skipped once the data are sent, because for a non-validation error the
            			// first branch above has already posted the result message.
            			if(isResumed && !dossier.isDataHorsPJSent()){
	            		getDialogManager().showErrorMessage(WizardPage3.this, dismissAction, message2);
            			}
	            			}
		        	});
            }

    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The exception is created but not thrown, so the debug log carries the stack trace of
		// whatever destroyed the activity.
		Log.d("onDestroy", "who is calling me?", new RuntimeException());
	}
	@Override
	public void finish(){
		super.finish();
		// Same as in onDestroy: the debug log records the stack of the caller that finished the
		// activity.
		Log.d("finish", "who is calling me?", new RuntimeException());
	}

	/**
	 * The clicked view is the slot container, and its first child is the ImageView tagged in
	 * displayDossier.
	 */
	public void onImageClick(View view) {

        ViewGroup container = (ViewGroup)view;
        View imageView = container.getChildAt(0);
        // The second slot of the last row carries no tag when the photo count is odd.
        if (null == imageView || null == imageView.getTag()){
			return;
		}
        String imageTag = (String)imageView.getTag();

        String photoPath = null;

        // In "image_<n>", position 5 is '_' and n starts at 6; in "imageMandate_<n>", position 5
        // is 'M' and n starts at 13. For example, "image_3" opens photoFiles[3] and
        // "imageMandate_1" opens mandateFiles[1].
        if('_' == imageTag.charAt(5)) {
            int photoId = Integer.parseInt(imageTag.substring(6));
            photoPath = photoFiles.get(photoId).toString();
        }
        else {
            int photoId = Integer.parseInt(imageTag.substring(13));
            photoPath = mandateFiles.get(photoId).toString();
        }
        if (photoPath != null){
			Intent intent = new Intent(this, PhotoPreviewValidation.class);
            intent.putExtra("photo_fullpath_param", photoPath);
            intent.putExtra("launcher_activity_key", WizardPage3.class.getName());
			// Request code 1000; onActivityResult only calls super.
			startActivityForResult(intent, 1000);
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
		getMenuInflater().inflate(R.menu.menu_dossier, menu);
        return super.onCreateOptionsMenu(menu);

    }
	@Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = false;
        int menuItemId = menuItem.getItemId();
        // Read before the switch, for the sendInfoMenu dialog.
        Dossier dossier = MsaManager.getInstance().getDossier();

        switch(menuItemId){

            // deleteDossier is inherited and takes care of the deletion itself.
            case R.id.supprimerMenu:{
				deleteDossier(this);
            	
				result = true;
                break;
            }
            case R.id.fermerMenu:{
				finishPage(this);
            	
				result = true;
                break;
            }

            // Shows the stored failure text. The OK button does nothing, and the other button
            // deletes the dossier and closes the page.
            case R.id.sendInfoMenu:{
				final DialogAction deleteAction = new DialogAction() {
					@Override
					public void doExecute() {

						Dossier dossier = MsaManager.getInstance().getDossier();

						try {
							MsaManager.getInstance().getDossierDao().deleteDossier(dossier);
							MsaManager.getInstance().setDossier(null);
						} catch (DaoException e1) {
							validationLog.error("Erreur de suppression : {}", dossier);
						}

						closeWizard();
					}
				};
				getDialogManager().createConfirmDialog(
						this,
						DialogAction.NO_OP,
						deleteAction,
						R.string.error_dialog_buttonok,
						R.string.confirm_supprimer,
						dossier.getErrorDescription()

						)
				.setTitle(R.string.send_failed)
				;
            	
				result = true;
                break;
            }	
            case R.id.envoyerMenu:{
            	try {
					// The menu goes straight to the PIN flow; it skips the button's 5-second
					// debounce, the provisioning check and the resend confirmation.
					sendDossierWithPinCheck();
            	} catch (DaoException e) {
            		validationLog.error(e.getMessage());
				}
                result = true;
                break;
            }

            
            default:{
            	result = false;
                break;
            }
        }
        
        return result;
    }
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
        Dossier dossier = MsaManager.getInstance().getDossier();
        // Relies on item order in menu_dossier. Item 1 is shown only in ERREUR, ERREUR_FATAL or
        // PJ_EN_COURS_ENVOIE. Item 2 is hidden in EN_COURS, ENVOYE, ERREUR_FATAL or
        // PJ_EN_COURS_ENVOIE, so ERREUR_FATAL shows item 1 and hides item 2.
        MenuItem item = menu.getItem(1);
        item.setVisible(false);
        if(EtatDossier.ERREUR == dossier.getEtat() || EtatDossier.ERREUR_FATAL == dossier.getEtat() || EtatDossier.PJ_EN_COURS_ENVOIE == dossier.getEtat())
        	item.setVisible(true);
		if(EtatDossier.EN_COURS == dossier.getEtat() || EtatDossier.ENVOYE == dossier.getEtat() || EtatDossier.ERREUR_FATAL == dossier.getEtat() || EtatDossier.PJ_EN_COURS_ENVOIE == dossier.getEtat())
        	menu.getItem(2).setVisible(false);
		
		return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
	protected void onPause(){
		super.onPause();
		// Cleared before dismissProgress, so callbacks that arrive while the activity is paused
		// skip their dialogs.
		isResumed = false;
		dismissProgress();
    }

	@Override
	protected void onResume(){
		super.onResume();
		isResumed = true;
    }
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
        // A new intent is only logged; the displayed dossier is not reloaded.
        LOGGER.debug("MSSA : New Intent {}", String.valueOf(intent));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dossierIntent){        
		super.onActivityResult(requestCode, resultCode, dossierIntent);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before anything that loads photos or looks up strings through hostContext.
        hostContext = this;

        mainRow = (TableRow) findViewById(R.id.tableRow4);
        subscriberRow = (TableRow) findViewById(R.id.tableRow11);
        nomPmRow = (TableRow) findViewById(R.id.NomPMTR);
        nifRow = (TableRow) findViewById(R.id.NIF_TR);
        statRow = (TableRow) findViewById(R.id.STAT_TR);
        rcsRow = (TableRow) findViewById(R.id.RCS_TR);
        activitePrincipaleRow = (TableRow) findViewById(R.id.activitePrincipaleTR);
        
        banqueRow = (TableRow) findViewById(R.id.banqueTR);
        numContactRow = (TableRow) findViewById(R.id.numContactTR);
        // This is the same view id as subscriberRow, so removing either one removes this row.
        identityRow = (TableRow) findViewById(R.id.tableRow11);
        grossisteRow = (TableRow) findViewById(R.id.grossisteTR);
        
        paysRow = (TableRow) findViewById(R.id.pays_tableRow);
        regionRecapRow = (TableRow) findViewById(R.id.région_tableRow);
        districtRecapRow = (TableRow) findViewById(R.id.Distric_tableRow);
        communeRecapRow = (TableRow) findViewById(R.id.Commune_tableRow);
        localiteRecapRow = (TableRow) findViewById(R.id.Localité_tableRow);
        imeiRow = (TableRow) findViewById(R.id.imeiTR);
        inscriptionTable = (TableLayout) findViewById(R.id.tableLayoutInsc);
        photoContainer = (LinearLayout) findViewById(R.id.container_ligne_images);
        mandantPhotoContainer = (LinearLayout) findViewById(R.id.container_ligne_images_Mandant);
        contentPane = (LinearLayout) findViewById(R.id.page3ContentPane);
        mandantDataLayout = (LinearLayout) findViewById(R.id.m_data);
        nomPmText = (TextView) findViewById(R.id.NomPMTV);
        numeroLabel = (TextView) findViewById(R.id.textView1);
        numeroAbonneText = (TextView) findViewById(R.id.nAbonneTextView);
        numeroIdText = (TextView) findViewById(R.id.nIdTextView);
        civiliteText = (TextView) findViewById(R.id.civiliteTextView);
        nomText = (TextView) findViewById(R.id.nomTextView);
        
        nomTv = (TextView) findViewById(R.id.nomTV);
        prenomTv = (TextView) findViewById(R.id.prenomTV);
        
        prenomText = (TextView) findViewById(R.id.prenomTextView);
        adresseText = (TextView) findViewById(R.id.adresseTextView1);
        nifTv = (TextView) findViewById(R.id.NIFTV);
        statTv = (TextView) findViewById(R.id.STATTV);
        rcsTv = (TextView) findViewById(R.id.RCSTV);
        activitePrincipaleTv = (TextView) findViewById(R.id.activitePrincipaleTV);
        banqueTv = (TextView) findViewById(R.id.banqueTV);
        paysText = (TextView) findViewById(R.id.paysTextView);
        regionText = (TextView) findViewById(R.id.régionView);
        districtText = (TextView) findViewById(R.id.DistrictView);
        communeText = (TextView) findViewById(R.id.CommuneView);
        localiteText = (TextView) findViewById(R.id.LocalitéView);
        
        grossisteTv = (TextView) findViewById(R.id.grossisteTV);
        imeiTv = (TextView) findViewById(R.id.imei_TV);
        
        secteurActiviteText = (TextView) findViewById(R.id.secteurActiviteTextView);
        activitePrincipaleText = (TextView) findViewById(R.id.activitePrincipaleTextView);
        banqueText = (TextView) findViewById(R.id.banqueTextView);
        numeroContactText = (TextView) findViewById(R.id.numeroContacTextView);
        emailText = (TextView) findViewById(R.id.emailTextView);
        typeIdText = (TextView) findViewById(R.id.typIdTextView);
        dateNaissanceText = (TextView) findViewById(R.id.dateNaissanceTextView);
        
        
        originalTv = (TextView) findViewById(R.id.originalTV); 
        mandantOriginalTv = (TextView) findViewById(R.id.original2TV); 
        procurationTv = (TextView) findViewById(R.id.procurationTV);
        dateDelivranceTv = (TextView) findViewById(R.id.dateDelTV);
        dateExpirationTv = (TextView) findViewById(R.id.dateExpTV);
        mandantNumeroIdTv = (TextView) findViewById(R.id.m_numIdTV);
        mandantCiviliteTv = (TextView) findViewById(R.id.m_civiliteTV);
        mandantNomTv = (TextView) findViewById(R.id.m_nomTV);
        mandantPrenomTv = (TextView) findViewById(R.id.m_prenomTV);
        mandantAdresseTv = (TextView) findViewById(R.id.m_adresseTV);
        mandantCodePostalTv = (TextView) findViewById(R.id.m_codePostalTV);
        mandantVilleTv = (TextView) findViewById(R.id.m_villeTV);
        mandantCodePaysTv = (TextView) findViewById(R.id.m_codePaysTV);
        mandantSecteurTv = (TextView) findViewById(R.id.m_secteurActiviteTV);
        mandantMailTv = (TextView) findViewById(R.id.m_mailTV);
        mandantTypeIdTv = (TextView) findViewById(R.id.m_typeIdTV);
        mandantDateNaissanceTv = (TextView) findViewById(R.id.m_dateNaissanceTV);
       
        
        
        sendButton = (Button) findViewById(R.id.sendButton);
        // A dossier in a pending state that comes from a fragment labels the button check_number.
        // These five states share none with the ten post-send states that setupResendButton
        // relabels.
        if (getCurrentDossier().getEtat() == EtatDossier.ERREUR || getCurrentDossier().getEtat() == EtatDossier.EN_ATTENTE || getCurrentDossier().getEtat() == EtatDossier.EN_COURS || getCurrentDossier().getEtat() == EtatDossier.ERREUR_FATAL || getCurrentDossier().getEtat() == EtatDossier.PJ_EN_COURS_ENVOIE) {
            if(getCurrentDossier().isFromFragment()==true) {
                sendButton.setText(R.string.check_number);
            }
        }
        
        sendButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A click within 5000 ms of the last accepted one is ignored.
                if((SystemClock.elapsedRealtime() - lastClickTime < 5000)) {
                    return ;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // A pending, fragment-originated dossier that is not "PREACTIVEE" is checked over
                // REST first; the check's success continues with sendOrConfirmResend. Every other
                // case calls sendOrConfirmResend directly.
                if(getCurrentDossier().getEtat() == EtatDossier.ERREUR || getCurrentDossier().getEtat() == EtatDossier.EN_ATTENTE || getCurrentDossier().getEtat() == EtatDossier.EN_COURS || getCurrentDossier().getEtat() == EtatDossier.ERREUR_FATAL || getCurrentDossier().getEtat() == EtatDossier.PJ_EN_COURS_ENVOIE) {
                    if(getCurrentDossier().isFromFragment()==false) {
                        sendOrConfirmResend();
                    }else{
                        if(getCurrentDossier().getStatusNumber().equals("PREACTIVEE")){
                            sendOrConfirmResend();
                        }else{
                            showProgress(getString(R.string.provisioning), getString(R.string.check_provisioning));

                            retrofit2.Call<ResponseBody> call = RestClient.createService().checkProvisioning(getCurrentDossier().getMsaId());

                            handleProvisioningCall(call, "api/check_provisioning");
                        }
                    }
                }
                else
                    sendOrConfirmResend();
            }
        });
        // Runs after the listener is set, so the resend relabel applies to the button as
        // configured above.
        colorRows();
        setupResendButton();

    }

	/**
	 * Loads the dossier's photo and mandate files and builds the thumbnail rows. It removes rows
	 * and sections that do not apply to the account type, fills every text field and finally
	 * disables the inputs. Views are removed, never re-added, so the layout reflects the first
	 * dossier displayed.
	 */
	@Override
	public void displayDossier(Dossier newDossier){
        photoFiles = null;

        try {
            photoFiles = PhotoUtils.getAllPhotosWithContext(hostContext, newDossier);
            mandateFiles = PhotoUtils.getMandatePhotosWithContext(hostContext, newDossier);
        } catch (IOException e) {
            Log.d(CLASS_NAME, "isPhotosEmpty: " + e);
        }

        // Row counts are recomputed only when at least one list has files. For example, 3 photos
        // give ceil(3/2.0) = 2 rows.
        boolean hasPhotos = false;
        if (photoFiles != null && !photoFiles.isEmpty()){
            hasPhotos = true;
        }
        if (mandateFiles != null && !mandateFiles.isEmpty()){
            hasPhotos = true;
        }

        if (hasPhotos){
            photoRowCount = (int) Math.ceil(photoFiles.size()/(double)2);
            mandateRowCount = (int) Math.ceil(mandateFiles.size()/(double)2);
        }

        LayoutInflater inflater = LayoutInflater.from(hostContext);


        // i is the photo index and j the row index, so row j holds photos 2j and 2j+1. With 3
        // photos, row 0 gets image_0 and image_1. Row 1 gets image_2, and its second slot stays
        // untagged.
        for(int i = 0, j = 0; j < photoRowCount; j++) {

            LinearLayout photoLine = (LinearLayout) inflater.inflate(R.layout.ligne_image_recap, null);

            LinearLayout rowLayout = (LinearLayout) photoLine.getChildAt(0);
            ImageView imageView1 = (ImageView)rowLayout.getChildAt(0);
            // onImageClick parses this tag back into an index into photoFiles.
            imageView1.setTag("image_" + i);

            File curPhotoFile = photoFiles.get(i);
            loadRotatedBitmap(curPhotoFile, 0, imageView1);

            ++i;
            if (i < photoFiles.size()){

                rowLayout = (LinearLayout) photoLine.getChildAt(1);
                ImageView imageView2 = (ImageView)rowLayout.getChildAt(0);
                imageView2.setTag("image_" + i);

                curPhotoFile = photoFiles.get(i);
                loadRotatedBitmap(curPhotoFile, 0, imageView2);
            }

            photoContainer.addView(photoLine);

            ++i;
        }

        // The wholesaler row is kept only for _2TMV accounts.
        if (!newDossier.getTypeCompte().equals(TypeCompte._2TMV))
			inscriptionTable.removeView(grossisteRow);

        // GP removes the company rows. The mandate block is filled only for a procuration with a
        // mandate dossier; otherwise the whole mandant section is removed.
        if (newDossier.getTypeCompte().equals(TypeCompte.GP)){
            inscriptionTable.removeView(nifRow);
            inscriptionTable.removeView(statRow);
            inscriptionTable.removeView(rcsRow);
            inscriptionTable.removeView(activitePrincipaleRow);
            inscriptionTable.removeView(banqueRow);
            inscriptionTable.removeView(numContactRow);
            inscriptionTable.removeView(activitePrincipaleRow);
            inscriptionTable.removeView(nomPmRow);

            originalTv.setText( Utilitaire.boolToString( newDossier.isOriginal() ) );
            procurationTv.setText( Utilitaire.boolToString( newDossier.isProcuration() ) );

            numeroLabel.setText(R.string.num_abonne);

            if (newDossier.isProcuration() && (newDossier.getDossierMandate() != null)){

                // Same two-per-row layout as above, with "imageMandate_" tags pointing into
                // mandateFiles.
                for(int i = 0, j = 0; j < mandateRowCount; j++) {

                    LinearLayout photoLine = (LinearLayout) inflater.inflate(R.layout.ligne_image_recap_mandate, null);

                    LinearLayout rowLayout = (LinearLayout) photoLine.getChildAt(0);
                    ImageView imageView1 = (ImageView)rowLayout.getChildAt(0);
                    imageView1.setTag("imageMandate_" + i);

                    File curPhotoFile = mandateFiles.get(i);
                    loadRotatedBitmap(curPhotoFile, 0, imageView1);

                    ++i;
                    if (i < mandateFiles.size()){

                        rowLayout = (LinearLayout) photoLine.getChildAt(1);
                        ImageView imageView2 = (ImageView)rowLayout.getChildAt(0);
                        imageView2.setTag("imageMandate_" + i);

                        curPhotoFile = mandateFiles.get(i);
                        loadRotatedBitmap(curPhotoFile, 0, imageView2);
                    }

                    mandantPhotoContainer.addView(photoLine);

                    ++i;
                }

                mandantTypeIdTv.setText( newDossier.getDossierMandate().getTypePieceIdentite() == null ? "" : newDossier.getDossierMandate().getTypePieceIdentite().getLabel() );
                mandantNumeroIdTv.setText( newDossier.getDossierMandate().getNumeroPieceIdentite() );
                mandantCiviliteTv.setText( newDossier.getDossierMandate().getCivilite() == null ? "" : newDossier.getDossierMandate().getCivilite().getLabel() );
                mandantNomTv.setText( newDossier.getDossierMandate().getNom() );
                mandantPrenomTv.setText( newDossier.getDossierMandate().getPrenoms() );
                mandantDateNaissanceTv.setText( DateFormatter.formatDate(newDossier.getDossierMandate().getDateNaissance(), false) );
                mandantSecteurTv.setText( newDossier.getDossierMandate().getSecteurActivite() == null ? "" : newDossier.getDossierMandate().getSecteurActivite().getLabel() );
                mandantMailTv.setText( newDossier.getDossierMandate().getEmail() );
                // The address is the type value, a space, and the address with hyphens turned into
                // spaces, so "a-b" shows as "a b".
                mandantAdresseTv.setText( newDossier.getDossierMandate().getTypeAdresse().getValue() + " " + newDossier.getDossierMandate().getAdresse().replace("-", " ") );
                mandantCodePostalTv.setText( newDossier.getDossierMandate().getCodePostal() );
                mandantVilleTv.setText( newDossier.getDossierMandate().getVille() );
                mandantCodePaysTv.setText( newDossier.getDossierMandate().getCodePays() );
                mandantOriginalTv.setText( Utilitaire.boolToString( newDossier.getDossierMandate().isOriginal() ) );
            }
            else {

                contentPane.removeView(mandantDataLayout);
            }
        }else if (newDossier.getTypeCompte().equals(TypeCompte.PM)){

            // PM shows the merchant number label and the company fields, and removes the main,
            // subscriber, IMEI and country rows along with the mandant section.
            numeroLabel.setText(R.string.num_marchand);

			numeroAbonneText.setText(newDossier.getNumeroAbonne());

            contentPane.removeView(mandantDataLayout);

            inscriptionTable.removeView(mainRow);
            inscriptionTable.removeView(subscriberRow);

			nomPmText.setText(newDossier.getNomPM());

            nifTv.setText(newDossier.getNif());

            statTv.setText(newDossier.getStat());

            rcsTv.setText(newDossier.getRcs());

			activitePrincipaleText.setText(newDossier.getActivitePrincipale());

			banqueText.setText(newDossier.getBanque());

			// "03" is prefixed to the stored contact number, so "45" displays as "0345".
			numeroContactText.setText("03" + newDossier.getNumeroContact());

			inscriptionTable.removeView(imeiRow);

			inscriptionTable.removeView(paysRow);

		} else if (newDossier.getTypeCompte().equals(TypeCompte.RAS)){

            // RAS keeps only the general rows; the company, subscriber, IMEI and country rows and
            // the mandant section are removed.
            numeroLabel.setText(R.string.num_ras);

            contentPane.removeView(mandantDataLayout);

            inscriptionTable.removeView(mainRow);
            inscriptionTable.removeView(nifRow);
            inscriptionTable.removeView(statRow);
            inscriptionTable.removeView(rcsRow);
            inscriptionTable.removeView(activitePrincipaleRow);
            inscriptionTable.removeView(banqueRow);
            inscriptionTable.removeView(numContactRow);
            inscriptionTable.removeView(nomPmRow);
            inscriptionTable.removeView(subscriberRow);
            inscriptionTable.removeView(imeiRow);
            inscriptionTable.removeView(paysRow);
        } else if (newDossier.getTypeCompte().equals(TypeCompte._2TMV)){
            inscriptionTable.removeView(nifRow);
            inscriptionTable.removeView(statRow);
            inscriptionTable.removeView(rcsRow);
            inscriptionTable.removeView(activitePrincipaleRow);
            inscriptionTable.removeView(banqueRow);
            inscriptionTable.removeView(numContactRow);
            inscriptionTable.removeView(activitePrincipaleRow);
            inscriptionTable.removeView(nomPmRow);
            inscriptionTable.removeView(imeiRow);
            inscriptionTable.removeView(identityRow);

            contentPane.removeView(mandantDataLayout);

            grossisteTv.setText(newDossier.getGrossisteDeRattachement());
        }
        
        // These fields are set for every account type, including rows already removed above; only
        // views still in the table are visible.
        numeroAbonneText.setText(newDossier.getNumeroAbonne());
        numeroContactText.setText("03" + newDossier.getNumeroContact());
        numeroIdText.setText(newDossier.getNumeroPieceIdentite());
        civiliteText.setText(newDossier.getCivilite() == null ? "" : newDossier.getCivilite().getLabel());
        nomText.setText(newDossier.getNom());
        prenomText.setText(newDossier.getPrenoms());
        adresseText.setText(newDossier.getTypeAdresse().getValue() + " " + newDossier.getAdresse().replace("-", " "));
        paysText.setText(newDossier.getCodePays());
        regionText.setText(newDossier.getRegion() == null ? "" : newDossier.getRegion().getNom());
        districtText.setText(newDossier.getDistrict() == null ? "" : newDossier.getDistrict().getNom());
        communeText.setText(newDossier.getCommune() == null ? ""  : newDossier.getCommune().getNom());
        localiteText.setText(newDossier.getLocalite() == null ? ""  : newDossier.getLocalite().getNom());
        // Replaces the getCodePays() value set just above with the code of getPays().
        paysText.setText(newDossier.getPays().getCode());
        // For the default country, region, district, commune and locality are read without null
        // checks. For any other country, those four rows are removed.
        if (newDossier.getPays().equals(defaultPays)){
			regionText.setText(newDossier.getRegion().getNom());
			districtText.setText(newDossier.getDistrict().getNom());
            communeText.setText(newDossier.getCommune().getNom());
			localiteText.setText(newDossier.getLocalite().getNom());
        }
		else {
			//masquer region, distrinc,comune et localite
            inscriptionTable.removeView(regionRecapRow);
            inscriptionTable.removeView(districtRecapRow);
            inscriptionTable.removeView(communeRecapRow);
            inscriptionTable.removeView(localiteRecapRow);
        }
        
		imeiTv.setText(newDossier.getImei());
        
		secteurActiviteText.setText(newDossier.getSecteurActivite() == null ? "" : newDossier.getSecteurActivite().getLabel());
        
        activitePrincipaleText.setText(newDossier.getActivitePrincipale());
        banqueText.setText(newDossier.getBanque());
        numeroContactText.setText("03" + newDossier.getNumeroContact());
        emailText.setText(newDossier.getEmail());
        typeIdText.setText(newDossier.getTypePieceIdentite() == null ? "" : newDossier.getTypePieceIdentite().getLabel());
        dateNaissanceText.setText(DateFormatter.formatDate(newDossier.getDateNaissance(), false));

        dateDelivranceTv.setText(DateFormatter.formatDate(newDossier.getDateDelivranceID(), false));
        dateExpirationTv.setText(DateFormatter.formatDate(newDossier.getDateExpirationID(), false));

        nomPmText.setText(newDossier.getNomPM());
        nifTv.setText(newDossier.getNif());
        statTv.setText(newDossier.getStat());
        rcsTv.setText(newDossier.getRcs());

        numeroAbonneText.setText(newDossier.getNumeroAbonne());
        numeroIdText.setText(newDossier.getNumeroPieceIdentite());
        civiliteText.setText(newDossier.getCivilite() == null ? "" : newDossier.getCivilite().getLabel());
        nomText.setText(newDossier.getNom());
        prenomText.setText(newDossier.getPrenoms());
        adresseText.setText(newDossier.getTypeAdresse().getValue() + " " + newDossier.getAdresse().replace("-", " "));

        paysText.setText(newDossier.getPays().getCode());
        regionText.setText(newDossier.getRegion() == null ? "" : newDossier.getRegion().getNom());
        districtText.setText(newDossier.getDistrict() == null ? "" : newDossier.getDistrict().getNom());
        communeText.setText(newDossier.getCommune() == null ? ""  : newDossier.getCommune().getNom());
        localiteText.setText(newDossier.getLocalite() == null ? ""  : newDossier.getLocalite().getNom());

        imeiTv.setText(newDossier.getImei());

        secteurActiviteText.setText(newDossier.getSecteurActivite() == null ? "" : newDossier.getSecteurActivite().getLabel());

        emailText.setText(newDossier.getEmail());
        typeIdText.setText(newDossier.getTypePieceIdentite() != null ? newDossier.getTypePieceIdentite().getLabel() : "");
        dateNaissanceText.setText(DateFormatter.formatDate(newDossier.getDateNaissance(), false));

        dateDelivranceTv.setText(DateFormatter.formatDate(newDossier.getDateDelivranceID(), false));
        dateExpirationTv.setText(DateFormatter.formatDate(newDossier.getDateExpirationID(), false));
        Log.v("LEN3 1 ", newDossier.getNumeroContact());
        // Runs after every row removal above, on the table in its final arrangement.
        colorRows();

        disableInputs();
	}
	
	@Override
    public void updateDossier(Dossier dossier) {
        // No data to read
    }

}
