/*
 * Lets the signed-in user change their account password, protected by a one-time code. The save
 * button validates the form, then runs an OTP request task whose outcome is posted back on the
 * main thread. onOtpResult turns that outcome into either the OTP dialog or an error message.
 * Validating the code in the dialog starts a change-password task. On success, the account data is
 * copied to an account carrying the new password. The active flag and the single progressDialog
 * are shared by the asynchronous callbacks and the lifecycle methods, so dialogs are only shown
 * while the activity is in the foreground.
 */
package mg.telma.msamada.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import org.ksoap2.serialization.SoapObject;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

import mg.telma.msamada.AbstractWizardPage;
import mg.telma.msamada.DossiersListMain;
import mg.telma.msamada.MsaManager;
import mg.telma.msamada.R;
import mg.telma.msamada.authenticator.Authenticator;
import mg.telma.msamada.authenticator.NetworkUtilities;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.dao.DaoFailureException;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.debug.Debug;
import mg.telma.msamada.fault.DaoConflictException;
import mg.telma.msamada.fault.DaoEmptyException;
import mg.telma.msamada.fault.DaoTimeoutException;
import mg.telma.msamada.fault.ErrorDetailException;
import mg.telma.msamada.request.ChangePasswordTask;
import mg.telma.msamada.request.OtpTask;
import mg.telma.msamada.util.soap.OtpClient;
import mg.telma.msamada.util.ui.DialogAction;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe Java qui se charge du changement du mot de passe de l'utilisateur
 */
public class ChangerMotDePasse extends AbstractWizardPage
{
    /**
     * Form inputs read by validateForm and sent, in the order current, new and confirm, to the
     * change-password task; the new and confirm fields are also cleared after some server
     * refusals.
     */
    private EditText currentPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;

    /**
     * Set in initViews before any listener can fire, because validateForm and the success callback
     * both read account data through it.
     */
    private AccountManager accountManager;
    /**
     * Username read from the first account of the app's type in initViews; it is shown in
     * loginField and sent with each OTP request.
     */
    private String mvolaUsername;
    
    /**
     * Read-only display of the username; its text, not mvolaUsername, is what changePassword sends
     * as the login.
     */
    private TextView loginField;

    /**
     * Last code typed in the OTP dialog, refreshed on every click of the validate button.
     */
    private String otpCode;
    /**
     * Built once in setupOtpDialog and reused; it is shown after a successful OTP request and
     * dismissed on success or on some server refusals.
     */
    private Dialog otpDialog;
    private EditText otpField;
    /**
     * Only written when non-null; nothing shown here assigns it, so the OTP error paths also show
     * a toast.
     */
    private TextView errorView;

    /** True si l'activité est au premier plan */
    private boolean active = true;
    /** Dialog pour afficher pendant la connexion au serveur msa */
    private ProgressDialog progressDialog = null;

    /**
     * Passes the layout and the root id whose rows colorRows later colours.
     */
    public ChangerMotDePasse() throws Exception
    {
        super(R.layout.activity_changer_mot_de_passe, R.id.changeMdpLayout);
    }

    /**
     * Méthode qui permet de retourner le message d'erreur correspondant au code erreur
     */
    private String errorMessageForCode(String codeError)
    {
        // Maps a server error code to a user message, for example "103" gives the incorrect-PIN
        // text; any code not listed, such as "999", falls to the default invalid-client text.
        switch (codeError)
        {
            case "101":
                return getString(R.string.code_101_msg);
            case "102":
                return getString(R.string.authenticator_activity_login_failed_client_inactif);
            case "103":
                return getString(R.string.code_pin_incorrect);
            case "104":
                return getString(R.string.error_compte_mvola_suspendu);
            case "900":
                return getString(R.string.error_call_webservice_KO);
            case "913":
                return getString(R.string.param_required_error);
            default:
                return getString(R.string.authenticator_activity_login_failed_client_invalid);
        }
    }

    /**
     * Ferme le dialog
     */
    private synchronized void dismissProgress() {
        // Clearing the reference after dismissing keeps a later call from dismissing the same
        // dialog twice; synchronized with showProgress so both see the same field.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * Appel du service de generation du code otp
     *
     * @throws DaoException
     */
    private void requestOtp() throws DaoException {
        // No request is sent unless every check in validateForm passes, so a mismatched
        // confirmation never costs an OTP.
        if (validateForm()) {
            OtpClient otpClient = new OtpClient();
            // When this debug hook returns true it has handled the request itself, and no network
            // task is started.
            if (Debug.requestOTP(this, mvolaUsername, otpClient))
                return;

            validationLog.debug("MSA " + "OTP");
            // The service address comes from the shared manager and is passed to the task together
            // with the username.
            String msaUrl = MsaManager.getInstance().getWsdlUrl();
            // Both callbacks wrap the outcome in an AuthResult and post it to the main looper, so
            // the UI is only touched on the main thread.
            OtpTask otpTask = new OtpTask(this) {
                @Override
                protected void onError(final Exception re) {
                    Authenticator.AuthResult otpResult = new Authenticator.AuthResult();
                    // Thread.interrupted also clears the flag; an interrupted task posts nothing,
                    // so no dialog or toast follows.
                    if (!Thread.interrupted()) {
                        otpResult.setSuccess(false);
                        otpResult.setException(re);
                        NetworkUtilities.postOtpResult(otpResult, new Handler(Looper.getMainLooper()), context);
                    }
                }

                @Override
                protected void onSuccess(SoapObject resultChallengeREQ) {
                    Authenticator.AuthResult otpResult = new Authenticator.AuthResult();
                    if (!Thread.interrupted()) {
                        otpResult.setSuccess(true);
                        NetworkUtilities.postOtpResult(otpResult, new Handler(Looper.getMainLooper()), context);
                    }
                }
            };

            // Arguments are positional: the service URL first, then the username.
            otpTask.execute(msaUrl, mvolaUsername);
        }
    }

    /**
     * Initialisation des composants graphiques
     */
    private void initViews() {
        // Must run before the listeners are set, because validateForm relies on this field.
        accountManager = AccountManager.get(this);
        loginField = (TextView) findViewById(R.id.changerMdpLogin);
        currentPasswordField = (EditText) findViewById(R.id.changerMdpActuel);
        newPasswordField = (EditText) findViewById(R.id.newMdp);
        confirmPasswordField = (EditText) findViewById(R.id.changeMdpConfirm);

        Button cancelButton = (Button) findViewById(R.id.annuler);
        Button changeMdpButton = (Button) findViewById(R.id.saveButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cancelChange(view);
            }
        });

        // The dialog has to exist before the save button can trigger an OTP request whose success
        // shows it.
        setupOtpDialog();

        // The save button does not change the password directly; it starts the OTP step, and the
        // change only happens from the dialog's validate button.
        changeMdpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    requestOtp();
                } catch (Exception e) {
                    validationLog.error("MSA " + "CHANGE MDP OTP", e);
                }
            }
        });

        // Reads the first account of the app's type; the username stored on it becomes both the
        // display and the OTP target.
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType("mg.telma.msa");

        Account account = accounts[0];
        mvolaUsername = accountManager.getUserData(account, "mvola_username");

        loginField.setText(mvolaUsername);
        // Disabled so the login sent to the server stays the stored username.
        loginField.setEnabled(false);

        //Mise en place des couleurs des lignes.
        colorRows();

    }

    /**
     * Initialisation du Popup OTP
     */
    private void setupOtpDialog() {
        // Title is hidden with FEATURE_NO_TITLE, so the setTitle call has no visible effect;
        // touching outside cancels the dialog without clearing the form.
        otpDialog = new Dialog(this);
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        otpDialog.setContentView(R.layout.otp_dialog);
        otpDialog.setTitle(R.string.otp_field_name);
        otpDialog.setCanceledOnTouchOutside(true);

        Button reqNewOtpButton = (Button) otpDialog.findViewById(R.id.request_otp_again);
        Button validateOtpButton = (Button) otpDialog.findViewById(R.id.validate_button);

        otpField = (EditText) otpDialog.findViewById(R.id.otp_code);
        // mutate gives this field its own background drawable, so the black tint does not spread
        // to other views sharing the same drawable.
        otpField.getBackground().mutate().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);

        validateOtpButton.setOnClickListener(new View.OnClickListener() {
                                                 public void onClick(View view) {
                                                     // An empty code only shows a toast and keeps the
                                                     // dialog open; any other text, even a wrong one, is
                                                     // sent to the server.
                                                     otpCode = otpField.getText().toString();
                                                     if (otpCode.equals("")) {
                                                         String otpEmpty = getString(R.string.otpEmptyMessage);
                                                         Toast.makeText(ChangerMotDePasse.this, otpEmpty, Toast.LENGTH_LONG).show();
                                                     } else {
                                                         changePassword(otpCode);
                                                     }
                                                 }
                                             }
        );

        // Asking for a new code runs the same path as the save button, including a fresh
        // validation of the form.
        reqNewOtpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    requestOtp();
                } catch (Exception e) {
                    validationLog.error("MSA " + "CHANGE MDP NEW OTP", e);
                }
            }
        });
    }

    /**
     * Ouvre le dialog
     */
    private synchronized void showProgress(CharSequence body, CharSequence title) {
        // Any dialog already showing is closed first, so at most one progress dialog is held at a
        // time.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The body text is passed in the title position of ProgressDialog.show; both callers pass
        // the same string, so nothing changes visibly.
        progressDialog = ProgressDialog.show(this, body, title);
    }


    /**
     * Méthode qui permet de valider les champs de l'activité
     */
    private boolean validateForm()
    {
        // Every check runs even after one fails, so all empty fields are marked in a single pass.
        boolean valid = true;

        // The error dialogs below need an action, and this one does nothing when confirmed.
        DialogAction actionOnSuccess = new DialogAction() {
            @Override
            public void doExecute() {
            }
        };

        // Each empty field gets an error message and a red background; the background is not reset
        // by this method once the user fixes the field.
        if (StringUtils.isEmpty(currentPasswordField.getText()))
        {
            currentPasswordField.setError(getString(R.string.error_actual_mdp_required));
            currentPasswordField.setBackgroundDrawable(getResources().getDrawable(R.drawable.error_field));
            valid = false;
        }
        if (StringUtils.isEmpty(newPasswordField.getText()))
        {
            newPasswordField.setError(getString(R.string.error_new_mdp_required));
            newPasswordField.setBackgroundDrawable(getResources().getDrawable(R.drawable.error_field));
            valid = false;
        }
        if (StringUtils.isEmpty(confirmPasswordField.getText()))
        {
            confirmPasswordField.setError(getString(R.string.error_mdp_confirm_empty));
            confirmPasswordField.setBackgroundDrawable(getResources().getDrawable(R.drawable.error_field));
            valid = false;
        }

        // Compares the full texts, so "abc" against "abc " fails and shows the mismatch dialog.
        if (!StringUtils.equals(newPasswordField.getText().toString(), confirmPasswordField.getText().toString()))
        {
            getDialogManager().showErrorCodes(this, actionOnSuccess, R.string.error_mdp_confirm);
            valid = false;
        }

        // The stored password is read only when exactly one account exists; with zero or several
        // it stays null, and the comparison below then fails for any input.
        Account[] accounts = accountManager.getAccountsByType("mg.telma.msa");
        String passwordFromAccountManager = null;

        if (accounts.length == 1)
        {
            Account account = accounts[0];
            passwordFromAccountManager = accountManager.getUserData(account, "mvola_password");
        }

        // Example: typing "1234" while the stored value is "1234" passes; an empty field never
        // equals a stored string, so it fails here as well as above.
        if ((!StringUtils.equals(currentPasswordField.getText().toString(), passwordFromAccountManager)))
        {
            getDialogManager().showErrorCodes(this,actionOnSuccess, R.string.code_pin_incorrect );
            valid = false;
        }

        // False if any check failed; several error dialogs may be requested in one call.
        return valid;
    }

    /**
     * Changement du mot de passe de l'utilsateur
     *
     * @param code code otp saisi
     */
    public void changePassword(String code)
    {
        // The task's callbacks switch to the UI thread themselves before touching views or
        // dialogs.
        ChangePasswordTask task = new ChangePasswordTask(this)
        {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog is opened through runOnUiThread, so it appears even if this
                // callback is not on the main thread.
                ChangerMotDePasse.this.runOnUiThread(new Runnable() {
                    public void run() {
                        ChangerMotDePasse.this.showProgress(ChangerMotDePasse.this.getResources().getString(R.string.modification_mot_de_passe), ChangerMotDePasse.this.getResources().getString(R.string.modification_mot_de_passe));
                    }
                });

            }


            // The progress dialog is closed first; the exception type then selects the message,
            // and every dialog except the conflict case is shown only while active is true.
            @Override
            public void onError(final Exception e)
            {
                //afficher message erreur
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        dismissProgress();
                        // Checks run in order and the first matching type wins, so an exception
                        // type matching two branches only gets the first message.
                        if (e instanceof DaoEmptyException)
                        {
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    // Skipped when the activity is paused, so no dialog is
                                    // attached to a window in the background.
                                    if (active)
                                        getDialogManager().showErrorCodes(ChangerMotDePasse.this, DialogAction.NO_OP, R.string.error_msisdn_inexistant);
                                }
                            });
                        }
                        else if (e instanceof AuthenticationFailedException)
                        {
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    if (active)
                                        getDialogManager().showErrorCodes(ChangerMotDePasse.this, DialogAction.NO_OP, R.string.error_password_invalide);
                                }
                            });
                        }
                        else if (e instanceof DaoFailureException)
                        {
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    if (active)
                                        getDialogManager().showErrorCodes(ChangerMotDePasse.this, DialogAction.NO_OP, R.string.check_network_connection_change_mdp);
                                }
                            });
                        }

                        else if (e instanceof DaoTimeoutException)
                        {
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    if (active)
                                        getDialogManager().showErrorCodes(ChangerMotDePasse.this, DialogAction.NO_OP, R.string.check_version);
                                }
                            });
                        }
                        else if (e instanceof ErrorDetailException) {
                            // Only the messages "303" and "301" show a dialog; any other detail
                            // code closes the progress dialog and shows nothing.
                            runOnUiThread(new Runnable()  {
                                public void run()  {
                                    if (active) {
                                        if (e.getMessage().equals("303") ) {
                                            getDialogManager().showErrorCodes(ChangerMotDePasse.this, DialogAction.NO_OP, R.string.opt_erreur_303);
                                        } 
                                        else {
                                            if (e.getMessage().equals("301")) {
                                                getDialogManager().showErrorCodes(ChangerMotDePasse.this, DialogAction.NO_OP, R.string.opt_erreur_301);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                        else if (e instanceof DaoConflictException)
                        {
                            // The message is looked up before the switch, so both branches show
                            // the same text and differ only in what happens when it is confirmed.
                            String message = errorMessageForCode(e.getMessage());

                            // Codes 102, 103, 104, 101 and 913 fall through to one case; for
                            // example "900" goes to default and only shows the message.
                            switch (e.getMessage())
                            {
                                case "102":

                                case "103":

                                case "104":
                                case "101":

                                case "913":
                                    // For these codes, confirming clears the new and confirm
                                    // fields and closes the OTP dialog, so a new attempt starts
                                    // from the form with a fresh OTP request.
                                    DialogAction action = new DialogAction() {
                                        public void doExecute()
                                        {
                                            newPasswordField.setText("");
                                            confirmPasswordField.setText("");
                                            otpDialog.dismiss();
                                        }
                                    };
                                    getDialogManager().showErrorMessage(ChangerMotDePasse.this, action, message);
                                    break;
                                default:
                                    // Unlike the other branches, the conflict dialogs are shown
                                    // without checking active.
                                    getDialogManager().showErrorMessage(ChangerMotDePasse.this, DialogAction.NO_OP, message);
                                    break;
                            }
                        }
                        else
                        {
                            // Any other exception type, including null-free unknown errors, ends
                            // with the generic service-unavailable message.
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    if (active)
                                        getDialogManager().showErrorCodes(ChangerMotDePasse.this, DialogAction.NO_OP, R.string.unavailable_service);
                                }
                            });
                        }
                    }
                });
            }

            // All account updates run on the UI thread, after the OTP and progress dialogs are
            // closed.
            @Override
            public void onSuccess(SoapObject result) {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        otpDialog.dismiss();
                        dismissProgress();

                        // The account data is only rewritten when exactly one account of the app's
                        // type exists; otherwise no success message is shown.
                        Account[] accounts = accountManager.getAccountsByType("mg.telma.msa");


                        if (accounts.length == 1) {
                            Account oldAccount = accounts[0];

                            // The new account is named by the stored mail username, and each
                            // user-data key is copied from the old account.
                            Account newAccount = new Account(accountManager.getUserData(oldAccount, "mail_username"), "mg.telma.msa");
                            accountManager.setUserData(newAccount, "mail_username", accountManager.getUserData(oldAccount, "mail_username"));
                            accountManager.setUserData(newAccount, "mail_password", accountManager.getUserData(oldAccount, "mail_password"));
                            accountManager.setUserData(newAccount, "mvola_username", accountManager.getUserData(oldAccount, "mvola_username"));
                            // The new password is taken from the field at callback time, so the
                            // field must not be edited while the task runs.
                            accountManager.setUserData(newAccount, "mvola_password", newPasswordField.getText().toString());

                            // Confirming the success dialog opens the dossiers list.
                            DialogAction actionOnSuccess = new DialogAction() {
                                @Override
                                public void doExecute() {
                                    startActivity(DossiersListMain.class);
                                }
                            };

                            // The progress dialog is closed again here, which is harmless because
                            // dismissProgress ignores a null field.
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    dismissProgress();
                                    if (active) {
                                        getDialogManager().showSuccess(ChangerMotDePasse.this, actionOnSuccess, R.string.changeMdp_ok);
                                    }
                                }
                            });
                        }
                    }

                });

            }
        };

        // Argument order is login, current password, new password, OTP code.
        task.execute(loginField.getText().toString(), currentPasswordField.getText().toString(), newPasswordField.getText().toString(), code);
    }

    /**
     * Méthode appelée à la réception du résultat de la demande de code otp
     *
     * @param result résultat de la demande
     */
    public void onOtpResult (final Authenticator.AuthResult result) {
        // Any progress dialog is closed whatever the outcome.
        dismissProgress();

        // On success the dialog is shown and the previous code cleared, so an old code is never
        // sent again.
        if (result.getSuccess()) {
            otpDialog.show();
            otpField.setText("");
        } else {
            final Exception otpException = result.getException();
            String errorMessageText;
            String defaultMessage = getString(R.string.error_network_connection_login);

            // For detail errors the toast shows the default network message, while errorView, if
            // set, gets fixed text.
            if (otpException instanceof ErrorDetailException) {
                String errorMessage = defaultMessage;
                if (errorView != null) {
                    errorView.setText("OTP ERREUR");
                }
                
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            } else if (otpException instanceof DaoTimeoutException) {
                // A timeout uses the same version-check text as the change-password path.
                errorMessageText = getString(R.string.check_version);
                if (errorView != null) {
                    errorView.setText(errorMessageText);
                }
                Toast.makeText(this, R.string.check_version, Toast.LENGTH_LONG).show();
            } else if ((otpException instanceof DaoFailureException) || (otpException instanceof MessagingException)) {
                // Network and mail messaging failures share the network-connection message.
                errorMessageText = getString(R.string.error_network_connection_login);
                if (errorView != null) {
                    errorView.setText(errorMessageText);
                }

                Toast.makeText(this, errorMessageText, Toast.LENGTH_LONG).show();
            } else if (otpException instanceof DaoException) {
                // Other DaoException types show the exception's own localized message.
                String errorMessage = otpException.getLocalizedMessage();
                if (errorView != null) {
                    errorView.setText(errorMessage);
                }

                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            } else {
                // For any other outcome the toast prefers the exception message and falls back to
                // the network text when the exception or its message is null.
                errorMessageText = getString(R.string.error_network_connection_login);
                if (errorView != null) {
                    errorView.setText(errorMessageText);
                }

                Toast.makeText(this, otpException != null && otpException.getMessage() != null ? otpException.getMessage() : errorMessageText, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Methode récurisve qui permet d'appliquer une alternance de couleurs aux lignes d'un tableau
     */
    @Override
    protected void alternateRowColors(int evenColor, int oddColor, ViewGroup group)
    {
        // even restarts at false for each group, so a nested group restarts the alternation on its
        // own.
        boolean even = false;

        for (int i = 0; i < group.getChildCount(); i++)
        {
            View child = group.getChildAt(i);

            // Only ViewGroup children are looked at; a group that is not a TableRow is searched
            // recursively for rows.
            if (child instanceof ViewGroup)
            {
                if (child instanceof TableRow)
                {
                    TableRow tableRow = (TableRow) child;
                    // The first row gets evenColor and its cells oddColor; the second row is
                    // reversed, so each cell contrasts with its own row.
                    tableRow.setBackgroundColor(even ? oddColor : evenColor);

                    for (int j = 0; j < tableRow.getChildCount(); j++)
                    {
                        View childView = tableRow.getChildAt(j);
                        // Buttons are skipped and keep their own background.
                        if (childView instanceof Button) continue;
                        // A LinearLayout cell takes the row colour, and its children take the
                        // opposite colour, like plain cells.
                        if(childView instanceof LinearLayout)
                        {
                        	LinearLayout linearLayout = (LinearLayout) childView;
                        	linearLayout.setBackgroundColor(even ? oddColor : evenColor);
                        	
                        	for(int k = 0 ; k < linearLayout.getChildCount() ; k ++)
                            {
                                childView = linearLayout.getChildAt(k);
                                childView.setBackgroundColor(even ? evenColor : oddColor);
                            }
                        	
                        }
                        else
                        	childView.setBackgroundColor(even ? evenColor : oddColor);

                    }

                    // Only TableRow children flip the alternation; other groups leave it
                    // unchanged.
                    even = !even;
                }
                else
                    alternateRowColors(evenColor, oddColor, (ViewGroup) child);

            }
        }
    }
    /**
     * No dossier is displayed or updated on this page, so both callbacks do nothing.
     */
    @Override
    public void displayDossier(Dossier dossier) {
    }

    @Override
    public void updateDossier(Dossier dossier) {
    }


    /**
     * Méthode qui se charge d'annuler la page de changement de mot de passe
     *
     * @param view bouton annuler
     */
    public void cancelChange(View view)
    {
        // Leaves for the dossiers list and closes this page, so Back does not come back to the
        // half-filled form.
        startActivity(DossiersListMain.class);
        finish();
    }

    /**
     * Méthode qui permet d'appliquer différentes couleurs aux lignes du tableau
     */
    @Override
    protected void colorRows()
    {
        // Both colours come from resources and are applied from the root given to the constructor.
        int evenColor = getResources().getColor(R.color.fieldNormalBackground);
        int oddColor = getResources().getColor(R.color.fieldAlternateBackground);

        ViewGroup parentRows = (ViewGroup) findViewById(R.id.changeMdpLayout);

        alternateRowColors(evenColor, oddColor, parentRows);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Views are looked up after the base onCreate, which this code relies on to have set the
        // layout.
        initViews();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Callbacks that arrive while paused check this flag and skip their dialogs.
        active = false;
        // The progress dialog is closed on pause so it does not stay attached to a window that is
        // in the background.
        dismissProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on return, so later callbacks show their dialogs.
        active = true;
    }
};
