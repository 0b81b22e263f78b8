package mg.telma.msamada.util.orm;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.j256.ormlite.cipher.android.apptools.OpenHelperManager;
import com.j256.ormlite.cipher.android.apptools.OrmLiteSqliteOpenHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activité AppCompat (barre d'action) donnant accès au helper ORMLite/SQLCipher partagé.
 * <p>
 * Le helper est obtenu auprès d'{@link OpenHelperManager} au début de {@link #onCreate(Bundle)},
 * avant super.onCreate (donc utilisable par les fragments restaurés et juste après
 * super.onCreate), et rendu dans {@link #onDestroy()}. Sa classe est le paramètre de type H
 * déclaré par la sous-classe (ex. {@code extends OrmLiteBaseActionBarActivity<SecureDBHelper>}).
 *
 * @param <H> classe du helper ORMLite
 */
public abstract class OrmLiteBaseActionBarActivity<H extends OrmLiteSqliteOpenHelper> extends AppCompatActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(OrmLiteBaseActionBarActivity.class);

    private volatile H helper;

    /**
     * Helper ORMLite de l'activité, disponible de onCreate à onDestroy.
     *
     * @throws IllegalStateException en dehors de cette période
     */
    public H getHelper() {
        if (helper == null) {
            throw new IllegalStateException("Le helper ORMLite n'est disponible qu'entre onCreate() et onDestroy()");
        }
        return helper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(this, getHelperClass());
            LOGGER.debug("Helper ORMLite obtenu pour {}", getClass().getSimpleName());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            helper = null;
            LOGGER.debug("Helper ORMLite rendu pour {}", getClass().getSimpleName());
        }
    }

    /**
     * Retrouve la classe du helper dans l'argument de type de la hiérarchie de l'activité.
     */
    @SuppressWarnings("unchecked")
    private Class<H> getHelperClass() {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (arg instanceof Class && OrmLiteSqliteOpenHelper.class.isAssignableFrom((Class<?>) arg)) {
                        return (Class<H>) arg;
                    }
                }
            }
        }
        throw new IllegalStateException("Aucun OrmLiteSqliteOpenHelper en argument de type de " + getClass());
    }
}
