/*
 * Lists M_PHOTO_IDENTITE and M_PHOTO_PASSEPORT as photo types, each with an m_ suffix string, a
 * reused label resource id and the IConstant width and height.
 */
package mg.telma.msamada.bean.photo;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;

public enum TypePhotoPasseportMandate {
	
	/**
	 * The labels are the same resources used by PHOTO_IDENTITE and PHOTO_PASSEPORT in
	 * TypePhotoPasseport, and only the m_ suffix tells the two sets apart.
	 */
	M_PHOTO_IDENTITE ("m_photo_identite", R.string.photo_identite),
	M_PHOTO_PASSEPORT ("m_passeport", R.string.passeport),
	
	;
	
	private final String 	fileNameSuffix;
	private final int 		nomId;
	private final int 		width	= IConstant.PHOTO_WIDTH;
	private final int 		height	= IConstant.PHOTO_HEIGHT;
	
	TypePhotoPasseportMandate(String fileNameSuffix, int nomId) {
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
