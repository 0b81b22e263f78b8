/*
 * Status bean that adds CIMS and KYC status strings to StatutCompteClient; both fields are
 * protected, so PMStatutCompte inherits them and can read them directly.
 */
package mg.telma.msamada.bean.statuscompte;

/**
 * Permet de contrôler le statut d'un dossier et son statut KYC
 */
public class RASStatutCompte extends StatutCompteClient {

   protected String statusCIMS;
    protected String statusKYC;

    /**
     * Constructeur
     */
    public RASStatutCompte() {
    }

    public String getStatusCIMS() {
        return statusCIMS;
    }

    public String getStatusKYC() {
        return statusKYC;
    }

    public void setStatusCIMS(String statusCIMS) {
        this.statusCIMS = statusCIMS;
    }

    public void setStatusKYC(String statusKYC) {
        this.statusKYC = statusKYC;
    }

    /**
     * Argument constructors only forward to StatutCompteClient, so statusCIMS and statusKYC remain
     * null until their setters run.
     */
    public RASStatutCompte(String statusCode, String reason) {
        super(statusCode, reason);
    }

    public RASStatutCompte(String fulltextSearch, String actionRes, String idCompte, String operationStatus, String msisdn, String reponseCode) {
        super(fulltextSearch, actionRes, idCompte, operationStatus, msisdn, reponseCode);
    }

}
