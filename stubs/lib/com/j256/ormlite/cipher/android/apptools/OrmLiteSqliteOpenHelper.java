// Stand-in for ormlite-android's SQLCipher open helper (com.j256.ormlite:ormlite-sqlcipher, not
// served with a JVM-loadable SQLCipher): only the members this app calls. It hands on to the
// platform's SQLiteOpenHelper and the served ormlite-android AndroidConnectionSource, so the
// database is NOT encrypted and getPassword() is never used.
package com.j256.ormlite.cipher.android.apptools;

import android.content.Context;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class OrmLiteSqliteOpenHelper {

    private final Platform platform;
    protected final AndroidConnectionSource connectionSource;

    public OrmLiteSqliteOpenHelper(Context context, String databaseName,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        platform = new Platform(context, databaseName, factory, databaseVersion);
        connectionSource = new AndroidConnectionSource(platform);
    }

    /** The SQLCipher key in the real library; the platform database here is not encrypted. */
    protected String getPassword() {
        return null;
    }

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
            int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }

    public ConnectionSource getConnectionSource() {
        return connectionSource;
    }

    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        return DaoManager.createDao(getConnectionSource(), clazz);
    }

    public void close() {
        connectionSource.close();
        platform.close();
    }

    /**
     * Runs a callback while the platform helper holds the database open: ORMLite is given that
     * database as its connection, so DAOs used from onCreate/onUpgrade do not reopen it.
     */
    private void withDatabase(android.database.sqlite.SQLiteDatabase db, Runnable callback) {
        DatabaseConnection conn = new AndroidDatabaseConnection(db, true);
        boolean saved;
        try {
            saved = connectionSource.saveSpecialConnection(conn);
        } catch (SQLException e) {
            throw new IllegalStateException("Could not save the database connection", e);
        }
        try {
            callback.run();
        } finally {
            if (saved) {
                connectionSource.clearSpecialConnection(conn);
            }
        }
    }

    private final class Platform extends android.database.sqlite.SQLiteOpenHelper {

        Platform(Context context, String name,
                android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            withDatabase(db, () -> OrmLiteSqliteOpenHelper.this.onCreate(new SQLiteDatabase(db), connectionSource));
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            withDatabase(db, () -> OrmLiteSqliteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), connectionSource,
                    oldVersion, newVersion));
        }

        @Override
        public void onOpen(android.database.sqlite.SQLiteDatabase db) {
            withDatabase(db, () -> OrmLiteSqliteOpenHelper.this.onOpen(new SQLiteDatabase(db)));
        }
    }
}
