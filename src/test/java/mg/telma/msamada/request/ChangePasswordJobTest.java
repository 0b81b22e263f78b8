/*
 * Tests the PIN change under Robolectric. The list screen's menu entry, once confirmed, opens
 * ChangerMotDePasse; saving the form asks for an OTP, and validating the OTP dialog sends the
 * change, after which the account manager holds the new PIN. OperatorServer.lastOtp gives the OTP
 * the server issued so the test can type it, and direct LoginRequest and OtpTask calls check the
 * PIN on the server side. validateOtp needs an OTP dialog to have been shown, so openScreen (or a
 * saved form) must come first. The last test hands parsed SOAP envelopes straight to
 * ChangePasswordTask.onPostExecute to see which status codes reach onSuccess and which reach
 * onError.
 */
package mg.telma.msamada.request;

import static mg.telma.msamada.TestSupport.dialogWithMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import java.io.StringReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.AuthenticationFailedException;

import mg.telma.msamada.DossiersListMain;
import mg.telma.msamada.MsaManager;
import mg.telma.msamada.R;
import mg.telma.msamada.TestSupport;
import mg.telma.msamada.activity.ChangerMotDePasse;
import mg.telma.msamada.bean.wsreponse.LoginReponse;
import mg.telma.msamada.fault.DaoConflictException;
import mg.telma.msamada.server.OperatorServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

/** Job "Changer mot de passe": ChangerMotDePasse → OtpTask → otp_dialog → ChangePasswordTask → account updated. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest {

    @Rule
    public TestSupport.ServerRule serverRule = new TestSupport.ServerRule();

    /**
     * JUnit makes one instance per test method, so this field initializer runs for every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void grantPermissions() {
        // No account is added here: each test registers its own, with different numbers and PINs.
        TestSupport.grantAppPermissions(RuntimeEnvironment.getApplication());
    }

    @Test
    public void newPinWithTheOtpIsChangedOnTheServerAndInTheAccount() throws Exception {
        Account account = TestSupport.addAgentAccount(app, "0340000001", "1234", "GP");
        ChangerMotDePasse activity = openScreen("1234", "5678", "5678");
        // Read only after openScreen has waited for the OTP dialog, so this is the OTP issued for
        // this change.
        String otp = OperatorServer.lastOtp("0340000001");
        validateOtp(otp);

        TestSupport.waitFor(() -> dialogWithMessage(app.getString(R.string.changeMdp_ok)) != null);
        // The account's "mvola_password" user data now holds the new PIN, "5678".
        assertEquals("5678", AccountManager.get(app).getUserData(account, "mvola_password"));
        dialogWithMessage(app.getString(R.string.changeMdp_ok)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the success message starts DossiersListMain; the test polls until that start
        // is recorded.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(DossiersListMain.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the server: the old PIN is refused, a login with the new one succeeds
        assertEquals("103", ((DaoConflictException) login("1234", otp)).getMessage());
        // A new OTP is requested before logging in with the new PIN, so lastOtp below reads the
        // OTP from this request. The wait accepts any answer, success or error.
        BlockingQueue<Object> otpAnswer = new LinkedBlockingQueue<>();
        new OtpTask(app) {
            @Override
            protected void onError(Exception e) {
                otpAnswer.add(e);
            }

            @Override
            protected void onSuccess(SoapObject result) {
                otpAnswer.add(result);
            }
        }.execute(MsaManager.getInstance().getWsdlUrl(), "0340000001");
        TestSupport.waitFor(() -> !otpAnswer.isEmpty());
        // login gives a LoginReponse only on success, so this proves that the new PIN "5678" is
        // accepted.
        assertTrue(login("5678", OperatorServer.lastOtp("0340000001")) instanceof LoginReponse);
    }

    @Test
    public void formChecksStopBeforeAnyOtpRequest() {
        // A second agent, "0340000002" of type PM. Its last OTP is noted so the end can show that
        // none of the failures below asked for one.
        TestSupport.addAgentAccount(app, "0340000002", "2468", "PM");
        String otpBefore = OperatorServer.lastOtp("0340000002");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline check.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        DossiersListMain list = Robolectric.buildActivity(DossiersListMain.class).setup().get();
        // Offline, confirming the menu entry shows the network message and starts no activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        confirmMenuEntry(list);
        TestSupport.waitFor(() -> dialogWithMessage(app.getString(R.string.check_network_connection_change_mdp)) != null);
        assertNull(shadowOf(list).peekNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(network);

        ChangerMotDePasse activity = openFromTheList(list);
        // With an empty form, each of the three fields gets its own required error.
        activity.findViewById(R.id.saveButton).performClick();
        assertEquals(app.getString(R.string.error_actual_mdp_required), errorOf(activity, R.id.changerMdpActuel));
        assertEquals(app.getString(R.string.error_new_mdp_required), errorOf(activity, R.id.newMdp));
        assertEquals(app.getString(R.string.error_mdp_confirm_empty), errorOf(activity, R.id.changeMdpConfirm));

        // New PIN "1357" and confirmation "1358" differ, which gives the mismatch dialog.
        fill(activity, "2468", "1357", "1358");
        activity.findViewById(R.id.saveButton).performClick();
        TestSupport.waitFor(() -> dialogWithMessage(app.getString(R.string.error_mdp_confirm)) != null);

        // "9999" is not the account's PIN ("2468"), which gives code_pin_incorrect.
        fill(activity, "9999", "1357", "1357");
        activity.findViewById(R.id.saveButton).performClick();
        TestSupport.waitFor(() -> dialogWithMessage(app.getString(R.string.code_pin_incorrect)) != null);
        // The OTP is unchanged, so the form checks and the PIN check all stopped before an OTP
        // request.
        assertEquals(otpBefore, OperatorServer.lastOtp("0340000002"));
    }

    @Test
    public void serverAndNetworkErrorsShowTheScreensMessages() throws Exception {
        Account account = TestSupport.addAgentAccount(app, "0340000001", "1234", "GP");
        ChangerMotDePasse activity = openScreen("1234", "4321", "4321");
        String otp = OperatorServer.lastOtp("0340000001");

        // An empty OTP is caught on the device with a toast.
        validateOtp("");
        assertEquals(app.getString(R.string.otpEmptyMessage), ShadowToast.getTextOfLatestToast());
        // Chooses a six-digit code that always differs from the issued OTP: "000001" if the OTP
        // happens to be "000000", otherwise "000000". The server's refusal shows the message for
        // code 301.
        validateOtp(otp.equals("000000") ? "000001" : "000000");
        TestSupport.waitFor(() -> dialogWithMessage(app.getString(R.string.opt_erreur_301)) != null);

        fill(activity, "1234", "43ab", "43ab");   // the server wants 4 to 6 digits: 913
        // The OTP dialog is used again after the form is refilled; the answer for the malformed
        // PIN shows param_required_error, and the stored PIN stays "1234".
        validateOtp(otp);
        TestSupport.waitFor(() -> dialogWithMessage(app.getString(R.string.param_required_error)) != null);
        assertEquals("1234", AccountManager.get(app).getUserData(account, "mvola_password"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, validating the OTP shows the network message of this screen.
        validateOtp(otp);
        TestSupport.waitFor(() -> dialogWithMessage(app.getString(R.string.check_network_connection_change_mdp)) != null);
    }

    @Test
    public void agentWhoseVersionExpiredIsToldToUpdate() {
        TestSupport.addAgentAccount(app, "0340000004", "1357", "GP");      // its version's validity ended in 2020
        ChangerMotDePasse activity = openFromTheList(Robolectric.buildActivity(DossiersListMain.class).setup().get());
        fill(activity, "1357", "2468", "2468");
        // An agent with an expired version gets only the check_version toast, and no OTP dialog
        // appears.
        activity.findViewById(R.id.saveButton).performClick();
        TestSupport.waitFor(() -> app.getString(R.string.check_version).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(otpDialog());
    }

    @Test
    public void statusCodesOfTheAnswerChooseSuccessOrError() throws Exception {
        // Only "000" reaches onSuccess; "911" becomes AuthenticationFailedException here, where
        // AccountStatusService maps it to DaoConflictException.
        assertTrue(outcome("<status_Code>000</status_Code>") instanceof SoapObject);
        assertTrue(outcome("<status_Code>911</status_Code>") instanceof AuthenticationFailedException);
        assertEquals("104", ((DaoConflictException) outcome("<status_Code>104</status_Code>")).getMessage());
        // An unknown code, or no status code at all, gives a plain Exception; comparing classes
        // rules out subclasses.
        assertEquals(Exception.class, outcome("<status_Code>555</status_Code>").getClass());
        assertEquals(Exception.class, outcome("<status_Reason>sans code</status_Reason>").getClass());
    }

    /** Opens the screen, fills it and asks for the OTP; returns once the OTP dialog is shown. */
    private ChangerMotDePasse openScreen(String current, String newPin, String confirm) {
        ChangerMotDePasse activity = openFromTheList(Robolectric.buildActivity(DossiersListMain.class).setup().get());
        // The login field must show "0340000001", so openScreen only suits callers that registered
        // that agent.
        assertEquals("0340000001", String.valueOf(((android.widget.TextView) activity.findViewById(R.id.changerMdpLogin)).getText()));
        fill(activity, current, newPin, confirm);
        activity.findViewById(R.id.saveButton).performClick();
        TestSupport.waitFor(() -> otpDialog() != null);
        // A non-null lastOtp shows that the server issued an OTP for this agent.
        assertNotNull(OperatorServer.lastOtp("0340000001"));
        return activity;
    }

    /** Menu "Changer mot de passe" of the list screen, confirmed: the ChangerMotDePasse screen it starts. */
    private ChangerMotDePasse openFromTheList(DossiersListMain list) {
        confirmMenuEntry(list);
        // The screen starts only after the confirmation, possibly later, so the test polls for the
        // recorded start.
        TestSupport.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ChangerMotDePasse.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChangerMotDePasse.class, intent).setup().get();
    }

    private void confirmMenuEntry(DossiersListMain list) {
        shadowOf(list).clickMenuItem(R.id.change_mdp);
        TestSupport.waitFor(() -> dialogWithMessage(app.getString(R.string.confirmer_change_mdp)) != null);
        dialogWithMessage(app.getString(R.string.confirmer_change_mdp)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static Dialog otpDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and it counts only while it shows the otp_code field.
        return d != null && d.isShowing() && d.findViewById(R.id.otp_code) != null ? d : null;
    }

    private static void validateOtp(String otp) {
        // Takes the first dialog ever shown that has the OTP field; get() throws
        // NoSuchElementException if none was shown, so an OTP dialog must have appeared first.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.otp_code) != null)
                .findFirst().get();
        ((EditText) dialog.findViewById(R.id.otp_code)).setText(otp);
        dialog.findViewById(R.id.validate_button).performClick();
    }

    private static void fill(ChangerMotDePasse activity, String current, String newPin, String confirm) {
        ((EditText) activity.findViewById(R.id.changerMdpActuel)).setText(current);
        ((EditText) activity.findViewById(R.id.newMdp)).setText(newPin);
        ((EditText) activity.findViewById(R.id.changeMdpConfirm)).setText(confirm);
    }

    private static String errorOf(ChangerMotDePasse activity, int id) {
        // String.valueOf turns a missing error into the text "null" instead of throwing.
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    private Object login(String pin, String otp) throws InterruptedException {
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        new LoginRequest(app) {
            @Override
            protected void onError(Exception result) {
                answers.add(result);
            }

            @Override
            public void onLoginSuccess(LoginReponse loginResponse) {
                answers.add(loginResponse);
            }
        }.login("0340000001", pin, otp);
        // The LoginReponse or the exception, or null if nothing arrives within 20 s.
        return answers.poll(20, TimeUnit.SECONDS);
    }

    /** What ChangePasswordTask reports for an answer holding these fields. */
    private Object outcome(String fields) throws Exception {
        SoapSerializationEnvelope answer = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        XmlPullParser parser = android.util.Xml.newPullParser();
        // Namespace processing lets the envelope parser recognise the soapenv Body, so bodyIn
        // becomes the SoapObject for the response element, with the given fields as its children.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(envelope(fields)));
        answer.parse(parser);
        // A one-element array, because the anonymous class can only capture effectively final
        // locals.
        Object[] seen = {null};
        ChangePasswordTask task = new ChangePasswordTask(app) {
            @Override
            protected void onSuccess(SoapObject result) {
                seen[0] = result;
            }

            @Override
            protected void onError(Exception exc) {
                seen[0] = exc;
            }
        };
        // Called directly on the test thread, with no network; seen[0] is read right after, so the
        // test relies on the callback running before onPostExecute returns.
        task.onPostExecute((SoapObject) answer.bodyIn);
        return seen[0];
    }

    private static String envelope(String fields) {
        // The wrapper element stays the same in every case; only the fields inside it vary.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<tns:tsARTLoginResponse xmlns:tns=\"urn:telmaServices\">" + fields
                + "</tns:tsARTLoginResponse></soapenv:Body></soapenv:Envelope>";
    }

}
