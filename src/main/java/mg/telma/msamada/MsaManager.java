/*
 * Process-wide holder of shared state: the dossier being edited, DAOs built on first use from the
 * SecureDBHelper passed to setDbHelper, the dialog service, the wizard, and the endpoint settings
 * chosen once from IConstant.ENV. changeStatus applies a DossierStatusChange with the current time
 * and last GPS fix, saves the dossier and broadcasts an update intent. commitDossier instead
 * re-checks whether the current draft is complete, stamps the update date and saves it.
 * setDbHelper has to run before any DAO getter or recreateTables, because each DAO is built from
 * dbHelper and then kept.
 */
package mg.telma.msamada;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Date;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.DossierMandate;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.MsaWebServiceParam;
import mg.telma.msamada.dao.ControlePieceIdentiteDao;
import mg.telma.msamada.dao.ControlePieceIdentiteDaoImpl;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.dao.DossierDao;
import mg.telma.msamada.dao.DossierDaoImpl;
import mg.telma.msamada.dao.SecureDBHelper;
import mg.telma.msamada.dao.DossierMandateDao;
import mg.telma.msamada.dao.DossierMandateDaoImpl;
import mg.telma.msamada.dao.MsaService;
import mg.telma.msamada.dao.MsaServiceImpl;
import mg.telma.msamada.dao.localisation.CommuneDao;
import mg.telma.msamada.dao.localisation.CommuneDaoImpl;
import mg.telma.msamada.dao.localisation.DistrictDao;
import mg.telma.msamada.dao.localisation.DistrictDaoImpl;
import mg.telma.msamada.dao.localisation.LocaliteDao;
import mg.telma.msamada.dao.localisation.LocaliteDaoImpl;
import mg.telma.msamada.dao.localisation.PaysDao;
import mg.telma.msamada.dao.localisation.PaysDaoImpl;
import mg.telma.msamada.dao.localisation.RegionDao;
import mg.telma.msamada.dao.localisation.RegionDaoImpl;
import mg.telma.msamada.dao.localisation.SyncLocalityDao;
import mg.telma.msamada.dao.localisation.SyncLocalityDaoImpl;
import mg.telma.msamada.util.ServerSetting;
import mg.telma.msamada.util.ui.DialogHelper;
import mg.telma.msamada.util.ui.DialogService;

public class MsaManager {
    /**
     * Built eagerly when the class loads. The constructor runs reset and then fills in the
     * endpoints, so the environment is read only once per process.
     */
    private final static MsaManager INSTANCE = new MsaManager();
    private final MsaService msaService = new MsaServiceImpl();
    private final DialogService uiMessenger = new DialogHelper();
    private final Wizard wizard = new Wizard();
    private boolean initialized = false;
    private String wsdlUrl = "";
    private String imsiWsdlUrl = "";
    private String loginActionName = "";
    private String otpActionName = "";
    private String imeiActionName = "";
    private SecureDBHelper dbHelper;
    private CommuneDao communeDao;
    /**
     * The dossier the editing screens work on. commitDossier, changeCurrentStatus and the mandate
     * step of saveDossier read it, and null means no dossier is open.
     */
    private Dossier dossier;
    private DossierDao dossierDao;
    private DossierMandateDao mandateDao;
    private RegionDao regionDao;
    private SyncLocalityDao syncLocalityDao;
    private PaysDao paysDao;
    private LocationManager locationManager;
    private ControlePieceIdentiteDao controlePieceIdentiteDao;
    private LocaliteDao localiteDao;
    private DistrictDao districtDao;
    /**
     * sessionToken and sessionId are cleared by reset; no shown code here assigns them.
     */
    private String sessionToken;
    private String sessionId;
    private String mvolaUrl;
    private MsaWebServiceParam webServiceParam;
    private String servicesBaseUrl;
    /**
     * Holds a View visibility constant: GONE, or VISIBLE when ENV is DEV.
     */
    private int mailFieldsVisibility;
    private String sendLogUrl;
    private String mailServer;
    private String mailPort;
    private String defaultLogin;
    private String defaultPassword;
    private boolean sendBroadcasts = false;

    private MsaManager() {
        reset();
        initWebServiceParams();
    }
    /**
     * Endpoints come from IConstant.ENV. mailFieldsVisibility starts at GONE and only DEV sets it to VISIBLE.
     * Fields a case does not assign keep their initial empty value. For example, loginActionName
     * and imeiActionName stay empty in PRE_PROD and PROD, and imeiActionName also stays empty in
     * DEV.
     */
    private void initWebServiceParams() {
        mailFieldsVisibility = View.GONE;
        webServiceParam = new MsaWebServiceParam();
        switch (IConstant.ENV) {
            case RECETTE: {
                wsdlUrl = "https://services.operator.example/services/tsARTService?wsdl";
                imsiWsdlUrl = "https://www.operator.example/services/maGetMsisdnByImsi?wsdl";
                mvolaUrl = "https://www.operator.example/sentimsa/mvola/";
                mailServer = "mail.operator.example";
                mailPort = "25";
                servicesBaseUrl="https://www.operator.example/services/";
                webServiceParam.setWsdlUrl("https://services.operator.example/services/tsARTService?wsdl");
                webServiceParam.setWsdlNameSpace("urn:telmaServices");
                webServiceParam.setAccountStatusActionName("urn:telmaServices/tsARTGetAccountStatus");
                webServiceParam.setSubscriptionActionName("urn:telmaServices/tsARTManageUser");
                webServiceParam.setAuthenticationActionName("urn:telmaServices/tsARTLogin");
                webServiceParam.setChangePasswordActionName("urn:telmaServices/tsARTLogin");
                webServiceParam.setWsdlUrlSimSwap("https://demo.operator.example/services/tsMsisdnswap?wsdl");
                webServiceParam.setWsldNameSpaceSimSwap("urn:telmaServices");
                webServiceParam.setSimSwapActionName("urn:telmaServices/msisdnSwap");
                this.loginActionName = "urn:telmaServices/tsARTLogin";
                this.imeiActionName = "urn:telmaServices/tsARTRegisterIMEI";
                this.sendLogUrl = "https://services.operator.example/services/tsART_SendLog?_wadl";
                break;
            }
            case PRE_PROD: {
                wsdlUrl = "https://services.operator.example/services/tsARTService?wsdl";
                imsiWsdlUrl = "http://preprod-ws.example:8040/services/maGetMsisdnByImsi?wsdl";
                mvolaUrl = "https://preprod-app.example/crm/mvola/";
                mailServer = "mail.operator.example";
                mailPort = "25";
                servicesBaseUrl="https://www.operator.example/cxf/";
                webServiceParam.setWsdlUrl("https://www.operator.example/cxf/tsARTService?wsdl");
                webServiceParam.setWsdlNameSpace("urn:telmaServices");
                webServiceParam.setAccountStatusActionName("urn:telmaServices/tsARTGetAccountStatus");
                webServiceParam.setSubscriptionActionName("urn:telmaServices/tsARTManageUser");
                webServiceParam.setAuthenticationActionName("urn:telmaServices/tsARTLogin");
                webServiceParam.setChangePasswordActionName("urn:telmaServices/tsARTLogin");
                webServiceParam.setWsdlUrlSimSwap("https://www.partner.example/services/tsMsisdnswap?wsdl");
                webServiceParam.setWsldNameSpaceSimSwap("urn:telmaServices");
                webServiceParam.setSimSwapActionName("urn:telmaServices/msisdnSwap");
                this.sendLogUrl = "https://services.operator.example/services/tsART_SendLog?_wadl";
                break;
            }
            case PROD: {
                wsdlUrl = "https://services.operator.example/cxf/tsARTService?wsdl";
                imsiWsdlUrl = "";
                mvolaUrl = "";
                mailServer = "mail.operator.example";
                mailPort = "25";
                servicesBaseUrl="https://services.operator.example/cxf/";
                webServiceParam.setWsdlUrl("https://services.operator.example/cxf/tsARTService?wsdl");
                webServiceParam.setWsdlNameSpace("urn:telmaServices");
                webServiceParam.setAccountStatusActionName("urn:telmaServices/tsARTGetAccountStatus");
                webServiceParam.setSubscriptionActionName("urn:telmaServices/tsARTManageUser");
                webServiceParam.setAuthenticationActionName("urn:telmaServices/tsARTLogin");
                webServiceParam.setChangePasswordActionName("urn:telmaServices/tsARTLogin");
                webServiceParam.setWsdlUrlSimSwap("https://www.partner.example/services/tsMsisdnswap?wsdl");
                webServiceParam.setWsldNameSpaceSimSwap("urn:telmaServices");
                webServiceParam.setSimSwapActionName("urn:telmaServices/msisdnSwap");
                this.sendLogUrl = "https://services.operator.example/cxf/tsART_SendLog?_wadl";
                break;
            }
            case DEV:
                wsdlUrl = "http://192.168.228.190:8080/services/tsARTService?wsdl";
                mvolaUrl = "http://php.vendor.example/projets/app/crmlite/www/mvola/";
                mailServer = "mail.operator.example";
                mailPort = "465";
                mailFieldsVisibility = View.VISIBLE;
                imsiWsdlUrl = "http://192.168.228.190:8080/services/maGetMsisdnByImsi?wsdl";
                servicesBaseUrl="";
                webServiceParam.setWsdlUrl("http://dev.vendor.example/app/services/srcs/web/app_dev.php/ws/tsMSAService");
                webServiceParam.setWsdlNameSpace("http://dev.vendor.example/app/services/srcs/web/app_dev.php/ws/tsMSAService");
                webServiceParam.setAccountStatusActionName("http://dev.vendor.example/app/services/srcs/web/app_dev.php/ws/tsMSAServicecsARTGetAccountStatus");
                webServiceParam.setSubscriptionActionName("http://dev.vendor.example/app/services/srcs/web/app_dev.php/ws/tsMSAServicecsARTManageUser");
                webServiceParam.setAuthenticationActionName("urn:telmaServices/tsARTLogin");
                webServiceParam.setChangePasswordActionName("http://dev.vendor.example/app/services/srcs/web/app_dev.php/ws/tsMSAServicetsARTLogin");
                webServiceParam.setWsdlUrlSimSwap("http://192.168.228.212:8088/mockARTmsisdnSwapBinding?wsdl");
                webServiceParam.setWsldNameSpaceSimSwap("urn:telmaServices");
                webServiceParam.setSimSwapActionName("urn:telmaServices/msisdnSwap");
                this.loginActionName = "urn:telmaServices/tsARTLogin";
                this.sendLogUrl = "https://services.operator.example/services/tsART_SendLog?_wadl";
                break;

        }
        // Set after the switch so every environment gets them. The authentication, password
        // change, OTP and IMEI method names take the form without the Request suffix in DEV, and
        // the other names are the same everywhere.
        webServiceParam.setAccountStatusMethodName("tsARTGetInfoRequest");
        webServiceParam.setSubscriptionMethodName("tsARTManageUserOperationRequest");
        webServiceParam.setAuthenticationMethodName(IConstant.ENV==IConstant.RuntimeEnvironment.DEV?"tsARTLogin":"tsARTLoginRequest");
        webServiceParam.setChangePasswordMethodName(IConstant.ENV ==IConstant.RuntimeEnvironment.DEV?"tsARTLogin":"tsARTLoginRequest");
        webServiceParam.setSimSwapMethodName("msisdnSwapRequest");
        webServiceParam.setOtpMethodName(IConstant.ENV==IConstant.RuntimeEnvironment.DEV?"tsARTGenerateOTP":"tsARTGenerateOTPRequest");
        webServiceParam.setOtpActionName("urn:telmaServices/tsARTGenerateOTP");
        webServiceParam.setImeiMethodName(IConstant.ENV==IConstant.RuntimeEnvironment.DEV?"tsARTRegisterIMEI":"tsARTRegisterIMEIRequest");
        webServiceParam.setImeiActionName("urn:telmaServices/tsARTRegisterIMEI");
        // Same value in every environment; setOtpActionName can replace it later.
        this.otpActionName="urn:telmaServices/tsARTGenerateOTP";

    }

    // Re-evaluates completeness of a dossier that has not been sent yet
    private void updateDossierState(Context context) {

        // Only a draft (INCOMPLET or COMPLET) is re-evaluated here. Any other state, from ENVOYE
        // on, is left as it is.
        if (dossier.getEtat() == EtatDossier.INCOMPLET || dossier.getEtat() == EtatDossier.COMPLET) {
            // A complement dossier is complete when both the photo-or-procuration check and page 1
            // validation pass. The non-short-circuit & runs the page check even when the photo
            // check has already failed.
            if (dossier.getDossierType() == IConstant.COMPLEMENT) {
                boolean result = ComplementPage2.checkPhotosOrProcuration(context, null, dossier);
                boolean isComplete = result & ComplementPage1.validatePage1(context, null, dossier, null);
                // All three branches follow one rule: INCOMPLET becomes COMPLET only on success,
                // and COMPLET stays COMPLET on success but falls back to INCOMPLET on failure.
                if (dossier.getEtat() == EtatDossier.INCOMPLET)
                    dossier.setEtat(isComplete ? EtatDossier.COMPLET : EtatDossier.INCOMPLET);
                else dossier.setEtat(isComplete ? dossier.getEtat() : EtatDossier.INCOMPLET);
            } else


            if (dossier.getDossierType() == IConstant.NEW_SUBSCRIPTION) {
                // A new subscription needs every photo and a valid page 1. As above, & evaluates
                // both checks.
                boolean result = WizardPage2.checkAllPhotos(context, null, dossier);
                boolean isComplete = result & WizardPage1.validateDossierForPage(context, null, dossier, null);

                if (dossier.getEtat() == EtatDossier.INCOMPLET)
                    dossier.setEtat(isComplete ? EtatDossier.COMPLET : EtatDossier.INCOMPLET);
                else dossier.setEtat(isComplete ? dossier.getEtat() : EtatDossier.INCOMPLET);
            }
            else {

                // Any other dossier type is judged by lengths alone: a subscriber number of
                // exactly 10 characters, and an IMEI and its confirmation of 15 to 17 characters
                // each. Example: a 10-character number with a 16-character IMEI and a 14-character
                // confirmation stays INCOMPLET.
                boolean isComplete = dossier.getNumeroAbonne().length() == 10 && dossier.getImei().length() >= 15 && dossier.getImei().length() <= 17 && dossier.getConfirmImei().length() >= 15 && dossier.getConfirmImei().length() <= 17;
                if (dossier.getEtat() == EtatDossier.INCOMPLET)
                    dossier.setEtat(isComplete ? EtatDossier.COMPLET : EtatDossier.INCOMPLET);
                else dossier.setEtat(isComplete ? dossier.getEtat() : EtatDossier.INCOMPLET);
            }
        }
    }


    public static final MsaManager getInstance() {
        return INSTANCE;
    }

    public final Wizard getWizard() {
        return wizard;
    }

    public void setDbHelper(SecureDBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Only the initialized flag and the session values are cleared. The current dossier, the
     * cached DAOs and the endpoints are kept.
     */
    public final void reset() {
        initialized = false;


        sessionToken = null;
        sessionId = null;
    }

    private void saveDossier(Context context, Dossier dossier) throws DaoException {

        // Whether the dossier is new is decided before the save, because the id read after the
        // save is the one passed to Wizard.deletePhotosById.
        boolean isCreation = dossier.getId() == null;
        Log.v("MSA", "Statut Avant " + dossier.getEtat());
        getDossierDao().saveDossier(dossier);
        Log.v("MSA", "Statut Après " + dossier.getEtat());
        if (isCreation) {
            // For a newly saved dossier, photos stored under its id are deleted, and no mandate is
            // written on this path.
            Wizard.deletePhotosById(context, dossier.getId());

        } else {
            // Mandate handling runs only when the current dossier is set and is a procuration. It
            // reads the current dossier, which may not be the dossier being saved.
            if (getDossier() != null) {
                // Everything in this branch acts on the current dossier's id and mandate, not on
                // the dossier argument, except the attach-and-save of an existing mandate below.
                if (getDossier().isProcuration()) {
                    int idDossier = getDossier().getId();
                    // When no mandate is stored for the current dossier's id,
                    // setDossierMandate(null) is called, and the mandate that getDossierMandate
                    // then returns is given the id and saved.
                    if (getMandateDao().findByDossierId(getDossier().getId()).isEmpty()) {
                        getDossier().setDossierMandate(null);
                        getDossier().getDossierMandate().setIdDossier(idDossier);
                        getMandateDao().saveMandate(getDossier().getDossierMandate());
                    } else if (!getMandateDao().findByDossierId(getDossier().getId()).isEmpty()) {
                        // When a mandate is already stored and the dossier being saved holds none,
                        // the first stored mandate is attached before it is saved again.
                        if (dossier.getDossierMandate() == null) {
                            dossier.setDossierMandate(getMandateDao().findByDossierId(idDossier).get(0));
                        }
                        getMandateDao().saveMandate(dossier.getDossierMandate());
                    }

                }
            }
        }
    }

    private void saveCurrentDossier(Context context) throws DaoException {
        saveDossier(context, getDossier());
    }

    /**
     * Does nothing when no dossier is open. Completeness is re-checked and the update date set
     * before the save, so the stored row carries both. A DaoException comes back as an unchecked
     * RuntimeException.
     */
    public void commitDossier(Context context) {

        if (getDossier() != null) {

            updateDossierState(context);
            getDossier().setDateMaj(new Date());
            try {

                saveCurrentDossier(context);
            } catch (DaoException e) {
                throw new RuntimeException(e);
            }

        }
    }

    public void setDossier(Dossier dossier) {
        this.dossier = dossier;
    }

    public void setOtpActionName(String otpActionName) {
        this.otpActionName = otpActionName;
    }

    public void setSendBroadcasts(boolean b) {
        this.sendBroadcasts = b;
    }



    /**
     * The intent carries only its action and no extras, so a receiver learns only that some
     * dossier status changed. A null context returns without sending, and sendBroadcasts is not
     * consulted here.
     */
    public void sendStatusBroadcast(Context context)
    {
        if (context == null)
            return;
        Log.v("MSA","Send Broadcast");
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("mg.telma.msa.dossier.status.update");
        context.sendBroadcast(broadcastIntent);
    }
    /**
     * Order of steps: obtain a position text, apply the status change, save through saveDossier,
     * log, then broadcast. A failed save throws DaoException before the broadcast goes out.
     */
    public void changeStatus(Context context,Dossier dossier, DossierStatusChange status) throws DaoException {
        Location l = null;
        String positionDetail = "";
        // The permission request happens only when both fine and coarse location are missing, and
        // context must then be an Activity for the cast. The result is not awaited, so this change
        // is stored with empty coordinates.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // No location permission: ask for it and record an empty position
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 5000);


        }
        else{
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the cached fix of GPS_PROVIDER is read and no fresh fix is requested, so l is null
        // when the device has none.
        l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);}
           // Example: with no fix the text is "long:  lat: ", and with longitude 1.5 and latitude
           // -2.25 it is "long: 1.5 lat: -2.25".
           positionDetail = "long: " + ((l == null) ? "" : Double.toString(l.getLongitude())) +
                " lat: " + ((l == null) ? "" : Double.toString(l.getLatitude()));
        status.applyChange(dossier, new Date(), positionDetail);
        // The save runs after applyChange so the new state, date and position are stored together,
        // and it runs before the broadcast so receivers read the stored state.
        saveDossier(context, dossier);
        Log.v("MSA","Status request : "+status);
        sendStatusBroadcast(context);
    }
    /**
     * Works like changeStatus, but on the current dossier held by this manager.
     */
    public void changeCurrentStatus(Context context, DossierStatusChange status) throws DaoException {
        Log.v("MSA","changerEtatdossier");
        changeStatus(context,dossier,status);
    }

    /**
     * All stored mandates and dossiers are lost. Mandates are dropped and recreated before
     * dossiers. With ignoreErrors false, a failed drop throws SQLException and the steps after it
     * do not run.
     */
    public void recreateTables() throws SQLException {
        TableUtils.dropTable(dbHelper.getConnectionSource(), DossierMandate.class, false);
        TableUtils.createTable(dbHelper.getConnectionSource(), DossierMandate.class);
        TableUtils.dropTable(dbHelper.getConnectionSource(), Dossier.class, false);
        TableUtils.createTable(dbHelper.getConnectionSource(), Dossier.class);
    }

    /**
     * Every DAO getter follows the same pattern: the DAO is created from dbHelper on first call
     * and cached. A DaoException becomes a RuntimeException and leaves the field null, so the next
     * call tries again.
     */
    public final CommuneDao getCommuneDao() {
        if (communeDao == null) {
            try {

                communeDao = new CommuneDaoImpl(dbHelper);
            } catch (DaoException e) {
                throw new RuntimeException(e);
            }
        }
        return communeDao;
    }

    public final ControlePieceIdentiteDao getControlePieceIdentiteDao() {
        if (controlePieceIdentiteDao == null) {
            try {

                controlePieceIdentiteDao = new ControlePieceIdentiteDaoImpl(dbHelper);
            } catch (DaoException e) {
                // Unlike the other getters, this one also prints the stack trace before
                // rethrowing.
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        return controlePieceIdentiteDao;
    }

    public final DialogService getUiMessenger() {
        return uiMessenger;
    }

    public final DistrictDao getDistrictDao() {
        if (districtDao == null) {
            try {
                districtDao = new DistrictDaoImpl(dbHelper);
            } catch (DaoException e) {
                throw new RuntimeException(e);
            }
        }
        return districtDao;
    }

    public Dossier getDossier() {
        return dossier;
    }

    public final DossierDao getDossierDao() {
        if (dossierDao == null) {
            try {
                dossierDao = new DossierDaoImpl(dbHelper);
            } catch (DaoException e) {
                throw new RuntimeException(e);
            }
        }
        return dossierDao;
    }

    public final DossierMandateDao getMandateDao() {
        if (mandateDao == null) {
            try {
                mandateDao = new DossierMandateDaoImpl(dbHelper);
            } catch (DaoException e) {
                throw new RuntimeException(e);
            }
        }
        return mandateDao;
    }

    /**
     * Reads the resource on every call and stores it in the field; in DEV an empty string is
     * returned instead.
     */
    public String getDefaultLogin(Context context) {
        defaultLogin = context.getResources().getString(R.string.authenticator_default_email_login);
        if (IConstant.ENV == IConstant.RuntimeEnvironment.DEV)
            defaultLogin = "";
        return defaultLogin;
    }

    /**
     * Same rule as getDefaultLogin, applied to the default password resource.
     */
    public String getDefaultPassword(Context context) {
        defaultPassword = context.getResources().getString(R.string.authenticator_default_email_pwd);
        if (IConstant.ENV == IConstant.RuntimeEnvironment.DEV)
            defaultPassword = "";
        return defaultPassword;
    }

    public int getMailFieldsVisibility() {
        return mailFieldsVisibility;
    }
    public String getImeiActionName(){
        return imeiActionName;
    }
    public final MsaService getMsaService() {
        return msaService;
    }

    public final LocaliteDao getLocaliteDao() {
        if (localiteDao == null) {
            try {
                localiteDao = new LocaliteDaoImpl(dbHelper);
            } catch (DaoException e) {

                throw new RuntimeException(e);
            }
        }
        return localiteDao;
    }
    public String getMvolaUrl() {
        // The stored URL is passed through ServerSetting.apply on every call, so callers get the
        // processed value rather than the raw field. getWsdlUrl and getSendLogUrl work the same
        // way.
        return ServerSetting.apply(mvolaUrl);
    }
    public String getWsdlUrl() {
        return ServerSetting.apply(wsdlUrl);
    }
    public MsaWebServiceParam getWebServiceParam(){
        // Returns the shared instance itself, so a change made by one caller is seen by all later
        // callers.
        return webServiceParam;
    }
    public String getOtpActionName(){
        return otpActionName;
    }

    public final PaysDao getPaysDao() {
        if (paysDao == null) {
            try {

                paysDao = new PaysDaoImpl(dbHelper);
            } catch (DaoException e) {
                throw new RuntimeException(e);
            }
        }
        return paysDao;
    }

    public final RegionDao getRegionDao() {
        if (regionDao == null) {
            try {

                regionDao = new RegionDaoImpl(dbHelper);
            } catch (DaoException e) {
                throw new RuntimeException(e);
            }
        }
        return regionDao;
    }
    public String getSendLogUrl(){
       return ServerSetting.apply(sendLogUrl);
    }
    public final SyncLocalityDao getSyncLocalityDao() {
        if (syncLocalityDao == null) {
            try {
                syncLocalityDao = new SyncLocalityDaoImpl(dbHelper);
            } catch (DaoException e) {
                throw new RuntimeException(e);
            }
        }
        return syncLocalityDao;
    }
}
