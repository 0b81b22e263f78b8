package mg.telma.msamada.bean.account;

import org.ksoap2.serialization.SoapObject;

/**
 * The number and the account type are fixed at construction.
 */
public class InfoListRequestItem {
    public static final String ACCOUNT_TYPE_PARAM_NAME = "account_type";
    private String msisdn;
    private String accountType;

    public InfoListRequestItem(String msisdn, String accountType) {
        this.msisdn = msisdn;
        this.accountType = accountType;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getMsisdn() {
        return msisdn;
    }

    /**
     * Builds a new SoapObject on each call. The keys are "msisdn" and then ACCOUNT_TYPE_PARAM_NAME, with
     * the stored values.
     */
    public SoapObject getSoapFormat() {
        SoapObject object = new SoapObject();
        object.addProperty("msisdn", getMsisdn());
        object.addProperty(ACCOUNT_TYPE_PARAM_NAME, getAccountType());
        return object;
    }
}
