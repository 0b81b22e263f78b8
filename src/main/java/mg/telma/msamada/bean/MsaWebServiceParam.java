/*
 * Holds the settings used to call SOAP-style web services: a main WSDL URL and namespace, one
 * action name and one method name per operation (subscription, account status, authentication,
 * password change, SIM swap, IMEI, OTP), and separate URL and namespace pairs for two SIM swap
 * endpoints. Every field starts as an empty string, so an unset field reads back as "" rather than
 * null. Each setter stores its argument unchanged. Each getter returns its stored string directly,
 * except getWsdlUrl, which passes the stored URL through ServerSetting.apply on every call.
 */
package mg.telma.msamada.bean;

import mg.telma.msamada.util.ServerSetting;

public class MsaWebServiceParam {
    /**
     * Raw URL as last set; callers get it through getWsdlUrl, so ServerSetting.apply is applied to
     * it on each read.
     */
    private String wsdlUrl = "";
    private String wsdlNameSpace = "";
    /**
     * Action and method names come in pairs, one pair per operation, and each getter or setter
     * touches exactly one field.
     */
    private String subscriptionActionName = "";
    private String subscriptionMethodName = "";
    private String accountStatusActionName = "";
    private String accountStatusMethodName = "";
    private String authenticationActionName = "";
    private String authenticationMethodName = "";
    /**
     * Backs getChangePasswordActionName and setChangePasswordActionName; the accessor names differ
     * from the field names here and on the next line.
     */
    private String changeMdpActionName = "";
    private String changeMdpMethodName = "";
    private String simSwapActionName = "";
    private String simSwapMethodName = "";
    /**
     * The SIM swap operations have their own URL and namespace instead of sharing wsdlUrl and
     * wsdlNameSpace.
     */
    private String wsdlUrlSimSwap = "";
    private String wsldNameSpaceSimSwap = "";
    private String csSimSwapActionName = "";
    private String csSimSwapMethodName = "";
    /**
     * Second SIM swap endpoint, used together with csSimSwapActionName and csSimSwapMethodName.
     */
    private String cswsdlUrlSimSwap = "";
    private String cswsldNameSpaceSimSwap = "";
    private String imeiActionName = "";
    private String imeiMethodName = "";
    private String otpActionName = "";
    private String otpMethodName = "";

    public String getAccountStatusActionName() {
        return this.accountStatusActionName;
    }

    public String getAccountStatusMethodName() {
        return this.accountStatusMethodName;
    }

    public String getAuthenticationActionName() {
        return this.authenticationActionName;
    }

    public String getAuthenticationMethodName() {
        return this.authenticationMethodName;
    }

    public String getChangePasswordActionName() {
        return this.changeMdpActionName;
    }

    public String getChangePasswordMethodName() {
        return this.changeMdpMethodName;
    }

    public String getCsSimSwapActionName() {
        return this.csSimSwapActionName;
    }

    public String getCsSimSwapMethodName() {
        return this.csSimSwapMethodName;
    }

    public String getCswsdlUrlSimSwap() {
        return this.cswsdlUrlSimSwap;
    }

    public String getCswsldNameSpaceSimSwap() {
        return this.cswsldNameSpaceSimSwap;
    }

    public String getImeiActionName() {
        return this.imeiActionName;
    }

    public String getImeiMethodName() {
        return this.imeiMethodName;
    }

    public String getOtpActionName() {
        return this.otpActionName;
    }

    public String getOtpMethodName() {
        return this.otpMethodName;
    }

    public String getSimSwapActionName() {
        return this.simSwapActionName;
    }

    public String getSimSwapMethodName() {
        return this.simSwapMethodName;
    }

    public String getSubscriptionActionName() {
        return this.subscriptionActionName;
    }

    public String getSubscriptionMethodName() {
        return this.subscriptionMethodName;
    }

    public String getWsdlNameSpace() {
        return this.wsdlNameSpace;
    }

    /**
     * Computed from the field on every call, so a later setWsdlUrl is seen by the next read; the
     * change made to the URL is defined by ServerSetting, not by this class.
     */
    public String getWsdlUrl() {
        return ServerSetting.apply(this.wsdlUrl);
    }

    /**
     * Returned exactly as stored, without the ServerSetting.apply step that getWsdlUrl uses;
     * getCswsdlUrlSimSwap behaves the same way.
     */
    public String getWsdlUrlSimSwap() {
        return this.wsdlUrlSimSwap;
    }

    public String getWsldNameSpaceSimSwap() {
        return this.wsldNameSpaceSimSwap;
    }

    public void setAccountStatusActionName(String accountStatusActionName) {
        this.accountStatusActionName = accountStatusActionName;
    }

    public void setAccountStatusMethodName(String accountStatusMethodName) {
        this.accountStatusMethodName = accountStatusMethodName;
    }

    public void setAuthenticationActionName(String authenticationActionName) {
        this.authenticationActionName = authenticationActionName;
    }

    public void setAuthenticationMethodName(String authenticationMethodName) {
        this.authenticationMethodName = authenticationMethodName;
    }

    /**
     * Writes changeMdpActionName; a null argument is stored as is and replaces the empty-string
     * default.
     */
    public void setChangePasswordActionName(String changeMdpActionName) {
        this.changeMdpActionName = changeMdpActionName;
    }

    public void setChangePasswordMethodName(String changeMdpMethodName) {
        this.changeMdpMethodName = changeMdpMethodName;
    }

    public void setCsSimSwapActionName(String csSimSwapActionName) {
        this.csSimSwapActionName = csSimSwapActionName;
    }

    public void setCsSimSwapMethodName(String csSimSwapMethodName) {
        this.csSimSwapMethodName = csSimSwapMethodName;
    }

    public void setCswsdlUrlSimSwap(String cswsdlUrlSimSwap) {
        this.cswsdlUrlSimSwap = cswsdlUrlSimSwap;
    }

    public void setCswsldNameSpaceSimSwap(String cswsldNameSpaceSimSwap) {
        this.cswsldNameSpaceSimSwap = cswsldNameSpaceSimSwap;
    }

    public void setImeiActionName(String imeiActionName) {
        this.imeiActionName = imeiActionName;
    }

    public void setImeiMethodName(String imeiMethodName) {
        this.imeiMethodName = imeiMethodName;
    }

    public void setOtpActionName(String otpActionName) {
        this.otpActionName = otpActionName;
    }

    public void setOtpMethodName(String otpMethodName) {
        this.otpMethodName = otpMethodName;
    }

    public void setSimSwapActionName(String simSwapActionName) {
        this.simSwapActionName = simSwapActionName;
    }

    public void setSimSwapMethodName(String simSwapMethodName) {
        this.simSwapMethodName = simSwapMethodName;
    }

    public void setSubscriptionActionName(String subscriptionActionName) {
        this.subscriptionActionName = subscriptionActionName;
    }

    public void setSubscriptionMethodName(String subscriptionMethodName) {
        this.subscriptionMethodName = subscriptionMethodName;
    }

    public void setWsdlNameSpace(String wsdlNameSpace) {
        this.wsdlNameSpace = wsdlNameSpace;
    }

    /**
     * Stores the URL unchanged; the ServerSetting.apply step happens only when the URL is read
     * back through getWsdlUrl.
     */
    public void setWsdlUrl(String wsdlUrl) {
        this.wsdlUrl = wsdlUrl;
    }

    public void setWsdlUrlSimSwap(String wsdlUrlSimSwap) {
        this.wsdlUrlSimSwap = wsdlUrlSimSwap;
    }

    public void setWsldNameSpaceSimSwap(String wsldNameSpaceSimSwap) {
        this.wsldNameSpaceSimSwap = wsldNameSpaceSimSwap;
    }
}
