/*
 * Runs the wizard page where the mandate's photos are taken, shown and checked, with the required
 * photos chosen by the mandate's identity-document type. onCreate trims the content pane to the
 * rows for that type, marks required labels with an asterisk and routes taps on any preview to
 * launchPhotoCapture. That method parks a refresh callback in pendingCallback and starts
 * PhotoActivity with request code 11. onActivityResult runs the callback on success and always
 * clears it. executeTask lets navigation go on only when showErrors, given the messages from
 * validatePhotos, returns false.
 */
package mg.telma.msamada;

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
import java.util.ArrayList;
import java.util.List;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.TypePieceIdentite;
import mg.telma.msamada.bean.photo.TypePhoto;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.util.PhotoUtils;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.FormattedMessage;

public class WizardPageMandatePhoto extends AbstractWizardPage {

    /**
     * Each of these nine image views is bound in onCreate and is both the preview and the tap
     * target for one photo slot; a tap launches capture for that slot's TypePhoto.
     */
    private ImageView photoIdentiteImage;

    private ImageView pieceIdentiteRectoImage;

    private ImageView pieceIdentiteVersoImage;

    private ImageView passeportImage;

    private ImageView carteResidentRectoImage;

    private ImageView carteResidentVersoImage;

    private ImageView permisConduireImage;

    private ImageView permisBioRectoImage;

    private ImageView permisBioVersoImage;

    public WizardPageMandatePhoto() throws Exception {
        // The same pane id is looked up again in onCreate as the LinearLayout whose rows are
        // removed by document type.
        super(R.layout.wizard_mandate_photo, R.id.page2ContentPane);
    }

    /**
     * Holds the preview refresh for the one capture in flight; a second launch before a result
     * replaces the first, so only the latest slot is refreshed.
     */
    private ResultCallback pendingCallback;

    /**
     * No-argument callback used only to defer a preview refresh until the capture activity
     * returns.
     */
    private interface ResultCallback {
        void run();
    }

    @Override
    public void displayDossier(Dossier dossier) {
        // Read once here, but the null check below goes back through the mandate; nothing is
        // displayed unless a type is set.
        TypePieceIdentite typePieceIdentite = dossier.getDossierMandate()
                .getTypePieceIdentite();

        // Affichage des Photos obligatoires
        if (dossier.getDossierMandate().getTypePieceIdentite() != null) {
            // The identity photo is shown for every non-null type; the branches below add only the
            // slots that belong to that type.
            displayPhoto(photoIdentiteImage, TypePhoto.M_PHOTO_IDENTITE, dossier);
            if (TypePieceIdentite.CARTE_IDENTITE == typePieceIdentite
                    || TypePieceIdentite.AUTRE == typePieceIdentite) {
                displayPhoto(pieceIdentiteRectoImage, TypePhoto.M_PIECE_IDENTITE_RECTO, dossier);

                // Nested inside the CARTE_IDENTITE or AUTRE branch, so AUTRE gets only a recto
                // while CARTE_IDENTITE gets both sides.
                if (TypePieceIdentite.CARTE_IDENTITE == typePieceIdentite) {
                    displayPhoto(pieceIdentiteVersoImage, TypePhoto.M_PIECE_IDENTITE_VERSO, dossier);
                }
            }

            if (TypePieceIdentite.PASSEPORT == typePieceIdentite) {
                displayPhoto(passeportImage, TypePhoto.M_PHOTO_PASSEPORT, dossier);
            }

            if (TypePieceIdentite.PERMIS_CONDUIRE_BIOMETRIE == typePieceIdentite) {
                displayPhoto(permisBioRectoImage, TypePhoto.M_PHOTO_PERMIS_BIO_RECTO, dossier);
                displayPhoto(permisBioVersoImage, TypePhoto.M_PHOTO_PERMIS_BIO_VERSO, dossier);
            }

            if (TypePieceIdentite.PERMIS_CONDUIRE == typePieceIdentite) {
                displayPhoto(permisConduireImage, TypePhoto.M_PHOTO_PERMIS_SIMPLE, dossier);
            } else {
                displayPhoto(carteResidentRectoImage, TypePhoto.M_PHOTO_CARTE_RESIDENT_RECTO, dossier);
                displayPhoto(carteResidentVersoImage, TypePhoto.M_PHOTO_CARTE_RESIDENT_VERSO, dossier);
            }
        }

        // Each test compares with compareTo against zero, so a dossier in any of these five states
        // has its inputs disabled; this method does not disable them for ERREUR_FATAL or any other
        // state.
        if (EtatDossier.EN_ATTENTE.compareTo(dossier.getEtat()) == 0
                || EtatDossier.ENVOYE.compareTo(dossier.getEtat()) == 0
                || EtatDossier.EN_COURS.compareTo(dossier.getEtat()) == 0
                || EtatDossier.CERTIFIE.compareTo(dossier.getEtat()) == 0
                || EtatDossier.ERREUR.compareTo(dossier.getEtat()) == 0) {

            disableInputs();

        }

    }

    @Override
    public void updateDossier(Dossier currentDossier) {
        // RIEN

    }

    private void displayPhoto(ImageView imageView, TypePhoto typePhoto, Dossier currentDossier) {
        // A one-line wrapper so every refresh in this page goes through showPhoto with the same
        // last argument.
        showPhoto(imageView, typePhoto, currentDossier, 0);
    }

    private void launchPhotoCapture(final TypePhoto typePhoto, final ImageView imageView) {
        // Without a current dossier there is no id to pass, so the tap does nothing and no
        // callback is stored.
        if (getCurrentDossier() != null) {
            // The callback captures the slot's view and type but calls getCurrentDossier again
            // when it runs, so it shows the dossier as it is after capture.
            pendingCallback = new ResultCallback() {

                @Override
                public void run() {
                    displayPhoto(imageView, typePhoto, getCurrentDossier());
                }
            };
            Intent intent = new Intent(this, PhotoActivity.class);
            // PhotoActivity gets the dossier id, the file-name suffix of the slot and the target
            // size from the TypePhoto, which ties the saved file to the lookup done in checkPhoto.
            intent.putExtra("DOSSIER_ID_PARAM",
                    getCurrentDossier().getId());
            intent.putExtra("FILE_NAME_SUFFIX_PARAM",
                    typePhoto.getFileNameSuffix());
            intent.putExtra("TARGET_WIDTH_PARAM",
                    typePhoto.getWidth());
            intent.putExtra("TARGET_HEIGHT_PARAM",
                    typePhoto.getHeight());
            // Request code 11 must match the check in onActivityResult, or the pending refresh is
            // dropped.
            startActivityForResult(intent, 11);
        }
    }

    /**
     * Static so other code can check a dossier without this page; messages may be null, in which
     * case only the boolean is computed.
     */
    public static boolean validatePhotos(Context context, List<FormattedMessage> messages, Dossier currentDossier) {
        boolean result = true;

        // Using &= instead of && keeps every check running after a failure, so all missing photos
        // are reported at once. With a CARTE_IDENTITE where the identity photo and the verso are
        // missing: true & false & true & false gives false, with two messages added.
        result &= checkPhoto(context, messages, currentDossier, TypePhoto.M_PHOTO_IDENTITE);

        // Only the identity photo is checked when the type is null, since none of the branches
        // below match.
        TypePieceIdentite typePieceIdentite = currentDossier.getDossierMandate().getTypePieceIdentite();
        if (TypePieceIdentite.CARTE_IDENTITE == typePieceIdentite || TypePieceIdentite.AUTRE == typePieceIdentite) {
            result &= checkPhoto(context, messages, currentDossier, TypePhoto.M_PIECE_IDENTITE_RECTO);

            if (TypePieceIdentite.CARTE_IDENTITE == typePieceIdentite) {
                result &= checkPhoto(context, messages, currentDossier, TypePhoto.M_PIECE_IDENTITE_VERSO);
            }
        }

        if (TypePieceIdentite.PASSEPORT == typePieceIdentite) {
            result &= checkPhoto(context, messages, currentDossier, TypePhoto.M_PHOTO_PASSEPORT);
        }

        if (TypePieceIdentite.CARTE_RESIDENT == typePieceIdentite) {
            result &= checkPhoto(context, messages, currentDossier, TypePhoto.M_PHOTO_CARTE_RESIDENT_RECTO);
        }

        if (TypePieceIdentite.PERMIS_CONDUIRE == typePieceIdentite) {
            result &= checkPhoto(context, messages, currentDossier, TypePhoto.M_PHOTO_PERMIS_SIMPLE);
        }

        if (TypePieceIdentite.PERMIS_CONDUIRE_BIOMETRIE == typePieceIdentite) {
            result &= checkPhoto(context, messages, currentDossier, TypePhoto.M_PHOTO_PERMIS_BIO_RECTO);
            result &= checkPhoto(context, messages, currentDossier, TypePhoto.M_PHOTO_PERMIS_BIO_VERSO);
        }

        return result;
    }

    private static boolean checkPhoto(Context context, List<FormattedMessage> messages, Dossier currentDossier, TypePhoto typePhoto) {
        // Starts false, so the method returns true only when the photo file is found.
        boolean result = false;
        File photoFile = PhotoUtils.getExistingPhotoFile(currentDossier,
                typePhoto.getFileNameSuffix());
        // A null file is how PhotoUtils signals that no photo with this suffix exists for the
        // dossier.
        if (photoFile == null) {
            if (messages != null) {
                TypePieceIdentite typePieceIdentite = currentDossier.getDossierMandate().getTypePieceIdentite();
                // The label is resolved before the branch because the first and last cases both
                // use it.
                String label = context.getString(typePhoto.getNomId());
                Log.d("WPMP>typePhoto", typePhoto.toString());
                // Every type in this list gets the _m variant of the error string, whatever the
                // document type.
                if (typePhoto == TypePhoto.CONTRAT || typePhoto == TypePhoto.M_PHOTO_PASSEPORT || typePhoto == TypePhoto.PHOTO_PERMIS_BIO_VERSO
                        || typePhoto == TypePhoto.PHOTO_PERMIS_BIO_RECTO || typePhoto == TypePhoto.M_PHOTO_PERMIS_BIO_VERSO
                        || typePhoto == TypePhoto.M_PHOTO_PERMIS_BIO_RECTO || typePhoto == TypePhoto.M_PHOTO_PERMIS_SIMPLE ||
                        typePhoto == TypePhoto.PHOTO_PERMIS_SIMPLE || typePhoto == TypePhoto.PHOTO_SOUSCRIPTION_2TMV
                        || typePhoto == TypePhoto.PHOTO_ENGAGEMENT_2TMV) {

                    // Reached for a missing M_PHOTO_PASSEPORT, for example, even before the AUTRE
                    // test below is made.
                    messages.add(new FormattedMessage(R.string.indented_error_photo_required_m, label));

                } else if (TypePieceIdentite.AUTRE == typePieceIdentite && typePhoto != TypePhoto.M_PHOTO_IDENTITE) {
                    // For AUTRE, a missing photo other than the identity photo is reported under
                    // the piece_identite_recto_autre label instead of the photo's own name.
                    messages.add(new FormattedMessage(R.string.indented_error_photo_required, context.getString(R.string.piece_identite_recto_autre)));
                } else {
                    // Default
                    messages.add(new FormattedMessage(R.string.indented_error_photo_required, label));
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void executeTask(DialogAction dialogAction, int targetIndex, Class<? extends AbstractWizardPage> targetPageClass) {
        // A fresh list each call, so errors from an earlier attempt never carry over.
        List<FormattedMessage> messages = new ArrayList<FormattedMessage>();
        // The boolean result is ignored; the decision below rests only on the messages collected.
        validatePhotos(this, messages, getCurrentDossier());

        // The action runs only when showErrors returns false; with every required photo present
        // the list it gets is empty.
        if (!showErrors(messages)) {
            dialogAction.execute();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Both the request code and RESULT_OK must match, so a cancelled capture leaves the
        // preview unchanged.
        if (requestCode == 11
                && resultCode == RESULT_OK) {
            if (pendingCallback != null) {
                pendingCallback.run();
            }
        }
        // Cleared on every result, matching or not, so a stale callback can never run for a later
        // capture.
        pendingCallback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dossier dossier = getCurrentDossier();
        // Assumes the current dossier and its mandate are non-null; the layout is trimmed once
        // here from this type, so changing the type later does not reshape this page.
        TypePieceIdentite typePieceIdentite = dossier.getDossierMandate()
                .getTypePieceIdentite();

        photoIdentiteImage = (ImageView) findViewById(R.id.photoIdentiteImage);
        pieceIdentiteRectoImage = (ImageView) findViewById(R.id.pieceIdentiteRectoImage);
        pieceIdentiteVersoImage = (ImageView) findViewById(R.id.pieceIdentiteVersoImage);

        passeportImage = (ImageView) findViewById(R.id.passeportImage);
        carteResidentRectoImage = (ImageView) findViewById(R.id.carteResidentRectoImage);
        carteResidentVersoImage = (ImageView) findViewById(R.id.carteResidentVersoImage);
        permisConduireImage = (ImageView) findViewById(R.id.permisConduireImage);
        permisBioRectoImage = (ImageView) findViewById(R.id.permisBioRectoImage);
        permisBioVersoImage = (ImageView) findViewById(R.id.permisBioVersoImage);

        TextView photoIdentiteTV = (TextView) findViewById(R.id.photo_identite);
        TextView pieceIdentiteTV = (TextView) findViewById(R.id.piece_identite_recto);
        TextView pieceIdentiteVTV = (TextView) findViewById(R.id.piece_identite_verso);
        TextView passeportTV = (TextView) findViewById(R.id.passeport);

        TextView carteResidentRectoTV = (TextView) findViewById(R.id.carteResidentRectoTV);
        TextView permisConduireTV = (TextView) findViewById(R.id.permisConduireTV);
        TextView permisBioRectoTV = (TextView) findViewById(R.id.permisBioRectoTV);
        TextView permisBioVersoTV = (TextView) findViewById(R.id.permisBioVersoTV);

        // One drawable is placed at the right end of each required label; the identity-photo label
        // always gets it.
        Drawable asterisk = getResources().getDrawable(R.drawable.asterisk);

        photoIdentiteTV.setCompoundDrawablesWithIntrinsicBounds(null, null, asterisk,
                null);

        // lignes retirées selon le type de pièce d'identité
        View passportTR = findViewById(R.id.passportTR);
        View CINRectoTR = findViewById(R.id.cinRectoTR);
        View CINVersoTR = findViewById(R.id.cinVersoTR);
        View CarteResidentRectoTR = findViewById(R.id.carteResidentRectoTR);
        View CarteResidentVersoTR = findViewById(R.id.carteResidentVersoTR);
        View PermisSimpleTR = findViewById(R.id.permisConduireTR);
        View PermisBioRectoTR = findViewById(R.id.permisBioRectoTR);
        View PermisBioVersoTR = findViewById(R.id.permisBioVersoTR);


        LinearLayout contentPage = (LinearLayout) findViewById(R.id.page2ContentPane);

        // CARTE_IDENTITE and AUTRE keep only the identity-card rows; AUTRE's verso label gets no
        // asterisk, matching validatePhotos, which checks the verso only for CARTE_IDENTITE.
        if (TypePieceIdentite.CARTE_IDENTITE == typePieceIdentite
                || TypePieceIdentite.AUTRE == typePieceIdentite) {
            contentPage.removeView(passportTR);
            contentPage.removeView(CarteResidentRectoTR);
            contentPage.removeView(CarteResidentVersoTR);
            contentPage.removeView(PermisSimpleTR);
            contentPage.removeView(PermisBioRectoTR);
            contentPage.removeView(PermisBioVersoTR);

            pieceIdentiteTV.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    asterisk, null);

            if (TypePieceIdentite.AUTRE != typePieceIdentite) {

                pieceIdentiteVTV.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        asterisk, null);
            }

        } else if (TypePieceIdentite.CARTE_RESIDENT == typePieceIdentite) {
            contentPage.removeView(CINRectoTR);
            contentPage.removeView(CINVersoTR);
            contentPage.removeView(passportTR);
            contentPage.removeView(PermisSimpleTR);
            contentPage.removeView(PermisBioRectoTR);
            contentPage.removeView(PermisBioVersoTR);

            carteResidentRectoTV.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, asterisk, null);
        } else if (TypePieceIdentite.PERMIS_CONDUIRE_BIOMETRIE == typePieceIdentite) {
            contentPage.removeView(CINRectoTR);
            contentPage.removeView(CINVersoTR);
            contentPage.removeView(passportTR);
            contentPage.removeView(PermisSimpleTR);
            contentPage.removeView(CarteResidentRectoTR);
            contentPage.removeView(CarteResidentVersoTR);

            permisBioRectoTV.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, asterisk, null);

            permisBioVersoTV.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, asterisk, null);
        } else if (TypePieceIdentite.PERMIS_CONDUIRE == typePieceIdentite) {
            contentPage.removeView(CINRectoTR);
            contentPage.removeView(CINVersoTR);
            contentPage.removeView(passportTR);
            contentPage.removeView(PermisBioRectoTR);
            contentPage.removeView(PermisBioVersoTR);
            contentPage.removeView(CarteResidentRectoTR);
            contentPage.removeView(CarteResidentVersoTR);
            permisConduireTV.setCompoundDrawablesWithIntrinsicBounds(null, null, asterisk, null);
        } else {
            contentPage.removeView(CINRectoTR);
            contentPage.removeView(CINVersoTR);
            contentPage.removeView(PermisBioRectoTR);
            contentPage.removeView(PermisBioVersoTR);
            contentPage.removeView(PermisSimpleTR);
            contentPage.removeView(CarteResidentRectoTR);
            contentPage.removeView(CarteResidentVersoTR);

            passeportTV.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    asterisk, null);
        }


        // One shared listener for all nine previews, dispatching by which view was tapped;
        // listeners are attached even to previews whose rows were removed above.
        View.OnClickListener photoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoIdentiteImage.equals(v)) {
                    launchPhotoCapture(TypePhoto.M_PHOTO_IDENTITE, photoIdentiteImage);
                } else if (pieceIdentiteRectoImage.equals(v)) {
                    launchPhotoCapture(TypePhoto.M_PIECE_IDENTITE_RECTO, pieceIdentiteRectoImage);
                } else if (pieceIdentiteVersoImage.equals(v)) {
                    launchPhotoCapture(TypePhoto.M_PIECE_IDENTITE_VERSO, pieceIdentiteVersoImage);
                } else if (passeportImage.equals(v)) {
                    launchPhotoCapture(TypePhoto.M_PHOTO_PASSEPORT, passeportImage);
                } else if (permisConduireImage.equals(v)) {
                    launchPhotoCapture(TypePhoto.M_PHOTO_PERMIS_SIMPLE, permisConduireImage);
                } else if (permisBioRectoImage.equals(v)) {
                    launchPhotoCapture(TypePhoto.M_PHOTO_PERMIS_BIO_RECTO, permisBioRectoImage);
                } else if (permisBioVersoImage.equals(v)) {
                    launchPhotoCapture(TypePhoto.M_PHOTO_PERMIS_BIO_VERSO, permisBioVersoImage);
                } else if (carteResidentRectoImage.equals(v)) {
                    launchPhotoCapture(TypePhoto.M_PHOTO_CARTE_RESIDENT_RECTO, carteResidentRectoImage);
                } else if (carteResidentVersoImage.equals(v)) {
                    launchPhotoCapture(TypePhoto.M_PHOTO_CARTE_RESIDENT_VERSO, carteResidentVersoImage);
                }
            }
        };

        photoIdentiteImage.setOnClickListener(photoClickListener);
        pieceIdentiteRectoImage.setOnClickListener(photoClickListener);
        pieceIdentiteVersoImage.setOnClickListener(photoClickListener);

        passeportImage.setOnClickListener(photoClickListener);

        permisConduireImage.setOnClickListener(photoClickListener);
        permisBioVersoImage.setOnClickListener(photoClickListener);
        permisBioRectoImage.setOnClickListener(photoClickListener);

        carteResidentRectoImage.setOnClickListener(photoClickListener);
        carteResidentVersoImage.setOnClickListener(photoClickListener);

        // Called last, after the removals, so whatever it does applies to the pane as trimmed
        // above.
        colorRows();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dossier, menu);
        // Menu items come from menu_dossier; the visibility of items by position is set in
        // onPrepareOptionsMenu.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reads the dossier from the MsaManager singleton, not getCurrentDossier, for the error
        // text shown in the dialog.
        final Dossier currentDossier = MsaManager.getInstance()
                .getDossier();
        switch (item.getItemId()) {
            case R.id.supprimerMenu:
                deleteDossier(this);
                return true;
            case R.id.fermerMenu:
                finishPage(this);
                return true;
            case R.id.sendInfoMenu:
                // Despite the send-info menu entry, the confirmed action deletes the dossier; the
                // dialog shows the dossier's error description with a send-failed title.
                DialogAction deleteAction = new DialogAction() {
                    @Override
                    public void doExecute() {
                        // Fetched again when the action runs, so it deletes whatever dossier the
                        // manager holds at confirmation time.
                        Dossier currentDossier = MsaManager
                                .getInstance().getDossier();
                        try {
                            MsaManager.getInstance().getDossierDao()
                                    .deleteDossier(currentDossier);
                            // Cleared only after a successful delete; on a DaoException the
                            // manager keeps the dossier.
                            MsaManager.getInstance()
                                    .setDossier(null);
                        } catch (DaoException e) {
                            AbstractValidatingActivity.validationLog.error(
                                    "Erreur de suppression : {}",
                                    currentDossier);
                        }
                        // Runs whether or not the delete succeeded, so the user always lands back
                        // on the dossier list.
                        WizardPageMandatePhoto.this.startActivity(DossiersListMain.class);
                    }
                };

                getDialogManager().createConfirmDialog(
                        this, DialogAction.NO_OP, deleteAction,
                        R.string.error_dialog_buttonok,
                        R.string.confirm_supprimer,
                        currentDossier.getErrorDescription())
                        .setTitle(R.string.send_failed);
                return true;
            default:
                break;
        }
        // Unhandled items return false so other handlers in the menu chain can still process them.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Dossier currentDossier = MsaManager.getInstance().getDossier();
        // Items are picked by position, so this depends on the item order in menu_dossier. Index 1
        // is hidden first and shown again only for ERREUR or ERREUR_FATAL.
        menu.getItem(1).setVisible(false);
        if (EtatDossier.ERREUR.compareTo(currentDossier.getEtat()) == 0 || EtatDossier.ERREUR_FATAL.compareTo(currentDossier.getEtat()) == 0) {
            menu.getItem(1).setVisible(true);
        }
        // Index 2 is hidden in every state.
        menu.getItem(2).setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }
}
