/*
 * Gates test-only behaviour behind the static DEBUG flag, which init sets to false. When the flag
 * is on, authenticate, requestOTP and register throw, call the client against URL_RECETTE, or
 * report success, depending on the shared connected and recette toggles; getEmail swaps in
 * DEBUG_EMAIL. The options-menu hooks add items that flip those toggles or start an AsyncTask that
 * recreates the tables, optionally fills them with generated dossiers and photos, then reopens
 * SplashScreen. With the flag off, every menu hook returns the activity's own default value
 * unchanged.
 */
package mg.telma.msamada.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mg.telma.msamada.IMVolaActivity;
import mg.telma.msamada.MsaManager;
import mg.telma.msamada.PhotoActivity;
import mg.telma.msamada.activity.SplashScreen;
import mg.telma.msamada.bean.Civilite;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.TypePieceIdentite;
import mg.telma.msamada.bean.photo.TypePhoto;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.dao.DaoFailureException;
import mg.telma.msamada.util.ServerSetting;
import mg.telma.msamada.util.soap.DefaultSoapClient;
import mg.telma.msamada.util.soap.LoginClient;
import mg.telma.msamada.util.soap.OtpClient;

import org.apache.commons.lang3.StringUtils;

public class Debug {
	/**
	 * Read by every public entry point; init is the only method here that writes it.
	 */
	private static boolean DEBUG;

	private static final boolean FORCE_NO_DEBUG = true;
	private static final boolean FORCE_DEBUG = true;

	private static final String DEBUG_MODE_FLAG = "DEBUG: ";

	/**
	 * Two-state menu entry that keeps its menu id, current state and labels together, so one
	 * object renders both the menu title and the toast status.
	 */
	private static class ToggleItem {
		private final int itemId;
		private boolean enabled;
		private final String onLabel;
		private final String offLabel;
		private final String modeName;

		/**
		 * Gestion du menu
		 * 
		 * @param itemId
		 * @param onLabel
		 * @param offLabel
		 * @param modeName
		 * @param enabled
		 */
		public ToggleItem(int itemId, String onLabel, String offLabel,
				String modeName, boolean enabled) {
			super();
			this.itemId = itemId;
			this.onLabel = onLabel;
			this.offLabel = offLabel;
			this.modeName = modeName;
			this.enabled = enabled;
		}

		/**
		 * Le label du bouton d'action, <br/>
		 * eg. "DEBUG: Quitter mode recette"
		 */
		public String getTitle() {
			// The title names the action a click performs: with recette enabled it reads "DEBUG:
			// Quitter mode recette", and after toggle() "DEBUG: Entrer mode recette".
			return DEBUG_MODE_FLAG + (enabled ? onLabel : offLabel);
		}

		public int getItemId() {
			return itemId;
		}

		/**
		 * Le message de Toast, <br/>
		 * Eg. "DEBUG: recette" or "DEBUG: pas recette"
		 */
		public String getStatus() {
			return DEBUG_MODE_FLAG + (enabled ? modeName : "pas " + modeName);
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void toggle() {
			this.enabled = !this.enabled;
		}
	}

	/**
	 * The ids must stay distinct because onOptionsItemSelected dispatches on getItemId();
	 * MENU_CONNECTER and MENU_RECETTE also serve as the toggle ids.
	 */
	private final static int MENU_CLEAR_DB = 3;
	private static final int MENU_CONNECTER = 2;
	private static final int MENU_RECETTE = 5;
	private static final int MENU_REINIT_DB = 4;

	/**
	 * Both toggles start enabled, so in debug mode login and OTP requests go to URL_RECETTE until
	 * the user flips them.
	 */
	private static ToggleItem connected = new ToggleItem(MENU_CONNECTER,
			"Deconnecter", "Connecter", "connecte", true);
	private static ToggleItem recette = new ToggleItem(MENU_RECETTE,
			"Quitter mode recette", "Entrer mode recette", "recette", true);

	private static final String URL_RECETTE = "https://www.operator.example/sentimsa/mvola/soap.php?service=mvola~UtibaAuthWS";

	private static final String DEBUG_EMAIL = "crashlog@debug.example";

	/**
	 * Returns false when DEBUG is off. Otherwise a disconnected state throws, recette calls
	 * client.login on the test URL, and plain connected returns true with no network call.
	 */
	public static boolean authenticate(Context c, String login, String pass,
			String otp, LoginClient client) throws DaoException {
		if (DEBUG) {

			if (!connected.isEnabled()) {

				throw new DaoFailureException(
						"DEBUG: connection non disponible");

			} else if (recette.isEnabled()) {

				client.login(c, ServerSetting.apply(URL_RECETTE), login, pass, otp);

			}

			// connecte, avec ou sans recette
			return true;
		}

		return false;
	}

	public static String getEmail(String email) {

		return DEBUG ? DEBUG_EMAIL : email;
	}

	/**
	 * The context is ignored; each call resets DEBUG to false, which disables every debug branch.
	 */
	public static void init(Context context) {

		DEBUG = false;

	}

	/**
	 * The activity is cast to Context and Activity, so it must be both as well as an
	 * IMVolaActivity. The task recreates the tables on a worker thread and, unless onlyClear,
	 * inserts test data.
	 */
	private static final void initDatabase(final IMVolaActivity activity,
			final boolean onlyClear) {
		final ProgressBar progress = new ProgressBar((Context) activity, null,
				android.R.attr.progressBarStyleSmall);

		final AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {
			// The dossier is appended only after persist, because buildDossier and
			// nextNumeroAbonne derive their numbers from the list size before it grows.
			private Dossier persistDossier(Context c, List<Dossier> dossiers,
					EtatDossier etat, String nom, String prenoms, String tel)
					throws DaoException {

				Dossier dossier = buildDossier(dossiers, etat, nom, prenoms,
						tel);
				persist(c, dossier);

				dossiers.add(dossier);

				return dossier;
			}

			// nextNumeroAbonne is evaluated before the first append, so the first dossier gets the
			// number for the current size. With dataTel, a second dossier with a null tel follows.
			private void createDossiers(Context c, List<Dossier> dossiers,
					EtatDossier etat, String nom, String prenoms, boolean dataTel)
					throws DaoException {

				persistDossier(c, dossiers, etat, nom, prenoms,
						nextNumeroAbonne(dossiers));

				// second dossier sans numero
				if (dataTel) {

					persistDossier(c, dossiers, etat, nom, prenoms, null);

				}

			}

			// Overrides the tel, subscriber number, id-card number and raison sociale set by
			// buildDossier, then saves one JPEG per TypePhoto under the persisted dossier's id.
			private void createDossierWithPhotos(Context c,
					List<Dossier> dossiers, EtatDossier etat, Bitmap bitmap)
					throws DaoException {

				String nom = "Dossier-" + etat;
				Dossier dossier = buildDossier(dossiers, etat, nom, nom, "9999-"
						+ etat);

				final String numeroAbonne = nextNumeroAbonne(dossiers);
				dossier.setNumeroAbonne(numeroAbonne);
				dossier.setNumeroPieceIdentite("NP" + numeroAbonne);

				// Example: a random value of 0.5 gives 1955 + 20 = 1975, which is passed as 75
				// because this Date constructor counts years from 1900.
				int annee = 1955 + (int) (Math.random() * 40);
				int mois = (int) (Math.random() * 13);
				int jour = (int) (Math.random() * 28);

				dossier.setDateNaissance(new Date(annee - 1900, mois, jour));

				dossier.setRaisonSociale("RS" + numeroAbonne);
				dossier.setTypePieceIdentite(TypePieceIdentite.CARTE_IDENTITE);

				dossier.setCodePays("MG");
				persist(c, dossier);

				dossiers.add(dossier);

				// une photo par type
				for (TypePhoto type : TypePhoto.values()) {

					try {
						savePhoto(dossier.getId(), type, bitmap);
					} catch (IOException e) {
						// Wrapped as unchecked, so one failed photo aborts the whole background
						// task.
						throw new RuntimeException(e);
					}
				}

			}

			// count is the 1-based position the dossier will take. Example: with 7 dossiers
			// already in the list, count is 8 and nbligne is 2, giving address "ligne1 - 8\nligne2
			// - 8", codePostal "88888" and ville "Ville8"; sizes 0, 5 and 10 give a null address.
			private Dossier buildDossier(List<Dossier> dossiers,
					EtatDossier etat, String nom, String prenoms, String tel) {

				Date today = new Date();
				int count = dossiers.size() + 1;
				if (!StringUtils.isBlank(nom)) {
					nom += "(nom)";
				}

				if (!StringUtils.isBlank(prenoms)) {
					prenoms += "(prenoms)";
				}

				Dossier dossier = new Dossier(etat, Civilite.MONSIEUR,
						prenoms, nom, tel, "", today, today,
						today, today);

				dossier.setRaisonSociale("" + count);

				int nbligne = dossiers.size() % 5;

				if (nbligne <= 0) {

					dossier.setAdresse(null);

				} else {

					StringBuilder adresse = new StringBuilder();

					for (int j = 0; j < nbligne; j++) {

						if (j > 0) {

							adresse.append('\n');
						}

						adresse.append("ligne").append(j + 1).append(" - ")
								.append(count);
					}

					dossier.setAdresse(adresse.toString());
				}

				dossier.setCodePostal("" + count + count + count + count
						+ count);
				dossier.setVille("Ville" + count);

				return dossier;
			}

			private String nextNumeroAbonne(List<Dossier> dossiers) {

				// Zero-pads the list size to seven digits: a size of 12 yields "030000012".
				return "03" + String.format("%0" + 7 + "d",
						dossiers.size());
			}

			@Override
			protected Object doInBackground(Object... params) {

				// 0xFFFFFFFF is opaque white in ARGB. Because the stride equals the width,
				// createBitmap reads only the first size*size entries.
				int size = 10;
				int[] buffer = new int[size * size * 2];
				Arrays.fill(buffer, 0xFFFFFFFF);

				Bitmap bitmap = null;
				try {

					MsaManager manager = MsaManager.getInstance();
					// Runs in both modes, so "clear" means recreating empty tables.
					manager.recreateTables();
					if (!onlyClear) {

						// prog max == NB_BOUCLES
						final int NB_BOUCLES = 2;
						bitmap = Bitmap.createBitmap(buffer, size, size,
								Bitmap.Config.RGB_565);

						// A chaque itération de la boucle ci-après,
						// on crée 8 brouillons et 3 dossiers avec photos

						List<Dossier> dossiers = new ArrayList<Dossier>();
						for (int i = 0; i < NB_BOUCLES; i++) {

							createDossiers((Context) activity, dossiers,
									EtatDossier.INCOMPLET, "", "", true);
							createDossiers((Context) activity, dossiers,
									EtatDossier.INCOMPLET, "",
									"Luc, Paul, André, Louis", true);
							createDossiers((Context) activity, dossiers,
									EtatDossier.INCOMPLET, "DURAND", "", true);
							createDossiers((Context) activity, dossiers,
									EtatDossier.INCOMPLET, "DURAND",
									"Luc, Paul, André, Louis", true);

							createDossierWithPhotos((Context) activity, dossiers,
									EtatDossier.COMPLET, bitmap);
							createDossierWithPhotos((Context) activity, dossiers,
									EtatDossier.ENVOYE, bitmap);
							createDossierWithPhotos((Context) activity, dossiers,
									EtatDossier.CERTIFIE, bitmap);

							completedLoops = i + 1;
							// onProgressUpdate receives 1 and then 2 on the UI thread.
							publishProgress(i + 1);
						}

					}

				} catch (DaoException e) {

					// Rethrown unchecked, so a failure ends the task without reaching
					// onPostExecute.
					throw new RuntimeException(e);
				} catch (SQLException e) {

					throw new RuntimeException(e);
				} finally {
					// Recycled whether or not the loop finishes; by then every photo has already
					// been compressed to its file.
					if (bitmap != null) {
						bitmap.recycle();
					}
				}

				return null;
			}

			// Writes a JPEG at quality 100 to the path PhotoActivity gives for the type and
			// dossier id. Closing out also closes fos, and the finally block still closes fos if
			// compress throws.
			private void savePhoto(int dossierId, TypePhoto type, Bitmap bitmap)
					throws IOException {
				Context context = (Context) activity;
				File file = PhotoActivity
						.getPhotoFile(context, type, dossierId);

				FileOutputStream fos = null;
				BufferedOutputStream out;

				try {
					fos = new FileOutputStream(file);
					out = new BufferedOutputStream(fos);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
				} finally {
					if (fos != null) {
						fos.close();
					}

				}
			}

			private int completedLoops;

			@Override
			protected void onProgressUpdate(Integer... values) {

				progress.setProgress(values[0]);

			}

			@Override
			protected void onPostExecute(Object result) {
				// Runs on the UI thread after the background work, then restarts the flow on
				// SplashScreen and finishes the current activity.
				String msg = onlyClear ? "FIN effacement de la base"
						: "FIN init base avec données de test";

				Toast.makeText((Context) activity, msg, Toast.LENGTH_LONG).show();

				activity.startActivity(SplashScreen.class);

				((Activity) activity).finish();
			}

			@Override
			protected void onPreExecute() {

				String msg = onlyClear ? "DEBUG effacement de la base"
						: "DEBUT init base avec données de test";

				Toast.makeText((Context) activity, msg, Toast.LENGTH_LONG).show();

				progress.setMax(2);
				completedLoops = 0;
			}

		};

		task.execute((Object) null);

	}

	public static boolean isEnabled() {
		return DEBUG;
	}

	/**
	 * Runs a single login against the test URL with fixed credentials and a null Context, outside
	 * any Android activity.
	 */
	public static void main(String[] args) throws DaoException {
		new LoginClient()
				.login(
						null,
						ServerSetting.apply(URL_RECETTE),
						"0340003400", "0000", "");
	}

	/**
	 * In debug mode, adds the connect toggle on every screen and the clear, reinit and recette
	 * items only on SplashScreen, then returns true so the menu is shown.
	 */
	public static boolean onCreateOptionsMenu(IMVolaActivity activity,
			Menu menu, boolean storeFlag) {
		boolean result = storeFlag;
		if (DEBUG) {

			menu.add(0, connected.getItemId(), 0, connected.getTitle());

			if (activity instanceof SplashScreen) {

				menu.add(0, MENU_CLEAR_DB, 0, DEBUG_MODE_FLAG
						+ "Effacer la base");

				menu.add(0, MENU_REINIT_DB, 0, DEBUG_MODE_FLAG
						+ "Reinit de la base");

				menu.add(0, MENU_RECETTE, 0, recette.getTitle());

			}

			result = true;
		}

		return result;
	}

	/**
	 * Handled ids return true. An unknown id returns dflt even in debug mode, so the activity's
	 * own items keep their default handling.
	 */
	public static boolean onOptionsItemSelected(IMVolaActivity activity,
			MenuItem item, boolean dflt) {
		boolean result = dflt;
		if (DEBUG) {

			if (item.getItemId() == connected.getItemId()) {

				toggleState(activity, item, connected);

			} else if (item.getItemId() == recette.getItemId()) {

				toggleState(activity, item, recette);

			} else if (item.getItemId() == MENU_CLEAR_DB) {

				initDatabase(activity, true);

			} else if (item.getItemId() == MENU_REINIT_DB) {

				initDatabase(activity, false);

			} else {
				return dflt;

			}

			result = true;
		}

		return result;

	}

	public static boolean onPrepareOptionsMenu(IMVolaActivity activity,
			Menu menu, boolean onPrep) {
		return DEBUG ? true : onPrep;
	}

	/**
	 * The singleton needs its current dossier set before commitDossier writes it; a null dossier
	 * is rejected first with DaoException.
	 */
	private static void persist(Context context, Dossier dossier)
			throws DaoException {

		if (dossier == null) {

			throw new DaoException("dossier null");
		}

		MsaManager manager = MsaManager.getInstance();

		manager.setDossier(dossier);

		manager.commitDossier(context);
	}

	/**
	 * Returns false when DEBUG is off. Disconnected throws DaoFailureException, recette throws
	 * NullPointerException, and plain connected returns true.
	 */
	public static boolean register(Context c, String login, String pass,
			Dossier dossier, DefaultSoapClient client) {
		try {

			if (DEBUG) {

				if (!connected.isEnabled()) {

					throw new DaoFailureException(
							"DEBUG: connection non disponible");

				} else if (recette.isEnabled()) {

					throw new NullPointerException();

				}

				// connecte sans recette
				return true;
			}

			return false;

		} catch (Throwable t) {

			// Rethrows any Throwable, including the checked DaoFailureException, without a throws
			// clause; the throw keyword only tells the compiler this path ends.
			throw sneakyRethrow(t);
		}

	}

	/**
	 * <ul>
	 * <li>recette</li>
	 * <ol>
	 * <li>si "non connecte", alors exception</li>
	 * <li>si "connecte et recette" alors appel URL RECETTE</li>
	 * <li>si "connecte et non recette", on simule</li>
	 * </ol>
	 * </ul>
	 * 
	 * @param c
	 * @param tel
	 * @param client
	 * @return
	 * @throws DaoException
	 */
	public static boolean requestOTP(Context c, String tel, OtpClient client)
			throws DaoException {
		if (DEBUG) {

			if (!connected.isEnabled()) {

				throw new DaoFailureException(
						"DEBUG: connection non disponible");

			} else if (recette.isEnabled()) {

				// The OTP result is not used; a failure surfaces as a DaoException from the
				// client.
				client.requestOtpSend(c, ServerSetting.apply(URL_RECETTE), tel);

			}

			// connecte, avec ou sans recette
			return true;
		}

		return false;
	}

	/**
	 * Returns true only after starting the full test-data reinitialisation.
	 */
	public static boolean startDebugMode(IMVolaActivity activity) {
		// initialiser la base
		if (DEBUG) {

			initDatabase(activity, false);
			return true;
		}

		return false;
	}

	/**
	 * Flips only the given toggle, but the toast reports both. Example: after disabling connected
	 * it reads "Application en mode DEBUG: recette - DEBUG: pas connecte".
	 */
	private static void toggleState(IMVolaActivity activity, MenuItem item,
			ToggleItem state) {
		state.toggle();

		item.setTitle(state.getTitle());

		String msg = "Application en mode " + recette.getStatus() + " - "
				+ connected.getStatus();
		Toast.makeText((Context) activity, msg, Toast.LENGTH_LONG).show();
	}

	// relance l'exception sans avoir a la declarer
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyRethrow(
			Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable propagates unchanged,
		// while the caller's inferred T keeps checked-exception rules satisfied.
		throw (T) thrown;
	}
}
