package mg.telma.msamada;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part when the app runs under Robolectric: what the launcher, the permission prompt and
 * the system's account manager do on a device. Everything else is left to the app's own code.
 */
final class AppHost {

    final Application app = RuntimeEnvironment.getApplication();
    private int shots;

    /**
     * A new process on a device: MsaManager (a JVM-wide singleton that outlives a Robolectric test)
     * forgets the DAOs, helper and dossier of the previous test's application.
     */
    static void freshProcess() throws Exception {
        for (Field f : MsaManager.class.getDeclaredFields()) {
            String type = f.getType().getSimpleName();
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())
                    && (type.endsWith("Dao") || type.equals("SecureDBHelper") || type.equals("Dossier"))) {
                f.setAccessible(true);
                f.set(MsaManager.getInstance(), null);
            }
        }
        mg.telma.msamada.util.LogFileManager.resetLogDir();
    }

    /** Lets queued main-thread work and the app's worker threads run for about {@code millis} ms. */
    void idle(long millis) {
        for (long t = 0; t <= millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pause();
        }
    }

    /** Runs the main looper until the condition holds (the app's threads talk to the server meanwhile). */
    void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached: " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pause();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The launcher: the manifest's MAIN/LAUNCHER activity of the app's package. */
    Activity launch() throws ClassNotFoundException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher == null) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        return start(launcher);
    }

    /** Starts an activity the way the system does for an intent the app (or the host) fired. */
    @SuppressWarnings("unchecked")
    Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(40);
        return activity;
    }

    /** The next activity the app asked to start, or null. */
    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the app to ask for an activity of this class and starts it. */
    Activity startNext(Class<? extends Activity> expected) throws ClassNotFoundException {
        Intent[] found = new Intent[1];
        waitUntil("start of " + expected.getSimpleName(), () -> {
            Intent next;
            while ((next = nextStarted()) != null) {
                if (next.getComponent() != null && expected.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return start(found[0]);
    }

    /** The user accepts the rationale and grants every permission the platform prompt asks for. */
    void grantAtPrompt(Activity prompting) {
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        if (rationale != null && rationale.isShowing()) {
            rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(20);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(prompting).getLastRequestedPermission();
        if (request == null) {
            throw new AssertionError("no permission prompt");
        }
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        prompting.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(20);
    }

    // ---------------------------------------------------------------- account manager (system side)

    /** What the authenticator sent back through its response (the system's end of it). */
    static final class AuthResponse extends IAccountAuthenticatorResponse.Stub {
        volatile Bundle result;
        volatile String error;

        @Override
        public void onResult(Bundle value) {
            result = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            error = errorCode + " " + errorMessage;
        }
    }

    /** True once the app has called AccountManager.addAccount with an activity (Robolectric keeps it pending). */
    boolean addAccountRequested() {
        return pendingAddFuture() != null;
    }

    private static Object pendingAddFuture() {
        try {
            Field f = ShadowAccountManager.class.getDeclaredField("pendingAddFuture");
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The account manager's part of addAccount(type, ..., activity, ...): binds the app's
     * authenticator service (declared in the manifest for android.accounts.AccountAuthenticator),
     * calls its addAccount and starts the intent it returns from the caller's activity.
     */
    AuthResponse handAddAccountToAuthenticator(Activity caller, String accountType) throws Exception {
        waitUntil("AccountManager.addAccount call", this::addAccountRequested);
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA);
        if (services.isEmpty()) {
            throw new AssertionError("no service for " + AccountManager.ACTION_AUTHENTICATOR_INTENT + " in the manifest");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
        Service service = Robolectric.buildService(cls, bind).create().get();
        IBinder binder = service.onBind(bind);
        shadowOf(AccountManager.get(app)).addAuthenticator(accountType);
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER"); // the system server's permission
        AuthResponse response = new AuthResponse();
        IAccountAuthenticator.Stub.asInterface(binder).addAccount(response, accountType, accountType, null, new Bundle());
        if (response.result == null || response.result.getParcelable(AccountManager.KEY_INTENT) == null) {
            throw new AssertionError("authenticator gave no intent: " + response.result + " " + response.error);
        }
        Intent intent = response.result.getParcelable(AccountManager.KEY_INTENT);
        response.result = null;
        caller.startActivity(intent);
        return response;
    }

    /** The account manager hands the authenticator's final result to the caller's callback. */
    void completeAddAccount(AuthResponse response) throws Exception {
        waitUntil("authenticator result", () -> response.result != null || response.error != null);
        Object future = pendingAddFuture();
        if (response.error != null) {
            ((android.accounts.AccountManagerFuture<?>) future).cancel(true);
        }
        Method start = future.getClass().getSuperclass().getDeclaredMethod("start");
        start.setAccessible(true);
        start.invoke(future);
        idle(40);
    }

    /** The OTP the server stand-in wrote (its otp.txt) for this msisdn. */
    static String otpSentTo(Path serverWorkDir, String msisdn) throws Exception {
        String otp = null;
        for (String line : Files.readAllLines(serverWorkDir.resolve("otp.txt"), StandardCharsets.UTF_8)) {
            int at = line.indexOf(" " + msisdn + " OTP ");
            if (at >= 0) {
                otp = line.substring(at + msisdn.length() + 6).trim();
            }
        }
        return otp;
    }

    // ---------------------------------------------------------------- screenshots

    /** Draws the activity's window (and a dialog shown over it) into target/startapp/NN-name.png. */
    File shot(Activity activity, String name) throws Exception {
        idle(40);
        View decor = activity.getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1);
        int h = Math.max(decor.getHeight(), 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View over = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        int width = Math.max(w, over == null ? 0 : over.getWidth());
        int height = Math.max(h, over == null ? 0 : over.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        decor.draw(canvas);
        if (over != null) {
            canvas.drawColor(0x88000000);
            canvas.save();
            canvas.translate((width - over.getWidth()) / 2f, (height - over.getHeight()) / 2f);
            over.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/startapp");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The first button of the tree whose text is {@code text} (any button when null). */
    static android.widget.Button button(View root, String text) {
        if (root instanceof android.widget.Button && (text == null || text.contentEquals(((android.widget.Button) root).getText()))) {
            return (android.widget.Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.widget.Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
