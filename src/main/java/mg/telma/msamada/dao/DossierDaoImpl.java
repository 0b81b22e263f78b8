package mg.telma.msamada.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.DossierMandate;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.TypeCompte;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Permet d'accéder aux dossiers dans la BDD en lecture et écriture
 */
public class DossierDaoImpl implements DossierDao {
    /**
     * Shared fallback returned by getDossierCounts when the count query fails: three zero counts
     * as strings.
     */
    public static final String[] DEFAULT_COUNTS = {"0", "0", "0"};
    private static final Logger logger = LoggerFactory.getLogger(DossierDaoImpl.class);
    private final Dao<Dossier, Integer> dao;
    private final Dao<DossierMandate, Integer> mandateDao;

    /**
     * Constructeur
     *
     * @param helper permettant d'accéder à la BDD en lecture et écriture
     * @throws DaoException si echec
     */
    public DossierDaoImpl(SecureDBHelper helper) throws DaoException {
        try {
            this.dao = helper.getDossierDao();
            this.mandateDao = helper.getDossierMandateDao();
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Permet l'insertion de dossier dans la BDD
     *
     * @param dossier dossier à ajouter
     * @throws DaoException si echec
     */
    private void insert(Dossier dossier) throws DaoException {
        int result;
        try {
            // Only exactly one inserted row counts as success. The DaoException thrown otherwise
            // is caught below and rewrapped as the cause of a new one.
            result = this.dao.create(dossier);
            if (!Integer.valueOf(1).equals(result)) {
                throw new DaoException("Dossier non mis à jour : " + dossier);
            }
        } catch (Exception ex) {
            throw new DaoException(ex);
        }
    }

    /**
     * listDossiers
     *
     * @return la liste de {@link Dossier} dans la BDD {@link SecureDBHelper} locale
     */
    @Override
    public List<Dossier> listDossiers() throws DaoException {
        logger.debug("findAll");
        try {
            return this.dao.queryForAll();
        } catch (SQLException ex) {
            throw new DaoException(ex);
        }
    }

    /**
     * Trouve un dossier par son ID
     *
     * @param id du dossier à trouver
     * @return le dossier trouvé
     * @throws DaoException si echec de la recherche
     */
    @Override
    public Dossier findDossier(Integer id) throws DaoException {

        try {
            // Returns null when no row has this id.
            return this.dao.queryForId(id);
        } catch (SQLException ex) {
            throw new DaoException(ex);
        }

    }

    /**
     * Vérifie, d'après son état relu en BDD, si le dossier est modifiable
     *
     * @param dossier dossier à vérifier
     * @return true si le dossier est modifiable ou false dans le cas contraire
     * @throws DaoException si une erreur survient pendant la validation
     */
    @Override
    public boolean isDossierUpdatable(Dossier dossier) throws DaoException {
        // This only reads, reloading the stored state, and nothing is written.
        return isUpdatable(dossier, true);
    }

    /** Permet de trouver suivant l'état du {@link Dossier} */
    @Override
    public List<Dossier> findByEtat(EtatDossier... etats) throws DaoException {
        try {
            // Null or empty states return every row, unordered. Otherwise only the matching states
            // are returned, newest dateMaj first.
            if (null != etats && etats.length > 0) {
                QueryBuilder<Dossier, Integer> qb = this.dao.queryBuilder();
                Where<Dossier, Integer> where = qb.where();
                where.in("etat", etats);
                qb.orderBy("dateMaj", false);
                // on prépare la requête
                PreparedQuery<Dossier> query = qb.prepare();
                return this.dao.query(query);
            } else {
                return this.dao.queryForAll();
            }
        } catch (SQLException ex) {
            throw new DaoException(ex);
        }
    }

    /**
     * Enregistre le {@link Dossier} en BDD (création ou mise à jour)
     *
     * @param dossier à mettre à jour
     * @throws DaoException en cas de non mise à jour
     */
    @Override
    public void saveDossier(Dossier dossier) throws DaoException {
        logger.debug("persist dossier={}", dossier);
        // A missing id means a new row. An insert failure propagates as its DaoException.
        if (null == dossier.getId()) {
            this.insert(dossier);
            return;
        }
        try {
            logger.debug("MSA -> AVANT persist: update dossier Err={}", dossier.getErrorDescription());

            // Zero updated rows means no row with this id is left in the table.
            int updated = this.dao.update(dossier);
            if (0 == updated) {
                throw new DaoException("Dossier non trouvé avec l'id " + dossier.getId());
            } else {
                logger.debug("MSA -> APRES persist: update dossier Err={}", dossier.getErrorDescription());
            }
        } catch (SQLException ex) {
            logger.debug("MSA -> persist: cannot update dossier={}", dossier);
            throw new DaoException(ex);
        }
    }

    /**
     * liste de {@link Dossier} en fonction de l'état et le compte spécifié
     *
     * @param typeCompte_ compte
     * @param etat_       le dossier en question
     * @return le liste de {@link Dossier}
     * @throws DaoException en cas d'érreur de lecture dans la base de données interne
     */
    @Override
    public List<Dossier> findByTypeAndEtat(TypeCompte typeCompte_, EtatDossier... etat_) throws DaoException {
        try {
            // With no states, the type filter is dropped too, and dossiers of every account type
            // are returned.
            if (null != etat_ && etat_.length > 0) {
                QueryBuilder<Dossier, Integer> qb_ = this.dao.queryBuilder();
                Where<Dossier, Integer> where = qb_.where();
                where.eq("typeCompte", typeCompte_).and().in("etat", etat_);
                PreparedQuery<Dossier> query = qb_.prepare();
                return this.dao.query(query);
            } else {
                return this.dao.queryForAll();
            }
        } catch (SQLException ex) {
            throw new DaoException(ex);
        }
    }

    /** Compte les {@link Dossier} par groupe d'états (à compléter, en envoi, envoyés) */
    @Override
    public String[] getDossierCounts() {
        // Returns three counts from the dossier table as strings. [0] is INCOMPLET or COMPLET, [1]
        // is EN_ATTENTE, EN_COURS, ERREUR, ERREUR_FATAL or PJ_EN_COURS_ENVOIE, and [2] is ENVOYE
        // or CERTIFIE. States go into the SQL by their string form, so the etat column must hold
        // those names. Example: two INCOMPLET, one ERREUR and three ENVOYE rows give {"2", "1",
        // "3"}.
        String[] results = DEFAULT_COUNTS;
        try {
            String request = String.format("select count(case when etat in ('%s', '%s') then 1 else null end), count(case when etat in ('%s', '%s', '%s', '%s', '%s') then 1 else null end), count(case when etat in ('%s', '%s') then 1 else null end) from %s",
                    EtatDossier.INCOMPLET, EtatDossier.COMPLET,
                    EtatDossier.EN_ATTENTE, EtatDossier.EN_COURS, EtatDossier.ERREUR, EtatDossier.ERREUR_FATAL, EtatDossier.PJ_EN_COURS_ENVOIE,
                    EtatDossier.ENVOYE, EtatDossier.CERTIFIE,
                    "dossier"
            );
            GenericRawResults<String[]> raws = this.dao.queryRaw(request);
            // If the query fails, results keeps DEFAULT_COUNTS and nothing is thrown.
            results = raws.getFirstResult();
            logger.debug("MSA => {} - {} - {}", results[0], results[1], results[2]);
        } catch (SQLException sqle) {
            logger.warn("MSA => {}", sqle.getLocalizedMessage());
        }
        return results;
    }

    /** Permet de supprimer un {@link Dossier} */
    @Override
    public void deleteDossier(Dossier dossier) throws DaoException {
        try {
            // Deletes by the dossier's id, and zero deleted rows is reported as not found.
            int deleted = this.dao.delete(dossier);
            if (deleted == 0) {
                throw new DaoException("Dossier non trouvé avec l'id " + dossier.getId());
            }
        } catch (SQLException ex) {
            logger.debug("delete: cannot delete dossier={}", dossier);
            throw new DaoException(ex);

        }
    }

    /** Supprime tous les dossiers et tous les dossiers de mandataire */
    @Override
    public void deleteAll() throws DaoException {
        try {
            // Mandates first: their rows point at a dossier through idDossier.
            this.mandateDao.deleteBuilder().delete();
            this.dao.deleteBuilder().delete();
        } catch (SQLException ex) {
            logger.debug("deleteAll: cannot delete dossiers");
            throw new DaoException(ex);
        }
    }

    /**
     * Déterminer si on peut mettre à jour le dossier ou non
     * en fonction de l'état du dossier en base
     *
     * @param dossier à évaluer
     * @param refreshDossier si on doit matérialiser
     * @return true si le dossier peut être mise à jour
     */
    public boolean isUpdatable(Dossier dossier, boolean refreshDossier) throws DaoException {
        // Only a dossier with a positive id can be updatable. With refreshDossier the state is
        // read from the database, not taken from the object passed in, and only EN_COURS blocks
        // the update.
        if (dossier == null) {
            return false;
        }
        if (dossier.getId() != null && dossier.getId() > 0) {
            if (refreshDossier) {
                dossier = findDossier(dossier.getId());
            }
            if (dossier.getEtat() == EtatDossier.EN_COURS) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}
