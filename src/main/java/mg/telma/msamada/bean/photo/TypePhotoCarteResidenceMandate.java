/*
 * Lists three photo types whose suffixes all start with m_, each reusing the label resource of its
 * unprefixed counterpart, with width and height from IConstant.
 */
package mg.telma.msamada.bean.photo;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;

public enum TypePhotoCarteResidenceMandate {
	
	/**
	 * For example, M_PHOTO_CARTE_RESIDENT_RECTO stores m_carte_resident_recto but shows the same
	 * R.string.photo_carte_resident_recto as the unprefixed entry in TypePhotoCarteResidence.
	 */
	M_PHOTO_IDENTITE ("m_photo_identite", R.string.photo_identite),
	M_PHOTO_CARTE_RESIDENT_RECTO ("m_carte_resident_recto", R.string.photo_carte_resident_recto),
	M_PHOTO_CARTE_RESIDENT_VERSO ("m_carte_resident_verso", R.string.photo_carte_resident_verso),
	
	;
	
	private final String 	fileNameSuffix;
	private final int 		nomId;
	private final int 		width	= IConstant.PHOTO_WIDTH;
	private final int 		height	= IConstant.PHOTO_HEIGHT;
	
	TypePhotoCarteResidenceMandate(String fileNameSuffix, int nomId) {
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
