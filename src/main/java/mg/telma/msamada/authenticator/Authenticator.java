package mg.telma.msamada.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.TypeCompte;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authentificateur des comptes de type "mg.telma.msa", exposé au système par
 * {@link AuthenticationService}.
 * <ul>
 * <li>addAccount : ouvre {@link AuthenticatorHomeActivity}, qui transmet la réponse et le type de
 * jeton à {@link AuthenticatorActivity} (OTP puis identifiants mobile-money).</li>
 * <li>confirmCredentials : ouvre {@link AuthenticatorActivity} en mode confirmation.</li>
 * <li>getAuthToken : pour le type de jeton "mg.telma.msa", le jeton est le mot de passe mail
 * stocké dans les données du compte ; à défaut, l'utilisateur est renvoyé vers la connexion.</li>
 * </ul>
 */
public class Authenticator extends AbstractAccountAuthenticator {

    /**
     * Type de compte et type de jeton de l'application.
     */
    private static final String ACCOUNT_TYPE = "mg.telma.msa";

    private static final Logger LOGGER = LoggerFactory.getLogger(Authenticator.class);

    private final Context context;

    /**
     * @param context contexte du service qui expose l'authentificateur
     */
    public Authenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Ajout d'un compte : l'écran d'accueil d'authentification prend la main.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options)
            throws NetworkErrorException {
        LOGGER.debug("addAccount type={}", accountType);
        final Intent intent = new Intent(context, AuthenticatorHomeActivity.class);
        intent.putExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    /**
     * Confirmation des identifiants : l'écran de connexion est ouvert en mode confirmation, avec
     * les identifiants mail et mobile-money du compte.
     */
    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) throws NetworkErrorException {
        LOGGER.debug("confirmCredentials");
        final Intent intent = new Intent(context, AuthenticatorActivity.class);
        intent.putExtra(AuthenticatorActivity.PARAM_MAIL_USERNAME, account.name);
        intent.putExtra(AuthenticatorActivity.PARAM_MVOLA_USERNAME,
                AccountManager.get(context).getUserData(account, AuthenticatorActivity.PARAM_MVOLA_USERNAME));
        intent.putExtra(AuthenticatorActivity.PARAM_CONFIRMCREDENTIALS, true);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    /**
     * Aucune propriété modifiable.
     */
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    /**
     * Jeton d'authentification : le mot de passe mail du compte pour le type "mg.telma.msa".
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) throws NetworkErrorException {
        final Bundle result = new Bundle();
        if (!ACCOUNT_TYPE.equals(authTokenType)) {
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }
        final String authToken = AccountManager.get(context)
                .getUserData(account, AuthenticatorActivity.PARAM_MAIL_MDP);
        if (!TextUtils.isEmpty(authToken)) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }
        // Pas de mot de passe enregistré : l'utilisateur doit se reconnecter.
        final Intent intent = new Intent(context, AuthenticatorActivity.class);
        intent.putExtra(AuthenticatorActivity.PARAM_MAIL_USERNAME, account.name);
        intent.putExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return ACCOUNT_TYPE.equals(authTokenType) ? context.getString(R.string.app_name) : null;
    }

    /**
     * Aucune fonctionnalité particulière n'est gérée.
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) throws NetworkErrorException {
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * La mise à jour des identifiants n'est pas gérée par l'authentificateur.
     */
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        return null;
    }

    /**
     * Résultat d'une authentification (ou d'une demande d'OTP) transmis à l'écran de connexion.
     */
    public static class AuthResult {

        private boolean success;

        /**
         * Exception de l'échec (DaoFailureException, ErrorDetailException, DaoTimeoutException...).
         */
        private Exception exception;

        /**
         * Message à afficher, y compris en cas de succès (ex. fin de validité de la version proche).
         */
        private String message;

        /**
         * Type du compte connecté (PM ou GP).
         */
        private TypeCompte accountType;

        public AuthResult() {
        }

        public boolean getSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public Exception getException() {
            return exception;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public TypeCompte getAccountType() {
            return accountType;
        }

        public void setAccountType(TypeCompte accountType) {
            this.accountType = accountType;
        }
    }
}
