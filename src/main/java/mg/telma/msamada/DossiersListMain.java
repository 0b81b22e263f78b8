/*
 * Shows the main dossier screen: three action-bar tabs (draft, outbox, sent) whose labels carry
 * counts from the dossier DAO, refreshed on resume and on each status-update broadcast. onCreate
 * also starts two repeating Handler tasks, one purging outdated sent dossiers and one starting
 * DossierSynchronizer when the network is up. onDestroy clears both handlers. The options menu,
 * filtered by account type, opens subscription, complement, account-status, about and password
 * screens or the 2TMV number check, whose result onActivityResult turns into a wizard start.
 * Sending a log goes through a popup list, a confirmation, a PIN prompt when an account exists, a
 * copy named with the user's MSISDN, and then LogUploader.
 */
package mg.telma.msamada;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.crypto.IllegalBlockSizeException;

import mg.telma.msamada.activity.AProposActivity;
import mg.telma.msamada.activity.ChangerMotDePasse;
import mg.telma.msamada.activity.CheckNumberActivity;
import mg.telma.msamada.activity.StatutDeCompteActivity;
import mg.telma.msamada.activity.SubscriptionChoiceActivity;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.wsreponse.BaseReponse;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.dao.DossierDaoImpl;
import mg.telma.msamada.request.LogUploader;
import mg.telma.msamada.rest.bean._2tmv.BodyResponse2TMV;
import mg.telma.msamada.syncadapter.DossierSyncAdapter;
import mg.telma.msamada.syncadapter.DossierSynchronizer;
import mg.telma.msamada.util.IntegerHolder;
import mg.telma.msamada.util.LogFileManager;
import mg.telma.msamada.util.PhotoUtils;
import mg.telma.msamada.util.Utilitaire;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.DialogHelper;
import mg.telma.msamada.util.ui.loglist.LogItem;
import mg.telma.msamada.util.ui.loglist.LogListAdapter;
import mg.telma.msamada.util.ui.loglist.OnLogSelectedListener;
import mg.telma.msamada.validation.FieldValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity that lists dossiers by state. Fields set in onCreate (alertDialogBuilder, both
 * handlers, the three tabs) are read later by showErrorMessage, UpdateCounts and onDestroy, so
 * those depend on onCreate having completed.
 */
public class DossiersListMain extends AbstractMVolaActivity {

	/** The Constant TYPE_COMPTE_PARAM. */
	public static final String TYPE_COMPTE_PARAM = "TYPE_COMPTE";

	/**
	 * The Logger.
	 */
	private static final Logger log = LoggerFactory.getLogger(DossierSyncAdapter.class);

	/**
	 * The Class FragmentTabListener.
	 *
	 * @param <T>
	 *            the generic type
	 */
	public static class FragmentTabListener<T extends Fragment> implements ActionBar.TabListener {

		/** The activity. */
		private final Activity activity;

		/** The tab tag. */
		private final String tabTag;

		/** The fragment class. */
		private final Class<T> fragmentClass;

		/** The Id de la vue de contenu. */
		private final int contentViewId = AbstractMVolaActivity.getContentViewCompat();

		/** The current fragment. */
		private Fragment currentFragment;

		/**
		 * Instantiates a new fragment tab listener.
		 *
		 * @param activity
		 *            the activity
		 * @param tabTag
		 *            the tab tag
		 * @param fragmentClass
		 *            the fragment class
		 */
		public FragmentTabListener(Activity activity, String tabTag, Class<T> fragmentClass) {
			// Only stores the activity, tag and fragment class; no fragment exists until the tab
			// is first selected.
			this.activity = activity;
			this.tabTag = tabTag;
			this.fragmentClass = fragmentClass;
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Null until onTabSelected has run once, so an unselect before any selection has
			// nothing to detach.
			if (currentFragment != null) {
				ft.detach(currentFragment);
			}
		}

		/**
		 * Reselecting leaves the current fragment in place and creates no new instance.
		 */
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		// Creates the tab's fragment and puts it into the content view
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// A new instance is made on every call. currentFragment keeps only the latest one,
			// which onTabUnselected hands to ft.detach when it is set.
			currentFragment = Fragment.instantiate(activity, fragmentClass.getName());

			// replace removes whatever fragment the content view holds, and the tag lets the
			// fragment be looked up by tabTag.
			ft.replace(contentViewId, currentFragment, tabTag);
		}
	}

	/** The Constant TAG. */
	private static final String TAG = DossiersListMain.class.getName();

	/**
	 * The Constant STATE_SELECTED_NAVIGATION_ITEM.
	 */
	protected static final String STATE_SELECTED_NAVIGATION_ITEM = "state_selected_navigation_item";

	/** Gestionnaire asynchrone des tâches en fond. */
	private Handler purgeHandler;

	/** Tâche en fond purgeant la liste des dossiers envoyés. */
	private Runnable runnable;
	/**
	 * Synchronization task, stored on its first run so it can repost itself every
	 * IConstant.CRON_INTERVAL on purgeHandler.
	 */
	private Runnable runnableThread2;
	/**
	 * Carries only the first, delayed run of the synchronization task; every later run is posted
	 * on purgeHandler.
	 */
	private Handler handler;

	/**
	 * Builder shared by every showErrorMessage call; initAlertDialog gives it the Cancel button,
	 * and each call creates a new dialog from it.
	 */
	private AlertDialog.Builder alertDialogBuilder;
	/**
	 * Kept so UpdateCounts can rewrite the labels with counts; they stay null until onCreate
	 * builds them.
	 */
	private ActionBar.Tab tabDraft = null;
	private ActionBar.Tab tabOutbox = null;
	private ActionBar.Tab tabSent = null;

	/**
	 * Synchronizer obtained for the application context and started by the repeating task whenever
	 * the network is available.
	 */
	private DossierSynchronizer threadSynchronisationService;

	/** The Log files List. */
	private File[] m_filesLog;

	/** The window popup List Log. */
	private Dialog m_popupListeLogs;

	/** The Log Items List. */
	private List<LogItem> m_logItem;
	/**
	 * Built by initCheck2TMVDialog and dismissed by each outcome of the check button: success, no
	 * network or an exception.
	 */
	private Dialog checkNumero2TMVDialog;

	/** The broadcast receiver used to listen updated. */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// Registered in onResume and unregistered in onPause, so counts are refreshed by
		// broadcasts only while the screen is in the foreground.
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (DossiersListMain.this != null) {
				// Recounts dossiers on a background task each time a status-update broadcast
				// arrives.
				UpdateCounts();
				Log.v("MSA", "Update counts");
			} else {
				Log.e("MSA envoi log", "Dossier vide");
			}
		}
	};

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the screen in this order: a pass over the log files, permissions, the
		// error-dialog builder, an immediate purge, logging setup, the two repeating tasks, then
		// the three tabs.
		super.onCreate(savedInstanceState);

		threadSynchronisationService = DossierSynchronizer.getInstance(getApplicationContext());

		// Test file encrypted:
		File[] fic = getAllLogsDesc();
		// getAllLogsDesc sorts newest first by the date in the file name, so index 0 is the most
		// recent log.
		int size = fic.length;
		if (size > 0) {
			// The loop starts at 1, so the newest log is never passed to encryptFile here, while
			// every older file for which isEncrypt returns true is; with a single log file the
			// loop body does not run.
			for (int i = 1; i < size; i++) {
				if (isEncrypt(fic[i])) {
					((MSAMadaApplication) getApplicationContext()).getFileCipher().encryptFile(fic[i]);
				}
			}
		}
		handlePermissionsRequest();
		// Initialisation de AlertDialog
		initAlertDialog();

		// Purges once at start-up, without waiting for the first scheduled run.
		purgeDossiersEnvoyes();

		getAllLogs();
		LogFileManager.initLogging();
		purgeHandler = new Handler();
		// Purge toutes les 5 minutes
		purgeHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs on the main thread, since purgeHandler was created there; a DaoException
				// inside is only printed, so the task keeps reposting.
				purgeDossiersEnvoyes();
				runnable = this;

				// Reposts itself every 300000 ms (5 minutes). onDestroy removes it, and the
				// synchronization task, from both handlers, whether they have run yet or not.
				purgeHandler.postDelayed(runnable, IConstant.PURGE_INTERVALL_HEURE);
			}
		}, IConstant.PURGE_INTERVALL_HEURE);

		// PREFS holds CONNEXION_SYNC_STATUS, the network state seen by the previous
		// synchronization run.
		final SharedPreferences prefs = this.getSharedPreferences("PREFS", Context.MODE_PRIVATE);

		handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// With a network, the flag is set to true and a synchronization is started on this
				// run.
				if (MsaManager.getInstance().getMsaService().isNetworkAvailable(getApplicationContext())) {
					Log.e("state", "Synchro : Connexion internet : OK");
					log.info("Synchro : Connexion internet : OK");
					prefs.edit().putBoolean("CONNEXION_SYNC_STATUS", true).apply();
					threadSynchronisationService.startSynchronization();
				} else {
					// KO is logged only on a transition, when the previous run had seen the
					// network, not on every offline run.
					if (prefs.getBoolean("CONNEXION_SYNC_STATUS", false)) {
						Log.e("state", "Synchro : Connexion internet : KO");
						log.info("Synchro : Connexion internet : KO");
					}
					log.info("Synchro : sharedPreferences > connexion_Sync_Status : false");
					prefs.edit().putBoolean("CONNEXION_SYNC_STATUS", false).apply();
					log.info("Synchro : sharedPreferences edited");
				}

				log.info("Synchro : runnableThread2 affectation");
				// Keeps this instance so the repost below reuses it rather than a new Runnable.
				runnableThread2 = this;
				log.info("Synchro : runnableThread2 affectée");
				// Posted on purgeHandler, not handler, so later sync runs share purgeHandler's
				// queue with the purge task.
				purgeHandler.postDelayed(runnableThread2, IConstant.CRON_INTERVAL);
				log.info("Synchro : runnableThread2 postDelayed");
			}
		}, IConstant.CRON_INTERVAL);

		log.info("Synchro : désactiver homasup");
		final ActionBar navBar = getSupportActionBar();
		log.info("Synchro : getSupportActionBar() 1");

		// With tabs as the main navigation, the home/up button is switched off.
		navBar.setDisplayHomeAsUpEnabled(false);
		log.info("Synchro : setDisplayHomeAsUpEnabled");

		navBar.setHomeButtonEnabled(false);
		log.info("Synchro : setHomeButtonEnabled");

		final ActionBar tabsBar = getSupportActionBar();
		log.info("Synchro : getSupportActionBar() é");

		// The tab order added below (draft, outbox, sent) is what UpdateCounts' indexes and the
		// saved navigation index refer to.
		tabsBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		log.info("Synchro : setNavigationMode");
		tabsBar.setDisplayShowTitleEnabled(true);
		log.info("Synchro : setDisplayShowTitleEnabled");

		log.info("Synchro : affichage des onglets brouillons/a envoyer/ envoyé");

		// Each tab gets its own FragmentTabListener with a distinct tag; the plain label set here
		// gains a count suffix on the first UpdateCounts in onResume.
		tabDraft = tabsBar.newTab()
				.setText(getResources().getString(R.string.liste_dossiers_tab_draft))
				.setIcon(R.drawable.tab_draft_icon_selector)
				.setTabListener(new FragmentTabListener<DraftDossiersFragment>(this, "tab1", DraftDossiersFragment.class));
		tabsBar.addTab(tabDraft);

		tabOutbox = tabsBar.newTab()
				.setText(getResources().getString(R.string.liste_dossiers_tab_outbox))
				.setIcon(R.drawable.tab_outbox_icon_selector)
				.setTabListener(new FragmentTabListener<OutboxDossiersFragment>(this, "tab2", OutboxDossiersFragment.class));
		tabsBar.addTab(tabOutbox);

		tabSent = tabsBar.newTab()
				.setText(getResources().getString(R.string.liste_dossiers_tab_sent))
				.setIcon(R.drawable.tab_sent_icon_selector)
				.setTabListener(new FragmentTabListener<DossierSyncFragment>(this, "tab3", DossierSyncFragment.class));

		tabsBar.addTab(tabSent);

	}

	/**
	 * Inits the alert dialog.
	 */
	private void initAlertDialog() {
		// Initialisation de AlertDialog
		alertDialogBuilder = new AlertDialog.Builder(this);
		// The builder gets no positive button, so error dialogs from showErrorMessage offer only
		// Cancel, which just closes them.
		alertDialogBuilder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// DO NOTHING
			}
		});
	}

	/**
	 * Shows the error dialog
	 *
	 * @param errorMsg
	 *            the error message
	 */
	private void showErrorMessage(final String errorMsg) {

		// Posted to the UI thread so worker threads, such as the 2TMV check thread, can call this
		// directly.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new dialog is created on each call from the shared builder, so only the title
				// and message differ between errors.
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.setTitle(getString(R.string.error_dialog_title));
				alertDialog.setMessage(errorMsg);
				alertDialog.show();
			}
		});

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// successResultCode resumes the wizard with the dossier already held by MsaManager. A KO
		// result shows its message only when data is present.
		if (resultCode == CheckNumberActivity.successResultCode) {
			// requestCode is not checked, so the branch taken depends only on resultCode.
			final Dossier dossier = MsaManager.getInstance().getDossier();
			MsaManager.getInstance().getWizard().startWizard(this, dossier, dossier.getDossierType(),
					dossier.getTypeCompte());
		} else if (resultCode == CheckNumberActivity.errorResultCode && data != null) {
			showErrorMessage(data.getStringExtra(CheckNumberActivity.errorKey));
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the selected tab's position; onRestoreInstanceState reselects it, so a saved 2
		// brings back the sent tab.
		outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getSupportActionBar().getSelectedNavigationIndex());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only a bundle holding the key reselects a tab; otherwise the default selection stays.
		if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
			getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps repeated calls from adding the inflated items twice.
		menu.clear();
		getMenuInflater().inflate(R.menu.activity_dossiers_list_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// A null token removes every pending callback and message: the purge and synchronization
		// tasks on purgeHandler and the first sync run on handler.
		purgeHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Pairs with the registration in onResume; unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered, so the two calls must
		// stay matched.
		unregisterReceiver(receiver);
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		/*
		 * Si c'est un compte GP, alors on masque "S'inscrire PM" et "S'inscrire RAS"
		 */
		if (Utilitaire.getTypeCompte(this).equals(TypeCompte.GP)) {
			// GP accounts lose the PM and RAS subscription and complement entries; _2TMV accounts
			// lose those four plus the IMEI entry; other types keep the whole menu.
			menu.findItem(R.id.souscription_pm).setVisible(false);
			menu.findItem(R.id.souscription_ras).setVisible(false);
			menu.findItem(R.id.complement_pm).setVisible(false);
			menu.findItem(R.id.complement_ras).setVisible(false);
		} else if (Utilitaire.getTypeCompte(this).equals(TypeCompte._2TMV)) {
			menu.findItem(R.id.souscription_pm).setVisible(false);
			menu.findItem(R.id.souscription_ras).setVisible(false);
			menu.findItem(R.id.complement_pm).setVisible(false);
			menu.findItem(R.id.complement_ras).setVisible(false);
			menu.findItem(R.id.menu_enregistrer_imei).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// The receiver is registered before the count, so a broadcast sent after this point
		// triggers another refresh.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("mg.telma.msa.dossier.status.update");
		registerReceiver(receiver, intentFilter);
		super.onResume();
		UpdateCounts();
	}

	/**
	 * Purge des dossiers envoyes.
	 */
	private void purgeDossiersEnvoyes() {
		try {
			// A DaoException is printed only, so a failed purge stops neither onCreate nor the
			// repeating task, and the next run tries again.
			Utilitaire.deleteSentDossierOutOfDate(this);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update counts.
	 */
	private void UpdateCounts() {
		// The DAO query runs off the UI thread; only the tab relabelling is posted back to it.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... values) {
				// Indexes 0, 1 and 2 are the draft, outbox and sent counts, in the same order as
				// the tabs built in onCreate. If getDossierCounts throws, whatever values are
				// already in the array are shown.
				final String[] counts = DossierDaoImpl.DEFAULT_COUNTS;

				try {
					// Copies each entry results holds into counts at the same index.
					final String[] results = getDossierDAO().getDossierCounts();
					for (int i = 0; i < results.length; i++) {
						counts[i] = results[i];
					}
				} catch (RuntimeException e) {
					// Only RuntimeException is caught; the labels are still updated below with
					// whatever counts holds.
					Log.w("MSA", "Erreur UpdateCounts()" + e.getLocalizedMessage());
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Each label is the tab's base text followed by its count in parentheses,
						// so a count of 3 appends (3).
						String draft = getResources().getString(R.string.liste_dossiers_tab_draft) + "(" + counts[0]
								+ ")";
						String outbox = getResources().getString(R.string.liste_dossiers_tab_outbox) + "(" + counts[1]
								+ ")";
						String sent = getResources().getString(R.string.liste_dossiers_tab_sent) + "(" + counts[2] + ")";

						tabDraft.setText(draft);
						tabOutbox.setText(outbox);
						tabSent.setText(sent);
					}
				});

				return null;
			}

		}.execute((Void[]) null);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// One intent serves the three subscription entries; only the TYPE_COMPTE extra differs
		// between them.
		final Intent intent = new Intent(getApplicationContext(), SubscriptionChoiceActivity.class);
		// Cleared before any item is handled, whichever item was chosen.
		IntegerHolder.setValue(null);
		switch (item.getItemId()) {
		case R.id.souscription_gp:

			// Drops any dossier MsaManager still holds before the subscription choice screen
			// opens.
			MsaManager.getInstance().setDossier(null);
			intent.putExtra(TYPE_COMPTE_PARAM, TypeCompte.GP);

			startActivity(intent);

			break;

		case R.id.souscription_pm:

			MsaManager.getInstance().setDossier(null);

			intent.putExtra(TYPE_COMPTE_PARAM, TypeCompte.PM);
			startActivity(intent);

			break;

		case R.id.souscription_ras:

			MsaManager.getInstance().setDossier(null);
			intent.putExtra(TYPE_COMPTE_PARAM, TypeCompte.RAS);
			startActivity(intent);

			break;

		case R.id.complement_gp:

			// Complement entries start the wizard directly with no dossier, the COMPLEMENT type
			// and the chosen account type.
			getWizard().startWizard(this,null,IConstant.COMPLEMENT,TypeCompte.GP);
			break;

		case R.id.complement_pm:

			getWizard().startWizard(this,null,IConstant.COMPLEMENT,TypeCompte.PM);
			break;

		case R.id.complement_ras:

			getWizard().startWizard(this,null,IConstant.COMPLEMENT,TypeCompte.RAS);
			break;

		case R.id.menu_statut_de_compte:
			System.out.println("valeur du R.id.menu_statut_de_compte :2131231084");
			startActivity(StatutDeCompteActivity.class);
			break;

		case R.id.menu_about:
			startActivity(AProposActivity.class);
			break;

		case R.id.envoieLog:
			System.out.println("valeur du R.id.envoieLog_test :2131230968");
			afficherPopupLogs();
			break;

		case R.id.menu_enregistrer_imei:
			// The IMEI entry always passes the GP account type; onPrepareOptionsMenu hides it for
			// _2TMV accounts.
			getWizard().startWizard(this,null,IConstant.IMEI,TypeCompte.GP);
			break;

		case R.id.change_mdp:

			// Runs on Yes: refreshes the web-service parameters, then opens ChangerMotDePasse only
			// when a network is available, otherwise shows the network error.
			final DialogAction popupChargementAction2 = new DialogAction() {

				@Override
				public void doExecute() {
					MsaManager.getInstance().getWebServiceParam();
					if (MsaManager.getInstance().getMsaService().isNetworkAvailable(DossiersListMain.this)) {
						startActivity(ChangerMotDePasse.class);
					} else {
						getDialogManager().showErrorCodes(DossiersListMain.this, DialogAction.NO_OP, R.string.check_network_connection_change_mdp);
					}

				}
			};

			// Runs on No and does nothing.
			final DialogAction popupErrorChoisirEntreLesDeux = new DialogAction() {

				@Override
				public void doExecute() {
				}
			};
			// Password change needs at least one account of type mg.telma.msa; without one only
			// the error is shown and no confirmation is asked.
			final Account[] accounts = AccountManager.get(this).getAccountsByType("mg.telma.msa");
			if (accounts.length > 0) {
				getDialogManager().showYesNo(this, popupChargementAction2, popupErrorChoisirEntreLesDeux, R.string.confirmer_change_mdp);
			} else {
				getDialogManager().showErrorCodes(this, DialogAction.NO_OP, R.string.error_compte_marchand_needed);
			}
			break;

			case R.id.souscription_2tmv:
				// Opens the number check for a result; onActivityResult starts the wizard or shows
				// the returned error.
				startActivityForResult(new Intent(this, CheckNumberActivity.class), 0);
				break;
			case R.id.complement_2tmv:
				getWizard().startWizard(this,null,IConstant.COMPLEMENT,TypeCompte._2TMV);
				break;

			default:
				break;
		}
		return false;
	}

	/**
	 * Function to show popup PIN
	 *
	 * @param selected
	 *            log choisi
	 */
	private void SendLogFinal(final Object selected) {

		final AccountManager accountManager = AccountManager.get(this);
		final Account[] accounts = accountManager.getAccountsByType("mg.telma.msa");

		// With at least one account of type "mg.telma.msa", the typed PIN must equal the
		// "mvola_password" user data of the first such account before the log is sent. Without any
		// such account, there is no PIN prompt and LogUploader refuses the upload with its error.
		if (accounts.length > 0) {

			final DialogAction pinAction = new DialogAction() {

				@Override
				public void doExecute() {
					// TextUtils.equals compares null-safely: two nulls are equal, a null on one
					// side only is a mismatch.
					if (TextUtils.equals(getParameter(),
							accountManager.getUserData(accounts[0], "mvola_password"))) {
						MsaManager.getInstance().setSendBroadcasts(false);
						preEnvoiLog(selected);
					} else {
						// A wrong PIN shows the error and the log is not sent.
						getDialogManager().showErrorCodes(DossiersListMain.this, DialogAction.NO_OP, R.string.code_pin_incorrect);
					}

				}

				@Override
				protected void finished() {
					super.finished();
				}
			};
			getDialogManager().promptInput(this, pinAction, R.string.saisir_code_PIN, true, FieldValidator.REQUIRED);
		} else {
			// Without an account the log goes straight to preEnvoiLog without asking for a PIN.
			preEnvoiLog(selected);
		}
	}

	/**
	 * Function to show at least 1 popup Log
	 *
	 */
	private void afficherPopupLogs() {
		List<LogItem> valeurPopup = null;

		final OnLogSelectedListener onLogSelectedListener = new OnLogSelectedListener() {
			@Override
			public void onLogSelected(Object choixLogItem) {
				if (m_popupListeLogs != null) {
					m_popupListeLogs.dismiss();
				}
				// The popup is dismissed first so the confirmation dialog replaces it.
				afficherPopupDemandeLog(choixLogItem);
			}
		};

		// m_filesLog is kept so preEnvoiLog can map the chosen position back to a file; it is
		// ordered oldest first.
		m_filesLog = getAllLogs();
		int logCount = m_filesLog.length;
		String nameFile;
		if (logCount > 0) {
			m_logItem = new ArrayList<LogItem>();
			for (int i = 0; i < logCount; i++) {
				nameFile = m_filesLog[i].getName();
				// A name whose date does not parse is left out, but the others keep their position
				// i, so each LogItem still points at the right entry of m_filesLog; with an
				// unparsable file at 1, the items are 0, 2, 3 and so on.
				Date date = getDateFormLogFilename(nameFile);
				if (date != null) {
					m_logItem.add(new LogItem(i, date));
				}
			}
		}

		// An empty item list shows a toast instead of an empty popup.
		if (m_logItem == null || m_logItem.isEmpty()) {
			Toast.makeText(getApplicationContext(), R.string.aucun_fichier_log, Toast.LENGTH_LONG).show();
		} else {
			valeurPopup = m_logItem;

			LogListAdapter logsAdapter = new LogListAdapter(getApplicationContext(), valeurPopup);
			logsAdapter.setOnLogSelectedListener(onLogSelectedListener);

			// Stored so the selection listener can dismiss it before the confirmation opens.
			m_popupListeLogs = DialogHelper.createCustomDialog(this, getResources().getString(R.string.titre_popup_listelog),
					logsAdapter);

			m_popupListeLogs.show();
		}
	}

	/**
	 * Function to get all logs
	 *
	 * @return File[] the list of log
	 */
	private File[] getAllLogs() {

		// Only names matching logFileFilter are kept, and the sort puts the oldest date first.
		File[] fileList = LogFileManager.getLogDir().listFiles(logFileFilter);
		Arrays.sort(fileList, new Comparator<File>() {
			public int compare(File f1, File f2) {

				Date date1 = getDateFormLogFilename(f1.getName());
				Date date2 = getDateFormLogFilename(f2.getName());

				// A name whose date cannot be parsed counts as time 0, so it sorts before every
				// dated file here and after them in getAllLogsDesc.
				long time1 = (date1 == null) ? 0 : date1.getTime();
				long time2 = (date2 == null) ? 0 : date2.getTime();
				// Long.compareTo avoids the overflow a subtraction of two millisecond times cast
				// to int could give.
				return Long.valueOf(time1).compareTo(time2);
			}
		});

		return fileList;
	}

	/**
	 * Same filter as getAllLogs, sorted newest first; onCreate relies on this order to leave the
	 * newest file, at index 0, out of its encryption pass.
	 */
	private File[] getAllLogsDesc() {

		File[] fileList = LogFileManager.getLogDir().listFiles(logFileFilter);
		Arrays.sort(fileList, new Comparator<File>() {
			public int compare(File f1, File f2) {

				Date date1 = getDateFormLogFilename(f1.getName());
				Date date2 = getDateFormLogFilename(f2.getName());

				long time1 = (date1 == null) ? 0 : date1.getTime();
				long time2 = (date2 == null) ? 0 : date2.getTime();
				// The arguments are swapped relative to getAllLogs, which reverses the order.
				return Long.valueOf(time2).compareTo(time1);
			}
		});

		return fileList;
	}

	/**
	 * Filter the list of file with pattern.
	 */
	private FilenameFilter logFileFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			// Accepts msa_MADA_, eight digits and a log extension, such as msa_MADA_12345678.log.
			// The user-suffixed copies from checkAndGetLogToSend, such as msa_MADA_12345678_ plus
			// an MSISDN plus .log, do not match, so they never appear in either list.
			return name.matches("^msa_MADA_[0-9]{8}.log$");
		}
	};

	/**
	 * Extract date from Log filename.
	 *
	 * @param filename
	 *            the log file name
	 * @return the date in the filename.
	 */
	private Date getDateFormLogFilename(String filename) {
		// Expects the 9-character msa_MADA_ prefix: the part before the first dot loses its first
		// nine characters and the rest is parsed with IConstant.LOG_DATEFORMAT, so
		// msa_MADA_12345678.log yields the text 12345678.
		if (filename == null) {
			return null;
		}
		String[] buf = filename.split("\\.");
		filename = buf[0];
		filename = filename.substring(9, filename.length());
		try {
			return IConstant.LOG_DATEFORMAT.parse(filename);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Init 2TMV dialog
	 */
	private void initCheck2TMVDialog() {
		// Builds and shows the 2TMV number dialog; the two listeners tie the field, the button and
		// the progress bar together.
		checkNumero2TMVDialog = new Dialog(this);
		checkNumero2TMVDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		checkNumero2TMVDialog.setContentView(R.layout.check2tmv_dialog);
		// Touching outside closes the dialog without running any check.
		checkNumero2TMVDialog.setCanceledOnTouchOutside(true);
		// The field (PhoneNumberEdit) draws the "03" prefix itself.
		final EditText editText = checkNumero2TMVDialog.findViewById(R.id.champ_msisdn);

		final Button button = checkNumero2TMVDialog.findViewById(R.id.check_button);

		final ProgressBar progressBar = checkNumero2TMVDialog.findViewById(R.id.progressBar);

		// The text listener keeps the button's enabled state in line with isMsisdnFieldsValid on
		// each edit.
		setFieldsListener(editText, button);

		setOnClickListner(editText, button, progressBar);
		checkNumero2TMVDialog.show();
	}

	@Keep
	private boolean isMsisdnFieldsValid(EditText numeroField) {
		// The field holds the digits after the drawn 03 prefix, so it must be 4 or 8 followed by
		// seven digits: 41234567 gives 0341234567 and passes, while 51234567 gives 0351234567 and
		// fails.
		final String numeroStr = "03" + numeroField.getText();
		final boolean isNumberValid = numeroStr.matches("^034\\d{7}$")
				|| numeroStr.matches("^038\\d{7}$");
		return !TextUtils.isEmpty(numeroStr) && isNumberValid;
	}

	/**
	 * Manage error on 2tmv data
	 *
	 * @param bodyResponse2TMV
	 * @throws Exception
	 */
	private void manageError2TMV(BodyResponse2TMV bodyResponse2TMV) throws Exception {
		// Checks run in order and the first match throws: the response code against the
		// technical-error code, then the data status code against the non-pre-active code, then
		// against the 2TMV technical-error code. The message or status reason becomes the
		// exception text that the caller shows; with no match the method returns and the caller
		// builds the dossier.
		if (bodyResponse2TMV.getCode().equals(getString(R.string.error_code_technical_error))) {
			// Erreur technique
			throw new Exception(bodyResponse2TMV.getMessage());
		} else if (bodyResponse2TMV.getData().getStatusCode()
				.equals(getString(R.string.msisdn_2TMV_non_preactive_code))) {
			// KO line_2TMV in Non-pre-active State
			throw new Exception(bodyResponse2TMV.getData().getStatusReason());
		} else if (bodyResponse2TMV.getData().getStatusCode()
				.equals(getString(R.string.msisdn_2TMV_erreur_technique_code))) {
			// KO techical error line_2TMV
			throw new Exception(bodyResponse2TMV.getData().getStatusReason());
		}
	}

	/**
	 * Enables the check button only when the msisdn is valid.
	 */
	private void setFieldsListener(EditText inputNumero, Button validateButton) {
		inputNumero.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Re-evaluated on every change, so deleting one digit from a valid number disables
				// the button again.
				validateButton.setEnabled(isMsisdnFieldsValid(inputNumero));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Set onClik on check 2TMV number button
	 *
	 *
	 */
	private void setOnClickListner(EditText numeroField, Button validateButton, final ProgressBar progressBar) {
		// A null button leaves the dialog with no click action.
		if (validateButton != null) {
			validateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Shows progress (only on Lollipop and later) and disables the button,
							// so a second tap cannot start another check while one runs.
							if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
								// Afficher la progressBar du bouton pour montrer que la
								// verification du MSISDN au niveau du 2TMV est en cours.
								progressBar.setVisibility(View.VISIBLE);
							}
							validateButton.setEnabled(false);
						}
					});

					// The network check and the web-service call run on this worker thread; the UI
					// updates of the success and failure paths are posted with runOnUiThread.
					new Thread() {
						public void run() {
							try {
								// verifier la connectivite au reseau
								if (MsaManager.getInstance().getMsaService().isNetworkAvailable(getApplicationContext())) {
									// Built the same way isMsisdnFieldsValid builds it, so the
									// request carries the full ten-digit number.
									final String msisdn = "03" + numeroField.getText();

									final BodyResponse2TMV bodyResponse2TMV = MsaManager.getInstance().getMsaService()
											.get2tmvInfo(DossiersListMain.this, msisdn);

									// Gerer l'erreur techique ou business de 2TMV si existe
									manageError2TMV(bodyResponse2TMV);

									// Reached only when manageError2TMV found no error.
									final Dossier dossier = prepareDossier2TMV(msisdn, bodyResponse2TMV);
									// The new dossier becomes MsaManager's current one, gets
									// CREATION status and cleared photos, and is committed before
									// the wizard opens with it.
									MsaManager.getInstance().setDossier(dossier);
									MsaManager.getInstance().changeCurrentStatus(getApplicationContext(), DossierStatusChange.CREATION);
									PhotoUtils.clearPhotos(dossier);
									MsaManager.getInstance().commitDossier(DossiersListMain.this);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The wizard receives the same dossier instance that
											// was committed.
											MsaManager.getInstance().getWizard().startWizard(DossiersListMain.this,dossier,dossier.getDossierType(),dossier.getTypeCompte());
											checkNumero2TMVDialog.dismiss();
										}
									});

								} else {
									// Pas de connexion internet
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Without a network only an error is shown; no request
											// is made and no dossier is created.
											getDialogManager().showErrorCodes(DossiersListMain.this, DialogAction.NO_OP,
													R.string.check_network_connection_error_verify_2TMV);
											checkNumero2TMVDialog.dismiss();
										}
									});
								}

							} catch (Exception exception) {
								// Erreur technique, erreur buisness,...
								exception.printStackTrace();
								// Any exception, including those manageError2TMV throws, ends
								// here: the progress bar is hidden, the message shown and the
								// dialog closed.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
											// Cacher la progressbar du bouton
											progressBar.setVisibility(View.INVISIBLE);
										}
									}
								});
								showErrorMessage(exception.getMessage());
								checkNumero2TMVDialog.dismiss();
								log.error(exception.getMessage());

							}
						}
					}.start();
				}
			});
		}
	}

	/**
	 * Builds a new original 2TMV dossier for country MG with the checked number, marked as having
	 * a number with status PREACTIVEE; the grossiste comes from the response data.
	 */
	private Dossier prepareDossier2TMV(String msisdn, BodyResponse2TMV bodyResponse2TMV) {
		final Dossier dossier = new Dossier();
		// Initialisation d'un nouveau dossier original
		dossier.setOriginal(true);
		dossier.setCodePays("MG");
		dossier.setTypeCompte(TypeCompte._2TMV);
		dossier.setWithNumber(true);
		dossier.setStatusNumber("PREACTIVEE");
		dossier.setNumeroAbonne(msisdn);
		dossier.setGrossisteDeRattachement(bodyResponse2TMV.getData().getGrossiste());
		return dossier;
	}

	public boolean isEncrypt(File file) {
		// Returns true when decrypt completes and false only on IllegalBlockSizeException; any
		// other exception reaches the caller.
		try {
			((MSAMadaApplication) getApplicationContext()).getFileCipher().decrypt(file);
			return true;
		} catch (IllegalBlockSizeException e) {
			return false;
		}

	}

	/**
	 * Needs a network and an Integer selection, taken as a position in m_filesLog as filled by the
	 * last afficherPopupLogs; a selection of any other type does nothing.
	 */
	private void preEnvoiLog(Object selected) {

		if (MsaManager.getInstance().getMsaService().isNetworkAvailable(this)) {

			if (selected instanceof Integer) {
				Log.d("selected -->", selected.toString());
				int selectedId = ((Integer) selected).intValue();
				File logFile = m_filesLog[selectedId];
				System.out.println("fichier :" + logFile.getName());
				getDateFormLogFilename(logFile.getName());
				// Works on a copy named with the current MSISDN, not on the listed file itself.
				File logFileToSend = checkAndGetLogToSend(logFile);
				String currentUser = MSAMadaApplication.getMsisdn();
				// A null copy with a known user means the source was missing or the copy failed; a
				// null user is reported with its own message whatever the copy result.
				if (logFileToSend == null && currentUser != null) {
					System.out.println("dans la condition if (logFileToSend == null)");
					getDialogManager().showErrorCodes(DossiersListMain.this, DialogAction.NO_OP,
							R.string.erreur_ficheir_popup_listelog);
					return;
				} else if (currentUser == null) {
					getDialogManager().showErrorCodes(DossiersListMain.this, DialogAction.NO_OP,
							R.string.erreur_fichier_popup_listelog_user_null);
					return;
				}

				// Any exception from this step is printed only, so the upload still runs.
				try {
					if (!isEncrypt(logFileToSend)) {
						((MSAMadaApplication) getApplicationContext()).getFileCipher().decrypt(logFileToSend);
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

				// The callbacks report the outcome: onError logs and shows the send error,
				// onUploadSuccess shows the success dialog.
				new LogUploader(DossiersListMain.this) {
					@Override
					protected void onError(Exception e) {
						log.error("Envoi fichier de log KO: {}", e.getMessage());
						getDialogManager().showErrorCodes(DossiersListMain.this, DialogAction.NO_OP, R.string.error_sending_log);
					}

					@Override
					public void onUploadSuccess(BaseReponse baseResponse) {
						getDialogManager().showSuccess(DossiersListMain.this, DialogAction.NO_OP, R.string.envoieLog_ok);
					}
				}.uploadLog(logFileToSend, MSAMadaApplication.getMsisdn());

			}
		} else {
			getDialogManager().showErrorCodes(DossiersListMain.this, DialogAction.NO_OP,
					R.string.check_network_connection_envoie_log);
		}
	}

	/**
	 * Function to show popup Log
	 *
	 * @param selected
	 *            the select
	 */
	private void afficherPopupDemandeLog(Object selected) {

		// Final copy so the Yes action can capture the selection; Yes goes on to SendLogFinal, No
		// does nothing.
		final Object logFile = selected;
		final DialogAction popupChargementAction = new DialogAction() {

			@Override
			public void doExecute() {

				System.out.println(logFile.getClass().getName());
				SendLogFinal(logFile);
			}
		};

		final DialogAction popupErrorDialogAction = DialogAction.NO_OP;

		getDialogManager().showYesNo(this, popupChargementAction, popupErrorDialogAction,
				R.string.confirmer_envoie_log);
	}

	/**
	 * Returns a copy of logFile in the log directory named with the base name, an underscore, the
	 * MSISDN and .log, or null when the file is missing, no MSISDN is set or the copy fails. A
	 * null logFile falls back to the file for the current time, named with
	 * IConstant.LOG_DATEFORMAT.
	 */
	private File checkAndGetLogToSend(File logFile) {
		File transitoryDir = null;
		File file = logFile;

		if (file == null) {
			System.out.println("null fichier" + LogFileManager.getLogDir());
			transitoryDir = LogFileManager.getLogDir();
			String logFileName = "msa_MADA_" + IConstant.LOG_DATEFORMAT.format(Calendar.getInstance().getTime())
					+ ".log";
			file = new File(transitoryDir, logFileName);
		}

		if (file.exists()) {
			String currentUser = MSAMadaApplication.getMsisdn();
			System.out.println("user " + currentUser);
			if (currentUser != null) {
				System.out.println("fichier non null");
				// The base is the name up to the first dot: msa_MADA_12345678.log becomes
				// msa_MADA_12345678, and the copy is msa_MADA_12345678_ followed by the MSISDN and
				// .log.
				String[] buffer = file.getName().split("\\.");// nom réel de fichier
				String fileName = buffer[0];// nom réel de fichier
				File logFileToSend = new File(LogFileManager.getLogDir(), fileName + "_" + currentUser + ".log");
				try {
					// An existing copy with the same name is overwritten, since FileOutputStream
					// truncates its target.
					copyFichier(file, logFileToSend);
					return logFileToSend;
				} catch (IOException e) {
					Log.d(TAG, "checkAndGetLogToSend : " + e);
					e.printStackTrace();
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * Copies bytes in 1024-byte chunks until read returns -1 at the end of the source.
	 */
	private void copyFichier(File fichier_source, File fichier_dest) throws IOException {

		InputStream in = new FileInputStream(fichier_source);

		// The nested finally blocks close the output and then the input even when a read or write
		// throws; if opening the output fails, the input is still closed.
		try {
			OutputStream out = new FileOutputStream(fichier_dest);

			try {

				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

}
