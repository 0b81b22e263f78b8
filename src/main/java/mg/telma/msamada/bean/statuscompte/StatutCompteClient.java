package mg.telma.msamada.bean.statuscompte;

import mg.telma.msamada.bean.wsreponse.BaseReponse;

/**
 * Statut du compte d'un client, lu dans la réponse du WS de statut de compte
 * (status_Code, status_Reason, account_type, subscriptionChannel, IdType_Id, IdNumber).
 * Les sous-classes GP/RAS/PM ajoutent les champs propres à chaque type de compte.
 */
public class StatutCompteClient extends BaseReponse {

    private String msisdn;
    private String accountType;
    private String subscriptionChannel;
    private String idTypeId;
    private String idNumber;

    /**
     * Constructeur
     */
    public StatutCompteClient() {
    }

    /**
     * @param statusCode code retour du WS (status_Code)
     * @param reason     libellé du code retour (status_Reason)
     */
    public StatutCompteClient(String statusCode, String reason) {
        super(statusCode, reason);
    }

    /**
     * Le code retour est actionRes et son libellé operationStatus, comme pour les autres réponses
     * (actionRes, msgInfo) ; le msisdn est conservé. fulltextSearch, idCompte et reponseCode ne sont
     * pas exploités.
     */
    public StatutCompteClient(String fulltextSearch, String actionRes, String idCompte,
                              String operationStatus, String msisdn, String reponseCode) {
        super(actionRes, operationStatus);
        this.msisdn = msisdn;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setSubscriptionChannel(String subscriptionChannel) {
        this.subscriptionChannel = subscriptionChannel;
    }

    public String getIdTypeId() {
        return idTypeId;
    }

    public void setIdTypeId(String idTypeId) {
        this.idTypeId = idTypeId;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }
}
