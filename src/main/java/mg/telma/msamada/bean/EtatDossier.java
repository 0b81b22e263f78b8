/*
 * Enumerates the states of a dossier, each pairing a color resource used as a display background
 * with a French status label. getEtatDossier turns a status string back into a constant by exact
 * match on those labels.
 */
package mg.telma.msamada.bean;

import mg.telma.msamada.R;

/**
 * Les differents etats du dossier
 */
public enum EtatDossier {
	
	/**
	 * Several states share the complet color, so the background color alone cannot tell them
	 * apart.
	 */
	COMPLET(R.color.complet, "Complet"),
	ENVOYE(R.color.envoye, "Envoyé"),
	EN_ATTENTE(R.color.en_attente, "En Attente"),
	PJ_EN_COURS_ENVOIE(R.color.en_attente, "PJ en cours d'envoi"),
	EN_COURS(R.color.en_cours, "En cours"),
	INCOMPLET(R.color.incomplet, "Incomplet"),
	ERREUR(R.color.erreur, "Erreur"),
	ERREUR_FATAL(R.color.erreur_fatal, "Erreur Fatal"),
	IDENTIFIE(R.color.complet, "Identifié"),
	NON_IDENTIFIE(R.color.complet, "Non identifié"),
	CERTIFIE(R.color.complet, "Certifié"),
	CLOTURE(R.color.complet, "Clôturé"),
	ANNULE(R.color.complet, "Annulé"),
	INCONNUE(R.color.complet, "Inconnue"),
	OUVERT(R.color.complet, "Ouvert"),
	ACCREDITE_RAS(R.color.complet, "Accrédité RAS"),
	REJETE(R.color.complet, "Rejeté");
	
	private final int backgroundColor;
	
	private final String statut;
		
	private EtatDossier(int backgroundColor, String statut) {
		this.backgroundColor = backgroundColor;
		this.statut = statut;
	}

	public final int getBackgroundColor() {
		return backgroundColor;
	}

	public String getStatut() {
		return statut;
	}
	
	/**
	 * Matching is exact and sensitive to case and accents: "Rejeté" gives REJETE, while "rejeté"
	 * falls to the default branch. A null status string throws NullPointerException from the
	 * switch.
	 */
	public static EtatDossier getEtatDossier(String statutDossier, Dossier dossier) {
		switch (statutDossier) {
		case "Complet": return COMPLET;
		case "Envoyé": return ENVOYE;
		case "En Attente": return EN_ATTENTE;
		case "Erreur": return ERREUR;
		case "Clôturé": return CLOTURE;
		case "Annulé": return ANNULE;
		case "Identifié": return IDENTIFIE;
		case "Non identifié": return NON_IDENTIFIE;
		case "Inconnue": return INCONNUE;
		case "Certifié": return CERTIFIE;
		case "Accrédité RAS": return ACCREDITE_RAS;
		case "PJ en cours d'envoi" : return PJ_EN_COURS_ENVOIE;
		case "Incomplet" : return INCOMPLET;
		case "En cours" : return EN_COURS;
		case "Ouvert" : return OUVERT;
		case "Rejeté" : return REJETE;
		// An unrecognized label, such as "Erreur Fatal", which has no case, keeps the dossier's
		// current state, or gives null when no dossier is passed.
		default: return dossier == null ? null : dossier.getEtat();
		}
	}

}
