package mg.telma.msamada;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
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
import java.time.Duration;

import javax.imageio.ImageIO;

import mg.telma.msamada.activity.PhotoPreviewValidation;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the agent and the device do on the wizard pages of a subscription or a complement: typing,
 * choosing in lists, taking photos with the camera (a real JPEG, as the camera delivers it) and typing the PIN.
 */
final class WizardPages {

    /** The device camera: takePicture hands the JPEG callback a 1280x960 JPEG. */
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

    final AppHost host = new AppHost();

    /** Permissions granted at the splash screen, and the back camera of the device. */
    WizardPages() {
        TestSupport.grantAppPermissions(host.app);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Taps a photo slot, takes the picture and accepts it in the preview. */
    void photograph(Activity page, int slotId) throws Exception {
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

    static void type(Activity page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /** A touch on the list, then the choice of an entry (as a finger does). */
    void choose(Activity page, int id, int position) {
        Spinner spinner = page.findViewById(id);
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(position);
        host.idle(20);
    }

    void choose(Activity page, int id, String label) {
        Spinner spinner = page.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                choose(page, id, i);
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    /** The message dialog shown last, or null when none (or only the sending progress) is showing. */
    static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Taps Send (the device has been up for more than the button's 5 s guard) and types the PIN. */
    void send(Activity page, String pin) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        page.findViewById(R.id.sendButton).performClick();
        host.idle(20);
        AlertDialog prompt = dialog();
        if (prompt == null) {
            throw new AssertionError("no PIN prompt");
        }
        editText(prompt.getWindow().getDecorView()).setText(pin);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
