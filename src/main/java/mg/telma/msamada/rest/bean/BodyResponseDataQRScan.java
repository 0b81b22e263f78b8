/*
 * Reads the detail_numero reply to a QR scan: the number, the msa_id, an optional IMSI and a
 * nested statut element mapped to StatusSIM. The root is not marked non-strict, so unexpected
 * children fail the read.
 */
package mg.telma.msamada.rest.bean;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "detail_numero")
@Keep
public class BodyResponseDataQRScan {
    /**
     * Optional, so it stays null when the reply leaves it out.
     */
    @Element(required = false)
    private String imsi;
    @Element(name = "msa_id")
    private String msaId;
    @Element
    private String msisdn;
    @Element(name = "statut")
    private StatusSIM status;

    public String getImsi() {
        return imsi;
    }

    public String getMsaId() {
        return msaId;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public StatusSIM getStatus() {
        return status;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMsaId(String msaId) {
        this.msaId = msaId;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setStatus(StatusSIM status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Dereferences status, so status must be non-null here; a reply read successfully through
        // Simple XML has it, since statut is required.
        return "ResponseBody { Numéro : " + getMsisdn() + " | msaId : " + getMsaId() +
                " | Statut : " + getStatus().getLibelle() + " }";
    }
}
