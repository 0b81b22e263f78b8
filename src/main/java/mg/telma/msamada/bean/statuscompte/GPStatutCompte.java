/*
 * Status bean for an account dossier that adds four free-form strings to StatutCompteClient: the
 * missing documents, a status, a dossier status and that dossier status's id, each returned
 * exactly as it was set.
 */
package mg.telma.msamada.bean.statuscompte;

/**
 * Permet de contrôler le statut d'un dossier
 */
public class GPStatutCompte extends StatutCompteClient {

   /**
    * Kept as a single String rather than a list; nothing here parses or splits it.
    */
   private String piecesManquantes;

   private String status;
   private String statusDossier;
   private String statusDossierId;

    /**
     * Constructeur
     */
    public GPStatutCompte() {
    }

    public String getPiecesManquantes() {
        return piecesManquantes;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDossier() {
        return statusDossier;
    }

    public String getStatusDossierId() {
        return statusDossierId;
    }

    public void setPiecesManquantes(String piecesManquantes) {
        this.piecesManquantes = piecesManquantes;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusDossier(String statusDossier) {
        this.statusDossier = statusDossier;
    }

    public void setStatusDossierId(String statusDossierId) {
        this.statusDossierId = statusDossierId;
    }

    /**
     * Both argument constructors only forward to the matching StatutCompteClient constructor, so
     * the four fields here stay null until their setters are called.
     */
    public GPStatutCompte(String statusCode, String reason) {
        super(statusCode, reason);
    }

    public GPStatutCompte(String fulltextSearch, String actionRes, String idCompte, String operationStatus, String msisdn, String reponseCode) {
        super(fulltextSearch, actionRes, idCompte, operationStatus, msisdn, reponseCode);
    }
}
