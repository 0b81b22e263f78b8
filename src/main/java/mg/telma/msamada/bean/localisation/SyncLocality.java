package mg.telma.msamada.bean.localisation;

import androidx.annotation.Keep;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Date de la dernière synchronisation des localisations avec le serveur.
 * Table "sync_locality" à une seule ligne (id toujours 1), remplacée à chaque synchronisation.
 */
@DatabaseTable(tableName = "sync_locality")
@Keep
public class SyncLocality implements Serializable {

    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private Date lastSyncDate;

    /**
     * Constructeur sans argument nécessaire à ORMLite.
     */
    public SyncLocality() {
    }

    /**
     * @param id           identifiant de la ligne (1)
     * @param lastSyncDate date de la dernière synchronisation
     */
    public SyncLocality(Integer id, Date lastSyncDate) {
        this.id = id;
        this.lastSyncDate = lastSyncDate;
    }

    public Integer getId() {
        return id;
    }

    public Date getLastSyncDate() {
        return lastSyncDate;
    }
}
