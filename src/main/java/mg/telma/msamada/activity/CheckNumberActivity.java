/*
 * Asks for a subscriber number, checks it with the 2TMV service, and on success stores a new
 * pre-activated dossier before closing with successResultCode. A watcher on the number field
 * enables the check button only while the typed digits, after the fixed "03" prefix, form a valid
 * number. A click shows the progress bar and disables the button on the UI thread, then runs the
 * network check and dossier creation on a new worker thread. Every branch of that thread finishes
 * the activity, and failures close it with errorResultCode and, when an exception was thrown, its
 * message under errorKey.
 */
package mg.telma.msamada.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Keep;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.DossierStatusChange;
import mg.telma.msamada.MsaManager;
import mg.telma.msamada.rest.bean._2tmv.BodyResponse2TMV;
import mg.telma.msamada.util.PhotoUtils;
import mg.telma.msamada.util.ui.PhoneNumberEdit;
import mg.telma.msamada.util.ui.DialogAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks for a number, checks it with the 2TMV service on a worker thread, and on success stores a
 * new dossier and closes with successResultCode as the result for the caller.
 */
public class CheckNumberActivity extends AccountAuthenticatorActivity {

    /**
     * Private "PREFS" preferences, opened in onCreate.
     */
    private SharedPreferences preferences;

    private PhoneNumberEdit phoneNumberField;

    private Button checkButton;

    private ProgressBar progressBar;

    /**
     * Holds a builder that setupCancelDialog prepares with a cancel button.
     */
    private AlertDialog.Builder dialogBuilder;

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Created on the thread that builds the activity, so it is bound to that thread's looper.
     */
    private final Handler handler = new Handler();
    protected boolean checkStarted = false;

    /**
     * Guards dismissDialog(0) in dismissProgressIfShown, and is reset to false there after each
     * call.
     */
    private boolean progressShowing = false;
    /**
     * Result codes sent back to the caller: 2810 on success and its negation, -2810, on any
     * failure.
     */
    public static int successResultCode = 2810;
    public static int errorResultCode = -successResultCode;
    /**
     * Intent extra key that carries the exception message back to the caller when the check fails.
     */
    public static String errorKey = "error_key";

    /**
     * Affiche le champ du numéro et initialise les gestionnaires d'écoute
     */
    @Keep
    private void activateMSISDNField() {
        // The field was hidden in onCreate; this makes it visible again and focused before the
        // listeners are attached.
        phoneNumberField.setVisibility(View.VISIBLE);
        phoneNumberField.requestFocus();

        this.setFiedsListener();
        this.setupCheckButton();
    }

    /**
     * Prépare une boîte de dialogue avec un bouton d'annulation
     */
    private void setupCancelDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        // The cancel button's listener is empty, so a click only dismisses the dialog.
        dialogBuilder.setNegativeButton(getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    @Keep
    private boolean isFieldsValid() {
        // The field holds only the digits after "03", so both patterns require "4" or "8" followed
        // by seven digits. For example, "41234567" becomes "0341234567" and is valid, while
        // "31234567" becomes "0331234567" and is rejected. Because of the prefix the string is
        // never empty.
        String phoneNumber = "03" + phoneNumberField.getText();
        boolean valid = phoneNumber.matches("^034\\d{7}$")
                || phoneNumber.matches("^038\\d{7}$");
        return !TextUtils.isEmpty(phoneNumber) && valid;
    }

    /**
     * @param response
     * @throws Exception Lance une excpetion si une error est retournée
     */
    private void throwOnErrorResponse(BodyResponse2TMV response) throws Exception {
        // The top-level code is checked first, so the data status is read only when the response
        // is not a technical error. Each thrown message reaches the caller under errorKey through
        // the catch block in setupCheckButton.
        if (response.getCode().equals(getString(R.string.error_code_technical_error))) {
            throw new Exception(response.getMessage());
        }
        if (response.getData().getStatusCode().equals(getString(R.string.msisdn_2TMV_non_preactive_code))) {
            throw new Exception(response.getData().getStatusReason());
        }
        if (response.getData().getStatusCode().equals(getString(R.string.msisdn_2TMV_erreur_technique_code))) {
            throw new Exception(response.getData().getStatusReason());
        }
    }

    /**
     * @param phoneNumber
     * @param response
     * @return un dossier
     */
    private Dossier buildDossier(String phoneNumber, BodyResponse2TMV response) {
        // Only the subscriber number and the wholesaler come from the check; every other field is
        // fixed for a pre-activated 2TMV number.
        Dossier dossier = new Dossier();
        dossier.setOriginal(true);
        dossier.setCodePays("MG");
        dossier.setTypeCompte(TypeCompte._2TMV);
        dossier.setWithNumber(true);
        dossier.setStatusNumber("PREACTIVEE");
        // Stores the full number with its "03" prefix, the same string that was sent to the
        // service.
        dossier.setNumeroAbonne(phoneNumber);
        dossier.setGrossisteDeRattachement(response.getData().getGrossiste());
        return dossier;
    }

    private void setupCheckButton() {
        if (checkButton != null) {
            CheckNumberActivity activity = this;
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The progress bar is shown only on Lollipop and later. The button stays
                    // disabled for the rest of the check because each branch below ends by
                    // finishing the activity.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                progressBar.setVisibility(View.VISIBLE);

                            checkButton.setEnabled(false);
                        }
                    });

                    // The network check and the service call run off the UI thread, and the UI
                    // steps are posted back through runOnUiThread.
                    Thread thread = new Thread() {

                        @Override
                        public void run() {
                            try {
                                boolean online = MsaManager.getInstance().getMsaService().isNetworkAvailable(getApplicationContext());

                                if (online) {
                                    // Rebuilt from the field in the same way as isFieldsValid, so
                                    // the number sent matches the one that enabled the button.
                                    String phoneNumber = "03" + phoneNumberField.getText();

                                    BodyResponse2TMV response = MsaManager.getInstance().getMsaService().get2tmvInfo(CheckNumberActivity.this, phoneNumber);
                                    // Any error response throws here, before a dossier is built or
                                    // stored, so a failed check leaves the current dossier
                                    // unchanged.
                                    throwOnErrorResponse(response);
                                    Dossier dossier = buildDossier(phoneNumber, response);
                                    // The dossier is set first, then marked as in creation,
                                    // cleared of photos, and committed, in that order.
                                    MsaManager.getInstance().setDossier(dossier);

                                    MsaManager.getInstance().changeCurrentStatus(getApplicationContext(), DossierStatusChange.CREATION);
                                    PhotoUtils.clearPhotos(dossier);
                                    MsaManager.getInstance().commitDossier(CheckNumberActivity.this);

                                    setResult(successResultCode);
                                    finish();
                                } else {
                                    // The result is set before the error dialog is shown, and the
                                    // activity finishes right after the dialog call.
                                    setResult(errorResultCode);
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            MsaManager.getInstance().getUiMessenger().showErrorCodes(activity, DialogAction.NO_OP,
                                                    R.string.check_network_connection_error_verify_2TMV);
                                            finish();
                                        }
                                    });

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The exception message goes into the result intent under errorKey
                                // together with errorResultCode.
                                Intent intent = new Intent();
                                intent.putExtra(errorKey, e.getMessage());
                                setResult(errorResultCode, intent);
                                logger.error(e.getMessage());
                                finish();
                            }

                        }
                    };

                    thread.start();
                }
            });
        }
    }

    /**
     * Affiche un message
     *
     * @param text Texte à afficher
     */
    @Keep
    private void toaster(final String text) {
        Toast.makeText(CheckNumberActivity.this, text, Toast.LENGTH_LONG).show();
    }

    @Keep
    private void setFiedsListener() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs on every edit, so the button tracks validity key by key.
                checkButton.setEnabled(isFieldsValid());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        phoneNumberField.addTextChangedListener(watcher);
    }

    /**
     * Dismiss the progress dialog, if it's showing.
     */
    protected void dismissProgressIfShown() {
        try {
            if (progressShowing) {
                // Dialog id 0 is the progress dialog built in onCreateDialog.
                dismissDialog(0);
            }
        } catch (RuntimeException exception) {
            logger.warn(exception.getMessage());
        }
        progressShowing = false;
    }

    /**
     * Hides the progress UI.
     */
    @Keep
    protected void hideProgress() {
        // Unlike dismissProgressIfShown, this call neither checks nor clears progressShowing.
        dismissDialog(0);
    }


    /**
     * {@inheritDoc}
     */
    @Keep
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        preferences = this.getBaseContext().getSharedPreferences("PREFS", MODE_PRIVATE);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.check2tmv_dialog);

        phoneNumberField = (PhoneNumberEdit) findViewById(R.id.champ_msisdn);
        checkButton = (Button) findViewById(R.id.check_button);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Hidden until activateMSISDNField shows it again and attaches the watcher and the click
        // listener.
        phoneNumberField.setVisibility(View.GONE);
        this.setupCancelDialog();

        this.activateMSISDNField();
    }

    @Override
    @Keep
    protected Dialog onCreateDialog(int id) {
        // Builds an indeterminate, cancelable progress dialog for any id, and cancelling it does
        // nothing further.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getText(R.string.souscription_2tmv_dlg_title));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        return dialog;
    }

    @Override
    @Keep
    protected void onPause() {
        super.onPause();
        // Removes any progress dialog before the activity leaves the foreground.
        this.dismissProgressIfShown();
    }


}
