/*
 * Runs navigation across a fixed list of twelve page activities, using their positions in the
 * array as page numbers, and handles saving, exiting and photo cleanup for the current dossier
 * held by MsaManager. startWizard installs a dossier, creating one if none is given, and opens
 * page 0, 5 or 11 depending on the action. Pages call setupNavButtons; its listener passes
 * previous and next taps to onNavigate, which picks the target index with previousPageIndex or
 * nextPageIndex and validates only when moving forward. goToPage then saves the dossier, finishes
 * the page and starts the target with a slide. saveAndExit commits the dossier or, after a prompt,
 * deletes an incomplete one.
 */
package mg.telma.msamada;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import java.io.File;

import mg.telma.msamada.activity.ChangerMotDePasse;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.photo.TypePhoto;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.dao.DossierDao;
import mg.telma.msamada.util.PhotoUtils;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.DialogService;
import mg.telma.msamada.util.ui.FormattedMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Wizard {

	private static final Logger LOGGER = LoggerFactory.getLogger(Wizard.class);
	/**
	 * Positions act as page ids in the navigation tables, setupNavButtons and startWizard, so
	 * reordering changes every route. Indices 0 to 4 form one chain of pages, 5 to 9 a second one,
	 * and 10 and 11 stand alone.
	 */
	private static final WizardPageInfo[] pageInfos = new WizardPageInfo[] {
			new WizardPageInfo(WizardPage1.class),
			new WizardPageInfo(WizardPage2.class),
			new WizardPageInfo(WizardPageMandate.class),
			new WizardPageInfo(WizardPageMandatePhoto.class),
			new WizardPageInfo(WizardPage3.class),
			new WizardPageInfo(ComplementPage1.class),
			new WizardPageInfo(ComplementPage2.class),
			new WizardPageInfo(ComplementPageMandate.class),
			new WizardPageInfo(ComplementPageMandatePhoto.class),
			new WizardPageInfo(ComplementPage3.class),
			new WizardPageInfo(ChangerMotDePasse.class),
			new WizardPageInfo(RegisterIMEIActivity.class) };

	/**
	 * Set again by startWizard; saveAndExit does nothing while it is null.
	 */
	protected MsaManager appSession;

	public Wizard() {
		appSession = MsaManager.getInstance();
		
	}
	
	/**
	 * Supprime les photos du contrat et de la liste des matériels d'un dossier
	 * @param dossier
	 */
	public static void deleteDossierFiles(Dossier dossier) {
		
		// Only NEW_SUBSCRIPTION dossiers are affected. Each delete has its own try block, so a
		// failure on the contract photo doesn't skip the materials list; any exception is printed
		// and then ignored.
		if (dossier.getDossierType() == IConstant.NEW_SUBSCRIPTION) {
		
			File file = null;

			try {
				file = PhotoUtils.getExistingPhotoFile(dossier, TypePhoto.CONTRAT.getFileNameSuffix());
				file.delete();
			} catch (Exception e) {
				System.out.println(e);
			}

			try {
				file = PhotoUtils.getExistingPhotoFile(dossier, TypePhoto.LISTE_MATERIELS.getFileNameSuffix());
				file.delete();
			} catch (Exception e) {
				System.out.println(e);
			}	
		}
	}
	
	/**
	 * Supprime les photos associées au dossier d'identifiant donné
	 * @param context
	 * @param id
	 */
	public static void deletePhotosById(Context context, Integer id) {		

		// A null id deletes nothing. Every TypePhoto value is looked up by context and id, and
		// types without a file (null) are skipped.
		if(id != null) {
			File photoFile;		
			for(TypePhoto typePhoto : TypePhoto.values()) {
				photoFile = PhotoActivity.getExistingPhotoFile(context, typePhoto, id);
				if(photoFile != null) {
					photoFile.delete();
				}			
			}
		}
	}
	
	/**
	 * Same sweep as deletePhotosById, but each file is found from the dossier and the type's
	 * file-name suffix.
	 */
	public static void deleteAllPhotos(Dossier dossier) {		
		if(dossier != null) {
			File photoFile;		
			for(TypePhoto typePhoto : TypePhoto.values()) {
				photoFile = PhotoUtils.getExistingPhotoFile(dossier, typePhoto.getFileNameSuffix());
				if(photoFile != null) {
					photoFile.delete();
				}			
			}
		}
		
	}
	

	/* private methods */

	private int indexOfPage(AbstractWizardPage page) {

		for (int i = 0; i < pageInfos.length; i++) {
			// Matches the exact class, so a page class that isn't listed, a subclass included,
			// gets -1.
			if (page.getClass().equals(pageInfos[i].getPageClass())) {
				return i;
			}
		}

		return -1;
	}

	private int previousPageIndex(int currentPageIndex) {

		// A procuration dossier steps back through every page, for example 4 to 3, the mandate
		// photo page. Other dossiers skip the mandate pages: 4 goes back to 1 and 9 to 6. The
		// first pages and the standalone pages give -1.
		if (appSession.getDossier().isProcuration()) {
			switch (currentPageIndex) {
			case 1:
				return 0;
			case 2:
				return 1;
			case 3:
				return 2;
			case 4:
				return 3;
			case 6:
				return 5;
			case 7:
				return 6;
			case 8:
				return 7;
			case 9:
				return 8;
			default:
				return -1;
			}
		} else {
			if (currentPageIndex == 1) {
				return 0;
			} else if (currentPageIndex == 4) {
				return 1;
			} else if (currentPageIndex == 6) {
				return 5;
			} else if (currentPageIndex == 9) {
				return 6;
			} else {
				return -1;
			}
		}

	}

	private int nextPageIndex(int currentPageIndex) {

		// Mirror of previousPageIndex: with procuration each page leads to the next one, while
		// otherwise 1 jumps to 4 and 6 jumps to 9, past pages 2, 3, 7 and 8. The last pages 4 and
		// 9 give -1.
		if (appSession.getDossier().isProcuration()) {
			switch (currentPageIndex) {
			case 0:
				return 1;
			case 1:
				return 2;
			case 2:
				return 3;
			case 3:
				return 4;
			case 5:
				return 6;
			case 6:
				return 7;
			case 7:
				return 8;
			case 8:
				return 9;
			default:
				return -1;
			}
		} else {
			if (currentPageIndex == 0) {
				return 1;
			} else if (currentPageIndex == 1) {
				return 4;
			} else if (currentPageIndex == 5) {
				return 6;
			} else if (currentPageIndex == 6) {
				return 9;
			} else {
				return -1;
			}
		}

	}

	private void goToPage(AbstractWizardPage page, int pageIndex) {

		// The dossier is saved before the page finishes so the target page reads the updated
		// dossier; the transition comes right after startActivity because
		// overridePendingTransition applies to that launch.
		saveCurrentPage(page);
		page.finish();
		page.startActivity(pageInfos[pageIndex].getPageClass());
		applyTransition(page, pageIndex);
	}

	private void onNavigate(final AbstractWizardPage page, int navDirection) {

		int currentIndex = indexOfPage(page);

		// Previous on the first page of either chain leaves the wizard through saveAndExit instead
		// of moving to a page.
		if ((page instanceof WizardPage1 || page instanceof ComplementPage1)
				&& navDirection == R.id.previousButton) {

			saveAndExit(page);
			return;
		}

		int targetIndex = -1;

		if (navDirection == R.id.previousButton) {

			targetIndex = previousPageIndex(currentIndex);
		} else if (navDirection == R.id.nextButton) {

			targetIndex = nextPageIndex(currentIndex);
		}

		final Class<? extends AbstractWizardPage> pageClass = pageInfos[targetIndex]
				.getPageClass();

		final int target = targetIndex;

		// Moving back never validates; moving forward goes through executeTask with an action that
		// changes page only if page.validate() succeeds, so an invalid page stays on screen.
		if (targetIndex <= currentIndex) {
			goToPage(page, targetIndex);
		} else {
			page.executeTask(new DialogAction() {

				@Override
				public void doExecute() {

					if (page.validate()) {
						goToPage(page, target);
					}
				}

			}, targetIndex, pageClass);
		}
	}

	private void applyTransition(AbstractWizardPage page, int pageIndex) {

		// A backward move uses the slide-in-left animations; a forward move, or one to the same
		// index, uses slide-in-right.
		if (indexOfPage(page) > pageIndex) {
			page.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		} else {
			page.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
		}

	}

	/* other methods */

	protected final DossierDao getDossierDao() {

		return MsaManager.getInstance().getDossierDao();
	}

	public void setupNavButtons(final AbstractWizardPage page) {

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View button) {

				// The button's id serves as the direction that onNavigate compares with
				// previousButton and nextButton.
				int buttonId = button.getId();
				onNavigate(page, buttonId);
			}
		};

		// Visibility depends on the page index: up and down show only on 0 and 2; previous hides
		// on 0, 5 and 10; next hides on 4, 9 and 10; send shows only on 4 and 9; cancel and save
		// show only on 10. Only previous and next get the navigation listener here.
		int index = indexOfPage(page);

		Button previousButton = page.getButtonById(R.id.previousButton);
		Button nextButton = page.getButtonById(R.id.nextButton);
		Button sendButton = page.getButtonById(R.id.sendButton);
		Button upButton = page.getButtonById(R.id.upButton);
		Button downButton = page.getButtonById(R.id.downButton);
		Button cancelButton = page.getButtonById(R.id.annuler);
		Button saveBtn = page.getButtonById(R.id.saveButton);

		if (upButton != null) {
			if (index != 0 && index != 2) {
				upButton.setVisibility(View.GONE);
			}
		}

		if (downButton != null) {
			if (index != 0 && index != 2) {
				downButton.setVisibility(View.GONE);
			}
		}

		if (previousButton != null) {

			if (index == 0 || index == 5 || index == 10) {
				previousButton.setVisibility(View.GONE);
			}

			previousButton.setOnClickListener(listener);
		}
		if (nextButton != null) {

			if (index == 4 || index == 9 || index == 10) {
				nextButton.setVisibility(View.GONE);
			}

			nextButton.setOnClickListener(listener);
		}

		if (sendButton != null) {

			if (index != 4 && index != 9) {
				sendButton.setVisibility(View.GONE);
			}
		}

		if (cancelButton != null) {

			if (index != 10) {
				cancelButton.setVisibility(View.GONE);
			}
		}

		if (saveBtn != null) {

			if (index != 10) {
				saveBtn.setVisibility(View.GONE);
			}
		}

	}

	public void saveAndExit(AbstractWizardPage page) {

		if (appSession == null) {
			return;
		}

		// Assumes the session holds a dossier; a null one would fail at updateDossier or
		// getDossierType below.
		Dossier currentFolder = appSession.getDossier();

		DialogService uiMessenger = appSession.getUiMessenger();

		final AbstractWizardPage currentPage = page;
		final Dossier dossier = currentFolder;

		// Called before the type is read, because a page sets it (ComplementPage1 sets 2,
		// RegisterIMEIActivity sets 3) on a dossier the wizard created with type 1.
		currentPage.updateDossier(currentFolder);

		final int dossierType = currentFolder.getDossierType();
		final boolean newDossier = dossierType == IConstant.NEW_SUBSCRIPTION;

		// For an incomplete dossier the user chooses: yes commits it and closes the page; no
		// deletes the record, clears the session dossier, removes its photos by id and closes the
		// page. If the delete fails, the page stays open and the error is shown. The prompt text
		// depends on whether it is a new subscription.
		if (AbstractWizardPage.isIncomplete(currentFolder,
				dossierType)) {

			DialogAction noAction = new DialogAction() {

				@Override
				public void doExecute() {
					try {
						getDossierDao().deleteDossier(dossier);

						appSession.setDossier(null);

						deletePhotosById(currentPage, dossier.getId());
						currentPage.finish();
					} catch (DaoException e) {
						LOGGER.error(e.getLocalizedMessage(), e);

						appSession.getUiMessenger()
								.showErrorList(
										currentPage,
										DialogAction.NO_OP,
										new FormattedMessage(
												R.string.error_delete_dossier,
												AbstractMVolaActivity.getRootCause(e)));
					}

				}
			};

			uiMessenger.showYesNo(currentPage, new DialogAction() {

				@Override
				public void doExecute() {

					appSession.commitDossier(currentPage);
					currentPage.finish();
				}

			}, noAction, newDossier ? R.string.enregistrer_dossier
					: R.string.enregistrer_dossier_complement);

		} else {

			// A complete dossier is committed and the page closed without a prompt.
			appSession.commitDossier(currentPage);
			currentPage.finish();		
		}

	}

	void saveCurrentPage(AbstractWizardPage page) {

		Dossier currentFolder = MsaManager.getInstance().getDossier();
		// With no dossier in the session, nothing is copied or committed and the page's input is
		// not kept.
		if (currentFolder != null) {
			page.updateDossier(currentFolder);
			MsaManager.getInstance().commitDossier(page);
		}

	}

	public void startWizard(IMVolaActivity activity, Dossier dossier,
			int action, TypeCompte typeCompte) {

		/* initialisation des variables */
		appSession = MsaManager.getInstance();

		// A new dossier is marked original, given the country code and account type, and put in
		// the session before changeCurrentStatus, which is given no dossier of its own.
		if (dossier == null) {
			dossier = new Dossier();
			dossier.setOriginal(true);

			/*
			 * Creation d'un nouveau dossier (nouvelle instanciation d'un
			 * dossier) et marquage de sa transition d'etat CREATION
			 */
			dossier.setCodePays("MG");
			dossier.setTypeCompte(typeCompte);

			appSession.setDossier(dossier);

			try {
				appSession.changeCurrentStatus((Context) activity,
						DossierStatusChange.CREATION);
				/* Nettoyage des photos existantes */
				PhotoUtils.clearPhotos(dossier);
			} catch (DaoException e) {
				LOGGER.error(e.getLocalizedMessage(), e);
				appSession
						.getUiMessenger()
						.showErrorList(
								(Activity) activity,
								DialogAction.NO_OP,
								new FormattedMessage(
										R.string.error_save_nouveau_dossier,
										AbstractMVolaActivity.getRootCause(e)));
				// A DAO failure stops here, before any page is opened.
				return;
			}
		}

		// A dossier that was passed in is also installed as the session dossier before its page
		// opens.
		appSession.setDossier(dossier);

		// The action picks the entry page: NEW_SUBSCRIPTION opens index 0, IMEI opens 11, and any
		// other value opens the complement chain at 5.
		if (action == IConstant.NEW_SUBSCRIPTION) {
			activity.startActivity(pageInfos[0].getPageClass());
		} else if (action == IConstant.IMEI) {
			activity.startActivity(pageInfos[11].getPageClass());
		} else {
			activity.startActivity(pageInfos[5].getPageClass());
		}

	}

	/**
	 * An immutable holder of one page class, one per entry of pageInfos.
	 */
	private static final class WizardPageInfo {

		private final Class<? extends AbstractWizardPage> pageClass;

		public WizardPageInfo(Class<? extends AbstractWizardPage> pageClass) {
			this.pageClass = pageClass;
		}

		public Class<? extends AbstractWizardPage> getPageClass() {
			return pageClass;
		}

		@Override
		public String toString() {
			return "WizardPageInfo [pageClass=" + pageClass + "]";
		}

	}

}
