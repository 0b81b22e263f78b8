/*
 * Holds the optional nested data block of a check_msisdn reply, mapped by Simple XML onto three
 * string fields. @Keep keeps the fields available to the reflective parser after shrinking.
 */
package mg.telma.msamada.rest.bean._2tmv;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;

@Keep
public class Data2TMV {

    /**
     * Each element is optional, so an absent one leaves its field null and callers must handle
     * null.
     */
    @Element(required = false)
    private String statusCode;
    @Element(required = false)
    private String grossiste;
    @Element(required = false)
    private String statusReason;

    public String getGrossiste() {
        return grossiste;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusReason() {
        return statusReason;
    }

    public void setGrossiste(String grossiste) {
        this.grossiste = grossiste;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusReason(String statusReason) {
        this.statusReason = statusReason;
    }
}
