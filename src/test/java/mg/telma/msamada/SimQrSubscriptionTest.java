/*
 * Drives the subscription-without-number path under Robolectric. A QR code is encoded and decoded
 * with zxing, then handed to the SIM scanner activity. Each following screen is built from the
 * intent the previous one started. The ServerRule's server answers the SIM lookups and the
 * provisioning calls. MsaManager's current dossier is the state that ties the screens together, so
 * setUp starts every test from a fresh process with one agent account and no dossier. The
 * package-visible helpers at the bottom (scan, next, text, lastDialogMessage) are reused by other
 * test classes.
 */
package mg.telma.msamada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static mg.telma.msamada.TestSupport.reload;
import static mg.telma.msamada.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import javax.imageio.ImageIO;

import me.dm7.barcodescanner.core.BarcodeScannerView;

import mg.telma.msamada.activity.PageQRCodeActivity;
import mg.telma.msamada.activity.QRCodeScanSIMActivity;
import mg.telma.msamada.activity.QrCodeScanActivity;
import mg.telma.msamada.activity.ResultQRCode;
import mg.telma.msamada.activity.SubscriptionChoiceActivity;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.Civilite;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.SecteurActivite;
import mg.telma.msamada.bean.TypeAdresse;
import mg.telma.msamada.bean.TypePieceIdentite;
import mg.telma.msamada.service.RestApi;
import mg.telma.msamada.service.RestClient;
import mg.telma.msamada.util.PhotoUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Subscription "without number" from a SIM's QR code, and provisioning of its number. */
@RunWith(RobolectricTestRunner.class)
public class SimQrSubscriptionTest {

    /**
     * ICCIDs of 19 digits each, the bare length the scanner takes as a SIM code. The tests expect
     * the server to answer them as a pre-activated line (0349000011), a blank card that gets a
     * number allocated, and a card refused as already used.
     */
    private static final String PREACTIVATED = "8926104000000000011";   // 0349000011 in sims.csv
    private static final String BLANK = "8926104000000000045";
    private static final String BURNED = "8926104000000000078";

    /**
     * Runs the server that the app's REST calls reach during each test;
     * simStatusesAndScannerRuleGiveTheAppsAnswers closes server.server so that the calls fail as
     * they would offline.
     */
    @Rule
    public final TestSupport.ServerRule server = new TestSupport.ServerRule();

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Comes before the application is read and the account is added, so these land in the
        // state freshProcess prepares.
        AppHost.freshProcess();
        app = RuntimeEnvironment.getApplication();
        // granted at the splash screen on a device (TedPermission), or the app closes
        TestSupport.grantAppPermissions(app);
        // The agent whose PIN, 1234, the send tests type into the PIN dialog.
        TestSupport.addAgentAccount(app, "0340000001", "1234", "GP");
        MsaManager.getInstance().setDossier(null);   // as the menu entry does
    }

    /**
     * Walks the choice screen, QR page, scanner, result screen and wizard page 1 by building each
     * activity from the intent the previous one started. It then checks the looked-up number on
     * screen, in the stored dossier and on page 1.
     */
    @Test
    public void scanOfPreactivatedSimOpensTheWizardWithItsNumber() throws Exception {
        Intent menu = new Intent(app, SubscriptionChoiceActivity.class).putExtra("TYPE_COMPTE", TypeCompte.GP);
        SubscriptionChoiceActivity choice = Robolectric.buildActivity(SubscriptionChoiceActivity.class, menu).setup().get();
        choice.findViewById(R.id.withoutNumberButton).performClick();
        PageQRCodeActivity qrPage = next(choice, PageQRCodeActivity.class);
        qrPage.findViewById(R.id.btn_scan_sim).performClick();
        QRCodeScanSIMActivity scanner = next(qrPage, QRCodeScanSIMActivity.class);

        // handleResult is the scanner's callback for a decoded frame; a Result made by scan()
        // feeds it without any camera.
        scanner.handleResult(scan(PREACTIVATED));
        ResultQRCode result = next(scanner, ResultQRCode.class);
        // The choice and QR pages are expected to have finished by the time the result screen is
        // up.
        assertTrue(choice.isFinishing() && qrPage.isFinishing());
        assertEquals(PREACTIVATED, text(result, R.id.iccid_text));
        search(result);

        assertEquals("0349000011", text(result, R.id.msisdn_text));
        // Even a successful lookup ends with this warning, and that dialog is also what search()
        // waited for.
        assertEquals(app.getString(R.string.warning_subscription_not_finalised), lastDialogMessage());
        // reload gives the dossier as read back, so these checks cover what was stored, not just
        // the object in memory.
        Dossier saved = reload(MsaManager.getInstance().getDossier());
        assertEquals("0349000011", saved.getNumeroAbonne());
        assertEquals("PREACTIVEE", saved.getStatusNumber());
        // The ICCID is kept as a number: 8926104000000000011 is about 8.93e18, just under
        // Long.MAX_VALUE (about 9.22e18), so this 19-digit value fits in a long.
        assertEquals(Long.parseLong(PREACTIVATED), (long) saved.getIccid());
        assertFalse(saved.isWithNumber());

        result.findViewById(R.id.button_next).performClick();
        WizardPage1 page1 = next(result, WizardPage1.class);
        assertEquals("0349000011", text(page1, R.id.numAbonneEditText));
    }

    /**
     * Covers the scanner's length rule and the four lookup outcomes the result screen handles:
     * blank, burned, unknown and unreachable server.
     */
    @Test
    public void simStatusesAndScannerRuleGiveTheAppsAnswers() throws Exception {
        // Built only for what its creation sets up; the scanner and result screens below are built
        // directly rather than reached by clicks.
        Robolectric.buildActivity(SubscriptionChoiceActivity.class,
                new Intent(app, SubscriptionChoiceActivity.class).putExtra("TYPE_COMPTE", TypeCompte.GP)).setup();

        // a text that is not 19 or 30 characters long is not a SIM: toast, no lookup screen
        QRCodeScanSIMActivity scanner = Robolectric.buildActivity(QRCodeScanSIMActivity.class).setup().get();
        // This text has 28 characters, neither 19 nor 30, so it is rejected before any lookup.
        scanner.handleResult(scan("https://www.operator.example"));
        assertEquals("Scan une carte SIM", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scanner).getNextStartedActivity());

        // blank SIM in a 30-character "*" payload: the server allocates a number, status BLANCHE
        ResultQRCode blank = lookup("MSAMA*" + BLANK + "*2024");
        // The screen shows the 19 digits taken from between the two stars, not the whole
        // 30-character payload (6 + 19 + 5).
        assertEquals(BLANK, text(blank, R.id.iccid_text));
        search(blank);
        assertEquals("0349900001", text(blank, R.id.msisdn_text));
        assertEquals("BLANCHE", MsaManager.getInstance().getDossier().getStatusNumber());
        // A number allocated by the server lets the agent go on, unlike the unknown SIM below.
        assertTrue(blank.findViewById(R.id.button_next).isEnabled());

        // burned SIM: HTTP 412, the server's text, then back to the QR page
        MsaManager.getInstance().setDossier(null);
        ResultQRCode burned = lookup(BURNED);
        search(burned);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(lastDialogMessage().contains("déjà utilisée (BURNED)"));
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the OK click posted, so the QR page's intent is there to read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(next(burned, PageQRCodeActivity.class));
        assertNull(MsaManager.getInstance().getDossier());

        // unknown SIM: the server's text, the agent may search again
        ResultQRCode unknown = lookup("8926104000000000995");
        search(unknown);
        assertEquals("Carte SIM 8926104000000000995 inconnue", lastDialogMessage());
        // Search stays enabled for another try, while Next stays disabled with no number.
        assertTrue(unknown.findViewById(R.id.button_search_number).isEnabled());
        assertFalse(unknown.findViewById(R.id.button_next).isEnabled());

        // server unreachable
        server.server.close();
        ResultQRCode offline = lookup(PREACTIVATED);
        search(offline);
        assertEquals(app.getString(R.string.error_call_webservice_introuvable), lastDialogMessage());
        assertTrue(offline.findViewById(R.id.button_search_number).isEnabled());
    }

    /**
     * Shows that sending the dossier is what provisions the blank SIM: the same provisioning check
     * answers 409 before the send and 200 after it.
     */
    @Test
    public void blankSimNumberIsProvisionedWhenItsDossierIsSent() throws Exception {
        Robolectric.buildActivity(SubscriptionChoiceActivity.class,
                new Intent(app, SubscriptionChoiceActivity.class).putExtra("TYPE_COMPTE", TypeCompte.GP)).setup();
        search(lookup(BLANK));
        Dossier dossier = MsaManager.getInstance().getDossier();
        RestApi api = RestClient.createService();
        assertEquals(409, api.checkProvisioning(dossier.getMsaId()).execute().code());

        // Fills the fields and photos that page 3 needs and commits the dossier, so Send can go
        // ahead without the earlier pages.
        typedAndPhotographed(dossier);
        WizardPage3 page3 = Robolectric.buildActivity(WizardPage3.class).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));   // a device has been up for a while
        page3.findViewById(R.id.sendButton).performClick();
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(pin).getView()).setText("1234");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The send does not finish within the click, so the test waits until the stored dossier
        // reaches ENVOYE before looking for its toast.
        waitFor(() -> reload(dossier).getEtat() == EtatDossier.ENVOYE);

        // The toast names both the allocated number and the ICCID of the card it was bound to.
        assertTrue(ShadowToast.showedToast("Provisioning effectué : 0349900001 attribué à la carte SIM " + BLANK));
        assertEquals(200, api.checkProvisioning(dossier.getMsaId()).execute().code());
    }

    /**
     * Uses the shadow clock to place a second Send shortly after a refused provisioning, then
     * checks that nothing opened by that second tap is left on screen.
     */
    @Test
    public void sendTappedAgainSoonAfterARefusedProvisioningLeavesNoProgressShowing() throws Exception {
        Robolectric.buildActivity(SubscriptionChoiceActivity.class,
                new Intent(app, SubscriptionChoiceActivity.class).putExtra("TYPE_COMPTE", TypeCompte.GP)).setup();
        search(lookup(BLANK));
        Dossier dossier = MsaManager.getInstance().getDossier();
        typedAndPhotographed(dossier);
        dossier.setNumeroAbonne("0349900002");                   // not the number the SIM was given
        dossier.setFromFragment(true);                           // opened again from the list
        WizardPage3 page3 = Robolectric.buildActivity(WizardPage3.class).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        page3.findViewById(R.id.sendButton).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));       // the PIN typed in 3 s
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(pin).getView()).setText("1234");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The changed number makes provisioning fail; the test waits for the app's refusal message
        // before the second tap.
        waitFor(() -> lastDialogMessage().equals(app.getString(R.string.error_provisionning)));
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));     // Send again, 5.5 s after the first tap
        page3.findViewById(R.id.sendButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is whatever the second tap opened; it must already be closed once the
        // main looper has run.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A 19-character text passes the scanner's length rule; the result screen itself is expected
     * to show the scanner's toast and finish.
     */
    @Test
    public void codeOfTheRightLengthThatIsNoSimBacksOutWithTheScannersToast() {
        ResultQRCode screen = lookup("https://example.mg/");                 // 19 characters
        assertEquals("Scan une carte SIM", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /**
     * Runs the same checks on both scanner activities. The camera is released on pause and open
     * again after resume, and a refused camera permission makes the scanner finish once the
     * permission dialog goes away.
     */
    @Test
    public void scannersFreeTheCameraWhileHiddenAndCloseWhenItIsRefused() throws Exception {
        // Registers one back-facing camera with Robolectric so that the scanner has a camera to
        // open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        for (Class<? extends Activity> type : Arrays.asList(QRCodeScanSIMActivity.class, QrCodeScanActivity.class)) {
            ActivityController<? extends Activity> scanner = Robolectric.buildActivity(type).setup();
            Camera camera = camera(scanner.get());
            scanner.pause();                                                    // another app, or the screen off
            assertTrue(type.getSimpleName(), shadowOf(camera).isReleased());
            scanner.resume();
            // Looked up again, since resume may open a new Camera; the one found must not be
            // released.
            assertFalse(shadowOf(camera(scanner.get())).isReleased());

            // Denied only for the scanner built next; the permissions are granted again at the end
            // of the loop body, so the second scanner type starts with the camera.
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
            scanner = Robolectric.buildActivity(type).setup();
            // Delivers the refusal directly, as the system would after the agent answers the
            // request made with code 1.
            scanner.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                    new int[]{PackageManager.PERMISSION_DENIED});                // the agent refuses
            scanner.pause().resume();                                           // the dialog closes
            assertTrue(type.getSimpleName(), scanner.get().isFinishing());
            TestSupport.grantAppPermissions(app);
        }
    }

    /** The camera the scanner opened (on its own thread). */
    private static Camera camera(Activity scanner) throws Exception {
        // The content frame's first child is the scanner view, a BarcodeScannerView from the
        // library.
        View view = ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        // The wrapper is a private field of the library's view, read by reflection; it stays null
        // until the camera thread has opened the camera, hence the wait.
        Field wrapper = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
        wrapper.setAccessible(true);
        waitFor(() -> {
            try {
                return wrapper.get(view) != null;
            } catch (IllegalAccessException e) {
                // The condition lambda cannot throw checked exceptions, so a reflection failure is
                // turned into a test failure.
                throw new AssertionError(e);
            }
        });
        Object opened = wrapper.get(view);
        // getField finds only public fields, so mCamera is read as a public member of the
        // wrapper's class.
        return (Camera) opened.getClass().getField("mCamera").get(opened);
    }

    /** What the agent types on WizardPage1 and photographs on WizardPage2 (CIN, GP). */
    private void typedAndPhotographed(Dossier d) throws Exception {
        // Sets the dossier's fields directly rather than through WizardPage1, then writes real
        // JPEG files for the four GP-with-CIN attachments and commits, leaving a dossier that page
        // 3 can send.
        MsaManager manager = MsaManager.getInstance();
        d.setCivilite(Civilite.MONSIEUR);
        d.setNom("Rabe");
        d.setPrenoms("Hery");
        // getInstance keeps the current time of day; only year, month and day are set below.
        Calendar birth = Calendar.getInstance();
        birth.set(1990, Calendar.MARCH, 12);
        d.setDateNaissance(birth.getTime());
        d.setTypePieceIdentite(TypePieceIdentite.CARTE_IDENTITE);
        d.setNumeroPieceIdentite("101211000145");
        d.setTypeAdresse(TypeAdresse.LOT);
        d.setAdresse("II A 45 Analakely");
        d.setSecteurActivite(SecteurActivite.ETUDIANT);
        // The country comes by its fixed ID. Region, district, commune and locality must follow in
        // this order, since each list is found from the one chosen before it.
        d.setPays(manager.getPaysDao().findById(IConstant.ID_MADA_IN_LIST));
        d.setRegion(named(manager.getRegionDao().findAll(), "Analamanga"));
        d.setDistrict(named(manager.getDistrictDao().findByRegion(d.getRegion()), "Antananarivo Renivohitra"));
        d.setCommune(named(manager.getCommuneDao().findByDistrict(d.getDistrict()), "Antananarivo 1er Arrondissement"));
        d.setLocalite(named(manager.getLocaliteDao().findByCommune(d.getCommune()), "Analakely"));
        for (String suffix : new String[]{"photo_identite", "piece_identite_recto", "piece_identite_verso", "contrat"}) {
            File jpeg = new File(app.getFilesDir(), d.getId() + "_" + suffix + ".jpg");   // PhotoActivity's name
            // A 64 × 48 image of zeros, that is black, written with ImageIO so that each
            // attachment is a readable JPEG file.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            PhotoUtils.setPhotoPath(d, suffix, jpeg.getAbsolutePath());
        }
        // A throwaway activity serves as the context that commitDossier takes.
        manager.commitDossier(Robolectric.buildActivity(Activity.class).setup().get());   // as the wizard's page does
    }

    private static <T> T named(java.util.List<T> places, String name) {
        // Matches on the place's string form exactly; if nothing matches, orElseThrow raises
        // NoSuchElementException and the test fails there.
        return places.stream().filter(p -> name.equals(String.valueOf(p))).findFirst().orElseThrow();
    }

    // ------------------------------------------------------------------ helpers

    /** The zxing Result a camera scan of a QR code holding this text gives. */
    static Result scan(String payload) throws Exception {
        // Encodes the text at a requested 240 × 240; the loops then use the matrix's own width and
        // height.
        BitMatrix matrix = new QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major: at width 240, module (x 5, y 2) lands at index 2 × 240 + 5 = 485. Set
                // modules become opaque black and the others opaque white.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        RGBLuminanceSource image = new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels);
        // Decoding the pixels back yields a Result with the text and format a camera frame of that
        // code would give.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(image)));
    }

    /** ResultQRCode as QRCodeScanSIMActivity starts it after a scan. */
    private ResultQRCode lookup(String payload) {
        // Skips the scanner: the payload goes straight into the result extra.
        Intent intent = new Intent(app, ResultQRCode.class).putExtra("result", payload);
        return Robolectric.buildActivity(ResultQRCode.class, intent).setup().get();
    }

    private static void search(ResultQRCode screen) {
        // Cleared first, so that the wait below stops on the dialog this search opens and not on
        // one left by an earlier step.
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.button_search_number).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Then runs what the main looper has queued, such as the screen's updates after the
        // answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric removes the intent it returns, so a second call sees the next one started,
        // or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The next screen is built from that very intent, so it keeps its extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String lastDialogMessage() {
        // Reads the message of the alert dialog shown most recently, whichever screen opened it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
