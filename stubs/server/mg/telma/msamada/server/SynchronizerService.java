// Stand-in for the operator's REST "synchronizer" (the app's Retrofit base URL, .../synchronizer/):
//   GET  getLocalisation                  regions/districts/communes/localités (BodyResponseLocality)
//   GET  api/2tmv/check-msisdn/{msisdn}   is this a pre-activated line a reseller may subscribe (BodyResponse2TMV)
//   POST api/traiter_numero               SIM card by ICCID -> number + status (BodyResponseDataQRScan)
//   POST api/traiter_provisioning         attaches the number allocated to a blank SIM (plain text)
//   GET  api/check_provisioning/{id_msa}  2xx once that number is provisioned (plain text)
//   POST tsART_Register_2?_wadl           multipart paramXmlSoap: registers a subscriber (ResponseSouscription)
//   POST tsART_SendPJ_PM?_wadl            multipart photos: stores the attachments (ResponseComplementPM)
// The register and attachment answers are always HTTP 200 (the app reads the body without looking
// at the status) with the outcome in status_Code.
package mg.telma.msamada.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import mg.telma.msamada.server.OperatorState.Agent;
import mg.telma.msamada.server.OperatorState.Place;
import mg.telma.msamada.server.OperatorState.Sim;
import mg.telma.msamada.server.OperatorState.Subscriber;

final class SynchronizerService {

    private static final String MSISDN = "^03[48]\\d{7}$";

    private final OperatorState state;

    SynchronizerService(OperatorState state) {
        this.state = state;
    }

    /** path is relative to /synchronizer/, without the query. */
    OperatorServer.Answer handle(String method, String path, String contentType, byte[] body) {
        if ("GET".equals(method) && path.equals("getLocalisation")) {
            return localities();
        }
        if ("GET".equals(method) && path.startsWith("api/2tmv/check-msisdn/")) {
            return check2tmv(path.substring("api/2tmv/check-msisdn/".length()));
        }
        if ("POST".equals(method) && path.equals("api/traiter_numero")) {
            return processNumber(body);
        }
        if ("POST".equals(method) && path.equals("api/traiter_provisioning")) {
            return processProvisioning(body);
        }
        if ("GET".equals(method) && path.startsWith("api/check_provisioning/")) {
            return checkProvisioning(path.substring("api/check_provisioning/".length()));
        }
        if ("POST".equals(method) && path.equals("tsART_Register_2")) {
            return register(Multipart.parse(contentType, body));
        }
        if ("POST".equals(method) && path.equals("tsART_SendPJ_PM")) {
            return attachments(Multipart.parse(contentType, body));
        }
        return OperatorServer.Answer.text(404, "Ressource inconnue : " + method + " /synchronizer/" + path);
    }

    // ------------------------------------------------------------------ getLocalisation

    private OperatorServer.Answer localities() {
        StringBuilder regions = new StringBuilder();
        StringBuilder districts = new StringBuilder();
        StringBuilder communes = new StringBuilder();
        StringBuilder localites = new StringBuilder();
        synchronized (state) {
            for (Place p : state.places) {
                switch (p.kind) {
                    case 'R':
                        regions.append("<region><id>").append(p.id).append("</id><libelle>")
                                .append(Xml.esc(p.name)).append("</libelle></region>");
                        break;
                    case 'D':
                        districts.append("<district><id>").append(p.id).append("</id><libelle>")
                                .append(Xml.esc(p.name)).append("</libelle><region>").append(p.parent)
                                .append("</region></district>");
                        break;
                    case 'C':
                        communes.append("<commune><id>").append(p.id).append("</id><libelle>")
                                .append(Xml.esc(p.name)).append("</libelle><district>").append(p.parent)
                                .append("</district></commune>");
                        break;
                    case 'L':
                        localites.append("<localite><id>").append(p.id).append("</id><libelle>")
                                .append(Xml.esc(p.name)).append("</libelle><commune>").append(p.parent)
                                .append("</commune></localite>");
                        break;
                    default:
                }
            }
        }
        // element names follow rest.bean.locality.BodyResponseLocality / DataLocality
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><localisation><code>000</code><message>OK</message><data>"
                + "<regions>" + regions + "</regions><districts>" + districts + "</districts>"
                + "<communes>" + communes + "</communes><localites>" + localites + "</localites>"
                + "</data></localisation>";
        return OperatorServer.Answer.xml(200, xml);
    }

    // ------------------------------------------------------------------ api/2tmv/check-msisdn

    private OperatorServer.Answer check2tmv(String msisdn) {
        String statusCode;
        String reason;
        String wholesaler = "";
        synchronized (state) {
            Sim sim = msisdn.matches(MSISDN) ? state.simByMsisdn(msisdn) : null;
            if (!msisdn.matches(MSISDN)) {
                statusCode = "101";
                reason = "Numéro " + msisdn + " invalide";
            } else if (state.subscribers.containsKey(msisdn)) {
                statusCode = "101";
                reason = "La ligne " + msisdn + " est déjà activée";
            } else if (sim == null) {
                statusCode = "101";
                reason = "La ligne " + msisdn + " est inconnue";
            } else if (!"PREACTIVEE".equals(sim.status)) {
                statusCode = "101";
                reason = "La ligne " + msisdn + " n'est pas préactivée (" + sim.status + ")";
            } else if (sim.wholesaler.isEmpty()) {
                statusCode = "102";
                reason = "Aucun grossiste de rattachement pour la ligne " + msisdn;
            } else {
                statusCode = "000";
                reason = "Ligne préactivée";
                wholesaler = sim.wholesaler;
            }
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><check_msisdn><code>000</code><message>OK</message>"
                + "<data><statusCode>" + statusCode + "</statusCode><grossiste>" + Xml.esc(wholesaler)
                + "</grossiste><statusReason>" + Xml.esc(reason) + "</statusReason></data>"
                + "<show>" + !"000".equals(statusCode) + "</show></check_msisdn>";
        return OperatorServer.Answer.xml(200, xml);
    }

    // ------------------------------------------------------------------ api/traiter_numero

    private static Element readDetail(byte[] body) {
        try {
            Document doc = Xml.parse(body);
            Element root = doc.getDocumentElement();
            return "detail_numero".equals(Xml.name(root)) ? root : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String statusSim(String libelle) {
        // element names follow rest.bean.StatusSIM
        return "<statut><libelle>" + Xml.esc(libelle) + "</libelle></statut>";
    }

    private OperatorServer.Answer processNumber(byte[] body) {
        Element detail = readDetail(body);
        if (detail == null) {
            return OperatorServer.Answer.text(400, "Requête invalide : <detail_numero> attendu");
        }
        String iccid = Xml.text(detail, "iccid");
        String initiator = Xml.text(detail, "initiator");
        String msaId = Xml.text(detail, "msa_id");
        if (iccid == null || iccid.isEmpty() || "0".equals(iccid) || msaId == null || msaId.isEmpty()) {
            return OperatorServer.Answer.text(400, "ICCID ou identifiant MSA manquant");
        }
        synchronized (state) {
            if (initiator == null || !state.agents.containsKey(initiator)) {
                return OperatorServer.Answer.text(412, "Initiateur " + initiator + " inconnu");
            }
            Sim sim = state.simsByIccid.get(iccid);
            if (sim == null) {
                return OperatorServer.Answer.text(404, "Carte SIM " + iccid + " inconnue");
            }
            if ("BURNED".equals(sim.status)) {
                return OperatorServer.Answer.text(412, "La carte SIM " + iccid + " est déjà utilisée (BURNED)");
            }
            if (sim.msisdn.isEmpty()) {
                sim.msisdn = state.allocateNumber();
            }
            sim.msaId = msaId;
            sim.initiator = initiator;
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><detail_numero>"
                    + (sim.imsi.isEmpty() ? "" : "<imsi>" + Xml.esc(sim.imsi) + "</imsi>")
                    + "<msa_id>" + Xml.esc(msaId) + "</msa_id><msisdn>" + Xml.esc(sim.msisdn) + "</msisdn>"
                    + statusSim(sim.status) + "</detail_numero>";
            return OperatorServer.Answer.xml(200, xml);
        }
    }

    // ------------------------------------------------------------------ api/traiter_provisioning, api/check_provisioning

    private OperatorServer.Answer processProvisioning(byte[] body) {
        Element detail = readDetail(body);
        if (detail == null) {
            return OperatorServer.Answer.text(400, "Requête invalide : <detail_numero> attendu");
        }
        String iccid = Xml.text(detail, "iccid");
        String msaId = Xml.text(detail, "msa_id");
        String msisdn = Xml.text(detail, "msisdn");
        synchronized (state) {
            Sim sim = iccid == null ? null : state.simsByIccid.get(iccid);
            if (sim == null && msaId != null) {
                sim = state.simByMsaId(msaId);
            }
            if (sim == null) {
                return OperatorServer.Answer.text(404, "Carte SIM " + iccid + " inconnue");
            }
            if (msaId == null || !msaId.equals(sim.msaId)) {
                return OperatorServer.Answer.text(409, "L'identifiant MSA " + msaId + " ne correspond pas à la carte SIM " + sim.iccid);
            }
            if (msisdn == null || !msisdn.equals(sim.msisdn)) {
                return OperatorServer.Answer.text(409, "Le numéro " + msisdn + " n'est pas celui attribué à la carte SIM " + sim.iccid);
            }
            if ("BURNED".equals(sim.status)) {
                return OperatorServer.Answer.text(412, "La carte SIM " + sim.iccid + " est déjà utilisée (BURNED)");
            }
            if (sim.provisioned || "PREACTIVEE".equals(sim.status)) {
                sim.provisioned = true;
                return OperatorServer.Answer.text(200, "Le numéro " + sim.msisdn + " est déjà provisionné");
            }
            sim.provisioned = true;
            sim.status = "PREACTIVEE";
            return OperatorServer.Answer.text(200, "Provisioning effectué : " + sim.msisdn + " attribué à la carte SIM " + sim.iccid);
        }
    }

    private OperatorServer.Answer checkProvisioning(String msaId) {
        synchronized (state) {
            Sim sim = state.simByMsaId(msaId);
            if (sim == null) {
                return OperatorServer.Answer.text(404, "Aucune demande pour l'identifiant MSA " + msaId);
            }
            if (!sim.provisioned && !"PREACTIVEE".equals(sim.status) && !"BURNED".equals(sim.status)) {
                return OperatorServer.Answer.text(409, "Provisioning du numéro " + sim.msisdn + " non effectué");
            }
            return OperatorServer.Answer.text(200, "Numéro " + sim.msisdn + " provisionné");
        }
    }

    // ------------------------------------------------------------------ tsART_Register_2

    private static Map<String, String> pairs(Element op, String container) {
        Map<String, String> map = new LinkedHashMap<>();
        Element c = Xml.firstDescendant(op, container);
        if (c != null) {
            for (Element pair : Xml.children(c, "keyValuePair")) {
                String key = Xml.text(pair, "key");
                if (key != null) {
                    map.put(key, Xml.text(pair, "value"));
                }
            }
        }
        return map;
    }

    private static OperatorServer.Answer registerAnswer(String code, String reason, String description,
                                                        String operationId, String statusImei, String imeiReason,
                                                        String versionEnd) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("description", description);
        if (imeiReason != null) {
            m.put("imei_reason", imeiReason);
        }
        if (operationId != null) {
            m.put("operation_Id", operationId);
        }
        m.put("status_Code", code);
        if (statusImei != null) {
            m.put("status_imei", statusImei);
        }
        m.put("status_Reason", reason);
        if (versionEnd != null) {
            m.put("version_EndDate_Validity", versionEnd);
        }
        return OperatorServer.Answer.xml(200, Xml.soapAnswer("tsARTRegisterResponse", m));
    }

    private static OperatorServer.Answer registerError(String code, String reason, String operationId) {
        return registerAnswer(code, reason, reason, operationId, null, null, null);
    }

    private OperatorServer.Answer register(Multipart form) {
        String xml = form.field("paramXmlSoap");
        if (xml == null || xml.isEmpty()) {
            return registerError("100", "Paramètre paramXmlSoap manquant", null);
        }
        Element op;
        try {
            op = Xml.bodyOperation(Xml.parse(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return registerError("900", "paramXmlSoap illisible : " + e.getMessage(), null);
        }
        if (op == null) {
            return registerError("100", "paramXmlSoap sans opération", null);
        }
        String msisdn = Xml.text(op, "agent");
        String initiator = Xml.text(op, "initiator");
        String pin = Xml.text(op, "pin");
        String operationId = Xml.text(op, "operation_Id");
        String operationType = Xml.text(op, "operation_Type");
        String version = Xml.text(op, "version");
        String imei = Xml.text(op, "imei");
        Map<String, String> extra = pairs(op, "extraParams");
        Map<String, String> sentinel = pairs(op, "param_Sentinel");

        if (version != null && !OperatorState.CURRENT_VERSION.equals(version)) {
            return registerError("916", "Version " + version + " de l'application non supportée", operationId);
        }
        for (String[] required : new String[][]{{"agent", msisdn}, {"initiator", initiator}, {"pin", pin},
                {"operation_Id", operationId}, {"operation_Type", operationType}}) {
            if (required[1] == null || required[1].isEmpty()) {
                return registerError("100", "Paramètre " + required[0] + " manquant", operationId);
            }
        }
        String type;
        switch (operationType) {
            case "register": type = "GP"; break;
            case "registerRAS": type = "RAS"; break;
            case "registerPM": type = "PM"; break;
            case "register2TMV": type = "2TMV"; break;
            default:
                return registerError("100", "Type d'opération " + operationType + " inconnu", operationId);
        }
        if (!msisdn.matches(MSISDN)) {
            return registerError("100", "Numéro d'abonné " + msisdn + " invalide", operationId);
        }
        String idTypeId = sentinel.getOrDefault("IdType_Id", "");
        String idNumber = sentinel.getOrDefault("IdNumber", "");
        synchronized (state) {
            Agent agent = state.agents.get(initiator);
            if (agent == null) {
                return registerError("101", "Agent " + initiator + " inconnu", operationId);
            }
            if (agent.versionExpired()) {
                return registerError("916", "Validité de la version expirée le " + agent.versionEnd, operationId);
            }
            if (!"ACTIF".equals(agent.status)) {
                return registerError("102", "Compte agent " + initiator + " " + agent.status.toLowerCase(), operationId);
            }
            if (!agent.pin.equals(pin)) {
                return registerError("103", "Code PIN de l'agent incorrect", operationId);
            }
            if (("PM".equals(type) || "RAS".equals(type)) && !"PM".equals(agent.profile)) {
                return registerError("903", "Le profil " + agent.profile + " ne permet pas une souscription " + type, operationId);
            }
            Subscriber existing = state.subscribers.get(msisdn);
            if (existing != null) {
                return registerError("110", "Le compte " + msisdn + " existe déjà (" + existing.type + ", " + existing.status + ")", operationId);
            }
            Sim sim = state.simByMsisdn(msisdn);
            if (sim != null && "BLANCHE".equals(sim.status)) {
                return registerError("903", "Le numéro " + msisdn + " n'est pas encore provisionné", operationId);
            }
            if (sim != null && "BURNED".equals(sim.status)) {
                return registerError("903", "La carte SIM du numéro " + msisdn + " est déjà utilisée", operationId);
            }
            if ("2TMV".equals(type) && (sim == null || !"PREACTIVEE".equals(sim.status))) {
                return registerError("903", "La ligne " + msisdn + " n'est pas une ligne 2TMV préactivée", operationId);
            }
            if (!idNumber.isEmpty() && state.accountsWithId(idTypeId, idNumber) >= OperatorState.MAX_ACCOUNTS_PER_ID) {
                return registerError("903", "Nombre maximal de comptes atteint pour la pièce " + idNumber, operationId);
            }

            Subscriber s = new Subscriber(msisdn, type, state.newDossierId());
            s.idTypeId = idTypeId;
            s.idNumber = idNumber;
            s.channel = sentinel.getOrDefault("SubscriptionChannel", extra.getOrDefault("subscription_flag", "MSA 6.1"));
            s.name = (sentinel.getOrDefault("Last_Name", "") + " " + sentinel.getOrDefault("First_Name", "")).trim();
            s.nomPm = sentinel.getOrDefault("Nom_PM", "");
            s.registeredBy = initiator;
            s.operationId = operationId;
            if ("GP".equals(type) || "2TMV".equals(type)) {
                s.missing.addAll(Pieces.requiredFor(type, idTypeId, "1".equals(sentinel.get("IsProcuration"))));
                s.status = "Non identifié";
                s.statusCims = "";
                s.statusKyc = "";
            } else {
                s.status = "Ouvert";
                s.statusCims = "Actif";
                s.statusKyc = "En attente des pièces";
            }

            String statusImei = null;
            String imeiReason = null;
            if (imei != null && !imei.isEmpty() && !"null".equals(imei)) {
                String owner = state.imeiOwners.get(imei);
                if (!imei.matches("\\d{15,17}")) {
                    statusImei = "102";
                    imeiReason = "IMEI " + imei + " invalide";
                } else if (owner != null) {
                    statusImei = "110";
                    imeiReason = "IMEI " + imei + " déjà utilisé par un autre client";
                } else {
                    statusImei = "000";
                    s.imei = imei;
                    state.imeiOwners.put(imei, msisdn);
                }
            }
            state.subscribers.put(msisdn, s);
            if (sim != null) {
                sim.status = "BURNED";
            }
            String description = "Souscription " + type + " du " + msisdn + " enregistrée (dossier " + s.dossierId + ")"
                    + (imeiReason == null ? "" : " ; " + imeiReason);
            return registerAnswer("000", "Succès", description, operationId, statusImei, imeiReason, agent.versionEnd);
        }
    }

    // ------------------------------------------------------------------ tsART_SendPJ_PM

    private static OperatorServer.Answer attachmentAnswer(String code, String reason, String description, String operationId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("description", description);
        if (operationId != null) {
            m.put("operation_Id", operationId);
        }
        m.put("status_Code", code);
        m.put("status_Reason", reason);
        return OperatorServer.Answer.xml(200, Xml.soapAnswer("tsARTSendPJ_PM_Response", m));
    }

    private OperatorServer.Answer attachments(Multipart form) {
        String msisdn = form.field("msisdn");
        String operationId = form.field("operation_Id");
        String operationType = form.field("operation_Type");
        if (msisdn == null || msisdn.isEmpty() || operationId == null || operationId.isEmpty()) {
            return attachmentAnswer("100", "Paramètre manquant", "Paramètre msisdn ou operation_Id manquant", operationId);
        }
        List<Multipart.Part> files = new ArrayList<>();
        for (Multipart.Part p : form.parts()) {
            // fichier1..20 are the photos (empty ones pad the form); the last fichierN carries the msisdn as text
            if (p.name.startsWith("fichier") && p.filename != null && !p.filename.isEmpty() && p.data.length > 0
                    && !(p.contentType != null && p.contentType.startsWith("text/"))) {
                files.add(p);
            }
        }
        synchronized (state) {
            Subscriber s = state.subscribers.get(msisdn);
            if (s == null) {
                return attachmentAnswer("101", "Compte inexistant",
                        "Le compte " + msisdn + " n'existe pas : envoyez d'abord la souscription", operationId);
            }
            if (files.isEmpty()) {
                return attachmentAnswer("100", "Aucune pièce jointe", "Aucune pièce jointe reçue pour " + msisdn, operationId);
            }
            Path dir = state.workDir.resolve("attachments").resolve(safe(msisdn)).resolve(safe(operationId));
            try {
                Files.createDirectories(dir);
                for (Multipart.Part p : files) {
                    Files.write(dir.resolve(safe(p.filename)), p.data);
                    s.received.add(p.filename);
                }
            } catch (IOException e) {
                return attachmentAnswer("900", "Erreur technique", "Stockage des pièces impossible : " + e.getMessage(), operationId);
            }
            String kind = "complement".equals(operationType) ? "Complément" : "Envoi";
            if ("GP".equals(s.type) || "2TMV".equals(s.type)) {
                s.missing.removeIf(label -> Pieces.receivedAmong(label, s.received));
                if (s.missing.isEmpty()) {
                    s.status = "Identifié";
                }
            } else {
                s.status = "PM".equals(s.type) ? "Clôturé" : "Accrédité RAS";
                s.statusKyc = "Validé";
            }
            String description = kind + " : " + files.size() + " pièce(s) jointe(s) reçue(s) pour " + msisdn
                    + (s.missing.isEmpty() ? "" : " ; manquantes : " + String.join(", ", s.missing));
            return attachmentAnswer("000", "Succès", description, operationId);
        }
    }

    static String safe(String name) {
        String cleaned = name.replaceAll("[^A-Za-z0-9._-]", "_");
        return cleaned.isEmpty() || cleaned.startsWith(".") ? "_" + cleaned : cleaned;
    }
}
