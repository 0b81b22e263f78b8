package mg.telma.msamada.dao.localisation;

import java.util.List;

import mg.telma.msamada.bean.localisation.District;
import mg.telma.msamada.bean.localisation.Region;
import mg.telma.msamada.dao.DaoException;

/**
 * Access to the district table, which sits below region and above commune. There is no single-row
 * read; lookups always go through a region.
 */
public interface DistrictDao {

	/**
	 * Trouve les districts d'une région donnée, triés par nom.
	 * 
	 * @return districts
	 * @throws DaoException
	 *             exception DAO
	 */
	public List<District> findByRegion(Region region) throws DaoException;

	/**
	 * Efface tous les districts en base.
	 * 
	 * @throws DaoException
	 *             exception DAO
	 */
	public void deleteAll() throws DaoException;

	/**
	 * Enregistre tous les districts fournis en base.
	 * 
	 * @param districtList
	 *            liste des districts
	 * @throws DaoException
	 *             exception DAO
	 */
	public int createAll(List<District> districtList) throws DaoException;

	/**
	 * Enregistre le district fourni en base.
	 * 
	 * @param district
	 *            district
	 * @throws DaoException
	 *             exception DAO
	 * @return un nombre supérieur 0 si le district a bien été créé en base.
	 */
	public int create(District district) throws DaoException;

}
