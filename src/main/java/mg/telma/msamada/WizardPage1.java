/*
 * Collects and checks the subscriber data of a dossier (account number, identity document, names,
 * dates, address, contact, email, IMEI and, for PM accounts, legal-entity fields), showing or
 * hiding form rows by account type and identity type. onCreate finds the views, fills the
 * spinners, attaches per-field validation listeners and then applies configureForAccountType.
 * displayDossier copies a Dossier into the fields and updateDossier copies the fields back. Many
 * listeners share the inherited focusedView, and selectedIdentite and dossierValid carry state
 * between callbacks. executeTask validates a clone of the current dossier before handing control
 * to the next DialogAction.
 */
package mg.telma.msamada;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mg.telma.msamada.bean.Civilite;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.SecteurActivite;
import mg.telma.msamada.bean.TypeAdresse;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.TypePieceIdentite;
import mg.telma.msamada.bean.localisation.Commune;
import mg.telma.msamada.bean.localisation.District;
import mg.telma.msamada.bean.localisation.Localite;
import mg.telma.msamada.bean.localisation.Pays;
import mg.telma.msamada.bean.localisation.Region;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.util.TextBitmapFactory;
import mg.telma.msamada.util.Utilitaire;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.FormattedMessage;
import mg.telma.msamada.validation.FormValidator;
import mg.telma.msamada.validation.SpinnerHelper;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard page activity on AbstractWizardPage. Its base classes supply the current dossier, the
 * dialog manager, error display, colorRows, the location spinners with their selected values, and
 * the focusedView field that the listeners here keep updating.
 */
public class WizardPage1 extends AbstractWizardPage {

	private EditText numAbonneEditText;
	private TextView libelleNumAbonneTextView;
	private TableRow typeIdRow;
	private Spinner typePieceIdentiteSpinner;
	private Spinner typePieceAutreSpinner;
	private TableRow idRow;
	private TextView dateDelivranceTextView;
	private TextView dateDelivranceLabelView;

	private TextView dateExpirationTextView;
	private TextView dateExpirationLabelView;

	private EditText numCarteIdentiteEditText;
	private Spinner civiliteSpinner;
	private EditText nomEditText;
	private EditText prenomEditText;
	private TextView dateNaissanceTextView;
	private EditText numContactEditText;
	private Spinner typeAdresseSpinner;
	private Spinner secteurActiviteSpinner;
	private EditText adresseLigne1EditText;
	private EditText adresseLigne2EditText;
	private EditText numPieceIdentiteEditText;
	private TableRow cinRow;
	private TableRow scanImeiRow;
	private EditText emailEditText;
	private TableRow imeiRow;
	private TableRow confirmImeiRow;
	private EditText imeiEditText;
	private EditText confirmImeiEditText;

	/**
	 * Each date field has its own helper, so the three chosen dates stay separate. onCreateDialog
	 * routes by view id to the matching helper, and the identity-type listener clears the issue
	 * and expiry helpers when the type changes.
	 */
	private final DatePickerHelper dateNaissanceHelper = new DatePickerHelper(this);
	private final DatePickerHelper dateDelivranceHelper = new DatePickerHelper(this);
	private final DatePickerHelper dateExpirationHelper = new DatePickerHelper(this);

	/**
	 * Last identity type handled by the type spinner listener. It is still null on the first
	 * selection after creation, so that selection does not wipe the restored dates; only a later
	 * switch to a different type resets them. moveFocus also reads it.
	 */
	private TypePieceIdentite selectedIdentite;

	private final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Starting point for moveFocus, set only through setCurrentFocusedView by the secteur spinner
	 * and region row focus listeners; while it is null, moveFocus does nothing.
	 */
	private View currentFocusView;
	private TableRow autreRow;
	private ImageView imageScanImeiView;

	private TableRow nifRow;
	private TableRow statRow;
	private TableRow rcsRow;
	private TableRow activitePrincipaleRow;

	private TextView libelleStatTextView;
	private Switch switchProcuration;
	private TextView rcsLibelleTextView;
	private TableRow nomPmRow;
	private EditText nomPmEditText;
	private TableRow procurationRow;
	private Switch switchEntiteMorale;
	private TextView nomPmLabelView;
	private TextView prenomPmLabelView;

	private TableRow entiteMoraleRow;
	private TableRow numContactRow;
	private EditText nifEditText;
	private EditText statEditText;
	private EditText rcsEditText;
	private TableRow banqueRow;
	private EditText banqueEditText;
	private EditText activitesPrincipalesEditText;
	private TableRow originalRow;
	private Switch originalSwitch;
	private TableLayout formLayout;
	/**
	 * Created in onCreate with this activity; the scan it starts reports back through
	 * onActivityResult.
	 */
	private IntentIntegrator scanner;
	/**
	 * Scratch value for the right padding of date labels. It is 0 when an asterisk icon is shown
	 * and 20 dp in pixels when no icon is shown, so labels with and without the icon keep the same
	 * width.
	 */
	private int labelPaddingPx;
	private TableRow grossisteRow;
	private TextView grossisteTextView;
	/**
	 * Result of the last full validation in executeTask. It is assigned inside that method's
	 * condition only when the state checks before it pass, so otherwise it keeps its earlier
	 * value. updateDossier branches on it, with the same address handling in both branches.
	 */
	private boolean dossierValid = false;

	/**
	 * Gives the base page the layout to inflate and the id of the TableLayout whose rows this
	 * class adds, removes and recolors.
	 */
	public WizardPage1() throws Exception {
		super(R.layout.wizard_page1, R.id.page1ContentPane);
	}

	/**
	 * Construire l'image de texte (le numéro) à partir du numéro de contact.
	 */
	private BitmapDrawable getNumContactIcon() {
		// Inflates a label layout and renders it as a bitmap through TextBitmapFactory. onCreate
		// sets it as the left drawable of the contact number field, so its text sits inside the
		// field without being part of the typed value; updateDossier adds the "03" prefix
		// separately when saving.
		TextView label = (TextView) layoutInflater.inflate(R.layout.abonne_numcontact, null);
		return (BitmapDrawable) TextBitmapFactory.createDrawable(label);
	}

	private void registerDateListeners() {
		// Binds each date TextView to its own helper. The focus callbacks passed here do nothing,
		// so these calls only tie each view to its picker helper.
		dateNaissanceHelper.bind(this.dateNaissanceTextView,
				new DatePickerHelper.FocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
					}
				});
		dateDelivranceHelper.bind(this.dateDelivranceTextView,
				new DatePickerHelper.FocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
					}
				});
		dateExpirationHelper.bind(this.dateExpirationTextView,
				new DatePickerHelper.FocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
					}
				});
	}

	/**
	 * Opens the zxing barcode scanner; the scanned value comes back in onActivityResult.
	 */
	private void startScan() {
		scanner.initiateScan();
	}

	/**
	 * Shows or hides the required asterisk on the issue and expiry date labels. For a resident
	 * card only the issue label follows datesRequired and the expiry label gets no icon; for any
	 * other type both labels follow datesRequired. A label without an icon gets 20 dp of right
	 * padding in place of the icon's width. The dossier argument is not read.
	 */
	private void updateIdentityIcons(boolean datesRequired, TypePieceIdentite identity,
			Dossier dossier) {
		if (identity == TypePieceIdentite.CARTE_RESIDENT) {
			int drawId = datesRequired ? R.drawable.asterisk : 0;

			dateDelivranceLabelView.setCompoundDrawablesWithIntrinsicBounds(0,
					0, drawId, 0);
			dateExpirationLabelView.setCompoundDrawablesWithIntrinsicBounds(0,
					0, 0, 0);
			labelPaddingPx = 0;
			if (drawId == 0) {
				labelPaddingPx = Utilitaire.convertDpToPx(20, getBaseContext());
			}
			dateDelivranceLabelView.setPadding(0, 0, labelPaddingPx, 0);
			// This padding is 20 raw pixels; it is not converted from dp like labelPaddingPx.
			dateExpirationLabelView.setPadding(0, 0, 20, 0);
		} else {
			int drawId = datesRequired ? R.drawable.asterisk : 0;

			dateDelivranceLabelView.setCompoundDrawablesWithIntrinsicBounds(0,
					0, drawId, 0);
			dateExpirationLabelView.setCompoundDrawablesWithIntrinsicBounds(0,
					0, drawId, 0);
			labelPaddingPx = 0;
			if (drawId == 0) {
				labelPaddingPx = Utilitaire.convertDpToPx(20, getBaseContext());
			}
			dateDelivranceLabelView.setPadding(0, 0, labelPaddingPx, 0);
			dateExpirationLabelView.setPadding(0, 0, labelPaddingPx, 0);
		}
	}

	/**
	 * Attaches a focus-loss check to the EditText with the given id. Empty text gets the required
	 * error and the error background. Non-empty text gets further length checks that depend on the
	 * type chosen in the identity spinner; with the national identity card selected, a CIN text
	 * that is non-empty and not exactly 12 characters sets the CIN length error (11 characters
	 * fail, 12 pass). A field that passes gets its error cleared and defaultColor as background.
	 */
	private void addRequiredFieldValidator(int textViewID, int stringID,
			int errorRequireID, int defaultColor) {
		final EditText editText = (EditText) findViewById(textViewID);

		Resources r = getResources();
		final String label = r.getString(stringID);

		Log.w("CHAMP OBLIGATOIRE ERROR", "NOM CHAMP=>" + label);

		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Pour le champ vide
					if (TextUtils.isEmpty(editText.getText())) {
						// The label text is the format argument of the message, so one string
						// resource serves every required field, each naming its own label.
						editText.setError(r.getString(errorRequireID, label));
						editText.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.error_field));
					} else {
						// Pour le champs cin ou CIN
						// verifier si le type de piece identité est CIN
						// si oui 12 caractere sinon on passe
						if (SpinnerHelper.getSelectedTypePieceIdentite(typePieceIdentiteSpinner) == TypePieceIdentite.CARTE_IDENTITE) {
							String cin = numCarteIdentiteEditText.getText()
									.toString();
							if (cin.length() > 0 && cin.length() != 12) {
								numCarteIdentiteEditText.setError(r
										.getString(R.string.error_cin_length));
								editText.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.error_field));
							} else {
								editText.setError(null);
								editText.setBackgroundColor(defaultColor);
							}
						}
						// Pour le champs id
						else if (SpinnerHelper.getSelectedTypePieceIdentite(typePieceIdentiteSpinner) != TypePieceIdentite.CARTE_RESIDENT) {
							String id = numPieceIdentiteEditText.getText()
									.toString();
							if (id.length() > 0 && id.length() < 7) {
								numPieceIdentiteEditText.setError(r
										.getString(R.string.error_carte_resident_length));
								editText.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.error_field));
							} else {
								editText.setError(null);
								editText.setBackgroundColor(defaultColor);
							}

						}
						// Pour le champs passeport
						else if (SpinnerHelper.getSelectedTypePieceIdentite(typePieceIdentiteSpinner) != TypePieceIdentite.PASSEPORT) {
							String passport = numPieceIdentiteEditText
									.getText().toString();
							if (passport.length() > 0 && passport.length() < 7) {
								numPieceIdentiteEditText.setError(r
										.getString(R.string.error_passeport_length));
								editText.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.error_field));
							} else {
								editText.setError(null);
								editText.setBackgroundColor(defaultColor);
							}

						}

						else {
							editText.setError(null);
							editText.setBackgroundColor(defaultColor);
						}
					}
				}
			}
		});
	}

	/**
	 * Removes the rows an account type does not use and relabels fields. GP, RAS and _2TMV lose
	 * the legal-entity rows and the contact row; RAS and PM get the default country and lose the
	 * procuration, IMEI and original rows; _2TMV shows its preset number read-only with the
	 * wholesaler row; PM relabels the number and name labels and rewires up and down navigation
	 * through the legal-entity fields. Removing a row that is not a child of the layout does
	 * nothing, so overlapping removals are harmless.
	 */
	private void configureForAccountType(TypeCompte type) {
		if ((type.equals(TypeCompte.GP)) || (type.equals(TypeCompte.RAS))
				|| (type.equals(TypeCompte._2TMV))) {
			formLayout.removeView(nifRow);
			formLayout.removeView(statRow);
			formLayout.removeView(rcsRow);
			formLayout.removeView(activitePrincipaleRow);
			formLayout.removeView(nomPmRow);
			formLayout.removeView(entiteMoraleRow);
			formLayout.removeView(banqueRow);
			formLayout.removeView(numContactRow);

			if (type.equals(TypeCompte.RAS)) {
				// changer le libellé numéro abonné en numéro RAS
				libelleNumAbonneTextView.setText(R.string.num_ras);

			}

		}
		if (type.equals(TypeCompte.RAS) || type.equals(TypeCompte.PM)) {
			// Writes to the current dossier itself, not a clone, so these account types start with
			// the default country.
			getCurrentDossier().setPays(defaultPays);
			formLayout.removeView(procurationRow);
			formLayout.removeView(scanImeiRow);

			formLayout.removeView(imeiRow);
			formLayout.removeView(confirmImeiRow);
			formLayout.removeView(originalRow);

		}
		if (type.equals(TypeCompte._2TMV)) {
			// The subscriber number is preset on the dossier for this type, so it is shown and the
			// field is disabled; the wholesaler row is made visible with the dossier's attached
			// wholesaler.
			numAbonneEditText.setText(getCurrentDossier().getNumeroAbonne());
			numAbonneEditText.setEnabled(false);
			grossisteRow.setVisibility(View.VISIBLE);
			grossisteTextView.setText(getCurrentDossier().getGrossisteDeRattachement());
			formLayout.removeView(procurationRow);
			formLayout.removeView(scanImeiRow);

			formLayout.removeView(imeiRow);
			formLayout.removeView(confirmImeiRow);

		}
		if (type.equals(TypeCompte.PM)) {
			libelleNumAbonneTextView.setText(R.string.num_marchand);
			// PM puts the legal entity name and NIF between the subscriber number and the identity
			// number fields in the up/down order used by moveFocus.
			numAbonneEditText.setNextFocusDownId(nomPmEditText.getId());

			// Navigation champ num abonne et nom PM
			nomPmEditText.setNextFocusUpId(numAbonneEditText.getId());

			// Navigation champ nompM et nif
			nomPmEditText.setNextFocusDownId(nifEditText.getId());

			// Navigation champ nif avec nomPM et num abonne
			nifEditText.setNextFocusUpId(nomPmEditText.getId());

			// Navigation champ num CIN avec nomPM et nif
			numCarteIdentiteEditText.setNextFocusUpId(nifEditText.getId());

			// Navigation champ numPiece identité avec nomPM et nif
			numPieceIdentiteEditText.setNextFocusUpId(nifEditText.getId());
			nomPmLabelView.setText(R.string.libelle_nom_pm);
			prenomPmLabelView.setText(R.string.libelle_prenom_Pm);

		}
		// Recolors after the removals so row shading follows only the rows still attached.
		colorRows();
	}

	/**
	 * Renders the abonne_prefix layout as a bitmap. onCreate shows it left of the subscriber
	 * number only for dossiers with a number; for those, updateDossier stores the number with "03"
	 * in front and displayDossier drops two characters before showing it.
	 */
	private BitmapDrawable getBitmapFromText() {
		TextView label = (TextView) layoutInflater.inflate(R.layout.abonne_prefix, null);
		return (BitmapDrawable) TextBitmapFactory.createDrawable(label);
	}

	/**
	 * Runs the full dossier validation, appending messages to errors, and also the photo check
	 * from WizardPage2 when the target page is null or WizardPage3. The &= operator does not
	 * short-circuit, so the photo check runs even after a failed dossier check and errors gathers
	 * messages from both. The result is true only if every check that ran passed.
	 */
	public static boolean validateDossierForPage(Context context,
			List<FormattedMessage> errors, Dossier dossier,
			Class<? extends AbstractWizardPage> targetPageClass) {
		boolean valid = FormValidator.validateDossier(context, errors, dossier);
		Log.v("SOUSCR :", "here");
		if (targetPageClass == null || WizardPage3.class.equals(targetPageClass)) {
			// the photos are checked too when no page or the last page is given
			valid &= WizardPage2.checkAllPhotos(context, errors, dossier);
		}
		return valid;
	}

	/**
	 * Asks before going on when the last name is filled, the first name is blank and the last name
	 * does not end with a period. Yes copies the last name into the first-name field, clears
	 * prenoms on the dossier passed in and runs next; No puts focus back on the first-name field
	 * and does not run next. In every other case next runs at once. E.g. nom "Abc" with an empty
	 * prenom shows the dialog, while "Abc." skips it.
	 */
	private void confirmEmptyPrenom(final DialogAction next, final Dossier dossier) {
		String prenom = prenomEditText.getText().toString().trim();
		final String nom = nomEditText.getText().toString().trim();
		boolean showDialog = !StringUtils.isBlank(nom) && StringUtils.isBlank(prenom) && !nom.endsWith(".") ;
		if (showDialog) {
			DialogAction yesAction = new DialogAction() {
				@Override
				public void doExecute() {
					prenomEditText.setText(nom);
					dossier.setPrenoms(null);
					next.execute();
				}
			};
			DialogAction noAction = new DialogAction() {

				@Override
				public void doExecute() {
					prenomEditText.requestFocus();
				}
			};
			getDialogManager().showYesNo(this, yesAction, noAction,
					R.string.confirmer_aucun_prenom, nom);
		}

		if (!showDialog) {
			next.execute();
		}
	}

	/**
	 * Copies the fields into a clone of the current dossier and validates that clone. For PM,
	 * updateDossier leaves the raw contact text, so "03" is prefixed here: a field holding
	 * 12345678 becomes 0312345678. Full validation runs only when the state is none of the six
	 * listed states; for those states errors stays empty and the flow goes straight to the
	 * first-name confirmation.
	 */
	@Override
	public void executeTask(DialogAction next, int targetIndex,
			Class<? extends AbstractWizardPage> targetPageClass) {
		List<FormattedMessage> errors = new ArrayList<FormattedMessage>();
		Dossier currentDossier = (Dossier) getCurrentDossier().clone();
		updateDossier(currentDossier);
		
		if (currentDossier.getTypeCompte().equals(TypeCompte.PM)){
			currentDossier.setNumeroContact("03"+currentDossier.getNumeroContact());
		}
		
		if (!currentDossier.getEtat().equals(EtatDossier.EN_ATTENTE)
				&& !currentDossier.getEtat().equals(EtatDossier.EN_COURS)
				&& !currentDossier.getEtat().equals(EtatDossier.ENVOYE)
				&& !currentDossier.getEtat().equals(EtatDossier.CERTIFIE)
				&& !currentDossier.getEtat().equals(EtatDossier.ERREUR)
				&& !currentDossier.getEtat().equals(
						EtatDossier.PJ_EN_COURS_ENVOIE)
				&& (dossierValid = validateDossierForPage(this, errors, currentDossier,
					targetPageClass))) {
			// After a successful validation the address is joined again from the two lines, with a
			// hyphen between them when line two is not empty.
			String champ1=adresseLigne1EditText.getText().toString();
			String champ2=adresseLigne2EditText.getText().toString();
			if(adresseLigne2EditText.length()>0) currentDossier.setAdresse(champ1+"-"+champ2);	
			else currentDossier.setAdresse(adresseLigne1EditText.getText().toString());
		}
		// showErrors reports whether any message was collected; only a pass with no messages goes
		// on to confirmEmptyPrenom, which then runs next.
		boolean hasErrors = showErrors(errors);
		if (!hasErrors) {
			confirmEmptyPrenom(next, currentDossier);
		}
	}

	/**
	 * Handles the up and down buttons; any view other than upButton counts as down. Up from the
	 * last name goes to the identity number field that matches selectedIdentite. Down from the
	 * subscriber number goes to the CIN field or the other-ID field according to the dossier's
	 * stored type, then follows nextFocusDown when the legal-entity name field has a parent. Every
	 * other case follows the view's nextFocusUp or nextFocusDown id, and an EditText target also
	 * gets the soft keyboard.
	 */
	public void moveFocus(View view) {
		// On a que 2 boutons donc pas besoin de savoir
		View nextView = null;
		if (currentFocusView == null) {
			return;
		}
		if (view.getId() == R.id.upButton) {
			if (currentFocusView == nomEditText) {
				nextView = numCarteIdentiteEditText;
				if (TypePieceIdentite.CARTE_IDENTITE != selectedIdentite) {
					nextView = numPieceIdentiteEditText;
				}
			} else {
				nextView = findViewById(currentFocusView.getNextFocusUpId());
			}
		} else {
			if (currentFocusView == numAbonneEditText) {
				Dossier dossier = getCurrentDossier();
				nextView = numCarteIdentiteEditText;
				if ((dossier.getTypePieceIdentite() != null)
						&& (!dossier
								.getTypePieceIdentite()
								.getLabel()
								.equals(TypePieceIdentite.CARTE_IDENTITE
										.getLabel()))) {
					nextView = numPieceIdentiteEditText;
				}
				if (nomPmEditText.getParent() != null) {
					nextView = findViewById(currentFocusView
							.getNextFocusDownId());
				}
			} else {
				nextView = findViewById(currentFocusView.getNextFocusDownId());
			}
		}
		if (nextView != null) {
			nextView.requestFocus();
			if ((nextView instanceof EditText)
					&& ((nextView != dateNaissanceTextView)
							|| (nextView != dateDelivranceTextView) || (nextView != dateExpirationTextView))) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(nextView, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	/**
	 * parseActivityResult returns null for results that are not zxing scans, and those go to the
	 * base class. A scan that returned content sets both imei and confirmImei on the current
	 * dossier, so the two always agree after a scan; a cancelled scan, with null contents, changes
	 * nothing. The IMEI EditTexts are not touched here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);
		if (scanResult != null) {
			String imei = null;
			if (scanResult.getContents() != null) {
				imei = scanResult.getContents();
				getCurrentDossier().setImei(imei);
				getCurrentDossier().setConfirmImei(imei);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Builds the page: finds the views, fills the spinners, installs validation and focus
	 * listeners, then applies the account-type layout. Order matters: views must be found before
	 * configureForAccountType and colorRows use them, and layoutInflater is assigned before the
	 * prefix icons are built from it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		scanner = new IntentIntegrator(this);

		formLayout = (TableLayout) findViewById(R.id.page1ContentPane);
		cinRow = (TableRow) findViewById(R.id.cinRow);
		idRow = (TableRow) findViewById(R.id.idRow);
		autreRow = (TableRow) findViewById(R.id.tableRowAutre);
		switchEntiteMorale = (Switch) findViewById(R.id.switchEntiteMorale);
		switchProcuration = (Switch) findViewById(R.id.switchProcuration);
		numAbonneEditText = (EditText) findViewById(R.id.numAbonneEditText);
		typePieceIdentiteSpinner = (Spinner) findViewById(R.id.typePieceIdentiteSpinner);
		typePieceAutreSpinner = (Spinner) findViewById(R.id.typePieceAutre);
		dateDelivranceTextView = (TextView) findViewById(R.id.dateDelivranceTV);
		// Date expiration
		dateExpirationTextView = (TextView) findViewById(R.id.dateExpirationTV);
		numCarteIdentiteEditText = (EditText) findViewById(R.id.numCarteIdentiteEditText);
		numPieceIdentiteEditText = (EditText) findViewById(R.id.numPieceIdentiteEditText);
		civiliteSpinner = (Spinner) findViewById(R.id.civiliteSpinner);
		nomEditText = (EditText) findViewById(R.id.nomEditText);
		prenomEditText = (EditText) findViewById(R.id.prenomEditText);
		dateNaissanceTextView = (TextView) findViewById(R.id.dateNaissanceTextView);
		numContactEditText = (EditText) findViewById(R.id.numContactEditText);
		typeAdresseSpinner = (Spinner) findViewById(R.id.typeAdresseSpinner);
		adresseLigne1EditText = (EditText) findViewById(R.id.adresseLigne1);
		adresseLigne2EditText = (EditText) findViewById(R.id.adresseLigne2);
		imeiEditText = (EditText) findViewById(R.id.imei);
		confirmImeiEditText = (EditText) findViewById(R.id.confirmImei);
		imageScanImeiView = (ImageView) findViewById(R.id.imageScanImei);
		secteurActiviteSpinner = (Spinner) findViewById(R.id.secteurActiviteSpinner);
		emailEditText = (EditText) findViewById(R.id.email);
		libelleNumAbonneTextView = (TextView) findViewById(R.id.libelle_num_abonne);
		libelleStatTextView = (TextView) findViewById(R.id.libelleStat);
		rcsLibelleTextView = (TextView) findViewById(R.id.rcsLibelleText);

		dateExpirationLabelView = (TextView) findViewById(R.id.dateExpirationLabel);
		dateDelivranceLabelView = (TextView) findViewById(R.id.dateDelivranceLabel);
		// Default padding of 20 dp in pixels, the width given to date labels without an asterisk.
		labelPaddingPx = Utilitaire.convertDpToPx(20, getBaseContext());

		grossisteTextView = (TextView) findViewById(R.id.grossiste);

		/* recuperation des composants de la localisation */

		regionSpinner = (Spinner) findViewById(R.id.regionsSpinner);
		districtSpinner = (Spinner) findViewById(R.id.districtsSpinner);
		communeSpinner = (Spinner) findViewById(R.id.communesSpinner);
		localiteSpinner = (Spinner) findViewById(R.id.localitesSpinner);

		regionRow = (TableRow) findViewById(R.id.regionsTR);
		districtRow = (TableRow) findViewById(R.id.districtsTR);
		communeRow = (TableRow) findViewById(R.id.communesTR);
		localiteRow = (TableRow) findViewById(R.id.localitesTR);
		// The location spinners and rows are inherited fields found just above; setupSpinners
		// fills them. A DaoException is only printed, so the page still opens with whatever the
		// spinners hold.
		try {
			setupSpinners();
		} catch (DaoException e1) {
			e1.printStackTrace();
		}

		typeIdRow = (TableRow) findViewById(R.id.typeIdTR);
		nomPmRow = (TableRow) findViewById(R.id.nomPMTR);
		nifRow = (TableRow) findViewById(R.id.nifTR);
		statRow = (TableRow) findViewById(R.id.statTR);
		activitePrincipaleRow = (TableRow) findViewById(R.id.activitePrincipaleTR);
		rcsRow = (TableRow) findViewById(R.id.rcsTR);
		banqueRow = (TableRow) findViewById(R.id.banqueTR);
		entiteMoraleRow = (TableRow) findViewById(R.id.entiteMoraleTR);
		numContactRow = (TableRow) findViewById(R.id.numContactTR);

		nomPmEditText = ((EditText) findViewById(R.id.nomPM));
		nifEditText = ((EditText) findViewById(R.id.nif));
		statEditText = ((EditText) findViewById(R.id.statEditText));
		rcsEditText = ((EditText) findViewById(R.id.rcsEditText));
		banqueEditText = ((EditText) findViewById(R.id.banqueEditText));
		activitesPrincipalesEditText = ((EditText) findViewById(R.id.activitesPrincipalesEditText));

		numContactEditText = ((EditText) findViewById(R.id.numContactEditText));

		nomPmLabelView = ((TextView) findViewById(R.id.TextView05));
		prenomPmLabelView = ((TextView) findViewById(R.id.TextView06));

		switchEntiteMorale = (Switch) findViewById(R.id.switchEntiteMorale);
		switchProcuration = (Switch) findViewById(R.id.switchProcuration);
		originalSwitch = (Switch) findViewById(R.id.originalSwicth);

		procurationRow = (TableRow) findViewById(R.id.procurationTR);
		scanImeiRow = (TableRow) findViewById(R.id.scanImeiTR);
		imeiRow = (TableRow) findViewById(R.id.imeiTR);
		confirmImeiRow = (TableRow) findViewById(R.id.confirmImeiTR);
		originalRow = (TableRow) findViewById(R.id.originalTR);
		grossisteRow = (TableRow) findViewById(R.id.grossisteTR);

		originalSwitch.setEnabled(true);
		// The RCS row starts detached; the legal-entity switch listener inserts it right after the
		// STAT row when checked.
		formLayout.removeView(rcsRow);
		colorRows();

		// No field counts as focused yet; for an incomplete dossier displayDossier falls back to
		// the subscriber number when focusedView is still null.
		focusedView = null;

		registerDateListeners();

		// Clone used to choose the account-type branches below and as the target the email
		// listener fills before validating, so the email check writes into this copy and not into
		// the current dossier.
		final Dossier dossierCopy = (Dossier) getCurrentDossier().clone();

		final List<TypePieceIdentite> identites = new ArrayList<TypePieceIdentite>();
		identites.add(TypePieceIdentite.CARTE_IDENTITE);
		identites.add(TypePieceIdentite.PASSEPORT);
		identites.add(TypePieceIdentite.CARTE_RESIDENT);

		if (dossierCopy.getTypeCompte().equals(TypeCompte.GP)) {

			identites.add(TypePieceIdentite.AUTRE);
		}

		// PM gets a list without the passport, RAS one without the AUTRE entry, and other types
		// the full enum. PM code paths read this spinner with getFilteredTypePieceIdentite instead
		// of getSelectedTypePieceIdentite.
		if (dossierCopy.getTypeCompte().equals(TypeCompte.PM)) {
			SpinnerHelper.populateSpinnerWithoutPasseport(this,
					typePieceIdentiteSpinner, TypePieceIdentite.class, false);
		} else {
			if (dossierCopy.getTypeCompte().equals(TypeCompte.RAS)) {
				SpinnerHelper.populateSpinnerWithoutAutre(this,
						typePieceIdentiteSpinner, TypePieceIdentite.class,
						false);

			} else {
				SpinnerHelper.populateSpinner(this, typePieceIdentiteSpinner,
						TypePieceIdentite.class);

			}
		}

		// Secondary list of identity types used when AUTRE is chosen; updateDossier reads it with
		// getShiftedTypePieceIdentite.
		SpinnerHelper.populateSpinnerWithAutre(this, typePieceAutreSpinner,
				TypePieceIdentite.class);
		// Position 0 of these option spinners stands for no choice: displayDossier maps a null
		// value to 0 and enum ordinal n to position n+1.
		SpinnerHelper.populateSpinnerWithOptions(this, civiliteSpinner,
				Civilite.class, true);
		civiliteSpinner.setPromptId(R.string.select);
		SpinnerHelper.populateSpinnerWithOptions(this, typeAdresseSpinner,
				TypeAdresse.class, true);
		typeAdresseSpinner.setPromptId(R.string.select);
		SpinnerHelper.populateSpinnerWithOptions(this, secteurActiviteSpinner,
				SecteurActivite.class, true);
		secteurActiviteSpinner.setPromptId(R.string.select);

		layoutInflater = getLayoutInflater();

		// Image du préfixe
		if (dossierCopy.isWithNumber()) {
			numAbonneEditText.setCompoundDrawablesWithIntrinsicBounds(
					getBitmapFromText(), null, null, null);
		}
		numContactEditText.setCompoundDrawablesWithIntrinsicBounds(
				getNumContactIcon(), null, null, null);
		// Numéro abonné + Numéro contact entering test
		Log.v("NUM ABONNE : ", numAbonneEditText.getText().toString());
		Log.v("NUM CONTACT : ", numContactEditText.getText().toString());

		// The STAT label always carries the asterisk; 0 dp converts to 0 pixels, so no extra
		// padding is added.
		libelleStatTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.asterisk, 0);
		labelPaddingPx = 0;
		labelPaddingPx = Utilitaire.convertDpToPx(0, getBaseContext());
		libelleStatTextView.setPadding(0, 0, labelPaddingPx, 0);

		// Colors read once and captured by the listeners below: valid fields and text go back to
		// the alternate color, option spinners to the normal one.
		final int alternateBackgroundColor = getResources().getColor(
				R.color.fieldAlternateBackground);
		final int normalBackgroundColor = getResources().getColor(
				R.color.fieldNormalBackground);

		// On focus loss, copies every field into dossierCopy and validates only its email. An
		// invalid address gets the error text and the error background; a valid one clears the
		// error but keeps the background, and colorRows then repaints.
		emailEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					updateDossier(dossierCopy); // Mise à jour du dossier avant
												// la validation
					List<FormattedMessage> errors = new ArrayList<FormattedMessage>();
					if (!FormValidator.validateDossierEmail(WizardPage1.this,
							dossierCopy, errors)) {
						Resources r = getResources();
						emailEditText.setError(r
								.getString(R.string.error_invalid_email));
						emailEditText.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.error_field));
					} else {
						emailEditText.setError(null);
					}
				}
				colorRows();
			}
		});

		// With a number, typed length is capped at TAILLE_NUM_ABONNE_NO_PREFIX because the "03"
		// prefix is shown as an icon and added only by updateDossier.
		if (dossierCopy.isWithNumber()) {
			numAbonneEditText.setFocusable(true);
			numAbonneEditText.setFocusableInTouchMode(true);

			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(IConstant.TAILLE_NUM_ABONNE_NO_PREFIX);
			numAbonneEditText.setFilters(filterArray);

			numAbonneEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					Editable numAbonne = numAbonneEditText.getText();
					Resources r = getResources();
					if (!hasFocus) {
						if (!focusedView.equals(numAbonneEditText)) {
							if (TextUtils.isEmpty(numAbonneEditText.getText())) {
								numAbonneEditText
										.setError(r.getString(R.string.error_num_abonne_required));
								numAbonneEditText.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.error_field));
							} else if (numAbonne.length() != IConstant.TAILLE_NUM_ABONNE_NO_PREFIX) {
								numAbonneEditText
										.setError(r.getString(R.string.error_num_abonne_10_car));
								numAbonneEditText.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.error_field));
							} else {
								numAbonneEditText.setError(null);
								numAbonneEditText
										.setBackgroundColor(alternateBackgroundColor);
							}
						} else {
							focusedView = numAbonneEditText;
						}
					} else {
						focusedView = numAbonneEditText;
					}
					colorRows();
				}
			});
		} else {
			// Without a number the same rules apply on focus loss: empty gives the required error,
			// any length other than TAILLE_NUM_ABONNE_NO_PREFIX gives the length error, and the
			// exact length clears the error and restores the alternate background. Gaining focus
			// records this field in focusedView.
			numAbonneEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					Editable numAbonneEdit = numAbonneEditText.getText();
					Resources r = getResources();
					if (!hasFocus) {
						if (TextUtils.isEmpty(numAbonneEditText.getText())) {
							numAbonneEditText.setError(r
									.getString(R.string.error_num_abonne_required));
							numAbonneEditText.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.error_field));
						} else if (numAbonneEdit.length() != IConstant.TAILLE_NUM_ABONNE_NO_PREFIX) {
							numAbonneEditText
									.setError(r.getString(R.string.error_num_abonne_10_car));
							numAbonneEditText.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.error_field));
						} else {
							numAbonneEditText.setError(null);
							numAbonneEditText
									.setBackgroundColor(alternateBackgroundColor);
						}
					} else {
						focusedView = numAbonneEditText;
					}
					colorRows();
				}
			});
		}

		// On gain or loss, clears whatever holds focus and records this field in focusedView
		// before recoloring.
		numPieceIdentiteEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				View current = getCurrentFocus();
				if (current != null)
					current.clearFocus();
				focusedView = numPieceIdentiteEditText;
				colorRows();
			}
		});

		numCarteIdentiteEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				View current = getCurrentFocus();
				if (current != null)
					current.clearFocus();
				focusedView = numCarteIdentiteEditText;
				colorRows();
			}
		});

		nomPmEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		nifEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		// On focus loss STAT must hold exactly TAILLE_STAT characters; empty and wrong-length text
		// get separate messages and the error background, and a correct length restores the
		// alternate color.
		statEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.e("state", " champSTAT onfocus change");
				Editable stat = statEditText.getText();
				Resources r = getResources();
				if (!hasFocus) {
					if (TextUtils.isEmpty(statEditText.getText())) {
						statEditText
								.setError(r.getString(R.string.error_stat_required_2));
						statEditText.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.error_field));
					} else if (stat.length() != IConstant.TAILLE_STAT) {
						statEditText.setError(r
								.getString(R.string.error_stat_17_car_2));
						statEditText.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.error_field));
					} else {
						statEditText.setError(null);
						statEditText.setBackgroundColor(alternateBackgroundColor);
					}
				} else {
					focusedView = statEditText;
				}
				colorRows();
			}
		});

		// Only an empty RCS is flagged, and its background is left unchanged.
		rcsEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Resources r = getResources();
				if (!hasFocus) {
					if (TextUtils.isEmpty(rcsEditText.getText())) {
						rcsEditText
								.setError(r.getString(R.string.error_rcs_required));
					}
				} else {
					focusedView = rcsEditText;
				}
			}
		});
		// Checking inserts the RCS row at the STAT row's current index plus one; unchecking
		// detaches it and empties its text, so updateDossier then stores an empty RCS.
		switchEntiteMorale
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						int statLocation = formLayout.indexOfChild(statRow);

						if (isChecked) {
							formLayout.addView(rcsRow, statLocation + 1);
						} else {
							formLayout.removeView(rcsRow);
							rcsEditText.setText("");
						}
						colorRows();
					}
				});

		activitesPrincipalesEditText
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						Resources r = getResources();
						if (!hasFocus) {
							if (TextUtils.isEmpty(activitesPrincipalesEditText.getText())) {
								activitesPrincipalesEditText.setError(r
										.getString(R.string.error_activitesPrincipales));
							}
						} else {
							focusedView = activitesPrincipalesEditText;
						}
					}
				});

		// Typed contact length is capped at TAILLE_NUM_CONTACT; the "03" prefix is only added when
		// the dossier is saved.
		numContactEditText.setFocusable(true);
		numContactEditText.setFocusableInTouchMode(true);

		// Ajout filtre pour le champs num contact de 8 caractère

		InputFilter[] numContactArray = new InputFilter[1];
		numContactArray[0] = new InputFilter.LengthFilter(IConstant.TAILLE_NUM_CONTACT);
		numContactEditText.setFilters(numContactArray);

		numContactEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Editable numContactEdit = numContactEditText.getText();
				Resources r = getResources();

				if (!hasFocus) {
					if (!focusedView.equals(numContactEditText)) {
						if (TextUtils.isEmpty(numContactEditText.getText())) {
							numContactEditText
									.setError(r.getString(R.string.error_empty_numcontact));
							numContactEditText.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.error_field));
						} else if ((numContactEdit.length() > 0)
								&& (numContactEdit.length() != IConstant.TAILLE_NUM_CONTACT)) {
							numContactEditText
									.setError(r.getString(R.string.error_num_abonne_10_car));
							numContactEditText.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.error_field));
						} else {
							numContactEditText.setError(null);
							numContactEditText
									.setBackgroundColor(alternateBackgroundColor);
						}
					} else {
						focusedView = numContactEditText;
					}
				} else {
					focusedView = numContactEditText;
				}
				colorRows();
			}
		});

		// Reads the identity type (the filtered reader for PM). A real change of type clears the
		// issue and expiry dates on both helpers and on the current dossier. The rows are then
		// swapped, each inserted just after the type row: AUTRE shows the secondary type row with
		// the generic ID row after it, the national identity card shows only the CIN row, and any
		// other type only the generic ID row, the only case whose dates are marked required.
		typePieceIdentiteSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adview, View row,
							int position, long id) {

						TypePieceIdentite identity;
						if (getCurrentDossier().getTypeCompte().equals(
								TypeCompte.PM)) {
							identity = SpinnerHelper.getFilteredTypePieceIdentite(typePieceIdentiteSpinner);
						} else {
							identity = SpinnerHelper.getSelectedTypePieceIdentite(typePieceIdentiteSpinner);
						}

						if ((selectedIdentite != null)
								&& (selectedIdentite != identity)) {
							dateDelivranceHelper.setDate(null);
							dateExpirationHelper.setDate(null);
							getCurrentDossier().setDateDelivranceID(null);
							getCurrentDossier().setDateExpirationID(null);

						}
						selectedIdentite = identity;

						// Taken before any add or remove, so the inserts below use the type row's
						// position at that moment.
						int typePieceIdentiteIndex = formLayout
								.indexOfChild(typeIdRow);
						if (identity == TypePieceIdentite.AUTRE) {
							// A row is added only when it has no parent, because adding a view
							// that already has a parent throws.
							if (autreRow.getParent() == null) {
								formLayout
										.addView(autreRow, typePieceIdentiteIndex + 1);
							}
							if (cinRow.getParent() == formLayout) {
								formLayout.removeView(cinRow);
							}

							if (idRow.getParent() == null) {
								formLayout.addView(idRow,
										formLayout.indexOfChild(autreRow) + 1);
							}
							updateIdentityIcons(false, identity,
									getCurrentDossier());
						} else {

							formLayout.removeView(autreRow);
							if (TypePieceIdentite.CARTE_IDENTITE == identity) {

								if (idRow.getParent() == formLayout) {
									formLayout.removeView(idRow);
								}
								if (cinRow.getParent() == null) {
									formLayout.addView(cinRow,
											typePieceIdentiteIndex + 1);
								}
								updateIdentityIcons(false, identity,
										getCurrentDossier());
							} else {

								if (cinRow.getParent() == formLayout) {
									formLayout.removeView(cinRow);
								}
								if (idRow.getParent() == null) {
									formLayout
											.addView(idRow, typePieceIdentiteIndex + 1);
								}
								updateIdentityIcons(true, identity,
										getCurrentDossier());
							}
						}

						// With the AUTRE row detached, NIF moves down to the CIN field; with it
						// attached, NIF moves down to the generic ID field. STAT moves down to the
						// CIN field in both cases.
						if (autreRow.getParent() == null) {
							// Navigation champ nif et Num CIN
							nifEditText
									.setNextFocusDownId(numCarteIdentiteEditText
											.getId());

							// Navigation champ Stat et Num CIN
							statEditText.setNextFocusDownId(numCarteIdentiteEditText
									.getId());
						} else {
							// Navigation champ nif et Id
							nifEditText
									.setNextFocusDownId(numPieceIdentiteEditText
											.getId());

							// Navigation champ Stat et CIN
							statEditText.setNextFocusDownId(numCarteIdentiteEditText
									.getId());
						}

						View current = getCurrentFocus();
						if (current != null)
							current.clearFocus();
						focusedView = typePieceIdentiteSpinner;
						colorRows();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		civiliteSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The tag holds the position displayDossier last restored, 0 when the
						// dossier had no value. So position 0 is flagged only when a value had
						// been stored: tag "2" with position 0 gets the error background, while
						// tag "0" keeps the normal color.
						if ((civiliteSpinner.getSelectedItemPosition() == 0)
								&& (Integer.parseInt(civiliteSpinner.getTag()
										.toString()) != 0)) {
							civiliteSpinner.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.error_field));
						} else {
							civiliteSpinner.setBackgroundColor(normalBackgroundColor);
						}
						View current = getCurrentFocus();
						if (current != null) {
							current.clearFocus();
							civiliteSpinner.setFocusableInTouchMode(true);
							focusedView = civiliteSpinner;
							focusedView.requestFocus();
						}
						colorRows();
					}

					public void onNothingSelected(AdapterView<?> parent) {
						View current = getCurrentFocus();
						if (current != null) {
							current.clearFocus();
						}
					}
				});

		typeAdresseSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Same rule as for civilite: position 0 is flagged only when the tag shows
						// a value had been restored.
						if ((typeAdresseSpinner.getSelectedItemPosition() == 0)
								&& (Integer.parseInt(typeAdresseSpinner.getTag()
										.toString()) != 0)) {
							typeAdresseSpinner.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.error_field));
						} else {
							typeAdresseSpinner.setBackgroundColor(normalBackgroundColor);
						}
						View current = getCurrentFocus();
						if (current != null) {
							current.clearFocus();
							typeAdresseSpinner.setFocusableInTouchMode(true);
							focusedView = typeAdresseSpinner;
							focusedView.requestFocus();
						}
						colorRows();
					}

					public void onNothingSelected(AdapterView<?> parent) {
						View current = getCurrentFocus();
						if (current != null) {
							current.clearFocus();
						}
					}
				});

		typeAdresseSpinner.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		// Gaining focus clears the current focus and records this spinner both as focusedView and
		// as the moveFocus start.
		secteurActiviteSpinner.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					View current = getCurrentFocus();
					if (current != null)
						current.clearFocus();
					focusedView = secteurActiviteSpinner;
					setCurrentFocusedView(v);
				}
			}
		});

		civiliteSpinner.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		secteurActiviteSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Same tag rule as the other option spinners; the tag is set by
						// displayDossier.
						if ((secteurActiviteSpinner.getSelectedItemPosition() == 0)
								&& (Integer.parseInt(secteurActiviteSpinner.getTag()
										.toString()) != 0)) {
							secteurActiviteSpinner
									.setBackgroundDrawable(getResources().getDrawable(
											R.drawable.error_field));
						} else {
							secteurActiviteSpinner
									.setBackgroundColor(normalBackgroundColor);
						}
						View current = getCurrentFocus();
						if (current != null) {
							current.clearFocus();
							civiliteSpinner.setFocusableInTouchMode(true);
							focusedView = civiliteSpinner;
						}
						colorRows();
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// The identity-number fields return to the alternate color when they pass; the name and
		// the first address line return to the normal color.
		addRequiredFieldValidator(R.id.numCarteIdentiteEditText,
				R.string.num_cin, R.string.error_field_required,
				alternateBackgroundColor);
		addRequiredFieldValidator(R.id.numPieceIdentiteEditText,
				R.string.num_piece_identite, R.string.error_field_required,
				alternateBackgroundColor);

		addRequiredFieldValidator(R.id.nomEditText, R.string.nom,
				R.string.error_field_required, normalBackgroundColor);
		addRequiredFieldValidator(R.id.adresseLigne1, R.string.adresse_un,
				R.string.error_adress_required, normalBackgroundColor);

		// Runs on each text change, but only while the field has focus, so text set while it has
		// no focus raises no error. Empty text, or text that after lowercasing and trimming is
		// exactly lot, a cote de or pres de, gets the address-content error: "  Lot " is rejected,
		// "Lot 12" is accepted.
		TextWatcher textWatcherAdresse1 = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				Resources resources = getResources();
				if (adresseLigne1EditText.hasFocus()) {
					if (TextUtils.isEmpty(adresseLigne1EditText.getText())) {
						adresseLigne1EditText
								.setError(resources
										.getString(R.string.error_adress_required));
						adresseLigne1EditText.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.error_field));
					} else if (adresseLigne1EditText.getText().toString()
							.toLowerCase().trim().equals("lot")
							|| adresseLigne1EditText.getText().toString()
									.toLowerCase().trim()
									.equals("a cote de")
							|| adresseLigne1EditText.getText().toString()
									.toLowerCase().trim().equals("pres de")) {
						adresseLigne1EditText
								.setError(resources
										.getString(R.string.error_adresse_content));
						adresseLigne1EditText.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.error_field));
					} else {
						adresseLigne1EditText.setError(null);
						adresseLigne1EditText
								.setBackgroundColor(alternateBackgroundColor);
					}
				}
				colorRows();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		adresseLigne1EditText.addTextChangedListener(textWatcherAdresse1);

		adresseLigne1EditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				colorRows();
			}
		});

		adresseLigne2EditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				colorRows();
			}
		});

		// Unlike line one, this check runs whether or not the field has focus, and empty text
		// passes; the same generic words are compared in their accented spellings.
		TextWatcher textWatcherAdresse2 = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				Resources resources = getResources();

				if (adresseLigne2EditText.getText().toString().toLowerCase()
						.trim().equals("lot")
						|| adresseLigne2EditText.getText().toString()
								.toLowerCase().trim().equals("a c\u00f4t\u00e9 de")
						|| adresseLigne2EditText.getText().toString()
								.toLowerCase().trim().equals("pr\u00e8s de")) {
					adresseLigne2EditText.setError(resources
							.getString(R.string.error_adresse_content));
					adresseLigne2EditText.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.error_field));
				} else {
					adresseLigne2EditText.setError(null);
					adresseLigne2EditText
							.setBackgroundColor(alternateBackgroundColor);
				}
				colorRows();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		adresseLigne2EditText.addTextChangedListener(textWatcherAdresse2);

		prenomEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				colorRows();
			}
		});

		nomEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				colorRows();
			}
		});

		// Inside this listener the focusedView parameter is the view the adapter passes for the
		// selected item; it hides the page field, which is reached through WizardPage1.this.
		civiliteSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View focusedView, int position, long id) {
						if ((civiliteSpinner.getSelectedItemPosition() == 0)
								&& (Integer.parseInt(civiliteSpinner.getTag()
										.toString()) != 0)) {
							civiliteSpinner.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.error_field));
						} else {
							civiliteSpinner.setBackgroundColor(normalBackgroundColor);
						}
						View current = getCurrentFocus();
						if (current != null) {
							current.clearFocus();
							focusedView.setFocusableInTouchMode(true);
							WizardPage1.this.focusedView = focusedView;
						}
						colorRows();
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		typeAdresseSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					// As for civilite, the parameter named focusedView is the selected item's
					// view, and WizardPage1.this.focusedView is the page field.
					public void onItemSelected(AdapterView<?> parent,
							View focusedView, int position, long id) {
						if ((typeAdresseSpinner.getSelectedItemPosition() == 0)
								&& (Integer.parseInt(typeAdresseSpinner.getTag()
										.toString()) != 0)) {
							typeAdresseSpinner.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.error_field));
						} else {
							typeAdresseSpinner.setBackgroundColor(normalBackgroundColor);
						}
						View current = getCurrentFocus();
						if (current != null) {
							current.clearFocus();
							focusedView.setFocusableInTouchMode(true);
							WizardPage1.this.focusedView = focusedView;
						}
						colorRows();
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Gaining focus clears the current focus, focuses the row and records it both as
		// focusedView and, through setCurrentFocusedView, as the moveFocus start.
		regionRow.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					getCurrentFocus().clearFocus();
					regionRow.requestFocus();
					focusedView = regionRow;
					setCurrentFocusedView(v);

				}
				colorRows();
			}
		});

		// On gain or loss, focus moves back to the district row and it is recorded in focusedView.
		districtRow.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				View current = getCurrentFocus();
				if (current != null) {
					current.clearFocus();
				}
				districtRow.requestFocus();
				focusedView = districtRow;

				colorRows();
			}
		});

		communeRow.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				communeRow.requestFocus();
				focusedView = communeRow;
				colorRows();
			}
		});

		localiteRow.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				View current = getCurrentFocus();
				if (current != null) {
					current.clearFocus();
				}
				localiteRow.requestFocus();
				focusedView = localiteRow;
				colorRows();
			}
		});

		// The date fields do not keep focus: any change clears the current focus, and then the
		// rows are recolored.
		dateNaissanceTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				View current = getCurrentFocus();
				if (current != null) {
					current.clearFocus();
				}
				colorRows();
			}
		});

		dateDelivranceTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				View current = getCurrentFocus();
				if (current != null) {
					current.clearFocus();
				}
				colorRows();
			}
		});

		dateExpirationTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				View current = getCurrentFocus();
				if (current != null) {
					current.clearFocus();
				}
				colorRows();
			}
		});

		// On gain or loss, clears the current focus and records the IMEI row in focusedView.
		imeiRow.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				View current = getCurrentFocus();
				if (current != null) {
					current.clearFocus();
				}
				focusedView = imeiRow;
				colorRows();
			}
		});

		// Tapping the scan icon opens the scanner; a successful scan fills both IMEI values on the
		// dossier.
		imageScanImeiView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startScan();
			}
		});

		// Runs last, after the default row removals and listeners, so the rows removed for the
		// account type stay removed.
		configureForAccountType(getCurrentDossier().getTypeCompte());
		colorRows();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog id is the date field's view id, so each picker is built by the helper bound
		// to that field; any other id goes to the base activity.
		Resources r = getResources();
		switch (id) {
		case R.id.dateNaissanceTextView:
			return dateNaissanceHelper.createDatePickerDialog(id, r);
		case R.id.dateDelivranceTV:
			return dateDelivranceHelper.createDatePickerDialog(id, r);
		case R.id.dateExpirationTV:
			return dateExpirationHelper.createDatePickerDialog(id, r);
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_dossier, menu);
		// The base class result decides whether the inflated menu is shown.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The dossier held by MsaManager, whose error description is shown in the send-failure
		// dialog.
		Dossier dossier = MsaManager.getInstance().getDossier();

		boolean result = false;
		switch (item.getItemId()) {
		case R.id.fermerMenu:
			finishPage(this);

			result = true;
			break;
		case R.id.supprimerMenu:
			deleteDossier(this);
			result = true;
			break;
		case R.id.sendInfoMenu:

			// Yes deletes the stored dossier and clears it from MsaManager, then opens the dossier
			// list even if the delete failed; the failure is only logged.
			DialogAction yesAction = new DialogAction() {
				@Override
				public void doExecute() {
					Dossier dossier = MsaManager.getInstance().getDossier();
					try {
						MsaManager.getInstance().getDossierDao().deleteDossier(dossier);
						MsaManager.getInstance().setDossier(null);
					} catch (DaoException e) {
						log.error("Erreur de suppression : {}", dossier);
					}
					startActivity(DossiersListMain.class);
				}
			};
			getDialogManager().createConfirmDialog(this,
					DialogAction.NO_OP, yesAction,
					R.string.error_dialog_buttonok, R.string.confirm_supprimer,
					dossier.getErrorDescription()).setTitle(R.string.send_failed);

			result = true;
			break;
		// Unhandled items hide the soft keyboard and report the item as not handled.
		default:
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			break;
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Indices follow the item order in menu_dossier: item 1 is shown only for the ERREUR,
		// ERREUR_FATAL and PJ_EN_COURS_ENVOIE states, and item 2 is always hidden.
		Dossier dossier = MsaManager.getInstance().getDossier();

		menu.getItem(1).setVisible(false);

		if (EtatDossier.ERREUR == dossier.getEtat()
				|| EtatDossier.ERREUR_FATAL == dossier.getEtat()
				|| EtatDossier.PJ_EN_COURS_ENVOIE == dossier.getEtat())
			menu.getItem(1).setVisible(true);

		menu.getItem(2).setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Mise à jour du dossier à partir des champs
	 */
	@Override
	public void updateDossier(Dossier currentDossier) {
		String nom, prenom,adresse1,adresse2;
		if (currentDossier != null) {
			prenom = prenomEditText.getText().toString();
			// Only dossiers with a number store the subscriber field; e.g. 12345678 is saved as
			// 0312345678.
			if (currentDossier.isWithNumber()) {
				String val = numAbonneEditText.getText().toString();
				if (val.length() > 0) { // On ajoute le préfixe "03" juste si
										// l'id de l'abonné n'est pas vide.
					val = "03" + val;
					currentDossier.setNumeroAbonne(val);
				} else {
					currentDossier.setNumeroAbonne("");
				}

			}

			String num = numContactEditText.getText().toString();
			if (num.length() > 0) {
				num = "03" + num;
				currentDossier.setNumeroContact(num);
				Log.v("LEN 1 ", currentDossier.getNumeroContact().toString());
			}

			else {
				currentDossier.setNumeroContact("");
				Log.v("LEN 2 ", currentDossier.getNumeroContact().toString());
			}

			// With AUTRE chosen, the stored type comes from the secondary spinner.
			if (TypePieceIdentite.AUTRE == SpinnerHelper.getSelectedTypePieceIdentite(typePieceIdentiteSpinner)) {
				currentDossier.setTypePieceIdentite(SpinnerHelper.getShiftedTypePieceIdentite(typePieceAutreSpinner));
				colorRows();
			} else {
				if (currentDossier.getTypeCompte().equals(TypeCompte.PM)) {
					currentDossier
							.setTypePieceIdentite(SpinnerHelper.getFilteredTypePieceIdentite(typePieceIdentiteSpinner));
				} else {
					currentDossier
							.setTypePieceIdentite(SpinnerHelper.getSelectedTypePieceIdentite(typePieceIdentiteSpinner));
				}
			}

			// The CIN field supplies the number for a national identity card and the generic ID
			// field for every other type.
			if (TypePieceIdentite.CARTE_IDENTITE == SpinnerHelper.getSelectedTypePieceIdentite(typePieceIdentiteSpinner)) {
				currentDossier.setNumeroPieceIdentite(numCarteIdentiteEditText
						.getText().toString());
			} else {
				if (numPieceIdentiteEditText.getText().length() >= 7) {
					currentDossier.setNumeroPieceIdentite(numPieceIdentiteEditText
							.getText().toString());

				} else if (numPieceIdentiteEditText.getText().length() <= 7) {
					currentDossier.setNumeroPieceIdentite(numPieceIdentiteEditText
							.getText().toString());
				}
			}

			// Only the first character is upper-cased; e.g. "abc def" becomes "Abc def".
			if (nomEditText.getText().length() > 0) {
				String majNom = nomEditText.getText().toString()
						.substring(0, 1).toUpperCase()
						+ nomEditText.getText().toString()
								.substring(1);
				nom = majNom;
			} else {
				nom = "";
			}

			currentDossier.setNom(nom);
			log.info("fonction refreshDossierFromView - Nom : {}", nom);

			// Prenoms is cleared first and set again only when the field has text, so a blank
			// first name leaves the dossier without prenoms.
			currentDossier.clearPrenom();
			if ((prenom != null) && !StringUtils.isEmpty(prenom)) {
				String majPrenom = prenomEditText.getText().toString()
						.substring(0, 1).toUpperCase()
						+ prenomEditText.getText().toString()
								.substring(1);
				prenom = majPrenom;

				currentDossier.setPrenoms(prenom);
				log.info("fonction refreshDossierFromView - Prenoms : {}",
						prenom);

			}

			if (!(dateNaissanceTextView.getText().toString().trim().equals(""))) {
				currentDossier.setDateNaissance(dateNaissanceHelper
						.getSelectedDate());
			}
			if (!(dateDelivranceTextView.getText().toString().trim()
					.equals(""))) {
				currentDossier.setDateDelivranceID(dateDelivranceHelper
						.getSelectedDate());
			}
			if (!(dateExpirationTextView.getText().toString().trim()
					.equals(""))) {
				currentDossier.setDateExpirationID(dateExpirationHelper
						.getSelectedDate());
			}

			currentDossier.setCivilite(SpinnerHelper.getSelectedCivilite(civiliteSpinner));
			currentDossier
					.setTypeAdresse(SpinnerHelper.getSelectedTypeAdresse(typeAdresseSpinner));
			currentDossier
					.setSecteurActivite(SpinnerHelper.getSelectedSecteurActivite(secteurActiviteSpinner));

			// On enregistre l'adresse

			 adresse1 = adresseLigne1EditText.getText().toString();
			 adresse2 = adresseLigne2EditText.getText().toString();

			if(dossierValid){																
						if (adresseLigne2EditText.length() > 0) {
							currentDossier.setAdresse(adresse1+"-"+adresse2);
						} else {
							currentDossier.setAdresse(adresseLigne1EditText.getText().toString());
						}
				}
				else{
					if (adresseLigne2EditText.length() > 0) {
						currentDossier.setAdresse(adresse1+"-"+adresse2);
					} else {
						currentDossier.setAdresse(adresseLigne1EditText.getText().toString());
					}
				}
																			
			currentDossier.setImei(imeiEditText.getText().toString());
			currentDossier.setConfirmImei(confirmImeiEditText.getText().toString());
			currentDossier.setEmail(emailEditText.getText().toString());
			currentDossier.setProcuration(switchProcuration.isChecked());
			// Switching procuration off drops any mandate attached to the dossier.
			if (!currentDossier.isProcuration()) {
				currentDossier.setDossierMandate(null);
			}
			currentDossier.setOriginal(originalSwitch.isChecked());

			if (currentDossier.getTypeCompte().equals(TypeCompte.PM)) {

				if (nomPmEditText.getText().length() > 0) {
					String majNomPM = nomPmEditText.getText().toString()
							.substring(0, 1).toUpperCase()
							+ nomPmEditText.getText().toString().substring(1);
					currentDossier.setNomPM(majNomPM);
				} else {
					currentDossier.setNomPM("");
				}

				currentDossier.setNif(nifEditText.getText().toString());
				currentDossier.setStat(statEditText.getText().toString());
				currentDossier.setActivitePrincipale(activitesPrincipalesEditText.getText().toString());
				currentDossier.setRcs(rcsEditText.getText().toString());
				currentDossier.setBanque(banqueEditText.getText().toString());

				// For PM the contact number is stored without the prefix; executeTask adds "03" to
				// it on its copy.
				currentDossier.setNumeroContact(numContactEditText.getText()
						.toString());

				currentDossier.setEntiteMorale(switchEntiteMorale.isChecked());

			}

			
			/* enregistrement des champs de la localisation */

			currentDossier.setPays(selectedPays);
			currentDossier.setRegion(selectedRegion);
			currentDossier.setDistrict(selectedDistrict);
			currentDossier.setCommune(selectedCommune);
			currentDossier.setLocalite(selectedLocalite);

		}
	}

	/**
	 * Affiche les informations du dossier dans les champs
	 */
	@Override
	public void displayDossier(Dossier currentDossier) {
		if (currentDossier == null) {
			numAbonneEditText.setText("");
			typePieceIdentiteSpinner.setSelection(1, true);
			formLayout.removeView(typePieceAutreSpinner);
			civiliteSpinner.setTag(0);
			civiliteSpinner.setSelection(0, false);
			typeAdresseSpinner.setTag(0);
			typeAdresseSpinner.setSelection(0, false);
			secteurActiviteSpinner.setTag(0);
			secteurActiviteSpinner.setSelection(0, false);
			numPieceIdentiteEditText.setText("");
			numCarteIdentiteEditText.setText("");
			dateExpirationTextView.setText("");
			dateDelivranceTextView.setText("");
			nomEditText.setText("");
			prenomEditText.setText("");
			dateNaissanceTextView.setText("");
			adresseLigne1EditText.setText("");
			adresseLigne2EditText.setText("");
			imeiEditText.setText("");
			confirmImeiEditText.setText("");
			emailEditText.setText("");

			try {

				populateSpinner(Pays.class);
				populateSpinner(Region.class);
				populateSpinner(District.class);
				populateSpinner(Commune.class);
				populateSpinner(Localite.class);

			} catch (DaoException e) {
				e.printStackTrace();
			}

		} else {

			if (currentDossier.isWithNumber()) {
				String val = currentDossier.getNumeroAbonne();

				// A non-blank number loses its first two characters, the "03" added by
				// updateDossier: 0312345678 is shown as 12345678.
				if (!(val.trim().equals(""))) {
					val = val.substring(2);
					numAbonneEditText.setText(val);
				} else {
					numAbonneEditText.setText(currentDossier.getNumeroAbonne());
				}
			} else {
				numAbonneEditText.setText(currentDossier.getNumeroAbonne());
			}

			if (currentDossier.getTypeCompte().equals(TypeCompte.PM)) {
				nomPmEditText.setText(currentDossier.getNomPM());
				nifEditText.setText(currentDossier.getNif());
				statEditText.setText(currentDossier.getStat());
				rcsEditText.setText(currentDossier.getRcs());
				activitesPrincipalesEditText.setText(currentDossier.getActivitePrincipale());
				banqueEditText.setText(currentDossier.getBanque());
				// The values are read back from the fields into the dossier; EditText shows null
				// as empty text, so null values in the dossier come back as empty strings.
				numContactEditText.setText(currentDossier.getNumeroContact());

				currentDossier.setActivitePrincipale(activitesPrincipalesEditText.getText().toString());
				currentDossier.setRcs(rcsEditText.getText().toString());
				currentDossier.setBanque(banqueEditText.getText().toString());
				currentDossier.setNumeroContact(numContactEditText.getText()
						.toString());

			}

			// For PM the spinner position is looked up in a list of the enum values with PASSEPORT
			// and AUTRE taken out, starting at 0 when the stored type is not found; for other
			// types the enum ordinal is the position.
			List<TypePieceIdentite> identites = new ArrayList<TypePieceIdentite>();
			TypePieceIdentite[] allIdentities = TypePieceIdentite.values();
			int index = -1;

			// Liste des types de piece d'identité du PM
			if (currentDossier.getTypeCompte().equals(TypeCompte.PM)) {
				for (TypePieceIdentite identity : allIdentities) {
					identites.add(identity);
				}
				for (int i = 0; i < identites.size(); i++) {
					if (identites.get(i) == TypePieceIdentite.PASSEPORT) {
						identites.remove(i);
					}
					if (identites.get(i) == TypePieceIdentite.AUTRE) {
						identites.remove(i);
					}
				}
				if (currentDossier.getTypePieceIdentite() != null) {
					index = 0;
					for (int i = 0; i < identites.size(); i++) {
						if (currentDossier.getTypePieceIdentite().equals(
								identites.get(i))) {
							index = i;
							break;
						}
					}
				}
			} else {
				if (currentDossier.getTypePieceIdentite() != null) {
					index = currentDossier.getTypePieceIdentite().ordinal();
				}
			}

			// A non-AUTRE type selects its position directly; a type flagged isAutre selects
			// position 3 in the main spinner and position index minus 4 in the secondary one.
			if (currentDossier.getTypePieceIdentite() != null) {
				if (!currentDossier.getTypePieceIdentite().isAutre()) {
					typePieceIdentiteSpinner.setSelection(index, true);
					formLayout.removeView(typePieceAutreSpinner);
				} else {
					typePieceIdentiteSpinner.setSelection(3, true);
					typePieceAutreSpinner.setSelection(index - 4, true);
					colorRows();
				}

			}

			// Only the number field matching the stored type stays attached; the other row is
			// detached and the number is written into the kept field.
			if (TypePieceIdentite.CARTE_IDENTITE == currentDossier
					.getTypePieceIdentite()) {
				formLayout.removeView(idRow);
				numCarteIdentiteEditText.setText(currentDossier
						.getNumeroPieceIdentite());

			} else {
				formLayout.removeView(cinRow);
				numPieceIdentiteEditText.setText(currentDossier
						.getNumeroPieceIdentite());
			}

			// Tag and selection get the same position, ordinal plus one or 0 for null; e.g.
			// civilite ordinal 1 gives position and tag 2. The selection listeners compare against
			// this tag.
			index = currentDossier.getCivilite() == null ? 0 : currentDossier
					.getCivilite().ordinal() + 1;
			civiliteSpinner.setTag(index);
			civiliteSpinner.setSelection(index, false);

			index = currentDossier.getTypeAdresse() == null ? 0
					: currentDossier.getTypeAdresse().ordinal() + 1;
			typeAdresseSpinner.setTag(index);
			typeAdresseSpinner.setSelection(index, false);

			index = currentDossier.getSecteurActivite() == null ? 0
					: currentDossier.getSecteurActivite().ordinal() + 1;
			secteurActiviteSpinner.setTag(index);
			secteurActiviteSpinner.setSelection(index, false);

			nomEditText.setText(currentDossier.getNom());
			prenomEditText.setText(currentDossier.getPrenoms());
			log.info("fonction refreshViewFromDossier - Nom : {}",
					currentDossier.getNom());
			log.info("fonction refreshViewFromDossier - Prenoms : {}",
					currentDossier.getPrenoms());

			dateNaissanceHelper.setDate(currentDossier.getDateNaissance());
			dateDelivranceHelper
					.setDate(currentDossier.getDateDelivranceID());
			dateExpirationHelper.setDate(currentDossier.getDateExpirationID());

			//Adresse avec le caractère -
			Pattern p = null; 
			Matcher m = null;
			int i = 0;
			
			// Counts hyphens; with at least one, the address is split once at the first hyphen, so
			// "Rue A-Bloc 3" fills the two lines with "Rue A" and "Bloc 3", and any later hyphens
			// stay in line two.
			if (currentDossier.getAdresse()!= null){    	
					p = Pattern.compile ("-");
					m = p.matcher(currentDossier.getAdresse());   
					while (m.find()){      
							i++;
					}
			}
			if (i>0){
				String[] adresse = currentDossier.getAdresse().split("-", 2);
				adresseLigne1EditText.setText(adresse[0]);
				adresseLigne2EditText.setText(adresse[1]);
			}
			else{
				adresseLigne1EditText.setText(currentDossier.getAdresse());
				
			}
			
			imeiEditText.setText(currentDossier.getImei());
			confirmImeiEditText.setText(currentDossier.getConfirmImei());
			emailEditText.setText(currentDossier.getEmail());
			switchProcuration.setChecked(currentDossier.isProcuration());
			switchEntiteMorale.setChecked(currentDossier.isEntiteMorale());
			originalSwitch.setChecked(currentDossier.isOriginal());

			// Only an INCOMPLET dossier stays editable; it gets focus on the last recorded field,
			// or on the subscriber number when none is recorded.
			if (!currentDossier.getEtat().equals(EtatDossier.INCOMPLET)) {
				disableInputs();
			} else {
				if (focusedView != null) {
					focusedView.requestFocus();

				} else {
					// Focus sur le premier champs de la page
					numAbonneEditText.requestFocus();

				}
			}

			try {

				/* afficher les informations de la localisation */

				if (currentDossier.getPays() != null) {

					// selectedPays is set to the default country whatever the stored one is.
					// Region, district, commune and locality are restored only when the stored
					// country equals the default, each level assigned to its selected value before
					// its spinner is populated.
					selectedPays = defaultPays;
					populateSpinner(Pays.class);

					if (currentDossier.getPays().equals(defaultPays)) {
						if (currentDossier.getRegion() != null) {

							selectedRegion = currentDossier.getRegion();
							populateSpinner(Region.class);

						}
						if (currentDossier.getDistrict() != null) {

							selectedDistrict = currentDossier.getDistrict();
							populateSpinner(District.class);

						}
						if (currentDossier.getCommune() != null) {

							selectedCommune = currentDossier.getCommune();
							populateSpinner(Commune.class);

						}
						if (currentDossier.getLocalite() != null) {

							selectedLocalite = currentDossier.getLocalite();
							populateSpinner(Localite.class);

						}

					}

				} else {

					populateSpinner(Pays.class);
				}
			} catch (DaoException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Records the start view for moveFocus; called by the secteur spinner and region row focus
	 * listeners.
	 */
	public void setCurrentFocusedView(View v) {
		currentFocusView = v;
		Log.d("WIZARD1 ====> ", "currentFocusedView ID : " + v);
	}

}
