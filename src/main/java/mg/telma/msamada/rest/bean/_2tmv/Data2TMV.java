package mg.telma.msamada.rest.bean._2tmv;

import androidx.annotation.Keep;

@Keep
public class Data2TMV {

    private String statusCode;
    private String grossiste;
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
