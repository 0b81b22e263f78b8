/*
 * Lets the user type a subscriber number after a fixed "03" prefix and enables the OK button only
 * while the result is a ten-digit 034 or 038 number. The number is then checked with the 2TMV
 * service on a worker thread. A number the service accepts becomes a new current dossier of the
 * account type passed in the intent, which is saved before the screen closes. A refused number or
 * any failure shows an error dialog on the UI thread whose cancel button re-enables OK.
 */
package mg.telma.msamada.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.Keep;

import mg.telma.msamada.DossierStatusChange;
import mg.telma.msamada.MsaManager;
import mg.telma.msamada.R;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.rest.bean._2tmv.BodyResponse2TMV;
import mg.telma.msamada.util.PhotoUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activité de saisie du MSISDN.
 *
 */

public class Souscription2TMVActivity extends Activity {
	private final Logger logger = LoggerFactory.getLogger(Souscription2TMVActivity.class);

	/**
	 * Account type read from the intent extra TYPE_COMPTE; it becomes the type of the dossier that
	 * is built.
	 */
	private TypeCompte typeCompte;

	private Button okButton;
	private EditText msisdnEditText;
	/**
	 * Built once in onCreate and reused for every error dialog.
	 */
	AlertDialog.Builder cancelDialogBuilder;

	private ProgressBar progressBar;
	
	private TypeCompte getTypeCompte()
	{
		return typeCompte;
	}



	@Override
	@Keep
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_souscription2_t_m_v);

		msisdnEditText = (EditText) findViewById(R.id.champ_msisdn);

		okButton = (Button) findViewById(R.id.ok_button);
        progressBar= (ProgressBar) findViewById(R.id.splashPB);

		initCancelDialog();

		typeCompte = (TypeCompte) getIntent().getSerializableExtra("TYPE_COMPTE");

		addMsisdnWatcher();
	}



	@Keep
	private boolean isFieldsValid() {
		// The user types only what follows "03". Input 41234567 gives 0341234567, which matches;
		// 51234567 or a shorter input does not, so exactly a 4 or 8 followed by seven digits is
		// accepted.
		String msisdnNumber = "03".concat(String.valueOf(msisdnEditText.getText()));

		String pattern = "^034\\d{7}$";
		String pattern2 = "^038\\d{7}$";
		boolean msisdnPatternMatched = false;

		if (msisdnNumber.matches(pattern) || msisdnNumber.matches(pattern2) ) {
			msisdnPatternMatched  = true;
		}



		return !TextUtils.isEmpty(msisdnNumber) &&
				msisdnPatternMatched;
	}

	@Keep
	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns the same indeterminate, cancelable progress dialog whatever the id.
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.msg_souscription_2tmv));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		return progressDialog;
	}


	private void initCancelDialog() {
		cancelDialogBuilder = new AlertDialog.Builder(this);
		cancelDialogBuilder.setNegativeButton(getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// OK was disabled when the check started, so cancelling the error lets the
						// user try again.
						okButton.setEnabled(true);
					}
				});
	}




	/**
	 * Analyse le champ <i>StatusCode</i> du WS appelé et lève une exception
	 * si le numéro n'est pas préactivé ou en cas d'erreur technique.
	 */
	private void checkStatusCode(BodyResponse2TMV response) throws Exception {
		// Only these two configured codes fail, each carrying the service's reason as the message
		// shown to the user; any other code goes on to buildDossier.
		if (response.getData().getStatusCode().equals(getString(R.string.msisdn_2TMV_non_preactive_code))) {
			throw new Exception(response.getData().getStatusReason());
		} else if (response.getData().getStatusCode().equals(getString(R.string.msisdn_2TMV_erreur_technique_code))) {
			throw new Exception(response.getData().getStatusReason());
		}
	}



	/**
	 * The status is fixed to PREACTIVEE because checkStatusCode has already rejected the other
	 * outcomes.
	 */
	private Dossier buildDossier(String numeroAbonne, BodyResponse2TMV response) {
		Dossier dossier = new Dossier();
		dossier.setOriginal(true);
		dossier.setCodePays("MG");

		dossier.setTypeCompte(getTypeCompte());
		dossier.setWithNumber(true);
		dossier.setStatusNumber("PREACTIVEE");
		dossier.setNumeroAbonne(numeroAbonne);
		
		// Récupérer le grossiste de rattachement à partir de 2TMV et le stocker dans le dossier.
		dossier.setGrossisteDeRattachement(response.getData().getGrossiste());

		return dossier;
	}



	private void addMsisdnWatcher()
	{
		TextWatcher msisdnWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Re-validated on every edit, so OK is enabled only while the number is complete
				// and valid.
				okButton.setEnabled(isFieldsValid());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		msisdnEditText.addTextChangedListener(msisdnWatcher);
	}


	private void showErrorDialog(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				 // The progress bar is hidden only on Lollipop and later; the dialog itself is
				 // shown in every case.
				 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					 progressBar.setVisibility(View.GONE);
                     progressBar.setVisibility(View.INVISIBLE);
				 }
				AlertDialog dialog = cancelDialogBuilder.create();
				dialog.setTitle(getString(R.string.error_dialog_title));
				dialog.setMessage(msg);
				dialog.show();
			}
		});
	}

	/**
	 * The service call blocks, so it runs on a new thread, and UI work from there goes through
	 * showErrorDialog. Any exception, including a refused status, ends in that dialog with its
	 * message.
	 */
	public void checkNumero(View view) {
		progressBar.setVisibility(View.VISIBLE);
		okButton.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				try {
					// Appel Webservice 2TMV.
					// Construire le numéro avec 03
					String msisdnNumber = "03".concat(String.valueOf(msisdnEditText.getText()));

					BodyResponse2TMV response = MsaManager.getInstance().getMsaService().get2tmvInfo(Souscription2TMVActivity.this, msisdnNumber);
					checkStatusCode(response);
					Dossier dossier = buildDossier(msisdnNumber, response);

					// The dossier becomes current only after the status check has passed. It is
					// then marked as created, its photos are cleared, it is saved, and the screen
					// closes.
					MsaManager.getInstance().setDossier(dossier);
					MsaManager.getInstance().changeCurrentStatus(getApplicationContext(), DossierStatusChange.CREATION);
					PhotoUtils.clearPhotos(dossier);
					MsaManager.getInstance().commitDossier(Souscription2TMVActivity.this);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					showErrorDialog(e.getMessage());
					logger.error(e.getMessage());
				}
			}
		}.start();
	}

}
