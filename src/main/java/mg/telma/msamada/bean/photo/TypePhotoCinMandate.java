/*
 * Lists M_PHOTO_IDENTITE and both M_PIECE_IDENTITE sides as photo types, each with an m_ suffix
 * string, a label resource id and the IConstant width and height.
 */
package mg.telma.msamada.bean.photo;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;

public enum TypePhotoCinMandate {
	
	/**
	 * The m_ prefix keeps these suffixes distinct from TypePhotoCin's, while the label resources
	 * stay exactly the same.
	 */
	M_PHOTO_IDENTITE ("m_photo_identite", R.string.photo_identite),
	M_PIECE_IDENTITE_RECTO ("m_piece_identite_recto", R.string.piece_identite_recto),
	M_PIECE_IDENTITE_VERSO ("m_piece_identite_verso", R.string.piece_identite_verso),
	;
	
	private final String 	fileNameSuffix;
	private final int 		nomId;
	private final int 		width	= IConstant.PHOTO_WIDTH;
	private final int 		height	= IConstant.PHOTO_HEIGHT;
	
	TypePhotoCinMandate(String fileNameSuffix, int nomId) {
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
