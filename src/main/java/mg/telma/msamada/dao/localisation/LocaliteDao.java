package mg.telma.msamada.dao.localisation;

import java.util.List;

import mg.telma.msamada.bean.localisation.Commune;
import mg.telma.msamada.bean.localisation.Localite;
import mg.telma.msamada.dao.DaoException;

/**
 * Access to the localite table, the lowest level, below commune. Unlike the other levels it also
 * has an unfiltered findAll, whose order is not specified.
 */
public interface LocaliteDao {

	/**
	 * Retourne toutes les localités.
	 * 
	 * @return localités
	 * @throws DaoException
	 */
	public List<Localite> findAll() throws DaoException;

	/**
	 * Efface toutes les localités en base.
	 * 
	 * @throws DaoException
	 */
	public void deleteAll() throws DaoException;

	/**
	 * Enregistre toutes les localités fournies.
	 * 
	 * @param localiteList
	 * @throws DaoException
	 */
	public int createAll(List<Localite> localiteList) throws DaoException;

	/**
	 * Trouve toutes les localités d'une commune donnée, triées par nom.
	 * 
	 * @param commune
	 * @throws DaoException
	 */
	public List<Localite> findByCommune(Commune commune) throws DaoException;

	/**
	 * Enregistre la localité fournie en base.
	 * 
	 * @param localite
	 *            localité
	 * @throws DaoException
	 *             exception DAO
	 * @return un nombre supérieur 0 si la localité a bien été créée en base.
	 */
	public int create(Localite localite) throws DaoException;

}
