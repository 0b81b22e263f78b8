package mg.telma.msamada.bean.wsreponse;

/**
 * Lecture du retour applicatif commun des WS : le code de statut (status_Code) et le libellé
 * associé (status_Reason).
 */
public class BaseReponse {

    /**
     * Code retour applicatif ("000" = succès), converti en exception par
     * BaseWebService.toException sinon.
     */
    private String statusCode;

    /**
     * Libellé du code retour.
     */
    private String reasonCode;

    /**
     * Constructeur sans argument : code et libellé restent null.
     */
    public BaseReponse() {
    }

    /**
     * @param statusCode code retour applicatif (status_Code)
     * @param reason     libellé du code retour (status_Reason)
     */
    public BaseReponse(String statusCode, String reason) {
        this.statusCode = statusCode;
        this.reasonCode = reason;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[statusCode=" + statusCode + ", reason=" + reasonCode + "]";
    }
}
