/*
 * Pairs an msisdn with a status string for one item of a list response, with no setters after
 * construction. STATUS_PARAM_NAME holds the key "status". toString prints both fields in quotes.
 */
package mg.telma.msamada.bean.account;

public class InfoListReponseItem {
    public static final String STATUS_PARAM_NAME = "status";
    private String msisdn;
    private String status;

    public InfoListReponseItem(String msisdn, String status) {
        this.msisdn = msisdn;
        this.status = status;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "InfoListReponseItem{" +
                "msisdn='" + msisdn + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
