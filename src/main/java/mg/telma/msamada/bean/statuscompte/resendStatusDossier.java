/*
 * Holds one resend status string, exposed through getStatus and setStatus rather than under the
 * field's own name.
 */
package mg.telma.msamada.bean.statuscompte;

public class resendStatusDossier {

    private String resendStatus;

    public String getStatus() {
        return resendStatus;
    }

    public void setStatus(String resendStatus) {
        this.resendStatus = resendStatus;
    }
}
