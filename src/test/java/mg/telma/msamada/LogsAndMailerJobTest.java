/*
 * Tests sending the day's log from the dossier list menu, the FileCipher used on log files, and
 * the SMTP Mailer. The upload tests drive DossiersListMain through the menu, the log list dialog,
 * the confirmation and the PIN prompt with chooseTodaysLogAndConfirm, then compare bytes with what
 * arrives under the server's logs/<msisdn> directory. The Mailer tests start a GreenMail SMTPS
 * server on a free loopback port and swap the JVM-wide default SSLContext for one that accepts any
 * certificate, restoring the platform default in finally so later tests are unaffected. setUp
 * gives every test an agent account and points LogFileManager at this test's application
 * directory.
 */
package mg.telma.msamada;

import static org.junit.Assert.assertArrayEquals;
import static mg.telma.msamada.TestSupport.dialogWithMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.IllegalBlockSizeException;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import mg.telma.msamada.bean.wsreponse.BaseReponse;
import mg.telma.msamada.fault.DaoEmptyException;
import mg.telma.msamada.mailer.Mailer;
import mg.telma.msamada.request.LogUploader;
import mg.telma.msamada.util.FileCipher;
import mg.telma.msamada.util.LogFileManager;
import mg.telma.msamada.util.ServerSetting;
import mg.telma.msamada.util.ui.loglist.LogItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Job "Envoyer log": today's log chosen in the list dialog and uploaded (LogUploader); FileCipher; Mailer. */
@RunWith(RobolectricTestRunner.class)
public class LogsAndMailerJobTest {

    /**
     * Supplies the server that receives uploads; its work directory holds what was received.
     */
    @Rule
    public TestSupport.ServerRule serverRule = new TestSupport.ServerRule();

    private MSAMadaApplication app;
    /**
     * Built once per test instance in the same form as the date in log names, e.g.
     * msa_MADA_20240101.log.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd", Locale.FRANCE).format(new Date());

    @Before
    public void setUp() {
        app = (MSAMadaApplication) RuntimeEnvironment.getApplication();
        TestSupport.grantAppPermissions(app);
        TestSupport.addAgentAccount(app, "0340000001", "1234", "GP");
        // Without this reset the log directory could still point at an earlier test's application.
        LogFileManager.resetLogDir();   // this test's application directory
    }

    @Test
    public void todaysLogIsChosenAndUploadedToTheServer() throws Exception {
        DossiersListMain activity = Robolectric.buildActivity(DossiersListMain.class).setup().get();
        // Uploads for agent 0340000001 land in workDir/logs/0340000001.
        Path received = serverRule.server.workDir().resolve("logs").resolve("0340000001");
        // Removes files left by earlier runs, so the comparison below reads this upload.
        deleteAll(received);

        chooseTodaysLogAndConfirm(activity);
        TestSupport.waitFor(() -> dialogWithMessage(app.getString(R.string.envoieLog_ok)) != null);

        // The file sent is not the daily log itself but a copy whose name ends in the agent's
        // MSISDN.
        String name = "msa_MADA_" + today + "_0340000001.log";
        byte[] sent = Files.readAllBytes(new File(LogFileManager.getLogDir(), name).toPath());
        // The server must receive exactly the bytes of the local file, byte for byte.
        assertArrayEquals(sent, Files.readAllBytes(received.resolve(name)));
        // The bytes contain the text "Synchro", so what was sent is readable log text.
        assertTrue(new String(sent, StandardCharsets.UTF_8).contains("Synchro"));
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        DossiersListMain activity = Robolectric.buildActivity(DossiersListMain.class).setup().get();
        // No active network, so the app reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        chooseTodaysLogAndConfirm(activity);
        TestSupport.waitFor(() -> dialogWithMessage(app.getString(R.string.check_network_connection_envoie_log)) != null);
        // Offline, even the MSISDN-named copy is not made, so the upload stops before it prepares
        // the file.
        assertFalse(new File(LogFileManager.getLogDir(), "msa_MADA_" + today + "_0340000001.log").exists());
    }

    @Test
    public void withoutAnAccountTheUploadEndsInItsOneErrorAndIsNotSent() throws Exception {
        // Removes the only agent account that setUp added.
        AccountManager.get(app).removeAccountExplicitly(AccountManager.get(app).getAccountsByType(TestSupport.ACCOUNT_TYPE)[0]);
        File log = new File(app.getFilesDir(), "msa_MADA_" + today + "_0340000001.log");
        Files.write(log.toPath(), "contenu du log".getBytes(StandardCharsets.UTF_8));
        // Collects whichever callback fires, so the two polls below can count the answers.
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        new LogUploader(app) {
            @Override
            protected void onError(Exception e) {
                answers.add(e);
            }

            @Override
            public void onUploadSuccess(BaseReponse baseReponse) {
                answers.add(baseReponse);
            }
        }.uploadLog(log, "0340000001");
        // The first answer, within 20 s, must be a DaoEmptyException reported through onError.
        assertTrue(answers.poll(20, TimeUnit.SECONDS) instanceof DaoEmptyException);
        // No second answer in the next 2 s, so the failure is reported once and no success
        // follows.
        assertNull(answers.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void fileCipherRoundTripAndClearInput() throws Exception {
        FileCipher cipher = app.getFileCipher();
        // 69 ASCII bytes, so 69 % 16 = 5; the later check on a clear file depends on this.
        byte[] clear = "[01-01-2024 10:00:00] [main] INFO  Synchro - Connexion internet : OK\n".getBytes(StandardCharsets.UTF_8);
        File file = new File(app.getFilesDir(), "msa_MADA_20240101.log");
        Files.write(file.toPath(), clear);

        cipher.encryptFile(file);
        byte[] encrypted = Files.readAllBytes(file.toPath());
        assertFalse(Arrays.equals(clear, encrypted));
        // The ciphertext length is a whole number of 16-byte blocks.
        assertEquals(0, encrypted.length % 16);
        // Decrypts the file in place, so the original bytes must come back.
        cipher.decrypt(file);
        assertArrayEquals(clear, Files.readAllBytes(file.toPath()));

        // a file that is not encrypted is refused and left as it is
        assertTrue(clear.length % 16 != 0);
        assertThrows(IllegalBlockSizeException.class, () -> cipher.decrypt(file));
        // The failed decrypt must not have changed the file.
        assertArrayEquals(clear, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void readingALogThatIsGoneGivesNoContent() {
        // A missing file gives null, not an exception.
        assertNull(app.getFileCipher().readFile(new File(app.getFilesDir(), "msa_MADA_20240102.log")));
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)   // GreenMail's SMTPS socket needs the JDK's TLS, not Conscrypt
    public void mailerLogsInAndSendsAMailWithItsAttachment() throws Exception {
        GreenMail greenMail = greenMail();
        int port = greenMail.getSmtps().getPort();
        // Kept so the finally block can restore the JVM-wide default.
        SSLContext platformDefault = SSLContext.getDefault();
        // javax.mail.Session holds a static default session; it is cleared by reflection before
        // and after the test.
        Field defaultMailSession = Session.class.getDeclaredField("defaultSession");
        defaultMailSession.setAccessible(true);
        // JavaMail's SSL sockets then accept GreenMail's self-signed certificate.
        SSLContext.setDefault(trustingGreenMailsCertificate());
        try {
            // any port but 25 is SMTP over SSL; the hard-coded host is replaced by msa.server's host
            Mailer mailer = new Mailer("mail.operator.example", String.valueOf(port), "agent@msa.test", "msa-mail");
            // the app's mailer has a mail session of its own; GreenMail (here in the
            // same JVM, normally another host) reads mails through a default session of its own
            defaultMailSession.set(null, null);
            // Login with the account that greenMail() created must succeed.
            assertTrue(mailer.verrifyLogin());
            File log = new File(app.getFilesDir(), "msa_MADA_" + today + ".log");
            Files.write(log.toPath(), "contenu du log".getBytes(StandardCharsets.UTF_8));
            mailer.sendMail("Logs MSA", "Logs en pièce jointe", "agent@msa.test", "support@msa.test",
                    new ArrayList<>(Arrays.asList(Uri.fromFile(log))));

            // Waits up to 10 s for exactly one incoming message.
            assertTrue(greenMail.waitForIncomingEmail(10000, 1));
            MimeMessage mail = greenMail.getReceivedMessages()[0];
            assertEquals("Logs MSA", mail.getSubject());
            assertEquals("support@msa.test", mail.getAllRecipients()[0].toString());
            Multipart parts = (Multipart) mail.getContent();
            // Two parts: the body text and the one attachment.
            assertEquals(2, parts.getCount());
            // The attachment keeps the log file's name.
            assertEquals(log.getName(), parts.getBodyPart(1).getFileName());
            assertArrayEquals("contenu du log".getBytes(StandardCharsets.UTF_8),
                    parts.getBodyPart(1).getInputStream().readAllBytes());
        } finally {
            // Restored in finally, so a failed assertion does not leave the accept-all context in
            // place.
            SSLContext.setDefault(platformDefault);
            defaultMailSession.set(null, null);
            greenMail.stop();
        }
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void eachMailerSendsWithItsOwnHostAndLoginAndReportsAFailedSend() throws Exception {
        GreenMail greenMail = greenMail();
        int port = greenMail.getSmtps().getPort();
        SSLContext platformDefault = SSLContext.getDefault();
        SSLContext.setDefault(trustingGreenMailsCertificate());
        // Without this property the host passed to the Mailer is the one it connects to, here
        // GreenMail on 127.0.0.1.
        System.clearProperty(ServerSetting.PROPERTY);   // the host given to the mailer is the one it uses
        try {
            // Built with a wrong password and then dropped; the later send can only succeed if the
            // next Mailer logs in with its own credentials and not these.
            new Mailer("127.0.0.1", String.valueOf(port), "agent@msa.test", "not-the-password");
            Mailer mailer = new Mailer("127.0.0.1", String.valueOf(port), "agent@msa.test", "msa-mail");
            // This file does not exist, so attaching it must fail.
            ArrayList<Uri> gone = new ArrayList<>(Arrays.asList(Uri.fromFile(new File(app.getFilesDir(), "gone.log"))));
            // The failed attachment must come out of sendMail as a MessagingException.
            assertThrows(MessagingException.class, () -> mailer.sendMail("Logs MSA", "1", "agent@msa.test", "support@msa.test", gone));
            Thread.sleep(500);   // the transport tells its listeners on a thread of its own
            // A null attachment list is accepted, and the mail is sent without one.
            mailer.sendMail("Logs MSA", "2", "agent@msa.test", "support@msa.test", null);
            assertTrue(greenMail.waitForIncomingEmail(10000, 1));
            // The From header is the login given to this Mailer.
            assertEquals("agent@msa.test", greenMail.getReceivedMessages()[0].getHeader("From")[0]);
        } finally {
            SSLContext.setDefault(platformDefault);
            greenMail.stop();
        }
    }

    /** Menu "Envoyer log" → today's file in the list → "Oui" → the agent's PIN. */
    private void chooseTodaysLogAndConfirm(DossiersListMain activity) {
        // Precondition: today's plain daily log exists and is not empty, or there would be nothing
        // to choose.
        assertTrue(new File(LogFileManager.getLogDir(), "msa_MADA_" + today + ".log").length() > 0);
        shadowOf(activity).clickMenuItem(R.id.envoieLog);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The list dialog's ListView is the first child of its content view.
        ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        int todays = -1;
        // Scans every item; if several match, the last one wins, and todays stays -1 if none does.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (today.equals(new SimpleDateFormat("yyyyMMdd", Locale.FRANCE).format(((LogItem) list.getAdapter().getItem(i)).getDate()))) {
                todays = i;
            }
        }
        // Clicks the item through its adapter position and id; no row view is needed.
        list.performItemClick(null, todays, list.getAdapter().getItemId(todays));
        TestSupport.waitFor(() -> dialogWithMessage(app.getString(R.string.confirmer_envoie_log)) != null);
        // Confirms with "Oui", the positive button.
        dialogWithMessage(app.getString(R.string.confirmer_envoie_log)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> dialogWithMessage(app.getString(R.string.saisir_code_PIN)) != null);
        AlertDialog pin = dialogWithMessage(app.getString(R.string.saisir_code_PIN));
        ((EditText) shadowOf(pin).getView()).setText("1234");
        // After this click the upload runs with PIN 1234, the agent's PIN from setUp.
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void deleteAll(Path dir) throws Exception {
        // Deletes only the directory's direct entries and leaves the directory in place; a missing
        // directory is skipped.
        if (Files.isDirectory(dir)) {
            try (var files = Files.list(dir)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    Files.delete(p);
                }
            }
        }
    }

    /** An SMTPS server on a free port, with the agent's mail account. */
    private static GreenMail greenMail() throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port, which is released when the socket closes
        // and then given to GreenMail.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
        // The agent's address is both the login and the mailbox, with password msa-mail as the
        // Mailer tests use it.
        greenMail.setUser("agent@msa.test", "agent@msa.test", "msa-mail");
        greenMail.start();
        return greenMail;
    }

    private static SSLContext trustingGreenMailsCertificate() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        // None of the check methods throws, so any server certificate chain is accepted, including
        // GreenMail's self-signed one.
        context.init(null, new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        return context;
    }

}
