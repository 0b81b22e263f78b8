/*
 * Tests the account-status lookup under Robolectric: from the list screen's menu into
 * StatutDeCompteActivity, through AccountStatusService, to the dialog that shows the account. Most
 * tests instead start AccountStatusService through an anonymous subclass whose two callbacks feed
 * one blocking queue, so the test thread can wait for the answer with a timeout. One test calls
 * toException directly to fix how answer codes map to exception types. Before each test, setUp
 * grants the app's permissions and registers one agent account.
 */
package mg.telma.msamada.request;

import static mg.telma.msamada.TestSupport.dialogWithMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mg.telma.msamada.DossiersListMain;
import mg.telma.msamada.R;
import mg.telma.msamada.TestSupport;
import mg.telma.msamada.activity.StatutDeCompteActivity;
import mg.telma.msamada.bean.statuscompte.GPStatutCompte;
import mg.telma.msamada.bean.statuscompte.PMStatutCompte;
import mg.telma.msamada.bean.statuscompte.RASStatutCompte;
import mg.telma.msamada.bean.statuscompte.StatutCompteClient;
import mg.telma.msamada.bean.wsreponse.BaseReponse;
import mg.telma.msamada.dao.DaoFailureException;
import mg.telma.msamada.fault.DaoConflictException;
import mg.telma.msamada.fault.DaoTimeoutException;
import mg.telma.msamada.fault.ErrorDetailException;
import mg.telma.msamada.fault.NetworkException;
import mg.telma.msamada.fault.ServiceException;
import mg.telma.msamada.util.ServerSetting;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job "Statut de compte": StatutDeCompteActivity → AccountStatusService (tsARTGetInfoRequest) → status dialog. */
@RunWith(RobolectricTestRunner.class)
public class AccountStatusJobTest {

    @Rule
    public TestSupport.ServerRule serverRule = new TestSupport.ServerRule();

    /**
     * Application context, assigned again in setUp before each test.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.grantAppPermissions(RuntimeEnvironment.getApplication());
        // Every test here starts with this single agent account registered, the same number and
        // PIN that ChangePasswordJobTest mostly uses.
        TestSupport.addAgentAccount(app, "0340000001", "1234", "GP");
    }

    @Test
    public void lookupOfAKnownNumberShowsTheStatusDialog() {
        // Starting from the list screen also proves that the menu entry targets
        // StatutDeCompteActivity. Robolectric only records the started intent, so the activity is
        // then built from that intent by hand.
        DossiersListMain list = Robolectric.buildActivity(DossiersListMain.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_statut_de_compte);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(StatutDeCompteActivity.class.getName(), intent.getComponent().getClassName());
        StatutDeCompteActivity activity = Robolectric.buildActivity(StatutDeCompteActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.numAbonneEditText)).setText("41000002");
        // The answer comes asynchronously, so the test polls for the dialog instead of checking
        // right after the call.
        activity.verifierButtonhandler(null);

        // The 8 typed digits "41000002" come back in the title as "0341000002", so the screen puts
        // "034" in front of the number before the lookup.
        TestSupport.waitFor(() -> dialogTitled("Statut du compte 0341000002") != null);
        View view = shadowOf(dialogTitled("Statut du compte 0341000002")).getView();
        assertEquals("GP", text(view, R.id.typeCompte));
        assertEquals("Non identifié", text(view, R.id.statusValue));
        assertEquals("Pièce d'identité verso\nContrat", text(view, R.id.piecesManquantesValue));
        assertEquals("101211000002", text(view, R.id.idNumberValue));
        // For a GP account the row holding the PM name stays hidden.
        assertEquals(View.GONE, view.findViewById(R.id.nomPmTR).getVisibility());
    }

    @Test
    public void formRefusesEmptyOrShortNumbersAndShowsErrorMessages() {
        // Built without an intent, unlike the first test. An empty field gives the "required"
        // error, and 7 digits ("4100000") give the length error.
        StatutDeCompteActivity activity = Robolectric.buildActivity(StatutDeCompteActivity.class).setup().get();
        EditText number = activity.findViewById(R.id.numAbonneEditText);
        activity.verifierButtonhandler(null);
        assertEquals(app.getString(R.string.error_num_abonne_required), String.valueOf(number.getError()));
        number.setText("4100000");
        activity.verifierButtonhandler(null);
        assertEquals(app.getString(R.string.error_num_abonne_10_car), String.valueOf(number.getError()));
        // No dialog at all, so both form errors stop before any request is made.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // a number the operator does not know: the app's "no such account" message
        number.setText("49999999");
        activity.verifierButtonhandler(null);
        TestSupport.waitFor(() -> dialogWithMessage(app.getString(R.string.error_compte_inexistant)) != null);
        // Confirming the unknown-account message clears the field, which the next wait checks.
        dialogWithMessage(app.getString(R.string.error_compte_inexistant)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> number.getText().length() == 0);

        // the server cannot be reached: the network message
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:1");
        number.setText("41000001");
        activity.verifierButtonhandler(null);
        TestSupport.waitFor(() -> dialogWithMessage(app.getString(R.string.error_network_connection_login)) != null);
    }

    @Test
    public void withoutNetworkTheLookupEndsInItsOneErrorAndIsNotSent() throws Exception {
        // With no active network the service fails before sending anything.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BlockingQueue<Object> answers = answers("0341000001");
        // Exactly one DaoFailureException arrives; the second poll, empty for 2 s, shows that no
        // further callback follows.
        assertTrue(answers.poll(20, TimeUnit.SECONDS) instanceof DaoFailureException);
        assertNull(answers.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void eachAccountTypeIsReadFromTheAnswer() throws Exception {
        // Each number yields a different StatutCompteClient subclass; the casts themselves check
        // that the answer's account type chose the right one.
        StatutCompteClient certified = (StatutCompteClient) lookup("0341000001");
        assertEquals("GP", certified.getAccountType());
        assertEquals("Certifié", ((GPStatutCompte) certified).getStatus());
        assertEquals("Complet", ((GPStatutCompte) certified).getStatusDossier());
        // A certified, complete GP account carries null, not an empty value, for its missing
        // documents.
        assertNull(((GPStatutCompte) certified).getPiecesManquantes());

        RASStatutCompte ras = (RASStatutCompte) lookup("0341000008");
        assertEquals("RAS", ras.getAccountType());
        assertEquals("Actif", ras.getStatusCIMS());
        assertEquals("En attente des pièces", ras.getStatusKYC());

        PMStatutCompte pm = (PMStatutCompte) lookup("0341000005");
        assertEquals("PM", pm.getAccountType());
        assertEquals("Épicerie Fanantenana SARL", pm.getNomPM());
        assertEquals("Actif", pm.getStatusCIMS());
        assertEquals("0341000005", pm.getMsisdn());
        assertEquals("1", pm.getIdTypeId());
    }

    @Test
    public void statusCodesBecomeTheAppsExceptions() {
        // This instance only gives access to toException; its callbacks are empty because no
        // request is made.
        AccountStatusService service = new AccountStatusService(app) {
            @Override
            protected void onError(Exception result) {
            }

            @Override
            public void onAccountStatus(StatutCompteClient statutCompteClient) {
            }
        };
        // A null answer becomes a ServiceException.
        assertTrue(service.toException(null, false) instanceof ServiceException);
        assertTrue(service.toException(new BaseReponse("900", "x"), false) instanceof ServiceException);
        // With the second argument true, the exception made for "900" carries the code as its
        // message.
        assertEquals("900", service.toException(new BaseReponse("900", "x"), true).getMessage());
        assertTrue(service.toException(new BaseReponse("911", "x"), false) instanceof DaoConflictException);
        assertTrue(service.toException(new BaseReponse("916", "x"), false) instanceof DaoTimeoutException);
        Exception otp = service.toException(new BaseReponse("303", "Code OTP expiré"), false);
        assertTrue(otp instanceof ErrorDetailException);
        assertEquals("303", otp.getMessage());
        assertEquals("301", service.toException(new BaseReponse("301", "x"), false).getMessage());
        // "NULL_PARAM" maps to NetworkException even though the answer has no message.
        assertTrue(service.toException(new BaseReponse("NULL_PARAM", null), false) instanceof NetworkException);
        Exception inactive = service.toException(new BaseReponse("102", "x"), false);
        assertTrue(inactive instanceof DaoConflictException);
        assertEquals("102", inactive.getMessage());
        // Comparing classes rather than using instanceof demands a plain Exception for an unknown
        // code such as "999", not any subclass.
        assertEquals(Exception.class, service.toException(new BaseReponse("999", "x"), false).getClass());
    }

    /** The answer AccountStatusService gives for a number: the status, or the exception. */
    private Object lookup(String msisdn) throws InterruptedException {
        // Waits up to 20 s; a timeout (null) or a DaoFailureException fails the assertion, with
        // the answer printed as its message.
        Object answer = answers(msisdn).poll(20, TimeUnit.SECONDS);
        assertTrue(String.valueOf(answer), answer != null && !(answer instanceof DaoFailureException));
        return answer;
    }

    /** What AccountStatusService answers for a number, as it comes. */
    private BlockingQueue<Object> answers(String msisdn) {
        // Both callbacks add to this one queue, and the request starts before the queue is
        // returned, so an answer may already be waiting when the caller polls.
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        new AccountStatusService(app) {
            @Override
            protected void onError(Exception exc) {
                answers.add(exc);
            }

            @Override
            public void onAccountStatus(StatutCompteClient status) {
                answers.add(status);
            }
        }.requestAccountStatus(msisdn);
        return answers;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialogTitled(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps every dialog shown during the test, hence the isShowing check.
            // The first showing AlertDialog whose title matches wins.
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

}
