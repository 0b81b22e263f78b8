/*
 * Lists dossiers in the waiting, in-progress, error, fatal-error and attachment-sending states
 * through the inherited list fragment. Its view is a layout holding a manual sync button. A press
 * first sets the shared status holder to "en_cours", then asks the resend service to resend the
 * pending dossiers.
 */
package mg.telma.msamada;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.statuscompte.resendStatusDossier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutboxDossiersFragment extends AbstractMVolaDossierListFragment {

	Logger logger = LoggerFactory.getLogger(OutboxDossiersFragment.class);
    Button syncButton;
	/**
	 * Both helpers are created once per fragment instance, so every click reuses the same service
	 * and status objects.
	 */
	DossierResendService syncManager = new DossierResendService();
	resendStatusDossier resendStatus = new resendStatusDossier();
	@Override
	protected EtatDossier[] getStates() {
		return new EtatDossier[] {EtatDossier.EN_ATTENTE, EtatDossier.EN_COURS, EtatDossier.ERREUR, EtatDossier.ERREUR_FATAL, EtatDossier.PJ_EN_COURS_ENVOIE};
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		logger.debug("onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstance) {
		logger.debug("onCreateView");
		// The parent's onCreateView is not called, so the returned view is only this inflated
		// layout; attachToRoot is false because the framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.sync_manuel_button, container, false);
		syncButton = (Button) view.findViewById(R.id.syncManuelBtn);
		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status is set before the resend call, so it already reads "en_cours" when
				// the resend begins.
				resendStatus.setStatus("en_cours");
				syncManager.resendPendingDossiers();
			}
		});
		return view;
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
}
