package mg.telma.msamada.dao;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.j256.ormlite.cipher.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;

import mg.telma.msamada.MSAMadaApplication;
import mg.telma.msamada.MsaManager;
import mg.telma.msamada.PhotoActivity;
import mg.telma.msamada.bean.Civilite;
import mg.telma.msamada.bean.ControlePieceIdentite;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.DossierMandate;
import mg.telma.msamada.bean.SecteurActivite;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.localisation.Commune;
import mg.telma.msamada.bean.localisation.District;
import mg.telma.msamada.bean.localisation.Localite;
import mg.telma.msamada.bean.localisation.Pays;
import mg.telma.msamada.bean.localisation.Region;
import mg.telma.msamada.bean.localisation.SyncLocality;
import mg.telma.msamada.bean.photo.TypePhoto;
import mg.telma.msamada.util.PhotoUtils;
import mg.telma.msamada.util.Utilitaire;

import net.sqlcipher.database.SQLiteDatabase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link OrmLiteSqliteOpenHelper} pour un accès crypté à la base de données SQL Cipher
 */

public class SecureDBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Each DAO field is created by its getter on first use and then cached. close() resets most of
     * them so the next getter call fetches a new one.
     */
    private Dao<Commune, Integer> communeDao;

    private Dao<ControlePieceIdentite, Integer> controlePieceIdentiteDao;

    private Dao<Dossier, Integer> dossierDao;

    private Dao<DossierMandate, Integer> dossierMandateDao;

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final Context context;

    private Dao<Pays, Integer> paysDao;

    private Dao<Region, Integer> regionDao;
    private Dao<District, Integer> districtDao;

    private Dao<Localite, Integer> localiteDao;

    private Dao<SyncLocality, Integer> syncLocalityDao;

    private RuntimeExceptionDao<Dossier, Integer> dossierRuntimeDao;

    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 18;

    /**
     * Doit être public pour pouvoir être instancié par réflexion
     */
    @Keep
    public SecureDBHelper(Context context_) {
        // The file name and DATABASE_VERSION decide which SQLCipher file opens and whether
        // onCreate or onUpgrade runs. The context must be the MSAMadaApplication instance, because
        // getPassword casts it.
        super(context_, "smvola.db", null, DATABASE_VERSION);
        this.context = context_;
    }


    /**
     * Tables are created if missing and then emptied, so every call starts from empty tables
     * before the populate calls run. SyncLocality is emptied but not populated here. A
     * DaoException from the populate calls reaches the caller.
     */
    private void initReferenceTables(ConnectionSource cs) throws SQLException, DaoException {

        TableUtils.createTableIfNotExists(cs, Pays.class);
        TableUtils.createTableIfNotExists(cs, Region.class);
        TableUtils.createTableIfNotExists(cs, District.class);
        TableUtils.createTableIfNotExists(cs, Commune.class);
        TableUtils.createTableIfNotExists(cs, Localite.class);
        TableUtils.createTableIfNotExists(cs, SyncLocality.class);

        TableUtils.clearTable(cs, Pays.class);
        TableUtils.clearTable(cs, Region.class);
        TableUtils.clearTable(cs, District.class);
        TableUtils.clearTable(cs, Commune.class);
        TableUtils.clearTable(cs, Localite.class);
        TableUtils.clearTable(cs, SyncLocality.class);

        Utilitaire.populateCountryList(context);
        Utilitaire.populateRegionList(context);
        Utilitaire.populateLocaliteList(context);
        Utilitaire.populateDistrictList(context);
        Utilitaire.populateCommuneList(context);
    }


    /**
     * Accéder au DAO de commune
     *
     * @return {@link #communeDao}
     * @throws SQLException en cas d'erreur SQL
     */
    public Dao<Commune, Integer> getCommuneDao() throws SQLException {
        // The first call creates the DAO, and later calls return the same one until close() resets
        // the field.
        if (null == communeDao) {
            communeDao = getDao(Commune.class);
        }

        return communeDao;
    }

    /**
     * Accéder au DAO de ControlePieceIdentite
     *
     * @return {@link #controlePieceIdentiteDao}
     * @throws SQLException en cas d'erreur SQL
     */
    public Dao<ControlePieceIdentite, Integer> getControlePieceIdentiteDao() throws SQLException {
        if (null == controlePieceIdentiteDao) {
            controlePieceIdentiteDao = getDao(ControlePieceIdentite.class);
        }

        return controlePieceIdentiteDao;
    }

    /**
     * Accéder au DAO de Dossier
     *
     * @return {@link #dossierDao}
     * @throws SQLException en cas d'erreur SQL
     */
    public Dao<Dossier, Integer> getDossierDao() throws SQLException {
        if (null == dossierDao) {
            dossierDao = getDao(Dossier.class);
        }

        return dossierDao;
    }

    /**
     * Nettoyer le cache des DAO {@link #dossierDao}, {@link #dossierMandateDao}, {@link #paysDao}, {@link #regionDao}
     * {@link #communeDao}, {@link #localiteDao}
     */
    @Override
    public void close() {
        // controlePieceIdentiteDao and syncLocalityDao are not reset here, so they keep their
        // cached DAO across close().
        dossierRuntimeDao = null;
        dossierDao = null;
        dossierMandateDao = null;
        paysDao = null;
        regionDao = null;
        districtDao = null;
        communeDao = null;
        localiteDao = null;

        logger.debug("MSA Close SecureDBHelper");
    }

    public Dao<District, Integer> getDistrictDao() throws SQLException {
        if (null == districtDao) {
            districtDao = getDao(District.class);
        }

        return districtDao;
    }

    public Dao<Localite, Integer> getLocaliteDao() throws SQLException {
        if (null == localiteDao) {
            localiteDao = getDao(Localite.class);
        }

        return localiteDao;
    }

    /**
     * Accéder au DAO de dossier de mandate
     *
     * @return {@link #dossierMandateDao}
     * @throws SQLException en cas d'erreur SQL
     */
    public Dao<DossierMandate, Integer> getDossierMandateDao() throws SQLException {
        if (null == dossierMandateDao) {
            dossierMandateDao = getDao(DossierMandate.class);
        }

        return dossierMandateDao;
    }

    /**
     * Accéder au DAO de Pays
     *
     * @return {@link #paysDao}
     * @throws SQLException en cas d'erreur SQL
     */
    public Dao<Pays, Integer> getPaysDao() throws SQLException {
        if (null == paysDao) {
            paysDao = getDao(Pays.class);
        }

        return paysDao;
    }

    /**
     * Mot de passe pour crypter le base de données via SQL Cipher
     */
    @Override
    protected String getPassword() {
        // Throws ClassCastException if the helper was built with any other context. The same
        // password must come back on every open, or SQLCipher cannot read the existing file.
        return ((MSAMadaApplication) context).getDatabasePassword();
    }


    /**
     * Accéder au DAO de Region
     *
     * @return {@link #regionDao}
     * @throws SQLException en cas d'erreur SQL
     */
    public Dao<Region, Integer> getRegionDao() throws SQLException {
        if (null == regionDao) {
            regionDao = getDao(Region.class);
        }

        return regionDao;
    }

    public Dao<SyncLocality, Integer> getSyncLocalityDao() throws SQLException {
        if (null == syncLocalityDao) {
            syncLocalityDao = getDao(SyncLocality.class);
        }

        return syncLocalityDao;
    }

    /**
     * Créer les tables. Cette méthode est appelée par OrmLite quand la table doit être créée
     * suivant la version de la base de données.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i(SecureDBHelper.class.getName(), "onCreate");
            try {

                // Only the dossier tables are created here. The location reference tables come
                // from initReferenceTables.
                TableUtils.createTable(connectionSource, Dossier.class);
                TableUtils.createTable(connectionSource, DossierMandate.class);
                TableUtils.createTable(connectionSource, ControlePieceIdentite.class);

                //initialize(des valeurs par défaut) pour le Pays, Ville, Region et Commune
                initReferenceTables(connectionSource);

            } catch (DaoException e) {
                // A DaoException from the reference data is only printed and the database stays
                // created, while an SQLException aborts creation with a RuntimeException.
                e.printStackTrace();
            }

        } catch (SQLException e) {
            Log.e(SecureDBHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Cette méthode est appelée quand la version de la base est différente
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldDBVersion, int newAppVersion) {
        // Every block above oldDBVersion runs in ascending order, so a database at version 3
        // applies the blocks for 4 through 18 in one pass. Raising DATABASE_VERSION needs a
        // matching new block here. All steps share one transaction: if any step throws,
        // setTransactionSuccessful is skipped, endTransaction rolls everything back, and the
        // exception is logged and rethrown, so the database is not opened unmigrated.
        db.beginTransaction();
        try {
            DossierDao dao = MsaManager.getInstance().getDossierDao();

            if (oldDBVersion < 2) { // previous version
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN photos BLOB;");
                for (Dossier dossier: dao.listDossiers()) {
                    // Photos are cleared, then refilled from the file PhotoActivity finds for each
                    // TypePhoto. Types with no file stay empty.
                    PhotoUtils.clearPhotos(dossier);
                    for (TypePhoto type : TypePhoto.values()) {
                        File file = PhotoActivity.getPhotoFile(context, type, dossier.getId());
                        if (file != null) {
                            PhotoUtils.setPhotoFile(dossier, type.getFileNameSuffix(), file);
                        }
                    }
                    // Existing dossiers have ids, so saveDossier updates each row in place
                    // rather than inserting a new one.
                    dao.saveDossier(dossier);
                }
            }


            if (oldDBVersion < 3) { //db previous version
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN dossierType INTEGER(1);");
                for (Dossier dossier: dao.listDossiers()) {
                    // Every existing dossier gets type 1.
                    dossier.setDossierType(IConstant.NEW_SUBSCRIPTION);
                    dao.saveDossier(dossier);
                }
            }

            if (oldDBVersion < 4) { //db previous version
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN civilite VARCHAR(255);");
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN secteurActivite VARCHAR(255);");
                for (Dossier dossier: dao.listDossiers()) {
                    // Existing dossiers get MONSIEUR and AUTRE for the new columns instead of
                    // null.
                    dossier.setCivilite(Civilite.MONSIEUR);
                    dossier.setSecteurActivite(SecteurActivite.AUTRE);
                    dao.saveDossier(dossier);
                }
            }

            if (oldDBVersion < 5) { //db previous version
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN procuration boolean;");
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN original boolean;");
                getDossierDao().executeRaw("ALTER TABLE `dossierMandate` ADD COLUMN id INTEGER;");
                for (Dossier dossier: dao.listDossiers()) {
                    dossier.setCivilite(Civilite.MONSIEUR);
                    dossier.setSecteurActivite(SecteurActivite.AUTRE);
                    // Existing rows get original true and procuration false.
                    dossier.setOriginal(true);
                    dossier.setProcuration(false);
                    dao.saveDossier(dossier);
                }
            }

            if (oldDBVersion < 6) { //db previous version
                for (Dossier dossier: dao.listDossiers()) {
                    dossier.setCivilite(Civilite.MONSIEUR);
                    dossier.setSecteurActivite(SecteurActivite.AUTRE);
                    dossier.setOriginal(true);
                    dossier.setProcuration(false);
                    dao.saveDossier(dossier);
                }
            }

            if (oldDBVersion < 7) { //db previous version
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN synAutoNumber INTEGER;");
                for (Dossier dossier: dao.listDossiers()) {
                    dossier.resetSynAutoNumber();
                    dao.saveDossier(dossier);
                }
            }

            if (oldDBVersion < 8) { //db previous version
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN isFolderSent boolean;");
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN isMailSent boolean;");
                for (Dossier dossier: dao.listDossiers()) {
                    // Both new sent flags start false for existing dossiers.
                    dossier.setFolderSent(false);
                    dossier.setMailSent(false);
                    dao.saveDossier(dossier);
                }
            }

            if (oldDBVersion < 9) { //db previous version
                for (Dossier dossier: dao.listDossiers()) {
                    dossier.resetSynAutoNumber();
                    dao.saveDossier(dossier);
                }
            }

            if (oldDBVersion < 10) { //db previous version
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN isComplementSent boolean;");
                for (Dossier dossier: dao.listDossiers()) {
                    dossier.setComplementSent(false);
                    dao.saveDossier(dossier);
                }
            }

            if (oldDBVersion < 16) {
                // Reference tables are reloaded only when the localite table has no rows.
                if (MsaManager.getInstance().getLocaliteDao().findAll().size() <= 0) {
                    initReferenceTables(cs);
                }
                // The location columns are added to both dossier and dossierMandate without
                // defaults, so existing rows keep null location ids.
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN country_id INTEGER;");

                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN region INTEGER;");
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN district INTEGER;");
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN commune INTEGER;");
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN localite INTEGER;");

                //dossier_mandat
                getDossierDao().executeRaw("ALTER TABLE `dossierMandate` ADD COLUMN country_id INTEGER;");

                getDossierDao().executeRaw("ALTER TABLE `dossierMandate` ADD COLUMN region INTEGER;");
                getDossierDao().executeRaw("ALTER TABLE `dossierMandate` ADD COLUMN district INTEGER;");
                getDossierDao().executeRaw("ALTER TABLE `dossierMandate` ADD COLUMN commune INTEGER;");
                getDossierDao().executeRaw("ALTER TABLE `dossierMandate` ADD COLUMN localite INTEGER;");


                //( nomPM; nif;  typeCompte )
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN nomPM VARCHAR(255);");
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN nif VARCHAR(255);");
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN typeCompte VARCHAR(255);");

                for (Dossier dossier : dao.listDossiers()) {
                    // Every existing dossier is set to the GP account type.
                    dossier.setTypeCompte(TypeCompte.GP);
                    dao.saveDossier(dossier);
                }
            }
            if (oldDBVersion < 17) {
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN iccid INTEGER;");
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN msaId INTEGER;");
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN statusNumber VARCHAR(50);");
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN imsi VARCHAR(50);");

                for (Dossier dossier : dao.listDossiers()) {
                    // The new iccid, msaId, statusNumber and imsi columns stay null, and
                    // isComplementSent is reset to false.
                    dossier.setComplementSent(false);
                    dao.saveDossier(dossier);
                }
            }

            if (oldDBVersion < 18) {
                getDossierDao().executeRaw("ALTER TABLE `dossier` ADD COLUMN grossisteDeRattachement VARCHAR(255);");
                for (Dossier dossier : dao.listDossiers()) {
                    // Existing rows get an empty string rather than null.
                    dossier.setGrossisteDeRattachement("");
                    dao.saveDossier(dossier);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            logger.error("Failed to upgrade DB to version: {} {}", DATABASE_VERSION, e.getMessage());
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }
}
