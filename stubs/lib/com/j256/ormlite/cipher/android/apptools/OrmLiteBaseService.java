// Stand-in for ormlite-android's SQLCipher OrmLiteBaseService (not served with a JVM-loadable
// SQLCipher): only the members this app calls. A Service holding the shared helper from
// OpenHelperManager between onCreate and onDestroy.
package com.j256.ormlite.cipher.android.apptools;

import android.app.Service;

public abstract class OrmLiteBaseService<H extends OrmLiteSqliteOpenHelper> extends Service {

    private volatile H helper;

    /** The helper, available from onCreate() to onDestroy(). */
    public H getHelper() {
        if (helper == null) {
            throw new IllegalStateException("The helper is only available between onCreate() and onDestroy()");
        }
        return helper;
    }

    @Override
    public void onCreate() {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(this);
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }
}
