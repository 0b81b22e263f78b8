/*
 * Photo step of the same wizard. Leaving the page requires at least one photo of the dossier,
 * except for a proxy dossier of type COMPLEMENT. checkPhotosOrProcuration wraps checkPhotosTaken
 * and empties the error list in that case, and executeTask runs the wizard action only when no
 * errors remain. onCreate sets the alternate identity layout from the proxy flag before binding
 * the views and applying the layout for the identity type. The menu handling matches
 * ComplementPage1.
 */
package mg.telma.msamada;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.TypePieceIdentite;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.util.PhotoUtils;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.FormattedMessage;

public class ComplementPage2 extends PhotoBaseActivity {

	public ComplementPage2() throws Exception {
		super(R.layout.complement_page2, R.id.page2ContentPane);
	}

    /**
     * For example, with no photo, procuration true and type COMPLEMENT, checkPhotosTaken adds its
     * error, and the list is then cleared and true returned. The clear also drops any messages the
     * caller had already added.
     */
    public static boolean checkPhotosOrProcuration(Context context,List<FormattedMessage> messages, Dossier dossier) {
        boolean ok = checkPhotosTaken(context, messages, dossier);

        if (!ok && dossier.isProcuration() && dossier.getDossierType() == IConstant.COMPLEMENT) {
            ok = true;
            // A null list is allowed here and in checkPhotosTaken; only the boolean result is
            // produced.
            if (messages != null) {
            	// Si procuration, on vide les erreurs.
                messages.clear();
            }
        }
        return ok;
    }


    private static boolean checkPhotosTaken(Context context, List<FormattedMessage> messages, Dossier dossier) {
		boolean photosTaken;

		List<File> photos = null;
        try {
            // An IOException is logged and leaves photos null, which counts as no photo taken.
            photos = PhotoUtils.getAllPhotosWithContext(context, dossier);
        } catch (IOException e) {
            Log.d(PhotoBaseActivity.TAG,"isPhotosEmpty: "+ e);
			AbstractValidatingActivity.validationLog.warn(e.getMessage());
        }
        if (photos == null || photos.isEmpty()) {
			if (messages != null) {
	            messages.add(new FormattedMessage(
						R.string.error_please_take_at_less_a_picture));
			}
			photosTaken = false;
		} else {
			photosTaken = true;
		}
		return photosTaken;
	}

	@Override
	public void executeTask(DialogAction action, int targetIndex,
			Class<? extends AbstractWizardPage> targetPageClass) {
		final List<FormattedMessage> messages = new ArrayList<>();
		
		// The boolean result is ignored; whether the action runs depends only on the messages left
		// in the list.
		checkPhotosOrProcuration(this, messages, getCurrentDossier());

		if (!showErrors(messages)) {

			action.execute();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	
		final Dossier dossier = getCurrentDossier();
		final TypePieceIdentite type = dossier.getTypePieceIdentite();
		
		// Set before the binding and layout calls so they see the proxy choice.
		alternateIdentityLayout = dossier.isProcuration();
		
		bindPaneAndDrawable();
		bindImageViews();
		bindLabelTexts();
		bindRowViews();

		// Runs after all bind calls, since the layout uses the views they look up. Listeners and
		// row colours come last.
		applyDocumentLayout(dossier, type);
		bindClickListeners();

		colorRows();
	}

	// template methods
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_dossier, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final Dossier currentDossier = MsaManager.getInstance().getDossier();
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.sendInfoMenu: {
			DialogAction positiveAction = new DialogAction() {
				@Override
				public void doExecute() {
					final Dossier current = MsaManager.getInstance()
							.getDossier();
					
					try {
						MsaManager.getInstance().getDossierDao().deleteDossier(current);
						MsaManager.getInstance().setDossier(null);
					} catch (DaoException e) {
						Log.d(PhotoBaseActivity.TAG,"onOptionsItemSelected: "+ e);
						AbstractValidatingActivity.validationLog.error("Erreur de suppression : {}", current);
					}
					// Runs after a failed deletion as well, once the error has been logged.
					ComplementPage2.this.startActivity(DossiersListMain.class);
				}
			};
			final DialogAction negativeAction = DialogAction.NO_OP;
			getDialogManager().createConfirmDialog(this, negativeAction,
					positiveAction, R.string.error_dialog_buttonok,
					R.string.confirm_supprimer,
					currentDossier.getErrorDescription()).setTitle(
					R.string.send_failed);

			handled = true;
			break;
		}
		case R.id.supprimerMenu: {
			deleteDossier(this);

			handled = true;
			break;
		}
		case R.id.fermerMenu: {
			finishPage(this);
			handled = true;
			break;
		}
		default:
			break;
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final Dossier currentDossier = MsaManager.getInstance().getDossier();

		// Position-based like ComplementPage1: item 1 is shown only for ERREUR or ERREUR_FATAL,
		// and item 2 is always hidden.
		menu.getItem(1).setVisible(false);
		if (EtatDossier.ERREUR.compareTo(currentDossier.getEtat()) == 0
				|| EtatDossier.ERREUR_FATAL.compareTo(currentDossier.getEtat()) == 0) {
			menu.getItem(1).setVisible(true);
		}

		menu.getItem(2).setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}
}
