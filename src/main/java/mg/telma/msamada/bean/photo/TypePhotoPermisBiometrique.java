/*
 * Lists PHOTO_IDENTITE, CONTRAT and both PHOTO_PERMIS_BIO sides as photo types, each with a suffix
 * string, a label resource id and the IConstant width and height.
 */
package mg.telma.msamada.bean.photo;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;

public enum TypePhotoPermisBiometrique {
	
	PHOTO_IDENTITE ("photo_identite", R.string.photo_identite),
	/**
	 * CONTRAT comes second here but last in TypePhotoCin, so its ordinal() differs between the two
	 * enums (1 here, 3 there).
	 */
	CONTRAT ("contrat", R.string.contrat),
	PHOTO_PERMIS_BIO_RECTO ("permis_bio_recto", R.string.photo_permis_bio_recto),
	PHOTO_PERMIS_BIO_VERSO ("permis_bio_verso", R.string.photo_permis_bio_verso),
	
	;
	
	private final String 	fileNameSuffix;
	private final int 		nomId;
	private final int 		width	= IConstant.PHOTO_WIDTH;
	private final int 		height	= IConstant.PHOTO_HEIGHT;
	
	TypePhotoPermisBiometrique(String fileNameSuffix, int nomId) {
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
