// Stand-in for TedPermission (gun0912.ted:tedpermission 2.x, not served by any registry): only the
// members this app calls. check() asks the platform; missing permissions are requested by
// TedPermissionActivity, so the calling activity's own onRequestPermissionsResult is not involved.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private PermissionListener listener;
        private String[] permissions = new String[0];
        private CharSequence rationaleTitle;
        private CharSequence rationaleMessage;
        private CharSequence deniedTitle;
        private CharSequence deniedMessage;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setRationaleTitle(@StringRes int stringRes) {
            rationaleTitle = context.getText(stringRes);
            return this;
        }

        public Builder setRationaleMessage(@StringRes int stringRes) {
            rationaleMessage = context.getText(stringRes);
            return this;
        }

        public Builder setDeniedTitle(@StringRes int stringRes) {
            deniedTitle = context.getText(stringRes);
            return this;
        }

        public Builder setDeniedMessage(@StringRes int stringRes) {
            deniedMessage = context.getText(stringRes);
            return this;
        }

        /**
         * Calls onPermissionGranted() at once if every permission is already granted; otherwise
         * TedPermissionActivity shows the rationale, requests the missing ones and reports back.
         */
        public void check() {
            if (listener == null) {
                throw new IllegalArgumentException("You must setPermissionListener() on TedPermission");
            }
            if (permissions.length == 0) {
                throw new IllegalArgumentException("You must setPermissions() on TedPermission");
            }
            ArrayList<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // This stub calls onPermissionGranted synchronously inside check() when nothing is
            // missing, and it has no SDK-level branch. TedPermission itself grants at once below
            // Android M, and otherwise starts TedPermissionActivity even when every permission is
            // already held, so its callback arrives later.
            if (missing.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                TedPermissionActivity.start(context, listener, permissions, rationaleTitle, rationaleMessage,
                        deniedTitle, deniedMessage);
            }
        }
    }
}
