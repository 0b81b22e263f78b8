/*
 * Localite row kept in the ORMLite table "localite" and filled from XML by Simple XML, where the
 * "libelle" element goes to nom and the "commune" element goes to commune. commune is the parent
 * commune's id, held as a plain Integer. The id field is the table's primary key. equals and
 * hashCode both use id, nom and commune, so objects that share an id but differ in name or parent
 * are unequal. toString returns the name for display.
 */
package mg.telma.msamada.bean.localisation;

import androidx.annotation.Keep;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Element;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@DatabaseTable(tableName = "localite")
@Keep
public class Localite implements Localisation {
    @DatabaseField(id = true)
    @Element(name = "id")
    private Integer id;

    @DatabaseField
    @Element(name = "libelle")
    private String nom;

    @DatabaseField
    @Element(name = "commune")
    private Integer commune;

    /**
     * ORMLite and Simple XML build instances through this no-argument constructor before setting
     * the fields.
     */
    public Localite() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Localite localite = (Localite) o;

        return new EqualsBuilder().append(id, localite.id)
                .append(nom, localite.nom)
                .append(commune, localite.commune)
                .isEquals();
    }

    public Integer getCommune() {
        return commune;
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
        // 17 and 37 are the builder's seed and multiplier. The appended fields match those in
        // equals so that equal objects hash alike.
        return new HashCodeBuilder(17, 37).append(id)
                .append(nom)
                .append(commune)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Returns null when nom has not been set.
        return getNom();
    }

    public Localite(Integer id, String nom, Integer commune) {
        this.id = id;
        this.nom = nom;
        this.commune = commune;
    }
}
