/*
 * Launches the app once, end to end, under Robolectric with native graphics on a 360 × 640 dp
 * screen. It logs in an agent against the ServerRule's server and prints what it finds at each
 * step. AppHost drives the hand-offs between activities: it launches the splash, answers the
 * permission prompt, passes the splash's AccountManager.addAccount request to the authenticator
 * and later completes it. The steps must therefore run in the app's own order. Each screen reached
 * is saved through host.shot, and reached() prints where.
 */
package mg.telma.msamada;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gun0912.tedpermission.TedPermissionActivity;

import mg.telma.msamada.activity.AProposActivity;
import mg.telma.msamada.authenticator.AuthenticatorActivity;
import mg.telma.msamada.authenticator.AuthenticatorHomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its user does, against the server stand-in (not part of the normal suite):
 *
 * <pre>mvn -q test -Dtest=StartApp</pre>
 *
 * Optional: -Dmsa.agent=0340000001 -Dmsa.pin=1234 (an agent of stubs/server/data/agents.csv).
 * Each screen reached is written as a PNG to target/startapp/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Rule
    public final TestSupport.ServerRule server = new TestSupport.ServerRule();

    private final AppHost host = new AppHost();

    @Test
    public void start() throws Exception {
        AppHost.freshProcess();
        // System properties pick the agent; without them the defaults given here are used.
        String msisdn = System.getProperty("msa.agent", "0340000001");
        String pin = System.getProperty("msa.pin", "1234");
        say("server stand-in: " + server.server.url() + " (-Dmsa.server), agent " + msisdn);

        Activity splash = host.launch();
        reached(splash, "splash");
        // The splash's permission request comes first and must be granted before the splash goes
        // on.
        Activity prompt = host.startNext(TedPermissionActivity.class);
        reached(prompt, "permissions");
        host.grantAtPrompt(prompt);

        host.idle(1100); // the splash waits one second, then clears dossiers, checks localities, looks for an account
        // The response kept here is the one completeAddAccount answers once the login has
        // succeeded.
        AppHost.AuthResponse response = host.handAddAccountToAuthenticator(splash, TestSupport.ACCOUNT_TYPE);
        say("localities: " + MsaManager.getInstance().getRegionDao().findAll().size() + " regions in the DB, last sync "
                + MsaManager.getInstance().getSyncLocalityDao().findFirst().getLastSyncDate()
                + " (a first start keeps the app's own lists and saves the date; the server's come after 30 days)");
        say("no account: AccountManager.addAccount -> the app's authenticator");

        Activity home = host.startNext(AuthenticatorHomeActivity.class);
        reached(home, "authenticator-home");
        // The authenticator home screen's button is found by its text.
        AppHost.button(home.getWindow().getDecorView(), "Suivant").performClick();

        Activity login = host.startNext(AuthenticatorActivity.class);
        // The number is typed without its first two characters, so 0340000001 becomes 40000001;
        // the PIN goes into the password field.
        reached(login, "login");
        ((EditText) login.findViewById(R.id.champ_msisdn)).setText(msisdn.substring(2));
        ((EditText) login.findViewById(R.id.merchant_mvola_password_edit)).setText(pin);
        reached(login, "login-typed");
        login.findViewById(R.id.ok_button).performClick();
        // Either the OTP box appears or a toast reports a failure; either one ends the wait.
        host.waitUntil("OTP box", () -> login.findViewById(R.id.otp_layout).getVisibility() == View.VISIBLE
                || ShadowToast.getTextOfLatestToast() != null);
        // The OTP is read from what the server wrote in its working directory for this agent.
        String otp = AppHost.otpSentTo(server.server.workDir(), msisdn);
        say("OTP written by the server for " + msisdn + ": " + otp);
        ((EditText) login.findViewById(R.id.otp_code)).setText(otp);
        reached(login, "otp");
        login.findViewById(R.id.ok_button).performClick();
        // Waits for the screen to finish, a toast, or a showing alert that is not a
        // ProgressDialog, since a ProgressDialog is an AlertDialog too.
        host.waitUntil("login answer", () -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // Neither finished nor toasted means the wait ended on a dialog, which is logged and
        // confirmed.
        if (!login.isFinishing() && ShadowToast.getTextOfLatestToast() == null) {   // a message to acknowledge
            reached(login, "login-message");
            say("message: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            host.idle(100);
        }
        // Still open after that means the login was refused; the test fails with the toast and the
        // screen's message.
        if (!login.isFinishing()) {
            reached(login, "login-refused");
            throw new AssertionError("login refused: " + ShadowToast.getTextOfLatestToast() + " / "
                    + ((TextView) login.findViewById(R.id.message)).getText());
        }
        host.completeAddAccount(response);
        // The first account of the app's type is the one just added.
        Account account = AccountManager.get(host.app).getAccountsByType(TestSupport.ACCOUNT_TYPE)[0];
        say("account " + account.name + " mvola_username=" + AccountManager.get(host.app).getUserData(account, "mvola_username")
                + " type_profil=" + AccountManager.get(host.app).getUserData(account, "type_profil"));

        Activity list = host.startNext(DossiersListMain.class);
        reached(list, "dossier-list");
        androidx.appcompat.app.ActionBar bar = ((AppCompatActivity) list).getSupportActionBar();
        StringBuilder tabs = new StringBuilder();
        // Joins the action bar's tab titles with " | " between them.
        for (int i = 0; i < bar.getTabCount(); i++) {
            tabs.append(i == 0 ? "" : " | ").append(bar.getTabAt(i).getText());
        }
        say("tabs: " + tabs);

        shadowOf(list).clickMenuItem(R.id.menu_about);
        Activity about = host.startNext(AProposActivity.class);
        reached(about, "a-propos");
        say("À propos: " + ((TextView) about.findViewById(R.id.app_version)).getText().toString().replace("\n", " "));

        Activity again = host.launch(); // next start: the account is there
        host.idle(1100);
        // This time the splash is expected to go straight to the list after about one second, with
        // no authenticator screens.
        reached(host.startNext(DossiersListMain.class), "second-start-list");
        say("second start: " + again.getClass().getSimpleName() + " -> DossiersListMain");
    }

    private void reached(Activity activity, String name) throws Exception {
        // shot returns where the screen's PNG was written, and that path is printed.
        say("reached " + activity.getClass().getSimpleName() + " -> " + host.shot(activity, name));
    }

    private static void say(String text) {
        System.out.println("[StartApp] " + text);
    }
}
