/*
 * Holds the fields of a tsARTSendPJ_PM_Response: the same fields as ComplementResponseBody plus an
 * optional operation_Id. The status code and reason stay strings, so callers compare them as text,
 * and strict = false drops any extra elements.
 */
package mg.telma.msamada.rest.bean;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "tsARTSendPJ_PM_Response", strict = false)
@Namespace(prefix = "tns", reference = "tns:telmaServices")
@Keep
public class ComplementResponseBodyPM {
    @Element(name = "description")
    private String description;
    /**
     * Optional, unlike the three required status fields, so it is null when the reply has none;
     * the field keeps the wire name with its underscore, and the getter and setter names follow
     * it.
     */
    @Element(name = "operation_Id", required = false)
    private String operation_Id;
    @Element(name = "status_Code")
    private String statusCode;
    @Element(name = "status_Reason")
    private String statusReason;
    /**
     * Optional raw string, left null when the reply leaves it out.
     */
    @Element(name = "version_EndDate_Validity", required = false)
    private String versionEndDateValidity;

    public String getDescription() {
        return description;
    }

    public String getOperation_Id() {
        return operation_Id;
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

    public void setOperation_Id(String operation_Id) {
        this.operation_Id = operation_Id;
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
