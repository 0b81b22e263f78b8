/*
 * Lists four photo types: PHOTO_IDENTITE, both PIECE_IDENTITE sides and CONTRAT. Each holds a
 * suffix string, a label resource id and the shared IConstant width and height.
 */
package mg.telma.msamada.bean.photo;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;

public enum TypePhotoCin {
	
	/**
	 * Each suffix and resource pair here equals that of the constant with the same name in
	 * TypePhoto.
	 */
	PHOTO_IDENTITE ("photo_identite", R.string.photo_identite),
	PIECE_IDENTITE_RECTO ("piece_identite_recto", R.string.piece_identite_recto),
	PIECE_IDENTITE_VERSO ("piece_identite_verso", R.string.piece_identite_verso),
	CONTRAT ("contrat", R.string.contrat),
	
	;
	
	private final String 	fileNameSuffix;
	private final int 		nomId;
	private final int 		width	= IConstant.PHOTO_WIDTH;
	private final int 		height	= IConstant.PHOTO_HEIGHT;
	
	TypePhotoCin(String fileNameSuffix, int nomId) {
		this.fileNameSuffix = fileNameSuffix;
		this.nomId = nomId;
	}

	public final String getFileNameSuffix() {
		return this.fileNameSuffix;
	}

	public final int getNomId() {
		return this.nomId;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}
	
	
}
