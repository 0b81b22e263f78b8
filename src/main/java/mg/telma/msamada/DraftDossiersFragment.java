/*
 * Lists the dossiers in the INCOMPLET or COMPLET states by handing those states to the inherited
 * list fragment, which does the loading and display. The lifecycle overrides add nothing but a
 * debug log line, written after the parent call or, in onCreateView, just before it.
 */
package mg.telma.msamada;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mg.telma.msamada.bean.EtatDossier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DraftDossiersFragment extends AbstractMVolaDossierListFragment {

	Logger logger = LoggerFactory.getLogger(DraftDossiersFragment.class);

	@Override
	protected EtatDossier[] getStates() {
		return new EtatDossier[]{EtatDossier.INCOMPLET, EtatDossier.COMPLET};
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
		return super.onCreateView(inflater, container, savedInstance);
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
