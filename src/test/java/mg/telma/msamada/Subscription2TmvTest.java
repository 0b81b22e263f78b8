/*
 * Tests the 2TMV path from the dossier list. The menu starts the number check screen for a result;
 * that screen checks the typed digits with the server and finishes; the list then receives the
 * result and opens wizard page 1 with a prefilled dossier. The check screen and the list are built
 * separately, so checkRequest keeps the starting intent and check() hands the screen's result back
 * to the list by hand. The helpers next, text and lastDialogMessage come from
 * SimQrSubscriptionTest.
 */
package mg.telma.msamada;

import static mg.telma.msamada.SimQrSubscriptionTest.lastDialogMessage;
import static mg.telma.msamada.SimQrSubscriptionTest.next;
import static mg.telma.msamada.SimQrSubscriptionTest.text;
import static mg.telma.msamada.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import mg.telma.msamada.activity.CheckNumberActivity;
import mg.telma.msamada.activity.Souscription2TMVActivity;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.TypeCompte;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** 2TMV subscription from the dossier list: the number check screen, then the wizard. */
@RunWith(RobolectricTestRunner.class)
public class Subscription2TmvTest {

    @Rule
    public final TestSupport.ServerRule server = new TestSupport.ServerRule();

    private Application app;
    private DossiersListMain home;
    private Intent checkRequest;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        app = RuntimeEnvironment.getApplication();
        TestSupport.grantAppPermissions(app);
        TestSupport.addAgentAccount(app, "0340000001", "1234", "GP");
        home = Robolectric.buildActivity(DossiersListMain.class).setup().get();
        // Pops every activity the list started while being set up, so that later
        // getNextStartedActivity calls see only what a test starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // its permission request (TedPermission): granted above, as at the splash screen
        }
    }

    /** The agent picks "Souscription 2TMV" in the list's menu and types the digits after "03". */
    private CheckNumberActivity checkScreen(String digits) {
        shadowOf(home).clickMenuItem(R.id.souscription_2tmv);
        // Kept in the field because receiveResult needs the request intent to route the answer
        // back.
        checkRequest = shadowOf(home).getNextStartedActivity();   // for a result, as receiveResult finds it
        assertEquals(CheckNumberActivity.class.getName(), checkRequest.getComponent().getClassName());
        CheckNumberActivity screen = Robolectric.buildActivity(CheckNumberActivity.class, checkRequest).setup().get();
        ((EditText) screen.findViewById(R.id.champ_msisdn)).setText(digits);
        return screen;
    }

    /** Checks the number; the screen closes and its result goes back to the list. */
    private CheckNumberActivity check(String digits) {
        CheckNumberActivity screen = checkScreen(digits);
        // Cleared so that assertRefused waits for the dialog this check opens.
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.check_button).performClick();
        waitFor(screen::isFinishing);
        // Delivers the finished screen's result code and data to the list; this is what opens the
        // wizard or shows the refusal.
        shadowOf(home).receiveResult(checkRequest, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    @Test
    public void eligibleNumberOpensTheWizardWithThePrefilledDossier() throws Exception {
        // The digits after 03, so the dossier's number becomes 0349000011.
        check("49000011");

        WizardPage1 page1 = next(home, WizardPage1.class);
        Dossier dossier = MsaManager.getInstance().getDossierDao().findDossier(MsaManager.getInstance().getDossier().getId());
        assertEquals(TypeCompte._2TMV, dossier.getTypeCompte());
        assertEquals("0349000011", dossier.getNumeroAbonne());
        assertEquals("PREACTIVEE", dossier.getStatusNumber());
        assertEquals("Grossiste Analamanga Nord", dossier.getGrossisteDeRattachement());
        assertEquals("Grossiste Analamanga Nord", text(page1, R.id.grossiste));
        assertFalse(page1.findViewById(R.id.numAbonneEditText).isEnabled());     // the number is the checked one
    }

    @Test
    public void numberRuleAndRefusalsShowTheAppsMessages() throws Exception {
        CheckNumberActivity screen = checkScreen("");
        // FLAG_SECURE is one bit of the window flags; a non-zero AND means the bit is set.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        EditText number = screen.findViewById(R.id.champ_msisdn);
        Button button = screen.findViewById(R.id.check_button);
        // In the cases here, a first digit of 5 or 3, seven digits, or no digits keep the button
        // off, while eight digits starting with 8 turn it on.
        for (String refused : new String[]{"51234567", "31234567", "4123456", ""}) {
            number.setText(refused);
            assertFalse(refused, button.isEnabled());
        }
        number.setText("81234567");
        assertTrue(button.isEnabled());

        // line not pre-activated (burned SIM): the server's reason, shown by the list; no dossier
        assertRefused("49000078", "La ligne 0349000078 n'est pas préactivée (BURNED)");
        // technical error on the line (no wholesaler for it)
        assertRefused("89000037", "Aucun grossiste de rattachement pour la ligne 0389000037");

        // no network: the screen's own message, and no request
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen answers errorResultCode without calling the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(CheckNumberActivity.errorResultCode, shadowOf(check("49000011")).getResultCode());
        assertEquals(app.getString(R.string.check_network_connection_error_verify_2TMV), lastDialogMessage());
        // No wizard is started from the list after that result.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * The separate 2TMV number screen is expected to close only after the dossier for the checked
     * number is saved, so the stored number is read once the screen has finished.
     */
    @Test
    public void numberScreenClosesOnceTheCheckedNumbersDossierIsSaved() throws Exception {
        Intent intent = new Intent(app, Souscription2TMVActivity.class).putExtra("TYPE_COMPTE", TypeCompte._2TMV);
        Souscription2TMVActivity screen = Robolectric.buildActivity(Souscription2TMVActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.champ_msisdn)).setText("49000011");
        screen.findViewById(R.id.ok_button).performClick();
        waitFor(screen::isFinishing);
        assertEquals("0349000011", TestSupport.reload(MsaManager.getInstance().getDossier()).getNumeroAbonne());
    }

    /**
     * Each refusal is expected to come back to the list as the server's text in a dialog, with no
     * wizard started.
     */
    private void assertRefused(String digits, String message) {
        check(digits);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(message, lastDialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
