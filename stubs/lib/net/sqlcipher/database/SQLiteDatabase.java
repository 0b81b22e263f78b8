// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (its AAR holds only native code the
// JVM cannot load): only the members this app calls. It wraps the platform's
// android.database.sqlite.SQLiteDatabase, so the data is stored UNENCRYPTED.
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase db;

    /** Wraps an open platform database (made by the ORMLite stand-in's open helper). */
    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; the platform SQLite needs none. */
    public static void loadLibs(Context context) {
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }
}
