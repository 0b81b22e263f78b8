/*
 * Lists PHOTO_PROCURATION, PHOTO_PASSEPORT and CONTRAT as photo types, each with a suffix string,
 * a label resource id and the IConstant width and height.
 */
package mg.telma.msamada.bean.photo;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;

public enum TypePhotoPasseportMandant {
	
	/**
	 * This is the only entry that differs from TypePhotoPasseport, where PHOTO_IDENTITE sits in
	 * its place, and the other two suffixes are identical.
	 */
	PHOTO_PROCURATION ("procuration", R.string.photo_procuration),
	PHOTO_PASSEPORT ("passeport", R.string.passeport),
	CONTRAT ("contrat", R.string.contrat),
	
	;
	
	private final String 	fileNameSuffix;
	private final int 		nomId;
	private final int 		width	= IConstant.PHOTO_WIDTH;
	private final int 		height	= IConstant.PHOTO_HEIGHT;
	
	TypePhotoPasseportMandant(String fileNameSuffix, int nomId) {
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
