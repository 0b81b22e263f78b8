package mg.telma.msamada.dao.localisation;

import java.util.List;

import mg.telma.msamada.bean.localisation.Region;
import mg.telma.msamada.dao.DaoException;

/**
 * Access to the region table. findAll spans every country; nothing here filters regions by
 * country.
 */
public interface RegionDao {

	/**
	 * Trouve toutes les régions de tous les pays, triées par nom.
	 * 
	 * @return régions
	 * @throws DaoException
	 *             exception DAO
	 */
	public List<Region> findAll() throws DaoException;

	/**
	 * Efface toutes les régions en base.
	 * 
	 * @throws DaoException
	 *             exception DAO
	 */
	public void deleteAll() throws DaoException;

	/**
	 * Enregistre toutes les régions fournies en base.
	 * 
	 * @param regionList
	 *            liste des régions
	 * @throws DaoException
	 *             exception DAO
	 */
	public int createAll(List<Region> regionList) throws DaoException;

	/**
	 * Enregistre la région fournie en base.
	 * 
	 * @param region
	 *            région
	 * @throws DaoException
	 *             exception DAO
	 * @return un nombre supérieur 0 si le région a bien été créé en base.
	 */
	public int create(Region region) throws DaoException;

}
