/*
 * Commune row kept in the ORMLite table "commune" and filled from XML by Simple XML, where the
 * "libelle" element goes to nom and the "district" element goes to districte. districte is the
 * parent district's id, held as a plain Integer rather than an object. The id field is the table's
 * primary key. equals and hashCode both use id, nom and districte, so two objects with the same id
 * but different names are unequal. toString returns the name for display.
 */
package mg.telma.msamada.bean.localisation;

import androidx.annotation.Keep;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Element;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@DatabaseTable(tableName = "commune")
@Keep
public class Commune implements Localisation {

    @DatabaseField(id = true)
    @Element(name = "id")
    private Integer id;

    @DatabaseField
    @Element(name = "libelle")
    private String nom;

    @DatabaseField
    @Element(name = "district")
    private Integer districte;

    /**
     * ORMLite and Simple XML build instances through this no-argument constructor before setting
     * the fields.
     */
    public Commune() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Commune commune = (Commune) o;
        return new EqualsBuilder().append(id, commune.id)
                .append(nom, commune.nom)
                .append(districte, commune.districte)
                .isEquals();
    }

    public Integer getDistricte() {
        return districte;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public String getNom() {
        return nom;
    }

    @Override
    public int hashCode() {
        // 17 and 37 are the builder's seed and multiplier. The appended fields must stay the same
        // set as in equals so that equal objects hash alike.
        return new HashCodeBuilder(17, 37).append(id)
                .append(nom)
                .append(districte)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Returns null when nom has not been set.
        return getNom();
    }

    public Commune(Integer id, String nom, Integer districte) {
        this.id = id;
        this.nom = nom;
        this.districte = districte;
    }
}
