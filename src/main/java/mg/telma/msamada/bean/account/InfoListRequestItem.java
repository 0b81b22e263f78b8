package mg.telma.msamada.bean.account;

import e.a.e.j;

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
     * Builds a new j on each call. The keys are "msisdn" and then ACCOUNT_TYPE_PARAM_NAME, with
     * the stored values.
     */
    public j getSoapFormat() {
        j object = new j();
        object.r("msisdn", getMsisdn());
        object.r(ACCOUNT_TYPE_PARAM_NAME, getAccountType());
        return object;
    }
}
