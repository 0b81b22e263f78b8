package mg.telma.msamada.util.ui.loglist;

/**
 * Écouteur du choix d'un fichier de log dans la liste {@link LogListAdapter}.
 */
public interface OnLogSelectedListener {

    /**
     * @param selected l'identifiant (Integer) du {@link LogItem} choisi
     */
    void onLogSelected(Object selected);
}
