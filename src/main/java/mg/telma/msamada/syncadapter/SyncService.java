/*
 * Android service that exposes the dossier sync adapter to the sync framework. onCreate builds one
 * DossierSyncAdapter, kept in a static field shared by all service instances, after handing
 * MsaManager this service's database helper. onBind returns that adapter's binder.
 */
package mg.telma.msamada.syncadapter;

import android.content.Intent;
import android.os.IBinder;

import com.j256.ormlite.cipher.android.apptools.OrmLiteBaseService;

import mg.telma.msamada.MsaManager;
import mg.telma.msamada.dao.SecureDBHelper;

public class SyncService extends OrmLiteBaseService<SecureDBHelper> {
    // Storage for an instance of the sync adapter
    private static DossierSyncAdapter syncAdapter = null;
    // Object to use as a thread-safe lock
    private static final Object lock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (lock) {
            if (syncAdapter == null) {
                // The helper is handed over only when the adapter is first created; later service
                // instances leave it unchanged.
                MsaManager.getInstance().setDbHelper(getHelper());
                syncAdapter = new DossierSyncAdapter(getApplicationContext(), true);
            }
        }
    }


}
