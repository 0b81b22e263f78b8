/*
 * Holds the detail_numero fields for a provisioning request, pairing the SIM's ICCID and IMSI with
 * the msa_id and MSISDN. Every field is a required element, so a read that lacks any of them
 * fails.
 */
package mg.telma.msamada.rest.bean;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "detail_numero")
@Keep
public class BodyRequestProvisioning {
    /**
     * Primitive long, so it defaults to 0 and is always written, never left out.
     */
    @Element
    private long iccid;
    @Element
    private String imsi;
    @Element(name = "msa_id")
    private String msaId;
    @Element
    private String msisdn;

    public long getIccid() {
        return iccid;
    }

    public String getImsi() {
        return imsi;
    }

    public String getMsaId() {
        return msaId;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setIccid(long iccid) {
        this.iccid = iccid;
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
}
