// Stand-in for ormlite-android's SQLCipher OpenHelperManager (not served with a JVM-loadable
// SQLCipher): only the members this app needs. Keeps one reference-counted helper per process,
// built by reflection through its public (Context) constructor with the application context.
package com.j256.ormlite.cipher.android.apptools;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class OpenHelperManager {

    private static OrmLiteSqliteOpenHelper helper;
    private static Context helperContext;
    private static int instanceCount;

    /** The shared helper, created on first use; each call must be paired with releaseHelper(). */
    public static synchronized <T extends OrmLiteSqliteOpenHelper> T getHelper(Context context,
            Class<T> openHelperClass) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (helper != null && helperContext != appContext) {
            // Another Application means another process on a device (or another test): start over.
            helper = null;
            instanceCount = 0;
        }
        if (helper == null) {
            try {
                helper = openHelperClass.getConstructor(Context.class).newInstance(appContext);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Could not create " + openHelperClass, e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create " + openHelperClass, e);
            }
            helperContext = appContext;
            instanceCount = 0;
        } else if (!openHelperClass.isInstance(helper)) {
            throw new IllegalStateException("Helper " + helper.getClass() + " already created, not " + openHelperClass);
        }
        instanceCount++;
        return openHelperClass.cast(helper);
    }

    /**
     * Same, with the helper class taken from the type argument of the context's class hierarchy
     * (e.g. a service extending OrmLiteBaseService&lt;MyHelper&gt;).
     */
    public static <T extends OrmLiteSqliteOpenHelper> T getHelper(Context context) {
        for (Class<?> c = context.getClass(); c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (arg instanceof Class && OrmLiteSqliteOpenHelper.class.isAssignableFrom((Class<?>) arg)) {
                        @SuppressWarnings("unchecked")
                        Class<T> helperClass = (Class<T>) arg;
                        return getHelper(context, helperClass);
                    }
                }
            }
        }
        throw new IllegalStateException("No OrmLiteSqliteOpenHelper type argument in " + context.getClass());
    }

    /** Drops one reference; the last one closes the helper. */
    public static synchronized void releaseHelper() {
        if (--instanceCount <= 0) {
            if (helper != null) {
                helper.close();
            }
            helper = null;
            helperContext = null;
            instanceCount = 0;
        }
    }
}
