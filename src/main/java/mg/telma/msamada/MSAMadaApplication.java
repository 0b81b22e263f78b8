package mg.telma.msamada;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import mg.telma.msamada.util.FileCipher;

import net.sqlcipher.database.SQLiteDatabase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MSAMadaApplication extends Application {

	/* (non-Javadoc)
	 * @see android.app.Application#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Set in onCreate. Until then getAppContext returns null and getMsisdn fails.
	 */
	private static Context context;

	public static Context getAppContext() {
		return context;
	}

	private final Logger logger = LoggerFactory.getLogger(getClass());
	private FileCipher fileCipher;

	public String getAppName() {
		return getString(R.string.lakile);
	}

	public FileCipher getFileCipher() {
		return fileCipher;
	}

	/**
	 * Version de l'application (ressource app_version, la même que celle affichée dans
	 * « À propos »), utilisée notamment dans le nom des fichiers photo.
	 */
	public static String getVersion() {
		return context.getString(R.string.app_version);
	}

	/**
	 * Mot de passe SQLCipher de la base smvola.db (ressource db_password). Il doit rester le même
	 * d'une ouverture à l'autre, sinon la base existante devient illisible.
	 */
	public String getDatabasePassword() {
		return getString(R.string.db_password);
	}

	/**
	 * Clef AES de FileCipher (ressource lakile) : 16 caractères ASCII, soit une clef de 128 bits.
	 */
	public String getCipherKey() {
		return getString(R.string.lakile);
	}
	/* (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		logger.info("Application initialisation Start");

		super.onCreate();
		MSAMadaApplication.context = this;
		// SQLCipher's native libraries must be loaded before any encrypted database is opened.
		SQLiteDatabase.loadLibs(this);
		// If the cipher cannot be built, the error is only printed and getFileCipher returns null.
		try {
			fileCipher = new FileCipher(this);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		logger.info("Application initialisation end");

	}
	/* (non-Javadoc)
	 * @see android.app.Application#onLowMemory()
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	/**
	 * Reads the number from the private "PREFS" file and returns null when it was never stored.
	 */
	public static String getMsisdn() {
		// get the prefs stored by the application
		SharedPreferences prefs = context.getSharedPreferences("PREFS", MODE_PRIVATE);
		if (prefs.contains("MSISDN")) {
			return prefs.getString("MSISDN", null);
		}
		return null;
	}

}
