package mg.telma.msamada.dao.localisation;

import mg.telma.msamada.bean.localisation.SyncLocality;
import mg.telma.msamada.dao.DaoException;

/**
 * Holds a single sync date: replace clears the table before inserting, so at most one row is
 * expected.
 */
public interface SyncLocalityDao {

	/**
	 * Retourne la première date de synchronisation, ou null s'il n'y en a aucune.
	 * 
	 * @return date de synchro
	 * @throws DaoException
	 *             exception Dao
	 */
	public SyncLocality findFirst() throws DaoException;

	/**
	 * Remplace la date de synchronisation dans la base.
	 * 
	 * @param syncLocality
	 *            date
	 * @throws DaoException
	 *             exception Dao
	 */
	public void replace(SyncLocality syncLocality) throws DaoException;

}
