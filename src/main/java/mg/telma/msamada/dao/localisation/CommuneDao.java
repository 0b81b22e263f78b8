package mg.telma.msamada.dao.localisation;

import java.util.List;

import mg.telma.msamada.bean.localisation.Commune;
import mg.telma.msamada.bean.localisation.District;
import mg.telma.msamada.dao.DaoException;

/**
 * Access to the commune table: wipe and reload in bulk, list the communes of one district, or
 * insert a single commune.
 */
public interface CommuneDao {

	/**
	 * Efface toutes les communes en base.
	 * 
	 * @throws DaoException
	 */
	public void deleteAll() throws DaoException;

	/**
	 * Enregistre toutes les communes fournies en base.
	 * 
	 * @param communeList
	 * @throws DaoException
	 */
	public int createAll(List<Commune> communeList) throws DaoException;

	/**
	 * Trouve toutes les communes appartenant d'un district, triées par nom.
	 * 
	 * @param district
	 * @throws DaoException
	 */
	public List<Commune> findByDistrict(District district) throws DaoException;

	/**
	 * Enregistre la commune fournie en base.
	 * 
	 * @param commune
	 *            commune
	 * @throws DaoException
	 *             exception DAO
	 * @return un nombre supérieur 0 si la commune a bien été créé en base.
	 */
	public int create(Commune commune) throws DaoException;

}
