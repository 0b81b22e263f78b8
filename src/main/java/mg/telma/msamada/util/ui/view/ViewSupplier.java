package mg.telma.msamada.util.ui.view;

import android.view.View;

/**
 * Fournit la vue de contenu d'une boîte de dialogue personnalisée
 * (voir DialogHelper.createCustomDialog).
 */
public interface ViewSupplier {

    /**
     * @return la vue à afficher comme contenu de la boîte de dialogue
     */
    View getContentView();
}
