/*
 * Holds the fields of a tsARTSendPJResponse: a description, a status code and a status reason as
 * plain strings, plus an optional validity end date. With strict = false, any extra elements in
 * the reply are dropped without error.
 */
package mg.telma.msamada.rest.bean;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "tsARTSendPJResponse", strict = false)
@Namespace(prefix = "tns", reference = "tns:telmaServices")
@Keep
public class ComplementResponseBody {
    /**
     * description, status_Code and status_Reason are all required, so a reply missing any one of
     * them fails to parse rather than yielding nulls.
     */
    @Element(name = "description")
    private String description;
    @Element(name = "status_Code")
    private String statusCode;
    @Element(name = "status_Reason")
    private String statusReason;
    /**
     * Optional and kept as raw text; no date parsing happens in this class.
     */
    @Element(name = "version_EndDate_Validity", required = false)
    private String versionEndDateValidity;

    public String getDescription() {
        return description;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusReason() {
        return statusReason;
    }

    public String getVersionEndDateValidity() {
        return versionEndDateValidity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusReason(String statusReason) {
        this.statusReason = statusReason;
    }

    public void setVersionEndDateValidity(String versionEndDateValidity) {
        this.versionEndDateValidity = versionEndDateValidity;
    }
}
