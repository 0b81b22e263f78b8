/*
 * Collects a subscriber number and an IMEI, typed twice or scanned as a barcode, checks them, and
 * sends them as an IMEI-type dossier through the wizard. A tap on the validate button runs
 * validateForm, then confirmPinThenRegister, which asks for a PIN only when an account of the
 * app's type exists. Then sendDossier copies the form into the current dossier, resets its error
 * state, saves it and hands it to a DossierSender. The sender's callbacks show a progress dialog
 * and then a success or error dialog, each posted to the UI thread and shown only while the
 * activity is resumed. The progressDialog field is guarded by synchronized methods, and the
 * resumed flag is kept by onPause and onResume.
 */
package mg.telma.msamada;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.request.DossierSender;
import mg.telma.msamada.util.TextBitmapFactory;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.FormattedMessage;
import mg.telma.msamada.validation.FieldValidator;

public class RegisterIMEIActivity extends AbstractWizardPage {

	/** GESTION DU LECTEUR DE CODE BARRE **/

	// classe barcode
	private IntentIntegrator scanIntegrator;

	/** Gestion des champs EditText */
	private EditText imeiField, confirmImeiField, numAbonneField;
	private Button validateButton;

	/**
	 * Holds the one progress dialog at a time, or null when none is shown; only the synchronized
	 * show and dismiss methods replace or clear it.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Starts true and is cleared in onPause, so send callbacks that arrive while the activity is
	 * in the background open no dialogs.
	 */
	private boolean resumed = true;

	/**
	 * Passes the page layout and the id of the form container to the wizard page base class.
	 */
	public RegisterIMEIActivity() throws Exception {
		super(R.layout.activity_enregistrer_imei, R.id.imei_form_container);

	}

	private void finishPage() {
		finishPage(this);
	}

	/**
	 * Synchronized with showProgressDialog so that dismissal and replacement of the shared dialog
	 * can't interleave; nulling the field makes a second call a no-op.
	 */
	private synchronized void dismissProgressDialog() {

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

	}

	private void confirmPinThenRegister() {

		final AccountManager accountManager = AccountManager.get(this);
		final Account[] accounts = accountManager
				.getAccountsByType("mg.telma.msa");

		// With at least one account of this type, the typed PIN must equal the password stored in
		// the first account's user data before anything is sent; with none, the dossier is sent
		// without a prompt.
		if (accounts.length > 0) {

			DialogAction action = new DialogAction() {

				@Override
				public void doExecute() {

					if (TextUtils.equals(getParameter(),
							accountManager.getUserData(accounts[0],
									"mvola_password"))) {
						// Broadcasts are switched off in MsaManager before sending, and only on
						// the path where the PIN matched.
						MsaManager.getInstance().setSendBroadcasts(false);

						RegisterIMEIActivity.this.sendDossier();
					} else {
						getDialogManager().showErrorCodes(
								RegisterIMEIActivity.this, DialogAction.NO_OP,
								R.string.code_pin_incorrect);
					}

				}

				@Override
				protected void finished() {
					super.finished();
					// Turns the validate button back on after it was disabled for the prompt.
					validateButton.setEnabled(true);
				}
			};

			// Disabled while the prompt is open so a second tap can't start another prompt;
			// finished() turns it back on.
			validateButton.setEnabled(false);
			getDialogManager().promptInput(this, action,
					R.string.saisir_code_PIN, true, FieldValidator.PASS);
		} else {
			sendDossier();
		}
	}

	// lance le lecteur de barcode
	private void startScan() {
		// The scan result comes back through onActivityResult.
		scanIntegrator.initiateScan();
	}

	private void sendDossier() {

		try {
			// The page fields are saved first so that the dossier read below holds what is on
			// screen.
			getWizard().saveCurrentPage(RegisterIMEIActivity.this);

			final Dossier dossier = getCurrentDossier();

			// A dossier already in ENVOYE keeps its state; any other gets the DEMANDE_ENVOI status
			// change before it is sent.
			if (EtatDossier.ENVOYE != dossier.getEtat()) {
				MsaManager.getInstance().changeStatus(this, dossier,
						DossierStatusChange.DEMANDE_ENVOI);
			}

			// The old error text and sync number are cleared and the dossier is saved before the
			// network call; an exception in any of these steps shows the root cause and nothing is
			// sent.
			dossier.setErrorDescription("");
			dossier.resetSynAutoNumber();
			MsaManager.getInstance().getDossierDao().saveDossier(dossier);

			callRegistrationService(dossier);
		} catch (Exception e) {
			getDialogManager().showErrorList(
					this,
					DialogAction.NO_OP,
					new FormattedMessage(R.string.error_dossier_send,
							getRootCause(e)));
		}
	}

	private void callRegistrationService(final Dossier dossier) {
		try {

			final RegisterIMEIActivity activity = this;

			// The anonymous sender routes its lifecycle back into this activity: beforeSend shows
			// the progress dialog, and success or error go to onSendSucceeded or onSendFailed.
			new DossierSender(RegisterIMEIActivity.this, dossier, 6) {

				@Override
				public void beforeSend() {
					super.beforeSend();

					showSendingProgress();
				}

				@Override
				public void onSendSuccess() {
					onSendSucceeded(dossier);
				}

				@Override
				public void onSendError(Exception error, String responseCode) {

					// A null error is replaced by the service-not-found message so that
					// onSendFailed can always read getMessage() from it.
					if (error == null) {
						error = new Exception(
								activity.getString(R.string.error_call_webservice_introuvable));
					}

					onSendFailed(error, dossier);
				}

			}.startSend();
		} catch (Exception e) {
			// Only exceptions thrown while building or starting the sender land here; failures
			// during the send come through onSendError.
			getDialogManager().showErrorList(
					this,
					DialogAction.NO_OP,
					new FormattedMessage(R.string.error_dossier_send));
		}

	}

	private synchronized void showProgressDialog(CharSequence title,
			CharSequence message) {

		// Any dialog already shown is dismissed first, so repeated calls never stack dialogs.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		progressDialog = ProgressDialog.show(this, title, message);

	}

	/**
	 * Both bounds are inclusive and use the trimmed length: with 15 and 17, a 16-digit value
	 * passes and a 14-digit one fails. On failure the field gets the error and the focus.
	 */
	private boolean checkLengthBetween(EditText field, int min, int max,
			String message) {

		if (TextUtils.getTrimmedLength(field.getText()) < min
				|| TextUtils.getTrimmedLength(field.getText()) > max) {

			setErrorOnInput(field, message);

			field.requestFocus();
			return false;
		}

		return true;
	}

	private boolean checkNotEmpty(EditText field, String message) {

		// TextUtils.isEmpty checks the raw text, so text made only of spaces counts as not empty
		// here, unlike the trimmed check above.
		if (TextUtils.isEmpty(field.getText())) {

			setErrorOnInput(field, message);

			field.requestFocus();
			return false;
		}

		return true;
	}

	private boolean validateForm() {

		boolean valid = false;

		Resources resources = getResources();

		if (checkNotEmpty(numAbonneField,
				resources.getString(R.string.error_num_abonne_required))) {
			checkLengthBetween(numAbonneField,
					IConstant.TAILLE_NUM_ABONNE_NO_PREFIX,
					IConstant.TAILLE_NUM_ABONNE_NO_PREFIX,
					resources.getString(R.string.error_num_abonne_10_car_totale));
		}

		// The typed number carries no prefix; "03" is added and the whole must be 034 or 038
		// followed by seven digits. For example, "41234567" becomes "0341234567" and passes, while
		// "21234567" fails and shows the prefix toast. This match alone sets valid; the two checks
		// above only mark the field.
		String numAbonne = "03"
				+ numAbonneField.getText().toString();

		if (numAbonne.matches("^034\\d{7}$")
				|| numAbonne.matches("^038\\d{7}$")) {
			valid = true;
		}

		if (valid) {

			// The IMEI checks run in order and stop at the first failure: not empty, equal to the
			// confirmation, digits only, length 15 to 17, and then the same checks on the
			// confirmation field.
			valid = checkNotEmpty(imeiField,
					resources.getString(R.string.error_imei_required));

			if (valid && !TextUtils.equals(imeiField.getText(), confirmImeiField.getText())) {

				valid = false;
				setErrorOnInput(confirmImeiField,
						resources.getString(R.string.confirm_imei_not_matche));
			}

			// String.matches must cover the whole text, so a space or a letter anywhere fails
			// "\\d+".
			if (valid
					&& !imeiField.getText().toString()
							.matches("\\d+")) {

				valid = false;
				setErrorOnInput(imeiField,
						resources.getString(R.string.imei_must_number));
			}

			if (valid) {
				valid = checkLengthBetween(imeiField,
						15,
						17,
						resources.getString(R.string.error_imei_length));
			}

			if (valid) {

				valid = checkNotEmpty(confirmImeiField,
						resources.getString(R.string.error_confirm_imei_required));
			}

			if (valid
					&& !confirmImeiField.getText().toString()
							.matches("\\d+")) {

				valid = false;
				setErrorOnInput(confirmImeiField,
						resources.getString(R.string.imei_must_number));
			}

			if (valid) {
				valid = checkLengthBetween(confirmImeiField,
						15,
						17,
						resources.getString(R.string.error_confirm_imei_length));

			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.error_num_abonne_prefixe), Toast.LENGTH_SHORT)
					.show();
		}

		return valid;
	}

	private BitmapDrawable getBitmapFromText() {

		// Inflates the prefix layout as a text view, sets it to 14dp and draws it into a bitmap;
		// onCreate places that bitmap at the left of the number field.
		TextView textView = (TextView) layoutInflater.inflate(
				R.layout.abonne_prefix, null);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		return (BitmapDrawable) TextBitmapFactory.createDrawable(textView);
	}

	// fonction qui s'execute après la lecture du code barre
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// parseActivityResult gives null for results that don't come from the scanner, and those
		// are passed to super; a cancelled scan has null contents and changes nothing.
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);

		if (scanningResult != null) {

			if (scanningResult.getContents() != null) {

				String scannedImei = scanningResult.getContents();

				Dossier dossier = getCurrentDossier();

				// The scanned value fills both the IMEI and its confirmation, and it is written to
				// the dossier, not to the text fields.
				dossier.setImei(scannedImei);
				dossier.setConfirmImei(scannedImei);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_enregistrer_imei);

		// The integrator is tied to this activity, so scan results return to its onActivityResult.
		scanIntegrator = new IntentIntegrator(this);

		imeiField = (EditText) findViewById(R.id.imei);
		confirmImeiField = (EditText) findViewById(R.id.confirmImei);
		validateButton = (Button) findViewById(R.id.btnValiderRegisterimei);
		numAbonneField = (EditText) findViewById(R.id.champNumAbonne);

		ImageView cameraBtn = (ImageView) findViewById(R.id.imageScanImei);

		numAbonneField.setCompoundDrawablesWithIntrinsicBounds(
				getBitmapFromText(), null, null, null);

		validateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Order of a submission: the form is checked first, and only a valid form reaches
				// the PIN prompt and the send.
				if (validateForm()) {
					confirmPinThenRegister();
				}
			}
		});

		cameraBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clic sur l'image camera
				startScan();
			}
		});
		alternateRowColors((ViewGroup) findViewById(R.id.imei_form_container));
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		// The dialog is tied to this activity's window, so it is removed on pause, and
		// resumed=false keeps later callbacks from opening new dialogs.
		dismissProgressDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	public void updateDossier(Dossier dossier) {

		if (dossier != null) {

			String num = numAbonneField.getText().toString();

			// "03" is added back only when something was typed, so an empty field is stored as ""
			// and not as "03". The dossier is also marked as IMEI type here.
			if (num.length() > 0) {
				dossier.setNumeroAbonne("03" + num);
			} else {
				dossier.setNumeroAbonne("");
			}

			dossier.setImei(imeiField.getText().toString());
			dossier.setConfirmImei(confirmImeiField.getText().toString());

			dossier.setDossierType(IConstant.IMEI);
		}
	}

	@Override
	public void displayDossier(Dossier dossier) {

		if (dossier == null) {
			numAbonneField.setText("");
			imeiField.setText("");
			confirmImeiField.setText("");
		} else {

			String numeroAbonne = dossier.getNumeroAbonne();

			// Reverses updateDossier by removing the first two characters: "0341234567" shows as
			// "41234567". A number made only of spaces is shown unchanged.
			if (!numeroAbonne.trim().equals("")) {
				numAbonneField.setText(numeroAbonne.substring(2));
			} else {
				numAbonneField.setText(dossier.getNumeroAbonne());
			}

			imeiField.setText(dossier.getImei());
			confirmImeiField.setText(dossier.getConfirmImei());

			// Dossiers in EN_ATTENTE, EN_COURS, ENVOYE or CERTIFIE become read-only but keep the
			// validate button enabled. ENVOYE hides the button with INVISIBLE, which keeps its
			// place in the layout.
			if (dossier.getEtat().equals(EtatDossier.EN_ATTENTE)
					|| dossier.getEtat().equals(EtatDossier.EN_COURS)
					|| dossier.getEtat().equals(EtatDossier.ENVOYE)
					|| dossier.getEtat().equals(EtatDossier.CERTIFIE)) {
				disableInputs();
				validateButton.setEnabled(true);

				if (dossier.getEtat().equals(EtatDossier.ENVOYE)) {
					validateButton.setVisibility(View.INVISIBLE);
				}
			} else {
				numAbonneField.requestFocus();
			}
		}
	}

	protected void showSendingProgress() {

		// runOnUiThread lets the sender call this from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (resumed) {
					showProgressDialog(getResources().getString(R.string.envoyer_menu), 
							getResources().getString(R.string.sending_dossier));
				}
			}
		});

	}

	protected void onSendFailed(final Exception error, Dossier dossier) {

		try {
			// A failure to record ENVOI_KO is only logged, so the user still sees the send error.
			MsaManager.getInstance().changeStatus(this, dossier,
					DossierStatusChange.ENVOI_KO);
		} catch (Exception e) {
			AbstractValidatingActivity.validationLog.error("Erreur lors de la changement de statut du dossier d'enregistrement d'IMEI.");
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissProgressDialog();
			}
		});

		final DialogAction action = new DialogAction() {

			@Override
			public void doExecute() {
				// Closing the dialog finishes the page unless the error is a DaoException, in
				// which case the user stays on the form.
				if (!(error instanceof DaoException)) {
					finishPage();
				}
			}
		};

		// The message is read now into a final local so the posted Runnable can use it.
		final String errorMessage = error.getMessage();

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (resumed) {
					getDialogManager().showErrorMessage(RegisterIMEIActivity.this,
							action, errorMessage);
				}
			}
		});

	}

	protected void onSendSucceeded(Dossier dossier) {

		// The dossier is marked as sent in memory only; this method doesn't save it.
		dossier.setFolderSent(true);

		// The success text comes from a static field on Dossier. It is cleared only when the user
		// closes the dialog, which also finishes the page. If the activity is paused, no dialog is
		// shown, so the text stays set and the page stays open.
		final String message = Dossier.messageApresEnvoiDuDossier;

		final DialogAction action = new DialogAction() {

			@Override
			public void doExecute() {

				Dossier.messageApresEnvoiDuDossier = "";

				finishPage();
			}
		};

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissProgressDialog();
				if (resumed) {
					getDialogManager().showSuccessMessage(
							RegisterIMEIActivity.this, action, message);
				}
			}
		});

	}

}
