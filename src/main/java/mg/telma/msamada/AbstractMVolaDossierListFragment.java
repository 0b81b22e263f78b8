/*
 * List fragment that shows the dossiers whose state is one of those returned by getStates, and
 * reloads whenever a dossier status broadcast arrives while it is resumed. A tap opens the QR code
 * result screen or the wizard for that dossier. A long press hands control to
 * DossierLongClickListener and DossierMultiChoiceModeListener. They read and write the
 * package-private fields here (actionMode, menu, dossiers, adapter) and call back into
 * confirmDelete, which deletes each checked dossier that is still updatable and then reloads the
 * list.
 */
package mg.telma.msamada;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

import mg.telma.msamada.activity.ResultQRCode;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.FormattedMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class for fragments for displaying a list of Dossier Subclasses must
 * overload the MEthod getStates to return the application states included in
 * the fragment's list.
 */

public abstract class AbstractMVolaDossierListFragment extends ListFragment {



    /**
     * Set by DossierMultiChoiceModeListener when the selection action mode is created.
     */
    ActionMode actionMode;
    Menu       menu;
    /**
     * Replaced, not updated in place, by each loadDossiers call; it can be read from other threads
     * while it is rebuilt.
     */
    List<Dossier> dossiers;
    Logger log = LoggerFactory.getLogger(AbstractMVolaDossierListFragment.class);
    DossierAdapter adapter;

    /**
     * Subclasses return the states to list; the array goes straight to the findByEtat query.
     */
    protected abstract EtatDossier[] getStates();

   /**
    * Must run on the UI thread: the Yes handler deletes, closes the action mode and reloads the
    * list right there. No closes the dialog and keeps the selection.
    */
   final void confirmDelete(final ListView listView, final AbstractMVolaActivity activity, final ActionMode mode) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage("Voulez-vous supprimer les dossiers séléctionnés ?");
        alertDialog.setNegativeButton("Non", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        alertDialog.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                // Walks the checked positions from last to first, and valueAt is tested because
                // the array can keep entries for positions that were checked and then cleared.
                for (int i = checked.size() - 1; i >= 0; i--) {
                    if (checked.valueAt(i)) {
                        final int key = checked.keyAt(i);
                        final Dossier dossier = (Dossier) adapter.getItem(key);
                        try {
                            // The stored state is checked first, and the photos and record are
                            // deleted only when the dossier is still updatable. A DaoException
                            // shows an error and the loop goes on with the remaining dossiers.
                            boolean updatable = activity.getDossierDAO().isDossierUpdatable(dossier);
                            if (updatable == true) {
                                Wizard.deleteAllPhotos(dossier);
                                activity.getDossierDAO().deleteDossier(dossier);
                                MsaManager.getInstance().sendStatusBroadcast(activity);
                            }
                        } catch (DaoException e) {
                            activity.getDialogManager().showErrorList(activity, DialogAction.NO_OP,
                                    new FormattedMessage(R.string.error_delete_dossier,
                                            AbstractMVolaActivity.getRootCause(e)));
                        }

                    }
                }
                // Ends selection mode and clears both the list's and the adapter's selection
                // before reloading, so stale positions never point at rows of the new list.
                mode.finish();
                checked.clear();
                adapter.clearSelection();
                loadDossiers();

            }
        });
        final AlertDialog alert = alertDialog.create();
        alert.setTitle("Confirmation");
        alert.show();
    }
    /**
     * Reloads the list on each broadcast received between onResume registering it and onPause unregistering
     * it.
     */
    final private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadDossiers();
        }
    };
     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);}

    @Override
    public void onPause() {
        // Unregister receiver
        getActivity().unregisterReceiver(refreshReceiver);
        // Unregisters the receiver that onResume registers; the two calls must stay paired.
        super.onPause();

    }

    @Override
    public void onResume() {
        // The receiver is registered before the first load, so a status broadcast sent during
        // loading still triggers a reload.
        super.onResume();
        log.debug("onResume");
        // Register for Dossier update broadcast
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mg.telma.msa.dossier.status.update");
        getActivity().registerReceiver(refreshReceiver, intentFilter);
        // The first load runs on a background thread; loadDossiers itself moves setListAdapter
        // back to the UI thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... variables) {
                loadDossiers();
                return null;
            }
        }.execute((Void[]) null);

    }

    public List<Dossier> getDossiers() {
        return dossiers;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView listView = getListView();
        final AbstractMVolaActivity activity = (AbstractMVolaActivity) getActivity();
        // Darkens the list divider with a fixed light grey filter.
        listView.getDivider().setColorFilter(0xffdddddd, PorterDuff.Mode.DARKEN);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View pView, int position, long id) {
                final Dossier dossier = (Dossier) adapter.getItem(position);
                // Marks the dossier as opened from this list before it is handed to the next
                // screen.
                dossier.setFromFragment(true);

                // A new subscription that is still incomplete and has no number goes to the QR
                // code result screen, which reads the dossier from MsaManager. Every other
                // dossier, including one with a number, starts the wizard with its own type and
                // account type.
                if(dossier.getDossierType()== IConstant.NEW_SUBSCRIPTION && dossier.getEtat()== EtatDossier.INCOMPLET  && dossier.isWithNumber() == false){
                    final Intent intent = new Intent(activity, ResultQRCode.class);
                    MsaManager.getInstance().setDossier(dossier);
                    AbstractMVolaDossierListFragment.this.startActivity(intent);

                }else if(dossier.getDossierType()== IConstant.NEW_SUBSCRIPTION && dossier.getEtat()== EtatDossier.INCOMPLET  && dossier.isWithNumber() == true){
                    activity.getWizard().startWizard(activity, dossier, dossier.getDossierType(), dossier.getTypeCompte());
                }else {
                    activity.getWizard().startWizard(activity, dossier, dossier.getDossierType(), dossier.getTypeCompte());
                }



            }
        });
        // The long click listener holds this fragment, the list and the activity so it can switch
        // the list into multiple selection.
        listView.setOnItemLongClickListener(new DossierLongClickListener(this, listView, activity));
    }

    /**
     * May run off the main thread. On DaoException the list becomes empty and error_findall is
     * shown. The adapter is set on the UI thread, and only when getActivity() is non-null.
     */
    protected void loadDossiers() {
        dossiers = new ArrayList<Dossier>();

        try {

                dossiers = MsaManager.getInstance().getDossierDao().findByEtat(getStates());

        } catch (DaoException e) {
            dossiers = new ArrayList<Dossier>();
            log.error("Can't find user records", e);
            MsaManager.getInstance().getUiMessenger().showErrorCodes(getActivity(), null, R.string.error_findall);
        }

        // If findByEtat returns null, the old adapter stays in place.
        if (null != getActivity() && null !=dossiers) {
                // The adapter is built on the calling thread; only setListAdapter is posted to the
                // UI thread.
                adapter = new DossierAdapter(getActivity(), dossiers);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setListAdapter(adapter);
                }
            });

        }

    }
}
