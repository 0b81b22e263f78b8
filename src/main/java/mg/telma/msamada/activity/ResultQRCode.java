/*
 * Shows the result of a SIM QR scan, or of an existing dossier, and asks a web service for the
 * subscriber number tied to the card. onCreate takes the scan text from the intent extra "result".
 * With a scan it parses the ICCID and builds a new request id; without one it fills the request
 * from the dossier held by MsaManager. The search button sends the request asynchronously, and a
 * successful answer creates or updates the current dossier and may rename its attachments to the
 * new number. Only after that is the next button enabled to start the wizard, with the request,
 * response, dossier and original number shared between these steps through fields.
 */
package mg.telma.msamada.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;

import mg.telma.msamada.AbstractMVolaActivity;
import mg.telma.msamada.DossierStatusChange;
import mg.telma.msamada.MSAMadaApplication;
import mg.telma.msamada.MsaManager;
import mg.telma.msamada.R;
import mg.telma.msamada.Wizard;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.photo.TypePhoto;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.service.RestClient;
import mg.telma.msamada.rest.bean.BodyRequestDataQRScan;
import mg.telma.msamada.rest.bean.BodyResponseDataQRScan;
import mg.telma.msamada.util.PhotoUtils;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.FormattedMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultQRCode extends AbstractMVolaActivity {
	
	TextView iccidText, msisdnText, msisdnLabel;
    Button cancelButton, searchButton, nextButton;

    ProgressBar progressBar;
    TextView loadingLabel;

    /**
     * Raw scanned text from the intent; null means the screen was opened for an existing dossier,
     * which later decides whether a changed number resets that dossier.
     */
    private String scanResult;

    private final Logger logger = LoggerFactory.getLogger(ResultQRCode.class);
    private Dossier dossier;
    /**
     * Request sent to the number service; filled either from the scan or from the dossier, and
     * sent again unchanged if the search is retried.
     */
    private BodyRequestDataQRScan requestData = new BodyRequestDataQRScan();
    /**
     * Replaced by the body of each response, so after an unsuccessful call it holds no usable
     * answer.
     */
    private BodyResponseDataQRScan responseData = new BodyResponseDataQRScan();
    /**
     * Number the dossier had when the screen opened, or the literal text "null" without a dossier;
     * compared with the returned number to detect a change, and used as the text to replace in
     * attachment names.
     */
    private String originalMsisdn;

    /**
     * Static, so the account type outlives this instance; it is passed back to the scan page when
     * the service rejects the SIM.
     */
    private static TypeCompte typeCompte;
        
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_qrcode);

        iccidText = (TextView) findViewById(R.id.iccid_text);
        msisdnText = (TextView) findViewById(R.id.msisdn_text);
        msisdnLabel = (TextView) findViewById(R.id.msisdn_label);
        cancelButton = (Button) findViewById(R.id.button_cancel_scan);
        nextButton = (Button) findViewById(R.id.button_next);
        searchButton = (Button) findViewById(R.id.button_search_number);
        progressBar= (ProgressBar) findViewById(R.id.splashPB);
        loadingLabel = (TextView) findViewById(R.id.labeLoading);

        originalMsisdn = "null";
        scanResult = getIntent().getStringExtra("result");
        if (MsaManager.getInstance().getDossier() != null) {
            dossier = MsaManager.getInstance().getDossier();
            originalMsisdn = dossier.getNumeroAbonne();
        }
        
        // The initiator is the logged-in user's number, set once whichever way the request is then
        // filled.
        requestData.setInitiator(MSAMadaApplication.getMsisdn());
        
        // A scan takes priority; without one a current dossier is required, because
        // fillFromDossier reads from it directly.
        if (scanResult != null) {
            handleScanResult(scanResult);
        } else {
            fillFromDossier(dossier);
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchNumber(requestData);
            }
        });
        
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Relies on a dossier having been set by a successful search, which is why the
                // button stays disabled until then.
                Wizard wizard = MsaManager.getInstance().getWizard();
                wizard.startWizard(ResultQRCode.this, dossier, dossier.getDossierType(), dossier.getTypeCompte());
                finish();

                // Closes the earlier choice and scan screens through their static references; any
                // exception here, for example when one of them is not set, is only printed, so the
                // wizard still proceeds.
                try {
                    SubscriptionChoiceActivity.current.finish();
                    PageQRCodeActivity.instance.finish();
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        });
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void handleScanResult(String result) {
        typeCompte = SubscriptionChoiceActivity.getSelectedAccountType();
        // Parsing must come first because the ICCID it sets is shown just below and logged. A code
        // whose ICCID is not a number is no SIM: a toast, and the screen backs out.
        try {
            parseScanCode(result);
        } catch (NumberFormatException e) {
            Toast.makeText(getApplicationContext(), "Scan une carte SIM", Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }
        // The id is built only after the ICCID parsed, so a rejected code never produces one.
        requestData.setMsaId(generateMsaId());
        iccidText.setText("" + requestData.getIccid());
        // The number is unknown until the search answers, so its row stays hidden and next stays
        // greyed out.
        msisdnLabel.setVisibility(View.GONE);
        msisdnText.setVisibility(View.GONE);
        nextButton.setEnabled(false);
        nextButton.setBackgroundColor(ContextCompat.getColor(this, R.color.grey));

        logger.info("Scan réussi");
        logger.info("Info scan : {}", requestData.toString());
    }

    /**
     * Splits on '*'. With one field the whole text is the ICCID; with two or more the second field
     * is, and any further fields are ignored, so "ABC*8926" gives ICCID 8926. The number is always
     * set to the text "null". A non-numeric ICCID throws NumberFormatException back to
     * handleScanResult.
     */
    private void parseScanCode(String scanCode) {
        String[] scanCodeList = scanCode.split("\\*");
        if (scanCodeList.length < 2) {
            requestData.setIccid(Long.parseLong(scanCodeList[0]));
            requestData.setMsisdn("null");
        } else {
            requestData.setMsisdn("null");
            requestData.setIccid(Long.parseLong(scanCodeList[1]));
        }
    }

    /**
     * Joins the current time in tens of milliseconds with the initiator number minus its first
     * three characters. For 123456789 ms and number 0341234567 it gives 12345678 followed by
     * 1234567, that is 123456781234567. If the number is missing or shorter than three characters,
     * the exception leads to a toast, the screen backs out and "-1" is returned.
     */
    private String generateMsaId() {
        try {
            String initiatorCut = MSAMadaApplication.getMsisdn().substring(3);
            long timeStamp = System.currentTimeMillis();
            String timeStampCut = timeStamp / 10 + "";
            return (timeStampCut + initiatorCut);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), getString(R.string.blank_msisdn), Toast.LENGTH_SHORT).show();
            logger.error("Generation -- failed -- cause : {}", ex.toString());
            onBackPressed();
            return "-1";
        }
    }
    
    @SuppressLint("ResourceAsColor")
    private void fillFromDossier(Dossier dossier) {
        typeCompte = dossier.getTypeCompte();
        // Any exception from these getters is logged and ignored, leaving the request partly
        // filled; the screen still shows whatever was set.
        try {
            requestData.setMsisdn(dossier.getNumeroAbonne());
            requestData.setIccid(dossier.getIccid());
            requestData.setMsaId(dossier.getMsaId());
        } catch (Exception e) {
            logger.error("Présence de champs invalide dans le dossier. Error message : {}", e.getMessage());
            System.out.println(e);
        }
        iccidText.setText("" + requestData.getIccid());
        msisdnText.setText(requestData.getMsisdn());
        // Here the number is already known and shown, so the search button is relabelled to check
        // it rather than find it.
        searchButton.setText(R.string.check_number);
        nextButton.setEnabled(false);
        nextButton.setBackgroundColor(ContextCompat.getColor(this, R.color.grey));
    }

    @Override
    public void onBackPressed() {
        // Saves the current dossier on every back action whenever one exists, including the back
        // actions triggered by a bad scan or a failed id.
        super.onBackPressed();

        if (dossier != null) {
            MsaManager.getInstance().commitDossier(this);
        }
    }
    
    /**
     * Shows the loading indicator and disables search before the asynchronous call; each outcome
     * below either restores them or leaves the screen.
     */
    private void searchNumber(BodyRequestDataQRScan body) {
    	Call<BodyResponseDataQRScan> call = RestClient.createService().processNumber(body);
        progressBar.setVisibility(View.VISIBLE);
        loadingLabel.setVisibility(View.VISIBLE);
        searchButton.setEnabled(false);
        call.enqueue(new Callback<BodyResponseDataQRScan>() {

            @SuppressLint("ResourceAsColor")
			@Override
            public void onResponse(Call<BodyResponseDataQRScan> call, Response<BodyResponseDataQRScan> response) {
                responseData = response.body();
                if (!response.isSuccessful()) {
                    // if the http request is not success
                	
                    if (response.code() == IConstant.STATUS_CODE_ERROR_SIM) {
                    	
                        // A SIM error replaces this screen: closing the dialog reopens the scan
                        // page with the saved account type, so the loading state is not reset in
                        // this branch.
                        logger.error("Data from WS. method : {}. error : {} : {}", "api/traiter_numero", response.code(), response.message());

                        DialogAction onClose = new DialogAction() {
                            @Override
                            public void doExecute() {
                                Intent intent = new Intent(getApplicationContext(), PageQRCodeActivity.class);
                                intent.putExtra("TYPE_COMPTE", typeCompte);
                                startActivity(intent);
                                finish();
                            }
                        };
                        try {
							MsaManager.getInstance().getUiMessenger().showErrorMessage(ResultQRCode.this, onClose, response.errorBody().string());
						} catch (IOException e) {
							e.printStackTrace();
						}
                        
                    } else { // for error not having a http code 412 ; 501 for example
                        // Other HTTP errors keep the user here and re-enable search so the same
                        // request can be retried.
                        logger.error("Failed to get data from WS. method : {}. error : {} : {}", "api/traiter_numero", response.code(), response.message());
                        try {
							MsaManager.getInstance().getUiMessenger().showErrorMessage(ResultQRCode.this, DialogAction.NO_OP, response.errorBody().string());
						} catch (IOException e) {
							e.printStackTrace();
						}
                        
                        
                        progressBar.setVisibility(View.INVISIBLE);
                        loadingLabel.setVisibility(View.INVISIBLE);
                        searchButton.setEnabled(true);
                    }
                } else {
                    logger.info("Success - Data from WS. method : {}. message : {}", "api/traiter_numero", response.message());
                    logger.info("Info reçu : {}", responseData.toString());
                    // No dossier yet means a fresh scan: a new original dossier is built from the
                    // answer, made current, marked as created with its photos cleared, and saved
                    // at once.
                    if (dossier == null) {
                        dossier= new Dossier();
                        dossier.setOriginal(true);
                        dossier.setCodePays("MG");
                        dossier.setTypeCompte(SubscriptionChoiceActivity.getSelectedAccountType());
                        dossier.setWithNumber(false);
                        dossier.setNumeroAbonne(responseData.getMsisdn());
                        dossier.setIccid(requestData.getIccid());
                        dossier.setMsaId(responseData.getMsaId());
                        dossier.setStatusNumber(responseData.getStatus().getLibelle());
                        dossier.setImsi(responseData.getImsi());
                        MsaManager.getInstance().setDossier(dossier);
                        try {
                            MsaManager.getInstance().changeCurrentStatus(getApplicationContext(), DossierStatusChange.CREATION);
                            PhotoUtils.clearPhotos(dossier);
                        } catch (DaoException e) {
                            e.printStackTrace();
                        }
                        MsaManager.getInstance().commitDossier(ResultQRCode.this);
                    }else {
                        dossier.setNumeroAbonne(responseData.getMsisdn());
                        dossier.setIccid(requestData.getIccid());
                        dossier.setMsaId(responseData.getMsaId());
                        dossier.setStatusNumber(responseData.getStatus().getLibelle());
                        dossier.setImsi(responseData.getImsi());
                    }
                        // Shown after every successful search, whether the dossier was new or
                        // updated.
                        MsaManager.getInstance().getUiMessenger().showErrors(ResultQRCode.this, DialogAction.NO_OP, new FormattedMessage(R.string.warning_title), new FormattedMessage(R.string.warning_subscription_not_finalised));
                    // A changed number resets the dossier only when it came from a stored dossier
                    // rather than a scan, or when it is in error. Its files are deleted, PM and
                    // RAS attachments are renamed, and it goes back to incomplete. A fresh scan
                    // always differs from "null" but skips this unless its state is error.
                    if(!originalMsisdn.equals(responseData.getMsisdn())) {
                    	if((scanResult == null || dossier.getEtat() == EtatDossier.ERREUR)){
                    		Wizard.deleteDossierFiles(dossier);
                    		MsaManager.getInstance().getUiMessenger().showSuccessMessage(ResultQRCode.this,DialogAction.NO_OP,getString(R.string.new_msisdn));
	                        if(dossier.getTypeCompte().equals(TypeCompte.PM) ||
	                           dossier.getTypeCompte().equals(TypeCompte.RAS)                            
	                        ) {
	                        	// Whi only rename pj where pj is PM and RAS
	                            logger.info("Rename all the PJ of {} to the new msisdn number {}", originalMsisdn, dossier.getNumeroAbonne());
	                            renameAttachments(dossier);
	                        }
	                        dossier.setEtat(EtatDossier.INCOMPLET);
                    	}
                    }

                    // Reveals the returned number, enables next and locks search so the result
                    // cannot be requested twice.
                    msisdnLabel.setVisibility(View.VISIBLE);
                    msisdnText.setVisibility(View.VISIBLE);
                    nextButton.setEnabled(true);
                    nextButton.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.btn_green));
                    searchButton.setEnabled(false);
                    searchButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
                    msisdnText.setText(responseData.getMsisdn());
                    progressBar.setVisibility(View.INVISIBLE);
                    loadingLabel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<BodyResponseDataQRScan> call, Throwable t) {
                // Network or conversion failure: the user stays here with search re-enabled.
                logger.error("Failed to get data from WS . method : {}. error : {}", "api/traiter_numero", t.getMessage());
                MsaManager.getInstance().getUiMessenger().showErrorMessage(ResultQRCode.this, DialogAction.NO_OP, getString(R.string.error_call_webservice_introuvable));
                progressBar.setVisibility(View.INVISIBLE);
                loadingLabel.setVisibility(View.INVISIBLE);
                searchButton.setEnabled(true);
            }
        });

    }

	/**
	 * For each photo type with an existing file, replaces the original number in the file name
	 * with the new one, renames the file in the same folder and records the new file on the
	 * dossier. A name containing 0341111111 gets 0342222222 in that place when the number changes
	 * so; a name without the old number keeps its name.
	 */
	private void renameAttachments(Dossier dossier) {
		for(TypePhoto type: TypePhoto.values()) {
			File file = PhotoUtils.getExistingPhotoFile(dossier, type.getFileNameSuffix());
			if (file != null) {
				String formattedSuffix = file.getName().replace(originalMsisdn, dossier.getNumeroAbonne());
				File newFile = new File(file.getParent(), formattedSuffix);
                file.renameTo(newFile);
                PhotoUtils.setPhotoFile(dossier, type.getFileNameSuffix(), newFile);
			}
		}
	}

}
