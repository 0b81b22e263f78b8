/*
 * Contract for loading the mandates of one dossier and persisting a single mandate.
 */
package mg.telma.msamada.dao;

import java.util.List;

import mg.telma.msamada.bean.DossierMandate;

public interface DossierMandateDao {
	
	
	List<DossierMandate> findByDossierId(int dossierId) throws DaoException;
	void saveMandate(DossierMandate mandate) throws DaoException;	
}
