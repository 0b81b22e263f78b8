package mg.telma.msamada.dao;

import java.util.List;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.TypeCompte;

public interface DossierDao {
	

	List<Dossier> listDossiers() throws DaoException;
	
	Dossier findDossier(Integer idDossier) throws DaoException;
	
	boolean isDossierUpdatable(Dossier dossier) throws DaoException;
	
	/**
	 * Accepts any number of states, including none.
	 */
	List<Dossier> findByEtat(EtatDossier... etats) throws DaoException;

	/**
	 * Inserts a dossier that has no id yet, otherwise updates its row.
	 */
	void saveDossier(Dossier dossier) throws DaoException;

	List<Dossier> findByTypeAndEtat(TypeCompte typeCompte,EtatDossier... etats) throws DaoException;

	String[] getDossierCounts();

	void deleteDossier(Dossier dossier) throws DaoException;

	/**
	 * Deletes every dossier and every dossier mandate.
	 */
	void deleteAll() throws DaoException;
}
