/*
 * Builds the content view of an account-status dialog. The constructor inflates the
 * statut_de_compte_dialog layout, looks up its table rows and value labels, then fills them from a
 * StatutCompteClient. Two things decide which rows stay visible: the profile type stored as user
 * data on the first device account of type mg.telma.msa, and the runtime class of the status
 * object (RAS, GP or PM variants). Callers take the filled view through getView.
 */
package mg.telma.msamada.i;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import mg.telma.msamada.R;
import mg.telma.msamada.activity.StatutDeCompteActivity;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.statuscompte.GPStatutCompte;
import mg.telma.msamada.bean.statuscompte.PMStatutCompte;
import mg.telma.msamada.bean.statuscompte.RASStatutCompte;
import mg.telma.msamada.bean.statuscompte.StatutCompteClient;

public class AccountStatusDialog {
	private StatutDeCompteActivity activity;
	private View view;
	
	private TableRow statusRow;
	private TableRow missingPiecesRow;
	private TableRow cimsStatusRow;
	private TableRow kycStatusRow;
	private TableRow pmNameRow;
	private TableRow idTypeRow;
	private TableRow idNumberRow;

	private TextView accountTypeView;
	private TextView idTypeValueView;
	private TextView idNumberValueView;
	private TextView statusValueView;
	private TextView missingPiecesValueView;
	private TextView pmNameValueView;
	private TextView cimsStatusValueView;
	private TextView kycStatusValueView;

	
	/**
	 * Inflation, binding and filling run in this order because fillStatus writes into the views
	 * that bindViews looks up. The status object is not kept after construction.
	 */
	public AccountStatusDialog(StatutDeCompteActivity activity, StatutCompteClient statutClient) {
		this.activity = activity;
		// Inflated with no parent, so the root's layout params are not applied until the view is
		// attached somewhere.
		view = this.getActivity().getLayoutInflater().inflate(R.layout.statut_de_compte_dialog, null);
		bindViews();
		fillStatus(statutClient);
	}

	private StatutDeCompteActivity getActivity() {
		return activity;
	}
	
	private void bindViews() {
		statusRow = (TableRow) view.findViewById(R.id.statusTR);
		missingPiecesRow = (TableRow) view.findViewById(R.id.pieceManquantesTR);
		pmNameRow = (TableRow) view.findViewById(R.id.nomPmTR);
		cimsStatusRow = (TableRow) view.findViewById(R.id.statusCimsTR);
		kycStatusRow = (TableRow) view.findViewById(R.id.statusKycTR);
		idTypeRow = (TableRow) view.findViewById(R.id.TypeIDTR);
		idNumberRow = (TableRow) view.findViewById(R.id.NumberIDTR);
		
		accountTypeView = (TextView) view.findViewById(R.id.typeCompte); 
		idTypeValueView = (TextView) view.findViewById(R.id.idTypeValue); 
		idNumberValueView = (TextView) view.findViewById(R.id.idNumberValue); 
		statusValueView = (TextView) view.findViewById(R.id.statusValue); 
		missingPiecesValueView = (TextView) view.findViewById(R.id.piecesManquantesValue); 
		pmNameValueView = (TextView) view.findViewById(R.id.nomPm); 
		cimsStatusValueView = (TextView) view.findViewById(R.id.statusCims); 
		kycStatusValueView = (TextView) view.findViewById(R.id.statusKyc); 	
	}
	
	private void fillStatus(StatutCompteClient statutClient) {
		AccountManager manager = AccountManager.get(activity);
		// Takes the first account of this type; with none registered, indexing the empty array
		// throws ArrayIndexOutOfBoundsException.
		Account account = manager.getAccountsByType("mg.telma.msa")[0];
		// valueOf throws IllegalArgumentException for a name that is not a TypeCompte constant,
		// and NullPointerException when the user data is absent.
		TypeCompte typeCompte = TypeCompte.valueOf(manager.getUserData(account, "type_profil"));
		
		accountTypeView.setText(statutClient.getAccountType());
		idTypeValueView.setText(statutClient.getIdTypeId());
		idNumberValueView.setText(statutClient.getIdNumber());
		
		// For GP profiles, a RAS status sets CIMS and KYC text but then hides all seven rows, so
		// only the account type label stays in view.
		if ( typeCompte.equals(TypeCompte.GP) ){
			if(statutClient instanceof RASStatutCompte){
				cimsStatusValueView.setText(((RASStatutCompte)statutClient).getStatusCIMS());
				kycStatusValueView.setText(((RASStatutCompte)statutClient).getStatusKYC());
				pmNameRow.setVisibility(View.GONE);
				statusRow.setVisibility(View.GONE);
				missingPiecesRow.setVisibility(View.GONE);
				cimsStatusRow.setVisibility(View.GONE);
				kycStatusRow.setVisibility(View.GONE);
				idTypeRow.setVisibility(View.GONE);
				idNumberRow.setVisibility(View.GONE);
			}
			else{
				String piecesManquantes = ((GPStatutCompte)statutClient).getPiecesManquantes();
				if (piecesManquantes != null) {
					// A null value leaves the label untouched; an empty string is shown as Aucune.
					piecesManquantes = piecesManquantes.equals("") ? "Aucune" : piecesManquantes;
					missingPiecesValueView.setText(piecesManquantes);
				}
				
				statusValueView.setText(((GPStatutCompte)statutClient).getStatus());
				
				pmNameRow.setVisibility(View.GONE);
				kycStatusRow.setVisibility(View.GONE);
				cimsStatusRow.setVisibility(View.GONE);
			}
		}
		else {
			// For other profiles, a GP status shows the status and missing-pieces rows. Anything
			// else is cast to RASStatutCompte and shows the CIMS and KYC rows instead.
			if(statutClient instanceof GPStatutCompte){
				String piecesManquantes = ((GPStatutCompte)statutClient).getPiecesManquantes();
				if (piecesManquantes != null) {
					piecesManquantes = piecesManquantes.equals("") ? "Aucune" : piecesManquantes;
					missingPiecesValueView.setText(piecesManquantes);
				}
				statusValueView.setText(((GPStatutCompte)statutClient).getStatus());
				pmNameRow.setVisibility(View.GONE);
				kycStatusRow.setVisibility(View.GONE);
				cimsStatusRow.setVisibility(View.GONE);
			}
			else{
				cimsStatusValueView.setText(((RASStatutCompte)statutClient).getStatusCIMS());
				kycStatusValueView.setText(((RASStatutCompte)statutClient).getStatusKYC());
				pmNameRow.setVisibility(View.GONE);
				statusRow.setVisibility(View.GONE);
				missingPiecesRow.setVisibility(View.GONE);
			}
			
			// Runs after both branches, so it re-shows the PM row that either branch just hid.
			if(statutClient instanceof PMStatutCompte){
				pmNameRow.setVisibility(View.VISIBLE);
				pmNameValueView.setText(((PMStatutCompte)statutClient).getNomPM());
			}
		}
	}
	
	public View getView() {
		return view;
	}

}
