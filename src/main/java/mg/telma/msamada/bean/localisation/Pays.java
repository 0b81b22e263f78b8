package mg.telma.msamada.bean.localisation;

import androidx.annotation.Keep;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Pays, stocké dans la table "pays" et identifié par son id.
 * Chargé depuis l'asset localisations/all_countries_with_codes.csv (id;nom;code ISO à 2 lettres).
 */
@DatabaseTable(tableName = "pays")
@Keep
public class Pays implements Localisation {

    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String nom;

    /**
     * Code ISO 3166 à 2 lettres (ex. "MG"), envoyé comme CODEPAYS.
     */
    @DatabaseField
    private String code;

    /**
     * Constructeur sans argument nécessaire à ORMLite.
     */
    public Pays() {
    }

    /**
     * @param id   identifiant du pays
     * @param nom  nom du pays
     * @param code code ISO à 2 lettres
     */
    public Pays(Integer id, String nom, String code) {
        this.id = id;
        this.nom = nom;
        this.code = code;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public String getNom() {
        return nom;
    }

    public String getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Pays pays = (Pays) o;
        return new EqualsBuilder().append(id, pays.id)
                .append(nom, pays.nom)
                .append(code, pays.code)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(id)
                .append(nom)
                .append(code)
                .toHashCode();
    }

    @Override
    public String toString() {
        return getNom();
    }
}
