/*
 * Stores dossier mandates through an ORMLite DAO fetched once from SecureDBHelper. Saves insert
 * when the mandate has no id and update otherwise, and every SQL or row-count failure reaches
 * callers as a DaoException.
 */
package mg.telma.msamada.dao;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import mg.telma.msamada.bean.DossierMandate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DossierMandateDaoImpl implements DossierMandateDao {

	private final static Logger logger = LoggerFactory.getLogger(DossierMandateDaoImpl.class);

	private final Dao<DossierMandate, Integer> dossierMandateDao;

	/**
	 * The DAO is fetched once here and reused; a SQLException from the helper aborts construction
	 * as a DaoException.
	 */
	public DossierMandateDaoImpl(SecureDBHelper secureDBHelper) throws DaoException {
		super();
		try {
			this.dossierMandateDao = secureDBHelper.getDossierMandateDao();
		} catch (SQLException ex) {
			throw new DaoException(ex);
		}
	}

	private void insertMandate(DossierMandate mandate)
			throws DaoException {
		try {
			// ORMLite's create returns the number of rows inserted, so anything but 1 counts as a
			// failed insert; the catch below rewraps that exception too.
			int res = dossierMandateDao.create(mandate);
			if (1 != res) {
				throw new DaoException("Dossier Mandate non mis à jour : "
						+ mandate);
			}
		} catch (Exception e) {
			throw new DaoException(e);
		}
	}
	
	@Override
	public List<DossierMandate> findByDossierId(int dossierId) throws DaoException {
		try {
			return dossierMandateDao.queryForEq("idDossier", dossierId);
		} catch (SQLException ex) {
			throw new DaoException(ex);
		}
	}

	@Override
	public void saveMandate(DossierMandate mandate) throws DaoException {
		logger.debug("persist Mandate dossierM={}", mandate);
		try {
			if (null == mandate.getId()) {
				insertMandate(mandate);
			} else {
				logger.debug("MSA Mandate -> AVANT persist: update dossier Err={}", mandate.getErrorDescription());
				int res = dossierMandateDao.update(mandate);
				// update returns the count of rows changed; 0 means no stored row has this
				// mandate's id, although the message names the dossier id.
				if (0 == res) {
					throw new DaoException("Dossier non trouvé avec l'id "
							+ mandate.getIdDossier());
				} else {
					logger.debug("MSA Mandate -> APRES persist: update dossier Err={}", mandate.getErrorDescription());
				}
			}
		} catch (SQLException ex) {
			logger.debug("MSA Mandate -> persist: cannot update dossier={}", mandate);
			throw new DaoException(ex);
		}		
	}	
}
