/*
 * Checks the status of a subscriber account. The user types an 8-digit number, which is validated
 * on focus loss and again on the button, prefixed with "03" and sent through an
 * AccountStatusService. Its callbacks either show the status dialog or map the exception to an
 * error message. A single ProgressDialog is shown while the request runs and is dismissed by
 * either callback or by onPause.
 */
package mg.telma.msamada.activity;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

import mg.telma.msamada.AbstractMVolaActivity;
import mg.telma.msamada.MsaManager;
import mg.telma.msamada.R;
import mg.telma.msamada.bean.statuscompte.StatutCompteClient;
import mg.telma.msamada.dao.DaoFailureException;
import mg.telma.msamada.i.AccountStatusDialog;
import mg.telma.msamada.fault.DaoEmptyException;
import mg.telma.msamada.fault.DaoTimeoutException;
import mg.telma.msamada.fault.NetworkException;
import mg.telma.msamada.fault.ServiceException;
import mg.telma.msamada.request.AccountStatusService;
import mg.telma.msamada.util.TextBitmapFactory;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.FormattedMessage;

public class StatutDeCompteActivity extends AbstractMVolaActivity {
	private EditText accountNumberField;
	/**
	 * Empties the number field; it is passed as the action of every result and error dialog.
	 */
	final DialogAction clearNumberCommand = new DialogAction() {
		@Override
		public void doExecute() {
			StatutDeCompteActivity.this.accountNumberField.setText("");
		}
	};

	/**
	 * Guarded by the synchronized showProgress and dismissProgress, so at most one dialog is held;
	 * null means none is shown.
	 */
	private ProgressDialog progressDialog = null;
	private boolean isActive = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statut_de_compte);
		setupNumberField();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen dismisses the progress dialog, so it is not left attached to a paused
		// activity.
		isActive = false;
		dismissProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	private synchronized void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void setupNumberField() {
		accountNumberField = (EditText) findViewById(R.id.numAbonneEditText);
		// layoutInflater must be set before getBitmapFromText, which inflates the prefix view with
		// it.
		layoutInflater = getLayoutInflater();
		// The prefix drawable is drawn at the left edge inside the field.
		accountNumberField.setCompoundDrawablesWithIntrinsicBounds(getBitmapFromText(), null, null, null);
		accountNumberField.setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean focused) {
						Editable numAbnEditable = accountNumberField.getText();
						Resources resources = getResources();
						// Checks run only when the field loses focus. An empty field gives the
						// required error, any length other than 8 gives the length error, and only
						// an 8-character value clears the error; the error background is not reset
						// on success.
						if (focused == false) {
							if (TextUtils.isEmpty(accountNumberField.getText())) {
								accountNumberField.setError(resources.getString(R.string.error_num_abonne_required));
								accountNumberField.setBackgroundDrawable(getResources().getDrawable(R.drawable.error_field));
							} else if (numAbnEditable.length() != 8) {
								accountNumberField.setError(resources.getString(R.string.error_num_abonne_10_car));
								accountNumberField.setBackgroundDrawable(getResources().getDrawable(R.drawable.error_field));
							} else {
								accountNumberField.setError(null);
							}
						}
					}
				}
		);
	}

	private BitmapDrawable getBitmapFromText() {
		// The TextView from the prefix layout is rendered into a drawable, which is cast to
		// BitmapDrawable.
		final TextView view = (TextView) layoutInflater.inflate(R.layout.abonne_prefix, null);
		return (BitmapDrawable) TextBitmapFactory.createDrawable(view);
	}

	/**
	 * Repeats the focus-loss checks, because the button can be pressed while the field still has
	 * focus; only a valid number triggers the request.
	 */
	public void verifierButtonhandler(View view) {
		Resources resources = getResources();
		if (TextUtils.isEmpty(accountNumberField.getText())) {
			accountNumberField.setError(resources.getString(R.string.error_num_abonne_required));
			accountNumberField.setBackgroundDrawable(getResources().getDrawable(R.drawable.error_field));
		} else if (accountNumberField.getText().length() != 8) {
			accountNumberField.setError(resources.getString(R.string.error_num_abonne_10_car));
			accountNumberField.setBackgroundDrawable(getResources().getDrawable(R.drawable.error_field));
		} else {
			requestAccountStatus();
		}
	}

	//
	// Helpers
	//
	private void requestAccountStatus() {
		// The typed 8 digits get the "03" prefix, so "12345678" becomes "0312345678". This is the
		// value sent to the service and shown in the not-found title.
		final String accountNumber = "03" + accountNumberField.getText();
		final AccountStatusService serviceCaller = new AccountStatusService(StatutDeCompteActivity.this) {
			@Override
			protected void onError(Exception exc) {
				handleStatusError(exc, accountNumber);
			}

			@Override
			public void onAccountStatus(StatutCompteClient accountStatus) {
				showStatus(accountStatus);
			}
		};
		
		// The progress dialog is shown before the call, so whichever callback runs has one to
		// dismiss.
		showProgress(getResources().getString(R.string.statut_de_compte_menu), getResources().getString(R.string.statut_de_compte_menu));
		serviceCaller.requestAccountStatus(accountNumber);
	}

	private synchronized void showProgress(final CharSequence title, final CharSequence message) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(this, title, message);
	}

	private void handleStatusError(final Exception exc, final String accountNumber) {
		dismissProgress();
		// These are instanceof checks, so the first matching type chooses the message, and any
		// unlisted exception gets the global error.
		if (exc instanceof DaoFailureException || exc instanceof IOException || exc instanceof ServiceException) {
			getDialogManager().showErrorCodes(this, clearNumberCommand, R.string.error_network_connection_login);
		} else if (exc instanceof DaoEmptyException) {
			MsaManager.getInstance().getUiMessenger().showErrors(this, clearNumberCommand, new FormattedMessage(R.string.account_status_title, accountNumber),
					new FormattedMessage(R.string.error_compte_inexistant, ""));
		} else if (exc instanceof DaoTimeoutException) {
			getDialogManager().showErrorCodes(this, clearNumberCommand, R.string.check_version);
		} else if (exc instanceof NetworkException) {
			getDialogManager().showErrorCodes(this, clearNumberCommand, R.string.error_reponse_ws_wrong_format);
		} else {
			getDialogManager().showErrorCodes(this, clearNumberCommand, R.string.error_global);
		}
	}
	
	private void showStatus(final StatutCompteClient accountStatus ) {
		AccountStatusDialog accountStatusDialog = new AccountStatusDialog(this,	accountStatus);
		// The status view is built before the progress dialog is dismissed, then shown under a
		// title formatted with the returned MSISDN.
		dismissProgress();
		MsaManager.getInstance().getUiMessenger().showViewDialog(this, clearNumberCommand, new FormattedMessage(R.string.account_status_title, accountStatus.getMsisdn()),
				accountStatusDialog.getView());
	}
	
}
