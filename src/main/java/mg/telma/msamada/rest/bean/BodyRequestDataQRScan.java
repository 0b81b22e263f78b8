/*
 * Holds the detail_numero fields for a QR scan: SIM identifiers plus the initiator, each written
 * as its own child element by Simple XML. No strict flag is set, so reading one back rejects
 * unknown elements.
 */
package mg.telma.msamada.rest.bean;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "detail_numero")
@Keep
public class BodyRequestDataQRScan {
    /**
     * Primitive long, so it is never null and is written as 0 when unset; the value must fit in
     * the signed 64-bit range.
     */
    @Element
    private long iccid;
    @Element
    private String initiator;
    @Element(name = "msa_id")
    private String msaId;
    @Element
    private String msisdn;

    public long getIccid() {
        return iccid;
    }

    public String getInitiator() {
        return initiator;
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

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public void setMsaId(String msaId) {
        this.msaId = msaId;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    @Override
    public String toString() {
        // Builds a one-line log text with French labels, where the msisdn is labelled as the SIM
        // card number and the initiator as the subscriber's number.
        return "ResponseBody { Numéro de la carte SIM : " + getMsisdn() + " | msaId : " + getMsaId() + " | iccid : " + getIccid() + " | Numéro du souscripteur : " + getInitiator() + " }";
    }
}
