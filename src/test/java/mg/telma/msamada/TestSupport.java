package mg.telma.msamada;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import mg.telma.msamada.authenticator.AuthenticatorActivity;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.server.OperatorServer;
import mg.telma.msamada.util.ServerSetting;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;

/** Shared test set-up: the operator server stand-in on a free port, an agent's account, what the screens show. */
public final class TestSupport {

    public static final String ACCOUNT_TYPE = "mg.telma.msa";

    private TestSupport() {
    }

    /** Starts the server stand-in before each test and points the app's setting at it. */
    public static class ServerRule extends ExternalResource {
        public OperatorServer server;

        @Override
        protected void before() throws Throwable {
            server = OperatorServer.start(0);
            System.setProperty(ServerSetting.PROPERTY, server.url());
            retrofitAsOnDevice();
        }

        @Override
        protected void after() {
            System.clearProperty(ServerSetting.PROPERTY);
            server.close();
        }
    }

    /**
     * On a device Retrofit hands enqueue() callbacks to the main thread; it decides so once, when its
     * Platform class loads, from java.vm.name ("Dalvik"). Under Robolectric the JVM's name would send
     * them to OkHttp's threads, where the app's UI callbacks fail. Loads that class as on a device.
     */
    static void retrofitAsOnDevice() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestSupport.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** The account a successful login leaves (AuthenticatorActivity.finishLogin), for jobs after login. */
    public static Account addAgentAccount(Context context, String msisdn, String pin, String profile) {
        AccountManager manager = AccountManager.get(context);
        Account account = new Account("agent@msa.test", ACCOUNT_TYPE);
        Bundle userInfo = new Bundle();
        userInfo.putString(AuthenticatorActivity.PARAM_MAIL_USERNAME, "agent@msa.test");
        userInfo.putString(AuthenticatorActivity.PARAM_MAIL_MDP, "msa-mail");
        userInfo.putString(AuthenticatorActivity.PARAM_MVOLA_USERNAME, msisdn);
        userInfo.putString(AuthenticatorActivity.PARAM_MVOLA_MDP, pin);
        userInfo.putString(AuthenticatorActivity.PARAM_TYPE_PROFIL, profile);
        manager.addAccountExplicitly(account, "", userInfo);
        context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("MSISDN", msisdn).commit();
        return account;
    }

    /**
     * Runs the main looper until the condition holds (calls to the stand-in answer on other threads
     * and post back to the UI thread); fails after 20 s.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 20 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** The permissions the agent grants at the splash screen (TedPermission), or the app closes. */
    public static void grantAppPermissions(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The alert dialog on screen with this message, or null. */
    public static AlertDialog dialogWithMessage(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** The dossier as stored. */
    public static Dossier reload(Dossier d) {
        try {
            return MsaManager.getInstance().getDossierDao().findDossier(d.getId());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
