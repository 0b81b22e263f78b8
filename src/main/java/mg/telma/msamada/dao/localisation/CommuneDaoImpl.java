/*
 * Stores and reads Commune rows through an ORMLite Dao fetched once from the SecureDBHelper. Each
 * method turns a SQLException into a DaoException, so callers deal with one checked exception
 * type. Communes are read back one district at a time, in ascending order of the "nom" column.
 */
package mg.telma.msamada.dao.localisation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import mg.telma.msamada.bean.localisation.Commune;
import mg.telma.msamada.bean.localisation.District;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.dao.SecureDBHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommuneDaoImpl implements CommuneDao {

	private static final Logger LOGGER = LoggerFactory.getLogger(CommuneDao.class);

	private final Dao<Commune, Integer> dao;

	/**
	 * If the helper cannot supply the Dao, the constructor throws, so no instance exists without a
	 * usable Dao.
	 */
	public CommuneDaoImpl(SecureDBHelper dbHelper) throws DaoException {
		try {
			this.dao = dbHelper.getCommuneDao();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void deleteAll() throws DaoException {
		try {
			// This raw SQL skips the ORM mapping and removes every row of the commune table in a
			// single statement.
			dao.executeRaw("DELETE FROM commune");
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public int createAll(List<Commune> communeList) throws DaoException {
		try {
			// ORMLite returns the number of rows inserted, so a list of 3 communes normally gives
			// 3 and an empty list gives 0.
			return dao.create(communeList);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public List<Commune> findByDistrict(District district) throws DaoException {
		LOGGER.debug("findAll");
		try {
			QueryBuilder<Commune, Integer> qb = dao.queryBuilder();
			qb.orderBy("nom", true);

			Where<Commune, Integer> where = qb.where();
			where.eq("districte", district.getId());

			PreparedQuery<Commune> pq = qb.prepare();
			return dao.query(pq);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public int create(Commune commune) throws DaoException {
		try {
			return dao.create(commune);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

}
