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

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.rest.bean._2tmv.BodyResponse2TMV;
import mg.telma.msamada.util.ui.PhoneNumberEdit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.simpleframework.xml.core.Persister;

/** Issue 20: 2TMV subscription from the number check dialog of the dossier list. */
@RunWith(RobolectricTestRunner.class)
public class Subscription2TmvTest {

    @Rule
    public final TestSupport.ServerRule server = new TestSupport.ServerRule();

    private Application app;
    private DossiersListMain home;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        TestSupport.addAgentAccount(app, "0340000001", "1234", "GP");
        home = Robolectric.buildActivity(DossiersListMain.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // its permission request (TedPermission): granted above, as at the splash screen
        }
    }

    @Test
    public void eligibleNumberOpensTheWizardWithThePrefilledDossier() throws Exception {
        Dialog dialog = check("49000011");
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

        WizardPage1 page1 = next(home, WizardPage1.class);
        assertFalse(dialog.isShowing());
        Dossier dossier = MsaManager.getInstance().getDossierDao().findDossier(MsaManager.getInstance().getDossier().getId());
        assertEquals(TypeCompte._2TMV, dossier.getTypeCompte());
        assertEquals("0349000011", dossier.getNumeroAbonne());
        assertEquals("PREACTIVEE", dossier.getStatusNumber());
        assertEquals("Grossiste Analamanga Nord", dossier.getGrossisteDeRattachement());
        assertEquals("Grossiste Analamanga Nord", text(page1, R.id.grossiste));
    }

    @Test
    public void numberRuleAndRefusalsShowTheAppsMessages() throws Exception {
        shadowOf(home).clickMenuItem(R.id.souscription_2tmv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText number = dialog.findViewById(R.id.champ_msisdn);
        Button button = dialog.findViewById(R.id.check_button);
        // "03" is drawn once, by the field itself, not again by a prefix drawable
        assertTrue(number instanceof PhoneNumberEdit);
        assertNull(number.getCompoundDrawables()[0]);
        for (String refused : new String[]{"51234567", "31234567", "4123456", ""}) {
            number.setText(refused);
            assertFalse(refused, button.isEnabled());
        }
        number.setText("81234567");
        assertTrue(button.isEnabled());

        // line not pre-activated (burned SIM): the server's reason, dialog closed, no dossier
        assertRefused("49000078", "La ligne 0349000078 n'est pas préactivée (BURNED)");
        // technical error on the line (no wholesaler for it)
        assertRefused("89000037", "Aucun grossiste de rattachement pour la ligne 0389000037");

        // the service's own technical error code, as the converter reads it
        BodyResponse2TMV technical = new Persister().read(BodyResponse2TMV.class,
                "<check_msisdn><code>900</code><message>Service 2TMV indisponible</message><show>true</show></check_msisdn>");
        Method manageError = DossiersListMain.class.getDeclaredMethod("manageError2TMV", BodyResponse2TMV.class);
        manageError.setAccessible(true);
        try {
            manageError.invoke(home, technical);
            throw new AssertionError("900 accepted");
        } catch (InvocationTargetException e) {
            assertEquals("Service 2TMV indisponible", e.getCause().getMessage());
        }

        // no network
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertRefused("49000011", app.getString(R.string.check_network_connection_error_verify_2TMV));
    }

    private Dialog check(String digits) {
        shadowOf(home).clickMenuItem(R.id.souscription_2tmv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.champ_msisdn)).setText(digits);
        ShadowAlertDialog.reset();
        dialog.findViewById(R.id.check_button).performClick();
        return dialog;
    }

    private void assertRefused(String digits, String message) {
        Dialog dialog = check(digits);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(message, lastDialogMessage());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
