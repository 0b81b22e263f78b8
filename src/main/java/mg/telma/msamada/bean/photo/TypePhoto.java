/*
 * Lists every photo type as one enum constant, pairing a suffix string with an Android string
 * resource id used as its label. Every constant gets the same width and height from IConstant.
 * Callers pick a constant and read these four values through the getters, and none of them changes
 * after the class loads. Each other enum in this package except TypePhotoPM repeats a subset of
 * these pairs. The last two constants repeat TypePhoto2TMV's pairs exactly.
 */
package mg.telma.msamada.bean.photo;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;

public enum TypePhoto {
	
	/**
	 * No two constants here share a suffix, so a suffix maps back to exactly one constant, but
	 * labels do repeat, for example PHOTO_IDENTITE and M_PHOTO_IDENTITE both use
	 * R.string.photo_identite.
	 */
	PHOTOCOPIE_LEGAL_ID ("photocopie_legalisee_ID", R.string.photocopie_legalisee_ID),
	CERTIFICAT_DE_RESIDENCE_RESP ("certificat_residence", R.string.certificat_residence),
	LISTE_MATERIELS ("liste_materiels", R.string.liste_materiels),
	PHOTO_DU_PM ("photoPM", R.string.photoPM),
	PLAN_DE_LOCALISATION ("plan_localisation", R.string.plan_localisation),
	ANNEXE_5 ("annexe5", R.string.annexe5),
	PIECE_IDENTITE_RECTO_DU_GERANT ("piece_identite_recto_gerant", R.string.piece_identite_recto_gerant),
	PIECE_IDENTITE_VERSO_DU_GERANT ("piece_identite_verso_gerant", R.string.piece_identite_verso_gerant),
	RIB ("rib", R.string.rib),
	NIF_RECTO ("nif_recto", R.string.nif_recto),
	NIF_VERSO ("nif_verso", R.string.nif_verso),
	
	PHOTO_PROPRIETAIRE ("photo_proprietaire", R.string.photo_proprietaire),
	NIF ("cif_recto", R.string.cif_recto),

	STATUT_DOCUMENT_NOMINATION ("statut_document_nomination", R.string.statut_document_nomination),
	CASIER_JUDICIAIRE ("casier_judiciaire", R.string.casier_judicaire),
	DISPONIBILITE_FOND ("disponibilite_fond", R.string.disponibilite_fond),
	RCS ("rcs", R.string.rcs),
	CIF_VESRO ("cif_verso", R.string.cif_verso),
	
	FICHE_DE_SOUSCRIPTION ("fiche_souscription", R.string.fiche_sous),
	PHOTO_DU_POINT_DE_VENTE ("photo_point_vente", R.string.photo_point_de_vente),
	FICHE_D_ENGAGEMENT ("fiche_engagement", R.string.fiche_engagement),
	PHOTO_DU_RAS ("photoRAS", R.string.photoRAS),
	
	PHOTO_IDENTITE ("photo_identite", R.string.photo_identite),
	PIECE_IDENTITE_RECTO ("piece_identite_recto", R.string.piece_identite_recto),
	PIECE_IDENTITE_VERSO ("piece_identite_verso", R.string.piece_identite_verso),
	PHOTO_PASSEPORT ("passeport", R.string.passeport),
	CONTRAT ("contrat", R.string.contrat),
	PHOTO_PERMIS_SIMPLE ("permis_simple", R.string.photo_permis_conduire),
	PHOTO_PERMIS_BIO_RECTO ("permis_bio_recto", R.string.photo_permis_bio_recto),
	PHOTO_PERMIS_BIO_VERSO ("permis_bio_verso", R.string.photo_permis_bio_verso),
	PHOTO_CARTE_RESIDENT_RECTO ("carte_resident_recto", R.string.photo_carte_resident_recto),
	PHOTO_CARTE_RESIDENT_VERSO ("carte_resident_verso", R.string.photo_carte_resident_verso),
	PHOTO_PROCURATION ("procuration", R.string.photo_procuration),
	
	/**
	 * This group repeats the identity entries above with m_ added to each suffix and the label
	 * resource left the same, for example passeport becomes m_passeport while both still show
	 * R.string.passeport.
	 */
	M_PHOTO_IDENTITE ("m_photo_identite", R.string.photo_identite),
	M_PIECE_IDENTITE_RECTO ("m_piece_identite_recto", R.string.piece_identite_recto),
	M_PIECE_IDENTITE_VERSO ("m_piece_identite_verso", R.string.piece_identite_verso),
	M_PHOTO_PASSEPORT ("m_passeport", R.string.passeport),
	M_PHOTO_PERMIS_SIMPLE ("m_permis_simple", R.string.photo_permis_conduire),
	M_PHOTO_PERMIS_BIO_RECTO ("m_permis_bio_recto", R.string.photo_permis_bio_recto),
	M_PHOTO_PERMIS_BIO_VERSO ("m_permis_bio_verso", R.string.photo_permis_bio_verso),
	M_PHOTO_CARTE_RESIDENT_RECTO ("m_carte_resident_recto", R.string.photo_carte_resident_recto),
	M_PHOTO_CARTE_RESIDENT_VERSO ("m_carte_resident_verso", R.string.photo_carte_resident_verso),
	
	PHOTO_SOUSCRIPTION_2TMV ("fiche_souscription_2TMV", R.string.fiche_souscription_2TMV),
	PHOTO_ENGAGEMENT_2TMV ("lettre_engagement_revendeur_2TMV", R.string.lettre_engagement_revendeur_2TMV),
	/**
	 * values() and ordinal() follow the declaration order above, so inserting or moving a constant
	 * shifts the ordinal of every constant after it.
	 */
	;
	
	/**
	 * Set once by the constructor and returned unchanged by getFileNameSuffix.
	 */
	private final String 	fileNameSuffix;
	private final int 		nomId;
	/**
	 * This initialiser runs for every constant and the constructor never assigns it, so all
	 * constants report the same width and height.
	 */
	private final int 		width	= IConstant.PHOTO_WIDTH;
	private final int 		height	= IConstant.PHOTO_HEIGHT;
	
	/**
	 * Enum constructors are implicitly private, and each constant above passes its suffix first
	 * and its R.string id second.
	 */
	TypePhoto(String fileNameSuffix, int nomId) {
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
