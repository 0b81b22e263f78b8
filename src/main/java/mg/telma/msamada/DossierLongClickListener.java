/*
 * Long click handler that switches the dossier list into modal multiple selection and installs a
 * DossierMultiChoiceModeListener, which reads this handler's three fields to reach the fragment,
 * the list and the activity.
 */
package mg.telma.msamada;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class DossierLongClickListener implements AdapterView.OnItemLongClickListener {
    final AbstractMVolaDossierListFragment fragment;
    final ListView listView;
    final AbstractMVolaActivity activity;

    DossierLongClickListener(AbstractMVolaDossierListFragment fragment, ListView listView, AbstractMVolaActivity activity) {
        this.fragment = fragment;
        this.listView = listView;
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A new multi-choice listener is made on each long press. Returning true consumes the
        // event, so a normal item click does not follow.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new DossierMultiChoiceModeListener(this));
        return true;
    }
}
