/*
 * Builds the SOAP request body for a subscription as XML text from a Dossier, its optional mandate
 * and the configured operation name. buildSubscriptionEnvelope opens the envelope and appends
 * three things in turn: fixed header elements from appendHeaderParams, an extraParams block from
 * the ClientField map, and a param_Sentinel block from the SubscriberField map, plus MandatedField
 * pairs when the dossier is a procuration. Each key/value block walks its enum's values, so keys
 * come out in enum declaration order and any key without a value is written as an empty value.
 * Building the header also stores the generated operation ID on the dossier, so the dossier is
 * changed as a side effect.
 */
package mg.telma.msamada.service.soap;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.DossierMandate;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.MsaWebServiceParam;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.operation.ClientField;
import mg.telma.msamada.operation.MandatedField;
import mg.telma.msamada.operation.RequestField;
import mg.telma.msamada.operation.SubscriberField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static helpers and a logger, with no per-instance state; each call builds its maps
 * and date formats afresh.
 */
public class SubscriptionXmlBuilder {
    private static final Logger logger = LoggerFactory.getLogger(SubscriptionXmlBuilder.class);

    /**
     * Returns the builder rather than a String, so the caller can keep appending or call toString.
     * The dossier must be non-null, while its mandate may be null. The configured method name is
     * placed as-is in both the opening and closing urn tags, so both always match.
     */
    public static StringBuilder buildSubscriptionEnvelope(MsaWebServiceParam msaWebServiceParam, String utibaAccount, String password, Dossier dossier){
        var sentinelEnvelope = new StringBuilder();
        // Bound to the urn prefix on the envelope, which qualifies the operation element that
        // wraps all the parameters.
        String nsURI = "urn:telmaServices";
        sentinelEnvelope.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"" + nsURI + "\"><soapenv:Header/><soapenv:Body>" +
                "      <urn:" + msaWebServiceParam.getSubscriptionMethodName() +
                ">");
        // Order matters: the header elements, then extraParams, then param_Sentinel are written in
        // this sequence inside the operation element, and the header step also sets the dossier's
        // operation ID.
        appendHeaderParams(utibaAccount, password, dossier, sentinelEnvelope);
        appendExtraParams(dossier, nsURI, sentinelEnvelope);
        // The mandate is passed separately but is only read when the dossier is a procuration.
        appendSubscriberParams(utibaAccount, password, dossier, sentinelEnvelope, dossier.getDossierMandate());
        // Name and first names of the subscriber are logged at info level each time an envelope is
        // built.
        logger.info("fonction buildSubscriptionEnveloppe - Nom : {}", dossier.getNom());
        logger.info("fonction buildSubscriptionEnveloppe - Prenoms : {}", dossier.getPrenoms());
        sentinelEnvelope.append("</urn:" + msaWebServiceParam.getSubscriptionMethodName() +
                ">   </soapenv:Body></soapenv:Envelope>");

        return sentinelEnvelope;
    }

    /**
     * Maps ClientField names to values for the extraParams block. Keys not put here still appear
     * in the output with an empty value.
     */
    private static Map<String, Object> buildExtraParamMap(Dossier dossier) {
        String numeroPieceIdentite;
        // SimpleDateFormat cannot be shared across threads, so each call makes its own; dates come
        // out as in 2001-02-03.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        numeroPieceIdentite = "";
        // Concatenation onto an empty string turns a null ID number into the text "null".
        numeroPieceIdentite += dossier.getNumeroPieceIdentite();
        // A driving licence, biometric or not, is tagged with a prefix, e.g. number 12345 becomes
        // PC_12345; a resident card gives CR_12345; all other ID types keep the bare number.
        if (dossier.getTypePieceIdentite().name().equals("PERMIS_CONDUIRE")
                || dossier.getTypePieceIdentite().name().equals("PERMIS_CONDUIRE_BIOMETRIE")) {
            numeroPieceIdentite = "PC_" + numeroPieceIdentite;
        } else if (dossier.getTypePieceIdentite().name().equals("CARTE_RESIDENT")) {
            numeroPieceIdentite = "CR_" + numeroPieceIdentite;
        }
        Map<String, Object> map = new HashMap<>();
        map.put(ClientField.CIVILITY.getName(), dossier.getCivilite().getLabel());
        map.put(ClientField.BUSINESS.getName(), dossier.getSecteurActivite().getLabel());
        map.put(ClientField.SUBSCRIPTION_FLAG.getName(), "MSA 6.1");
        map.put(ClientField.LAST_NAME.getName(), dossier.getNom());
        // Only identity cards and passports send their ordinal plus one (ordinal 0 gives 1); every
        // other ID type sends 3. Reordering the ID type enum therefore changes the codes sent.
        map.put(ClientField.ID_TYPE.getName(),
                (dossier.getTypePieceIdentite().name().equals("CARTE_IDENTITE")
                        || dossier.getTypePieceIdentite().name().equals("PASSEPORT"))
                        ? dossier.getTypePieceIdentite().ordinal() + 1 : 3);
        map.put(ClientField.ID_NUMBER.getName(), numeroPieceIdentite);
        // The address is the address-type value, a space, then the free-text address.
        map.put(ClientField.ADDRESS.getName(), dossier.getTypeAdresse().getValue() + " " + dossier.getAdresse());
        map.put(ClientField.CITY.getName(), dossier.getVille());
        map.put(ClientField.POSTAL_CODE.getName(), dossier.getCodePostal());
        map.put(ClientField.COUNTRY_CODE.getName(), dossier.getCodePays());
        // A missing birth date is sent as an empty string rather than failing in format.
        map.put(ClientField.DATE_OF_BIRTH.getName(), (dossier.getDateNaissance() != null) ? df.format(dossier.getDateNaissance()) : "");
        return map;

    }

    /**
     * Maps SubscriberField names to values for the param_Sentinel block. Civility, activity
     * sector, ID type, address type, country and account type must be non-null, since their
     * methods are called without checks.
     */
    private static Map<String, Object> buildSubscriberParamMap(String utibaAccount, String password, Dossier dossier) {
        Map<String, Object> map = new HashMap<>();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        map.put(SubscriberField.SUBSCRIBER_ID.getName(), dossier.getNumeroAbonne());
        map.put(SubscriberField.CIVILITY.getName(), dossier.getCivilite().getLabel());
        map.put(SubscriberField.LAST_NAME.getName(), dossier.getNom());
        map.put(SubscriberField.FIRST_NAME.getName(), dossier.getPrenoms());
        map.put(SubscriberField.DATE_OF_BIRTH.getName(),
                (dossier.getDateNaissance() != null) ? df.format(dossier.getDateNaissance()) : "");
        map.put(SubscriberField.ADRESS.getName(), dossier.getTypeAdresse().getValue() + " " + dossier.getAdresse());
        // Resident cards send ordinal plus two, other ID types ordinal plus one; e.g. ordinal 3
        // gives 5 for a resident card and 4 otherwise, so the two schemes never yield the same
        // code for adjacent types.
        map.put(SubscriberField.IDTYPE_ID.getName(),
                dossier.getTypePieceIdentite().name().equals("CARTE_RESIDENT") ? dossier
                        .getTypePieceIdentite().ordinal() + 2
                        : dossier.getTypePieceIdentite().ordinal() + 1);
        map.put(SubscriberField.IDNUMBER.getName(), dossier.getNumeroPieceIdentite());
        map.put(SubscriberField.PROFESSION.getName(), dossier.getSecteurActivite().getLabel());
        map.put(SubscriberField.EMAIL.getName(), dossier.getEmail());
        map.put(SubscriberField.DATE_DELIVRANCE_ID.getName(),
                dossier.getDateDelivranceID() != null ? df.format(dossier.getDateDelivranceID()) : "");
        map.put(SubscriberField.DATE_EXPIRATION_ID.getName(),
                dossier.getDateExpirationID() != null ? df.format(dossier.getDateExpirationID()) : "");
        // The owner team depends on the runtime environment constant: 211 in PROD, 22 in any other
        // environment.
        map.put(SubscriberField.OWNER_TEAMID.getName(), IConstant.ENV == IConstant.RuntimeEnvironment.PROD ? 211 : 22);
        map.put(SubscriberField.ACCOUNTSTATUS.getName(), 1);
        map.put(SubscriberField.KYCSTATUS.getName(), 1);
        map.put(SubscriberField.SUBSCRIPTIONCHANNEL.getName(), "MSA 6.1");
        // Stamped with the current local time at build time, to the second, e.g. 2001-02-03
        // 14:05:06.
        map.put(SubscriberField.SENDATTACHMENTDATE.getName(), df2.format(Calendar.getInstance().getTime()));
        map.put(SubscriberField.REGISTERUTIBA.getName(), utibaAccount);
        // Boolean flags are sent as 1 or 0.
        map.put(SubscriberField.ISORIGINAL.getName(), dossier.isOriginal() ? 1 : 0);
        map.put(SubscriberField.ISPROCURATION.getName(), dossier.isProcuration() ? 1 : 0);
        map.put(SubscriberField.NATIONALITY.getName(), "Malagasy");
        map.put(SubscriberField.ATTACHMENT_COUNT.getName(), 0);
        map.put(SubscriberField.ATTACHMENT_COUNTTPE.getName(), 0);
        map.put(SubscriberField.SUSPENDED.getName(), 0);
        map.put(SubscriberField.RESULT_BONUS.getName(), -1);
        map.put(SubscriberField.RESULT_NAMESPACE.getName(), "");
        map.put(SubscriberField.ADEPTRANS_ID.getName(), -1);
        map.put(SubscriberField.CODEPAYS.getName(), dossier.getPays().getCode());
        // Region, district, commune and locality are optional; a null one is sent as an empty
        // string instead of throwing on getNom.
        map.put(SubscriberField.REGION.getName(), dossier.getRegion() != null ? dossier.getRegion().getNom() : "");
        map.put(SubscriberField.DISTRICT.getName(), dossier.getDistrict() != null ? dossier.getDistrict().getNom() : "");
        map.put(SubscriberField.COMMUNE.getName(), dossier.getCommune() != null ? dossier.getCommune().getNom() : "");
        map.put(SubscriberField.LOCALITE.getName(), dossier.getLocalite() != null ? dossier.getLocalite().getNom() : "");
        String typeClient;
        // A null account type throws here. Any type other than PM, RAS or _2TMV falls back to GP.
        if (dossier.getTypeCompte().equals(TypeCompte.PM)) {
            typeClient = TypeCompte.PM.getValue();
            // Only company accounts fill the company fields; for other types these keys are absent
            // from the map and are written with empty values.
            map.put(SubscriberField.NOM_PM.getName(), dossier.getNomPM()!= null ? dossier.getNomPM() : "");
            map.put(SubscriberField.NIF.getName(), dossier.getNif() != null ? dossier.getNif() : "");
            map.put(SubscriberField.STAT.getName(), dossier.getStat() != null ? dossier.getStat() : "");
            map.put(SubscriberField.RCS.getName(), dossier.getRcs());
            map.put(SubscriberField.ACTIVITES_PRINCIPALES.getName(), dossier.getActivitePrincipale());
            map.put(SubscriberField.BANQUE.getName(), dossier.getBanque() !=null ? dossier.getBanque() : "");
            // The contact number gets a 03 prefix, e.g. 41234567 becomes 0341234567; a null number
            // would give 03null.
            map.put(SubscriberField.NUMERO_CONTACT.getName(), "03" + dossier.getNumeroContact());
        } else if (dossier.getTypeCompte().equals(TypeCompte.RAS)) {
            typeClient = TypeCompte.RAS.getValue();
        } else if (dossier.getTypeCompte().equals(TypeCompte._2TMV)) {
            typeClient = TypeCompte._2TMV.getValue();
        } else {
            typeClient = TypeCompte.GP.getValue();
        }
        map.put(SubscriberField.TYPE_CLIENT_ID.getName(), typeClient);
        map.put(SubscriberField.GROSSISTE.getName(), dossier.getGrossisteDeRattachement());

        return map;
    }

    /**
     * Maps MandatedField names to the mandate's values. A null mandate gives an empty map, so
     * every mandated key is still written, each with an empty value.
     */
    private static Map<String, Object> buildMandateParamMap(DossierMandate mandate) {
        Map<String, Object> map = new HashMap<>();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        if (mandate != null) {
            map.put(MandatedField.MANDATED_CIVILITY.getName(), mandate.getCivilite().getLabel());
            map.put(MandatedField.MANDATED_LAST_NAME.getName(), mandate.getNom());
            map.put(MandatedField.MANDATED_FIRST_NAME.getName(), mandate.getPrenoms());
            map.put(MandatedField.MANDATED_DATE_OF_BIRTH.getName(), mandate.getDateNaissance() != null ? df.format(mandate.getDateNaissance()) : "");
            map.put(MandatedField.MANDATED_ADRESSE.getName(), mandate.getTypeAdresse().getValue() + " " + mandate.getAdresse());
            map.put(MandatedField.MANDATED_VILLE.getName(), mandate.getVille());
            map.put(MandatedField.MANDATED_CODEPOSTAL.getName(), mandate.getCodePostal());
            // Uses the same ID type coding as the subscriber: resident cards ordinal plus two,
            // others ordinal plus one.
            map.put(MandatedField.MANDATED_IDTYPE_ID.getName(),
                    mandate.getTypePieceIdentite().name().equals("CARTE_RESIDENT")
                            ? mandate.getTypePieceIdentite().ordinal() + 2
                            : mandate.getTypePieceIdentite().ordinal() + 1);
            map.put(MandatedField.MANDATED_IDNUMBER.getName(), mandate.getNumeroPieceIdentite());
            map.put(MandatedField.MANDATED_PROFESSION.getName(), mandate.getSecteurActivite().getLabel());
            map.put(MandatedField.MANDATED_EMAIL.getName(), mandate.getEmail());
            map.put(MandatedField.MANDATED_CODEPAYS.getName(), mandate.getCodePays());
            map.put(MandatedField.MANDATED_ISORIGINAL.getName(), mandate.isOriginal() ? 1 : 0);
            map.put(MandatedField.MANDATED_NATIONALITY.getName(), "Malagasy");
        }
        return map;
    }

    /**
     * Writes one keyValuePair per ClientField inside extraParams. The key names are written
     * unescaped, and only the values go through escapeXml.
     */
    private static void appendExtraParams(Dossier prmDossier, String prmNamespaceUri, StringBuilder prmSentinelEnvelope) {
        Map<String, Object> extraPramMap = buildExtraParamMap(prmDossier);
        String T_VALUE = "value";
        String T_KEY = "key";
        String T_EXTRA_PARAMS = "extraParams";
        String T_KEY_VALUE_PAIR = "keyValuePair";

        prmSentinelEnvelope.append("<" + T_EXTRA_PARAMS + ">");
        Object value;

        for (ClientField fieldEnum : ClientField.values()) {
            prmSentinelEnvelope.append("<" + T_KEY_VALUE_PAIR + ">");
            // A missing or null map entry becomes an empty string, so every ClientField appears
            // exactly once, in enum declaration order.
            value = (extraPramMap != null && extraPramMap.get(fieldEnum.getName()) != null) ? extraPramMap.get(fieldEnum.getName()) : "";
            prmSentinelEnvelope.append("<" + T_KEY + ">" + fieldEnum.getName() + "</" + T_KEY + ">");
            prmSentinelEnvelope.append("<" + T_VALUE + ">" + escapeXml(value) + "</" + T_VALUE + ">");
            prmSentinelEnvelope.append("</" + T_KEY_VALUE_PAIR + ">");
        }
        prmSentinelEnvelope.append("</" + T_EXTRA_PARAMS + ">");

    }

    /**
     * Writes the fixed request header elements and derives the operation ID from the sending mode.
     * The register type is picked from the account type, with anything other than PM, RAS or _2TMV
     * treated as GP.
     */
    private static void appendHeaderParams(String utibaAccount, String password, Dossier prmDossier, StringBuilder prmSentinelEnvelope) {
        String REGISTER_TYPE;
        if (prmDossier.getTypeCompte().equals(TypeCompte.PM)) {
            REGISTER_TYPE = TypeCompte.PM.getRegisterType();
        } else if (prmDossier.getTypeCompte().equals(TypeCompte.RAS)) {
            REGISTER_TYPE = TypeCompte.RAS.getRegisterType();
        } else if (prmDossier.getTypeCompte().equals(TypeCompte._2TMV)) {
            REGISTER_TYPE = TypeCompte._2TMV.getRegisterType();
        } else {
            REGISTER_TYPE = TypeCompte.GP.getRegisterType();
        }

        // A single Calendar is read for both the written ID and the stored ID, so both carry the
        // same millisecond timestamp.
        Calendar cal = Calendar.getInstance();

        // The subscriber number is sent as both the agent and the SMS address.
        prmSentinelEnvelope.append("<" + RequestField.AGENT.getName() + ">" + escapeXml(prmDossier.getNumeroAbonne()) + "</" + RequestField.AGENT.getName() + ">");
        prmSentinelEnvelope.append("<" + RequestField.NAME.getName() + ">" + escapeXml(prmDossier.getNom()) + "</" + RequestField.NAME.getName() + ">");
        prmSentinelEnvelope.append("<" + RequestField.SMS_ADDRESS.getName() + ">" + escapeXml(prmDossier.getNumeroAbonne()) + "</" + RequestField.SMS_ADDRESS.getName() + ">");
        prmSentinelEnvelope.append("<" + RequestField.LANGUAGE.getName() + ">french</" + RequestField.LANGUAGE.getName() + ">");
        prmSentinelEnvelope.append("<" + RequestField.CHANNEL.getName() + ">MSA 6.1</" + RequestField.CHANNEL.getName() + ">");
        prmSentinelEnvelope.append("<" + RequestField.INITIATOR.getName() + ">" + escapeXml(utibaAccount) + "</" + RequestField.INITIATOR.getName() + ">");
        // The PIN is written in clear text inside the body, escaped like the other values.
        prmSentinelEnvelope.append("<" + RequestField.PIN.getName() + ">" + escapeXml(password) + "</" + RequestField.PIN.getName() + ">");
        // The operation id is prefixed by the sending mode
        if ("SYNC_NS_".equals(prmDossier.getModeEnvoi())) {
            prmSentinelEnvelope.append("<" + RequestField.OPERATION_ID.getName() + ">SYNC_NS_" + utibaAccount
                    + "_" + cal.getTimeInMillis() + "_MSA_"
                    + prmDossier.getId() + "</" + RequestField.OPERATION_ID.getName() + ">");

            // Storing the ID on the dossier lets the caller match the response to this request
            // after the envelope is built.
            prmDossier.setOperationID("SYNC_NS_" + utibaAccount + "_" + cal.getTimeInMillis() + "_MSA_"
                    + prmDossier.getId());
        }
        if ("RESEND_NS_".equals(prmDossier.getModeEnvoi())) {
            prmSentinelEnvelope.append("<" + RequestField.OPERATION_ID.getName() + ">RESEND_NS_" + utibaAccount
                    + "_" + cal.getTimeInMillis() + "_MSA_"
                    + prmDossier.getId() + "</" + RequestField.OPERATION_ID.getName() + ">");

            prmDossier.setOperationID("RESEND_NS_" + utibaAccount + "_" + cal.getTimeInMillis() + "_MSA_"
                    + prmDossier.getId());
        }
        if ("NS_".equals(prmDossier.getModeEnvoi())) {
            prmSentinelEnvelope.append("<" + RequestField.OPERATION_ID.getName() + ">NS_" + utibaAccount
                    + "_" + cal.getTimeInMillis() + "_MSA_"
                    + prmDossier.getId() + "</" + RequestField.OPERATION_ID.getName() + ">");

            prmDossier.setOperationID("NS_" + utibaAccount + "_" + cal.getTimeInMillis() + "_MSA_"
                    + prmDossier.getId());
        }
        if ("SYNC_CD_".equals(prmDossier.getModeEnvoi())) {
            prmSentinelEnvelope.append("<" + RequestField.OPERATION_ID.getName() + ">SYNC_CD_" + utibaAccount
                    + "_" + cal.getTimeInMillis() + "_MSA_"
                    + prmDossier.getId() + "</" + RequestField.OPERATION_ID.getName() + ">");

            prmDossier.setOperationID("SYNC_CD_" + utibaAccount + "_" + cal.getTimeInMillis() + "_MSA_"
                    + prmDossier.getId());
        }
        if ("RESEND_CD_".equals(prmDossier.getModeEnvoi())) {
            prmSentinelEnvelope.append("<" + RequestField.OPERATION_ID.getName() + ">RESEND_CD_" + utibaAccount
                    + "_" + cal.getTimeInMillis() + "_MSA_"
                    + prmDossier.getId() + "</" + RequestField.OPERATION_ID.getName() + ">");

            prmDossier.setOperationID("RESEND_CD_" + utibaAccount + "_" + cal.getTimeInMillis() + "_MSA_"
                    + prmDossier.getId());
        }
        if ("CD_".equals(prmDossier.getModeEnvoi())) {
            prmSentinelEnvelope.append("<" + RequestField.OPERATION_ID.getName() + ">CD_" + utibaAccount
                    + "_" + cal.getTimeInMillis() + "_MSA_"
                    + prmDossier.getId() + "</" + RequestField.OPERATION_ID.getName() + ">");

            prmDossier.setOperationID("CD_" + utibaAccount + "_" + cal.getTimeInMillis() + "_MSA_"
                    + prmDossier.getId());
        }
        if ("RESEND_S_".equals(prmDossier.getModeEnvoi())) {
            prmSentinelEnvelope.append("<" + RequestField.OPERATION_ID.getName() + ">RESEND_S_" + utibaAccount
                    + "_" + cal.getTimeInMillis() + "_MSA_"
                    + prmDossier.getId() + "</" + RequestField.OPERATION_ID.getName() + ">");

            prmDossier.setOperationID("RESEND_S_" + utibaAccount + "_" + cal.getTimeInMillis() + "_MSA_"
                    + prmDossier.getId());
        }
        // With no sending mode, the ID has no prefix, e.g. acc_1000_MSA_7. A non-null mode that
        // matches none of the listed prefixes writes no operation ID element and leaves the
        // dossier's ID unchanged.
        if (prmDossier.getModeEnvoi() == null) {

            prmSentinelEnvelope.append("<" + RequestField.OPERATION_ID.getName() + ">" + utibaAccount
                    + "_" + cal.getTimeInMillis() + "_MSA_"
                    + prmDossier.getId() + "</" + RequestField.OPERATION_ID.getName() + ">");

            prmDossier.setOperationID(utibaAccount + "_" + cal.getTimeInMillis() + "_MSA_"
                    + prmDossier.getId());
        }

        // The operation type is the register type chosen at the top of the method.
        prmSentinelEnvelope.append("<" + RequestField.OPERATION_TYPE.getName() + ">" + REGISTER_TYPE
                + "</" + RequestField.OPERATION_TYPE.getName() + ">");
        // The version is fixed at 6.1, matching the MSA 6.1 channel and flag values used elsewhere
        // in this class.
        prmSentinelEnvelope.append("<version>6.1</version>");
        prmSentinelEnvelope.append("<imei>" + escapeXml(prmDossier.getImei()) + "</imei>");
    }

    /**
     * Writes the param_Sentinel block. For procurations, the mandated pairs go inside the same
     * block right after the subscriber pairs, with no wrapper of their own.
     */
    private static void appendSubscriberParams(String utibaAccount,
                                               String password, Dossier dossier, StringBuilder
                                                   sentinelEnvelope, DossierMandate dossierMandate) {
        Map<String, Object> subParamMap = buildSubscriberParamMap(utibaAccount, password, dossier);
        String T_KEY = "key";
        String T_VALUE = "value";
        String T_PARAM_SENTINEL = "param_Sentinel";
        String T_KEY_VALUE_PAIR = "keyValuePair";
        sentinelEnvelope.append("<" + T_PARAM_SENTINEL + ">");

        Object value;
        // Every SubscriberField is written once, in enum declaration order, with an empty value
        // when the map has none.
        for (SubscriberField enumField : SubscriberField.values()) {
            sentinelEnvelope.append("<" + T_KEY_VALUE_PAIR + ">");
            value = (subParamMap != null && subParamMap.get(enumField.getName()) != null) ? subParamMap.get(enumField.getName()) : "";
            sentinelEnvelope.append("<" + T_KEY + ">" + enumField.getName() + "</" + T_KEY + ">");
            sentinelEnvelope.append("<" + T_VALUE + ">" + escapeXml(value) + "</" + T_VALUE + ">");
            sentinelEnvelope.append("</" + T_KEY_VALUE_PAIR + ">");
        }

        // Without procuration, the mandated keys are left out entirely, unlike the ClientField
        // keys, which are always present.
        if (dossier.isProcuration()) {
            Map<String, Object> mandatedParamMap = buildMandateParamMap(dossierMandate);
            for (MandatedField enumField : MandatedField.values()) {
                sentinelEnvelope.append("<" + T_KEY_VALUE_PAIR + ">");
                value = (mandatedParamMap != null && mandatedParamMap.get(enumField.getName()) != null) ? mandatedParamMap.get(enumField.getName()) : "";
                sentinelEnvelope.append("<" + T_KEY + ">" + enumField.getName() + "</" + T_KEY + ">");
                sentinelEnvelope.append("<" + T_VALUE + ">" + escapeXml(value) + "</" + T_VALUE + ">");
                sentinelEnvelope.append("</" + T_KEY_VALUE_PAIR + ">");
            }
        }
        sentinelEnvelope.append("</" + T_PARAM_SENTINEL + ">");
    }

    // Escapes XML special characters so that values cannot alter the envelope structure
    private static String escapeXml(Object value) {
        // & must be replaced first: if it ran later, it would re-escape the & of the entities made
        // by the other replacements, so a value like "<" would come out as "&amp;lt;". A null
        // value goes through String.valueOf and comes out as the text "null".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

}
