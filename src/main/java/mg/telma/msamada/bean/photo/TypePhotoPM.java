/*
 * Lists the photo types of this set, each pairing a suffix string with an Android string resource
 * id for its label. Width and height come from IConstant and are equal for every constant. Most
 * pairs repeat constants of TypePhoto. FICHE_MARCHAND, the three CONTRAT_DE_DISTRIBUTION pages,
 * FICHE_DESCRIPTIVE_PM and DECLARATION_HONNEUR appear in no other enum here.
 */
package mg.telma.msamada.bean.photo;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;

public enum TypePhotoPM {

	PHOTOCOPIE_LEGAL_ID ("photocopie_legalisee_ID", R.string.photocopie_legalisee_ID),
	CERTIFICAT_DE_RESIDENCE_RESP ("certificat_residence", R.string.certificat_residence),
	/**
	 * From this entry on, ordinals differ from those of the same-named TypePhoto constants, so
	 * match constants across the two enums by name or suffix, not by ordinal().
	 */
	FICHE_MARCHAND ("fiche_marchand", R.string.fiche_marchand),
	/**
	 * The three pages are separate constants with suffixes ending page1 to page3, declared in page
	 * order, so values() returns them in that sequence.
	 */
	CONTRAT_DE_DISTRIBUTION_PAGE1 ("contrat_distribution_page1", R.string.contrat_distribution_page1),
	CONTRAT_DE_DISTRIBUTION_PAGE2 ("contrat_distribution_page2", R.string.contrat_distribution_page2),
	CONTRAT_DE_DISTRIBUTION_PAGE3 ("contrat_distribution_page3", R.string.contrat_distribution_page3),
	LISTE_MATERIELS ("liste_materiels", R.string.liste_materiels),
	FICHE_DESCRIPTIVE_PM ("fiche_descriptive", R.string.fiche_descriptive),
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
	/**
	 * Inserting another constant here would shift the ordinal of every constant declared after it.
	 */
	DECLARATION_HONNEUR ("declaration_honneur", R.string.declaration_honneur),
	DISPONIBILITE_FOND ("disponibilite_fond", R.string.disponibilite_fond),
	RCS ("rcs", R.string.rcs),
	CIF_VESRO ("cif_verso", R.string.cif_verso),
	
	FICHE_DE_SOUSCRIPTION ("fiche_souscription", R.string.fiche_sous),
	PHOTO_DU_POINT_DE_VENTE ("photo_point_vente", R.string.photo_point_de_vente),

	;
	
	private final String 	fileNameSuffix;
	private final int 		nomId;
	/**
	 * Initialised from IConstant for every constant, and no constructor argument can change it.
	 */
	private final int 		width	= IConstant.PHOTO_WIDTH;
	private final int 		height	= IConstant.PHOTO_HEIGHT;
	
	TypePhotoPM(String fileNameSuffix, int nomId) {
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
