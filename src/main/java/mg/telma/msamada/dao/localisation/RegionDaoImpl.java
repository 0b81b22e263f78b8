/*
 * Manages the region table through an ORMLite Dao obtained from the SecureDBHelper. It lists every
 * region ordered by name, with no country filter, and can wipe or bulk-insert the table. Each
 * SQLException is wrapped in a DaoException.
 */
package mg.telma.msamada.dao.localisation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import mg.telma.msamada.bean.localisation.Region;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.dao.SecureDBHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegionDaoImpl implements RegionDao {

	private static final Logger LOGGER = LoggerFactory.getLogger(RegionDao.class);

	private final Dao<Region, Integer> dao;

	public RegionDaoImpl(SecureDBHelper dbHelper) throws DaoException {
		try {
			this.dao = dbHelper.getRegionDao();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public List<Region> findAll() throws DaoException {
		LOGGER.debug("findAll");
		try {
			QueryBuilder<Region, Integer> qb = dao.queryBuilder();
			// The sort is ascending on the "nom" column, and no where clause is added, so all rows
			// are returned.
			qb.orderBy("nom", true);
			PreparedQuery<Region> regionListQuery = qb.prepare();
			return dao.query(regionListQuery);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void deleteAll() throws DaoException {
		try {
			// Removes every region row in one raw statement.
			dao.executeRaw("DELETE FROM region");
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public int createAll(List<Region> regionList) throws DaoException {
		try {
			// ORMLite reports how many rows were inserted, for example 2 for a list of two
			// regions.
			return dao.create(regionList);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public int create(Region region) throws DaoException {
		try {
			// Returns the count of rows created, 1 for a normal insert.
			return dao.create(region);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

}
