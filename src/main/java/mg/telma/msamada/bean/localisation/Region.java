package mg.telma.msamada.bean.localisation;

import androidx.annotation.Keep;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Element;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Région de Madagascar, stockée dans la table "region" et identifiée par son id.
 * C'est le niveau le plus haut des localisations : elle n'a pas de parent.
 * Lue aussi depuis la réponse XML du WS getLocalisation (éléments id et libelle).
 */
@DatabaseTable(tableName = "region")
@Keep
public class Region implements Localisation {

    @DatabaseField(id = true)
    @Element(name = "id")
    private Integer id;

    @DatabaseField
    @Element(name = "libelle")
    private String nom;

    /**
     * Constructeur sans argument nécessaire à ORMLite et à SimpleXML.
     */
    public Region() {
    }

    /**
     * @param id  identifiant de la région (null pour l'entrée "sélectionner" des listes)
     * @param nom libellé de la région
     */
    public Region(Integer id, String nom) {
        this.id = id;
        this.nom = nom;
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
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Region region = (Region) o;
        return new EqualsBuilder().append(id, region.id)
                .append(nom, region.nom)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(id)
                .append(nom)
                .toHashCode();
    }

    @Override
    public String toString() {
        return getNom();
    }
}
