/*
 * Drives first start and the agent's login end to end under Robolectric against the server that
 * TestSupport.ServerRule provides: splash, hand-off of the add-account request to the
 * authenticator, the MSISDN/PIN form, the OTP step, and then the dossier list. Each test begins
 * with AppHost.freshProcess and granted permissions, and steps the UI and background work forward
 * with AppHost's launch, idle, startNext and waitUntil. askOtpAndLogIn is the shared user script
 * that the form tests reuse. The OtpTask tests skip the UI and use RecordingOtpTask, which stores
 * the task's onError/onSuccess outcome in volatile fields that the test thread polls.
 */
package mg.telma.msamada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.util.Date;

import mg.telma.msamada.authenticator.AuthenticatorActivity;
import mg.telma.msamada.authenticator.AuthenticatorHomeActivity;
import mg.telma.msamada.bean.localisation.SyncLocality;
import mg.telma.msamada.dao.SecureDBHelper;
import mg.telma.msamada.fault.DaoTimeoutException;
import mg.telma.msamada.fault.ErrorDetailException;
import mg.telma.msamada.request.OtpTask;
import mg.telma.msamada.util.ServerSetting;

import com.j256.ormlite.cipher.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: first start (splash, localities) and the agent's login through the app's authenticator. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * As a JUnit rule it wraps every test here; the tests read its server's URL and work
     * directory, where the sent OTP can be found.
     */
    @Rule
    public final TestSupport.ServerRule rule = new TestSupport.ServerRule();

    /**
     * JUnit builds a new instance of this class for each test, so each test also gets its own
     * AppHost.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // The reset comes before the grant, so the permissions land on host.app as it is after the
        // reset.
        AppHost.freshProcess();
        // the user granted them at the first prompt (StartApp plays the prompt itself)
        TestSupport.grantAppPermissions(host.app);
    }

    @Test
    public void firstStartLogsTheAgentInAndOpensTheDossierList() throws Exception {
        Activity splash = host.launch();
        // 1100 ms of idle time is what every splash test here lets pass before it expects the
        // splash to have moved on.
        host.idle(1100);
        // The response returned here is completed only at the end, after the login has created the
        // account, which is when the authenticator answers the original add-account request.
        AppHost.AuthResponse response = host.handAddAccountToAuthenticator(splash, TestSupport.ACCOUNT_TYPE);
        Activity home = host.startNext(AuthenticatorHomeActivity.class);
        // The home screen's button is found by its label, not by an id.
        AppHost.button(home.getWindow().getDecorView(), "Suivant").performClick();
        AuthenticatorActivity login = (AuthenticatorActivity) host.startNext(AuthenticatorActivity.class);

        // A null OTP makes askOtpAndLogIn type the code that the server recorded for this number.
        askOtpAndLogIn(login, "0340000002", "2468", null);
        host.completeAddAccount(response);
        // startNext fails the test unless the dossier list is the next activity that was started.
        host.startNext(DossiersListMain.class);

        AccountManager am = AccountManager.get(host.app);
        Account[] accounts = am.getAccountsByType(TestSupport.ACCOUNT_TYPE);
        // Exactly one account must exist, so a retried or doubled login would show up here.
        assertEquals(1, accounts.length);
        assertEquals("agent@msa.test", am.getUserData(accounts[0], "mail_username"));
        assertEquals("0340000002", am.getUserData(accounts[0], "mvola_username"));
        assertEquals("2468", am.getUserData(accounts[0], "mvola_password"));
        assertEquals("PM", am.getUserData(accounts[0], "type_profil"));
        assertEquals("0340000002", host.app.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("MSISDN", null));
        // PeriodicSync.period is in seconds, so 300 means a sync every five minutes.
        assertEquals(300L, ContentResolver.getPeriodicSyncs(accounts[0], TestSupport.ACCOUNT_TYPE).get(0).period);
        // The splash must be finishing, so Back from the list does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginFailuresEndInTheAppsOwnMessages() throws Exception {
        // The login screen is built directly, without the splash, and its intent carries an
        // AccountAuthenticatorResponse that wraps a fresh AuthResponse, so the activity has a
        // caller to answer.
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                        new AccountAuthenticatorResponse(new AppHost.AuthResponse()))).setup().get();
        View ok = login.findViewById(R.id.ok_button);
        TextView message = login.findViewById(R.id.message);

        // the form: no or a foreign MSISDN keeps the button off
        type(login, R.id.merchant_mvola_password_edit, "1234");
        // A PIN on its own does not enable the button.
        assertFalse(ok.isEnabled());
        // The number field takes the MSISDN without its first two digits, as askOtpAndLogIn's
        // substring(2) shows; with this value the button stays off.
        type(login, R.id.champ_msisdn, "20000001");
        assertFalse(ok.isEnabled());

        // wrong PIN: the server's 103, back to the form
        askOtpAndLogIn(login, "0340000001", "9999", null);
        assertEquals(login.getString(R.string.code_pin_incorrect), message.getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_layout).getVisibility());

        // wrong OTP: 301, the OTP box stays
        askOtpAndLogIn(login, "0340000001", "1234", "1");
        assertEquals(login.getString(R.string.opt_erreur_301),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.otp_layout).getVisibility());

        // no network: the right OTP is not even sent
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The previous call left the OTP box open, so the correct code is typed and submitted
        // directly, without asking for a new OTP.
        type(login, R.id.otp_code, AppHost.otpSentTo(rule.server.workDir(), "0340000001"));
        // Cleared so that the wait below can only be met by a toast from this click.
        ShadowToast.reset();
        ok.performClick();
        host.waitUntil("network message", () -> ShadowToast.getTextOfLatestToast() != null);
        // The extra 300 ms gives a later toast time to replace the first, so the assertion checks
        // the last message shown.
        host.idle(300);
        assertEquals(login.getString(R.string.error_network_connection_login), ShadowToast.getTextOfLatestToast());
        // No account may be created when the code never reached the server.
        assertEquals(0, AccountManager.get(host.app).getAccountsByType(TestSupport.ACCOUNT_TYPE).length);
        assertFalse(login.isFinishing());
    }

    @Test
    public void otpStepShowsOneMessagePerFailureAndNoProgressLeftOpen() throws Exception {
        // No authenticator response in the intent; the OTP step is tested on its own here.
        AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
        type(login, R.id.champ_msisdn, "40000001");
        type(login, R.id.merchant_mvola_password_edit, "1234");

        // the server cannot be reached: the OTP request fails once, one message
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:1");
        ShadowToast.reset();
        login.findViewById(R.id.ok_button).performClick();
        host.waitUntil("network message", () -> ShadowToast.getTextOfLatestToast() != null);
        host.idle(500);
        // After a further 500 ms there must still be exactly one toast; a failure reported twice
        // would give 2.
        assertEquals(1, ShadowToast.shownToastCount());

        // OTP sent, then submitted with an empty code: the message, and the screen is usable again
        System.setProperty(ServerSetting.PROPERTY, rule.server.url());
        login.findViewById(R.id.ok_button).performClick();
        host.waitUntil("OTP box", () -> login.findViewById(R.id.otp_layout).getVisibility() == View.VISIBLE);
        // The OTP field is still empty, so this click submits an empty code.
        login.findViewById(R.id.ok_button).performClick();
        assertEquals(login.getString(R.string.otpEmptyMessage), ShadowToast.getTextOfLatestToast());
        // The progress dialog opened during the OTP step must be closed, or it would block the
        // screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void otpAnswersMapToTheirErrors() throws Exception {
        // The trailing numbers are the server's status codes for each case; otp returns null only
        // when onSuccess ran.
        assertTrue(otp("0340000001") == null);                              // 000
        // An empty MSISDN gives an ErrorDetailException with a null message, unlike the unknown
        // number below, whose message is "101".
        assertErrorDetail(otp(""), null);                                   // 100: msisdn missing
        assertTrue(otp("0340000004") instanceof DaoTimeoutException);       // 916: version no longer valid
        assertErrorDetail(otp("0349999999"), "101");                        // unknown number
        // The SoapPrimitive constructor is fetched by reflection and made accessible, so the test
        // can build a status leaf by hand.
        Constructor<SoapPrimitive> leaf = SoapPrimitive.class.getDeclaredConstructor(String.class, String.class, Object.class);
        leaf.setAccessible(true);
        RecordingOtpTask other = new RecordingOtpTask(host.app);
        // A status code outside the mapped ones must give a plain Exception, checked by exact
        // class, not a subclass.
        other.answer(new SoapObject("", "r").addProperty("status_Code", leaf.newInstance("", "status_Code", "999")));
        assertEquals(Exception.class, other.error.getClass());
        RecordingOtpTask missing = new RecordingOtpTask(host.app);
        // An answer with no status_Code property at all also ends in a plain Exception.
        missing.answer(new SoapObject("", "r").addProperty("status_Reason", "?"));
        assertEquals(Exception.class, missing.error.getClass());
    }

    @Test
    public void splashRefreshesLocalitiesAfter30DaysAndGoesToTheListWithAnAccount() throws Exception {
        // With an account in place, the splash leads to the dossier list and not to the
        // authenticator.
        TestSupport.addAgentAccount(host.app, "0340000001", "1234", "GP");
        host.launch();                                       // first start: the date is kept, no refresh
        host.idle(1100);
        host.startNext(DossiersListMain.class);
        assertNotNull(MsaManager.getInstance().getSyncLocalityDao().findFirst().getLastSyncDate());
        SecureDBHelper db = OpenHelperManager.getHelper(host.app, SecureDBHelper.class);
        // 10501 is missing after the first start, which shows that no locality refresh ran.
        assertFalse(db.getCommuneDao().idExists(10501));    // a commune the assets do not have

        // 31L keeps the product in long: 31 × 86_400_000 = 2_678_400_000 ms, more than
        // Integer.MAX_VALUE (2_147_483_647), so int math would overflow. The date ends up 31 days
        // back, past the 30-day limit.
        MsaManager.getInstance().getSyncLocalityDao().replace(new SyncLocality(1, new Date(System.currentTimeMillis() - 31L * 86_400_000)));
        host.launch();
        host.idle(1100);
        host.startNext(DossiersListMain.class);
        assertTrue(db.getCommuneDao().idExists(10501));
        // Both a commune and a locality from the refresh must now be stored.
        assertTrue(db.getLocaliteDao().idExists(100501));
        Date synced = MsaManager.getInstance().getSyncLocalityDao().findFirst().getLastSyncDate();
        // The refresh must write a new sync date, here within the last minute.
        assertTrue(System.currentTimeMillis() - synced.getTime() < 60_000);

        Activity third = host.launch();                      // the stored date must still be readable
        host.idle(1100);
        host.startNext(DossiersListMain.class);
        // The third start reads the date written by the refresh and must still reach the list.
        assertTrue(third.isFinishing());
    }

    // ------------------------------------------------------------------ the user at the login form

    private void askOtpAndLogIn(AuthenticatorActivity login, String msisdn, String pin, String otp) throws Exception {
        // Drops the first two digits, so "0340000002" is typed as "40000002".
        type(login, R.id.champ_msisdn, msisdn.substring(2));
        type(login, R.id.merchant_mvola_password_edit, pin);
        login.findViewById(R.id.ok_button).performClick();
        host.waitUntil("OTP box", () -> login.findViewById(R.id.otp_layout).getVisibility() == View.VISIBLE);
        // Either the given code or the one the server recorded for this MSISDN in its work
        // directory.
        type(login, R.id.otp_code, otp != null ? otp : AppHost.otpSentTo(rule.server.workDir(), msisdn));
        ShadowToast.reset();
        // Both are cleared so the wait below only sees the outcome of this second click.
        ShadowAlertDialog.reset();
        login.findViewById(R.id.ok_button).performClick();
        // && binds tighter than ||, so the dialog test is one clause; a ProgressDialog is an
        // AlertDialog and is left out, since it appears while the login is still running.
        host.waitUntil("login answer", () -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
    }

    /**
     * Sets the text directly; any TextWatcher still runs, and this is how the button's enabled
     * state changes.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void assertErrorDetail(Exception e, String code) {
        // String.valueOf(e) makes the failure message name the exception actually received, or
        // "null".
        assertTrue(String.valueOf(e), e instanceof ErrorDetailException);
        assertEquals(code, e.getMessage());
    }

    /** OtpTask against the server stand-in: null on success, else what it reported. */
    private Exception otp(String msisdn) {
        RecordingOtpTask task = new RecordingOtpTask(host.app);
        // Runs the task against the app's configured WSDL URL with the MSISDN as its one
        // parameter.
        task.execute(MsaManager.getInstance().getWsdlUrl(), msisdn);
        // Blocks until one of the callbacks has set done; a null error then means success.
        host.waitUntil("OTP answer", () -> task.done);
        return task.error;
    }

    /**
     * OtpTask subclass that records its outcome; answer calls onPostExecute directly, so a
     * hand-built SoapObject goes through the same status handling without a network call.
     */
    static final class RecordingOtpTask extends OtpTask {
        /**
         * volatile so the values written in the callbacks are visible to the polling lambda,
         * whatever thread runs them.
         */
        volatile boolean done;
        volatile Exception error;

        RecordingOtpTask(Context context) {
            super(context);
        }

        void answer(SoapObject result) {
            onPostExecute(result);
        }

        @Override
        protected void onError(Exception e) {
            error = e;
            done = true;
        }

        @Override
        protected void onSuccess(SoapObject result) {
            // On success error stays null, which is what otp() returns for the success case.
            done = true;
        }
    }
}
