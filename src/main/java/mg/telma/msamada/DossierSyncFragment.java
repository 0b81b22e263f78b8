/*
 * Pulls current account statuses from the server for the listed dossiers that have not yet reached
 * a final state for their account type. A press on the sync button runs buildRequestItems and then
 * sendStatusRequest. The service callback either shows an error or hands the returned items to
 * handleStatusResponse. That method matches items to dossiers by subscriber number, saves each
 * match, reloads the list and shows a success message.
 */
package mg.telma.msamada;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.account.InfoListReponseItem;
import mg.telma.msamada.bean.account.InfoListRequestItem;
import mg.telma.msamada.dao.DaoFailureException;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.fault.NetworkException;
import mg.telma.msamada.request.AccountInfoListService;
import mg.telma.msamada.util.ui.DialogAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DossierSyncFragment extends  AbstractMVolaDossierListFragment {

    Button syncButton ;

    /**
     * Written by buildRequestItems and read by sendStatusRequest. syncStatus runs them in that
     * order, so the list sent matches the dossiers loaded at that moment.
     */
    private List<InfoListRequestItem> requestItems;

    Logger logger = LoggerFactory.getLogger(DossierSyncFragment.class);
    /**
     * A dossier is queried only while it is still open for its type: GP until CERTIFIE, PM until
     * CLOTURE or ANNULE, and RAS until ACCREDITE_RAS. Other account types are never added. For
     * example, a PM dossier in CERTIFIE is sent, but a GP dossier in CERTIFIE is not.
     */
    private void buildRequestItems() {
        requestItems = new ArrayList<>();
        for(Dossier dossier:getDossiers())
        {
             if(dossier.getTypeCompte().equals(TypeCompte.GP)&&!dossier.getEtat().equals(EtatDossier.CERTIFIE))//Etat different Etat certifié
             {
                 requestItems.add(new InfoListRequestItem(dossier.getNumeroAbonne(),dossier.getTypeCompte().getNom()));
             } else
             if(dossier.getTypeCompte().equals(TypeCompte.PM)&&!(dossier.getEtat().equals(EtatDossier.CLOTURE)||dossier.getEtat().equals(EtatDossier.ANNULE))) {
                 requestItems.add(new InfoListRequestItem(dossier.getNumeroAbonne(), dossier.getTypeCompte().getNom()));
             } else
             if(dossier.getTypeCompte().equals(TypeCompte.RAS)&&!dossier.getEtat().equals(EtatDossier.ACCREDITE_RAS)) {
                 requestItems.add(new InfoListRequestItem(dossier.getNumeroAbonne(), dossier.getTypeCompte().getNom()));
             }
        }
    }
    private void sendStatusRequest() {
        // The anonymous subclass routes the failure and the result back to this fragment, and
        // requestInfoList starts the call.
        new AccountInfoListService(getActivity(),requestItems) {
            @Override
            protected void onError(Exception e) {
                DossierSyncFragment.this.showError(e);

            }

            @Override
            protected void onInfoList(List<InfoListReponseItem> infos) {
                DossierSyncFragment.this.handleStatusResponse(infos);

            }
        }.requestInfoList();
    }

    private void syncStatus() {
        buildRequestItems();
        sendStatusRequest();
    }

    private void showError(Exception exception) {

        // A NetworkException and a DaoFailureException each get their own message. Every other
        // failure gets the generic error.
        if (exception instanceof NetworkException)
            MsaManager.getInstance().getUiMessenger().showErrorCodes(getActivity(), null, R.string.error_reponse_ws_wrong_format);
        else if (exception instanceof DaoFailureException)
            MsaManager.getInstance().getUiMessenger().showErrorCodes(getActivity(), null, R.string.error_network_connection_login);
        else
            MsaManager.getInstance().getUiMessenger().showErrorCodes(getActivity(), null, R.string.error_global);

    }
    /**
     * A nested loop compares each dossier's getNumeroAbonne with each item's getMsisdn. If several
     * items share one number, each is applied and saved in turn, and the last one wins.
     */
    private void handleStatusResponse(List<InfoListReponseItem> infos) {
        // The action has an empty body and exists only because showSuccess takes one.
        DialogAction action =new DialogAction() {
            @Override
            public void doExecute() {

            }
        };
        for (Dossier dossier: getDossiers()) {

            for (InfoListReponseItem info:infos) {
                if(dossier.getNumeroAbonne().equals(info.getMsisdn()))
                {
                   // The new state is derived by EtatDossier.getEtatDossier from the raw status
                   // text and the dossier itself.
                   dossier.setEtat(EtatDossier.getEtatDossier(info.getStatus(),dossier));

                   dossier.setDateChangementStatut(Calendar.getInstance().getTime());
                   // A failed save is only printed, so the remaining dossiers are still processed
                   // and the success message still appears.
                   try {
                       MsaManager.getInstance().getDossierDao().saveDossier(dossier);
                   } catch (DaoException e) {
                       e.printStackTrace();
                   }
                }
            }

        }

        // Reloading after the saves lets the list show the new states; the success message is
        // shown even when no item matched.
        loadDossiers();
        MsaManager.getInstance().getUiMessenger().showSuccess(getActivity(), action, R.string.code_000_message);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("onCreateView");
        View v = inflater.inflate(R.layout.custom_list_fragment, container, false);
        // Every press starts a fresh build and request, including while an earlier request is
        // still running.
        syncButton = (Button) v.findViewById(R.id.syncStatutsBT);
 syncButton.setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View v) {
         syncStatus();
     }
 });

        return v;

    }

    @Override
    public void onPause() {
        super.onPause();
        logger.debug("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.debug("onResume");
    }


    @Override
    protected EtatDossier[] getStates() {
        return new EtatDossier[]{EtatDossier.ENVOYE,EtatDossier.CERTIFIE,EtatDossier.IDENTIFIE,EtatDossier.CLOTURE,EtatDossier.NON_IDENTIFIE,EtatDossier.ANNULE,EtatDossier.INCONNUE,EtatDossier.REJETE,EtatDossier.OUVERT,EtatDossier.ACCREDITE_RAS};
    }

}
