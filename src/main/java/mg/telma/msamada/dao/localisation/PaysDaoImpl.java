/*
 * Gives access to Pays rows by listing them or by primary key, and inserts single rows, through an
 * ORMLite Dao from the SecureDBHelper. SQL failures surface as DaoException. No delete or bulk
 * insert is offered.
 */
package mg.telma.msamada.dao.localisation;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import mg.telma.msamada.bean.localisation.Pays;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.dao.SecureDBHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaysDaoImpl implements PaysDao {

	private static final Logger LOGGER = LoggerFactory.getLogger(PaysDao.class);

	private final Dao<Pays, Integer> dao;

	public PaysDaoImpl(SecureDBHelper dbHelper) throws DaoException {
		try {
			this.dao = dbHelper.getPaysDao();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public List<Pays> findAll() throws DaoException {
		LOGGER.debug("findAll");
		try {
			return dao.queryForAll();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public Pays findById(Integer id) throws DaoException {
		LOGGER.debug("findbyId");
		try {
			// ORMLite returns null when no row has this id, so callers get null rather than an
			// exception for an unknown id.
			return dao.queryForId(id);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public int create(Pays pays) throws DaoException {
		try {
			// Returns the number of rows created, 1 on success.
			return dao.create(pays);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

}
