/*
 * Lists M_PHOTO_IDENTITE and both M_PHOTO_PERMIS_BIO sides as photo types, each with an m_ suffix
 * string, a reused label resource id and the IConstant width and height.
 */
package mg.telma.msamada.bean.photo;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;

public enum TypePhotoPermisBiometriqueMandate {
	
	/**
	 * Each label resource here matches its unprefixed counterpart in TypePhotoPermisBiometrique,
	 * so the suffix is the only value that separates the two sets.
	 */
	M_PHOTO_IDENTITE ("m_photo_identite", R.string.photo_identite),
	M_PHOTO_PERMIS_BIO_RECTO ("m_permis_bio_recto", R.string.photo_permis_bio_recto),
	M_PHOTO_PERMIS_BIO_VERSO ("m_permis_bio_verso", R.string.photo_permis_bio_verso),
	
	;
	
	private final String 	fileNameSuffix;
	private final int 		nomId;
	private final int 		width	= IConstant.PHOTO_WIDTH;
	private final int 		height	= IConstant.PHOTO_HEIGHT;
	
	TypePhotoPermisBiometriqueMandate(String fileNameSuffix, int nomId) {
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
