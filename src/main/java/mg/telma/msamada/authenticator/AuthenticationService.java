package mg.telma.msamada.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service lié qui expose l'{@link Authenticator} des comptes "mg.telma.msa" au gestionnaire de
 * comptes du système (action android.accounts.AccountAuthenticator).
 */
public class AuthenticationService extends Service {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationService.class);

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        LOGGER.debug("Service d'authentification démarré");
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
