// Stand-in for the operator's debug-only SOAP-RPC service "mvola~UtibaAuthWS"
// (.../sentimsa/mvola/soap.php?service=mvola~UtibaAuthWS, debug/Debug URL_RECETTE), called by
// util/soap/LoginClient (mvol:login{zLogin,zPassword,zVersion}) and OtpClient
// (mvol:generateotp{msisdn,channel,version}). The app reads the answer by text search for
// <tag xsi:type="xsd:…">, so every field carries an xsi:type: iReturnCode (0 = ok, 916 = version,
// else the refusal code), zNamespace, zRecepientMail, zReturnMessage. Same agents and OTP store as
// tsARTService.
package mg.telma.msamada.server;

import java.util.Map;

import org.w3c.dom.Element;

import mg.telma.msamada.server.OperatorState.Agent;

final class MvolaService {

    private final OperatorState state;

    MvolaService(OperatorState state) {
        this.state = state;
    }

    OperatorServer.Answer handle(byte[] body) {
        Element op;
        try {
            op = Xml.bodyOperation(Xml.parse(body));
        } catch (Exception e) {
            return OperatorServer.Answer.xml(500, Xml.soapFault("Client", "XML illisible : " + e.getMessage()));
        }
        if (op == null) {
            return OperatorServer.Answer.xml(500, Xml.soapFault("Client", "Body SOAP vide"));
        }
        String ns = op.getNamespaceURI() == null ? "" : op.getNamespaceURI();
        switch (Xml.name(op)) {
            case "login":
                return login(ns, Xml.text(op, "zLogin"), Xml.text(op, "zPassword"), Xml.text(op, "zVersion"));
            case "generateotp":
                return generateOtp(ns, Xml.text(op, "msisdn"), Xml.text(op, "version"));
            default:
                return OperatorServer.Answer.xml(500, Xml.soapFault("Client", "Méthode inconnue : " + Xml.name(op)));
        }
    }

    private OperatorServer.Answer login(String ns, String login, String password, String version) {
        synchronized (state) {
            Agent agent = login == null ? null : state.agents.get(login);
            Map<String, Object> refusal = TsArtService.agentRefusal(agent, version);
            if (refusal != null) {
                return answer(ns, "loginResponse", (String) refusal.get("status_Code"), (String) refusal.get("status_Reason"), agent);
            }
            if (password == null || !agent.pin.equals(password)) {
                return answer(ns, "loginResponse", "103", "Code PIN incorrect", agent);
            }
            return answer(ns, "loginResponse", "0", "Authentification réussie", agent);
        }
    }

    private OperatorServer.Answer generateOtp(String ns, String msisdn, String version) {
        synchronized (state) {
            Agent agent = msisdn == null ? null : state.agents.get(msisdn);
            Map<String, Object> refusal = TsArtService.agentRefusal(agent, version);
            if (refusal != null) {
                return answer(ns, "generateotpResponse", (String) refusal.get("status_Code"), (String) refusal.get("status_Reason"), agent);
            }
            state.issueOtp(msisdn);
            return answer(ns, "generateotpResponse", "0", "Code OTP envoyé au " + msisdn, agent);
        }
    }

    private static OperatorServer.Answer answer(String ns, String element, String code, String message, Agent agent) {
        int returnCode = Integer.parseInt(code);   // "000" -> 0
        String tag = ns.isEmpty() ? element : "ns1:" + element;
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + (ns.isEmpty() ? "" : " xmlns:ns1=\"" + Xml.esc(ns) + "\"") + "><SOAP-ENV:Body><" + tag + ">"
                + "<iReturnCode xsi:type=\"xsd:int\">" + returnCode + "</iReturnCode>"
                + "<zNamespace xsi:type=\"xsd:string\">" + (agent == null ? "" : Xml.esc(agent.profile)) + "</zNamespace>"
                + "<zRecepientMail xsi:type=\"xsd:string\">" + "" + "</zRecepientMail>"
                + "<zReturnMessage xsi:type=\"xsd:string\">" + Xml.esc(message) + "</zReturnMessage>"
                + "</" + tag + "></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        return OperatorServer.Answer.xml(200, xml);
    }
}
