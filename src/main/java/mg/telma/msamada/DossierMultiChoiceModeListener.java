/*
 * Drives the action mode for selecting dossiers. Creating the mode inflates the delete and
 * select-all menu and stores the mode and menu on the fragment. Each check change updates the
 * title count and mirrors the state into the adapter. Delete hands off to the fragment's
 * confirmDelete.
 */
package mg.telma.msamada;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;

class DossierMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {
    final DossierLongClickListener listener;

    DossierMultiChoiceModeListener(DossierLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                listener.fragment.confirmDelete(listener.listView, listener.activity, mode);
                return true;
            // Toggles the whole list. Example: 5 dossiers with 2 checked takes the else branch,
            // checks all 5, sets count to 5 and shows a title of 5. With all 5 already checked,
            // every item is unchecked and count stays 0.
            case R.id.selectAll:
                int count = 0;
                // Uses the fragment's dossier list as the item count, so it must match the adapter
                // currently on the list.
                int totalItemCount = listener.fragment.dossiers.size();
                if (listener.listView.getCheckedItemCount() == listener.fragment.dossiers.size()) {
                    listener.fragment.adapter.clearSelection();
                    for (int i = 0; i < totalItemCount; i++) {
                        listener.listView.setItemChecked(i, false);
                    }
                } else {
                    item.setTitle(R.string.unselectedAll);
                    item.setIcon(R.drawable.ic_tab_unselected_grey600_48dp);
                    listener.fragment.adapter.clearSelection();
                    for (int i = 0; i < totalItemCount; i++) {
                        listener.listView.setItemChecked(i, true);
                        count = totalItemCount;
                    }
                }
                mode.setTitle(count + "  Selectionné(s)");
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.multiple_delete, menu);
        listener.fragment.menu = menu;
        listener.fragment.actionMode = mode;
        return true;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Keeps the adapter's own selection in step with the list, since confirmDelete and
        // select-all clear both.
        mode.setTitle(listener.listView.getCheckedItemCount() + " Selectionné(s)");
        listener.fragment.adapter.setItemChecked(position, checked);

    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed after creation.
        return false;
    }
}
