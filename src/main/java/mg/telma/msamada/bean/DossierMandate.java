/*
 * Maps one mandate row to an object that ORMLite reads and writes through the annotated fields, so
 * each field is one column. Enum fields are stored as their constant names. The five localisation
 * fields store only the referenced row id, and ORMLite fills the full objects again when a mandate
 * is loaded. Callers fill the object with the setters, ORMLite assigns the id on insert, and
 * toString gives a short log line.
 */
package mg.telma.msamada.bean;

import androidx.annotation.Keep;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import mg.telma.msamada.bean.localisation.Commune;
import mg.telma.msamada.bean.localisation.District;
import mg.telma.msamada.bean.localisation.Localite;
import mg.telma.msamada.bean.localisation.Pays;
import mg.telma.msamada.bean.localisation.Region;

/**
 * Mandataire (procuration) d'un {@link Dossier}, stocké dans la table "dossierMandate" et rattaché
 * au dossier par la colonne idDossier. Reprend les champs d'identité et d'adresse du dossier.
 * Sérialisable car le {@link Dossier} le porte dans un champ non transient.
 */
@DatabaseTable(tableName = "dossierMandate")
@Keep
public class DossierMandate implements Serializable {

    /**
     * Fixed at 1, so serialized instances keep deserializing only while the field layout stays
     * compatible; changing this value makes older serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null tant que la ligne n'est pas insérée ; la base attribue l'id.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Id du {@link Dossier} mandant ; colonne "idDossier" interrogée par queryForEq.
     */
    @DatabaseField
    private Integer idDossier;

    /**
     * No setter is declared, so inside this class the value comes only from its column when
     * ORMLite loads the row; it is read by the getter and by toString.
     */
    @DatabaseField
    private String errorDescription;

    /**
     * ENUM_STRING writes the constant's name, not its ordinal, so reordering TypePieceIdentite
     * keeps stored rows readable while renaming a constant does not; the same holds for the other
     * enum columns below.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private TypePieceIdentite typePieceIdentite;

    @DatabaseField
    private String numeroPieceIdentite;

    @DatabaseField
    private String nom;

    @DatabaseField
    private String prenoms;

    @DatabaseField
    private Date dateNaissance;

    @DatabaseField(dataType = DataType.ENUM_STRING)
    private Civilite civilite;

    @DatabaseField(dataType = DataType.ENUM_STRING)
    private SecteurActivite secteurActivite;

    @DatabaseField(dataType = DataType.ENUM_STRING)
    private TypeAdresse typeAdresse;

    /**
     * Adresse sur deux lignes séparées par "-".
     */
    @DatabaseField
    private String adresse;

    @DatabaseField
    private String codePostal;

    @DatabaseField
    private String ville;

    @DatabaseField
    private String codePays;

    @DatabaseField
    private String email;

    /**
     * Vrai si la pièce d'identité présentée est l'original (et non une copie).
     */
    @DatabaseField
    private boolean original;

    /**
     * Localisation du mandataire : mêmes colonnes étrangères que dans la table dossier
     * (ajoutées en version 16 de la base).
     */
    @DatabaseField(columnName = "country_id", foreign = true, foreignAutoRefresh = true)
    private Pays pays;

    /**
     * As with pays, only the region id goes into this column on write; on read, foreignAutoRefresh
     * runs one extra query per non-null foreign field, so loading one mandate can cost up to five
     * more queries.
     */
    @DatabaseField(columnName = "region", foreign = true, foreignAutoRefresh = true)
    private Region region;

    @DatabaseField(columnName = "district", foreign = true, foreignAutoRefresh = true)
    private District district;

    @DatabaseField(columnName = "commune", foreign = true, foreignAutoRefresh = true)
    private Commune commune;

    @DatabaseField(columnName = "localite", foreign = true, foreignAutoRefresh = true)
    private Localite localite;

    /**
     * Constructeur sans argument nécessaire à ORMLite.
     */
    public DossierMandate() {
    }

    /**
     * Null until ORMLite has inserted the row; after create, the generated key is set on this same
     * object.
     */
    public Integer getId() {
        return id;
    }

    public Integer getIdDossier() {
        return idDossier;
    }

    public void setIdDossier(Integer idDossier) {
        this.idDossier = idDossier;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public TypePieceIdentite getTypePieceIdentite() {
        return typePieceIdentite;
    }

    public void setTypePieceIdentite(TypePieceIdentite typePieceIdentite) {
        this.typePieceIdentite = typePieceIdentite;
    }

    public String getNumeroPieceIdentite() {
        return numeroPieceIdentite;
    }

    public void setNumeroPieceIdentite(String numeroPieceIdentite) {
        this.numeroPieceIdentite = numeroPieceIdentite;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getPrenoms() {
        return prenoms;
    }

    public void setPrenoms(String prenoms) {
        this.prenoms = prenoms;
    }

    public Date getDateNaissance() {
        return dateNaissance;
    }

    public void setDateNaissance(Date dateNaissance) {
        this.dateNaissance = dateNaissance;
    }

    public Civilite getCivilite() {
        return civilite;
    }

    public void setCivilite(Civilite civilite) {
        this.civilite = civilite;
    }

    public SecteurActivite getSecteurActivite() {
        return secteurActivite;
    }

    public void setSecteurActivite(SecteurActivite secteurActivite) {
        this.secteurActivite = secteurActivite;
    }

    public TypeAdresse getTypeAdresse() {
        return typeAdresse;
    }

    public void setTypeAdresse(TypeAdresse typeAdresse) {
        this.typeAdresse = typeAdresse;
    }

    public String getAdresse() {
        return adresse;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public String getCodePostal() {
        return codePostal;
    }

    public void setCodePostal(String codePostal) {
        this.codePostal = codePostal;
    }

    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public String getCodePays() {
        return codePays;
    }

    public void setCodePays(String codePays) {
        this.codePays = codePays;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * A primitive, so a mandate built without calling setOriginal reads as false, and the column
     * is always written as false or true, never null.
     */
    public boolean isOriginal() {
        return original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    @Override
    public String toString() {
        // Only the ids, the identity fields, the original flag and the error text are printed;
        // address, contact, birth date and the foreign localisation objects are left out, so this
        // never calls their toString.
        return "DossierMandate [id=" + id + ", idDossier=" + idDossier
                + ", typePieceIdentite=" + typePieceIdentite
                + ", numeroPieceIdentite=" + numeroPieceIdentite
                + ", nom=" + nom + ", prenoms=" + prenoms
                + ", original=" + original
                + ", errorDescription=" + errorDescription + "]";
    }
}
