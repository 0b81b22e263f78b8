// Stand-in for TedPermission's transparent TedPermissionActivity (gun0912.ted:tedpermission 2.x, not
// served by any registry). Shows the rationale, requests the missing permissions from the platform,
// shows the denied message if some were refused, and reports to the PermissionListener.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TedPermissionActivity extends Activity {

    private static final String EXTRA_ID = "id";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_RATIONALE_TITLE = "rationale_title";
    private static final String EXTRA_RATIONALE_MESSAGE = "rationale_message";
    private static final String EXTRA_DENIED_TITLE = "denied_title";
    private static final String EXTRA_DENIED_MESSAGE = "denied_message";
    private static final int REQUEST_CODE = 10;

    private static final Map<Integer, PermissionListener> LISTENERS = new HashMap<>();
    private static int nextId;

    private int id;
    private String[] permissions;

    static void start(Context context, PermissionListener listener, String[] permissions,
            CharSequence rationaleTitle, CharSequence rationaleMessage,
            CharSequence deniedTitle, CharSequence deniedMessage) {
        int id;
        synchronized (LISTENERS) {
            id = ++nextId;
            LISTENERS.put(id, listener);
        }
        Intent intent = new Intent(context, TedPermissionActivity.class)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .putExtra(EXTRA_RATIONALE_TITLE, rationaleTitle)
                .putExtra(EXTRA_RATIONALE_MESSAGE, rationaleMessage)
                .putExtra(EXTRA_DENIED_TITLE, deniedTitle)
                .putExtra(EXTRA_DENIED_MESSAGE, deniedMessage);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        Intent intent = getIntent();
        id = intent.getIntExtra(EXTRA_ID, 0);
        permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        if (savedInstanceState != null) {
            return; // recreated while the platform's request is shown: its result comes here
        }
        if (permissions == null || denied().isEmpty()) {
            deliver(new ArrayList<>());
            return;
        }
        CharSequence message = intent.getCharSequenceExtra(EXTRA_RATIONALE_MESSAGE);
        if (TextUtils.isEmpty(message)) {
            request();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(intent.getCharSequenceExtra(EXTRA_RATIONALE_TITLE))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> request())
                    .show();
        }
    }

    private void request() {
        ArrayList<String> missing = denied();
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE);
    }

    private ArrayList<String> denied() {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Every permission, SYSTEM_ALERT_WINDOW included, is checked here through
            // checkSelfPermission and requested through requestPermissions. TedPermission instead
            // checks that one permission through the overlay setting and sends the user to the
            // overlay settings screen.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requested, grantResults);
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < requested.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(requested[i]);
            }
        }
        CharSequence message = getIntent().getCharSequenceExtra(EXTRA_DENIED_MESSAGE);
        if (denied.isEmpty() || TextUtils.isEmpty(message)) {
            deliver(denied);
        } else {
            // This dialog has only the fixed "Fermer" button, which reports the denial.
            // TedPermission's denied dialog can also show a button that opens the app's settings
            // screen and checks the permissions again on return.
            new AlertDialog.Builder(this)
                    .setTitle(getIntent().getCharSequenceExtra(EXTRA_DENIED_TITLE))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Fermer", (dialog, which) -> deliver(denied))
                    .show();
        }
    }

    /** Finishes and reports: granted if nothing was denied, else the denied permissions. */
    private void deliver(ArrayList<String> denied) {
        PermissionListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(id);
        }
        finish();
        overridePendingTransition(0, 0);
        if (listener == null) {
            return;
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied);
        }
    }
}
