package mg.telma.msamada.dao.localisation;

import java.util.List;

import mg.telma.msamada.bean.localisation.Pays;
import mg.telma.msamada.dao.DaoException;

/**
 * Countries only offer reads and single inserts; no bulk delete or reload.
 */
public interface PaysDao {

	public List<Pays> findAll() throws DaoException;

	/**
	 * Returns null when no country has this id.
	 */
	public Pays findById(Integer id) throws DaoException;

	/**
	 * Enregistre le pays fourni en base.
	 * 
	 * @param pays
	 *            pays
	 * @throws DaoException
	 *             exception DAO
	 * @return un nombre supérieur 0 si le pays a bien été créé en base.
	 */
	public int create(Pays pays) throws DaoException;

}
