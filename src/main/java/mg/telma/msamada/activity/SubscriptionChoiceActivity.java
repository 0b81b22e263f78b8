/*
 * Lets the user choose how a new subscription of a given account type starts. "With number" builds
 * a fresh Dossier, registers it with MsaManager and opens the wizard; "without number" opens the
 * QR code page with the same type. The type comes from the "TYPE_COMPTE" intent extra and is kept
 * in a static field that others read through getSelectedAccountType. current statically holds the
 * last created instance.
 */
package mg.telma.msamada.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import mg.telma.msamada.AbstractMVolaActivity;
import mg.telma.msamada.DossierStatusChange;
import mg.telma.msamada.MsaManager;
import mg.telma.msamada.R;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.util.PhotoUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubscriptionChoiceActivity extends AbstractMVolaActivity {

    protected Button withNumberButton;
    protected Button withoutNumberButton;
    /**
     * Static, so the value outlives this activity and is overwritten by each onCreate.
     */
    private static TypeCompte selectedAccountType;
    public static SubscriptionChoiceActivity current;
    private final Logger logger = LoggerFactory.getLogger(SubscriptionChoiceActivity.class);



    public static TypeCompte getSelectedAccountType() {
        return selectedAccountType;
    }

    private void createSubscription() {
       try {
           // The dossier starts as an original with country "MG", with number, status "PREACTIVEE"
           // and the selected type, which is null if the extra was missing.
           Dossier dossier = new Dossier();
           dossier.setOriginal(true);
           dossier.setCodePays("MG");
           dossier.setTypeCompte(getSelectedAccountType());
           dossier.setWithNumber(true);
           dossier.setStatusNumber("PREACTIVEE");
           // The dossier is registered before the status change, commit and wizard start that
           // follow.
           MsaManager.getInstance().setDossier(dossier);
           try {
               // this activity: without location permission the status change asks for it, which needs an Activity
               MsaManager.getInstance().changeCurrentStatus(this, DossierStatusChange.CREATION);
               PhotoUtils.clearPhotos(dossier);
           } catch (DaoException e) {
               e.printStackTrace();
           }
           MsaManager.getInstance().commitDossier(this);
           MsaManager.getInstance().getWizard().startWizard(this, dossier, dossier.getDossierType(), dossier.getTypeCompte());
           // finish() runs only after the wizard starts; if anything throws, the error is logged
           // and this screen stays open.
           finish();
       }catch (Exception e){
           logger.error("Can't enter on WizardPage1", e.getMessage() );
       }
    }

    private void openQrCodePage(){
        try {
            Intent intent = new Intent(getApplicationContext(), PageQRCodeActivity.class);
            // The same account type is forwarded so the QR code page works on it.
            intent.putExtra("TYPE_COMPTE", selectedAccountType);
            startActivity(intent);
            finish();
        }catch (Exception e){
            logger.error("Can't enter on PageQRCodeActivity", e.getMessage() );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_choice);
        current = this;
        // The type is read before the buttons are wired, so both handlers use the type given by
        // the caller.
        selectedAccountType = (TypeCompte) getIntent().getSerializableExtra("TYPE_COMPTE");

        withNumberButton = (Button) findViewById(R.id.withNumberButton);
        withNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSubscription();
            }
        });

        withoutNumberButton = (Button) findViewById(R.id.withoutNumberButton);
        withoutNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQrCodePage();
            }
        });

    }


}
