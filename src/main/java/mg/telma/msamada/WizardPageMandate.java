/*
 * Android wizard page that collects the person acting on the file's behalf: identity document type
 * and number, names, birth date, civility, activity sector, two address lines, postcode, city,
 * country code, email and an original/copy switch. onCreate builds the shared focus listener, then
 * initViews binds the widgets, fills the spinners and attaches listeners that swap table rows by
 * document type and flag bad address or email text. displayDossier copies the dossier's mandate
 * data into the widgets, and updateDossier copies them back only when the dossier has a mandate
 * and is a proxy file. executeTask validates a cloned dossier and runs the caller's action only
 * when no errors are shown and the missing-first-name prompt is settled; moveFocus steps the
 * up/down buttons from the last focused field.
 */
package mg.telma.msamada;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mg.telma.msamada.bean.Civilite;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.DossierMandate;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.SecteurActivite;
import mg.telma.msamada.bean.TypeAdresse;
import mg.telma.msamada.bean.TypePieceIdentite;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.FormattedMessage;
import mg.telma.msamada.validation.FormValidator;
import mg.telma.msamada.validation.SpinnerHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Field state shared across callbacks: currentFocusedView is where moveFocus starts,
 * typePieceIdentite is the last type picked in the main spinner, and pagesValid is the outcome of
 * the last executeTask validation, read by updateDossier.
 */
public class WizardPageMandate extends AbstractWizardPage {
	private Spinner typePieceIdentiteSpinner ;
	private Spinner typePieceAutreSpinner ;
	private EditText numeroPieceIdentite;
	private EditText numeroCarteIdentite;
	private EditText nom;
	private EditText prenom;
	private TextView dateNaissance;
	private Spinner civiliteSpinner;
	private Spinner secteurActiviteSpinner;
	private Spinner typeAdresseSpinner;
	private EditText adresseLigne1;
	private EditText adresseLigne2;
	private EditText codePostal;
	private EditText ville;
	private EditText codePays;
	private EditText email;
	private Switch originalCopieSwitch;
	/**
	 * Bound to the birth-date view in initViews; it also owns the selected date and builds the
	 * picker dialog in onCreateDialog.
	 */
	private final DatePickerHelper datePickerHelper = new DatePickerHelper(this);
	private View currentFocusedView;	
	private View.OnFocusChangeListener focusListener;
	private View lastFocusedEmail;
	private boolean pagesValid = false;
	private TableLayout contentTable;
	private TableRow idRow;
	private TableRow cinRow;
	private TableRow autreRow;
	private TypePieceIdentite typePieceIdentite;

	/**
	 * Hands the layout and the content pane ID to AbstractWizardPage.
	 */
	public WizardPageMandate() throws Exception {
		super(R.layout.wizard_mandate, R.id.pageMandateContentPane);
	}

	/**
	 * Validate the form data
	 * 
	 * @param dossier
	 * @return true if data are valid
	 */
	public static boolean validatePages(final Context context, final List<FormattedMessage> errors, 
			final Dossier dossier, final Class<? extends AbstractWizardPage> targetPageClass) {
		// The mandate form is always checked; photos are checked only when there is no target page
		// or the target is WizardPage3. Using &= still runs validatePhotos after a form failure,
		// so both sets of errors land in the list and the result is false if either fails.
		boolean result = FormValidator.validateMandateForm(context, errors, dossier);
		if (targetPageClass == null || WizardPage3.class.equals(targetPageClass)) {
			result &= WizardPageMandatePhoto.validatePhotos(context, errors, dossier);
		}
		return result;
	}

	/**
	 * Runs action at once unless a last name is filled, the first name is blank and the last name
	 * does not end with "."; for example "Rakoto" with no first name prompts, while "R." does not.
	 */
	private void confirmMissingFirstName(final DialogAction action) {
		final String prenomValue = prenom.getText().toString().trim();
		final String nomValue = nom.getText().toString().trim();
		boolean missingPrenom = false;
		if (!StringUtils.isBlank(nomValue) && StringUtils.isBlank(prenomValue)
				&& !nomValue.endsWith(".")) {
			// Il n'y a pas de prénom, mais un nom de famille, on demande à l'utilisateur s'il a
			// oublié de renseigner le prénom
			missingPrenom = true;
			
			final DialogAction confirm = new DialogAction() {

				@Override
				public void doExecute() {
					// "Yes" copies the last name into the first-name field before continuing the
					// action.
					prenom.setText(nomValue);
					action.execute();
				}
			};
			
			final DialogAction cancel = new DialogAction() {

				@Override
				public void doExecute() {
					// "No" only puts focus on the first-name field; the action is not run, so the
					// user must trigger it again.
					prenom.requestFocus();					
				}
			};

			getDialogManager().showYesNo(WizardPageMandate.this, confirm, cancel, R.string.confirmer_aucun_prenom, nomValue);
		}
		
		// Without this flag the action would run both here and from the dialog's confirm branch.
		if (!missingPrenom) {
			action.execute();
		}
	}
	
	/**
	 * Records the field moveFocus starts from; called by every focus listener when a view gains
	 * focus.
	 */
	private void setCurrentFocusedView(View view) {
		currentFocusedView = view;
		Log.d("WIZARD1 ====> ", "currentFocusedView ID : "+view);
	}
	
	

	/**
	 * Must run after focusListener exists, since the last block attaches it to most fields.
	 */
	protected void initViews() {

		contentTable = (TableLayout) findViewById(R.id.pageMandateContentPane);
		cinRow = (TableRow) findViewById(R.id.cinRow);
		idRow = (TableRow) findViewById(R.id.idRow);
		autreRow = (TableRow) findViewById(R.id.tableRowAutre);
		numeroCarteIdentite = (EditText) findViewById(R.id.numCarteIdentiteEditText);
		numeroPieceIdentite = (EditText) findViewById(R.id.numPieceIdentiteEditText);
		nom= (EditText) findViewById(R.id.nomEditText);
		prenom = (EditText) findViewById(R.id.prenomEditText);
		dateNaissance = (TextView) findViewById(R.id.dateNaissanceTextView);
		adresseLigne1 = (EditText) findViewById(R.id.adresseLigne1);
		adresseLigne2 = (EditText) findViewById(R.id.adresseLigne2);
		codePostal = (EditText) findViewById(R.id.codePostal);
		ville = (EditText) findViewById(R.id.ville);
		codePays= (EditText) findViewById(R.id.codePays);
		email = (EditText) findViewById(R.id.email);
		
		civiliteSpinner = (Spinner) findViewById(R.id.civiliteSpinner);
		// Spinners filled with populateSpinnerWithOptions carry a leading entry at position 0,
		// which is why displayDossier selects ordinal + 1 and uses 0 for a missing value.
		SpinnerHelper.populateSpinnerWithOptions(this, civiliteSpinner, Civilite.class, true);
		Log.d("WPM > civiliteSpinner", ""+civiliteSpinner);
		Log.d("WPM > R.id",""+R.id.civiliteSpinner);
		civiliteSpinner.setPromptId(R.string.select);
		secteurActiviteSpinner = (Spinner) findViewById(R.id.secteurActiviteSpinner);
		SpinnerHelper.populateSpinnerWithOptions(this, secteurActiviteSpinner, SecteurActivite.class, true);
		secteurActiviteSpinner.setPromptId(R.string.select);
		typeAdresseSpinner = (Spinner) findViewById(R.id.typeAdresseSpinner);
		SpinnerHelper.populateSpinnerWithOptions(this, typeAdresseSpinner, TypeAdresse.class, true);
		typeAdresseSpinner.setPromptId(R.string.select);
		typePieceIdentiteSpinner = (Spinner) findViewById(R.id.typePieceIdentiteSpinner);
		typePieceAutreSpinner = (Spinner) findViewById(R.id.typePieceAutre);
		// The main type spinner maps positions straight to ordinals, while the second spinner
		// lists the detailed types used when the main choice is AUTRE.
		SpinnerHelper.populateSpinner(this, typePieceIdentiteSpinner, TypePieceIdentite.class);
		SpinnerHelper.populateSpinnerWithAutre(this, typePieceAutreSpinner , TypePieceIdentite.class);
		originalCopieSwitch = (Switch) findViewById(R.id.originalCopieSwicth);
		lastFocusedEmail = null;

		// Background restored on a field once its text passes the checks below.
		final int paleGreen = getResources().getColor(R.color.fieldAlternateBackground);

		
		// The birth-date view reports focus through the helper so moveFocus can also start from
		// it.
		datePickerHelper.bind(dateNaissance, new DatePickerHelper.FocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					setCurrentFocusedView(view);
				}
				
			}
		});
		
		// Clone dossier
		final Dossier dossier = (Dossier) getCurrentDossier().clone();

		// Rearranges the table for the chosen document type: AUTRE shows the detail row and the
		// generic number row, CARTE_IDENTITE shows only the ID-card number row, any other type
		// shows only the generic number row.
		typePieceIdentiteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				final TypePieceIdentite selectedType = SpinnerHelper.getSelectedTypePieceIdentite(typePieceIdentiteSpinner);
				// Stored so moveFocus can tell which number field sits above the last-name field.
				typePieceIdentite = selectedType;
				Log.d("C_MANDATE PAGE >> ", selectedType.toString());
				
				if(selectedType == TypePieceIdentite.AUTRE){
					Log.d("C_MANDAT PAG>>IN AUTRE>", selectedType.toString() );
				// The getParent checks keep addView from receiving a view that already has a
				// parent, which Android rejects with an exception; removeView of a view that is
				// not a child does nothing.
				if(idRow.getParent() == null)
					contentTable.addView(idRow, 2);
				if(cinRow.getParent() == contentTable)
					contentTable.removeView(cinRow);
					if(autreRow.getParent() == null)
					contentTable.addView(autreRow, 1);
				}
				else{
					Log.d("C_MANDAT_PAG>OUT AUTRE>", selectedType.toString());
					contentTable.removeView(autreRow);
					 if(autreRow.getParent() == contentTable)
		                 contentTable.removeView(autreRow);
					 if(TypePieceIdentite.CARTE_IDENTITE==selectedType){
						 // hide the id row;
						 if(idRow.getParent() == contentTable)
			                 contentTable.removeView(idRow);
						 // add the cin row;
						 if(cinRow.getParent() == null)
						 contentTable.addView(cinRow, 1);
					 }
					 else {
						 // hide the cin row;
						 if(cinRow.getParent() == contentTable)
						 contentTable.removeView(cinRow);
				//add back the id row
						 if(idRow.getParent() == null)
						 contentTable.addView(idRow, 1);
					 }
				}
				// Re-run after every row change so row coloring follows the new row order.
				colorRows();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//Nothing to do

	}});
		
		// Last names capitalise each word on the soft keyboard, first names only the first letter
		// of a sentence.
		nom.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		prenom.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		civiliteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				
			}
		});

		secteurActiviteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				
			}
		});

		typeAdresseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				
			}
		});

		TextWatcher tw = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Resources res = getResources();

				// adresse 1
				if (adresseLigne1.hasFocus()) {
					if (TextUtils.isEmpty(adresseLigne1.getText())) {
						String error = res.getString(R.string.error_adress_required);
						adresseLigne1.setError(error);
						adresseLigne1.setBackgroundDrawable(getResources().getDrawable(R.drawable.error_field));
					} else {
						// Compares the trimmed, lower-cased text against three placeholders; "
						// LOT " is rejected, while "Lot 12" passes because only an exact match
						// fails.
						if (adresseLigne1.getText().toString().toLowerCase().trim().equals("lot")|| adresseLigne1.getText().toString().toLowerCase().trim().equals("a cote de")||adresseLigne1.getText().toString().toLowerCase().trim().equals("pres de")) {
							String error = res.getString(R.string.error_adresse_content);
							adresseLigne1.setError(error);
							adresseLigne1.setBackgroundDrawable(getResources().getDrawable(R.drawable.error_field));	
						} else {
							adresseLigne1.setError(null);
							adresseLigne1.setBackgroundColor(paleGreen);
						}
					}
				} 

				colorRows();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {			
			}
		};
		adresseLigne1.addTextChangedListener(tw);
		adresseLigne1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				
				colorRows();
				
			}
		});
		TextWatcher tw2 = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				Resources res = getResources();
				// adresse 2
				if(adresseLigne2.getText().toString().toLowerCase().trim().equals("lot")|| adresseLigne2.getText().toString().toLowerCase().trim().equals("a cote de")||adresseLigne2.getText().toString().toLowerCase().trim().equals("pres de")) {
					String error2 = res.getString(R.string.error_adresse_content);
					adresseLigne2.setError(error2);
					adresseLigne2.setBackgroundDrawable(getResources().getDrawable(R.drawable.error_field));										
				
				} else {
					adresseLigne2.setError(null);
					adresseLigne2.setBackgroundColor(paleGreen);
				}
				
				colorRows();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		};
		adresseLigne2.addTextChangedListener(tw2);
		adresseLigne2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				
				colorRows();
				
			}
		});

		// On focus loss the form is written into the cloned dossier and only the email text is
		// validated; on focus gain the field becomes the moveFocus start point.
		email.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					updateDossier(dossier);
					Resources res = getResources();

					List<FormattedMessage> errors = new ArrayList<FormattedMessage>();
					boolean valid = FormValidator.validateEmail(WizardPageMandate.this, email.getText().toString(), errors);
					if (!valid) {
						String error = res.getString(R.string.error_invalid_email);
						email.setError(error);
						email.setBackgroundDrawable(getResources().getDrawable(R.drawable.error_field));
					} else {
						email.setError(null);
						email.setBackgroundColor(paleGreen);
					}
				} else {
					lastFocusedEmail = email;
					setCurrentFocusedView(view);
				}
			}
		});

		// These fields share one listener that only records the focused view; it was created in
		// onCreate before initViews ran, so it is not null here.
		numeroCarteIdentite.setOnFocusChangeListener(focusListener);
		numeroPieceIdentite.setOnFocusChangeListener(focusListener);
		nom.setOnFocusChangeListener(focusListener);		
		prenom.setOnFocusChangeListener(focusListener);
		adresseLigne1.setOnFocusChangeListener(focusListener);
		adresseLigne2.setOnFocusChangeListener(focusListener);
		codePostal.setOnFocusChangeListener(focusListener);
		ville.setOnFocusChangeListener(focusListener);
		codePays.setOnFocusChangeListener(focusListener);

	}

	@Override
	public void executeTask(DialogAction action, int targetIndex,
			Class <? extends AbstractWizardPage> targetPageClass) {
		// Validation works on a clone filled from the form, so a failed check leaves the dossier
		// from getCurrentDossier untouched by this method.
		List<FormattedMessage> errors = new ArrayList<FormattedMessage>();
		// Crée une instance du dossier avec valeur actuelle
		Dossier dossier = (Dossier) getCurrentDossier().clone();
		// Mettre à jour l'instance du dossier avec le valeur du formulaire
		updateDossier(dossier);

		// Stored before errors are shown so updateDossier sees the outcome on its next call.
		pagesValid = validatePages(this, errors, dossier, targetPageClass);
		if (pagesValid) {
			String adresseLigne1String = adresseLigne1.getText().toString();
			String adresseLigne2String = adresseLigne2.getText().toString();
			if(adresseLigne2.length() >0)						{
					dossier.setAdresse(adresseLigne1String + "-" + adresseLigne2String);
				}else{
						dossier.setAdresse(adresseLigne1.getText().toString());
					}
			}
	
		// Blocks the action when any validation message was produced; otherwise the first-name
		// prompt decides whether the action runs.
		boolean hasError = showErrors(errors);

		if (!hasError) {
			confirmMissingFirstName(action);
		}
	}

	/**
	 * Nothing happens until some field has reported focus.
	 */
	public void moveFocus(View view) {

		if (currentFocusedView == null) {
			return;
		}
		final View target;
		// Any view other than the up button counts as a down press.
		if (view.getId()== R.id.upButton) {
			// From the last-name field, up goes to whichever number field the current document
			// type shows instead of the layout's nextFocusUp target.
			if (currentFocusedView == nom) {
				if(TypePieceIdentite.CARTE_IDENTITE==typePieceIdentite)
					target= numeroCarteIdentite;
				else
					target=numeroPieceIdentite;
			}
			else 
			{
				// Other moves follow the nextFocusUp/nextFocusDown IDs from the layout; an ID with
				// no matching view gives null and focus stays put.
				target = findViewById(currentFocusedView.getNextFocusUpId());		}
		} else {
			target = findViewById(currentFocusedView.getNextFocusDownId());
		}

		if (target != null) {
			target.requestFocus();
			// The soft keyboard is opened only for text-entry targets other than the birth-date
			// view.
			if (target instanceof EditText && target != dateNaissance) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built before initViews because that method attaches it to the text fields.
		focusListener = new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {

				if (hasFocus) {
					setCurrentFocusedView(view);
				}
				
			}
		};

		initViews();

	}
	
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		Resources res = getResources();
		// The date picker helper gets the first chance to build the dialog; a null result falls
		// back to the default handling.
		dialog = datePickerHelper.createDatePickerDialog(dialogId, res);
		return dialog == null ? super.onCreateDialog(dialogId) : dialog;
	}

	@Override
	public void updateDossier(Dossier dossier) {
		// Writes nothing unless the dossier already has a mandate object and is flagged as a proxy
		// file.
		if (dossier.getDossierMandate() != null && dossier.isProcuration()) {
			// For AUTRE the stored type comes from the detail spinner, otherwise from the main
			// spinner.
			if (TypePieceIdentite.AUTRE == (SpinnerHelper.getSelectedTypePieceIdentite(typePieceIdentiteSpinner))){
			dossier.getDossierMandate().setTypePieceIdentite(SpinnerHelper.getShiftedTypePieceIdentite(typePieceAutreSpinner));
			colorRows();
			}else {
			dossier.getDossierMandate().setTypePieceIdentite(SpinnerHelper.getSelectedTypePieceIdentite(typePieceIdentiteSpinner));
			}
			// The number is read from the ID-card field only for CARTE_IDENTITE; every other type,
			// AUTRE included, uses the generic number field.
			if(TypePieceIdentite.CARTE_IDENTITE==(SpinnerHelper.getSelectedTypePieceIdentite(typePieceIdentiteSpinner)))
			dossier.getDossierMandate().setNumeroPieceIdentite(numeroCarteIdentite.getText().toString());
			else
			dossier.getDossierMandate().setNumeroPieceIdentite(numeroPieceIdentite.getText().toString());
			dossier.getDossierMandate().setNom(nom.getText().toString());
			dossier.getDossierMandate().setPrenoms(prenom.getText().toString());
			String dateNaissanceString = dateNaissance.getText().toString();
			// A blank birth-date field leaves whatever date the mandate already held.
			if(!dateNaissanceString.trim().equals(""))
				dossier.getDossierMandate().setDateNaissance(datePickerHelper.getSelectedDate());
			dossier.getDossierMandate().setCivilite(SpinnerHelper.getSelectedCivilite(civiliteSpinner));
			dossier.getDossierMandate().setSecteurActivite(SpinnerHelper.getSelectedSecteurActivite(secteurActiviteSpinner));
			dossier.getDossierMandate().setTypeAdresse(SpinnerHelper.getSelectedTypeAdresse(typeAdresseSpinner));
			String adresseLigne1String = adresseLigne1.getText().toString();
			String adresseLigne2String = adresseLigne2.getText().toString();
			if(pagesValid){
		if(adresseLigne2String.length() >0){
				dossier.getDossierMandate().setAdresse(adresseLigne1String + "-" + adresseLigne2String);
			}else{
				dossier.getDossierMandate().setAdresse(adresseLigne1.getText().toString());
			}
		}else
			if(adresseLigne2String.length() >0){
				dossier.getDossierMandate().setAdresse(adresseLigne1String + "-" + adresseLigne2String);
			}else{
				dossier.getDossierMandate().setAdresse(adresseLigne1.getText().toString());
			}
			dossier.getDossierMandate().setCodePostal(codePostal.getText().toString());
			dossier.getDossierMandate().setVille(ville.getText().toString());
			dossier.getDossierMandate().setCodePays(codePays.getText().toString());
			dossier.getDossierMandate().setEmail(email.getText().toString());
			// The switch state becomes the original flag; displayDossier defaults it to true for a
			// new mandate.
			dossier.getDossierMandate().setOriginal(originalCopieSwitch.isChecked());
			
		}

	}

	@Override
	public void displayDossier(Dossier dossier) {
		DossierMandate dossierMandate = dossier.getDossierMandate();
		
		// With no mandate the form is reset: main type at position 1, other spinners on their
		// leading entry, empty text, switch on and the default country code.
		if (dossierMandate == null) {
			typePieceIdentiteSpinner.setSelection(1, true);
			contentTable.removeView(typePieceAutreSpinner);
			//encoded final civilite
			int index= 0;
			civiliteSpinner.setTag(index);
			civiliteSpinner.setSelection(index, false);
			index=0;
			secteurActiviteSpinner.setTag(index);
			secteurActiviteSpinner.setSelection(index, false);
			index=0;
			typeAdresseSpinner.setTag(index);
			typeAdresseSpinner.setSelection(index, false);
			numeroPieceIdentite.setText("");
			numeroCarteIdentite.setText("");
			nom.setText("");
			prenom.setText("");
			dateNaissance.setText("");
			adresseLigne1.setText("");
			adresseLigne2.setText("");
			codePostal.setText("");
			ville.setText("");
			email.setText("");
			originalCopieSwitch.setChecked(true);
			Resources res = getResources();											
			codePays.setText(res.getString(R.string.default_code_pays));
		} else {
			int index;
			// The -1 is never used, since the selection below only runs for a non-null type.
			if (dossier.getDossierMandate().getTypePieceIdentite() == null) {
				index = -1;
			} else {
				index =dossier.getDossierMandate().getTypePieceIdentite().ordinal();
			}
			if(dossier.getDossierMandate().getTypePieceIdentite()!=null){
			if(!dossier.getDossierMandate().getTypePieceIdentite().isAutre()){
				typePieceIdentiteSpinner.setSelection(index, true);
				contentTable.removeView(typePieceAutreSpinner);
			}else{
				// Detail types put the main spinner on position 3 and the detail spinner on
				// ordinal minus 4, so a type with ordinal 6 selects detail position 2.
				typePieceIdentiteSpinner.setSelection(3, true);
					typePieceAutreSpinner.setSelection(index-4, true);
					colorRows();
			}
			}
			// A null type also takes the else branch, hiding the ID-card row and filling the
			// generic number field.
			if(TypePieceIdentite.CARTE_IDENTITE==dossier.getDossierMandate().getTypePieceIdentite()){
				//hide the id row
				contentTable.removeView(idRow);
				numeroCarteIdentite.setText(dossier.getDossierMandate().getNumeroPieceIdentite());
			}else {// hide the cin row
				contentTable.removeView(cinRow);
				numeroPieceIdentite.setText(dossier.getDossierMandate().getNumeroPieceIdentite());
			}
			if (dossier.getDossierMandate().getCivilite() == null) {
				index = 0;
			} else {
				// Shifted by one for the leading entry; ordinal 2 selects position 3, and a null
				// value selects position 0.
				index =dossier.getDossierMandate().getCivilite().ordinal() + 1;
			}
			
			//encoded final civilite
			civiliteSpinner.setTag(index);
			civiliteSpinner.setSelection(index, false);
			
			if (dossier.getDossierMandate().getSecteurActivite() == null) {
				index = 0;
			} else {
				index =dossier.getDossierMandate().getSecteurActivite().ordinal() + 1;
			}
			secteurActiviteSpinner.setTag(index);
			secteurActiviteSpinner.setSelection(index, false);
			
			if (dossier.getDossierMandate().getTypeAdresse() == null) {
				index = 0;
			} else {
				index =dossier.getDossierMandate().getTypeAdresse().ordinal() + 1;
			}
			typeAdresseSpinner.setTag(index);
			typeAdresseSpinner.setSelection(index, false);
			nom.setText(dossier.getDossierMandate().getNom());
			prenom.setText(dossier.getDossierMandate().getPrenoms());
			datePickerHelper.setDate(dossier.getDossierMandate().getDateNaissance());
			// Any "-" in the stored address means it was built from two lines. The part before
			// the first "-" fills line 1 and the rest line 2; for example "A-B-C" fills "A" and "B-C".
			boolean found = false;
			// The loop only sets found when the address holds at least one "-".
			if(dossier.getDossierMandate().getAdresse()!=null)	{
				Pattern p = Pattern.compile("-");
				Matcher m = p.matcher(dossier.getDossierMandate().getAdresse());
				while (m.find())
				{
					found=true;
				}   
			}
			if(found){
				String sp=dossier.getDossierMandate().getAdresse();
				String[] words = sp.split("-", 2);
				adresseLigne1.setText(words[0]);
				adresseLigne2.setText(words[1]);

			}else
				adresseLigne1.setText(dossier.getDossierMandate().getAdresse());
			codePostal.setText(dossier.getDossierMandate().getCodePostal());
			ville.setText(dossier.getDossierMandate().getVille());
			codePays.setText(dossier.getDossierMandate().getCodePays());
			Resources res = getResources();											
			// A blank stored country code is replaced by the default so the field is never shown
			// empty.
			if (StringUtils.isBlank(dossier.getDossierMandate().getCodePays()))
				codePays.setText(res.getString(R.string.default_code_pays));
			email.setText(dossier.getDossierMandate().getEmail());
			originalCopieSwitch.setChecked(dossier.getDossierMandate().isOriginal());

			// Files in the states EN_ATTENTE, EN_COURS, ENVOYE, CERTIFIE or ERREUR are shown
			// read-only; the check runs only when a mandate exists.
			if (EtatDossier.EN_ATTENTE.compareTo(dossier.getEtat()) == 0
					|| EtatDossier.EN_COURS.compareTo(dossier.getEtat()) == 0
					|| EtatDossier.ENVOYE.compareTo(dossier.getEtat()) == 0
					|| EtatDossier.CERTIFIE.compareTo(dossier.getEtat()) == 0
					|| EtatDossier.ERREUR.compareTo(dossier.getEtat()) == 0) {
				disableInputs();
			}
		}

	}

}
