package mg.telma.msamada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import mg.telma.msamada.activity.PhotoPreviewValidation;
import mg.telma.msamada.activity.SubscriptionChoiceActivity;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.TypeCompte;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8: a new subscription with a number, typed in the wizard, photographed, checked and sent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SubscriptionWizardJobTest.JpegCamera.class)
public class SubscriptionWizardJobTest {

    /** The device camera: takePicture hands the JPEG callback a real 1280x960 JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(JPEG, camera);
        }
    }

    static final byte[] JPEG = jpeg();

    private static byte[] jpeg() {
        try {
            BufferedImage image = new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 960; y++) {
                for (int x = 0; x < 1280; x++) {
                    image.setRGB(x, y, (x * 7 + y * 3) & 0xffffff);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Rule
    public final TestSupport.ServerRule server = new TestSupport.ServerRule();

    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Taps a photo slot, takes the picture with the device camera and accepts it in the preview. */
    private void photograph(Activity page, int slotId) throws Exception {
        page.findViewById(slotId).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(page).getNextStartedActivityForResult();
        PhotoActivity camera = Robolectric.buildActivity(PhotoActivity.class, capture.intent).setup().get();
        SurfaceView preview = (SurfaceView) ((FrameLayout) camera.findViewById(R.id.preview)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        camera.findViewById(R.id.takePhotoButton).performClick();
        ShadowActivity.IntentForResult check = shadowOf(camera).getNextStartedActivityForResult();
        PhotoPreviewValidation validation = Robolectric.buildActivity(PhotoPreviewValidation.class, check.intent)
                .setup().get();
        validation.findViewById(R.id.btn_validate).performClick();
        shadowOf(camera).receiveResult(check.intent, shadowOf(validation).getResultCode(),
                shadowOf(validation).getResultIntent());
        shadowOf(page).receiveResult(capture.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        host.idle(20);
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static void choose(Activity page, int id, int position) {
        Spinner spinner = page.findViewById(id);
        spinner.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(position);
    }

    private static void choose(Activity page, int id, String label) {
        Spinner spinner = page.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                choose(page, id, i);
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    @Test
    public void gpSubscriptionIsSavedValidatedAndSent() throws Exception {
        System.out.println("T start " + System.currentTimeMillis());
        TestSupport.addAgentAccount(host.app, "0340000001", "1234", "GP");
        Intent menu = new Intent(host.app, SubscriptionChoiceActivity.class).putExtra("TYPE_COMPTE", TypeCompte.GP);
        Activity choice = host.start(menu);
        choice.findViewById(R.id.withNumberButton).performClick();
        Activity page1 = host.startNext(WizardPage1.class);

        type(page1, R.id.numAbonneEditText, "49000011");
        choose(page1, R.id.typePieceIdentiteSpinner, 0);
        host.idle(20);
        type(page1, R.id.numCarteIdentiteEditText, "101211987654");
        choose(page1, R.id.civiliteSpinner, 1);
        type(page1, R.id.nomEditText, "rabe");
        type(page1, R.id.prenomEditText, "Hery");
        ((TextView) page1.findViewById(R.id.dateNaissanceTextView)).setText("12/03/1990");
        choose(page1, R.id.typeAdresseSpinner, 1);
        type(page1, R.id.adresseLigne1, "II A 45 Ankadifotsy");
        choose(page1, R.id.secteurActiviteSpinner, 1);
        host.idle(20);
        choose(page1, R.id.regionsSpinner, "Analamanga");
        host.idle(20);
        choose(page1, R.id.districtsSpinner, "Antananarivo Renivohitra");
        host.idle(20);
        choose(page1, R.id.communesSpinner, "Antananarivo 1er Arrondissement");
        host.idle(20);
        choose(page1, R.id.localitesSpinner, "Analakely");
        host.idle(20);
        System.out.println("T page1 filled " + System.currentTimeMillis());
        page1.findViewById(R.id.nextButton).performClick();
        host.idle(20);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("DIALOG: " + shadowOf(d).getMessage());
        }
        Activity page2 = host.startNext(WizardPage2.class);
        photograph(page2, R.id.contratImage);
        photograph(page2, R.id.pieceIdentiteRectoImage);
        photograph(page2, R.id.pieceIdentiteVersoImage);
        photograph(page2, R.id.photoIdentiteImage);
        System.out.println("T photos taken " + System.currentTimeMillis());
        page2.findViewById(R.id.nextButton).performClick();
        Activity page3 = host.startNext(WizardPage3.class);
        // the device has been up for a while: the send button's 5 s double-tap guard counts from boot
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        page3.findViewById(R.id.sendButton).performClick();
        host.idle(20);
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText pinField = findEditText(pin.getWindow().getDecorView());
        pinField.setText("1234");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dossier dossier = MsaManager.getInstance().getDossier();
        host.waitUntil("sent", () -> dossier.getEtat() == EtatDossier.ENVOYE && dossier.isSubscriptionPJSent());
        System.out.println("T sent " + System.currentTimeMillis());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("DONE: " + shadowOf(done).getMessage());
        assertEquals(EtatDossier.ENVOYE, MsaManager.getInstance().getDossierDao().findDossier(dossier.getId()).getEtat());
    }

    @Test
    public void pmExplore() throws Exception {
        TestSupport.addAgentAccount(host.app, "0340000002", "2468", "PM");
        Intent menu = new Intent(host.app, SubscriptionChoiceActivity.class).putExtra("TYPE_COMPTE", TypeCompte.PM);
        Activity choice = host.start(menu);
        choice.findViewById(R.id.withNumberButton).performClick();
        Activity page1 = host.startNext(WizardPage1.class);
        type(page1, R.id.numAbonneEditText, "49000029");
        type(page1, R.id.nomPM, "épicerie Soa");
        type(page1, R.id.nif, "4001234567");
        type(page1, R.id.statEditText, "47111112019000123");
        type(page1, R.id.activitesPrincipalesEditText, "Commerce de détail");
        type(page1, R.id.banqueEditText, "BOA");
        type(page1, R.id.numContactEditText, "40000111");
        choose(page1, R.id.typePieceIdentiteSpinner, 0);
        host.idle(20);
        type(page1, R.id.numCarteIdentiteEditText, "101211987655");
        choose(page1, R.id.civiliteSpinner, 2);
        type(page1, R.id.nomEditText, "Rasoa");
        type(page1, R.id.prenomEditText, "Lalao");
        ((TextView) page1.findViewById(R.id.dateNaissanceTextView)).setText("02/11/1985");
        choose(page1, R.id.typeAdresseSpinner, 1);
        type(page1, R.id.adresseLigne1, "Lot IVG 12 Behoririka");
        choose(page1, R.id.secteurActiviteSpinner, 1);
        choose(page1, R.id.regionsSpinner, "Analamanga");
        choose(page1, R.id.districtsSpinner, "Antananarivo Renivohitra");
        choose(page1, R.id.communesSpinner, "Antananarivo 1er Arrondissement");
        choose(page1, R.id.localitesSpinner, "Analakely");
        page1.findViewById(R.id.nextButton).performClick();
        host.idle(20);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("DIALOG: " + shadowOf(d).getMessage());
        }
        Activity page2 = host.startNext(WizardPage2.class);
        page2.findViewById(R.id.nextButton).performClick();
        host.idle(20);
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("DIALOG2: " + shadowOf(d).getMessage());
        d.dismiss();
        for (int id : new int[]{R.id.certificatResidenceImage, R.id.listeMaterielImage, R.id.planLocalisationImage,
                R.id.photoProprietaireImage, R.id.nifCifImage, R.id.cifVersoImage, R.id.ficheSousImage, R.id.photoPVImage,
                R.id.pieceIdentiteRectoImage, R.id.pieceIdentiteVersoImage}) {
            photograph(page2, id);
        }
        page2.findViewById(R.id.nextButton).performClick();
        Activity page3 = host.startNext(WizardPage3.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        page3.findViewById(R.id.sendButton).performClick();
        host.idle(20);
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(pin.getWindow().getDecorView()).setText("2468");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dossier dossier = MsaManager.getInstance().getDossier();
        host.waitUntil("sent", () -> dossier.getEtat() == EtatDossier.ENVOYE && dossier.isSubscriptionPJSent());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("DONE PM: " + shadowOf(done).getMessage());
    }

    @Test
    public void errorExplore() throws Exception {
        TestSupport.addAgentAccount(host.app, "0340000001", "1234", "GP");
        Intent menu = new Intent(host.app, SubscriptionChoiceActivity.class).putExtra("TYPE_COMPTE", TypeCompte.GP);
        Activity choice = host.start(menu);
        choice.findViewById(R.id.withNumberButton).performClick();
        Activity page1 = host.startNext(WizardPage1.class);
        page1.findViewById(R.id.nextButton).performClick();
        host.idle(20);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("DIALOG-E0: " + (d == null ? null : shadowOf(d).getMessage()));
        d.dismiss();
        type(page1, R.id.numAbonneEditText, "49000078");
        choose(page1, R.id.typePieceIdentiteSpinner, 1);
        host.idle(20);
        type(page1, R.id.numPieceIdentiteEditText, "AB123");
        ((TextView) page1.findViewById(R.id.dateExpirationTV)).setText("02/11/2030");
        choose(page1, R.id.civiliteSpinner, 1);
        type(page1, R.id.nomEditText, "rabe");
        type(page1, R.id.prenomEditText, "Hery");
        ((TextView) page1.findViewById(R.id.dateNaissanceTextView)).setText("12/03/2010");
        page1.findViewById(R.id.nextButton).performClick();
        host.idle(20);
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("DIALOG-E1: " + (d == null ? null : shadowOf(d).getMessage()));
        d.dismiss();
        type(page1, R.id.numPieceIdentiteEditText, "AB1234567");
        ((TextView) page1.findViewById(R.id.dateDelivranceTV)).setText("02/11/2020");
        ((TextView) page1.findViewById(R.id.dateNaissanceTextView)).setText("12/03/1990");
        choose(page1, R.id.typeAdresseSpinner, 1);
        type(page1, R.id.adresseLigne1, "II A 45 Ankadifotsy");
        choose(page1, R.id.secteurActiviteSpinner, 1);
        choose(page1, R.id.regionsSpinner, "Analamanga");
        choose(page1, R.id.districtsSpinner, "Antananarivo Renivohitra");
        choose(page1, R.id.communesSpinner, "Antananarivo 1er Arrondissement");
        choose(page1, R.id.localitesSpinner, "Analakely");
        page1.findViewById(R.id.nextButton).performClick();
        host.idle(20);
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("DIALOG-E2: " + (d == null || !d.isShowing() ? null : shadowOf(d).getMessage()));
        Activity page2 = host.startNext(WizardPage2.class);
        photograph(page2, R.id.contratImage);
        photograph(page2, R.id.passeportImage);
        photograph(page2, R.id.photoIdentiteImage);
        page2.findViewById(R.id.nextButton).performClick();
        Activity page3 = host.startNext(WizardPage3.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        page3.findViewById(R.id.sendButton).performClick();
        host.idle(20);
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(pin.getWindow().getDecorView()).setText("1234");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dossier dossier = MsaManager.getInstance().getDossier();
        host.waitUntil("error", () -> dossier.getEtat() == EtatDossier.ERREUR);
        host.idle(500);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        Dossier stored = MsaManager.getInstance().getDossierDao().findDossier(dossier.getId());
        System.out.println("DONE ERR: " + shadowOf(done).getMessage() + " | " + stored.getEtat() + " | " + stored.getErrorDescription());
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
