/*
 * Lists PHOTO_IDENTITE, PHOTO_PASSEPORT and CONTRAT as photo types, each holding a suffix string,
 * a label resource id and the IConstant width and height.
 */
package mg.telma.msamada.bean.photo;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;

public enum TypePhotoPasseport {
	
	PHOTO_IDENTITE ("photo_identite", R.string.photo_identite),
	/**
	 * The suffix here is passeport, while TypePhotoPasseportMandate stores m_passeport with the
	 * same label.
	 */
	PHOTO_PASSEPORT ("passeport", R.string.passeport),
	CONTRAT ("contrat", R.string.contrat),
	
	;
	
	private final String 	fileNameSuffix;
	private final int 		nomId;
	private final int 		width	= IConstant.PHOTO_WIDTH;
	private final int 		height	= IConstant.PHOTO_HEIGHT;
	
	TypePhotoPasseport(String fileNameSuffix, int nomId) {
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
