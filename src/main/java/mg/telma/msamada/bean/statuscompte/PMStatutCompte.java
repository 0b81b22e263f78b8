/*
 * Extends RASStatutCompte, so it carries the CIMS and KYC statuses too, and adds the PM name as a
 * protected field that subclasses can reach directly.
 */
package mg.telma.msamada.bean.statuscompte;

/**
 * Permet de contrôler le statut d'un dossier et son statut KYC
 */
public class PMStatutCompte extends RASStatutCompte {

    protected String nomPM;

    /**
     * Constructeur
     */
    public PMStatutCompte() {
    }

    public String getNomPM() {
        return nomPM;
    }

    public void setNomPM(String nomPM) {
        this.nomPM = nomPM;
    }

    /**
     * Forwards to RASStatutCompte; nomPM stays null until setNomPM is called.
     */
    public PMStatutCompte(String statusCode, String reason) {
        super(statusCode, reason);
    }

    public PMStatutCompte(String fulltextSearch, String actionRes, String idCompte, String operationStatus, String msisdn, String reponseCode) {
        super(fulltextSearch, actionRes, idCompte, operationStatus, msisdn, reponseCode);
    }

}
