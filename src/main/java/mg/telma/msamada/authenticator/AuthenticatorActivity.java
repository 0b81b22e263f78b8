/*
 * Drives the login screen in two steps. On the first submit the user gives an MVola number, a
 * password and, depending on configuration, mail credentials, and handleLogin asks
 * NetworkUtilities to send an OTP code. onOTPResult then records in shared preferences that the
 * code was sent and switches to the OTP layout. On the second submit, handleLogin sends all
 * credentials plus the code, and onAuthenticationResult either stores them on the account through
 * finishLogin or finishConfirmCredentials, or shows an error and picks which layout to show. The
 * OTP_REQUEST_STATUS preference and the isDialogShow flag are the shared state that keep these
 * calls in order.
 */
package mg.telma.msamada.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

import mg.telma.msamada.MsaManager;
import mg.telma.msamada.R;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.dao.DaoFailureException;
import mg.telma.msamada.fault.DaoConflictException;
import mg.telma.msamada.fault.DaoEmptyException;
import mg.telma.msamada.fault.DaoTimeoutException;
import mg.telma.msamada.fault.ErrorDetailException;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.FormattedMessage;
import mg.telma.msamada.util.ui.PhoneNumberEdit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity which displays login screen to the user.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {

	/**
	 * Params used in this activity
	 */
	public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType", PARAM_CONFIRMCREDENTIALS = "confirmCredentials",
			PARAM_MAIL_MDP = "mail_password", PARAM_MAIL_USERNAME = "mail_username",
			PARAM_MVOLA_MDP = "mvola_password", PARAM_MVOLA_USERNAME = "mvola_username",
			PARAM_TYPE_PROFIL = "type_profil";

	/** The Intent flag to confirm credentials. */
	private boolean mConfirmCredentials = false;

	private EditText mEmailPasswordEdit, mMVolaPasswordEdit, otpCodeText;

	private EditText mEmailUsernameEdit, mMVolaUsernameEdit;

	private PhoneNumberEdit champMsisdn;

	/** True when a new account has to be created. */
	protected boolean mRequestNewAccount = false;

	/**
	 * Widget Visual component
	 */
	private Button buttonLogin;

	private LinearLayout loginLayout, optLayout;

	private TextView mMessage, otpMessage;

	/**
	 * Credentials gathered by handleLogin; mEmailUsername also names the Account, so finishLogin
	 * and finishConfirmCredentials depend on it being set.
	 */
	private String mEmailUsername, mMVolaUsername, mMVolaPassword, mEmailPassword, mAuthTokenType;

	/**
	 * Kept so the progress dialog's cancel listener can interrupt the running request.
	 */
	private Thread mAuthThread, mOTPThread;

	private SharedPreferences sharedPreferences;

	/** The Handler for the UI thread. */
	private final Handler mHandler = new Handler();

	private AccountManager mAccountManager;

	/**
	 * Digits typed into champMsisdn are prefixed with 03 before use.
	 */
	private static final String PREFIXE_NUM_TELMA = "03", PREFIXE_NUM_TELMA_034 = "034",
			PREFIXE_NUM_TELMA_038 = "038";

	/**
	 * Only ten-digit 034 and 038 numbers pass isFieldsValid.
	 */
	private static final String NUM_TELMA_PATTERN_034 = "^034\\d{7}$", NUM_TELMA_PATTERN_038 = "^038\\d{7}$";

	/**
	 * Tracks whether dialog 0 is up, so showProgress and hideProgress pair correctly and repeated
	 * showProgress calls open it only once.
	 */
	private boolean isDialogShow = false;

	private final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * pour activer la saisi des msisdn dans la saisi des clients
	 */
	@Keep
	private void activateMSISDNField() {
		mMVolaUsernameEdit.setVisibility(View.GONE);
		champMsisdn.setVisibility(View.VISIBLE);
		champMsisdn.requestFocus();
		mMessage.setText(this.getResources().getString(R.string.authenticator_activity_new_account));

		// The listeners are attached here, so the login button follows isFieldsValid only after
		// this method runs.
		setFiedsListener();
	}

	@Keep
	private void analyzeReturnCode(String errorCode) {
		String msg = null;
		// errorCode is the message of a DaoConflictException; for example "103" shows the
		// wrong-PIN text, and any code not listed falls through to the invalid-client text.
		if (errorCode.equals("900")) {
			msg = getString(R.string.error_call_webservice_KO);
		} else if (errorCode.equals("913")) {
			msg = getString(R.string.param_required_error);
		} else if (errorCode.equals("102")) {
			msg = getString(R.string.authenticator_activity_login_failed_client_inactif);
		} else if (errorCode.equals("103")) {
			msg = getString(R.string.code_pin_incorrect);
		} else if (errorCode.equals("104")) {
			msg = getString(R.string.error_compte_mvola_suspendu);
		} else if (errorCode.equals("101")) {
			msg = getString(R.string.code_101_msg);
		} else if (errorCode.equals("911")) {
			msg = getString(R.string.code_911_msg);
		} else {
			msg = getString(R.string.authenticator_activity_login_failed_client_invalid);
		}

		mMessage.setText(msg);
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Get the default message to display Based on current activity status
	 * 
	 * @return String the message to display
	 */
	@Keep
	private CharSequence getMessage() {
		String authText = getString(R.string.authenticator_label);

		// Gives the new-account prompt when the MVola number is empty, or when only the mail name
		// is empty, and the missing-password prompt when either password is empty. It returns null
		// when everything is filled, which setText shows as empty text.
		if (TextUtils.isEmpty(mEmailUsername) && !TextUtils.isEmpty(mMVolaUsername)) {
			return getText(R.string.authenticator_activity_new_account);
		}
		if (TextUtils.isEmpty(mMVolaUsername)) {
			return getText(R.string.authenticator_activity_new_account);
		} else if (TextUtils.isEmpty(mEmailPassword) || TextUtils.isEmpty(mMVolaPassword)) {
			return getText(R.string.authenticator_activity_login_failed_pwd_missing);
		}

		return null;
	}

	@Keep
	private boolean isFieldsValid() {
		// Because 03 is always prepended, the pattern match decides the result: typed "341234567"
		// gives "0341234567", which matches the 034 pattern, while "331234567" matches neither and
		// disables the button.
		String phoneText = PREFIXE_NUM_TELMA + champMsisdn.getText();
		String passWord = mMVolaPasswordEdit.getText().toString();
		boolean isTelma = false;
		if (phoneText.matches(NUM_TELMA_PATTERN_034) || phoneText.matches(NUM_TELMA_PATTERN_038)) {
			isTelma = true;
		}

		return !TextUtils.isEmpty(phoneText) && !TextUtils.isEmpty(passWord) && isTelma;
	}

	@Keep
	private void setFiedsListener() {
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on each edit of either watched field, so the button re-enables as soon as
				// both inputs are valid.
				buttonLogin.setEnabled(isFieldsValid());
			}
		};

		champMsisdn.addTextChangedListener(textWatcher);
		mMVolaPasswordEdit.addTextChangedListener(textWatcher);
	}

	@Keep
	private void toaster(String texte) {
		// Shows the same text in the message line and as a long toast.
		mMessage.setText(texte);
		Toast.makeText(this, texte, Toast.LENGTH_LONG).show();
	}

	/**
	 * Dismisses the progress dialog
	 */
	protected void dismissProgress() {
		// Unlike hideProgress, this logs and swallows errors from dismissDialog and clears the
		// flag even if dismissal fails; onPause relies on that.
		try {
			if (isDialogShow)
				dismissDialog(0);
		} catch (RuntimeException e) {
			log.warn(e.getMessage());
		}
		isDialogShow = false;
	}

	@Keep
	protected void finishConfirmCredentials(boolean result, Authenticator.AuthResult authRes) {
		// Overwrites the five user-data entries on the account named by the mail username without
		// creating it, then hands the boolean result back to the AccountManager caller before
		// finishing.
		final Account account = new Account(mEmailUsername, "mg.telma.msa");
		mAccountManager.setUserData(account, PARAM_MAIL_USERNAME, mEmailUsername);
		mAccountManager.setUserData(account, PARAM_MAIL_MDP, mEmailPassword);
		mAccountManager.setUserData(account, PARAM_MVOLA_USERNAME, mMVolaUsername);
		mAccountManager.setUserData(account, PARAM_MVOLA_MDP, mMVolaPassword);
		mAccountManager.setUserData(account, PARAM_TYPE_PROFIL, authRes.getAccountType().toString());

		final Intent intent = new Intent();
		intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
		this.setAccountAuthenticatorResult(intent.getExtras());
		this.setResult(RESULT_OK);
		finish();

	}

	/**
	 * Called when response is received from the server for authentication request:
	 * finish the activity and setAccountAuthenticatorResult().
	 * 
	 * @param authResult
	 *            the authentication result.
	 */
	@Keep
	protected void finishLogin(Authenticator.AuthResult authResult) {
		// The string "mg.telma.msa" serves as the account type, the sync authority below, and the
		// only auth token type that gets a token back.
		final Account account = new Account(mEmailUsername, "mg.telma.msa");
		// A new account is added with the credentials as its initial user data, made syncable with
		// automatic sync off, and given a periodic sync; an existing account only has its user
		// data overwritten.
		if (mRequestNewAccount) {
			final Bundle userInfo = new Bundle();
			userInfo.putString(PARAM_MAIL_USERNAME, mEmailUsername);
			userInfo.putString(PARAM_MAIL_MDP, mEmailPassword);
			userInfo.putString(PARAM_MVOLA_USERNAME, mMVolaUsername);
			userInfo.putString(PARAM_MVOLA_MDP, mMVolaPassword);
			userInfo.putString(PARAM_TYPE_PROFIL, authResult.getAccountType().toString());

			mAccountManager.addAccountExplicitly(account, "", userInfo);
			ContentResolver.setIsSyncable(account, "mg.telma.msa", 1);
			ContentResolver.setSyncAutomatically(account, "mg.telma.msa", false);

			// Sync period of 5 minutes, in seconds
			long period = 5 * 60;

			// The user-data bundle doubles as the extras for each periodic sync.
			ContentResolver.addPeriodicSync(account, "mg.telma.msa", userInfo, period);

		} else {
			mAccountManager.setUserData(account, PARAM_MAIL_USERNAME, mEmailUsername);
			mAccountManager.setUserData(account, PARAM_MAIL_MDP, mEmailPassword);
			mAccountManager.setUserData(account, PARAM_MVOLA_USERNAME, mMVolaUsername);
			mAccountManager.setUserData(account, PARAM_MVOLA_MDP, mMVolaPassword);
			mAccountManager.setUserData(account, PARAM_TYPE_PROFIL, authResult.getAccountType().toString());
		}
		// The MVola number is kept under MSISDN in the same PREFS file that holds the OTP status.
		sharedPreferences.edit().putString("MSISDN", mMVolaUsername).apply();
		final Intent intent = new Intent();
		// The mail password is returned as the auth token, but only when the caller asked for the
		// "mg.telma.msa" token type.
		final String authToken = mEmailPassword;

		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mEmailUsername);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "mg.telma.msa");

		if ((mAuthTokenType != null) && mAuthTokenType.equals("mg.telma.msa")) {
			intent.putExtra(AccountManager.KEY_AUTHTOKEN, authToken);
		}

		this.setAccountAuthenticatorResult(intent.getExtras());
		this.setResult(RESULT_OK);
		finish();

	}

	@Keep
	protected boolean getOTPRequestSentStatus() {
		// Seeds the preference with false when it is absent; the value chosen here picks which
		// branch handleLogin takes.
		if (!sharedPreferences.contains("OTP_REQUEST_STATUS")) {
			udpateOTPRequestSentStatus(false);
		}
		return sharedPreferences.getBoolean("OTP_REQUEST_STATUS", false);

	}

	/**
	 * Handles onClick event on the Submit button. Sends username/password to the
	 * server for authentication.
	 * 
	 * @param view
	 *            The Submit button for which this method is invoked
	 */
	@Keep
	public void handleLogin(View view) {
		// Only a new account reads the name fields; otherwise the names taken from the intent
		// stay.
		if (mRequestNewAccount) {
			mEmailUsername = mEmailUsernameEdit.getText().toString();
			mMVolaUsername = mMVolaUsernameEdit.getText().toString();
		}

		// onCreate makes champMsisdn visible, so the MVola number normally comes from it with 03
		// prefixed, replacing the value read above.
		if (champMsisdn.getVisibility() == View.VISIBLE) {
			mMVolaUsername = PREFIXE_NUM_TELMA + champMsisdn.getText();
		}

		mEmailPassword = mEmailPasswordEdit.getText().toString();
		mMVolaPassword = mMVolaPasswordEdit.getText().toString();

		// Any empty value stops here with getMessage's prompt and makes no network call.
		if (TextUtils.isEmpty(mEmailUsername) || TextUtils.isEmpty(mMVolaUsername)
				|| TextUtils.isEmpty(mEmailPassword) || TextUtils.isEmpty(mMVolaPassword)) {
			{
				log.info("AhtenticatorActivity handleLogin :if ");
				mMessage.setText(getMessage());
				Toast.makeText(this, getMessage(), Toast.LENGTH_LONG).show();
			}

		} else {
			{
				log.info("AhtenticatorActivity handleLogin :else ");
				
				// isDialogShow makes showProgress idempotent, so the later calls in this branch do
				// not stack dialogs.
				showProgress();
				// First submit: no OTP has been sent, so request one, and onOTPResult later sets
				// the status and shows the OTP box. Second submit: the status is true, so the
				// entered code goes out with the credentials.
				if (!getOTPRequestSentStatus()) {
					log.info("AhtenticatorActivity handleLogin :if !getOTPRequestSentStatus");
					/* Asking the server to send an OTP code */
					mOTPThread = NetworkUtilities.sendOtpRequestInBackground(mMVolaUsername, mHandler,
							AuthenticatorActivity.this);

					showProgress();
				} else {
					if(otpCodeText!=null) {
						log.info("AhtenticatorActivity handleLogin : else if ");
					/* Reading the OTP code entered by the user */
					String codeOTP = otpCodeText.getText().toString();
					showProgress();
					// An empty code closes the dialog and only shows a toast.
					if (codeOTP.equals("")) {
						log.info("AhtenticatorActivity handleLogin : else if  if codeOTP.equals ");
						Toast.makeText(this, getString(R.string.otpEmptyMessage), Toast.LENGTH_LONG).show();
						hideProgress();
					} else {
						/* Starting the authentication */
						log.info("AhtenticatorActivity handleLogin : else if  else codeOTP.equals ");
						// The thread is kept so the dialog's cancel listener can interrupt it.
						mAuthThread = NetworkUtilities.authenticateInBackground(mEmailUsername, mEmailPassword,
								mMVolaUsername, mMVolaPassword, codeOTP, mHandler, AuthenticatorActivity.this);
					}
				}

				}
			}
		}
	}

	/**
	 * Cancel the progress dialog
	 */
	@Keep
	protected void hideProgress() {
		// Dismisses only when showProgress opened the dialog, keeping the flag in step with dialog
		// 0.
		if (isDialogShow) {
			dismissDialog(0);
			isDialogShow = false;
		}
	}

	/**
	 * Called when the authentication process completes.
	 * 
	 * @param result
	 *            the authentication result.
	 */
	@Keep
	public void onAuthenticationResult(final Authenticator.AuthResult result) {
		log.info("onAuthenticationResult", "onAuthenticationResult:debug");
		// The button label is reset to the login text first; switchLoginDisplayOTP below may
		// change it again.
		hideProgress();
		String buttonText = getResources().getString(R.string.authenticatorButtonLabel);
		buttonLogin.setText(buttonText);
		if (result.getSuccess()) {
			log.info("onAuthenticationResult", "onAuthenticationResult:if:result.getAuthenticationResult");
			// A success that carries a server message is shown in a dialog first, and the account
			// is written only when doExecute runs from that dialog.
			if (StringUtils.isNotEmpty(result.getMessage())) {
				log.info("onAuthenticationResult", "onAuthenticationResult:if:StringUtils.isNotEmpty");
				DialogAction view = new DialogAction() {
					@Override
					public void doExecute() {
						log.info("onAuthenticationResult", "onAuthenticationResult:if:StringUtils.isNotEmpty:doExecute");
						// mConfirmCredentials comes from the intent extra: false creates or
						// updates the account, true only refreshes user data and reports a boolean
						// result.
						if (!mConfirmCredentials) {
							log.info("onAuthenticationResult",
									"onAuthenticationResult:if:StringUtils.isNotEmpty:doExecute:!mConfirmCredentials");
							finishLogin(result);
						} else {
							log.info("onAuthenticationResult",
									"onAuthenticationResult:if:StringUtils.isNotEmpty:doExecute:else!mConfirmCredentials");
							finishConfirmCredentials(true, result);
						}
					}

				};

				MsaManager.getInstance().getUiMessenger().showErrors(this,
						view, new FormattedMessage(R.string.warning_title),
						new FormattedMessage(R.string.variable_message, result.getMessage()));
			} else if (!mConfirmCredentials) {
				finishLogin(result);
			} else {
				finishConfirmCredentials(true, result);
			}
		} else {
			String errorMessage = "";
			Exception authException = result.getException();
			otpCodeText.setText("");
			
			// An ErrorDetailException means the OTP step failed, so the OTP box stays up for
			// another try. Any other failure returns to the login form and clears the sent status,
			// so the next submit asks for a fresh code.
			boolean isOTPEerror = authException instanceof ErrorDetailException;
			if (isOTPEerror) {
				switchLoginDisplayOTP(true);
			} else {
				switchLoginDisplayOTP(false);
				udpateOTPRequestSentStatus(false);
			}

			// Checks run top to bottom and the first matching exception type picks the message; an
			// AuthenticationFailedException gets a text that depends on whether the account is
			// new.
			if (authException instanceof AuthenticationFailedException) {
				if (mRequestNewAccount) {
					errorMessage = getString(R.string.authenticator_activity_login_failed_both);
				} else {
					errorMessage = getString(R.string.authenticator_activity_login_failed_pwd_only);
				}
				toaster(errorMessage);
			} else if (authException instanceof DaoTimeoutException) {
				errorMessage = getString(R.string.check_version);
				toaster(errorMessage);
			} else if (authException instanceof DaoEmptyException) {
				errorMessage = getString(R.string.error_compte_non_mvola);
				toaster(errorMessage);
				mMessage.setText(R.string.error_compte_non_mvola);
			} else if (authException instanceof DaoConflictException) {
				// The exception message is the server return code, such as "104";
				// analyzeReturnCode then replaces this "Erreur code" line with the mapped text.
				errorMessage = authException.getMessage();
				mMessage.setText("Erreur code " + errorMessage);
				analyzeReturnCode(errorMessage);
			} else if ((authException instanceof DaoFailureException) || (authException instanceof MessagingException)) {
				errorMessage = getString(R.string.error_network_connection_login);
				toaster(errorMessage);
			} else if (authException instanceof DaoException) {
				errorMessage = authException.getLocalizedMessage();
				toaster(errorMessage);
			} else if (isOTPEerror) {
				String msg = authException.getMessage();
				// Codes 303 and 301 have their own texts; any other code leaves errorMessage empty
				// in the dialog.
				if (msg.equals("303")) {
					errorMessage = getString(R.string.opt_erreur_303);
				} else if (msg.equals("301")) {
					errorMessage = getString(R.string.opt_erreur_301);
				}

				otpMessage.setVisibility(View.GONE);
				MsaManager.getInstance().getUiMessenger().showErrors(this, null, new FormattedMessage(R.string.errorDialogTitle),
						new FormattedMessage(R.string.variable_message, errorMessage));

			} else {
				// Unmatched failures put the network text in the message line but toast the
				// exception's own message when it has one.
				errorMessage = getString(R.string.error_network_connection_login);
				mMessage.setText(errorMessage);
				if (authException != null && authException.getMessage() != null) {
					errorMessage = authException.getMessage();
				}
				Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Called when the activity is first created. Retrieves Account Manager for
	 * creating the account in the Settings.
	 */
	@Override
	@Keep
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// FLAG_SECURE keeps the login screen out of screenshots and the recent-apps preview.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		sharedPreferences = getBaseContext().getSharedPreferences("PREFS", MODE_PRIVATE);

		mAccountManager = AccountManager.get(this);
		// Each new login screen starts by requesting an OTP, since a status left true from an
		// earlier run would skip that request.
		udpateOTPRequestSentStatus(false);
		final Intent intent = getIntent();
		mEmailUsername = intent.getStringExtra(PARAM_MAIL_USERNAME);
		mMVolaUsername = intent.getStringExtra(PARAM_MVOLA_USERNAME);
		mAuthTokenType = intent.getStringExtra(PARAM_AUTHTOKEN_TYPE);
		// A missing name in the intent marks this as account creation, so finishLogin adds the
		// account instead of updating it.
		mRequestNewAccount = mEmailUsername == null || mMVolaUsername == null;
		mConfirmCredentials = intent.getBooleanExtra(PARAM_CONFIRMCREDENTIALS, false);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.authenticator_login);

		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);
		optLayout = (LinearLayout) findViewById(R.id.otp_layout);
		loginLayout = (LinearLayout) findViewById(R.id.login_layout);
		otpMessage = (TextView) findViewById(R.id.otp_message);

		otpCodeText = (EditText) findViewById(R.id.otp_code);
		mMessage = (TextView) findViewById(R.id.message);

		mEmailUsernameEdit = (EditText) findViewById(R.id.merchant_email_edit);
		mMVolaUsernameEdit = (EditText) findViewById(R.id.merchant_mvola_id_edit);
		mEmailPasswordEdit = (EditText) findViewById(R.id.merchant_email_password_edit);
		mMVolaPasswordEdit = (EditText) findViewById(R.id.merchant_mvola_password_edit);
		champMsisdn = (PhoneNumberEdit) findViewById(R.id.champ_msisdn);

		mMVolaUsernameEdit.setFocusable(false);

		buttonLogin = (Button) findViewById(R.id.ok_button);
		// Hidden here and shown again by activateMSISDNField at the end of onCreate.
		champMsisdn.setVisibility(View.GONE);

		// MsaManager decides whether the mail fields are shown; handleLogin still reads and sends
		// their values either way.
		int mailFieldsVisibility = MsaManager.getInstance().getMailFieldsVisibility();

		mEmailUsernameEdit.setVisibility(mailFieldsVisibility);
		mEmailPasswordEdit.setVisibility(mailFieldsVisibility);
		String login = MsaManager.getInstance().getDefaultLogin(this);
		String passDefault = MsaManager.getInstance().getDefaultPassword(this);

		// A non-empty default login replaces the mail name from the intent, and the default
		// password always replaces the mail password.
		if (!TextUtils.isEmpty(login))
			mEmailUsername = login;
		mEmailPassword = passDefault;
		mEmailUsernameEdit.setText(mEmailUsername);
		mEmailPasswordEdit.setText(mEmailPassword);
		// Must run after the views are bound, since it uses champMsisdn and, through its
		// listeners, the button.
		activateMSISDNField();
		mMessage.setText(getMessage());
	}

	/**
	 * Creates the progress dialog.
	 */
	@Override
	@Keep
	protected Dialog onCreateDialog(int id) {
		// The id is not checked, so every showDialog call gets this cancelable progress dialog.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getText(R.string.authenticator_activity_authenticating));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling interrupts whichever request thread is recorded and closes the
				// activity; neither reference is reset after its request ends, so an earlier
				// request still leads to finish.
				if (mAuthThread != null) {
					mAuthThread.interrupt();
					finish();
				}
				if (mOTPThread != null) {
					mOTPThread.interrupt();
					finish();
				}
			}
		});
		return dialog;
	}

	/**
	 * Called when response is received from the server for OTP request: This method
	 * hide the progress dialog and swich login process to OTP dialog
	 * 
	 * @param result
	 *            the OTP request result.
	 */
	@Keep
	public void onOTPResult(final Authenticator.AuthResult result) {
		// Success here is the only place the OTP status becomes true, which moves handleLogin to
		// its authentication branch.
		hideProgress();
		if (result.getSuccess()) {
			udpateOTPRequestSentStatus(true);
			switchLoginDisplayOTP(true);
		} else {
			Exception authException = result.getException();
			// Here an ErrorDetailException means the code could not be sent; the form stays
			// visible and the status stays false.
			if (authException instanceof ErrorDetailException) {
				String errorMessage = getString(R.string.error_network_connection_login);
				toaster(errorMessage);
				mMessage.setText(getString(R.string.otp_erreur));

			} else if (authException instanceof DaoTimeoutException) {
				String errorMessage = getString(R.string.check_version);
				toaster(errorMessage);
			} else if ((authException instanceof DaoFailureException) || (authException instanceof MessagingException)) {
				String errorMessage = getString(R.string.error_network_connection_login);
				toaster(errorMessage);
			} else if (authException instanceof DaoException) {
				String errorMessage = authException.getLocalizedMessage();
				toaster(errorMessage);
			} else {
				String errorMessage = getString(R.string.error_network_connection_login);
				if (authException != null && authException.getMessage() != null) {
					errorMessage = authException.getMessage();
				}
				toaster(errorMessage);
			}
		}
	}

	@Override
	@Keep
	protected void onPause() {
		super.onPause();
		// Dismissed on pause so no dialog stays attached after the activity leaves the foreground;
		// dismissProgress tolerates a dialog that is not showing.
		dismissProgress();
	}

	@Keep
	public void reSendOtpRequest(View view) {
		// Requests another code for the current MVola number without touching the status flag;
		// onOTPResult handles the reply as it does for the first request.
		showProgress();
		/* Asking the server to send an OTP code */
		mOTPThread = NetworkUtilities.sendOtpRequestInBackground(mMVolaUsername, mHandler,
				AuthenticatorActivity.this);

	}

	/**
	 * Shows the progress dialog
	 */
	protected void showProgress() {
		if (!isDialogShow) {
			showDialog(0);
			isDialogShow = true;
		}
	}

	/**
	 * Swich view login from SMS code display to Login form display
	 * 
	 * @param isOTPView
	 *            false to display login form, true to display OTP box
	 */
	@Keep
	protected void switchLoginDisplayOTP(boolean isOTPView) {
		// Also relabels the shared login button, so it reads as the OTP submit action while the
		// OTP box is visible.
		if (isOTPView) {
			loginLayout.setVisibility(View.GONE);
			optLayout.setVisibility(View.VISIBLE);
			String buttonText = this.getResources().getString(R.string.otpbuttonlabel);
			buttonLogin.setText(buttonText);
		} else {
			loginLayout.setVisibility(View.VISIBLE);
			optLayout.setVisibility(View.GONE);
			String buttonText = this.getResources().getString(R.string.authenticatorButtonLabel);
			buttonLogin.setText(buttonText);
		}
	}

	@Keep
	protected void udpateOTPRequestSentStatus(boolean _otpRequestSend) {
		// apply writes to disk in the background, but the next getBoolean sees the new value at
		// once.
		sharedPreferences.edit().putBoolean("OTP_REQUEST_STATUS", _otpRequestSend).apply();
	}

}
