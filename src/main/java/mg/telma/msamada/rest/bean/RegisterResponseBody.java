/*
 * Holds a tsARTRegisterResponse. Only status_Code and status_Reason must be present; description,
 * IMEI status and reason, operation id and validity date stay null when missing. getDescription
 * supplies a fallback description built from the status pair.
 */
package mg.telma.msamada.rest.bean;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "tsARTRegisterResponse", strict = false)
@Namespace(prefix = "tns", reference = "tns:telmaServices")
@Keep
public class RegisterResponseBody {
    /**
     * Optional, so replies without a description still parse; getDescription covers the gap.
     */
    @Element(name = "description", required = false)
    private String description;
    @Element(name = "imei_reason", required = false)
    private String imeiReason;
    @Element(name = "operation_Id", required = false)
    private String operation_Id;
    @Element(name = "status_Code")
    private String statusCode;
    /**
     * IMEI status and IMEI reason are both optional and independent of each other, so either may
     * be null while the other is set.
     */
    @Element(name = "status_imei", required = false)
    private String statusImei;
    @Element(name = "status_Reason")
    private String statusReason;
    @Element(name = "version_EndDate_Validity", required = false)
    private String versionEndDateValidity;

    /**
     * Builds and caches a description from the status pair when none was read; for example, code
     * "0" with reason "OK" gives "0 : OK". Because the getter writes the field, later calls and
     * any later serialization see that text. A null code or reason appears as the word null
     * through string concatenation.
     */
    public String getDescription() {
        if (this.description == null) {
            this.description = this.statusCode + " : " + this.statusReason;
        }
        return description;
    }

    public String getImeiReason() {
        return imeiReason;
    }

    public String getOperation_Id() {
        return operation_Id;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusImei() {
        return statusImei;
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

    public void setImeiReason(String imeiReason) {
        this.imeiReason = imeiReason;
    }

    public void setOperation_Id(String operation_Id) {
        this.operation_Id = operation_Id;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusImei(String statusImei) {
        this.statusImei = statusImei;
    }

    public void setStatusReason(String statusReason) {
        this.statusReason = statusReason;
    }

    public void setVersionEndDateValidity(String versionEndDateValidity) {
        this.versionEndDateValidity = versionEndDateValidity;
    }
}
