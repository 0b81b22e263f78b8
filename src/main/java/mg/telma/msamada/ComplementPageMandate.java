/*
 * Lets the user pick the mandate holder's identity-document type on a wizard page and copies that
 * choice into a dossier. A main spinner lists the types. When its selection is AUTRE, a row with a
 * second spinner is inserted so a more specific type can be chosen. displayDossier maps the stored
 * type onto the two spinners, updateDossier maps the spinners back into the dossier, and
 * executeTask runs updateDossier on a clone of the current dossier before deciding whether to run
 * the confirm action. initViews runs from onCreate and must come before the display and update
 * methods, because they use the views it binds.
 */
package mg.telma.msamada;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.TypePieceIdentite;
import mg.telma.msamada.validation.SpinnerHelper;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.FormattedMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComplementPageMandate extends AbstractWizardPage {
    public ComplementPageMandate() throws Exception {
        // Passes the layout to inflate and the id of its content pane to the wizard base class.
        super(R.layout.complement_mandate, R.id.pageMandateContentPane);
    }
    
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private Spinner typePieceIdentiteSpinner;
    private Spinner typePieceAutreSpinner;
    /**
     * Built with this activity; onCreateDialog asks it first for any dialog id.
     */
    private final DatePickerHelper datePickerHelper = new DatePickerHelper(this);
    private EditText numPieceIdentiteEditText;
    private EditText numCarteIdentiteEditText;
    private LayoutInflater layoutInflater;
    private View view;
    private TableLayout pageMandateContentPane;
    private TableRow cinRow;
    private TableRow idRow;
    /**
     * Row holding the secondary spinner; the listener set up in initViews attaches it to the
     * content pane at index 1 or detaches it.
     */
    private TableRow autreRow;

    /**
     * With no mandate, selects position 1 of the main spinner and clears both number fields. With
     * a mandate whose type has isAutre() false, the enum ordinal is used directly as the spinner
     * position, so the spinner order must follow the enum order. Inputs are disabled unless the
     * dossier is INCOMPLET, and that check only runs when a mandate exists.
     */
    @Override
    public void displayDossier(Dossier dossier) {
        if (dossier.getDossierMandate() == null) {
            typePieceIdentiteSpinner.setSelection(1,true); 
            pageMandateContentPane.removeView(typePieceAutreSpinner);
            numPieceIdentiteEditText.setText("");
            numCarteIdentiteEditText.setText("");
        } else {
            // The -1 stands for a missing type; it is only read inside the non-null branch, so it
            // never reaches setSelection.
            final int typePieceIdentite = dossier.getDossierMandate().getTypePieceIdentite() == null ? -1 : dossier.getDossierMandate()
                    .getTypePieceIdentite().ordinal();
            if(dossier.getDossierMandate().getTypePieceIdentite() != null){
                if(!dossier.getDossierMandate().getTypePieceIdentite().isAutre()){
                
                typePieceIdentiteSpinner.setSelection(typePieceIdentite,true);  
                pageMandateContentPane.removeView(typePieceAutreSpinner);
                }else{
                    // For types with isAutre() true, the main spinner is set to position 3 and the
                    // secondary spinner to the ordinal minus 4: ordinal 4 selects position 0 and
                    // ordinal 6 selects position 2.
                    typePieceIdentiteSpinner.setSelection(3,true); 
                    typePieceAutreSpinner.setSelection((typePieceIdentite - 4),true); 
                    colorRows();
                }
                
            }
            
            if (!dossier.getEtat().equals(EtatDossier.INCOMPLET)) {
                disableInputs();
            }
        }
    }

    @Override
    public void updateDossier(Dossier dossier) {
        // Leaves the dossier unchanged, without reading the spinners, when there is no mandate or
        // the dossier is not a procuration.
        if (dossier.getDossierMandate() == null || dossier.isProcuration() == false) {
            return;
        }
        // When the main spinner shows AUTRE, the value stored is the secondary spinner's, read
        // through getShiftedTypePieceIdentite; otherwise the main spinner's type is stored as is.
        if(TypePieceIdentite.AUTRE == SpinnerHelper.getSelectedTypePieceIdentite(typePieceIdentiteSpinner) ){
            dossier.getDossierMandate().setTypePieceIdentite(SpinnerHelper.getShiftedTypePieceIdentite(typePieceAutreSpinner));
            colorRows();
        }else
        {
            dossier.getDossierMandate().setTypePieceIdentite(SpinnerHelper.getSelectedTypePieceIdentite(typePieceIdentiteSpinner));
        }
    }

    /**
     * Returns true on every path and adds nothing to messageQueue, so executeTask always hands
     * showErrors an empty queue.
     */
    public static boolean isValid(Context context, List<FormattedMessage> messageQueue, Dossier dossierCandidate,
            Class<? extends AbstractWizardPage> nextWizardItem) {
        // only validate if moving to next page
        if (nextWizardItem != null && WizardPage3.class.equals(nextWizardItem)) {
            return true;
        }

        return true;
    }

    /**
     * updateDossier is applied to a clone of the current dossier, the clone is passed to isValid,
     * and onConfirmAction runs only when showErrors returns false.
     */
    @Override
    public void executeTask(DialogAction onConfirmAction, int targetIndex, Class<? extends AbstractWizardPage> targetPageClass) {
        final List<FormattedMessage> messageQueue = new ArrayList<FormattedMessage>();
        final Dossier dossierCandidate = (Dossier) getCurrentDossier().clone();
        updateDossier(dossierCandidate);
        ComplementPageMandate.isValid(this, messageQueue, dossierCandidate, targetPageClass);

        final boolean showErrors = showErrors(messageQueue);

        if (!showErrors) {
            onConfirmAction.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews follows super.onCreate so the base-class setup is complete before any view is
        // looked up.
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * The date picker helper builds the dialog for this id if it can; when it returns null the
     * base class builds it instead.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Resources resources = getResources();
        Dialog dialog = datePickerHelper.createDatePickerDialog(id, resources);
        if (dialog == null) {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    protected void initViews() {
        pageMandateContentPane = (TableLayout) findViewById(R.id.pageMandateContentPane);
        cinRow = (TableRow) findViewById(R.id.cinRow);
        idRow = (TableRow) findViewById(R.id.idRow);
        autreRow = (TableRow) findViewById(R.id.tableRowAutre);
        
        numCarteIdentiteEditText = (EditText) findViewById(R.id.numCarteIdentiteEditText);
        numPieceIdentiteEditText = (EditText) findViewById(R.id.numPieceIdentiteEditText);
        typePieceIdentiteSpinner = (Spinner) findViewById(R.id.typePieceIdentiteSpinner);
       
        typePieceAutreSpinner = (Spinner) findViewById(R.id.typePieceAutre);
        
        SpinnerHelper.populateSpinner(this, typePieceIdentiteSpinner, TypePieceIdentite.class);
        SpinnerHelper.populateSpinnerWithAutre(this, typePieceAutreSpinner, TypePieceIdentite.class);
        view = null;
      
        layoutInflater = getLayoutInflater();

        // On each selection the AUTRE row is attached when AUTRE is chosen and detached otherwise,
        // and the rows are then recoloured.
        typePieceIdentiteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final TypePieceIdentite selectedTypePieceIdentite = SpinnerHelper.getSelectedTypePieceIdentite(typePieceIdentiteSpinner);
                Log.d("C_MANDATE PAGE >> ", selectedTypePieceIdentite.toString());
                if(selectedTypePieceIdentite == TypePieceIdentite.AUTRE){
                    Log.d("C_MANDAT PAG>>IN AUTRE>", selectedTypePieceIdentite.toString());
                    // The parent check keeps the row from being added twice; adding a view that
                    // already has a parent throws in Android.
                    if (autreRow.getParent() == null) {
                        pageMandateContentPane.addView(autreRow, 1);
                    }
               
                }else{
                    Log.d("C_MANDAT_PAG>OUT AUTRE>", selectedTypePieceIdentite.toString());
                    // removeView ignores a view that is not a child of the pane, so this call
                    // needs no guard; the check below repeats the removal only while the row is
                    // still attached.
                    pageMandateContentPane.removeView(autreRow);
                    if(autreRow.getParent() == pageMandateContentPane){
                        pageMandateContentPane.removeView(autreRow);
                    }
                }
                colorRows();
            }

            @Override
            @SuppressWarnings("rawtypes")
            public void onNothingSelected(AdapterView parent) {
                
            }
        });
    }
}
