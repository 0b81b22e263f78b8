/*
 * Lists M_PHOTO_IDENTITE and M_PHOTO_PERMIS_SIMPLE as photo types, each with an m_ suffix string,
 * a reused label resource id and the IConstant width and height.
 */
package mg.telma.msamada.bean.photo;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;

public enum TypePhotoPermisMandate {
	
	/**
	 * These share their label resources with PHOTO_IDENTITE and PHOTO_PERMIS_SIMPLE in
	 * TypePhotoPermis, and only the m_ suffix distinguishes them.
	 */
	M_PHOTO_IDENTITE ("m_photo_identite", R.string.photo_identite),
	M_PHOTO_PERMIS_SIMPLE ("m_permis_simple", R.string.photo_permis_conduire),
	
	;
	
	private final String 	fileNameSuffix;
	private final int 		nomId;
	private final int 		width	= IConstant.PHOTO_WIDTH;
	private final int 		height	= IConstant.PHOTO_HEIGHT;
	
	TypePhotoPermisMandate(String fileNameSuffix, int nomId) {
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
