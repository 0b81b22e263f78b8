/*
 * Shows the photo slots for the mandate holder's identity document and lets the user capture each
 * photo in a separate activity. It also blocks moving on until at least one photo exists. onCreate
 * keeps only the rows that match the mandate's document type, stars the required labels, and wires
 * one click listener to all nine image views. A click starts PhotoActivity and stores a callback
 * in pendingCallback; onActivityResult runs that callback to redraw the tapped image and then
 * clears it, so only one capture is tracked at a time. executeTask checks the photos through
 * checkPhotos before running the confirm action. The options menu offers deletion, closing, and a
 * confirm dialog showing the dossier's error details.
 */
package mg.telma.msamada;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.TypePieceIdentite;
import mg.telma.msamada.bean.photo.TypePhoto;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.util.PhotoUtils;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.FormattedMessage;

/**
 * Activité de saisie du wizard : photos du mandataire.
 * 
 */
public class ComplementPageMandatePhoto extends AbstractWizardPage {
    /**
     * Log tag for this class.
     */
    private static final String TAG = ComplementPageMandatePhoto.class.getName();

    public ComplementPageMandatePhoto() throws Exception {
        super(R.layout.wizard_mandate_photo, R.id.page2ContentPane);
    }

    // Défini l'appelle à la méthode de refresh pour onActivityResult
    private PhotoCallback pendingCallback;
    /**
     * Each image view below is also the key that the shared click listener in onCreate compares
     * against to choose the TypePhoto to capture.
     */
    private ImageView photoIdentiteImage;
    private ImageView pieceIdentiteRectoImage;
    private ImageView pieceIdentiteVersoImage;
    private ImageView permisConduireImage; //permis de conduire
    private ImageView permisBioVersoImage;
    private ImageView permisBioRectoImage;
    private ImageView passeportImage;
    private ImageView carteResidentRectoImage;
    private ImageView carteResidentVersoImage;
   

    /**
     * Deferred redraw of one image view, created by startPhotoCapture and run by onActivityResult
     * after a successful capture.
     */
    private interface PhotoCallback {

        public void refresh();

    }

    /**
     * Inflates menu_dossier; onPrepareOptionsMenu then toggles its items by position, so the item
     * order in that menu resource matters.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_dossier, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reads the dossier from the MsaManager singleton; its error description becomes the
        // message of the confirm dialog below.
        final Dossier dossierCourant = MsaManager.getInstance().getDossier();
        
        switch(item.getItemId()) {
        
        case R.id.supprimerMenu:
            deleteDossier(this);
            return true;
        case R.id.sendInfoMenu:
            // Runs when the user confirms: deletes the current dossier through the DAO, clears it
            // from MsaManager, then opens DossiersListMain. A DaoException is only logged, and the
            // navigation to DossiersListMain happens either way.
            DialogAction recapitulatifSaisieConfirmAction = new DialogAction() {

                @Override
                public void doExecute() {
                    final Dossier currentDossier = MsaManager.getInstance().getDossier();
                    
                    try {
                        
                        MsaManager.getInstance().getDossierDao().deleteDossier(currentDossier);

                        MsaManager.getInstance().setDossier(null);
                    } catch (DaoException e) {
                        Log.d(TAG, "onOptionsItemSelected > sendInfoMenu : "+ e);
                        AbstractValidatingActivity.validationLog.error("Erreur de suppression : {}", currentDossier);
                    }

                    ComplementPageMandatePhoto.this.startActivity(DossiersListMain.class);
                }
            };
            // NO_OP is passed as the dialog's other action, next to the confirm action, and the
            // dialog gets send_failed as its title.
            DialogAction dialogAction = DialogAction.NO_OP;
            // Détails erreur
            getDialogManager().createConfirmDialog(this, dialogAction,
                    recapitulatifSaisieConfirmAction, R.string.error_dialog_buttonok, R.string.confirm_supprimer, dossierCourant
                            .getErrorDescription()).setTitle(R.string.send_failed);
            return true;
        case R.id.fermerMenu:

            finishPage(this);
            return true;
        default:
            // Items not handled here return false so the framework can pass them on.
            return false;
        }
    }
    
    /**
     * Item 1 is shown only for dossiers in ERREUR or ERREUR_FATAL state, and item 2 is always
     * hidden; both are addressed by index, so this depends on the item order in menu_dossier.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final Dossier dossierCourant = MsaManager.getInstance().getDossier();
        menu.getItem(1).setVisible(false);

        if (EtatDossier.ERREUR.compareTo(dossierCourant.getEtat()) == 0 ||
                EtatDossier.ERREUR_FATAL.compareTo(dossierCourant.getEtat()) == 0) {
            menu.getItem(1).setVisible(true);
        }
        menu.getItem(2).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Only request code 11, the one startPhotoCapture uses, together with RESULT_OK triggers the
     * redraw. pendingCallback is cleared for any result, so a cancelled capture leaves the image
     * as it was and a later result cannot reuse an old callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {

            // Rafraichir l'ecran
            if (pendingCallback != null) {
                pendingCallback.refresh();
            }
          
        }
        pendingCallback = null;
    }

    /**
     * updateDossier writes nothing on this page, so the photo check runs on the current dossier
     * directly rather than on a clone.
     */
    @Override
    public void executeTask(DialogAction onConfirmAction, int targetIndex, Class<? extends AbstractWizardPage> targetPageClass) {
        final List<FormattedMessage> messageQueue = new ArrayList<FormattedMessage>();
        checkPhotos(this, messageQueue, getCurrentDossier());

        if (!showErrors(messageQueue)) {
            onConfirmAction.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
      

        // Requires the current dossier to have a mandate; the document type read here decides
        // which rows stay on screen, and a null type falls through to the final branch.
        final TypePieceIdentite typePieceIdentite = getCurrentDossier().getDossierMandate().getTypePieceIdentite();
        this.photoIdentiteImage = (ImageView) findViewById(R.id.photoIdentiteImage);
        this.pieceIdentiteRectoImage = (ImageView) findViewById(R.id.pieceIdentiteRectoImage);
        this.pieceIdentiteVersoImage = (ImageView) findViewById(R.id.pieceIdentiteVersoImage);
        
        this.passeportImage = (ImageView) findViewById(R.id.passeportImage);
        
        this.carteResidentRectoImage = (ImageView) findViewById(R.id.carteResidentRectoImage);
        this.carteResidentVersoImage = (ImageView) findViewById(R.id.carteResidentVersoImage);

        
        this.permisConduireImage = (ImageView) findViewById(R.id.permisConduireImage);
        this.permisBioRectoImage = (ImageView) findViewById(R.id.permisBioRectoImage);
        this.permisBioVersoImage = (ImageView) findViewById(R.id.permisBioVersoImage);
        
         TextView tvPhotoIdentiteImage = (TextView) findViewById(R.id.photo_identite);
         TextView tvPieceIdentiteRecto = (TextView) findViewById(R.id.piece_identite_recto);
         TextView tvPieceIdentiteVerso = (TextView) findViewById(R.id.piece_identite_verso);
         
         TextView tvPasseport = (TextView) findViewById(R.id.passeport);
         
         TextView tvcarteResidentRecto = (TextView) findViewById(R.id.carteResidentRectoTV);
         TextView tvPermisConduire = (TextView) findViewById(R.id.permisConduireTV);
         TextView tvpermisBioRecto = (TextView) findViewById(R.id.permisBioRectoTV);
         TextView tvpermisBioVerso = (TextView) findViewById(R.id.permisBioVersoTV);
        
        

         View passportTR = findViewById(R.id.passportTR);
         View cinRectoTR = findViewById(R.id.cinRectoTR);
         View cinVersoTR = findViewById(R.id.cinVersoTR);
         View carteResidentRecto = findViewById(R.id.carteResidentRectoTR);
         View carteResidentVerso = findViewById(R.id.carteResidentVersoTR);
         View permisConduireTR = findViewById(R.id.permisConduireTR);
         View permisBioRectoTR = findViewById(R.id.permisBioRectoTR);
         View permisBioVersoTR = findViewById(R.id.permisBioVersoTR);
         
         View procurationTR = findViewById(R.id.procurationTR);
     
        // The asterisk marks a required photo; the identity-photo label gets it for every document
        // type.
        Drawable asterisk = getResources().getDrawable(R.drawable.asterisk);  
        tvPhotoIdentiteImage.setCompoundDrawablesWithIntrinsicBounds(null, null, asterisk, null);
        LinearLayout layout = (LinearLayout) findViewById(R.id.page2ContentPane);
        // The procuration row is removed for every document type.
        layout.removeView(procurationTR);
     
       
        // CARTE_IDENTITE and AUTRE keep the identity-card rows and both star the recto; the verso
        // is starred only for CARTE_IDENTITE, matching displayDossier, which loads the verso only
        // for that type.
        if (TypePieceIdentite.CARTE_IDENTITE == typePieceIdentite || TypePieceIdentite.AUTRE == typePieceIdentite) { 
       
           
            layout.removeView(passportTR);
            layout.removeView(carteResidentRecto);
            layout.removeView(carteResidentVerso);
            layout.removeView(permisConduireTR);
            layout.removeView(permisBioRectoTR);
            layout.removeView(permisBioVersoTR);


            tvPieceIdentiteRecto.setCompoundDrawablesWithIntrinsicBounds(null, null, asterisk, null);
            if (TypePieceIdentite.AUTRE != typePieceIdentite ) {
                tvPieceIdentiteVerso.setCompoundDrawablesWithIntrinsicBounds(null, null, asterisk, null);

            }

        } else if (TypePieceIdentite.CARTE_RESIDENT == typePieceIdentite) {
          
            // Resident card: only the two resident-card rows remain among the document rows, and
            // only the recto is starred.
            layout.removeView(cinRectoTR);
            layout.removeView(cinVersoTR);
            layout.removeView(passportTR);
            layout.removeView(permisConduireTR);
            layout.removeView(permisBioRectoTR);
            layout.removeView(permisBioVersoTR);

            tvcarteResidentRecto.setCompoundDrawablesWithIntrinsicBounds(null, null, asterisk, null);
            
        } else if (TypePieceIdentite.PERMIS_CONDUIRE_BIOMETRIE == typePieceIdentite) {
      
            // Biometric licence: its recto and verso rows remain, and both are starred.
            layout.removeView(cinRectoTR);
            layout.removeView(cinVersoTR);
            layout.removeView(passportTR);
            layout.removeView(permisConduireTR);
            layout.removeView(carteResidentRecto);
            layout.removeView(carteResidentVerso);
            
            
            tvpermisBioRecto.setCompoundDrawablesWithIntrinsicBounds(null, null, asterisk, null);
            tvpermisBioVerso.setCompoundDrawablesWithIntrinsicBounds(null, null, asterisk, null);
            
        } else if (TypePieceIdentite.PERMIS_CONDUIRE == typePieceIdentite ) {
            // Simple licence: only its single row remains among the document rows.
            layout.removeView(cinRectoTR);
            layout.removeView(cinVersoTR);
            layout.removeView(passportTR);
            layout.removeView(permisBioRectoTR);
            layout.removeView(permisBioVersoTR);
            layout.removeView(carteResidentRecto);
            layout.removeView(carteResidentVerso);
            
       
            // Stars the driving licence row.
            tvPermisConduire.setCompoundDrawablesWithIntrinsicBounds(null, null, asterisk, null);
            
        } else {
            // Passport and any other value, including null, keep the passport row; no branch
            // removes the identity-photo row.
            layout.removeView(cinRectoTR);
            layout.removeView(cinVersoTR);
           
            layout.removeView(permisBioRectoTR);
            layout.removeView(permisBioVersoTR);
            layout.removeView(permisConduireTR);
            layout.removeView(carteResidentRecto);
            layout.removeView(carteResidentVerso);

            
            tvPasseport.setCompoundDrawablesWithIntrinsicBounds(null, null, asterisk, null);

        }

        // One listener serves all nine images. It matches the clicked view with equals against
        // each field and starts a capture with the matching TypePhoto, so adding an image needs a
        // field, a branch here and a setOnClickListener call.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               
                 if (photoIdentiteImage.equals(v)) {
                    startPhotoCapture(TypePhoto.M_PHOTO_IDENTITE, photoIdentiteImage);
                } else if (pieceIdentiteRectoImage.equals(v)) {
                    startPhotoCapture(TypePhoto.M_PIECE_IDENTITE_RECTO, pieceIdentiteRectoImage);
                } else if (pieceIdentiteVersoImage.equals(v)) {
                    startPhotoCapture(TypePhoto.M_PIECE_IDENTITE_VERSO, pieceIdentiteVersoImage);
                } else if (passeportImage.equals(v)) {
                    startPhotoCapture(TypePhoto.M_PHOTO_PASSEPORT, passeportImage);
                } else if (permisConduireImage.equals(v)) {
                    startPhotoCapture(TypePhoto.M_PHOTO_PERMIS_SIMPLE, permisConduireImage);
                } else if (permisBioRectoImage.equals(v)) {
                    startPhotoCapture(TypePhoto.M_PHOTO_PERMIS_BIO_RECTO, permisBioRectoImage);
                } else if (permisBioVersoImage.equals(v)) {
                    startPhotoCapture(TypePhoto.M_PHOTO_PERMIS_BIO_VERSO, permisBioVersoImage);
                } else if (carteResidentRectoImage.equals(v)) {
                    startPhotoCapture(TypePhoto.M_PHOTO_CARTE_RESIDENT_RECTO, carteResidentRectoImage);
                } else if (carteResidentVersoImage.equals(v)) {
                    startPhotoCapture(TypePhoto.M_PHOTO_CARTE_RESIDENT_VERSO, carteResidentVersoImage);
                }
            }
        };
        photoIdentiteImage.setOnClickListener(listener);
        pieceIdentiteRectoImage.setOnClickListener(listener);
        pieceIdentiteVersoImage.setOnClickListener(listener);
        passeportImage.setOnClickListener(listener);
        permisConduireImage.setOnClickListener(listener);
        permisBioVersoImage.setOnClickListener(listener);
        permisBioRectoImage.setOnClickListener(listener);
        carteResidentRectoImage.setOnClickListener(listener);
        carteResidentVersoImage.setOnClickListener(listener);

        colorRows();
    }

    // Afficher une image pour une certaine ImageView

    private void loadPhoto(ImageView imageView, TypePhoto type, Dossier dossier) {
        // Delegates to showPhoto with the last argument fixed at 0.
        showPhoto(imageView, type, dossier, 0);

    }

    // Declencher la capture d'image et rafraichir un image view

    private void startPhotoCapture(final TypePhoto type, final ImageView imageView) {

        // Without a current dossier nothing is started and any earlier pendingCallback stays in
        // place.
        final Dossier dossierCourant = getCurrentDossier();
        if (dossierCourant != null) {

         // The callback calls getCurrentDossier again when it runs, so the redraw uses the dossier
         // as it is after the capture.
         this.pendingCallback = new PhotoCallback() {
            @Override
            public void refresh() {
               loadPhoto(imageView, type, getCurrentDossier());
           }

         };

        // PhotoActivity receives the dossier id and this TypePhoto's file-name suffix, width and
        // height as extras; request code 11 must match the check in onActivityResult.
        Intent intent = new Intent(this, PhotoActivity.class);
        intent.putExtra("DOSSIER_ID_PARAM", getCurrentDossier().getId());
        intent.putExtra("FILE_NAME_SUFFIX_PARAM", type.getFileNameSuffix());
        intent.putExtra("TARGET_WIDTH_PARAM", type.getWidth());
        intent.putExtra("TARGET_HEIGHT_PARAM", type.getHeight());

        startActivityForResult(intent, 11);
        }
    }

    // Vérifier si assez de phtos sont pris, messageQueue est complété par les erreurs

    public static boolean checkPhotos(Context context, List<FormattedMessage> messageQueue,
            Dossier dossier) {
        // Public entry to the same check; messageQueue may be null, in which case no message is
        // added.
        return hasRequiredPhotos(context, messageQueue, dossier);
    }

    // Prédicat vérifier si asset de photo sont pris

    private static boolean hasRequiredPhotos(Context context, List<FormattedMessage> messageQueue,
            Dossier dossierCandidate) {

        // hasPhoto becomes true as soon as either list is non-empty. For a procuration dossier of
        // type COMPLEMENT, any photo of the dossier counts, and the mandate photos are checked as
        // well; for other dossiers only the mandate photos count. For example, a COMPLEMENT
        // procuration with two general photos and no mandate photos passes, while any other
        // dossier with no mandate photos fails.
        boolean hasPhoto = false;
        List<File> photos = null;

        try {
            if (dossierCandidate.isProcuration() && dossierCandidate.getDossierType() == IConstant.COMPLEMENT) {
                photos = PhotoUtils.getAllPhotosWithContext(context, dossierCandidate);
                hasPhoto =  (photos != null) && !photos.isEmpty();

            }
            
            // This call replaces photos, so the list tested after the try block is the mandate
            // list whenever no exception occurred.
            photos = PhotoUtils.getMandatePhotosWithContext(context, dossierCandidate);
            hasPhoto = hasPhoto
                    || (photos != null && !photos.isEmpty());
            } catch (IOException e) {
                // The IOException is logged and not rethrown; hasPhoto keeps whatever value it had
                // before the failure.
                Log.d(TAG, "isPhotosEmpty : "+ e);
                AbstractValidatingActivity.validationLog.warn(e.getMessage());
            }
        
        if(hasPhoto) {
            return true;
        }
        
        // When no photo was found, an error message is queued if a queue was given and false is
        // returned; executeTask passes that queue to showErrors.
        if(photos == null || photos.isEmpty()) {
            if (messageQueue != null) {
                messageQueue.add(new FormattedMessage(R.string.error_please_take_at_less_a_picture));
            }
            
            return false;
        }
        
        return true;
    }

    // Aucune donnée à reporter dans le dossier sur cette page.
    @Override
    public void updateDossier(Dossier dossier) {
        
    }

    // Charger les données du dossier sur la vue.
    @Override
    public void displayDossier(Dossier dossier) {
        
        // Loads nothing when the mandate has no document type. Otherwise the identity photo is
        // loaded and the other images are loaded according to the type; every type except
        // PERMIS_CONDUIRE also loads both resident-card images.
        final TypePieceIdentite typePieceIdentite = dossier.getDossierMandate()
                .getTypePieceIdentite();

        if (dossier.getDossierMandate().getTypePieceIdentite() != null) {
            loadPhoto(photoIdentiteImage, TypePhoto.M_PHOTO_IDENTITE, dossier);

            if (TypePieceIdentite.CARTE_IDENTITE == typePieceIdentite
                    || TypePieceIdentite.AUTRE == typePieceIdentite ) {

                loadPhoto(pieceIdentiteRectoImage, TypePhoto.M_PIECE_IDENTITE_RECTO, dossier);
                
                if (TypePieceIdentite.CARTE_IDENTITE == typePieceIdentite ) {
                    loadPhoto(pieceIdentiteVersoImage, TypePhoto.M_PIECE_IDENTITE_VERSO, dossier);
                }
            }
            
            if (TypePieceIdentite.PASSEPORT == typePieceIdentite ) {
                loadPhoto(passeportImage, TypePhoto.M_PHOTO_PASSEPORT, dossier);
            }
            
            
            if (TypePieceIdentite.PERMIS_CONDUIRE_BIOMETRIE == typePieceIdentite) {
                loadPhoto(permisBioRectoImage, TypePhoto.M_PHOTO_PERMIS_BIO_RECTO, dossier);
                loadPhoto(permisBioVersoImage, TypePhoto.M_PHOTO_PERMIS_BIO_VERSO, dossier);
            }
            
            
            if (TypePieceIdentite.PERMIS_CONDUIRE == typePieceIdentite) {
                loadPhoto(permisConduireImage, TypePhoto.M_PHOTO_PERMIS_SIMPLE, dossier);
            }else{
                loadPhoto(carteResidentRectoImage, TypePhoto.M_PHOTO_CARTE_RESIDENT_RECTO, dossier);
                loadPhoto(carteResidentVersoImage, TypePhoto.M_PHOTO_CARTE_RESIDENT_VERSO, dossier);
            }
        }

        // Inputs are disabled in EN_ATTENTE, ENVOYE, EN_COURS, CERTIFIE and ERREUR; any other
        // state, such as INCOMPLET or ERREUR_FATAL, leaves them editable.
        if (EtatDossier.EN_ATTENTE.compareTo(dossier.getEtat()) == 0
               || EtatDossier.ENVOYE.compareTo(dossier.getEtat()) == 0
               || EtatDossier.EN_COURS.compareTo(dossier.getEtat()) == 0  
               || EtatDossier.CERTIFIE.compareTo(dossier.getEtat()) == 0
               || EtatDossier.ERREUR.compareTo(dossier.getEtat()) == 0 ) {
            disableInputs();
        } 
    }
}
