/*
 * Tests registration of a subscriber's handset IMEI, which the app handles as dossier type 3, from
 * the screen down to ImeiRegistrar's calls to the test server. One test drives the whole screen:
 * the menu, a scan result returned as an activity result, the PIN prompt, and a stored dossier
 * that ends in ENVOYE. Two more check the screen's own validation and the PIN field's input type.
 * The status-code test calls ImeiRegistrar through register, which expects every call to throw and
 * compares the message with an app string. setUp resets the process and adds agent 0340000001 with
 * PIN 1234.
 */
package mg.telma.msamada;

import static mg.telma.msamada.SimQrSubscriptionTest.lastDialogMessage;
import static mg.telma.msamada.SimQrSubscriptionTest.text;
import static mg.telma.msamada.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.fault.DaoTimeoutException;
import mg.telma.msamada.service.sender.ImeiRegistrar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register a subscriber's handset IMEI (dossier type 3, tsARTRegisterIMEI). */
@RunWith(RobolectricTestRunner.class)
public class RegisterImeiTest {

    /**
     * 15 digits; the screen refuses the 14-digit form of this value.
     */
    private static final String IMEI = "490154203237518";

    @Rule
    public final TestSupport.ServerRule server = new TestSupport.ServerRule();

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        app = RuntimeEnvironment.getApplication();
        TestSupport.grantAppPermissions(app);
        TestSupport.addAgentAccount(app, "0340000001", "1234", "GP");
    }

    @Test
    public void scannedImeiIsRegisteredAndTheDossierEndsSent() throws Exception {
        DossiersListMain home = Robolectric.buildActivity(DossiersListMain.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_enregistrer_imei);
        // The intent the menu started is passed on, so the page gets whatever the wizard put into
        // it.
        ActivityController<RegisterIMEIActivity> controller =
                Robolectric.buildActivity(RegisterIMEIActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        RegisterIMEIActivity page = controller.get();
        // Eight digits are typed; the saved dossier holds "0341000002", so the app adds the "03"
        // itself.
        field(page, R.id.champNumAbonne).setText("41000002");

        // the scanner app's answer, as IntentIntegrator.parseActivityResult reads it
        page.findViewById(R.id.imageScanImei).performClick();
        Intent scanRequest = shadowOf(page).getNextStartedActivityForResult().intent;
        // The page is paused and stopped before the result and restarted after it, as if the user
        // came back from the scanner app.
        controller.pause().stop();
        shadowOf(page).receiveResult(scanRequest, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", IMEI).putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        controller.restart().resume();
        // The scan fills both the IMEI field and its confirmation field.
        assertEquals(IMEI, text(page, R.id.imei));
        assertEquals(IMEI, text(page, R.id.confirmImei));

        page.findViewById(R.id.btnValiderRegisterimei).performClick();
        // Validation passed, so a PIN prompt is open; enterPin answers it.
        enterPin("1234");
        // enterPin cleared the dialog record, so this waits for the server's answer dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(app.getString(R.string.code_000_message), lastDialogMessage());
        // The dossier is reloaded by id, so the assertions read what was stored and not the object
        // in memory.
        Dossier saved = MsaManager.getInstance().getDossierDao().findDossier(MsaManager.getInstance().getDossier().getId());
        assertEquals(EtatDossier.ENVOYE, saved.getEtat());
        assertEquals(3, (int) saved.getDossierType());
        assertEquals("0341000002", saved.getNumeroAbonne());
        assertEquals(IMEI, saved.getImei());
    }

    @Test
    public void screenRefusesBadNumberShortImeiAndDifferentConfirmation() {
        DossiersListMain home = Robolectric.buildActivity(DossiersListMain.class).setup().get();
        MsaManager.getInstance().getWizard().startWizard(home, null, 3, TypeCompte.GP);
        RegisterIMEIActivity page = Robolectric.buildActivity(RegisterIMEIActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // A wrong prefix is reported as a toast, not as a field error.
        fill(page, "51000002", IMEI, IMEI);
        assertEquals(app.getString(R.string.error_num_abonne_prefixe), ShadowToast.getTextOfLatestToast());

        // Seven digits, so "03" plus the number makes 9 characters and not 10.
        fill(page, "4100000", IMEI, IMEI);
        assertEquals(app.getString(R.string.error_num_abonne_10_car_totale), field(page, R.id.champNumAbonne).getError());

        // 14 digits is one too few.
        fill(page, "41000002", "49015420323751", "49015420323751");
        assertEquals(app.getString(R.string.error_imei_length), field(page, R.id.imei).getError());

        // The two IMEIs differ only in the last digit, and the error goes on the confirmation
        // field.
        fill(page, "41000002", IMEI, "490154203237519");
        assertEquals(app.getString(R.string.confirm_imei_not_matche), field(page, R.id.confirmImei).getError());

        // None of the four invalid attempts may open the PIN prompt.
        assertNull("no PIN prompt, nothing sent", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pinPromptIsATextPasswordField() {
        DossiersListMain home = Robolectric.buildActivity(DossiersListMain.class).setup().get();
        MsaManager.getInstance().getWizard().startWizard(home, null, 3, TypeCompte.GP);
        RegisterIMEIActivity page = Robolectric.buildActivity(RegisterIMEIActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Valid input, so the click opens the PIN prompt read below.
        fill(page, "41000002", IMEI, IMEI);
        EditText pin = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pin.getInputType());
    }

    @Test
    public void serverStatusCodesEndInTheAppsMessages() throws Exception {
        Robolectric.buildActivity(DossiersListMain.class).setup();   // opens the app's database

        // 0341000003 already has 356938035643809 (subscribers.csv)
        Dossier again = register("0341000003", "356938035643809", "0340000001", R.string.imei_code_111_message);
        // A 111 answer leaves the dossier in EN_ATTENTE.
        assertEquals("111 leaves the dossier as it was", EtatDossier.EN_ATTENTE, again.getEtat());

        Dossier inUse = register("0341000001", "356938035643809", "0340000001", R.string.imei_code_110_message);
        // 110 still counts as sent, and its message is kept in Dossier's static
        // messageApresEnvoiDuDossier.
        assertTrue(inUse.isFolderSent());
        assertEquals(app.getString(R.string.imei_code_110_message), Dossier.messageApresEnvoiDuDossier);

        // An unknown subscriber gives 100 and puts the dossier in ERREUR.
        assertEquals(EtatDossier.ERREUR, register("0349999999", IMEI, "0340000001", R.string.imei_code_100_message).getEtat());
        register("0341000002", IMEI, "0340000005", R.string.imei_code_101_message);   // inactive agent
        register("0341000002", "12345", "0340000001", R.string.imei_code_102_message);
        // Agent 0340000004 gets the version message, which register checks is a
        // DaoTimeoutException.
        register("0341000002", IMEI, "0340000004", R.string.check_version);           // version expired
    }

    // ------------------------------------------------------------------ helpers

    /** Sends a stored type-3 dossier with ImeiRegistrar and checks the message of the exception it throws. */
    private Dossier register(String msisdn, String imei, String agent, int expectedMessage) throws Exception {
        Dossier dossier = new Dossier();
        // The IMEI confirmation is set to the same value, so only the server's checks are tested.
        dossier.setDossierType(3);
        dossier.setNumeroAbonne(msisdn);
        dossier.setImei(imei);
        dossier.setConfirmImei(imei);
        // Stores the dossier with its DEMANDE_ENVOI status change before it is sent.
        MsaManager.getInstance().changeStatus(app, dossier, DossierStatusChange.DEMANDE_ENVOI);
        try {
            new ImeiRegistrar().registerImei(app, dossier, agent);
            // fail throws an AssertionError, an Error and not an Exception, so the catch below
            // does not swallow it.
            fail("no error for " + msisdn + "/" + imei);
        } catch (Exception e) {
            assertEquals(app.getString(expectedMessage), e.getMessage());
            // Only the check_version case may be a DaoTimeoutException; every other code must not
            // be.
            assertEquals(expectedMessage == R.string.check_version, e instanceof DaoTimeoutException);
        }
        // The same object is returned, so callers see the state the registrar left on it.
        return dossier;
    }

    private static void fill(RegisterIMEIActivity page, String number, String imei, String confirm) {
        field(page, R.id.champNumAbonne).setText(number);
        field(page, R.id.imei).setText(imei);
        field(page, R.id.confirmImei).setText(confirm);
        // One click runs the screen's checks on all three fields.
        page.findViewById(R.id.btnValiderRegisterimei).performClick();
    }

    private static EditText field(Activity page, int id) {
        return (EditText) page.findViewById(id);
    }

    private static void enterPin(String pin) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(pin);
        // Cleared after the prompt is read, so the next wait only sees a dialog shown after the
        // PIN was sent.
        ShadowAlertDialog.reset();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
