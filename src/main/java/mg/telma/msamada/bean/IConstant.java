/*
 * Gathers the application's shared settings as interface fields, each implicitly public, static
 * and final: service addresses and operation names for each runtime stage, locality file paths,
 * phone number length and prefix rules, status and error codes from the remote services, file
 * state labels, preference keys and timing values. No method reads or changes them, and code
 * refers to them by name or by implementing the interface. The String and primitive fields are
 * compile-time constants, so the compiler copies their values into each class that uses them, and
 * changing one means recompiling those classes too. Several codes share one value, so a value
 * alone does not always identify its constant.
 */
package mg.telma.msamada.bean;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;

/**
 * Any class implementing this interface can use every field by its simple name; it declares no
 * methods, so implementing it adds no obligations.
 */
public interface IConstant
{
    /**
     * The stages are in declaration order, so ordinal() runs from 0 for DEV to 3 for PROD;
     * reordering the values changes ordinal() and compareTo results.
     */
    enum RuntimeEnvironment
    {
        DEV,
        RECETTE,
        PRE_PROD,
        PROD;
    }

    //////////////// Propriété de runtime ////////
    SimpleDateFormat LOG_DATEFORMAT = new SimpleDateFormat("yyyyMMdd", Locale.FRANCE);

    /**
     * This is a boxed Integer, and 130 is outside the range Integer.valueOf caches (-128 to 127),
     * so comparing it with another boxed 130 needs equals rather than ==.
     */
    Integer ID_MADA_IN_LIST = 130;

    /**
     * An enum reference is not a compile-time constant, unlike the String and int fields, so this
     * value is read from this interface at run time instead of being copied into callers.
     */
    RuntimeEnvironment ENV = RuntimeEnvironment.PROD;

    String WS_REST_BASE_URL_DEV = "";
    String WS_REST_BASE_URL_RECETTE = "https://portal.example/services/";
    String WS_REST_BASE_URL_PREPROD = "https://portal.example/cxf/";
    String WS_REST_BASE_URL_PROD = "https://sync.example/cxf/";

    String WS_REST_CHECK_2TMV = "api/2tmv/check-msisdn";
    String WS_REST_SUBSCRIPTION_METHOD = "tsART_Register";
    /**
     * Unlike WS_REST_SUBSCRIPTION_METHOD, this name already carries the "?_wadl" query, so
     * anything appended after it lands inside that query.
     */
    String WS_REST_SUBSCRIPTION_METHOD_2 = "tsART_Register_2?_wadl";
    String WS_REST_COMPLEMENT_METHOD = "tsART_SendPJ";
    String WS_REST_DEMANDE_NUMERO = "api/traiter_numero";
    String WS_REST_COMPLEMENT_METHOD_PM = "tsART_SendPJ_PM?_wadl";
    String WS_REST_CHECK_PROVISIONING = "api/check_provisioning";
    String WS_REST_TRAITER_PROVISIONING = "api/traiter_provisioning";

    String WS_REST_GET_LOCALITY = "getLocalisation";
    String WS_REST_GET_DATE_LOCALITY_CHANGED = "getLastModif";

    /**
     * This is a fraction, not a percentage: 0.6 times a width of 1000 pixels gives 600.
     */
    double POPUP_PERCENT_WIDTH = 0.6;

    String BASE_URL = "https://sync.example/msasynchronizer/";

    /**
     * Localisations
     */
    String LOCALISATION_FILES_DIR = "localisations/";

    /**
     * Built from LOCALISATION_FILES_DIR at compile time, this becomes
     * "localisations/all_region.csv"; changing the directory constant moves all five locality
     * files together.
     */
    String REGION_FILE_PATH = LOCALISATION_FILES_DIR + "all_region.csv";
    String DISTRICTS_FILE_PATH = LOCALISATION_FILES_DIR + "all_districtes.csv";
    String COMMUNES_FILE_PATH = LOCALISATION_FILES_DIR + "all_communes.csv";
    String LOCALITES_FILE_PATH = LOCALISATION_FILES_DIR + "all_localites.csv";
    String COUNTRIES_FILE_PATH = LOCALISATION_FILES_DIR + "all_countries_with_codes.csv";
    //Localisation
    String ADRESS_SEPARATOR = "-";

    /**
     * Taille caractères
     */
    int TAILLE_CODE_PAYS = 2;
    /**
     * Lengths count characters. TAILLE_NUM_ABONNE (10) minus the two-character common prefix "03"
     * (TAILLE_PREFIX_COMMUN_034_038) leaves TAILLE_NUM_ABONNE_NO_PREFIX (8), the same as
     * TAILLE_NUM_CONTACT.
     */
    int TAILLE_NUM_CONTACT = 8;
    int TAILLE_STAT = 17;
    int TAILLE_RCS = 20;
    int TAILLE_NUM_ABONNE = 10;
    int TAILLE_NUM_ABONNE_NO_PREFIX = 8;
    int TAILLE_PREFIX_COMMUN_034_038 = 2;
    String PREFIXE_NUM_CONTACT = "03";
    String PREFIXE_NUM_TELMA_GLE = "03";
    String PREFIXE_NUM_ABONNE_34 = "034";
    String PREFIXE_NUM_ABONNE_38 = "038";
    String PREFIXE_NUM_ABONNE = "03";
    /**
     * The pattern is anchored at both ends, so it accepts exactly ten characters: "034" followed
     * by seven digits. "0341234567" matches, while a nine- or eleven-character string, or one
     * starting with "038", does not.
     */
    String NUM_TELMA_PATTERN_034 = "^034\\d{7}$";
    String NUM_TELMA_PATTERN_038 = "^038\\d{7}$";

    int COMPLEMENT = 2;            //Code pour Envoie Complément de dossier
    int IMEI = 3;            //Code pour l'envoie des l'IMEI
    /**
     * The same code also exists as the String STATUS_CODE_VERSION_ERROR "916". Comparing a textual
     * response code with this int needs a conversion such as Integer.parseInt, or it never
     * matches.
     */
    int VERSION_ERROR_CODE = 916;
    int OCCURENCE_TRIPLE_MAX =  5;
    int NEW_SUBSCRIPTION =  1;// Code pour souscription normal
    int CERTIFIED_SUBSCRIPTION =  5;// Code pour souscription certifiée
    int NUMBER_OF_DAY_BEFORE_PURGE =  10;// Nombre de jours avant purge
    /**
     * 300000 equals CRON_INTERVAL, which is written as 5 * 60 * 1000 and marked as five minutes.
     */
    int PURGE_INTERVALL_HEURE =  300000;// Intervalle de purge

    // Codes d'envoi de code pour les dossier
    int  SEND_DOSSIER_ALL = 5 ; // Envoyé tous les dossiers
    /**
     * The send codes and call codes overlap. SEND_ONLY_DOSSIER_SUBSCRIPTION and
     * CALL_ONLY_DOSSIER_REGISTER are both 4, the two IMEI codes are both 6, and
     * CALL_ONLY_DOSSIER_COMPLEMENT shares 2 with COMPLEMENT. A switch cannot list two of these as
     * separate cases, because Java rejects duplicate case labels.
     */
    int  SEND_ONLY_DOSSIER_SUBSCRIPTION = 4 ; // Envoyé dossier souscription seulement
    int  SEND_ONLY_DOSSIER_IMEI = 6 ; // Envoyé dossier IMEI seulement
    int  CALL_ONLY_DOSSIER_SIMSWAP = 1 ; // Envoyé dossier SIMSWAP seulement
    int  CALL_ONLY_DOSSIER_COMPLEMENT = 2 ; // Envoyé dossier Complement seulement
    int  CALL_ONLY_DOSSIER_REGISTER = 4 ; // Envoyé dossier Souscription seulement
    int  CALL_ONLY_DOSSIER_IMEI = 6 ; // Envoyé dossier IMEI seulement

    int PHOTO_QUALITY_PERCENT = 100;
    int PHOTO_HEIGHT = 480;
    int PHOTO_WIDTH = 640;

    /**
     * Clé des paramètres enregistrés dans les préférences Android
     */
    String MSISDN_KEY = "MSISDN";
    /**
     * These strings are keys, not values, so renaming one leaves anything stored under the old
     * text unreachable through the new key.
     */
    String ICCID_KEY = "ICCID";
    String CONNEXION_SYNC_STATUS = "CONNEXION_SYNC_STATUS";
    String ID_MSA_KEY = "ID_MSA";
    String STATUS_NUM_KEY = "STATUS_NUM";
    String OPERATION_LINK_ID = "operation_link_id";
    String DOSSIER_STATUS_UPDATE_BROADCAST = "mg.telma.msa.dossier.status.update";

    /**
     * Durée de validité du numéro de téléphone utilisé par l'abonné en nombre de jours
     */
    int DATE_VALIDITY_INTERVAL = 7;

    String PREFS_DETAILS_NUM = "PREFS_DETAILS_NUM";

    /*
     * Paramètres d'exécution des services externes
     */
    String MSISDN_PARAM_KEY = "msisdn";
    String IMEI_KEY_PARAM = "imei";
    String SUBSCRIPTION_VERSION_PARAM = "version";
    String SUFFIX_METHODE_NAME = "Request";
    String SUFFIXE_NOM = ".";
    String CHECK_ACCOUNT_VERSION_PARAM = "version";
    String VERSION_END_DATE_VALIDITY_PARAM = "version_EndDate_Validity";
    String PROFIL_TYPE_PARAM = "profile_type";

    int READ_TIMEOUT = 80;
    int WRITE_TIMEOUT = 80;
    int CONNECT_TIMEOUT = 80;

    /**
     * This holds the same text as CONTENT_TYPE_XML, parsed once by OkHttp into a MediaType; parse
     * returns null only for text it cannot read, and this literal is a valid type.
     */
    MediaType SOAP_MEDIA_TYPE = MediaType.parse("application/xml");

    /**
     * Status codes are Strings compared as text, so "000" and "0" differ. Several share a value:
     * "900" is both ERREUR_TECHNIQUE_CODE and STATUS_CODE_NO_SUCH_FILE, "100" is
     * STATUS_CODE_NO_MAIL, STATUS_CODE_IMEI_INEXISTE_CLIENT and OTP_REQUEST_KO, and "000" is
     * STATUS_CODE_SENT, SUCCESS_CODE and OTP_REQUEST_OK.
     */
    String NULL_PARAM_CODE = "NULL_PARAM";
    String ERREUR_TECHNIQUE_CODE = "900";
    String STATUS_CODE_NO_MAIL = "100";
    String STATUS_CODE_NO_SUCH_FILE = "900";
    String STATUS_CODE_XML_SOAP_PARAM_MISSING = "903";
    int STATUS_CODE_500 = 500;
    String STATUS_CODE_SENT = "000";

    String STATUS_CODE_IMEI_INEXISTE_CLIENT = "100";
    String STATUS_CODE_IMEI_INVALID_FORMAT = "102";

    /**
     * "110" is shared with STATUS_CODE_ACCOUNT_ALREADY_EXISTS, so the code alone cannot tell these
     * two cases apart.
     */
    String STATUS_CODE_IMEI_IN_USED = "110";
    String STATUS_CODE_IMEI_ALREADY_SENT = "111";
    String STATUS_CODE_ACCOUNT_ALREADY_EXISTS = "110";

    int EMAIL_CLIENT_REQUEST = 1;

    String CHANNEL_PARAM_KEY = "channel";
    String CHANNEL_PARAM_VALUE = "MSA";
    String AUTHENTICATION_FAILURE_CODE = "911";
    String REQUIRED_PARAM_ERROR_CODE = "913";

    /**
     * Constante d'intent
     */
    String REQUEST_EXTRAPARAM_ATTRIBUTE_NAME = "extraParams";

    //Autre
    String _2TMV_ACCOUNT_TYPE = "2TMV";
    String GP_ACCOUNT_TYPE = "GP";
    String PM_ACCOUNT_TYPE = "PM";
    String RAS_ACCOUNT_TYPE = "RAS";
    String ETAT_ACCREDITE_RAS = "Accrédité RAS";

    String TYPE_COMPTE_USER_MSA_GP = "GP";
    String TYPE_COMPTE_USER_MSA_PM = "PM";
    String SUBSCRIPTION_CHANNEL = "MSA 6.1";
    String CONTENT_TYPE_XML = "application/xml";
    String CONTENT_TYPE_MULTIPART = "multipart/form-data";

    String CONTENT_TYPE_KEY = "Content-Type";
    String LOG_FILE_KEY_PARAM = "logFile";
    String ACCOUNT_LIST_DETAILS_PARAM = "accountListDetails";

    int ACCOUNTSTATUS_DEFAULT_VALUE = 1;
    int KYCSTATUS_DEFAULT_VALUE = 1;

    String CS_SIM_SWAP_WSDL_NAMESPACE_PRE_PROD = "urn:telmaServices";

    /* *
     * Services Web SIMS (IMEI) - Pré-prod
     */
    String SIMS_WSDL_NAMESPACE_PRE_PROD = "https://preprod-sims.example/sims/ws/Api_SIMS";

    //////////----------------- Logging----------------- ///////
    String LOG_PREFIXE = "msa_MADA_";
    String LOG_SUFFIXE = ".log";
    String SEND_LOG_WS_PREPROD = "https://sync.example/services/tsART_SendLog?_wadl";
    String SEND_LOG_WS_PROD = "https://sync.example/cxf/tsART_SendLog?_wadl";
    String SEND_LOG_METHOD_NAME = "tsART_SendLog";
    String SEND_LOG_NAME_FILE_KEY = "name" ;
    //////////----------------- Fin Logging----------------- ///////

    String ETAT_DOSSIER_EN_ATTENTE = "En Attente";   //Ne pas encore envoyer vers le serveur REST
    /**
     * State labels are display text with accents and spaces, and equals is case- and
     * accent-sensitive, so "Envoye" would not match ETAT_DOSSIER_ENVOYE.
     */
    String ETAT_DOSSIER_ENVOYE = "Envoyé";        //Déjà envoyer au serveur mais pas encore reçu le retour du serveur
    String ETAT_DOSSIER_INCONNUE = "Inconnue";        //Etat inconnue
    String ETAT_DOSSIER_EN_COURS = "En cours";
    String ETAT_DOSSIER_PJ_EN_COURS_ENVOIE = "PJ en cours d'envoi";

    /**
     * Constantes d'action du fichier de prérences
     */
    String PREFS_KEY = "PREFS";

    /**
     * Mode du flash
     */
    String FLASH_MODE_PREFERENCE = "flash_mode_preference";

    /*
    * Constante pour l'envoie de complement de dossier
    */
    String RESEND_BOITE_ENVOI = "RESEND_S_";//Pour les dossiers IMEI et Complement de dossier en attente et pour dossier d'échange
    /**
     * All these prefixes end in an underscore. "RESEND_NS_" and "SYNC_NS_" both end with "NS_",
     * and "RESEND_CD_" and "SYNC_CD_" both end with "CD_", so only a startsWith check tells them
     * apart. A contains or endsWith check for NOUVELLE_SOUSCRIPTION or COMPLEMENT_DOSSIER also
     * matches the resend and sync forms.
     */
    String RESEND_COMPLEMENT_DOSSIER = "RESEND_CD_";// A renvoyer
    String RESEND_NOUVELLE_SOUSCRIPTION = "RESEND_NS_";// A Renvoyer
    String SYNCHRONISATION_NOUVELLE_SOUSCRIPTION = "SYNC_NS_";// Pour la synchronisation nouvelle souscription
    String SYNCHRONISATION_COMPLEMENT_DOSSIER = "SYNC_CD_";// Pour la synchronisation complement de dossier
    String NOUVELLE_SOUSCRIPTION = "NS_";// Pour les dossier nouvelle souscription en asynchrone ou d'échange
    String COMPLEMENT_DOSSIER = "CD_";// Pour les dossier de complement en asynchrone ou d'échange

    int SENTINEL_SUBSCRIPTION = 1;

    int OWNER_TEAM_ID_TEST = 22;
    int OWNER_TEAM_ID_PROD = 211;

    /**
     * Codes d'erreur de l'api REST/CXF
     */
    int STATUS_CODE_ERROR_SIM = 412;
    String CLIENT_INVALID_CODE = "101";
    String CLIENT_INACTIF_CODE = "102";
    String CLIENT_PIN_INCORRECT = "103";
    String CLIENT_MVOLA_SUSPENDU = "104";
    /**
     * This has the same text as CLIENT_INVALID_CODE, so a KNOWN_CODE_ERROR lookup for it also
     * succeeds.
     */
    String COMPTE_INEXISTANT_CODE = "101";
     /**
      * Arrays.asList returns a fixed-size list backed by an array: set works, but add or remove
      * throws UnsupportedOperationException. Its five entries are "101", "102", "913", "103" and
      * "104", so contains("913") is true while contains("911"), the authentication failure code,
      * is false.
      */
     List<String> KNOWN_CODE_ERROR = Arrays.asList(CLIENT_INVALID_CODE, CLIENT_INACTIF_CODE,
            REQUIRED_PARAM_ERROR_CODE, CLIENT_PIN_INCORRECT, CLIENT_MVOLA_SUSPENDU);
    String   SUCCESS_CODE = "000";

    ///Etat dossier
    String ETAT_DOSSIER_OUVERT = "Ouvert";
    String ETAT_DOSSIER_CERTIFIE = "Certifié";
    String ETAT_DOSSIER_REJETE = "Rejeté";
    String ETAT_DOSSIER_IDENTIFIE = "Identifié";
    String ETAT_DOSSIER_NON_IDENTIFIE = "Non identifié";
    String ETAT_DOSSIER_COMPLET = "Complet";
    String ETAT_DOSSIER_ANNULE = "Annulé";
    String ETAT_DOSSIER_INCOMPLET = "Incomplet";
    String ETAT_DOSSIER_ERREUR = "Erreur";
    String ETAT_DOSSIER_ERREUR_FATAL = "Erreur Fatal";
    String ETAT_DOSSIER_CLOTURE = "Clôturé";


    String STATUS_PREACTIVE = "PREACTIVEE";
    String STATUS_BLANCHE = "BLANCHE";
    String STATUS_BRULE = "BURNED";
    String STATUS_REASON = "status_Reason";
    String STATUS_CODE = "status_Code";

    int AGE_MIN_SOUSCRIPTION = 18;
    int AGE_MAX_SOUSCRIPTION = 100;

    /**
     * URLs Mvola
     */
    String MVOLA_URL_DEV = "http://php-dev.example/projets/app/crmlite/www/mvola/";
    String MVOLA_URL_RECETTE = "https://portal.example/sentimsa/mvola/";
    String MVOLA_URL_PREPROD = "https://preprod-crm.example/crm/mvola/";
    String MVOLA_URL_PROD = "";

    /**
     * Paramètres de l'envoi de mail du côté Mvola
     */
    String MVOLA_MAIL_HOST_DEV = "mail.example"; String MVOLA_MAIL_PORT_DEV = "465";
    /**
     * Ports are held as Strings, so using one as a number needs Integer.parseInt; development uses
     * "465" and the other stages use "25".
     */
    String MVOLA_MAIL_HOST_RECETTE = "mail.example"; String MVOLA_MAIL_PORT_RECETTE = "25";
    String MVOLA_MAIL_HOST_PREPROD = "mail.example"; String MVOLA_MAIL_PORT_PREPROD = "25";
    String MVOLA_MAIL_HOST_PROD = "mail.example";
    String MVOLA_MAIL_PORT_PROD = "25";

    String TALEND_NAMESPACE = "urn:telmaServices";
    String TALEND_SOAP_ACTION = "http://www.talend.org/service";
    String TALEND_WSDL_NAMESPACE_DEV = "http://dev-services.example/app/services/srcs/web/app_dev.php/ws/tsMSAService";
    String TALEND_WSDL_NAMESPACE_RECETTE = "urn:telmaServices";
    String TALEND_WSDL_NAMESPACE_PRE_PROD = "urn:telmaServices";
    String TALEND_WSDL_NAMESPACE_PROD = "urn:telmaServices";

    /**
     * Both versions equal "6.1", as does the number inside SUBSCRIPTION_CHANNEL "MSA 6.1", but
     * they are separate literals, so changing one leaves the others unchanged.
     */
    String WS_TALEND_VERSION = "6.1";
    String WS_TALEND_VERSION_OTP = "6.1";


    /********** OTP ************/
    String OTP_KEY_PARAM = "otp";
    String OTP_REQUEST_STATUS_KEY = "OTP_REQUEST_STATUS";
    String OTP_REQUEST_KO = "100";
    String OTP_REQUEST_OK = "000";
    String OTP_REQUEST_KO_EXPIRE = "303";
    String OTP_REQUEST_KO_INVALID = "301";
    String OTP_METHOD_NAME = "tsARTGenerateOTP";
    String OTP_ACTION_NAME_PROD = "urn:telmaServices/tsARTGenerateOTP";

    /* PARAMETRES TALEND */
    String TALEND_SUBSCRIPTION_ACTION = "urn:telmaServices/tsARTManageUserOperation";
    String TALEND_WSDL_DEV = "http://192.168.228.190:8080/services/tsARTService?wsdl";
    String TALEND_WSDL_PREPROD = "https://sync.example/services/tsARTService?wsdl";
    String TALEND_WSDL_RECETTE = "https://sync.example/services/tsARTService?wsdl";
    String TALEND_WSDL_PROD = "https://sync.example/cxf/tsARTService?wsdl";
    String TALEND_WSDL_URL_DEV = "http://dev-services.example/app/services/srcs/web/app_dev.php/ws/tsMSAService";
    String TALEND_WSDL_URL_RECETTE = "https://sync.example/services/tsARTService?wsdl";
    String TALEND_WSDL_URL_PRE_PROD = "https://portal.example/cxf/tsARTService?wsdl";
    String TALEND_WSDL_URL_PROD = "https://sync.example/cxf/tsARTService?wsdl";

    String TALEND_SUBSCRIPTION_ACTION_NAME_DEV = "http://dev-services.example/app/services/srcs/web/app_dev.php/ws/tsMSAServicecsARTManageUser";
    String TALEND_SUBSCRIPTION_ACTION_NAME_RECETTE = "urn:telmaServices/tsARTManageUser";
    String IMEI_ACTION_NAME_RECETTE = "urn:telmaServices/tsARTRegisterIMEI";
    String TALEND_ACCOUNT_STATUS_ACTION_NAME_RECETTE = "urn:telmaServices/tsARTGetAccountStatus";
    String TALEND_ACCOUNT_STATUS_ACTION_NAME_DEV = "http://dev-services.example/app/services/srcs/web/app_dev.php/ws/tsMSAServicecsARTGetAccountStatus";

    String TALEND_LOGING_METHODE_NAME = "tsARTLogin";

    //Requete SIMSWAP
    String TALEND_MSISDN_BY_IMSI_ACTION = "urn:telmaServices/maGetMsisdnByImsi";
    String TALEND_MSISDN_BY_IMSI_METHOD_NAME = "maGetMsisdnByImsi";
    String TALEND_URL_MSISND_WSDL_DEV = "http://192.168.228.190:8080/services/maGetMsisdnByImsi?wsdl";
    String TALEND_URL_MSISND_WSDL_PROD = "";
    String TALEND_URL_MSISND_WSDL_RECETTE = "https://portal.example/services/maGetMsisdnByImsi?wsdl";
    String TALEND_URL_MSISND_WSDL_PREPROD = "http://preprod-bus.example:8040/services/maGetMsisdnByImsi?wsdl";

    /**
     * Appending SUFFIX_METHODE_NAME "Request" to "tsARTGetInfo" gives exactly this text, and the
     * same holds for the list and subscription method names below. TALEND_SUBSCRIPTION_METHOD_NAME
     * and WS_SUBSCRIPTION_METHOD_NAME are identical strings.
     */
    String TALEND_ACCOUNT_STATUS_METHOD_NAME = "tsARTGetInfoRequest";

    String TALEND_ACCOUNT_STATUS_LIST_METHOD_NAME = "tsARTGetInfoListRequest";

    String TALEND_SUBSCRIPTION_METHOD_NAME = "tsARTManageUserOperationRequest";
    String WS_SUBSCRIPTION_METHOD_NAME = "tsARTManageUserOperationRequest";
    String IMEI_METHOD_NAME = "tsARTRegisterIMEI";

    String TALEND_SUBSCRIPTION_ACTION_PROD = "urn:telmaServices/tsARTManageUser";
    String TALEND_SUBSCRIPTION_ACTION_PRE_PROD = "urn:telmaServices/tsARTManageUser";
    String TALEND_ACCOUNT_STATUS_ACTION = "urn:telmaServices/tsARTGetInfo";
    String TALEND_ACCOUNT_STATUS_ACTION_PROD = "urn:telmaServices/tsARTGetAccountStatus";
    String TALEND_ACCOUNT_STATUS_ACTION_PRE_PROD = "urn:telmaServices/tsARTGetAccountStatus";

    /**
     * Paramètres SIM SWAP
     */
    String SIM_SWAP_WSDL_DEV = "http://192.168.228.212:8088/mockARTmsisdnSwapBinding?wsdl";
    String SIM_SWAP_WSDL_RECETTE = "https://demo.example/services/tsMsisdnswap?wsdl";
    String SIM_SWAP_WSDL_PRE_PROD = "https://swap.example/services/tsMsisdnswap?wsdl";
    String SIM_SWAP_WSDL_PROD = "https://swap.example/services/tsMsisdnswap?wsdl";
    String SIM_SWAP_WSDL_NAMESPACE_DEV = "urn:telmaServices";
    String SIM_SWAP_WSDL_NAMESPACE_RECETTE = "urn:telmaServices";
    String SIM_SWAP_WSDL_NAMESPACE_PRE_PROD = "urn:telmaServices";
    String SIM_SWAP_WSDL_NAMESPACE_PROD = "urn:telmaServices";
    String SIM_SWAP_WSDL_METHOD_NAME = "msisdnSwap";
    String SIM_SWAP_WSDL_ACTION_NAME_DEV = "urn:telmaServices/msisdnSwap";
    String SIM_SWAP_WSDL_ACTION_NAME_RECETTE = "urn:telmaServices/msisdnSwap";
    String SIM_SWAP_WSDL_ACTION_NAME_PRE_PROD = "urn:telmaServices/msisdnSwap";
    String SIM_SWAP_WSDL_ACTION_NAME_PROD = "urn:telmaServices/msisdnSwap";

    /**
     * Paramètres de connexion et de changement de mot de passe
     */
    String LOGIN_METHOD_NAME = "tsARTLogin";
    /**
     * This is a relative path with a query string and no leading slash, so it forms a full address
     * only when joined to a base ending in a slash, such as the non-empty MVOLA_URL values.
     */
    String LOGIN_WSDL = "soap.php?service=mvola~UtibaAuthWS";
    String LOGIN_ACTION_NAME_DEV = "urn:telmaServices/tsARTLogin";
    String LOGIN_ACTION_NAME_RECETTE = "urn:telmaServices/tsARTLogin";
    String LOGIN_ACTION_PRE_PROD = "urn:telmaServices/tsARTLogin";
    String LOGIN_ACTION_PROD = "urn:telmaServices/tsARTLogin";
    /**
     * The password change method name is the same "tsARTLogin" as LOGIN_METHOD_NAME and
     * TALEND_LOGING_METHODE_NAME, and outside development its actions equal the login actions.
     */
    String CHANGE_MDP_METHOD_NAME = "tsARTLogin";
    String CHANGE_MDP_ACTION_NAME_DEV = "http://dev-services.example/app/services/srcs/web/app_dev.php/ws/tsMSAServicetsARTLogin";
    String CHANGE_MDP_ACTION_NAME_RECETTE = "urn:telmaServices/tsARTLogin";
    String CHANGE_MDP_ACTION_PRE_PROD = "urn:telmaServices/tsARTLogin";
    String CHANGE_MDP_ACTION_PROD = "urn:telmaServices/tsARTLogin";

    String EN_COURS = "en_cours";

    String DEFAULT_NATIONALITY = "Malagasy";
    /**
     * "MG" has two characters, matching TAILLE_CODE_PAYS.
     */
    String DEFAULT_CODE_PAYS = "MG";

    long SYNC_INTERVAL = 300;
    long SYNC_NUMBER_LIMIT = 5;
    /**
     * 5 * 60 * 1000 is evaluated as an int, giving 300000, well within range, and is then widened
     * to long; it equals PURGE_INTERVALL_HEURE.
     */
    long CRON_INTERVAL = 5 * 60 * 1000;//5 minutes
    /**
     * This is the text form of VERSION_ERROR_CODE, so response code strings can be compared
     * against it with equals and no conversion.
     */
    String STATUS_CODE_VERSION_ERROR = "916";

    String REQUEST_SENTINEL_ATTRIBUTE_NAME = "param_Sentinel";
}
