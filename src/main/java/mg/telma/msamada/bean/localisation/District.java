/*
 * District row kept in the ORMLite table "district" and filled from XML by Simple XML, where the
 * "libelle" element goes to nom and the "region" element goes to region. region is the parent
 * region's id, held as a plain Integer. The id field is the table's primary key. equals and
 * hashCode both use id, nom and region, so a renamed district with the same id compares unequal to
 * the old copy. toString returns the name for display.
 */
package mg.telma.msamada.bean.localisation;

import androidx.annotation.Keep;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Element;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@DatabaseTable(tableName = "district")
@Keep
public class District implements Localisation {
    @DatabaseField(id = true)
    @Element(name = "id")
    private Integer id;

    @DatabaseField
    @Element(name = "libelle")
    private String nom;

    @DatabaseField
    @Element(name = "region")
    private Integer region;

    /**
     * ORMLite and Simple XML build instances through this no-argument constructor before setting
     * the fields.
     */
    public District() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        District district = (District) o;

        return new EqualsBuilder().append(id, district.id)
                .append(nom, district.nom)
                .append(region, district.region)
                .isEquals();
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public String getNom() {
        return nom;
    }

    public Integer getRegion() {
        return region;
    }

    @Override
    public int hashCode() {
        // 17 and 37 are the builder's seed and multiplier. The appended fields match those in
        // equals so that equal objects hash alike.
        return new HashCodeBuilder(17, 37).append(id)
                .append(nom)
                .append(region)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Returns null when nom has not been set.
        return getNom();
    }

    public District(Integer id, String nom, Integer region) {
        this.id = id;
        this.nom = nom;
        this.region = region;
    }
}
