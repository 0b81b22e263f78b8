/*
 * Validates a subscription Dossier and its mandate against rules such as required values, fixed
 * lengths, number prefixes, date ranges and IMEI format. A failing field's Android view gets an
 * error text and an error background, and an indented FormattedMessage is added to a message list
 * when the caller supplies one. validateDossier and validateMandateForm run the single-field
 * checks in a fixed order and combine their results with the non-short-circuit &, so later checks
 * still run after a failure. Each of them requests focus at most once, on the field at the first
 * focus step reached after a failure. The Context must be an Activity, because each check casts it
 * to look up views. Passing a null message list runs a silent pass: nothing is listed, the
 * combined result is still returned, and a name rule is added to it.
 */
package mg.telma.msamada.validation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mg.telma.msamada.AbstractWizardPage;
import mg.telma.msamada.R;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.TypePieceIdentite;
import mg.telma.msamada.util.Utilitaire;
import mg.telma.msamada.util.ui.FormattedMessage;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static methods and no state; each validator returns true when its field passes, and
 * the form-level methods AND these results together.
 */
public class FormValidator {
	
	
	/**
	 * Checks that the IMEI is all digits and then 15 to 17 characters long, adding a message tied
	 * to fieldId for the first rule that fails and marking no view. Example: "12a" fails the digit
	 * test and gets only that message, because the length test runs only while hasNoErrors is
	 * still true. "12345" passes the digit test and fails the length test, since 5 < 15. An empty
	 * string fails the "\\d+" pattern, and a null imei throws NullPointerException.
	 */
	private static boolean validateImei(List<FormattedMessage> messages, String imei, int fieldId) {
		boolean hasNoErrors=true;
		if (!imei.matches("\\d+")) {
			messages.add(new FormattedMessage(R.string.imei_must_number, fieldId));
			hasNoErrors=false;
		}
		if (hasNoErrors && (imei.length() < 15 || imei.length() > 17)) {
			messages.add(new FormattedMessage(R.string.error_imei_length, fieldId));
			hasNoErrors=hasNoErrors & false;
		}
		return hasNoErrors;
	}

	/**
	 * True when nom is not blank and either prenoms is not blank or nom ends with a period; &&
	 * binds tighter than ||, so the period rule applies only when prenoms is blank. Example: nom
	 * "ABC" with prenoms "" gives false, nom "ABC." with blank prenoms gives true, and nom "ABC"
	 * with prenoms "DEF" gives true.
	 */
	public static boolean hasValidName(String nom, String prenoms) {
		return !StringUtils.isBlank(nom) && (StringUtils.isBlank(prenoms) && nom.endsWith(".") || !StringUtils.isBlank(prenoms));
	}
	
	/**
	 * Reads the text from the view, not from the Dossier, so it checks what is on screen.
	 */
	public static boolean validateActivitesPrincipales(Context context, List<FormattedMessage> messages) {
		boolean hasNoErrors=true;
		EditText activitesPrincipalesEditText= (EditText)((Activity)context).findViewById(R.id.activitesPrincipalesEditText);
		if (activitesPrincipalesEditText == null) {
			return true; // field not on this page (completeness check run from another page)
		}
		// Only a zero length fails, so whitespace-only text passes here; the view is marked
		// whether or not a list is given, and only the list entry depends on messages.
		if (activitesPrincipalesEditText.getText().toString().length()==0) {
			activitesPrincipalesEditText.setError(context.getString(R.string.error_field_required_activitesPrincipales));
			activitesPrincipalesEditText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
			if (messages!=null) {
				messages.add(new FormattedMessage(R.string.indented_error_field_required_activitesPrincipales));
			}
			return false;
		}
		return hasNoErrors;
	}
	
	/**
	 * Reads the on-screen identity-card number and rejects only a non-empty value whose length is
	 * not 12.
	 */
	public static boolean validateCin(Context context, List<FormattedMessage> messages) {
		Log.v("Validation CIN", "========================>IN");
		boolean hasNoErrors=true;
		EditText numCarteIdentiteEditText= (EditText)((Activity)context).findViewById(R.id.numCarteIdentiteEditText);
		if (numCarteIdentiteEditText == null) {
			return true; // field not on this page (completeness check run from another page)
		}
		String num= numCarteIdentiteEditText.getText().toString();
		// An empty field passes here, for example, while 11 characters fail; callers pair this
		// with validateNotBlank to make the number required.
		if (num.length() > 0 && num.length() != 12) {
			numCarteIdentiteEditText.setError(context.getString(R.string.error_cin_length));
			numCarteIdentiteEditText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
			if (messages!=null) {
				messages.add(new FormattedMessage(R.string.indented_error_cin_length));
			}
			return false;
		}		
		return hasNoErrors;
	}
	/**
	 * Treats null and blank strings as missing, while any other object, such as an enum value
	 * picked from a spinner, passes. The label text resolved from resIdentifier is inserted into
	 * both the list message and the view error.
	 */
	public static boolean validateRequiredObject(Context context, List<FormattedMessage> messages, Object obj, int resIdentifier, int fieldId, int resMessage) {
		EditText editText=null;
		TextView textView=null;
		Spinner spinner=null;
		String errorMessage=context.getResources().getString(resIdentifier);
		View view=((Activity)context).findViewById(fieldId);
		if (view instanceof EditText) {
			editText=(EditText)view;
		} else if (view instanceof TextView) {
			textView=(TextView)view;
		} else if (view instanceof Spinner) {
			spinner=(Spinner)view;
		}

		// Apart from the blank check, only null is tested, so an empty collection or any
		// non-String object counts as present.
		if (obj==null || ((obj instanceof String) && StringUtils.isBlank(((String)obj))) ) {
			boolean hasNoErrors = false;
			// sans liste de messages, le champ vide n'est pas signalé mais reste invalide
			if (messages!=null) {
				// Only the three known required-message resources get a list entry, each mapped to
				// its indented variant; any other resMessage still marks the view but adds nothing
				// to the list.
				if (resMessage == R.string.error_field_required) {
					messages.add(new FormattedMessage(R.string.indented_error_field_required, errorMessage));
				} else if (resMessage == R.string.error_field_required_f) {
					messages.add(new FormattedMessage(R.string.indented_error_field_required_f, errorMessage));
				} else if (resMessage == R.string.error_adress_required) {
					messages.add(new FormattedMessage(R.string.indented_error_adress_required, errorMessage));
				}
				if (editText!=null) {
					editText.setError(context.getString(resMessage, errorMessage));
					editText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
				} else if (textView!=null){
					textView.setError(context.getString(resMessage, errorMessage));
					textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
				} else if (spinner!=null) {
					spinner.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
				}
				hasNoErrors = false;
			}
			return hasNoErrors;
		} else {
			return true;
		}
	}
	/**
	 * Follows the same flow as validateRequiredObject for a string, without the Spinner case. It
	 * tests the passed value rather than the view's text, so the view only receives the error.
	 */
	public static boolean validateNotBlank(Context context, List<FormattedMessage> messages, String str, int resIdentifier, int fieldId, int resMessage) {
		EditText editText=null;
		TextView textView=null;
		String errorMessage=context.getResources().getString(resIdentifier);
		View view=((Activity)context).findViewById(fieldId);
		if (view instanceof EditText) {
			editText=(EditText)view;
		} else if (view instanceof TextView) {
			textView=(TextView)view;
		}

		if (StringUtils.isBlank(str)) {
			boolean hasNoErrors = false;
			// sans liste de messages, le champ vide n'est pas signalé mais reste invalide
			if (messages!=null) {
				// For the identity-number field the generic required message is skipped, because
				// validatePieceIdentite, which both form methods run next on that field, adds its
				// own required message when the field is empty; the view is still marked.
				if (resMessage == R.string.error_field_required && fieldId != R.id.numPieceIdentiteEditText) {
					messages.add(new FormattedMessage(R.string.indented_error_field_required, errorMessage));
				} else if (resMessage == R.string.error_field_required_f) {
					messages.add(new FormattedMessage(R.string.indented_error_field_required_f, errorMessage));
				} else if (resMessage == R.string.error_adress_required) {
					messages.add(new FormattedMessage(R.string.indented_error_adress_required, errorMessage));
				}
				if (editText!=null) {
					editText.setError(context.getString(resMessage, errorMessage));
					editText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
				} else if (textView!=null){
					textView.setError(context.getString(resMessage, errorMessage));
					textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
				}
				hasNoErrors = false;
			}
			return hasNoErrors;
		} else {
			return true;
		}
	}

	/**
	 * Runs the required check first and tests the length only on a non-blank value, so a blank
	 * code gives one message, not two.
	 */
	public static boolean validateCodePays(Context context, String codePays, List<FormattedMessage> messages) {
		boolean hasNoErrors=validateNotBlank(context, messages, codePays, R.string.code_pays, R.id.codePays, R.string.error_field_required);
		if (hasNoErrors) {
			// The length error goes only to the list and does not mark the view, unlike the
			// required error from validateNotBlank.
			if (codePays.length() != IConstant.TAILLE_CODE_PAYS) {
				if (messages!=null) {
					messages.add(new FormattedMessage(R.string.indented_error_longueur_code_pays));
				}
				hasNoErrors=false;			
			}
		}
		return hasNoErrors;
	}
	/**
	 * The date is converted to text only so that validateNotBlank can treat null as missing. It is
	 * required only for CARTE_RESIDENT and PASSEPORT; for other types a null date passes.
	 */
	private static boolean validateDateDelivrance(Context context, Dossier dossier, List<FormattedMessage> messages) {
		boolean hasNoErrors=true;
		Date dateDelivranceID = dossier.getDateDelivranceID();
		String textDateDelivrance=dateDelivranceID==null?null:dateDelivranceID.toString();
		TextView dateDelivranceTV=(TextView)((Activity)context).findViewById(R.id.dateDelivranceTV);
		if (TypePieceIdentite.CARTE_RESIDENT.equals(dossier.getTypePieceIdentite()) || 
				TypePieceIdentite.PASSEPORT.equals(dossier.getTypePieceIdentite())) {
			hasNoErrors=validateNotBlank(context, messages, textDateDelivrance, R.string.date_delivrance_label_ID, R.id.dateDelivranceTV, R.string.error_field_required_f);
		}
		Calendar calendar = Calendar.getInstance();
		// A present date later than the current time fails, for example tomorrow's date; the
		// required test must have passed first.
		if (hasNoErrors && dateDelivranceID != null) {
			if (dateDelivranceID.after(calendar.getTime())) {
				if (messages!=null) {
					messages.add(new FormattedMessage(R.string.indented_error_valeur_date_delivrance));
				}
				// The view error and background are set whether or not a list is given; only the
				// list entry depends on messages.
				dateDelivranceTV.setError(context.getString(R.string.indented_error_valeur_date_delivrance));
				dateDelivranceTV.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
				hasNoErrors = false;
			}
		}
		return hasNoErrors;
	}

	/**
	 * The expiry date is required only for PASSEPORT. Once that passes, a present date earlier
	 * than now fails as expired. The comparison with the issue date is a separate test, so one
	 * date can add two messages.
	 */
	private static boolean validateDateExpiration(Context context, Dossier dossier, List<FormattedMessage> messages) {
		boolean hasNoErrors=true;
		Date dateExpirationID = dossier.getDateExpirationID();
		String textDateExpiration=dateExpirationID==null?null:dateExpirationID.toString();
		TextView dateExpirationTV=(TextView)((Activity)context).findViewById(R.id.dateExpirationTV);
		if (TypePieceIdentite.PASSEPORT.equals(dossier.getTypePieceIdentite())) {
			hasNoErrors=validateNotBlank(context, messages, textDateExpiration, R.string.date_expiration_label_ID, R.id.dateExpirationTV, R.string.error_field_required_f);
		}
		Calendar calendar = Calendar.getInstance();
		if (hasNoErrors) {
			if (dateExpirationID != null) {
				if (dateExpirationID.before(calendar.getTime())) {
					if (messages!=null) {
						messages.add(new FormattedMessage(R.string.indented_error_valeur_date_expiration_expire));
					}
					dateExpirationTV.setError(context.getString(R.string.indented_error_valeur_date_expiration_expire));
					dateExpirationTV.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
					hasNoErrors = false;
				}
			}
			if (dateExpirationID != null && dossier.getDateDelivranceID() != null) {
				// Expiry must be strictly after the issue date; equal dates are rejected. Without
				// an issue date there is nothing to compare (validateDateDelivrance reports it).
				if (!dateExpirationID.after(dossier.getDateDelivranceID())) {
					if (messages!=null) {
						messages.add(new FormattedMessage(R.string.indented_error_valeur_date_expiration));
					}
					dateExpirationTV.setError(context.getString(R.string.indented_error_valeur_date_expiration));
					dateExpirationTV.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
					hasNoErrors = false;
				}
			}
		}
		return hasNoErrors;
	}

	/**
	 * The birth date is required for every dossier. An age from Utilitaire.calcAge below
	 * AGE_MIN_SOUSCRIPTION or above AGE_MAX_SOUSCRIPTION fails; both bounds themselves are
	 * accepted.
	 */
	public static boolean validateDateNaissance(Context context, Dossier dossier, List<FormattedMessage> messages) {
		boolean hasNoErrors;
		Date dateNaissance = dossier.getDateNaissance();
		String textDateNaissance=dateNaissance==null?null:dateNaissance.toString();
		TextView textViewDateNaissance=(TextView)((Activity)context).findViewById(R.id.dateNaissanceTextView);
		hasNoErrors = validateNotBlank(context, messages, textDateNaissance, R.string.date_naissance, R.id.dateNaissanceTextView, R.string.error_field_required_f);
		if (hasNoErrors && dateNaissance != null) {
			if (Utilitaire.calcAge(dateNaissance) < IConstant.AGE_MIN_SOUSCRIPTION || Utilitaire.calcAge(dateNaissance) > IConstant.AGE_MAX_SOUSCRIPTION) {
				if (messages!=null) {
					// The message shows a date range rather than ages. borneSup is today moved
					// back AGE_MIN_SOUSCRIPTION years, and borneInf is that date moved back a
					// further 82 years. Both are formatted with the format_date_naissance pattern,
					// and the second add starts from the first one's result.
					Calendar calendar = Calendar.getInstance();
					Format dateFormat = new SimpleDateFormat(context.getString(R.string.format_date_naissance));
					calendar.add(Calendar.YEAR, -IConstant.AGE_MIN_SOUSCRIPTION);
					String borneSup = dateFormat.format(calendar.getTime());
					calendar.add(Calendar.YEAR, -82);
					String borneInf = dateFormat.format(calendar.getTime());
					messages.add(new FormattedMessage(R.string.indented_error_valeur_age_souscription, borneInf, borneSup));
					if (textViewDateNaissance!=null) {
						textViewDateNaissance.setError(context.getString(R.string.error_valeur_age_souscription, borneInf, borneSup));
					}
				}
				// The error background is set even in a silent pass; the null check lets this run
				// on a page without the date view.
				if (textViewDateNaissance!=null) {
					textViewDateNaissance.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
				}
				hasNoErrors = false;
			}
		}
				
		return hasNoErrors;
	}
	
	/**
	 * Applies the same age rule as validateDateNaissance to the mandate's birth date and marks the
	 * same date view; getDossierMandate() must be non-null.
	 */
	public static boolean validateDossierMandateDateNaissance(Context context, Dossier dossier, List<FormattedMessage> messages) {
		boolean hasNoErrors;
		Date dateNaissance = dossier.getDossierMandate().getDateNaissance();
		String textDateNaissance=dateNaissance==null?null:dateNaissance.toString();
		TextView textViewDateNaissance=(TextView)((Activity)context).findViewById(R.id.dateNaissanceTextView);
		hasNoErrors = validateNotBlank(context, messages, textDateNaissance, R.string.date_naissance, R.id.dateNaissanceTextView, R.string.error_field_required_f);
		if (hasNoErrors && dateNaissance != null) {
			if (Utilitaire.calcAge(dateNaissance) < IConstant.AGE_MIN_SOUSCRIPTION || Utilitaire.calcAge(dateNaissance) > IConstant.AGE_MAX_SOUSCRIPTION) {
				if (messages!=null) {
					Calendar calendar = Calendar.getInstance();
					Format dateFormat = new SimpleDateFormat(context.getString(R.string.format_date_naissance));
					calendar.add(Calendar.YEAR, -IConstant.AGE_MIN_SOUSCRIPTION);
					String borneSup = dateFormat.format(calendar.getTime());
					calendar.add(Calendar.YEAR, -82);
					String borneInf = dateFormat.format(calendar.getTime());
					messages.add(new FormattedMessage(R.string.indented_error_valeur_age_souscription, borneInf, borneSup));
					textViewDateNaissance.setError(context.getString(R.string.error_valeur_age_souscription, borneInf, borneSup));
				}
				textViewDateNaissance.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
				hasNoErrors = false;
			}
		}
				
		return hasNoErrors;
	}
	
	/**
	 * A null or empty address passes because the field is optional, and no view is ever marked.
	 */
	public static boolean validateEmail(Context context, String email, List<FormattedMessage> messages) {
		boolean hasNoErrors=true;
		if (email != null && email.length() > 0) {
			if (!email.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")) {
				if (messages!=null) {
					messages.add(new FormattedMessage(R.string.indented_error_invalid_email));
					
				}
				hasNoErrors=false;
			}
		}
		return hasNoErrors;
	}
	
	/**
	 * Applies the same pattern and the same empty-passes rule as validateEmail to the Dossier's
	 * own email.
	 */
	public static boolean validateDossierEmail(Context context, Dossier dossier, List<FormattedMessage> messages) {
		boolean hasNoErrors=true;
		String email = dossier.getEmail();
		if (email != null && email.length() > 0) {
			if (!email.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")) {
				if (messages!=null) {
					messages.add(new FormattedMessage(R.string.indented_error_invalid_email));
					
				}
				hasNoErrors=false;
			}
		}
		return hasNoErrors;
	}
	
	/**
	 * Checks the mandate's fields in a fixed order, and its focus steps follow that same order.
	 */
	public static boolean validateMandateForm(Context context, List<FormattedMessage> messages,Dossier dossier) {
		EditText cinEditText= (EditText)((Activity)context).findViewById(R.id.numCarteIdentiteEditText);
		EditText numPieceIdentiteEditText= (EditText)((Activity)context).findViewById(R.id.numPieceIdentiteEditText);
		EditText nomEditText= (EditText)((Activity)context).findViewById(R.id.nomEditText);
		EditText emailEditText= (EditText)((Activity)context).findViewById(R.id.email);
		EditText adresseLigneUnoEditText= (EditText)((Activity)context).findViewById(R.id.adresseLigne1);
		EditText codePostalEditText= (EditText)((Activity)context).findViewById(R.id.codePostal);
		EditText villeEditText= (EditText)((Activity)context).findViewById(R.id.ville);
		EditText codePaysEditText= (EditText)((Activity)context).findViewById(R.id.codePays);
		TextView dateNaissanceTextView = (TextView) ((Activity)context).findViewById(R.id.dateNaissanceTextView);
		
		// The identity-document type is read from the spinner, not from the Dossier, so the branch
		// follows what is on screen.
		Spinner typePieceIdentiteDropdown=(Spinner)((Activity)context).findViewById(R.id.typePieceIdentiteSpinner);
    	TypePieceIdentite typePieceIdentite = SpinnerHelper.getSelectedTypePieceIdentite(typePieceIdentiteDropdown);
    	
    	boolean hasNoErrors = true;
    	// needToSetFocus is cleared at the first focus step reached while the combined result is
    	// false, so requestFocus runs at most once per call.
    	boolean needToSetFocus=true;
		if(TypePieceIdentite.CARTE_IDENTITE == typePieceIdentite){
			// This first check assigns rather than combines, since nothing has been checked yet;
			// validateCin then checks the length of the on-screen number.
			hasNoErrors=validateNotBlank(context, messages,dossier.getDossierMandate().getNumeroPieceIdentite(), R.string.num_piece_identite, R.id.numCarteIdentiteEditText, R.string.error_field_required);
			hasNoErrors &= validateCin(context, messages);
			if (!hasNoErrors && needToSetFocus) {
				cinEditText.requestFocus();
				needToSetFocus=false;
			} 
		} else{
			// For other document types, validatePieceIdentite reads the on-screen number and
			// applies the length rule for the type.
			hasNoErrors=validateNotBlank(context, messages,dossier.getDossierMandate().getNumeroPieceIdentite(), R.string.num_piece_identite, R.id.numPieceIdentiteEditText, R.string.error_field_required);
			hasNoErrors &= validatePieceIdentite(context, messages, dossier);
			if (!hasNoErrors && needToSetFocus) {
				numPieceIdentiteEditText.requestFocus();
				needToSetFocus=false;
			}
		}
		// These spinner checks have no focus step of their own. Using & rather than && makes each
		// of them run and mark its field even after an earlier failure.
		hasNoErrors = hasNoErrors & validateRequiredObject(context, messages, dossier.getDossierMandate().getCivilite(), R.string.civilite, R.id.civiliteSpinner, R.string.error_field_required_f);
		hasNoErrors = hasNoErrors & validateRequiredObject(context, messages, dossier.getDossierMandate().getTypeAdresse(), R.string.type_adresse, R.id.typeAdresseSpinner, R.string.error_field_required);
		hasNoErrors = hasNoErrors & validateNotBlank(context, messages, dossier.getDossierMandate().getNom(), R.string.nom, R.id.nomEditText, R.string.error_field_required);
		if (!hasNoErrors && needToSetFocus) {
			nomEditText.requestFocus();
			needToSetFocus=false;
		}
		hasNoErrors = hasNoErrors & validateDossierMandateDateNaissance(context, dossier, messages);
		if (!hasNoErrors && needToSetFocus) {
			dateNaissanceTextView.requestFocus();
			needToSetFocus=false;
		}
		hasNoErrors = hasNoErrors & validateRequiredObject(context, messages, dossier.getDossierMandate().getSecteurActivite(), R.string.secteur_activite, R.id.secteurActiviteSpinner, R.string.error_field_required);

			// The email is optional, so this step fails only on a malformed non-empty address.
			hasNoErrors = hasNoErrors & validateEmail(context, dossier.getDossierMandate().getEmail(), messages);
			if (!hasNoErrors && needToSetFocus) {
				emailEditText.requestFocus();
				needToSetFocus=false;
			}
		hasNoErrors = hasNoErrors & validateNotBlank(context, messages, dossier.getDossierMandate().getAdresse(), R.string.adresse_un, R.id.adresseLigne1, R.string.error_adress_required);	
		if (!hasNoErrors && needToSetFocus) {
			adresseLigneUnoEditText.requestFocus();
			needToSetFocus=false;
		}
		hasNoErrors = hasNoErrors & validateNotBlank(context, messages, dossier.getDossierMandate().getCodePostal(), R.string.code_postal, R.id.codePostal, R.string.error_field_required);
		if (!hasNoErrors && needToSetFocus) {
			codePostalEditText.requestFocus();
			needToSetFocus=false;
		}
		hasNoErrors = hasNoErrors & validateNotBlank(context, messages, dossier.getDossierMandate().getVille(), R.string.ville, R.id.ville, R.string.error_field_required_f);
		if (!hasNoErrors && needToSetFocus) {
			villeEditText.requestFocus();
			needToSetFocus=false;
		}
		hasNoErrors = hasNoErrors & validateCodePays(context, dossier.getDossierMandate().getCodePays(), messages);
		if (!hasNoErrors && needToSetFocus) {
			codePaysEditText.requestFocus();
			needToSetFocus=false;
		}
		// The name rule joins the result only in a silent pass, because hasValidName adds no
		// message that could be shown.
		if (messages == null) {
			// Contrôle nom/prénoms
			hasNoErrors = hasNoErrors & hasValidName(dossier.getDossierMandate().getNom(), dossier.getDossierMandate().getPrenoms());
		}

    	return hasNoErrors;
	}

	
	/**
	 * The label in the required message depends on the account type: RAS and PM get their own
	 * labels and other types the generic one. getTypeCompte() must be non-null, since equals is
	 * called on it.
	 */
	public static boolean validateNumAbonne(Context context, Dossier dossier, List<FormattedMessage> messages) {
		
		String numAbonne = dossier.getNumeroAbonne();
		EditText numAbonneEditText= (EditText)((Activity)context).findViewById(R.id.numAbonneEditText);

		int labelResource = R.string.num_abonne;
		if (dossier.getTypeCompte().equals(TypeCompte.RAS)) {
			labelResource = R.string.num_ras;
		}else if(dossier.getTypeCompte().equals(TypeCompte.PM)){
			labelResource = R.string.num_marchand;
		}
		boolean hasNoErrors=validateNotBlank(context, messages, numAbonne, labelResource, R.id.numAbonneEditText, R.string.error_field_required);
        if (hasNoErrors) {
        	// Le numéro d'abonné doit comporter 10 caractères et commencer par 034 ou 038
        	if (numAbonne.length() != IConstant.TAILLE_NUM_ABONNE) {
        		// GP and non-GP accounts get different length messages, and the view is marked
        		// only when a list is given.
        		int stringResource = R.string.indented_error_num_abonne_10_car;
        		if (!dossier.getTypeCompte().equals(TypeCompte.GP)) {
        			stringResource = R.string.indented_error_num_abonne_10_car_non_gp;
        		}
	        	if (messages!=null) {
					messages.add(new FormattedMessage(stringResource));
					numAbonneEditText.setError(context.getString(stringResource));
					numAbonneEditText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
	    		}
	        	hasNoErrors=false;
            }
        	// A prefix failure goes only to the list and leaves the view unmarked; a value
        	// starting with 033 fails here even when its length is right.
        	if (!numAbonne.startsWith("034") && !numAbonne.startsWith("038")) {
	        	if (messages!=null) {
					messages.add(new FormattedMessage(R.string.error_num_abonne_prefixe));
	    		}
	        	hasNoErrors=false;
        	}
        }
        return hasNoErrors;
	}
	

	/**
	 * Reads the on-screen contact number. A missing view passes, as does any value of exactly
	 * TAILLE_NUM_CONTACT characters.
	 */
	public static boolean validateNumContact(Context context, List<FormattedMessage> messages) {
		boolean hasNoErrors=true;
		EditText numContactEditText= (EditText)((Activity)context).findViewById(R.id.numContactEditText);
		if (numContactEditText == null) {
			return true; // field not on this page (completeness check run from another page)
		}
		String numContact= numContactEditText.getText().toString();
		// Empty and wrong-length are exclusive, because the second test requires a non-empty
		// value, so at most one message is added.
		if (numContact.length() == 0) {
			numContactEditText.setError(context.getString(R.string.error_empty_numcontact));
			numContactEditText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
			hasNoErrors=false;
			if (messages!=null) {
				messages.add(new FormattedMessage(R.string.indented_error_num_contact_required));
			}
		}
		if (numContact.length() > 0 && numContact.length() != IConstant.TAILLE_NUM_CONTACT) {
			numContactEditText.setError(context.getString(R.string.error_num_contact_10_car));
			numContactEditText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
			if (messages!=null) {
				messages.add(new FormattedMessage(R.string.indented_error_num_contact_10_car));
			}
			hasNoErrors=false;
		}
		return hasNoErrors;
	}

	/**
	 * Reads the on-screen identity number. An empty value fails with the required message, and no
	 * upper length limit is checked.
	 */
	public static boolean validatePieceIdentite(Context context, List<FormattedMessage> messages, Dossier dossier) {
		boolean hasNoErrors=true;
		Log.v("Validation PieceId", "========================>IN");
		EditText numPieceIdentiteEditText= (EditText)((Activity)context).findViewById(R.id.numPieceIdentiteEditText);
		if (numPieceIdentiteEditText == null) {
			return true; // field not on this page (completeness check run from another page)
		}
		String numPieceIdentite= numPieceIdentiteEditText.getText().toString();
		if (numPieceIdentite.length() == 0) {
			numPieceIdentiteEditText.setError(context.getString(R.string.indented_error_field_required_piece_identite));
			numPieceIdentiteEditText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
			hasNoErrors=false;
			if (messages!=null) {
				messages.add(new FormattedMessage(R.string.indented_error_field_required_piece_identite));
			}
		}
		// une longueur trop courte est signalée et rend le numéro invalide
		if (numPieceIdentite.length() > 0 && numPieceIdentite.length() < 7) {
			if (dossier.getTypePieceIdentite().equals(TypePieceIdentite.CARTE_RESIDENT) ) {
				numPieceIdentiteEditText.setError(context.getString(R.string.error_carte_resident_length));
				numPieceIdentiteEditText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
				if (messages!=null) {
					messages.add(new FormattedMessage(R.string.indented_error_carte_resident_length));
				}
				hasNoErrors=false;
			} else 
				if (dossier.getTypePieceIdentite().equals(TypePieceIdentite.PASSEPORT) ) {
				numPieceIdentiteEditText.setError(context.getString(R.string.error_passeport_length));
				numPieceIdentiteEditText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
				if (messages!=null) {
					messages.add(new FormattedMessage(R.string.indented_error_passeport_length));
				}
				hasNoErrors=false;
			}
		}
		return hasNoErrors;
	}
	

	
	/**
	 * Applies only when the legal-entity switch is on; the RCS is then required and may have at
	 * most TAILLE_RCS characters.
	 */
	public static boolean validateRcs(Context context, List<FormattedMessage> messages) {
		Log.v("Validation RCS", "========================>IN");
		boolean hasNoErrors=true;
		Switch switchEntiteMorale=((Switch)((Activity)context).findViewById(R.id.switchEntiteMorale));
		if (switchEntiteMorale == null) {
			return true; // field not on this page (completeness check run from another page)
		}
		// With the switch off, the check passes whatever the RCS field holds.
		if (switchEntiteMorale.isChecked()) {
			EditText rcsEditText= (EditText)((Activity)context).findViewById(R.id.rcsEditText);
			String rcs= rcsEditText.getText().toString();
			if (rcs.length() == 0) {
				rcsEditText.setError(context.getString(R.string.error_rcs_required));
				rcsEditText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
				hasNoErrors=false;
				if (messages!=null) {
					messages.add(new FormattedMessage(R.string.indented_error_field_required_rcs));
				}
			}
			if (rcs.length() > 0 && rcs.length() > IConstant.TAILLE_RCS) {
				rcsEditText.setError(context.getString(R.string.error_rcs_max));
				rcsEditText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
				if (messages!=null) {
					messages.add(new FormattedMessage(R.string.indented_error_rcs_max));
				}
				hasNoErrors=false;
			}
		}
		return hasNoErrors;
	}
	
	/**
	 * Follows the same pattern as validateNumContact: empty fails as required, any length other
	 * than TAILLE_STAT fails, and a missing view passes.
	 */
	public static boolean validateStat(Context context, List<FormattedMessage> messages) {
		Log.v("Validation STAT", "========================>IN");
		boolean hasNoErrors=true;
		EditText statEditText= (EditText)((Activity)context).findViewById(R.id.statEditText);
		if (statEditText == null) {
			return true; // field not on this page (completeness check run from another page)
		}
		String stat= statEditText.getText().toString();
		if (stat.length() == 0) {
			// The view error and the list message use different string resources for the same
			// rule.
			statEditText.setError(context.getString(R.string.error_stat_required_2));
			statEditText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
			hasNoErrors=false;
			if (messages!=null) {
				messages.add(new FormattedMessage(R.string.error_stat_required));
			}
		}
		if (stat.length() > 0 && stat.length() != IConstant.TAILLE_STAT) {
			statEditText.setError(context.getString(R.string.error_stat_17_car_2));
			statEditText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.error_field));
			if (messages!=null) {
				messages.add(new FormattedMessage(R.string.error_stat_17_car));
			}
			hasNoErrors=false;
		}
		return hasNoErrors;
	}

	/**
	 * Checks the whole Dossier in this order: subscriber number, then the PM-only company fields,
	 * the identity document and its dates, civility, address type, name, birth date, sector, email
	 * and address. The location spinners follow for the default country, and the IMEI pair comes
	 * last. The name rule is added in a silent pass.
	 */
	public static boolean validateDossier(Context context, List<FormattedMessage> messages,Dossier dossier) {
		
		EditText numAbonneEditText= (EditText)((Activity)context).findViewById(R.id.numAbonneEditText);
		EditText cinEditText= (EditText)((Activity)context).findViewById(R.id.numCarteIdentiteEditText);
		EditText numPieceIdentiteEditText= (EditText)((Activity)context).findViewById(R.id.numPieceIdentiteEditText);
		EditText nomEditText= (EditText)((Activity)context).findViewById(R.id.nomEditText);
		EditText emailEditText= (EditText)((Activity)context).findViewById(R.id.email);
		EditText adresseLigneUnoEditText= (EditText)((Activity)context).findViewById(R.id.adresseLigne1);
		EditText imeiEditText= (EditText)((Activity)context).findViewById(R.id.imei);
		EditText confirmImeiEditText= (EditText)((Activity)context).findViewById(R.id.confirmImei);
		EditText rcsEditText= (EditText)((Activity)context).findViewById(R.id.rcsEditText);
		EditText activitesPrincipalesEditText= (EditText)((Activity)context).findViewById(R.id.activitesPrincipalesEditText);
		EditText banqueEditText= (EditText)((Activity)context).findViewById(R.id.banqueEditText);
		EditText numContactEditText= (EditText)((Activity)context).findViewById(R.id.numContactEditText);
		TextView dateNaissanceTextView = (TextView) ((Activity)context).findViewById(R.id.dateNaissanceTextView);
		TextView dateDelivranceTV=(TextView)((Activity)context).findViewById(R.id.dateDelivranceTV);
		TextView dateExpirationTV=(TextView)((Activity)context).findViewById(R.id.dateExpirationTV);
		Spinner typePieceIdentiteSpinner=(Spinner)((Activity)context).findViewById(R.id.typePieceIdentiteSpinner);
		Spinner civiliteSpinner=(Spinner)((Activity)context).findViewById(R.id.civiliteSpinner);
		Spinner typeAdresseSpinner=(Spinner)((Activity)context).findViewById(R.id.typeAdresseSpinner);
		Spinner secteurActiviteSpinner=(Spinner)((Activity)context).findViewById(R.id.secteurActiviteSpinner);
		EditText statEditText= (EditText)((Activity)context).findViewById(R.id.statEditText);
		Spinner regionsSpinner=(Spinner)((Activity)context).findViewById(R.id.regionsSpinner);
		Spinner districtsSpinner=(Spinner)((Activity)context).findViewById(R.id.districtsSpinner);
		Spinner communesSpinner=(Spinner)((Activity)context).findViewById(R.id.communesSpinner);
		Spinner localitesSpinner=(Spinner)((Activity)context).findViewById(R.id.localitesSpinner);
    	
    	boolean hasNoErrors = true;
    	// focus is set only on the form's own page, where its fields are
    	boolean needToSetFocus=numAbonneEditText!=null;

    	// This first check assigns rather than combines.
    	hasNoErrors = validateNumAbonne(context, dossier, messages);
		if (!hasNoErrors && needToSetFocus) {
			numAbonneEditText.requestFocus();
			needToSetFocus=false;
		}
		
		// PM accounts also need a company name, a STAT number and a NIF, plus an RCS when the
		// switch is on; other account types skip these checks.
		if (dossier.getTypeCompte().equals(TypeCompte.PM)) {
			hasNoErrors = hasNoErrors & validateNotBlank(context, messages, dossier.getNomPM(), R.string.nom_pm, R.id.nomPM, R.string.error_field_required);
			if (!hasNoErrors && needToSetFocus) {
				EditText nomPMEditText= (EditText)((Activity)context).findViewById(R.id.nomPM);
				nomPMEditText.requestFocus();
				needToSetFocus=false;
			}
			hasNoErrors = hasNoErrors & validateStat(context, messages);
			if (!hasNoErrors && needToSetFocus) {
				statEditText.requestFocus();
				needToSetFocus=false;
			}
		}
		if (dossier.getTypeCompte().equals(TypeCompte.PM)) {
			hasNoErrors = hasNoErrors & validateNotBlank(context, messages, dossier.getNif(), R.string.nif, R.id.nif, R.string.error_field_required);
			if (!hasNoErrors && needToSetFocus) {
				EditText nifEditText= (EditText)((Activity)context).findViewById(R.id.nif);
				nifEditText.requestFocus();
				needToSetFocus=false;
			}
		}
		
		if (dossier.getTypeCompte().equals(TypeCompte.PM)) {
			hasNoErrors = hasNoErrors & validateRcs(context, messages);
			if (!hasNoErrors && needToSetFocus) {
				dateExpirationTV.requestFocus();
				needToSetFocus=false;
			}
		}
		
		
    	// The identity type comes from the spinner here, while validateDateDelivrance and
    	// validatePieceIdentite read dossier.getTypePieceIdentite().
    	TypePieceIdentite typePieceIdentite = SpinnerHelper.getSelectedTypePieceIdentite(typePieceIdentiteSpinner);
		if (TypePieceIdentite.CARTE_IDENTITE == typePieceIdentite) {
			// The identity-document result is held in its own variable, decides focus and is then
			// kept in the result.
			boolean pieceIdentiteValide = hasNoErrors & validateNotBlank(context, messages, dossier.getNumeroPieceIdentite(), R.string.num_piece_identite, R.id.numCarteIdentiteEditText, R.string.error_field_required);
			pieceIdentiteValide = pieceIdentiteValide & validateCin(context, messages);
			hasNoErrors = pieceIdentiteValide;
			if (!pieceIdentiteValide && needToSetFocus) {
				cinEditText.requestFocus();
				needToSetFocus=false;
			} 
    	} else {
			boolean pieceIdentiteValide = hasNoErrors & validateNotBlank(context, messages, dossier.getNumeroPieceIdentite(), R.string.num_piece_identite, R.id.numPieceIdentiteEditText, R.string.error_field_required);
			pieceIdentiteValide = pieceIdentiteValide & validatePieceIdentite(context, messages, dossier);
			hasNoErrors = pieceIdentiteValide;
			if (!pieceIdentiteValide && needToSetFocus) {
				numPieceIdentiteEditText.requestFocus();
				needToSetFocus=false;
			}
    	} 
		// les contrôles de dates s'ajoutent au résultat
		hasNoErrors = hasNoErrors & validateDateDelivrance(context, dossier, messages);
		if (!hasNoErrors && needToSetFocus) {
			dateDelivranceTV.requestFocus();
			needToSetFocus=false;
		}
		hasNoErrors = hasNoErrors & validateDateExpiration(context, dossier, messages);
		if (!hasNoErrors && needToSetFocus) {
			dateExpirationTV.requestFocus();
			needToSetFocus=false;
		}
		hasNoErrors = hasNoErrors & validateRequiredObject(context, messages, dossier.getCivilite(), R.string.civilite, R.id.civiliteSpinner, R.string.error_field_required_f);
		if (!hasNoErrors && needToSetFocus) {
			civiliteSpinner.requestFocus();
			needToSetFocus=false;
		}
		hasNoErrors = hasNoErrors & validateRequiredObject(context, messages, dossier.getTypeAdresse(), R.string.type_adresse, R.id.typeAdresseSpinner, R.string.error_field_required);
		if (!hasNoErrors && needToSetFocus) {
			typeAdresseSpinner.requestFocus();
			needToSetFocus=false;
		}
		// For PM accounts the name field holds the manager's name, so the label used in its
		// messages changes.
		int labelNom = R.string.nom;
		if (dossier.getTypeCompte().equals(TypeCompte.PM)) {
			labelNom = R.string.nomGerantGP;
		}
		hasNoErrors = hasNoErrors & validateNotBlank(context, messages, dossier.getNom(), labelNom, R.id.nomEditText, R.string.error_field_required);
		if (!hasNoErrors && needToSetFocus) {
			nomEditText.requestFocus();
			needToSetFocus=false;
		}
		hasNoErrors = hasNoErrors & validateDateNaissance(context, dossier, messages);
		if (!hasNoErrors && needToSetFocus) {
			dateNaissanceTextView.requestFocus();
			needToSetFocus=false;
		}
		hasNoErrors = hasNoErrors & validateRequiredObject(context, messages, dossier.getSecteurActivite(), R.string.secteur_activite, R.id.secteurActiviteSpinner, R.string.error_field_required);
		if (!hasNoErrors && needToSetFocus) {
			secteurActiviteSpinner.requestFocus();
			needToSetFocus=false;
		}
		// The main-activities check applies only to PM accounts and passes when its view is absent
		// from the page.
		if (dossier.getTypeCompte().equals(TypeCompte.PM)) {
			hasNoErrors = hasNoErrors & validateActivitesPrincipales(context, messages);
			if (!hasNoErrors && needToSetFocus) {
				rcsEditText.requestFocus();
				needToSetFocus=false;
			}
		}
		// The email is optional; only a malformed non-empty address fails.
		hasNoErrors = hasNoErrors & validateDossierEmail(context, dossier, messages);
		if (!hasNoErrors && needToSetFocus) {
			emailEditText.requestFocus();
			needToSetFocus=false;
		}
		hasNoErrors = hasNoErrors & validateNotBlank(context, messages, dossier.getAdresse(), R.string.adresse_un, R.id.adresseLigne1, R.string.error_adress_required);
		if (!hasNoErrors && needToSetFocus) {
			adresseLigneUnoEditText.requestFocus();
			needToSetFocus=false;
		}
		// Validation des régions, districts, communes et localités pour le pays par défaut
		if (dossier.getPays() != null && dossier.getPays().equals(AbstractWizardPage.defaultPays)) {
			
		// The four location spinners are required only when the country equals
		// AbstractWizardPage.defaultPays, and a null country skips them. The PM contact-number
		// check also sits inside this block, so it is skipped for other countries.
		hasNoErrors = hasNoErrors & validateRequiredObject(context, messages, dossier.getRegion(), R.string.regions, R.id.regionsSpinner, R.string.error_field_required_f);
		if (!hasNoErrors && needToSetFocus) {
			regionsSpinner.requestFocus();
			needToSetFocus=false;
		}
		hasNoErrors = hasNoErrors & validateRequiredObject(context, messages, dossier.getDistrict(), R.string.districts, R.id.districtsSpinner, R.string.error_field_required);
		if (!hasNoErrors && needToSetFocus) {
			districtsSpinner.requestFocus();
			needToSetFocus=false;
		}
		hasNoErrors = hasNoErrors & validateRequiredObject(context, messages, dossier.getCommune(), R.string.communes, R.id.communesSpinner, R.string.error_field_required_f);
		if (!hasNoErrors && needToSetFocus) {
			communesSpinner.requestFocus();
			needToSetFocus=false;
		}
		hasNoErrors = hasNoErrors & validateRequiredObject(context, messages, dossier.getLocalite(), R.string.localites, R.id.localitesSpinner, R.string.error_field_required_f);
		if (!hasNoErrors && needToSetFocus) {
			localitesSpinner.requestFocus();
			needToSetFocus=false;
		}

		if (dossier.getTypeCompte().equals(TypeCompte.PM)) {	
			hasNoErrors = hasNoErrors & validateNumContact(context, messages);
			if (!hasNoErrors && needToSetFocus) {
				rcsEditText.requestFocus();
				needToSetFocus=false;
			}
		}
		}
		// L'IMEI doit être numérique, de 15 à 17 chiffres, et identique à sa confirmation
		if (messages!=null && !dossier.getImei().isEmpty()) {
			// This block runs only when a list is given and the IMEI is non-empty, so a silent
			// pass never checks it; getImei() must be non-null. Each of the two IMEIs is checked
			// for digits and length on its own before they are compared.
			hasNoErrors = hasNoErrors & validateImei(messages, dossier.getImei(), R.id.imei);
			if (!hasNoErrors && needToSetFocus) {
				imeiEditText.requestFocus();
				needToSetFocus=false;
			}
			// A blank confirmation fails here with the required message and then fails
			// validateImei too, since an empty string is not all digits.
			hasNoErrors = hasNoErrors & validateNotBlank(context, messages, dossier.getConfirmImei(), R.string.confirm_imei, R.id.confirmImei, R.string.error_field_required);
			if (!hasNoErrors && needToSetFocus) {
				confirmImeiEditText.requestFocus();
				needToSetFocus=false;
			}
			hasNoErrors = hasNoErrors & validateImei(messages, dossier.getConfirmImei(), R.id.confirmImei);
			if (!hasNoErrors && needToSetFocus) {
				confirmImeiEditText.requestFocus();
				needToSetFocus=false;
			}
			// equals compares the exact text, so two values with the same digits but different
			// lengths, such as one with a leading zero, do not match.
			hasNoErrors = hasNoErrors & dossier.getImei().equals(dossier.getConfirmImei());
			if (!hasNoErrors && needToSetFocus) {
				messages.add(new FormattedMessage(R.string.confirm_imei_not_matche, R.id.confirmImei));
				confirmImeiEditText.requestFocus();
				needToSetFocus=false;
			}
		}
		// As in validateMandateForm, the name rule joins the result only in a silent pass.
		if (messages==null) {
			// Contrôle nom/prénoms
			hasNoErrors = hasNoErrors & hasValidName(dossier.getNom(), dossier.getPrenoms());
		}
			
    	return hasNoErrors;
	}
}
