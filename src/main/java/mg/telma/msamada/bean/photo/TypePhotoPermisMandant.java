/*
 * Lists PHOTO_PROCURATION, CONTRAT and PHOTO_PERMIS_SIMPLE as photo types, each with a suffix
 * string, a label resource id and the IConstant width and height.
 */
package mg.telma.msamada.bean.photo;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;

public enum TypePhotoPermisMandant {
	
	/**
	 * This entry replaces PHOTO_IDENTITE from TypePhotoPermis, and the other two entries keep the
	 * same suffixes and resources as that enum.
	 */
	PHOTO_PROCURATION ("procuration", R.string.photo_procuration),
	CONTRAT ("contrat", R.string.contrat),
	PHOTO_PERMIS_SIMPLE ("permis_simple", R.string.photo_permis_conduire),
	
	;
	
	private final String 	fileNameSuffix;
	private final int 		nomId;
	private final int 		width	= IConstant.PHOTO_WIDTH;
	private final int 		height	= IConstant.PHOTO_HEIGHT;
	
	TypePhotoPermisMandant(String fileNameSuffix, int nomId) {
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
