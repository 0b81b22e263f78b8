/*
 * Contract for listing identity document checks and saving one; only the save declares
 * DaoException.
 */
package mg.telma.msamada.dao;

import java.util.List;

import mg.telma.msamada.bean.ControlePieceIdentite;

public interface ControlePieceIdentiteDao {
	
	
	List<ControlePieceIdentite> listControlePieces();
	
	void savePieceIdentite(ControlePieceIdentite dossier) throws DaoException;
}
