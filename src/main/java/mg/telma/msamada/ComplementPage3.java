/*
 * Shows a read-only recap of a complement file and sends only its attachments. onCreate binds the
 * views, keeps the number, ID type and proxy rows, and wires the debounced send button.
 * displayDossier fills the labels and thumbnails and keeps the photo lists that onImageClick
 * indexes by tag. The send path is sendOrConfirmResend, then sendWithPinCheck, then
 * checkRequiredDocuments, then sendComplement, and DossierSender's callbacks then lead to
 * onComplementSent or onComplementError. Those callbacks run on the UI thread and check isResumed,
 * which onResume and onPause keep up to date, before they show any dialog.
 */
package mg.telma.msamada;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mg.telma.msamada.activity.PhotoPreviewValidation;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.DossierMandate;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.fault.DaoTimeoutException;
import mg.telma.msamada.request.DossierSender;
import mg.telma.msamada.util.DateFormatter;
import mg.telma.msamada.util.PhotoUtils;
import mg.telma.msamada.util.Utilitaire;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.FormattedMessage;
import mg.telma.msamada.validation.FieldValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Page récapitulative et d'envoi du parcours de complément (dossier de type 2, dernière page du
 * Wizard), pendant de {@link WizardPage3} pour les souscriptions.
 * <p>
 * Elle réutilise la mise en page wizard_page3 en n'y gardant que les données saisies par le
 * parcours de complément : numéro, type de pièce d'identité, procuration, pièces jointes et, pour
 * une procuration, les données et pièces du mandataire. L'envoi (après saisie du code PIN) ne
 * transmet que les pièces jointes : {@link DossierSender} en opération 2.
 */
public class ComplementPage3 extends AbstractWizardPage {

    private static final Logger LOGGER = LoggerFactory.getLogger(ComplementPage3.class);

    /**
     * Délai minimal entre deux actions d'envoi (double clic).
     */
    private static final long CLICK_DELAY_MS = 5000;

    private TableLayout inscriptionTable;
    private LinearLayout contentPane;
    private LinearLayout mandantDataLayout;
    private LinearLayout photoContainer;
    private LinearLayout mandantPhotoContainer;

    private TextView numeroLabel, numeroAbonneText, typeIdText, procurationTv;
    /**
     * These three rows are the only table rows onCreate leaves visible. The number and ID-type
     * rows are the parents of their text views, so the loop in onCreate can compare rows by
     * identity.
     */
    private View numeroRow, typeIdRow, procurationRow;

    private TextView mandantTypeIdTv, mandantNumeroIdTv, mandantCiviliteTv, mandantNomTv, mandantPrenomTv,
            mandantDateNaissanceTv, mandantAdresseTv, mandantCodePostalTv, mandantVilleTv, mandantCodePaysTv,
            mandantSecteurTv, mandantMailTv, mandantOriginalTv;

    private Button sendButton;

    /**
     * Replaced on every displayDossier call. The position of a file in each list is the number
     * after the tag prefix that addPhotoLines sets, which is how onImageClick finds the file for a
     * touched thumbnail.
     */
    private List<File> photoFiles = new ArrayList<>();
    private List<File> mandateFiles = new ArrayList<>();

    private ProgressDialog progressDialog;
    /**
     * Starts true because onCreate runs before the first onResume. The send callbacks read it so
     * that no dialog is opened on a paused page; a success on a paused page closes the page
     * instead.
     */
    private boolean isResumed = true;
    /**
     * Elapsed-realtime stamps of the last accepted send click and PIN check, where 0 means none
     * yet. After an accepted action at 10000 ms, one at 13000 ms is ignored (3000 < 5000) and one
     * at 15000 ms is accepted.
     */
    private long lastClickTime = 0;
    private long lastPinCheckTime = 0;

    public ComplementPage3() throws Exception {
        // The layout and content pane ids are handed to the base page.
        super(R.layout.wizard_page3, R.id.page3ContentPane);
    }

    /**
     * Vrai si le dossier a déjà été transmis : l'envoi devient alors un renvoi des pièces jointes.
     */
    private static boolean isAlreadySent(EtatDossier etat) {
        // Ten states count as already sent. Any other state, null included, gives false. The
        // result decides the button label, whether a confirmation is asked, and whether
        // sendComplement changes the status.
        return etat == EtatDossier.ENVOYE || etat == EtatDossier.IDENTIFIE || etat == EtatDossier.NON_IDENTIFIE
                || etat == EtatDossier.CERTIFIE || etat == EtatDossier.CLOTURE || etat == EtatDossier.ANNULE
                || etat == EtatDossier.INCONNUE || etat == EtatDossier.OUVERT || etat == EtatDossier.ACCREDITE_RAS
                || etat == EtatDossier.REJETE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inscriptionTable = (TableLayout) findViewById(R.id.tableLayoutInsc);
        contentPane = (LinearLayout) findViewById(R.id.page3ContentPane);
        mandantDataLayout = (LinearLayout) findViewById(R.id.m_data);
        photoContainer = (LinearLayout) findViewById(R.id.container_ligne_images);
        mandantPhotoContainer = (LinearLayout) findViewById(R.id.container_ligne_images_Mandant);

        numeroLabel = (TextView) findViewById(R.id.textView1);
        numeroAbonneText = (TextView) findViewById(R.id.nAbonneTextView);
        typeIdText = (TextView) findViewById(R.id.typIdTextView);
        procurationTv = (TextView) findViewById(R.id.procurationTV);
        // The rows are reached through the text views' parents rather than by row ids.
        numeroRow = (View) numeroAbonneText.getParent();
        typeIdRow = (View) typeIdText.getParent();
        procurationRow = findViewById(R.id.tableRow4);

        mandantTypeIdTv = (TextView) findViewById(R.id.m_typeIdTV);
        mandantNumeroIdTv = (TextView) findViewById(R.id.m_numIdTV);
        mandantCiviliteTv = (TextView) findViewById(R.id.m_civiliteTV);
        mandantNomTv = (TextView) findViewById(R.id.m_nomTV);
        mandantPrenomTv = (TextView) findViewById(R.id.m_prenomTV);
        mandantDateNaissanceTv = (TextView) findViewById(R.id.m_dateNaissanceTV);
        mandantAdresseTv = (TextView) findViewById(R.id.m_adresseTV);
        mandantCodePostalTv = (TextView) findViewById(R.id.m_codePostalTV);
        mandantVilleTv = (TextView) findViewById(R.id.m_villeTV);
        mandantCodePaysTv = (TextView) findViewById(R.id.m_codePaysTV);
        mandantSecteurTv = (TextView) findViewById(R.id.m_secteurActiviteTV);
        mandantMailTv = (TextView) findViewById(R.id.m_mailTV);
        mandantOriginalTv = (TextView) findViewById(R.id.original2TV);

        // Seules les lignes saisies par le parcours de complément restent affichées.
        for (int i = 0; i < inscriptionTable.getChildCount(); i++) {
            View row = inscriptionTable.getChildAt(i);
            if (row != numeroRow && row != typeIdRow && row != procurationRow) {
                row.setVisibility(View.GONE);
            }
        }

        sendButton = (Button) findViewById(R.id.sendButton);
        // A file that was already sent gets the resend label and loses its button icon.
        if (isAlreadySent(getCurrentDossier().getEtat())) {
            sendButton.setText(R.string.resend_pj);
            sendButton.setCompoundDrawables(null, null, null, null);
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // elapsedRealtime is monotonic, so changing the wall clock cannot defeat the
                // double-click guard.
                long now = SystemClock.elapsedRealtime();
                if (lastClickTime != 0 && now - lastClickTime < CLICK_DELAY_MS) {
                    return;
                }
                lastClickTime = now;
                sendOrConfirmResend();
            }
        });
        colorRows();
    }

    @Override
    public void displayDossier(Dossier dossier) {
        try {
            // On a read failure both lists become empty, so no thumbnails are drawn and
            // onImageClick has no file to open.
            photoFiles = PhotoUtils.getAllPhotosWithContext(this, dossier);
            mandateFiles = PhotoUtils.getMandatePhotosWithContext(this, dossier);
        } catch (IOException e) {
            LOGGER.warn("Lecture des pièces jointes impossible : {}", e.getMessage());
            photoFiles = new ArrayList<>();
            mandateFiles = new ArrayList<>();
        }

        TypeCompte typeCompte = dossier.getTypeCompte();
        // A null account type fails both equals checks on the constants and falls through to the
        // subscriber label.
        if (TypeCompte.PM.equals(typeCompte)) {
            numeroLabel.setText(R.string.num_marchand);
        } else if (TypeCompte.RAS.equals(typeCompte)) {
            numeroLabel.setText(R.string.num_ras);
        } else {
            numeroLabel.setText(R.string.num_abonne);
        }
        numeroAbonneText.setText(dossier.getNumeroAbonne());
        typeIdText.setText(dossier.getTypePieceIdentite() == null ? "" : dossier.getTypePieceIdentite().getLabel());

        // La procuration n'existe que pour le grand public.
        boolean gp = TypeCompte.GP.equals(typeCompte);
        procurationRow.setVisibility(gp ? View.VISIBLE : View.GONE);
        procurationTv.setText(Utilitaire.boolToString(dossier.isProcuration()));

        addPhotoLines(photoContainer, R.layout.ligne_image_recap, "image_", photoFiles);

        DossierMandate mandate = dossier.getDossierMandate();
        // The mandate block appears only when all three conditions hold. Otherwise it is hidden
        // even if mandate photos exist on disk.
        if (gp && dossier.isProcuration() && mandate != null) {
            mandantDataLayout.setVisibility(View.VISIBLE);
            addPhotoLines(mandantPhotoContainer, R.layout.ligne_image_recap_mandate, "imageMandate_", mandateFiles);
            displayMandate(mandate);
        } else {
            mandantDataLayout.setVisibility(View.GONE);
        }

        colorRows();
        disableInputs();
    }

    /**
     * Remplit les données du mandataire.
     */
    private void displayMandate(DossierMandate mandate) {
        mandantTypeIdTv.setText(mandate.getTypePieceIdentite() == null ? "" : mandate.getTypePieceIdentite().getLabel());
        mandantNumeroIdTv.setText(mandate.getNumeroPieceIdentite());
        mandantCiviliteTv.setText(mandate.getCivilite() == null ? "" : mandate.getCivilite().getLabel());
        mandantNomTv.setText(mandate.getNom());
        mandantPrenomTv.setText(mandate.getPrenoms());
        mandantDateNaissanceTv.setText(DateFormatter.formatDate(mandate.getDateNaissance(), false));
        mandantSecteurTv.setText(mandate.getSecteurActivite() == null ? "" : mandate.getSecteurActivite().getLabel());
        mandantMailTv.setText(mandate.getEmail());
        // Hyphens in the address become spaces and the address type value comes first. For
        // example, type "Lot" with address "II-A-12" displays as "Lot II A 12".
        String adresse = mandate.getAdresse() == null ? "" : mandate.getAdresse().replace("-", " ");
        mandantAdresseTv.setText(mandate.getTypeAdresse() == null ? adresse
                : mandate.getTypeAdresse().getValue() + " " + adresse);
        mandantCodePostalTv.setText(mandate.getCodePostal());
        mandantVilleTv.setText(mandate.getVille());
        mandantCodePaysTv.setText(mandate.getCodePays());
        mandantOriginalTv.setText(Utilitaire.boolToString(mandate.isOriginal()));
    }

    /**
     * Affiche les vignettes deux par deux ; chaque image porte l'étiquette prefix + indice, lue par
     * {@link #onImageClick(View)}. Le conteneur est vidé d'abord (displayDossier est rappelé à
     * chaque onResume).
     */
    private void addPhotoLines(LinearLayout container, int lineLayout, String prefix, List<File> files) {
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Files are laid out two per line. With 3 files, the first line shows indexes 0 and 1, and
        // the second shows 2 next to an INVISIBLE cell. That cell keeps its space, so the lone
        // thumbnail stays half width.
        for (int i = 0; i < files.size(); i += 2) {
            LinearLayout photoLine = (LinearLayout) inflater.inflate(lineLayout, container, false);
            for (int col = 0; col < 2; col++) {
                ViewGroup cell = (ViewGroup) photoLine.getChildAt(col);
                if (i + col < files.size()) {
                    ImageView imageView = (ImageView) cell.getChildAt(0);
                    // The prefix keeps the two lists apart, since the same index can exist in
                    // both.
                    imageView.setTag(prefix + (i + col));
                    loadRotatedBitmap(files.get(i + col), 0, imageView);
                } else {
                    cell.setVisibility(View.INVISIBLE);
                }
            }
            container.addView(photoLine);
        }
    }

    @Override
    public void updateDossier(Dossier dossier) {
        // Page de récapitulatif : aucune saisie.
    }

    /**
     * Ouvre la pièce jointe touchée en plein écran ; l'aperçu revient ensuite sur cette page.
     */
    public void onImageClick(View view) {
        // The clicked view is the cell, and its first child carries the tag. Cells without a
        // String tag are ignored.
        View imageView = ((ViewGroup) view).getChildAt(0);
        if (imageView == null || !(imageView.getTag() instanceof String)) {
            return;
        }
        String tag = (String) imageView.getTag();
        File photo;
        // For example, "imageMandate_3" opens mandateFiles index 3, while "image_0" opens
        // photoFiles index 0.
        if (tag.startsWith("imageMandate_")) {
            photo = mandateFiles.get(Integer.parseInt(tag.substring("imageMandate_".length())));
        } else {
            photo = photoFiles.get(Integer.parseInt(tag.substring("image_".length())));
        }
        Intent intent = new Intent(this, PhotoPreviewValidation.class);
        intent.putExtra("photo_fullpath_param", photo.toString());
        intent.putExtra("launcher_activity_key", ComplementPage3.class.getName());
        startActivityForResult(intent, 1000);
    }

    /**
     * Un dossier déjà transmis demande confirmation avant le renvoi des pièces jointes.
     */
    private void sendOrConfirmResend() {
        // For a resend, the send mode is set only if the user answers yes. Answering no leaves the
        // file untouched.
        if (isAlreadySent(getCurrentDossier().getEtat())) {
            getDialogManager().showYesNo(this, new DialogAction() {
                @Override
                public void doExecute() {
                    getCurrentDossier().setModeEnvoi("RESEND_CD_");
                    sendWithPinCheck();
                }
            }, DialogAction.NO_OP, R.string.warning_resend_dossier_pj);
        } else {
            sendWithPinCheck();
        }
    }

    /**
     * Vérifie les pièces jointes puis, si un compte existe, le code PIN mobile-money avant l'envoi.
     */
    private void sendWithPinCheck() {
        // The attachments are checked first, so the PIN is never asked for an incomplete file.
        if (!checkRequiredDocuments()) {
            return;
        }
        final AccountManager accountManager = AccountManager.get(this);
        // Only the first account of the app's type supplies the stored PIN.
        final Account[] accounts = accountManager.getAccountsByType("mg.telma.msa");
        if (accounts.length == 0) {
            // DossierSender demandera l'ajout du compte.
            sendComplement();
            return;
        }
        final DialogAction codePinAction = new DialogAction() {
            @Override
            public void doExecute() {
                // This guard is separate from the button guard, so repeated confirmations of the
                // PIN prompt within the delay are dropped.
                long now = SystemClock.elapsedRealtime();
                if (lastPinCheckTime != 0 && now - lastPinCheckTime < CLICK_DELAY_MS) {
                    return;
                }
                lastPinCheckTime = now;
                // The typed input must match the PIN stored in the account's user data. A mismatch
                // shows an error and sends nothing.
                String codePin = accountManager.getUserData(accounts[0], "mvola_password");
                if (TextUtils.equals(getParameter(), codePin)) {
                    sendComplement();
                } else {
                    getDialogManager().showErrorCodes(ComplementPage3.this, DialogAction.NO_OP, R.string.code_pin_incorrect);
                }
            }

            @Override
            protected void finished() {
                super.finished();
                // The button comes back whenever the prompt finishes, whatever the outcome.
                sendButton.setEnabled(true);
            }
        };
        // The button stays disabled while the prompt is open, which stops a second prompt from
        // being stacked.
        sendButton.setEnabled(false);
        getDialogManager().promptInput(this, codePinAction, R.string.saisir_code_PIN, true, FieldValidator.REQUIRED);
    }

    /**
     * Un complément doit comporter au moins une pièce jointe et, pour une procuration, toutes
     * celles du mandataire.
     */
    private boolean checkRequiredDocuments() {
        final Dossier dossier = getCurrentDossier();
        final List<FormattedMessage> messages = new ArrayList<>();
        try {
            List<Uri> photos = new ArrayList<>();
            // The photos are read again from storage rather than taken from photoFiles, so files
            // changed since the last display are taken into account.
            for (File file : PhotoUtils.getAllPhotosWithContext(this, dossier)) {
                photos.add(Uri.fromFile(file));
            }
            if (photos.isEmpty()) {
                // Comme ComplementPage2 : une procuration peut se passer des pièces du titulaire.
                if (!dossier.isProcuration()) {
                    messages.add(new FormattedMessage(R.string.error_please_take_at_less_a_picture));
                }
            } else {
                // Each attachment name returned as missing becomes its own message.
                for (String missing : PhotoUtils.findMissingAttachments(dossier, photos)) {
                    messages.add(new FormattedMessage(R.string.account_status_missing_field, missing));
                }
            }
            // Mandate attachments are required whenever the file is a proxy, without looking at
            // the account type.
            if (dossier.isProcuration()) {
                List<Uri> mandatePhotos = new ArrayList<>();
                for (File file : PhotoUtils.getMandatePhotosWithContext(this, dossier)) {
                    mandatePhotos.add(Uri.fromFile(file));
                }
                for (String missing : PhotoUtils.findMissingMandateAttachments(dossier, mandatePhotos)) {
                    messages.add(new FormattedMessage(R.string.account_status_missing_field, missing));
                }
            }
        } catch (IOException e) {
            // A read failure blocks the send and reports the root cause.
            getDialogManager().showErrorList(this, DialogAction.NO_OP,
                    new FormattedMessage(R.string.error_dossier_send, getRootCause(e)));
            return false;
        }
        // Every problem found is shown together in one dialog, under a single heading.
        if (!messages.isEmpty()) {
            getDialogManager().showErrors(this, DialogAction.NO_OP,
                    new FormattedMessage(R.string.error_folder_not_complete_simple),
                    messages.toArray(new FormattedMessage[messages.size()]));
            return false;
        }
        return true;
    }

    /**
     * Passe le dossier en demande d'envoi, l'enregistre et n'envoie que les pièces jointes
     * (opération 2).
     */
    private void sendComplement() {
        final Dossier dossier = getCurrentDossier();
        try {
            // The page is saved before anything else. The status moves to send-requested only on a
            // first send, and a resend keeps its current state.
            getWizard().saveCurrentPage(this);
            if (!isAlreadySent(dossier.getEtat())) {
                MsaManager.getInstance().changeStatus(this, dossier, DossierStatusChange.DEMANDE_ENVOI);
            }
            // The previous error text and the sync number are cleared, and the file is saved
            // before sending.
            dossier.setErrorDescription("");
            dossier.resetSynAutoNumber();
            MsaManager.getInstance().getDossierDao().saveDossier(dossier);
            // This static message is shared and read by onComplementSent. Clearing it here means
            // only text set during this send is shown.
            Dossier.messageApresEnvoiDuDossier = "";

            // Operation 2 sends only the attachments, and the overrides route progress and results
            // back to this page.
            new DossierSender(this, dossier, 2) {

                @Override
                protected void beforeSend() {
                    super.beforeSend();
                    showSendingProgress();
                }

                @Override
                protected void onSendSuccess() {
                    onComplementSent(dossier);
                }

                @Override
                protected void onSendError(Exception exception, String message) {
                    onComplementError(exception, message);
                }
            }.startSend();
        } catch (Exception e) {
            // A failure while preparing the send is logged and shown, and the page stays open.
            LOGGER.error("Envoi du complément impossible", e);
            getDialogManager().showErrorList(this, DialogAction.NO_OP,
                    new FormattedMessage(R.string.error_dossier_send, getRootCause(e)));
        }
    }

    private void onComplementSent(final Dossier dossier) {
        LOGGER.info("Complément {} envoyé", dossier.getNumeroAbonne());
        // If no message was left by the send, a default success text is used.
        final String message = TextUtils.isEmpty(Dossier.messageApresEnvoiDuDossier)
                ? getString(R.string.code_000_message) : Dossier.messageApresEnvoiDuDossier;
        // The remaining work touches dialogs and views, so it runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                Dossier.messageApresEnvoiDuDossier = "";
                // On a paused page no dialog can be shown, so the page closes straight away.
                if (isResumed) {
                    getDialogManager().showSuccessMessage(ComplementPage3.this, closeAction(), message);
                } else {
                    finishPage(ComplementPage3.this);
                }
            }
        });
    }

    private void onComplementError(final Exception error, final String message) {
        LOGGER.error("Échec de l'envoi du complément : {}", message, error);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                // When the page is paused, the error is only logged and the page stays as it is.
                if (!isResumed) {
                    return;
                }
                if (error instanceof DaoTimeoutException) {
                    // Version de l'application périmée : proposer la mise à jour.
                    getDialogManager().showFormattedError(ComplementPage3.this, marketAction(),
                            R.string.label_button_update_msa, error.getMessage());
                    return;
                }
                // The text falls back from the callback message to the exception message and then
                // to a generic error string.
                String text = message;
                if (TextUtils.isEmpty(text) && error != null) {
                    text = error.getMessage();
                }
                if (TextUtils.isEmpty(text)) {
                    text = getString(R.string.error_call_webservice_introuvable);
                }
                getDialogManager().showErrorMessage(ComplementPage3.this, closeAction(), text);
            }
        });
    }

    private DialogAction closeAction() {
        return new DialogAction() {
            @Override
            public void doExecute() {
                finishPage(ComplementPage3.this);
            }
        };
    }

    private DialogAction marketAction() {
        return new DialogAction() {
            @Override
            public void doExecute() {
                final String appPackageName = getPackageName();
                try {
                    // The store app is tried first. If no app handles that URI, the same details
                    // page is opened in a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        };
    }

    private void showSendingProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any earlier dialog is dismissed first, so at most one progress dialog is held.
                // Nothing is shown while the page is paused.
                if (isResumed) {
                    dismissProgress();
                    progressDialog = ProgressDialog.show(ComplementPage3.this,
                            getString(R.string.envoyer_menu), getString(R.string.sending_dossier));
                }
            }
        });
    }

    /**
     * The field is cleared after dismissal, so calling this again from onPause and from the
     * callbacks does no harm.
     */
    private synchronized void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dossier, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        EtatDossier etat = getCurrentDossier().getEtat();
        // getItem(1) = détails de l'erreur d'envoi, getItem(2) = envoyer (ordre de menu_dossier).
        menu.getItem(1).setVisible(etat == EtatDossier.ERREUR || etat == EtatDossier.ERREUR_FATAL
                || etat == EtatDossier.PJ_EN_COURS_ENVOIE);
        // Sending is hidden while the file is in progress, has been sent, or has a fatal error.
        if (etat == EtatDossier.EN_COURS || etat == EtatDossier.ENVOYE || etat == EtatDossier.ERREUR_FATAL
                || etat == EtatDossier.PJ_EN_COURS_ENVOIE) {
            menu.getItem(2).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.supprimerMenu) {
            deleteDossier(this);
            return true;
        }
        if (itemId == R.id.fermerMenu) {
            finishPage(this);
            return true;
        }
        if (itemId == R.id.envoyerMenu) {
            sendOrConfirmResend();
            return true;
        }
        if (itemId == R.id.sendInfoMenu) {
            // The dialog shows the stored send error. Confirming deletes the file and clears the
            // current file, and the page closes even if the delete fails.
            final Dossier dossier = getCurrentDossier();
            final DialogAction deleteAction = new DialogAction() {
                @Override
                public void doExecute() {
                    try {
                        MsaManager.getInstance().getDossierDao().deleteDossier(dossier);
                        MsaManager.getInstance().setDossier(null);
                    } catch (DaoException e) {
                        LOGGER.error("Erreur de suppression : {}", dossier, e);
                    }
                    finishPage(ComplementPage3.this);
                }
            };
            getDialogManager().createConfirmDialog(this, DialogAction.NO_OP, deleteAction,
                    R.string.error_dialog_buttonok, R.string.confirm_supprimer, dossier.getErrorDescription())
                    .setTitle(R.string.send_failed);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Progress is dismissed on pause. From then on, callbacks see isResumed false and skip
        // their dialogs.
        isResumed = false;
        dismissProgress();
    }
}
