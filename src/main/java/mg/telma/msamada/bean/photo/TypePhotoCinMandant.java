/*
 * Lists PHOTO_PROCURATION, both PIECE_IDENTITE sides and CONTRAT as photo types, each with a
 * suffix string, a label resource id and the IConstant width and height.
 */
package mg.telma.msamada.bean.photo;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;

public enum TypePhotoCinMandant {
	
	/**
	 * This entry takes the place of PHOTO_IDENTITE in TypePhotoCin, and the three entries the two
	 * enums share keep identical suffixes.
	 */
	PHOTO_PROCURATION ("procuration", R.string.photo_procuration),
	PIECE_IDENTITE_RECTO ("piece_identite_recto", R.string.piece_identite_recto),
	PIECE_IDENTITE_VERSO ("piece_identite_verso", R.string.piece_identite_verso),
	CONTRAT ("contrat", R.string.contrat),
	;
	
	private final String 	fileNameSuffix;
	private final int 		nomId;
	private final int 		width	= IConstant.PHOTO_WIDTH;
	private final int 		height	= IConstant.PHOTO_HEIGHT;
	
	TypePhotoCinMandant(String fileNameSuffix, int nomId) {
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
