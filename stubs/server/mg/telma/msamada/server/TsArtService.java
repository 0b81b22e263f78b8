// Stand-in for the operator's SOAP service "tsARTService" (the app's wsdlUrl, .../cxf/tsARTService?wsdl).
// Dispatches on the local name of the Body's first element, since the OkHttp callers send no
// SOAPAction and use a "urn:" prefix while the ksoap2 callers use the default namespace:
//   tsARTGenerateOTPRequest   (OtpTask)                -> tsARTGenerateOTPResponse
//   tsARTLoginRequest         (LoginRequest, no SOAPAction header)       -> login
//   tsARTLoginRequest         (ChangePasswordTask, SOAPAction .../tsARTLogin: a ksoap2 call whose
//                              "password" is the NEW PIN, authorised by the OTP; the current PIN
//                              is not sent)                              -> password change
//   tsARTRegisterIMEIRequest  (ImeiRegistrar)          -> tsARTRegisterIMEIResponse
//   tsARTGetInfoRequest       (AccountStatusService)   -> tsARTGetInfoResponse
//   tsARTGetInfoListRequest   (AccountInfoListService) -> tsARTGetInfoListResponse
// Answers are HTTP 200 SOAP envelopes with unprefixed fields; an unknown operation or unreadable
// XML gets HTTP 500 with a SOAP Fault.
package mg.telma.msamada.server;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import mg.telma.msamada.server.OperatorState.Agent;
import mg.telma.msamada.server.OperatorState.Subscriber;

final class TsArtService {

    private static final String MSISDN = "^03[48]\\d{7}$";

    private final OperatorState state;

    TsArtService(OperatorState state) {
        this.state = state;
    }

    OperatorServer.Answer handle(String soapAction, byte[] body) {
        Element op;
        try {
            Document doc = Xml.parse(body);
            op = Xml.bodyOperation(doc);
        } catch (Exception e) {
            return OperatorServer.Answer.xml(500, Xml.soapFault("Client", "XML illisible : " + e.getMessage()));
        }
        if (op == null) {
            return OperatorServer.Answer.xml(500, Xml.soapFault("Client", "Body SOAP vide"));
        }
        String name = Xml.name(op);
        boolean viaSoapAction = soapAction != null && !soapAction.replace("\"", "").isBlank();
        switch (name) {
            case "tsARTGenerateOTPRequest":
            case "tsARTGenerateOTP":
                return ok("tsARTGenerateOTPResponse", generateOtp(op));
            case "tsARTLoginRequest":
            case "tsARTLogin":
                return ok("tsARTLoginResponse", viaSoapAction ? changePassword(op) : login(op));
            case "tsARTRegisterIMEIRequest":
            case "tsARTRegisterIMEI":
                return ok("tsARTRegisterIMEIResponse", registerImei(op));
            case "tsARTGetInfoRequest":
                return ok("tsARTGetInfoResponse", getInfo(op));
            case "tsARTGetInfoListRequest":
                return ok("tsARTGetInfoListResponse", getInfoList(op));
            default:
                return OperatorServer.Answer.xml(500, Xml.soapFault("Client", "Opération inconnue : " + name));
        }
    }

    private static OperatorServer.Answer ok(String operation, Map<String, ?> fields) {
        return OperatorServer.Answer.xml(200, Xml.soapAnswer(operation, fields));
    }

    private static Map<String, Object> status(String code, String reason) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status_Code", code);
        m.put("status_Reason", reason);
        return m;
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty();
    }

    /** Status of an agent for a call carrying this version, or null when the agent may go on. */
    static Map<String, Object> agentRefusal(Agent agent, String version) {
        if (version != null && !OperatorState.CURRENT_VERSION.equals(version)) {
            return status("916", "Version " + version + " de l'application non supportée, mettez à jour");
        }
        if (agent == null) {
            return status("101", "Numéro inconnu ou non autorisé");
        }
        if (agent.versionExpired()) {
            return status("916", "Validité de la version expirée le " + agent.versionEnd);
        }
        if ("INACTIF".equals(agent.status)) {
            return status("102", "Compte agent inactif");
        }
        if ("SUSPENDU".equals(agent.status)) {
            return status("104", "Compte agent suspendu");
        }
        return null;
    }

    // tsARTGenerateOTP
    private Map<String, Object> generateOtp(Element op) {
        String msisdn = Xml.text(op, "msisdn");
        String version = Xml.text(op, "version");
        if (blank(msisdn)) {
            return status("100", "Paramètre msisdn manquant");
        }
        synchronized (state) {
            Map<String, Object> refusal = agentRefusal(state.agents.get(msisdn), version);
            if (refusal != null) {
                return refusal;
            }
            state.issueOtp(msisdn);
            return status("000", "Code OTP envoyé au " + msisdn);
        }
    }

    private Map<String, Object> loginFields(String code, String reason, Agent agent) {
        Map<String, Object> m = status(code, reason);
        // LoginRequest reads all four elements whatever the code
        m.put("version_EndDate_Validity", agent == null ? "" : agent.versionEnd);
        m.put("profile_type", agent == null || !"000".equals(code) ? "" : agent.profile);
        return m;
    }

    // tsARTLogin: login
    private Map<String, Object> login(Element op) {
        String login = Xml.text(op, "login");
        String password = Xml.text(op, "password");
        String otp = Xml.text(op, "otp");
        String version = Xml.text(op, "version");
        synchronized (state) {
            Agent agent = login == null ? null : state.agents.get(login);
            if (blank(login) || blank(password) || blank(otp)) {
                return loginFields("913", "Paramètre obligatoire manquant", agent);
            }
            Map<String, Object> refusal = agentRefusal(agent, version);
            if (refusal != null) {
                return loginFields((String) refusal.get("status_Code"), (String) refusal.get("status_Reason"), agent);
            }
            if (!agent.pin.equals(password)) {
                agent.pinFailures++;
                if (agent.pinFailures >= OperatorState.MAX_PIN_FAILURES) {
                    agent.status = "SUSPENDU";
                    return loginFields("104", "Code PIN incorrect " + agent.pinFailures + " fois : compte suspendu", agent);
                }
                return loginFields("103", "Code PIN incorrect", agent);
            }
            String otpStatus = state.checkOtp(login, otp, false);
            if (!"000".equals(otpStatus)) {
                return loginFields(otpStatus, "301".equals(otpStatus) ? "Code OTP incorrect" : "Code OTP expiré", agent);
            }
            if (!"GP".equals(agent.profile) && !"PM".equals(agent.profile)) {
                return loginFields("911", "Profil " + agent.profile + " non autorisé sur MSA", agent);
            }
            state.checkOtp(login, otp, true);
            agent.pinFailures = 0;
            return loginFields("000", "Authentification réussie", agent);
        }
    }

    // tsARTLogin with a SOAPAction: password change
    private Map<String, Object> changePassword(Element op) {
        String login = Xml.text(op, "login");
        String newPin = Xml.text(op, "password");
        String otp = Xml.text(op, "otp");
        String version = Xml.text(op, "version");
        synchronized (state) {
            Agent agent = login == null ? null : state.agents.get(login);
            if (blank(login) || blank(newPin) || blank(otp)) {
                return loginFields("913", "Paramètre obligatoire manquant", agent);
            }
            Map<String, Object> refusal = agentRefusal(agent, version);
            if (refusal != null) {
                return loginFields((String) refusal.get("status_Code"), (String) refusal.get("status_Reason"), agent);
            }
            String otpStatus = state.checkOtp(login, otp, false);
            if (!"000".equals(otpStatus)) {
                return loginFields(otpStatus, "301".equals(otpStatus) ? "Code OTP incorrect" : "Code OTP expiré", agent);
            }
            if (!newPin.matches("\\d{4,6}")) {
                return loginFields("913", "Le nouveau code PIN doit avoir 4 à 6 chiffres", agent);
            }
            state.checkOtp(login, otp, true);
            agent.pin = newPin;
            agent.pinFailures = 0;
            return loginFields("000", "Code PIN modifié", agent);
        }
    }

    // tsARTRegisterIMEI
    private Map<String, Object> registerImei(Element op) {
        String msisdn = Xml.text(op, "msisdn");
        String merchant = Xml.text(op, "merchant_msisdn");
        String imei = Xml.text(op, "imei");
        String version = Xml.text(op, "version");
        synchronized (state) {
            if (version != null && !OperatorState.CURRENT_VERSION.equals(version)) {
                return status("916", "Version " + version + " de l'application non supportée");
            }
            Agent agent = merchant == null ? null : state.agents.get(merchant);
            // codes as the app names them: IConstant.CLIENT_INVALID_CODE 101 (agent), STATUS_CODE_IMEI_INEXISTE_CLIENT 100
            if (agent == null || !"ACTIF".equals(agent.status)) {
                return status("101", "Agent " + merchant + " inconnu ou inactif");
            }
            if (agent.versionExpired()) {
                return status("916", "Validité de la version expirée le " + agent.versionEnd);
            }
            if (blank(msisdn) || !msisdn.matches(MSISDN) || blank(imei) || !imei.matches("\\d{15,17}")) {
                return status("102", "Format du numéro ou de l'IMEI invalide");
            }
            Subscriber subscriber = state.subscribers.get(msisdn);
            if (subscriber == null) {
                return status("100", "Aucun client pour le numéro " + msisdn);
            }
            String owner = state.imeiOwners.get(imei);
            if (msisdn.equals(owner)) {
                return status("111", "IMEI " + imei + " déjà enregistré pour " + msisdn);
            }
            if (owner != null) {
                return status("110", "IMEI " + imei + " déjà utilisé par un autre client");
            }
            if (!subscriber.imei.isEmpty()) {
                state.imeiOwners.remove(subscriber.imei);
            }
            subscriber.imei = imei;
            state.imeiOwners.put(imei, msisdn);
            return status("000", "IMEI " + imei + " enregistré pour " + msisdn);
        }
    }

    // tsARTGetInfo
    private Map<String, Object> getInfo(Element op) {
        String msisdn = Xml.text(op, "msisdn");
        if (blank(msisdn)) {
            return status("913", "Paramètre msisdn manquant");
        }
        synchronized (state) {
            Subscriber s = state.subscribers.get(msisdn);
            if (s == null) {
                return status("101", "Le compte " + msisdn + " n'existe pas");
            }
            Map<String, Object> m = status("000", "Succès");
            // a 2TMV line is a GP account of a reseller: the app knows only GP, RAS and PM here
            String type = "2TMV".equals(s.type) ? "GP" : s.type;
            m.put("account_type", type);
            switch (type) {
                case "GP":
                    m.put("status", s.status);
                    m.put("status_Dossier", s.missing.isEmpty() ? "Complet" : "Incomplet");
                    m.put("status_Dossier_Id", String.valueOf(s.dossierId));
                    StringBuilder pieces = new StringBuilder();
                    int i = 1;
                    for (String label : s.missing) {
                        pieces.append("<piece><code>").append(i++).append("</code><libelle>")
                                .append(Xml.esc(label)).append("</libelle></piece>");
                    }
                    m.put("piece_Manquante", new Xml.Raw(pieces.toString()));
                    break;
                case "RAS":
                    m.put("statusCIMS", s.statusCims);
                    m.put("statusKYC", s.statusKyc);
                    break;
                case "PM":
                    m.put("statusCIMS", s.statusCims);
                    m.put("statusKYC", s.statusKyc);
                    m.put("nom_PM", s.nomPm);
                    break;
                default:
                    m.put("status", s.status);
            }
            m.put("subscriptionChannel", s.channel);
            m.put("IdType_Id", s.idTypeId);
            m.put("IdNumber", s.idNumber);
            return m;
        }
    }

    // tsARTGetInfoList
    private Map<String, Object> getInfoList(Element op) {
        StringBuilder items = new StringBuilder();
        int count = 0;
        synchronized (state) {
            for (Element account : Xml.children(op, "account_list")) {
                String msisdn = Xml.text(account, "msisdn");
                String type = Xml.text(account, "account_type");
                Subscriber s = msisdn == null ? null : state.subscribers.get(msisdn);
                // an account known under another type is not the one asked for
                String label = s == null || (type != null && !type.isEmpty() && !typeMatches(type, s.type))
                        ? "Inconnue" : s.status;
                items.append("<item><msisdn>").append(Xml.esc(msisdn)).append("</msisdn><status>")
                        .append(Xml.esc(label)).append("</status></item>");
                count++;
            }
        }
        Map<String, Object> m = status("000", count + " compte(s) traité(s)");
        m.put("accountListDetails", new Xml.Raw(items.toString()));
        return m;
    }

    private static boolean typeMatches(String asked, String actual) {
        // 2TMV lines are GP accounts of a reseller
        return asked.equals(actual) || ("GP".equals(asked) && "2TMV".equals(actual));
    }
}
