/*
 * Holds one SyncLocality record. Replace clears the sync_locality table and then inserts the given
 * row, while findFirst returns the first row, or null when the table is empty.
 */
package mg.telma.msamada.dao.localisation;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import mg.telma.msamada.bean.localisation.SyncLocality;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.dao.SecureDBHelper;

public class SyncLocalityDaoImpl implements SyncLocalityDao {

	private final Dao<SyncLocality, Integer> dao;

	public SyncLocalityDaoImpl(SecureDBHelper dbHelper) throws DaoException {
		try {
			this.dao = dbHelper.getSyncLocalityDao();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public SyncLocality findFirst() throws DaoException {
		try {
			// Each branch loads every row, and when rows exist the table is read a second time and
			// element 0 of that second read is returned.
			if (dao.queryForAll().size() == 0)
				return null;
			else 
				return dao.queryForAll().get(0);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

	@Override
	public void replace(SyncLocality syncLocality) throws DaoException {
		try {
			// Deleting before create leaves the table holding only the row just created, once
			// create succeeds.
			dao.executeRaw("DELETE from sync_locality");
			dao.create(syncLocality);
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}

}
