package mg.telma.msamada.dao;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import mg.telma.msamada.bean.ControlePieceIdentite;

/**
 * Permet d'accéder à la BDD en lecture et écriture
 */
public class ControlePieceIdentiteDaoImpl implements ControlePieceIdentiteDao {

    private final Dao<ControlePieceIdentite, Integer> dao;

    /**
     * Constructeur
     *
     * @param helper Permet d'accéder à la BDD
     * @throws DaoException si echec de la recherche de paramètre
     */
    public ControlePieceIdentiteDaoImpl(SecureDBHelper helper) throws DaoException {
        try {
            this.dao = helper.getControlePieceIdentiteDao();
        } catch (SQLException e) {
            throw new DaoException(e);
        }
    }

    /**
     * Ajout du paramètre en BDD
     *
     * @param controlePieceIdentite obligatoire
     * @throws DaoException si paramètres non cree
     */
    private void create(ControlePieceIdentite controlePieceIdentite) throws DaoException {
        int result;
        try {
            // Only exactly one created row counts as success. The DaoException thrown for any
            // other count is caught below and wrapped again as the cause.
            result = this.dao.create(controlePieceIdentite);
            if (!Integer.valueOf(1).equals(result)) {
                throw new DaoException("Controle non créé ");
            }
        } catch (Exception ex) {
            throw new DaoException(ex);
        }
    }

    /**
     * Obtenir la liste des controles contenus dans le BDD
     *
     * @return liste de ControlePieceIdentite
     */
    @Override
    public List<ControlePieceIdentite> listControlePieces() {
        try {
            // The checked DaoException leaves through sneakyThrow without a throws clause, so
            // callers must catch Exception to handle it.
            return this.dao.queryForAll();
        } catch (SQLException ex) {
            throw sneakyThrow(new DaoException(ex));
        }
    }

    /**
     * Sauvegarde en BDD si le controle n'existe pas encore
     */
    @Override
    public void savePieceIdentite(ControlePieceIdentite controlePieceIdentite) throws DaoException {
        // Only a control without an id is inserted. One that already has an id is left untouched,
        // and a null argument throws NullPointerException.
        if (null == controlePieceIdentite.getId()) {
            this.create(controlePieceIdentite);
        }
    }

    // Lève une exception vérifiée sans la déclarer
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // This always throws. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }

}
