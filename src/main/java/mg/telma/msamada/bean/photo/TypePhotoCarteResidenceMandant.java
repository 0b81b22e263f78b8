/*
 * Lists four photo types: PHOTO_PROCURATION, the two PHOTO_CARTE_RESIDENT sides and CONTRAT. Each
 * pairs a suffix string with a label resource id and shares the IConstant width and height.
 */
package mg.telma.msamada.bean.photo;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;

public enum TypePhotoCarteResidenceMandant {
	
	/**
	 * Only this entry differs from TypePhotoCarteResidence, which has PHOTO_IDENTITE in its place,
	 * and the other three repeat that enum's suffixes and resource ids.
	 */
	PHOTO_PROCURATION ("procuration", R.string.photo_procuration),
	PHOTO_CARTE_RESIDENT_RECTO ("carte_resident_recto", R.string.photo_carte_resident_recto),
	PHOTO_CARTE_RESIDENT_VERSO ("carte_resident_verso", R.string.photo_carte_resident_verso),
	CONTRAT ("contrat", R.string.contrat),
	
	;
	
	private final String 	fileNameSuffix;
	private final int 		nomId;
	private final int 		width	= IConstant.PHOTO_WIDTH;
	private final int 		height	= IConstant.PHOTO_HEIGHT;
	
	TypePhotoCarteResidenceMandant(String fileNameSuffix, int nomId) {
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
