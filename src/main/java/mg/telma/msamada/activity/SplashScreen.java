/*
 * Splash activity that, once permissions are granted, clears stored dossiers and refreshes the
 * locality reference lists from the service when the last refresh is 30 or more days old. It then
 * makes sure an account of type "mg.telma.msa" exists before opening the dossier list. onCreate
 * prepares the views and the retry/cancel dialog and starts the permission request, and
 * onPermissionGranted posts message 0 to messageHandler. handleMessage runs the date check, the
 * optional sync and authentication on a worker thread, which updates the UI through runOnUiThread.
 * Any exception on that thread ends in the error dialog, whose retry button starts the permission
 * request again.
 */
package mg.telma.msamada.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import mg.telma.msamada.AbstractMVolaActivity;
import mg.telma.msamada.DossiersListMain;
import mg.telma.msamada.MsaManager;
import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.localisation.SyncLocality;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.debug.Debug;
import mg.telma.msamada.rest.bean.locality.BodyResponseLocality;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.Utilitaire;
import mg.telma.msamada.util.soap.Tls12SocketFactory;

public class SplashScreen extends AbstractMVolaActivity {

	private ProgressBar progressBar;
	private TextView loadingLabel;
	
	private Date syncDate; 
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		// Custom SSL socket factory on KitKat and older
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
		    try {
		      HttpsURLConnection.setDefaultSSLSocketFactory(new Tls12SocketFactory());
		    }
		    catch (KeyManagementException | NoSuchAlgorithmException exc) {
		      log.error("Erreur d'initialisation du TLS {}", exc.getMessage());
		    }
		}
				
		progressBar = (ProgressBar) findViewById(R.id.splashPB);
		loadingLabel = (TextView) findViewById(R.id.labeLoading);
		// getSupportActionBar() is used without a null check, so the theme of this activity must
		// supply an action bar.
		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(false);
		ab.setDisplayHomeAsUpEnabled(false);

		// The dialog builder must exist before the permission flow starts, because a failure on
		// the worker thread reads dialogBuilder in showErrorMessage.
		initAlertDialog();
		handlePermissionsRequest();
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler messageHandler = new Handler() {
		private int getDifferenceDays(Date d1, Date d2) {
			int daysdiff = 0;
			long diff = d2.getTime() - d1.getTime();
			// Whole days come from integer division of the millisecond gap by 86,400,000. A gap of
			// 29 days 23 hours gives 29, and 30 full days (2,592,000,000 ms) gives 30; a later d1
			// gives a negative count.
			long diffDays = diff / (24 * 60 * 60 * 1000);
			daysdiff = (int) diffDays;
			return daysdiff;
		}
		
		private boolean isDateLocalityChanged ( ) throws DaoException {
			boolean bupdated = false;
			
			Date today = new Date ();
			Integer idsync = 1;
			int diffDays = 0;
			
			// Only the first stored row is read, and every write uses id 1, so a single record
			// holds the last refresh date.
			SyncLocality stolocality = MsaManager.getInstance().getSyncLocalityDao().findFirst();
			// On the first run no record exists, so today's date is stored and false is returned;
			// no locality download happens until 30 days later.
			if (stolocality == null)
			{
				stolocality = new SyncLocality ( idsync, new Date ());
				MsaManager.getInstance().getSyncLocalityDao().replace(stolocality);
				return bupdated;
			}
			
			Date lastSynDate = stolocality.getLastSyncDate();
			diffDays = getDifferenceDays ( lastSynDate , today );
			
			// The new date is written before the download runs, so the next check measures from
			// this moment.
			if ( diffDays >= 30 ) {
				stolocality = new SyncLocality ( idsync, new Date ());
				MsaManager.getInstance().getSyncLocalityDao().replace(stolocality);
				bupdated = true;
			}
			
			return bupdated;
		}
		
		private void processAuthentication ( Message msg ) {
				// The flow goes on only for message 0, and only when Debug.startDebugMode returns
				// false.
				if (msg.what == 0 && !Debug.startDebugMode(SplashScreen.this) ) {
					AccountManager am = AccountManager.get(SplashScreen.this);
					if (am.getAccountsByType("mg.telma.msa").length > 0) {
						// Outside the DEV environment, the first account of this type gets the
						// default mail login written into its user data. A periodic sync is then
						// registered with both login pairs as extras.
						if (IConstant.ENV != IConstant.RuntimeEnvironment.DEV) {
							Account account = am.getAccountsByType("mg.telma.msa")[0];
							am.setUserData(account, "mail_username", MsaManager.getInstance().getDefaultLogin(SplashScreen.this));
							am.setUserData(account, "mail_password", MsaManager.getInstance().getDefaultPassword(SplashScreen.this));

							Bundle params = new Bundle();
							params.putString("mail_username", MsaManager.getInstance().getDefaultLogin(SplashScreen.this));
							params.putString("mail_password", MsaManager.getInstance().getDefaultPassword(SplashScreen.this));
							params.putString("mvola_username", am.getUserData(account, "mvola_username"));
							params.putString("mvola_password", am.getUserData(account, "mvola_password"));
							// Enable periodic sync of the account, without automatic sync

							ContentResolver
									.setIsSyncable(account, "mg.telma.msa", 1);
							// Automatic sync is turned off while a periodic sync every 300 seconds
							// is added, so syncs for this account come from that period or from
							// explicit requests.
							ContentResolver.setSyncAutomatically(account,
									"mg.telma.msa", false);
							ContentResolver.addPeriodicSync(account,
									"mg.telma.msa", params,
									300L);
						}
						showDossiers ();
					} else {

						final DialogAction loginCommand = new DialogAction() {
							@Override
							public void doExecute() {
								showDossiers();
							}
						};
						
						// Passing the activity lets AccountManager launch the authenticator's UI.
						// A cancelled result shows the account-needed error, whose action still
						// opens the dossier list; any other result opens the list directly.
						final AccountManagerCallback<Bundle> accountManagerCallback = new AccountManagerCallback<Bundle>() {

							@Override
							public void run(AccountManagerFuture<Bundle> future) {
								if (future != null) {
									if (future.isCancelled()) {
										getDialogManager()
												.showErrorCodes(
														SplashScreen.this,
														loginCommand,
														R.string.error_mvola_acount_needed);
										return;
									}
								}
								showDossiers();
							}
						};
			
						Bundle options = null;
						
						AccountManager.get(SplashScreen.this).addAccount("mg.telma.msa",
								"mg.telma.msa", null, options, SplashScreen.this, accountManagerCallback,
								null);
					}
				}
		}
		
		
		private void showDossiers () {
			// finish() removes the splash screen from the back stack, so pressing Back in the
			// dossier list does not return here.
			startActivity(DossiersListMain.class);
			finish();
		};
		
		private void syncLocality (Message msg ) throws Exception 
		{
			// This is a blocking network call; it runs on the worker thread started in
			// handleMessage.
			BodyResponseLocality rootlocality = MsaManager.getInstance().getMsaService().getLocalities(SplashScreen.this);
			
			log.info("Synchronisation des localités, début insertion dans la base de donnée");
			
			// The four lists are stored in the order regions, districts, communes, localities. Any
			// exception aborts the sync and reaches the error dialog through the catch in
			// handleMessage.
			loadLocalityLists ( rootlocality );
			MsaManager.getInstance().getSyncLocalityDao().replace( 
					new SyncLocality(1, new Date())
				);
			
			processAuthentication ( msg );
			
			runOnUiThread ( new Runnable() {	
					@Override
					public void run() {
						Toast.makeText(SplashScreen.this, getString(R.string.locality_updated), Toast.LENGTH_SHORT).show();
					}
				}
			);
			return;
		};
				
		@Override
		public void handleMessage(final Message msg) {
			
			// Stored dossiers are deleted on the main thread before any background work starts,
			// each time this handler runs.
			clearDatabase();
			new Thread ( ) {
				public void run () {
					try {
					// Both branches end in processAuthentication; only the sync branch changes the
					// loading label first and shows a toast afterwards.
					if ( isDateLocalityChanged() ) 
					{
						log.info("Début de la synchronisation des localités");
						
						runOnUiThread(new Runnable () {
							@Override
							public void run() {
								loadingLabel.setText(R.string.update_locality);
							}
						});
						
						syncLocality(msg);
					} 
					else
					{
						processAuthentication ( msg );
						runOnUiThread ( new Runnable () {
								@Override
								public void run() {
									// The progress bar is hidden only on API 21 and above.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										progressBar.setVisibility(View.GONE);
										progressBar.setVisibility(View.INVISIBLE);
									}
								}
						});
					}	
					}catch ( Exception e ) {
						// Any failure, including a network error from getLocalities, is shown in
						// the retry/cancel dialog, and authentication is skipped.
						e.printStackTrace();
						showErrorMessage(e.getMessage());
						log.error("Synchronisation des localités, erreur {}", e.getMessage());
					}
					
				}
			}.start();
			super.handleMessage(msg);
		}
	};
	
	
	AlertDialog.Builder dialogBuilder;

	private void initAlertDialog() {
		dialogBuilder = new AlertDialog.Builder(this);
		// Retry shows the progress bar again and reruns the permission request, so the startup
		// sequence can run once more.
		dialogBuilder.setPositiveButton(getString(R.string.btn_retry), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressBar.setVisibility(View.VISIBLE);
				handlePermissionsRequest();
			}
		});
		dialogBuilder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel closes the splash screen without opening the dossier list.
				SplashScreen.this.finish();
			}
		});
	}
	
	private void loadLocalityLists ( BodyResponseLocality rootlocality ) throws DaoException {
		Utilitaire.populateRegionList (rootlocality.getData().getRegions() );
		Utilitaire.populateDistrictList(rootlocality.getData().getDistricts() );
		Utilitaire.populateCommuneList(rootlocality.getData().getCommunes() );
		Utilitaire.populateLocaliteList(rootlocality.getData().getLocalites() );
	}
	
	private void showErrorMessage(final String errorMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					progressBar.setVisibility(View.GONE);
					progressBar.setVisibility(View.INVISIBLE);
				}

				// A new dialog is created from the shared builder for each error, with the
				// exception message as its text.
				AlertDialog dialog = dialogBuilder.create();
				dialog.setTitle(getString(R.string.error_dialog_title));
				dialog.setMessage(errorMessage);
				dialog.show();
			}
		});
	}
	
	protected void clearDatabase () {
		try {
			// A DaoException here is only printed, so startup continues with whatever dossiers
			// remain.
			MsaManager.getInstance().getDossierDao().deleteAll();
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPermissionGranted() {
		Message msg = new Message();
		msg.what = 0;
		initLog();
		// In debug mode the message is sent at once; otherwise it is delayed 1000 ms, so the
		// splash stays visible for about a second.
		if (Debug.isEnabled())
			messageHandler.sendMessage(msg);
		else
			messageHandler.sendMessageDelayed(msg, 1000);
	}
}
