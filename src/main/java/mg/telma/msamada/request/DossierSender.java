/*
 * Sends one dossier through the app's MSA service on a background thread and reports the outcome
 * to subclass hooks. startSend and startSendWithState each start a thread that runs sendWithState.
 * sendWithState calls beforeSend, checks the network and the accounts of type mg.telma.msa, and
 * then sends and calls onSendSuccess, asks the account manager to add an account, or goes to
 * onSendFailed. onSendFailed writes the error description on the dossier, saves it through the
 * dossier DAO and then calls onSendError. The failure path and the add-account callback both
 * change the same dossier object.
 */
package mg.telma.msamada.request;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import mg.telma.msamada.MsaManager;
import mg.telma.msamada.R;
import mg.telma.msamada.authenticator.NetworkUtilities;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.fault.DaoEmptyException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DossierSender {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    private final Context context;

    private final Dossier dossier;

    /**
     * State that startSend passes to sendDossier; startSendWithState uses its own value for that
     * one run and leaves this field unchanged.
     */
    private final int state;

    protected DossierSender(Context context, Dossier dossier, int state) {
        this.context = context;
        this.dossier = dossier;
        this.state = state;
    }

    private void sendStored() {
        sendWithState(state);
    }

    /**
     * Picks a path in this order: with no network it fails with the network_unreachable string;
     * with an existing account it sends at once; with no account but an Activity context it asks
     * the user to add one; otherwise it fails with an empty message. Any exception thrown here,
     * including one from onSendSuccess, goes to onSendFailed with its localized message.
     */
    private void sendWithState(int state) {
        try {

            beforeSend();

            AccountManager am = AccountManager.get(context);
            final Account[] accounts = am.getAccountsByType("mg.telma.msa");

            final boolean networkAvailable = MsaManager.getInstance().getMsaService().isNetworkAvailable(context);

            if (!networkAvailable) {
                onSendFailed(null, context.getString(R.string.network_unreachable));
            } else if (accounts.length > 0) {
                MsaManager.getInstance().getMsaService().sendDossier(context, dossier, state);
                onSendSuccess();
            } else if (context instanceof Activity) {
                AccountManagerCallback<Bundle> callback = new AccountManagerCallback<Bundle>() {

                    @Override
                    public void run(AccountManagerFuture<Bundle> result) {

                        // If the user cancels, the dossier is set back to COMPLET and saved
                        // without being sent. Otherwise startSend tries again on a new thread,
                        // using the stored state, not a state given to startSendWithState.
                        if (result != null && result.isCancelled()) {
                            // L'utilisateur a annule l'ajout du compte
                            dossier.setEtat(EtatDossier.COMPLET);
                            try {
                                MsaManager.getInstance().getDossierDao().saveDossier(dossier);
                            } catch (Exception e) {
                                log.debug("MSA -> Persist faield, (0)");
                            }
                        } else {
                            startSend();
                        }
                    }
                };
                // Rappel de la methode avec l'activite en cours courante
                AccountManager.get(context).addAccount("mg.telma.msa", "mg.telma.msa", null, null, (Activity) context, callback, null);
            } else {
                log.debug("MSA -> Needs to be called from an activity.");
                onSendFailed(null, "");
            }
        } catch (Exception e) {
            onSendFailed(e, e.getLocalizedMessage());
        }
    }

    private void onSendFailed(Exception error, String message) {
        String description = message;
        // The exception text replaces the message only when the message is empty. For example, the
        // empty message from the non-Activity branch comes with a null error, so it stays empty.
        if (TextUtils.isEmpty(message) && error != null) {
            description = error.getLocalizedMessage();
        }
        log.debug("MSA -> Send failed {} {}", error, description);
        dossier.setErrorDescription(description);
        // Only a DaoEmptyException marks the dossier as fatal; other failures keep its state but
        // still store the description.
        if (error instanceof DaoEmptyException) {
            dossier.setEtat(EtatDossier.ERREUR_FATAL);
        }
        try {
            MsaManager.getInstance().getDossierDao().saveDossier(dossier);
            log.debug("MSA -> Send failed {}", MsaManager.getInstance().getDossierDao().findDossier(dossier.getId()));
        } catch (Exception e) {
            log.debug("MSA -> Persist failed {} {}", e, e.getLocalizedMessage());
        }
        // The subclass hook gets the original message, not the fallback description worked out
        // above.
        onSendError(error, message);
    }

    /**
     * Returns the thread started by NetworkUtilities.startThread. The catch sends back to
     * onSendFailed anything that still escapes sendWithState, such as a runtime exception thrown
     * from onSendError inside its own catch.
     */
    public Thread startSend() {
        return NetworkUtilities.startThread(new Runnable() {

            @Override
            public void run() {
                try {
                    sendStored();
                } catch (Exception e) {
                    onSendFailed(e, e.getLocalizedMessage());
                }
            }
        });
    }

    public Thread startSendWithState(final int state) {
        return NetworkUtilities.startThread(new Runnable() {

            @Override
            public void run() {
                try {
                    sendWithState(state);
                } catch (Exception e) {
                    onSendFailed(e, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Hook that runs first on the sending thread. It does nothing by default, and any exception it
     * throws is reported through onSendFailed.
     */
    protected void beforeSend() {

    }

    protected abstract void onSendSuccess() throws DaoException;

    protected abstract void onSendError(Exception e, String message);
}
