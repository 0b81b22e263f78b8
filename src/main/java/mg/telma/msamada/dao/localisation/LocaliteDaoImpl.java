/*
 * Reads, inserts and clears Localite rows through an ORMLite Dao obtained from the SecureDBHelper
 * when the object is built. Two reads are offered: the full table without any ordering, or the
 * rows of one commune sorted by name. SQL errors surface to callers only as DaoException.
 */
package mg.telma.msamada.dao.localisation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import mg.telma.msamada.bean.localisation.Commune;
import mg.telma.msamada.bean.localisation.Localite;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.dao.SecureDBHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocaliteDaoImpl implements LocaliteDao {

	private static final Logger LOGGER = LoggerFactory.getLogger(LocaliteDao.class);

	private final Dao<Localite, Integer> dao;

	public LocaliteDaoImpl(SecureDBHelper dbHelper) throws DaoException {
		try {
			this.dao = dbHelper.getLocaliteDao();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public List<Localite> findAll() throws DaoException {
		LOGGER.debug("findAll");
		try {
			// Unlike findByCommune, no ordering is applied here, so rows come back in whatever
			// order the database returns them.
			return dao.queryForAll();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void deleteAll() throws DaoException {
		try {
			// Removes every localite row, not only the rows of one commune.
			dao.executeRaw("DELETE FROM localite");
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public int createAll(List<Localite> localiteList) throws DaoException {
		try {
			// The returned value is the inserted row count, so 0 for an empty list.
			return dao.create(localiteList);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public List<Localite> findByCommune(Commune commune) throws DaoException {
		LOGGER.debug("findAll");
		try {
			QueryBuilder<Localite, Integer> qb = dao.queryBuilder();
			// Passing true to orderBy makes the sort ascending, so a name starting with "A" is
			// listed before one starting with "B".
			qb.orderBy("nom", true);

			Where<Localite, Integer> where = qb.where();
			where.eq("commune", commune.getId());

			PreparedQuery<Localite> pq = qb.prepare();
			return dao.query(pq);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public int create(Localite localite) throws DaoException {
		try {
			return dao.create(localite);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

}
