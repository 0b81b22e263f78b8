/*
 * Collects the subscriber number, the identity document type and the proxy (procuration) flag for
 * a dossier, and writes them back as a COMPLEMENT dossier. onCreate binds the views, builds the
 * identity-type choices from the account type and sets listeners. displayDossier loads a dossier
 * into the widgets, and updateDossier copies them back; executeTask runs updateDossier on a clone,
 * validates it, and only then runs the wizard action. The subscriber field is static so the static
 * validatePage1 can move focus to it, which needs onCreate to have run first.
 */
package mg.telma.msamada;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.TypePieceIdentite;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.validation.FormValidator;
import mg.telma.msamada.validation.SpinnerHelper;
import mg.telma.msamada.util.TextBitmapFactory;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.FormattedMessage;

public class ComplementPage1 extends AbstractWizardPage {

	/**
	 * Static and set in onCreate; validatePage1 reads it, so calling it before any page has been
	 * created would find it null.
	 */
	private static EditText numAbonneEditText;

	private Spinner typePieceIdentiteSpinner;

	private Spinner typePieceAutreSpinner;

	private LayoutInflater layoutInflater;

	private Switch procurationSwitch;

	/**
	 * Same view as contentPane, since both are looked up from page1ContentPane, but typed as a
	 * table; displayDossier removes the secondary identity spinner from it.
	 */
	private TableLayout contentTable;

	private TextView titleView;

	private LinearLayout contentPane;

	/**
	 * Stays on screen only for GP accounts; displayDossier removes it for every other account
	 * type.
	 */
	private TableRow procurationRow;

	public ComplementPage1() throws Exception {
		super(R.layout.complement_page1, R.id.page1ContentPane);
	}

	// Préfixe affiché devant le numéro d'abonné
	private BitmapDrawable getBitmapFromText() {
		TextView numAbonnePrefixedLabel = (TextView) layoutInflater
				.inflate(R.layout.abonne_prefix, null);

		// onCreate shows this drawable to the left of the number field, so the prefix is never
		// part of the typed text; updateDossier therefore prepends "03" itself.
		return (BitmapDrawable) TextBitmapFactory.createDrawable(numAbonnePrefixedLabel);
	}

	// Valide le numéro d'abonné et place le focus dessus en cas d'erreur
	public static boolean validatePage1 (Context context,
			List<FormattedMessage> errors, Dossier d,
			Class<? extends AbstractWizardPage> targetPageClass) {
		// Validates the number held in the dossier passed in, not the field's text; the static
		// field is used only to move the focus.
		boolean ok = FormValidator.validateNumAbonne(context, d, errors);

		if (!ok) {
			numAbonneEditText.requestFocus();
		}

		return ok;
	}

	@Override
	public void executeTask(final DialogAction action, int targetIndex,
			Class<? extends AbstractWizardPage> targetPageClass) {
		final List<FormattedMessage> errors = new ArrayList<FormattedMessage>();

		// Updates and validates the object returned by clone(), not the current dossier itself.
		final Dossier tempDossier = (Dossier) getCurrentDossier().clone();
		updateDossier(tempDossier);

		validatePage1(this, errors, tempDossier, targetPageClass);

		// The action runs only when showErrors returns false for the collected messages.
		if (!showErrors(errors)) {

			action.execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleView = (TextView) findViewById(R.id.textView01);

		numAbonneEditText = (EditText) findViewById(R.id.numAbonneEditText);

		procurationRow = (TableRow) findViewById(R.id.procurationTR);

		contentPane = (LinearLayout) findViewById(R.id.page1ContentPane);

		typePieceIdentiteSpinner = (Spinner) findViewById(R.id.typePieceIdentiteSpinner);

		typePieceAutreSpinner = (Spinner) findViewById(R.id.typePieceAutre);

		layoutInflater = getLayoutInflater();

		numAbonneEditText.setCompoundDrawablesWithIntrinsicBounds(
				getBitmapFromText(), null, null, null);

		contentTable = (TableLayout) findViewById(R.id.page1ContentPane);

		// The choices depend on the account type. PM gets CARTE_IDENTITE and CARTE_RESIDENT, GP
		// and _2TMV get CARTE_IDENTITE, PASSEPORT, CARTE_RESIDENT and AUTRE, and other types get
		// the first three. AUTRE is therefore at position 3 whenever it is listed.
		final List<TypePieceIdentite> spinnerSource = new ArrayList<TypePieceIdentite>();
		spinnerSource.add(TypePieceIdentite.CARTE_IDENTITE);
		// Ne pas afficher passeport pour les PMs
		if (getCurrentDossier().getTypeCompte() != TypeCompte.PM) {
			spinnerSource.add(TypePieceIdentite.PASSEPORT);
		}
		spinnerSource.add(TypePieceIdentite.CARTE_RESIDENT);

		// Si c'est un GP ou 2TMV, afficher AUTRE
		if (getCurrentDossier().getTypeCompte().equals(TypeCompte.GP)
				||
				getCurrentDossier().getTypeCompte().equals(TypeCompte._2TMV)) {
			spinnerSource.add(TypePieceIdentite.AUTRE);
		}

		final ArrayAdapter<TypePieceIdentite> typePieceIdentiteAdapter = new ArrayAdapter<TypePieceIdentite>(
				getBaseContext(), R.layout.spinner_item_msa, spinnerSource);
		typePieceIdentiteAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typePieceIdentiteSpinner.setAdapter(typePieceIdentiteAdapter);

		SpinnerHelper.populateSpinnerWithAutre(this, typePieceAutreSpinner,
				TypePieceIdentite.class);

		procurationSwitch = (Switch) this.findViewById(R.id.switchProcuration);

		// Background restored on the number field once its length is accepted.
		final int color = getResources().getColor(
				R.color.fieldAlternateBackground);

		// Same container again, captured as a final local so the anonymous listener below can use
		// it.
		final TableLayout contentLayout = (TableLayout) findViewById(R.id.page1ContentPane);
		final TableRow autreRow = (TableRow) findViewById(R.id.tableRowAutre);

		typePieceIdentiteSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						final TypePieceIdentite type = SpinnerHelper.getSelectedTypePieceIdentite(typePieceIdentiteSpinner);
						Log.d("Complement_1 >> " ,type.toString() );
						if (type == TypePieceIdentite.AUTRE) {
							// addView fails for a view that already has a parent, so the row is
							// inserted at position 2 only while it is detached.
							if (autreRow.getParent() == null) {
								contentLayout.addView(autreRow, 2);
							}
						} else {
							contentLayout.removeView(autreRow);
						}
						// Row colours are reapplied because adding or removing the AUTRE row
						// shifts the rows below it.
						colorRows();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		numAbonneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				final Editable num = numAbonneEditText.getText();

				final Resources res = getResources();
				// Checks only when the field loses focus. An empty field gets the "required"
				// error, and a wrong length gets the length error.
				if (!hasFocus) {
					if (TextUtils.isEmpty(numAbonneEditText.getText())) {
						numAbonneEditText.setError(res
								.getString(R.string.error_num_abonne_required));
						numAbonneEditText
								.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.error_field));
					} else if (num.length() != IConstant.TAILLE_NUM_ABONNE_NO_PREFIX) {
						numAbonneEditText
								.setError(res
										.getString(R.string.error_num_abonne_10_car));
						numAbonneEditText
								.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.error_field));
					} else {
						// A valid number clears the error and replaces the error drawable with the
						// alternate field colour.
						numAbonneEditText.setError(null);
						numAbonneEditText.setBackgroundColor(color);
					}
				}
			}
		});

		colorRows();
	}

	// crochets menu complétude
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_dossier, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// On every menu item this page returns handled = true or false itself and never calls
		// super.
		final Dossier currentDossier = MsaManager.getInstance().getDossier();
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.sendInfoMenu: {
			// The confirm dialog shows the dossier's error description. Confirming deletes the
			// dossier, clears it from MsaManager and opens the dossier list.
			DialogAction positiveAction = new DialogAction() {
				@Override
				public void doExecute() {
					final Dossier current = MsaManager.getInstance()
							.getDossier();

					try {
						MsaManager.getInstance().getDossierDao().deleteDossier(current);
						MsaManager.getInstance().setDossier(null);
					} catch (DaoException e) {
						AbstractValidatingActivity.validationLog.error(
								"Erreur de suppression : erreur", e);
						AbstractValidatingActivity.validationLog.error(
								"Erreur de suppression : {}", current);
					}
					// Also reached after a DaoException, so the list opens even when the deletion
					// failed.
					ComplementPage1.this.startActivity(DossiersListMain.class);
				}
			};
			final DialogAction negativeAction = DialogAction.NO_OP;
			getDialogManager().createConfirmDialog(this, negativeAction,
					positiveAction, R.string.error_dialog_buttonok,
					R.string.confirm_supprimer,
					currentDossier.getErrorDescription()).setTitle(
					R.string.send_failed);

			handled = true;
			break;
		}
		case R.id.supprimerMenu: {
			deleteDossier(this);

			handled = true;
			break;
		}
		case R.id.fermerMenu: {
			finishPage(this);
			handled = true;
			break;
		}
		default:
			break;
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final Dossier currentDossier = MsaManager.getInstance().getDossier();

		// Items are addressed by position in menu_dossier. Item 1 is shown only for ERREUR or
		// ERREUR_FATAL, and item 2 is hidden in every state.
		menu.getItem(1).setVisible(false);
		if (EtatDossier.ERREUR.compareTo(currentDossier.getEtat()) == 0
				|| EtatDossier.ERREUR_FATAL.compareTo(currentDossier.getEtat()) == 0) {
			menu.getItem(1).setVisible(true);
		}

		menu.getItem(2).setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void updateDossier(Dossier d) {
		if (d != null) {

			final String num = numAbonneEditText.getText().toString();

			if (num.length() > 0) {
				// For example, the text "341234567" is stored as "03341234567", and an empty field
				// stores "".
				d.setNumeroAbonne("03" + num);
			} else {
				d.setNumeroAbonne("");
			}

			// When AUTRE is chosen, the real type comes from the secondary spinner, whose list is
			// offset from the main one.
			if (TypePieceIdentite.AUTRE == SpinnerHelper
					.getSelectedTypePieceIdentite(typePieceIdentiteSpinner)) {
				// Récupérer la bonne pièce d'identité vue que la liste est
				// décalée

				d.setTypePieceIdentite(SpinnerHelper
						.getShiftedTypePieceIdentite(typePieceAutreSpinner));
				final String message ="C1 TYPE ID AUTRE SELCTIONNE : =>" + SpinnerHelper
						.getShiftedTypePieceIdentite(typePieceAutreSpinner);
				AbstractValidatingActivity.validationLog.info(message);
			} else {

				// PM lists no PASSEPORT, so positions differ from the full list and the filtered
				// lookup is used instead.
				if (d.getTypeCompte().equals(TypeCompte.PM)) {

					d.setTypePieceIdentite(SpinnerHelper
							.getFilteredTypePieceIdentite(typePieceIdentiteSpinner));

				} else {
					d.setTypePieceIdentite(SpinnerHelper
							.getSelectedTypePieceIdentite(typePieceIdentiteSpinner));
				}

			}

			d.setProcuration(procurationSwitch.isChecked());

			// Tags the dossier as a complement; ComplementPage2 only waives the photo requirement
			// for proxy dossiers of this type.
			d.setDossierType(IConstant.COMPLEMENT);
		}

	}

	@Override
	public void displayDossier(Dossier currentDossier) {

		// _2TMV keeps the subscriber title, PM uses the merchant title, and other non-GP types use
		// num_ras. Only GP keeps the proxy row.
		if (currentDossier.getTypeCompte().equals(TypeCompte._2TMV)) {
			titleView.setText(R.string.num_abonne);
			contentPane.removeView(procurationRow);
		} else if (!(currentDossier.getTypeCompte().equals(TypeCompte.GP))) {

			if (currentDossier.getTypeCompte().equals(TypeCompte.PM)) {
				titleView.setText(R.string.num_marchand);
			} else {
				titleView.setText(R.string.num_ras);
			}
			contentPane.removeView(procurationRow);
		} else {

			titleView.setText(R.string.num_abonne);
		}

		final String numeroAbonne = currentDossier.getNumeroAbonne();

		procurationSwitch.setChecked(currentDossier.isProcuration());

		// This reverses updateDossier: "03341234567" is shown as "341234567". A blank number is
		// shown unchanged.
		if (!numeroAbonne.trim().equals("")) {
			numAbonneEditText.setText(numeroAbonne.substring(2));
		} else {
			numAbonneEditText.setText(currentDossier.getNumeroAbonne());
		}

		final int typePieceIdentiteIndex = SpinnerHelper
				.getPieceIdentiteIndex(currentDossier);

		// When no type is stored, both spinners keep their default selection.
		if (currentDossier.getTypePieceIdentite() != null) {
			if (!currentDossier.getTypePieceIdentite().isAutre()) {
				// Utiliser le même tableau que le spinner
				typePieceIdentiteSpinner.setSelection(typePieceIdentiteIndex,
						true);
				contentTable.removeView(typePieceAutreSpinner);
			} else {
				// Position 3 is AUTRE in the GP and _2TMV lists. The secondary spinner is given
				// the shared index minus four.
				typePieceIdentiteSpinner.setSelection(3, true);
				typePieceAutreSpinner.setSelection(typePieceIdentiteIndex - 4,
						true);
			}
		}

		// Any state other than INCOMPLET makes the page read-only.
		if (!currentDossier.getEtat().equals(EtatDossier.INCOMPLET)) {
			disableInputs();
		}
	}
}
