/*
 * Lists PHOTO_IDENTITE, CONTRAT and PHOTO_PERMIS_SIMPLE as photo types, each carrying a suffix
 * string, a label resource id and the IConstant width and height.
 */
package mg.telma.msamada.bean.photo;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;

public enum TypePhotoPermis {
	
	PHOTO_IDENTITE ("photo_identite", R.string.photo_identite),
	CONTRAT ("contrat", R.string.contrat),
	/**
	 * The suffix permis_simple is paired with R.string.photo_permis_conduire, which is the same
	 * pair TypePhoto holds for this constant.
	 */
	PHOTO_PERMIS_SIMPLE ("permis_simple", R.string.photo_permis_conduire),
	
	;
	
	private final String 	fileNameSuffix;
	private final int 		nomId;
	private final int 		width	= IConstant.PHOTO_WIDTH;
	private final int 		height	= IConstant.PHOTO_HEIGHT;
	
	TypePhotoPermis(String fileNameSuffix, int nomId) {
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
