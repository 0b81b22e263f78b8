/*
 * Persists District rows and lists them per region through one ORMLite Dao taken from the
 * SecureDBHelper at construction. Every SQLException is rethrown as a DaoException. Bulk delete
 * and bulk insert are separate calls, and no single method here combines them.
 */
package mg.telma.msamada.dao.localisation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import mg.telma.msamada.bean.localisation.District;
import mg.telma.msamada.bean.localisation.Region;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.dao.SecureDBHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistrictDaoImpl implements DistrictDao {

	private static final Logger LOGGER = LoggerFactory.getLogger(DistrictDao.class);

	private final Dao<District, Integer> dao;

	public DistrictDaoImpl(SecureDBHelper dbHelper) throws DaoException {
		try {
			this.dao = dbHelper.getDistrictDao();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public List<District> findByRegion(Region region) throws DaoException {
		LOGGER.debug("findAll");
		try {
			QueryBuilder<District, Integer> qb = dao.queryBuilder();
			// The ascending sort on "nom" and the where clause below are combined into one SELECT
			// when prepare is called.
			qb.orderBy("nom", true);

			Where<District, Integer> where = qb.where();
			where.eq("region", region.getId());

			PreparedQuery<District> pq = qb.prepare();
			return dao.query(pq);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void deleteAll() throws DaoException {
		try {
			// Clears the whole district table in one raw statement, whatever the region.
			dao.executeRaw("DELETE FROM district");
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public int createAll(List<District> districtList) throws DaoException {
		try {
			// Returns the count of inserted rows, for example 5 for a list of five districts.
			return dao.create(districtList);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public int create(District district) throws DaoException {
		try {
			// Returns the number of rows affected, which is 1 for a normal single insert.
			return dao.create(district);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

}
