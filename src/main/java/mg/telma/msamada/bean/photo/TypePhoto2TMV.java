/*
 * Defines two photo types, each tied to a suffix string and an Android string resource id for its
 * label, with the same IConstant width and height for both.
 */
package mg.telma.msamada.bean.photo;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;

public enum TypePhoto2TMV {
	
	SOUSCRIPTION ("fiche_souscription_2TMV", R.string.fiche_souscription_2TMV),	
	LETTRE_ENGAGEMENT ("lettre_engagement_revendeur_2TMV", R.string.lettre_engagement_revendeur_2TMV),
	
	;
	
	private final String 	fileNameSuffix;
	private final int 		nomId;
	/**
	 * Taken from IConstant for both constants, and the constructor does not change it.
	 */
	private final int 		width	= IConstant.PHOTO_WIDTH;
	private final int 		height	= IConstant.PHOTO_HEIGHT;
	
	TypePhoto2TMV(String fileNameSuffix, int nomId) {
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
