/*
 * Holds one client file as an ORMLite entity mapped to the dossier table: identity, address,
 * contact, device and GPS fields, plus state kept only in memory such as collected error messages,
 * the attached mandate and a fromFragment flag. Constructors chain from the no-argument one
 * through the ten-argument one to the thirty-argument one, and every constructor routes the state
 * through setEtat so a null state becomes INCOMPLET. Progress is tracked by boolean flags such as
 * isFolderSent and isMailSent, and by a counter that incrementSynAutoNumber raises,
 * resetSynAutoNumber clears and isUnderSyncLimit compares with five. The Fields constants give
 * query code the persisted field names, and clone copies the object with its main dates
 * duplicated.
 */
package mg.telma.msamada.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mg.telma.msamada.bean.localisation.Commune;
import mg.telma.msamada.bean.localisation.District;
import mg.telma.msamada.bean.localisation.Localite;
import mg.telma.msamada.bean.localisation.Pays;
import mg.telma.msamada.bean.localisation.Region;

@DatabaseTable(tableName = "dossier")
public class Dossier implements Cloneable, Serializable {

    /**
     * Static and non-final, so a single value is shared by every Dossier instance and any code can
     * overwrite it; it is not a column and is not stored per row.
     */
    public static String messageApresEnvoiDuDossier = "";

    // encapsulation of field's names to use in search contexte
    public static class Fields
    {
        /**
         * Private constructor, so Fields cannot be instantiated from outside and only serves as a
         * holder for constants.
         */
        private Fields() { }
        /**
         * Most values repeat the Java names of the persisted fields below, which ORMLite also uses
         * as column names when no columnName is set, so query builders can name columns through
         * these constants instead of string literals.
         */
        public static final String FIELD_ID = "id";
        public static final String FIELD_ETAT_DOSSIER = "etat";
        public static final String FIELD_CIVILITE = "civilite";
        public static final String FIELD_PRENOM = "prenoms";
        public static final String FIELD_NOM = "nom";
        public static final String FIELD_NUM_ABONNE = "numeroAbonne";
        public static final String FIELD_IMEI = "imei";
        public static final String FIELD_COMMENTAIRE = "commentaire";
        public static final String FIELD_DATE_CREATION = "dateCreation";
        public static final String FIELD_DATE_DEMANDE_ENVOI = "dateDemandeEnvoi";
        public static final String FIELD_DATE_ENVOI = "dateEnvoi";
        public static final String FIELD_DATE_CERTIFICATION = "dateCertification";
        public static final String FIELD_TYPE_PIECE_IDENTITE = "typePieceIdentite";
        public static final String FIELD_NUM_PIECEIDENTITE = "numeroPieceIdentite";
        public static final String FIELD_DATE_NAISSANCE = "dateNaissance";
        public static final String FIELD_RAISON_SOCIALE = "raisonSociale";
        public static final String FIELD_TYPE_ADRESSE = "typeAdresse";
        public static final String FIELD_ADRESSE = "adresse";
        public static final String FIELD_CODE_POSTAL = "codePostal";
        public static final String FIELD_VILLE = "ville";
        public static final String FIELD_CODEPAYS = "codePays";
        public static final String FIELD_GROSSISTE_RATTACHEMENT = "grossisteDeRattachement";
        public static final String FIELD_SECTEUR_ACTIVITE = "secteurActivite";
        public static final String FIELD_TYPE_CLIENT = "typeClient";
        public static final String FIELD_EMAIL = "email";
        public static final String FIELD_GPS_POS_CREATION = "gpsPositionCreation";
        public static final String FIELD_GPS_POS_DEMANDE_ENVOI = "gpsPositionDemandeEnvoi";
        public static final String FIELD_GPS_POS_ENVOI = "gpsPositionEnvoi";
        public static final String FIELD_GPS_POS_CERTIFICATION = "gpsPositionCertification";
        /**
         * Named with a suffix instead of the FIELD_ prefix, but used the same way; its value
         * matches the typeCompte field.
         */
        public static final String TYPE_COMPTE_FIELD = "typeCompte";
        public static final String FIELD_VIP = "vip";
        public static final String FIELD_PHOTOS = "photos";
        public static final String FIELD_DATE_MAJ = "dateMaj";
        public static final String FIELD_ORIGINAL = "original";
        public static final String FIELD_PROCURATION = "procuration";
        public static final String FIELD_ID_MANDATE = "idMandate";
    }

    /**
     * Stored with ENUM_STRING, so the column holds the constant's name; renaming an EtatDossier
     * constant changes what is written and what existing rows map back to. Constructors set it
     * through setEtat, which replaces null with INCOMPLET.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private EtatDossier etat;
    /**
     * Every new instance starts at GP, including the ones ORMLite creates before filling in a row;
     * the stored value then overwrites it.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private TypeCompte typeCompte = TypeCompte.GP;
    /**
     * generatedId means the database assigns the value on insert; until then it stays null, which
     * matters to setDossierMandate because that method compares this value with the mandate's
     * dossier id.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    /**
     * Stored as the Pays id in column country_id; foreignAutoRefresh makes ORMLite load the full
     * Pays when a Dossier is read, at the cost of an extra query for each referenced row.
     */
    @DatabaseField(columnName = "country_id", foreign = true, foreignAutoRefresh = true)
    private Pays pays;
    /**
     * Starts at 0; raised by incrementSynAutoNumber and compared with 5 by isUnderSyncLimit.
     */
    @DatabaseField
    private Integer synAutoNumber = 0;
    /**
     * Like the other send flags below, a primitive column that defaults to false; within this
     * class only its setter changes it.
     */
    @DatabaseField
    private boolean isFolderSent;
    @DatabaseField
    private boolean isMailSent;
    @DatabaseField
    private boolean isComplementSent;
    @DatabaseField
    private boolean isCountExistant;
    @DatabaseField
    private boolean subscriptionPJSent;
    @DatabaseField
    private boolean dataHorsPJSent;
    /**
     * Region, district, localite and commune are each stored as a foreign id in their own column
     * and auto-refreshed on read, the same way as pays.
     */
    @DatabaseField(columnName = "region", foreign = true, foreignAutoRefresh = true)
    private Region region;
    @DatabaseField(columnName = "district", foreign = true, foreignAutoRefresh = true)
    private District district;
    @DatabaseField(columnName = "localite", foreign = true, foreignAutoRefresh = true)
    private Localite localite;
    @DatabaseField(columnName = "commune", foreign = true, foreignAutoRefresh = true)
    private Commune commune;
    @DatabaseField
    private String imei;
    /**
     * Persisted next to imei; this class never compares the two values.
     */
    @DatabaseField
    private String confirmImei;
    /**
     * Wrapper Long, so a missing value reads back as null rather than zero.
     */
    @DatabaseField
    private Long iccid;
    @DatabaseField
    private String imsi;
    @DatabaseField
    private boolean isWithNumber;
    @DatabaseField
    private String statusNumber;
    @DatabaseField
    private String msaId;
    @DatabaseField
    private String operationID;
    @DatabaseField
    private String modeEnvoi;
    @DatabaseField
    private String nomPM;
    @DatabaseField
    private String stat;
    @DatabaseField
    private String nif;
    @DatabaseField
    private Date dateDerniereAction;
    @DatabaseField
    private Date dateChangementStatut;
    @DatabaseField
    private Date dateDelivranceID;
    @DatabaseField
    private Date dateExpirationID;
    @DatabaseField
    private boolean entiteMorale;
    /**
     * Not annotated, so ORMLite never persists or loads it; it stays null after construction or
     * after a database read until setDossierMandate is called, and toString checks for that null.
     */
    private DossierMandate dossierMandate;
    @DatabaseField
    private String activitePrincipale;

    @DatabaseField
    private String rcs;
    @DatabaseField
    private String banque;
    @DatabaseField
    private String numeroContact;

    @DatabaseField
    private String numeroAbonne;
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private TypeClient typeClient;
    @DatabaseField
    private boolean vip;
    @DatabaseField
    private String numeroPieceIdentite;
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private Civilite civilite;
    @DatabaseField
    private String nom;
    @DatabaseField
    private String prenoms;
    @DatabaseField
    private Date dateNaissance;
    @DatabaseField
    private String raisonSociale;
    @DatabaseField
    private String commentaire;
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private TypeAdresse typeAdresse;
    @DatabaseField
    private String adresse;
    @DatabaseField
    private String codePostal;
    @DatabaseField
    private String ville;
    @DatabaseField
    private String codePays;
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private SecteurActivite secteurActivite;
    @DatabaseField
    private Date dateCreation;
    @DatabaseField
    private Date dateDemandeEnvoi;
    @DatabaseField
    private Date dateEnvoi;
    @DatabaseField
    private Date dateCertification;
    @DatabaseField
    private Date dateMaj;
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private TypePieceIdentite typePieceIdentite;
    @DatabaseField
    private String email;
    /**
     * A single persisted description, separate from listeErreurs, which lives only in memory and
     * can hold many messages.
     */
    @DatabaseField
    private String errorDescription;
    /**
     * Stored as a raw byte array column; it may be null until getPhotos first replaces it with an
     * empty array.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] photos;

    /**
     * Wrapper Integer although getDossierType returns int, so a null here, from
     * setDossierType(Integer) or from a null column, makes that getter throw NullPointerException
     * on unboxing. The no-argument and ten-argument constructors set it to 1.
     */
    @DatabaseField
    private Integer dossierType;

    /**
     * The four GPS positions are kept as free-form strings; this class never parses or checks
     * them.
     */
    @DatabaseField
    private String gpsPositionCreation;
    @DatabaseField
    private String gpsPositionDemandeEnvoi;
    @DatabaseField
    private String gpsPositionEnvoi;
    @DatabaseField
    private String gpsPositionCertification;

    @DatabaseField
    private String grossisteDeRattachement;

    /**
     * original and procuration are set only by the 32-argument constructor or by their setters;
     * procuration also decides whether toString appends the mandate.
     */
    @DatabaseField
    private boolean original;

    @DatabaseField
    private boolean procuration;

    /**
     * Liste temporaire des messages d'erreurs éventuels rencontrés
     */
    private List listeErreurs = new ArrayList<>();
    /**
     * Not annotated, so never persisted; it marks only the in-memory instance and defaults to
     * false.
     */
    private boolean isFromFragment;

    /**
     * ORMLite needs a no-argument constructor to create an object before copying a row's columns
     * into it. This one goes through the ten-argument constructor, so a new instance gets state
     * INCOMPLET (null is replaced by setEtat), empty prenoms, nom, numeroAbonne and commentaire,
     * dateCreation set to now, dossierType 1 and an empty grossisteDeRattachement. Values read
     * from a row then overwrite these.
     */
    public Dossier() {
        this(null, null, "", "", "", "", new Date(),
                null, null, null);
    }

    /**
     * Ajout d'une erreur à cette instance de dossier
     *
     * @param erreur Description de l'erreur
     */
    public void ajouterErreur(String erreur) {
        // Null is ignored, so this method never adds a null entry to the list.
        if (erreur != null) {
            listeErreurs.add(erreur);
        }
    }

    /**
     * Effacer les prenoms
     */
    public void clearPrenom() {
        // Sets the empty string directly; going through setPrenoms would instead copy nom into
        // prenoms, because that setter replaces empty input with nom.
        prenoms = "";
    }
    /**
     * Makes a shallow copy through Object.clone, then gives the six Date fields below their own
     * copies, so changing one dossier's dates in place does not change the other's.
     */
    @Override
    public Object clone() {
        try {
            // Copies every field reference as is. The photos array, the error list, the mandate,
            // the localisation objects and the four dates not handled below (dateDerniereAction,
            // dateChangementStatut, dateDelivranceID, dateExpirationID) stay shared with the
            // original, so mutating them through one object is visible through the other.
            Dossier dossier = (Dossier) super.clone();
            // Each date is cloned only when non-null; a null date stays null in the copy.
            dossier.dateNaissance = dateNaissance == null ? null : (Date) dateNaissance.clone();
            dossier.dateCreation = dateCreation == null ? null : (Date) dateCreation.clone();
            dossier.dateDemandeEnvoi = dateDemandeEnvoi == null ? null : (Date) dateDemandeEnvoi.clone();
            dossier.dateEnvoi = dateEnvoi == null ? null : (Date) dateEnvoi.clone();
            dossier.dateCertification = dateCertification == null ? null : (Date) dateCertification.clone();
            dossier.dateMaj = dateMaj == null ? null : (Date) dateMaj.clone();
            return dossier;
        } catch (CloneNotSupportedException e) {
            // Dossier implements Cloneable, so Object.clone does not throw here; the wrapping only
            // satisfies the checked exception.
            throw new RuntimeException(e); // cannot happen
        }
    }

    public String getActivitePrincipale() {
        return activitePrincipale;
    }

    public String getAdresse() {
        return adresse;
    }

    public String getBanque() {
        return banque;
    }

    public Civilite getCivilite() {
        return civilite;
    }

    public String getCodePays() {
        return codePays;
    }


    public String getCodePostal() {
        return codePostal;
    }

    public String getCommentaire() {
        return commentaire;
    }

    public Commune getCommune() {return commune;}

    public String getConfirmImei() {
        return confirmImei;
    }

    public Date getDateCertification() {
        return dateCertification;
    }

    public Date getDateChangementStatut() {
        return dateChangementStatut;
    }

    public Date getDateCreation() {
        return dateCreation;
    }

    public Date getDateDelivranceID() {
        return dateDelivranceID;
    }

    public Date getDateDemandeEnvoi() {
        return dateDemandeEnvoi;
    }

    public Date getDateDerniereAction() {
        return dateDerniereAction;
    }

    public Date getDateEnvoi() {
        return dateEnvoi;
    }

    public Date getDateExpirationID() {
        return dateExpirationID;
    }

    public Date getDateMaj() {
        return dateMaj;
    }

    public Date getDateNaissance() {
        return dateNaissance;
    }

    public District getDistrict() {
        return district;
    }

    public DossierMandate getDossierMandate() {
        return dossierMandate;
    }

    /**
     * Unboxes the Integer field. It returns the stored number, for example 1 for an instance built
     * by the no-argument constructor, and throws NullPointerException if dossierType holds null.
     */
    public int getDossierType() {
        return dossierType;
    }

    public String getEmail() {
        return email;
    }

    public final String getErrorDescription() {
        return errorDescription;
    }

    public EtatDossier getEtat() {
        return etat;
    }

    public final String getGpsPositionCertification() {
        return gpsPositionCertification;
    }

    public final String getGpsPositionCreation() {
        return gpsPositionCreation;
    }

    public final String getGpsPositionDemandeEnvoi() {
        return gpsPositionDemandeEnvoi;
    }

    public final String getGpsPositionEnvoi() {
        return gpsPositionEnvoi;
    }

    /**
     * Returns the empty string for instances built by the constructors that chain to the
     * 30-argument one, and null for the 32-argument constructor, which does not assign this field.
     */
    public String getGrossisteDeRattachement() {
        return this.grossisteDeRattachement;
    }

    public Long getIccid() {
        return iccid;
    }

    public Integer getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    /**
     * Returns the live list, not a copy: callers can add to it or clear it directly, and a
     * reference kept across resetErrors still points to the old list.
     */
    public List getListeErreurs() {
        return listeErreurs;
    }

    public Localite getLocalite() {
        return localite;
    }

    public String getModeEnvoi() {
        return modeEnvoi;
    }

    public String getMsaId() {
        return msaId;
    }

    public String getNif() {
        return nif;
    }

    public String getNom() {
        return nom;
    }

    public String getNomPM() {
        return nomPM;
    }

    public String getNumeroAbonne() {
        return numeroAbonne;
    }

    public String getNumeroContact() {
        return numeroContact;
    }

    public String getNumeroPieceIdentite() {
        return numeroPieceIdentite;
    }

    public String getOperationID() {
        return operationID;
    }

    public Pays getPays() { return pays;  }

    /**
     * Récupérer les photos jointes du dossier
     *
     * @return Les photos sous forme d'un tableau de bytes, vide si aucune
     */
    public byte[] getPhotos() {
        // Replaces a null array with an empty one and stores it in the field, so this method never
        // returns null, and later reads, toString included, see that same empty array.
        if (photos == null) {
            photos = new byte[0];
        }
        return photos;
    }

    public String getPrenoms() {
        return prenoms;
    }

    public String getRaisonSociale() {
        return raisonSociale;
    }

    public String getRcs() {
        return rcs;
    }

    public Region getRegion() {return region;}

    public SecteurActivite getSecteurActivite() {
        return secteurActivite;
    }

    public String getStat() {
        return stat;
    }

    public String getStatusNumber() {
        return statusNumber;
    }

    public Integer getSynAutoNumber() {
        return synAutoNumber;
    }

    public TypeAdresse getTypeAdresse() {
        return typeAdresse;
    }

    public TypeClient getTypeClient() {
        return typeClient;
    }

    public TypeCompte getTypeCompte() {
        return typeCompte;
    }

    public TypePieceIdentite getTypePieceIdentite() {
        return typePieceIdentite;
    }

    public String getVille() {
        return ville;
    }

    /**
     * Incrémenter le nombre de synchronisation automatique
     */
    public void incrementSynAutoNumber() {
        // synAutoNumber is an Integer, so this unboxes it; it must not have been set to null
        // through setSynAutoNumber, or the increment throws NullPointerException. Each call moves
        // the counter one step toward the limit of 5 checked in isUnderSyncLimit.
        synAutoNumber++;
    }

    /**
     * Information indiquant si le complément de dossier a été
     * envoyé
     *
     * @return true Si OK, false sinon
     */
    public boolean isComplementSent() {
        return isComplementSent;
    }

    public boolean isCountExistant() {
        return isCountExistant;
    }

    public boolean isDataHorsPJSent() {
        return dataHorsPJSent;
    }

    /**
     * Information indiquant si le dossier est une entité morale
     *
     * @return true Si entité morale, false sinon
     */
    public boolean isEntiteMorale() {
        return entiteMorale;
    }

    /**
     * @return true si le dossier est envoyé,
     * false sinon
     */
    public boolean isFolderSent() {
        return isFolderSent;
    }

    public boolean isFromFragment() {
        return isFromFragment;
    }

    /**
     * Information indiquant si le dossier a été correctement envoyé
     *
     * @return true pour le succès, false sinon
     */
    public boolean isMailSent() {
        return isMailSent;
    }

    public boolean isOriginal() {
        return original;
    }

    public boolean isProcuration() {
        return procuration;
    }

    public boolean isSubscriptionPJSent() {
        return subscriptionPJSent;
    }

    /**
     * Tester si le dossier a dépassé le
     * nombre autorisé de synchronisation
     *
     * @return true si sous seuil, false sinon
     */
    public boolean isUnderSyncLimit() {
        // True only while fewer than five automatic syncs have been counted: counts 0 to 4 give
        // true, 5 or more give false.
        return synAutoNumber < 5;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isWithNumber() {
        return isWithNumber;
    }

    /**
     * Reset des messages d'erreur
     */
    public void resetErrors() {
        // Replaces the list instead of clearing it, so a list obtained earlier from
        // getListeErreurs keeps its old messages and does not see later ajouterErreur calls. The
        // new list is a raw ArrayList, matching the raw field type.
        listeErreurs = new ArrayList();
    }

    /**
     * Resetter le nombre de synchronisation automatique
     */
    public void resetSynAutoNumber() {
        // Back to 0, so isUnderSyncLimit returns true again and five more incrementSynAutoNumber
        // calls are needed before it turns false.
        synAutoNumber = 0;
    }

    public void setActivitePrincipale(String activitePrincipale) {
        this.activitePrincipale = activitePrincipale;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public void setBanque(String banque) {
        this.banque = banque;
    }

    public void setCivilite(Civilite civilite) {
        this.civilite = civilite;
    }

    public void setCodePays(String codePays) {this.codePays = codePays;}

    public void setCodePostal(String codePostal) {
        this.codePostal = codePostal;
    }

    /**
     * Ajouter un commentaire à ce dossier
     *
     * @param commentaire Le commentaire à ajouter
     */
    public void setCommentaire(String commentaire) {
        // Replaces any previous commentaire rather than appending to it; null is accepted as is.
        this.commentaire = commentaire;
    }

    public void setCommune(Commune commune) {this.commune = commune;}

    /**
     * Fixer cette option pour indiquer si le complément de dossier
     * a été correctement envoyé
     *
     * @param isComplementSent true si ok, false sinon
     */
    public void setComplementSent(boolean isComplementSent) {
        this.isComplementSent = isComplementSent;
    }

    /**
     * Confirmation de l'imei donné en saisie
     *
     * @param confirmImei Le nouvel imei de confirmation
     */
    public void setConfirmImei(String confirmImei) {
        this.confirmImei = confirmImei;
    }

    public void setCountExistant(boolean isCountExistant) {
        this.isCountExistant = isCountExistant;
    }

    public void setDataHorsPJSent(boolean dataHorsPJSent) {
        this.dataHorsPJSent = dataHorsPJSent;
    }

    public void setDateCertification(Date dateCertification) {
        this.dateCertification = dateCertification;
    }

    public void setDateChangementStatut(Date dateChangementStatut) {
        this.dateChangementStatut = dateChangementStatut;
    }

    /**
     * Changer la date de création du dossier
     *
     * @param dateCreation La nouvelle date de création du dossier
     */
    public void setDateCreation(Date dateCreation) {
        this.dateCreation = dateCreation;
    }

    public void setDateDelivranceID(Date dateDelivranceID) {
        this.dateDelivranceID = dateDelivranceID;
    }

    /**
     * Changer la date de demande d'envoi du dossier
     *
     * @param dateDemandeEnvoi La nouvelle date de demande d'envoi du dossier
     */
    public void setDateDemandeEnvoi(Date dateDemandeEnvoi) {
        this.dateDemandeEnvoi = dateDemandeEnvoi;
    }

    public void setDateDerniereAction(Date dateDerniereAction) {
        this.dateDerniereAction = dateDerniereAction;
    }

    public void setDateEnvoi(Date dateEnvoi) {this.dateEnvoi = dateEnvoi;}

    public void setDateExpirationID(Date dateExpirationID) {
        this.dateExpirationID = dateExpirationID;
    }

    public void setDateMaj(Date dateMaj) {
        this.dateMaj = dateMaj;
    }

    /**
     * Changer la date de naissance du dossier
     *
     * @param dateNaissance La nouvelle date de naissance du dossier
     */
    public void setDateNaissance(Date dateNaissance) {
        this.dateNaissance = dateNaissance;
    }

    public void setDistrict(District district) {
        this.district = district;
    }

    public void setDossierMandate(final DossierMandate _dossierMandate) {
        // Keeps the given mandate only when it is non-null and its getIdDossier() equals this
        // dossier's id under Objects.equals. Example: a dossier with id 7 keeps a mandate whose
        // getIdDossier() is 7, while null or a mandate for another id installs a new one. Because
        // Objects.equals(null, null) is true, an unsaved dossier whose id is still null keeps a
        // mandate whose dossier id is also null. After any call the field is non-null.
        if (_dossierMandate == null || !java.util.Objects.equals(_dossierMandate.getIdDossier(), this.getId())) {
            // The replacement is a new default-constructed mandate marked original; the argument,
            // if any, is discarded.
            this.dossierMandate = new DossierMandate();
            dossierMandate.setOriginal(true);
        } else {
            // Stores the caller's instance itself, so later changes made to it are seen through
            // getDossierMandate.
            this.dossierMandate = _dossierMandate;
        }
    }

    /**
     * Boxed overload that accepts null, which later makes getDossierType throw. A call with an int
     * argument resolves to setDossierType(int) instead; both overloads write the same field.
     */
    public void setDossierType(Integer _numero) {this.dossierType = _numero;}

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Fixer cette option pour indiquer si le dossier
     * est une entité morale ou non
     *
     * @param entiteMorale true si entité morale, false sinon
     */
    public void setEntiteMorale(boolean entiteMorale) {
        this.entiteMorale = entiteMorale;
    }

    /**
     * Ajouter une description d'erreur si besoin est
     *
     * @param errorDescription La description d'erreur à ajouter
     */
    public final void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    /**
     * Changer l'état actuel du dossier
     *
     * @param etat Le nouvel état du dossier
     */
    public final void setEtat(EtatDossier etat) {
        // Null becomes INCOMPLET, so a dossier built through any constructor starts with a
        // non-null state. Every constructor calls this method, and because it is final, subclasses
        // cannot change what runs during construction.
        this.etat = etat == null ? EtatDossier.INCOMPLET : etat;
    }

    public void setFolderSent(boolean isFolderSent) {
        this.isFolderSent = isFolderSent;
    }

    public void setFromFragment(boolean isFromFragment) {
        this.isFromFragment = isFromFragment;
    }

    /**
     * Fixer la position GPS de lieu de certification du dossier
     *
     * @param gpsPositionCertification La nouvelle position GPS de lieu de certification du dossier
     */
    public final void setGpsPositionCertification(String gpsPositionCertification) {
        this.gpsPositionCertification = gpsPositionCertification;
    }

    /**
     * Fixer la position GPS de lieu de création du dossier
     *
     * @param gpsPositionCreation La nouvelle position GPS de lieu de création du dossier
     */
    public final void setGpsPositionCreation(String gpsPositionCreation) {
        this.gpsPositionCreation = gpsPositionCreation;
    }

    /**
     * Fixer la position GPS de lieu de demande d'envoi du dossier
     *
     * @param gpsPositionDemandeEnvoi La nouvelle position GPS de lieu de demande d'envoi du dossier
     */
    public final void setGpsPositionDemandeEnvoi(String gpsPositionDemandeEnvoi) {
        this.gpsPositionDemandeEnvoi = gpsPositionDemandeEnvoi;
    }

    /**
     * Fixer la position GPS de lieu d'envoi du dossier
     *
     * @param gpsPositionEnvoi La nouvelle position GPS de lieu d'envoi du dossier
     */
    public final void setGpsPositionEnvoi(String gpsPositionEnvoi) {
        this.gpsPositionEnvoi = gpsPositionEnvoi;
    }

    public void setGrossisteDeRattachement(String grossisteDeRattachement) {
        this.grossisteDeRattachement = grossisteDeRattachement;
    }

    public void setIccid(Long iccid) {
        this.iccid = iccid;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Fixer l'imei du dossier
     *
     * @param imei Le nouvel imei du dossier
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setLocalite(Localite localite) { this.localite = localite; }

    /**
     * Fixer cette option pour indiquer si le dossier a été correctement
     * envoyé
     *
     * @param isMailSent true si ok, false sinon
     */
    public void setMailSent(boolean isMailSent) {
        this.isMailSent = isMailSent;
    }

    public void setModeEnvoi(String modeEnvoi) {
        this.modeEnvoi = modeEnvoi;
    }

    public void setMsaId(String msaId) {
        this.msaId = msaId;
    }

    public void setNif(String nif) {
        this.nif = nif;
    }

    /**
     * Ajout du nom du client
     *
     * @param nom Le nom du client
     */
    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setNomPM(String nomPM) {
        this.nomPM = nomPM;
    }

    public void setNumeroAbonne(String numeroAbonne) {
        this.numeroAbonne = numeroAbonne;
    }

    public void setNumeroContact(String numeroContact) {
        this.numeroContact = numeroContact;
    }

    public void setNumeroPieceIdentite(String numeroPieceIdentite) {
        this.numeroPieceIdentite = numeroPieceIdentite;
    }

    public void setOperationID(String operationID) {
        this.operationID = operationID;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public void setPays(Pays pays) { this.pays = pays; }

    /**
     * Fixer les photos jointes du dossier
     *
     * @param photos Les photos à joindre au dossier
     */
    public void setPhotos(byte[] photos) {
        this.photos = photos;
    }

    /**
     * @param prenoms Le prénom du client; le nom est repris si vide
     */
    public void setPrenoms(String prenoms) {
        // Null or empty input copies the current nom, so setNom should run first. With nom "N",
        // setPrenoms("") leaves prenoms as "N"; if nom is still null, prenoms becomes null.
        // Constructors assign prenoms directly and skip this rule.
        if (prenoms != null && !prenoms.isEmpty()) {
            this.prenoms = prenoms;
        } else {
            this.prenoms = getNom();
        }
    }

    public void setProcuration(boolean procuration) {
        this.procuration = procuration;
    }

    public void setRaisonSociale(String raisonSociale) {
        this.raisonSociale = raisonSociale;
    }

    public void setRcs(String rcs) {
        this.rcs = rcs;
    }

    public void setRegion(Region region) { this.region = region; }

    public void setSecteurActivite(SecteurActivite secteurActivite) {
        this.secteurActivite = secteurActivite;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public void setStatusNumber(String statusNumber) {
        this.statusNumber = statusNumber;
    }

    /**
     * Fixer cette option pour indiquer si la subscription PJ
     * a été correctement envoyée
     *
     * @param subscriptionPJSent true si ok, false sinon
     */
    public void setSubscriptionPJSent(boolean subscriptionPJSent) {
        this.subscriptionPJSent = subscriptionPJSent;
    }

    /**
     * Accepts null, and a null counter makes both incrementSynAutoNumber and isUnderSyncLimit
     * throw NullPointerException when they unbox it.
     */
    public void setSynAutoNumber(Integer synAutoNumber) {
        this.synAutoNumber = synAutoNumber;
    }

    public void setTypeAdresse(TypeAdresse typeAdresse) {
        this.typeAdresse = typeAdresse;
    }

    public void setTypeClient(TypeClient typeClient) {
        this.typeClient = typeClient;
    }

    public void setTypeCompte(TypeCompte typeCompte) {
        this.typeCompte = typeCompte;
    }

    public void setTypePieceIdentite(TypePieceIdentite typePieceIdentite) {
        this.typePieceIdentite = typePieceIdentite;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setWithNumber(boolean isWithNumber) {
        this.isWithNumber = isWithNumber;
    }

    @Override
    public String toString() {
        // With procuration set and a mandate present, the same field list is followed by " =====>
        // " and the mandate's own toString; otherwise the mandate is left out. Both forms print
        // only some of the fields (imei, iccid, typeCompte and the send flags are absent), and
        // photos prints the array's type and identity hash rather than its bytes, as Java does for
        // arrays.
        if (isProcuration() && getDossierMandate() != null)
            return "Dossier [id=" + id + ", numeroAbonne=" + numeroAbonne + ", vip=" + vip
                    + ", numeroPieceIdentite=" + numeroPieceIdentite + ", civilite=" + civilite
                    + ", nom=" + nom + ", prenoms=" + prenoms + ", dateNaissance=" + dateNaissance
                    + ", raisonSociale=" + raisonSociale + ", typeAdresse=" + typeAdresse
                    + ", adresse=" + adresse + ", codePostal=" + codePostal + ", ville=" + ville
                    + ", commentaire=" + commentaire + ", codePays=" + codePays
                    + ", dateCreation=" + dateCreation + ", dateDemandeEnvoi=" + dateDemandeEnvoi
                    + ", dateEnvoi=" + dateEnvoi + ", dateCertification=" + dateCertification
                    + ", dateMaj=" + dateMaj + ", gpsPositionCreation=" + gpsPositionCreation
                    + ", gpsPositionDemandeEnvoi=" + gpsPositionDemandeEnvoi
                    + ", gpsPositionEnvoi=" + gpsPositionEnvoi + ", gpsPositionCertification="
                    + gpsPositionCertification + ", typeClient=" + typeClient + ", typePieceIdentite="
                    + typePieceIdentite + ", etat=" + etat + ", secteurActivite=" + secteurActivite
                    + ", email=" + email+ ", errorDescription =" + errorDescription+ ", photos ="+photos
                    + ", dossierType ="+dossierType + ", original ="+original
                    + ", procuration ="+procuration + "] =====> " + getDossierMandate();
        else
            return "Dossier [id=" + id + ", numeroAbonne=" + numeroAbonne + ", vip=" + vip
                    + ", numeroPieceIdentite=" + numeroPieceIdentite + ", civilite=" + civilite
                    + ", nom=" + nom + ", prenoms=" + prenoms + ", dateNaissance=" + dateNaissance
                    + ", raisonSociale=" + raisonSociale + ", typeAdresse=" + typeAdresse
                    + ", adresse=" + adresse + ", codePostal=" + codePostal + ", ville=" + ville
                    + ", commentaire=" + commentaire + ", codePays=" + codePays
                    + ", dateCreation=" + dateCreation + ", dateDemandeEnvoi=" + dateDemandeEnvoi
                    + ", dateEnvoi=" + dateEnvoi + ", dateCertification=" + dateCertification
                    + ", dateMaj=" + dateMaj + ", gpsPositionCreation=" + gpsPositionCreation
                    + ", gpsPositionDemandeEnvoi=" + gpsPositionDemandeEnvoi
                    + ", gpsPositionEnvoi=" + gpsPositionEnvoi + ", gpsPositionCertification="
                    + gpsPositionCertification + ", typeClient=" + typeClient + ", typePieceIdentite="
                    + typePieceIdentite + ", etat=" + etat + ", secteurActivite=" + secteurActivite
                    + ", email=" + email+ ", errorDescription =" + errorDescription+ ", photos ="+photos
                    +", dossierType ="+dossierType + ", original ="+original
                    + ", procuration ="+procuration + "]";
    }

    /**
     * Nouvelle instance de dossier
     *
     * @param etatDossier L'état du dossier
     * @param civilite La civilité du client
     * @param prenoms Le prénom du client
     * @param nom Le nom du client
     * @param dateCreation La date de création du dossier
     */
    public Dossier(final EtatDossier etatDossier,
                   final Civilite civilite,
                   final String prenoms,
                   final String nom,
                   final String numeroAbonne,
                   final String commentaire,
                   final Date dateCreation,
                   final Date dateDemandeEnvoi,
                   final Date dateEnvoi,
                   final Date dateCertification) {
        // Fills the remaining twenty parameters of the 30-argument constructor: vip false, the
        // eighteen other optional values null, and typeDossier 1.
        this(etatDossier, civilite, prenoms, nom, numeroAbonne, commentaire,
                dateCreation, dateDemandeEnvoi, dateEnvoi, dateCertification,
                false, null, null, null,
                null, null, null, null,
                null, null, null, null, null, null,
                null, null, null, null,
                null, 1);
    }

    /**
     * Primitive overload chosen for int arguments; the value is boxed into the Integer field, so
     * this overload never stores null.
     */
    public void setDossierType(int _type) {
        this.dossierType = _type;
    }

    public Dossier(final EtatDossier etatDossier,
                   final Civilite civilite,
                   final String prenoms,
                   final String nom,
                   final String numeroAbonne,
                   final String commentaire,
                   final Date dateCreation,
                   final Date dateDemandeEnvoi,
                   final Date dateEnvoi,
                   final Date dateCertification,
                   final boolean vip,
                   final String numeroPieceIdentite,
                   final Date dateNaissance,
                   final String raisonSociale,
                   final TypeAdresse typeAdresse,
                   final String adresse,
                   final String codePostal,
                   final String ville,
                   final String codePays,
                   final SecteurActivite secteurActivite,
                   final String activitePrincipale,
                   final String rcs,
                   final String banque,
                   final String numeroContact,
                   final String email,
                   final TypeClient typeClient,
                   final TypePieceIdentite typePieceIdentite,
                   final String errorDescription,
                   final byte[] photos,
                   final int typeDossier) {

        // Assigns every parameter except etatDossier straight to its field. Fields with no
        // parameter keep their initializers or defaults: typeCompte GP, synAutoNumber 0, the send
        // flags false, and original and procuration false.
        this.activitePrincipale = activitePrincipale;
        this.rcs = rcs;
        this.banque = banque;
        this.numeroContact = numeroContact;
        this.numeroAbonne = numeroAbonne;
        this.typeClient = typeClient;
        this.vip = vip;
        this.numeroPieceIdentite = numeroPieceIdentite;
        this.civilite = civilite;
        this.nom = nom;
        // Assigned directly, so an empty prenoms stays empty here instead of copying nom as
        // setPrenoms would.
        this.prenoms = prenoms;
        this.dateNaissance = dateNaissance;
        this.raisonSociale = raisonSociale;
        this.typeAdresse = typeAdresse;
        this.adresse = adresse;
        this.codePostal = codePostal;
        this.ville = ville;
        this.commentaire = commentaire;
        this.codePays = codePays;
        this.secteurActivite = secteurActivite;
        this.email = email;
        // Dates are stored as passed, not copied, so the caller's Date objects stay shared until
        // clone or a setter replaces them.
        this.dateCreation = dateCreation;
        this.dateDemandeEnvoi = dateDemandeEnvoi;
        this.dateEnvoi = dateEnvoi;
        this.dateCertification = dateCertification;
        this.typePieceIdentite = typePieceIdentite;
        // Goes through setEtat so that a null etatDossier becomes INCOMPLET.
        this.setEtat(etatDossier);
        this.errorDescription = errorDescription;
        // The array is stored as passed, not copied, so later changes by the caller show through
        // this dossier; a null array is replaced later by getPhotos.
        this.photos = photos;
        this.dossierType = typeDossier;
        // Of the constructors, only this one sets grossisteDeRattachement, to the empty string;
        // the 32-argument constructor leaves it null.
        this.grossisteDeRattachement = "";
    }

    public Dossier(final EtatDossier etatDossier,
                   final Civilite civilite,
                   final String prenoms,
                   final String nom,
                   final String numeroAbonne,
                   final String commentaire,
                   final Date dateCreation,
                   final Date dateDemandeEnvoi,
                   final Date dateEnvoi,
                   final Date dateCertification,
                   final boolean vip,
                   final String numeroPieceIdentite,
                   final Date dateNaissance,
                   final String raisonSociale,
                   final TypeAdresse typeAdresse,
                   final String adresse,
                   final String codePostal,
                   final String ville,
                   final String codePays,
                   final SecteurActivite secteurActivite,
                   final String activitePrincipale,
                   final String rcs,
                   final String banque,
                   final String numeroContact,
                   final String email,
                   final TypeClient typeClient,
                   final TypePieceIdentite typePieceIdentite,
                   final String errorDescription,
                   final byte[] photos,
                   final int typeDossier,
                   final boolean original,
                   final boolean procuration) {

        // Performs the same assignments as the 30-argument constructor plus original and
        // procuration. It does not chain to that constructor, so grossisteDeRattachement is not
        // set and stays null.
        this.numeroAbonne = numeroAbonne;
        this.activitePrincipale = activitePrincipale;
        this.rcs = rcs;
        this.banque = banque;
        this.numeroContact = numeroContact;
        this.typeClient = typeClient;
        this.vip = vip;
        this.numeroPieceIdentite = numeroPieceIdentite;
        this.civilite = civilite;
        this.nom = nom;
        this.prenoms = prenoms;
        this.dateNaissance = dateNaissance;
        this.raisonSociale = raisonSociale;
        this.typeAdresse = typeAdresse;
        this.adresse = adresse;
        this.codePostal = codePostal;
        this.ville = ville;
        this.commentaire = commentaire;
        this.codePays = codePays;
        this.secteurActivite = secteurActivite;
        this.email = email;
        this.dateCreation = dateCreation;
        this.dateDemandeEnvoi = dateDemandeEnvoi;
        this.dateEnvoi = dateEnvoi;
        this.dateCertification = dateCertification;
        this.typePieceIdentite = typePieceIdentite;
        // setEtat again turns a null state into INCOMPLET.
        this.setEtat(etatDossier);
        this.errorDescription = errorDescription;
        this.photos = photos;
        this.dossierType = typeDossier;
        // These two fields are the only additions over the 30-argument version; setting
        // procuration to true here makes toString append the mandate once setDossierMandate has
        // given it one.
        this.original = original;
        this.procuration = procuration;
    }
}
