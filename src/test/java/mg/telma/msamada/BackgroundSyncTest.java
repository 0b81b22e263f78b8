/*
 * Robolectric tests that build dossiers the way the app's screens do, then send them through the
 * background paths and check the stored result and the test server's attachments. Each dossier is
 * committed through MsaManager with JPEG photos on disk and moved to DEMANDE_ENVOI; a send is then
 * started by binding SyncService as the system would, by calling DossierSyncAdapter.onPerformSync
 * directly, or through DossierSynchronizer and DossierResendService. setUp clears the app's
 * singletons, adds the agent account and installs the ORMLite helper, and every test relies on
 * that state. Senders run on their own threads, so outcomes are polled by await and stragglers are
 * joined by awaitSenders before a dossier is checked for staying unchanged.
 */
package mg.telma.msamada;

import static mg.telma.msamada.TestSupport.reload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import mg.telma.msamada.bean.Civilite;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.DossierMandate;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.SecteurActivite;
import mg.telma.msamada.bean.TypeAdresse;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.TypePieceIdentite;
import mg.telma.msamada.dao.SecureDBHelper;
import mg.telma.msamada.rest.bean.BodyRequestDataQRScan;
import mg.telma.msamada.rest.bean.BodyRequestProvisioning;
import mg.telma.msamada.rest.bean.BodyResponseDataQRScan;
import mg.telma.msamada.request.DossierSender;
import mg.telma.msamada.service.RestClient;
import mg.telma.msamada.service.soap.SubscriptionXmlBuilder;
import mg.telma.msamada.syncadapter.DossierSyncAdapter;
import mg.telma.msamada.syncadapter.DossierSynchronizer;
import mg.telma.msamada.syncadapter.SyncService;
import mg.telma.msamada.util.PhotoUtils;

import com.j256.ormlite.cipher.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** Dossiers waiting in the outbox leave it by the background sync. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    /**
     * The four photo suffixes a complete CIN dossier carries; a fully sent dossier shows these as
     * four files on the server.
     */
    private static final String[] CIN_PHOTOS = {"photo_identite", "piece_identite_recto", "piece_identite_verso", "contrat"};

    /**
     * Server shared by the test: its work directory holds the otp and attachment files, and
     * closing it makes every web-service call fail.
     */
    @Rule
    public TestSupport.ServerRule rule = new TestSupport.ServerRule();

    private Application app;
    private Account account;
    /**
     * Set one second before setUp runs; serverFiles counts only files modified at or after it, so
     * attachments left in the work directory by earlier tests are not counted.
     */
    private long started;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        started = System.currentTimeMillis() - 1000;
        // Must come before the account and helper are set up: it nulls MsaManager's helper and DAO
        // fields, so running it later would erase the helper installed below.
        freshProcess();
        // granted at the splash screen on a device
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The account every sync in this class runs for.
        account = TestSupport.addAgentAccount(app, "0340000001", "1234", "GP");
        // what an activity of the app does before touching dossiers
        MsaManager.getInstance().setDbHelper(OpenHelperManager.getHelper(app, SecureDBHelper.class));
    }

    @Test
    public void syncRunSendsTheCompleteDossierAndLeavesTheOneMissingAPhoto() throws Exception {
        Dossier complete = waitingDossier("0349000011", "101211000101", CIN_PHOTOS);
        // Same as a complete dossier but without photo_identite, so the sync must leave it
        // waiting.
        Dossier missing = waitingDossier("0349000029", "101211000102", "piece_identite_recto", "piece_identite_verso", "contrat");

        // Returns once onPerformSync reports onFinished; the sends themselves continue on sender
        // threads, hence the await that follows.
        syncAsTheSyncManager();
        Dossier sent = await(complete, d -> d.getEtat() == EtatDossier.ENVOYE && d.isSubscriptionPJSent());

        assertTrue(sent.isFolderSent());
        assertEquals(4, serverFiles("0349000011"));
        Dossier untouched = reload(missing);
        assertEquals(EtatDossier.EN_ATTENTE, untouched.getEtat());
        assertFalse(untouched.isFolderSent());
        assertEquals(0, serverFiles("0349000029"));
        // The sync also announces status changes by broadcast; at least one such intent must have
        // been sent.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "mg.telma.msa.dossier.status.update".equals(i.getAction())));
    }

    @Test
    public void onlyImeiRegistrationsWithAValidImeiAreSyncable() throws Exception {
        // A 15-digit IMEI with a matching confirmation is the only one of the three expected to be
        // sent.
        Dossier imei = imeiDossier("356938035643809", "356938035643809");
        // 14 digits, one short of a full IMEI.
        Dossier shortImei = imeiDossier("35693803564380", "35693803564380");
        // Valid length, but the confirmation differs from the IMEI.
        Dossier otherConfirm = imeiDossier("356938035643809", "356938035643817");

        // Called directly with a null provider client; the adapter does not need one for this
        // path.
        new DossierSyncAdapter(app, true).onPerformSync(account, new Bundle(), TestSupport.ACCOUNT_TYPE, null, new SyncResult());

        assertTrue(await(imei, d -> d.getEtat() == EtatDossier.ENVOYE).isFolderSent());
        // Lets any sender still running finish, so the two checks below cannot pass just because a
        // send had not reached the database yet.
        awaitSenders();
        assertEquals(EtatDossier.EN_ATTENTE, reload(shortImei).getEtat());
        assertEquals(EtatDossier.EN_ATTENTE, reload(otherConfirm).getEtat());
    }

    @Test
    public void withTheServerDownTheDossierStaysWaitingWithItsErrorUntilTheLimit() throws Exception {
        Dossier first = waitingDossier("0349000011", "101211000104", CIN_PHOTOS);
        Dossier lastTry = waitingDossier("0349000029", "101211000105", CIN_PHOTOS);
        // Starts one short of five tries: the failed run below takes it to 5, and the second run
        // must leave it there while the other dossier goes from 1 to 2.
        lastTry.setSynAutoNumber(4);
        MsaManager.getInstance().getDossierDao().saveDossier(lastTry);
        // With the server closed, each call fails and the dossier is kept with state ERREUR and
        // the "web service not found" message.
        rule.server.close();
        DossierSyncAdapter adapter = new DossierSyncAdapter(app, true);

        adapter.onPerformSync(account, new Bundle(), TestSupport.ACCOUNT_TYPE, null, new SyncResult());
        Dossier failed = await(first, d -> d.getSynAutoNumber() == 1);
        await(lastTry, d -> d.getSynAutoNumber() == 5);
        assertEquals(EtatDossier.ERREUR, failed.getEtat());
        assertEquals(app.getString(R.string.error_call_webservice_introuvable), failed.getErrorDescription());
        assertFalse(failed.isFolderSent());

        adapter.onPerformSync(account, new Bundle(), TestSupport.ACCOUNT_TYPE, null, new SyncResult());
        await(first, d -> d.getSynAutoNumber() == 2);
        awaitSenders();
        assertEquals(5, (int) reload(lastTry).getSynAutoNumber());
    }

    @Test
    public void synchronizerAndResendWaitForTheNumberToBeProvisioned() throws Exception {
        BodyRequestDataQRScan scan = new BodyRequestDataQRScan();
        scan.setIccid(8926104000000000045L);
        scan.setInitiator("0340000001");
        scan.setMsaId("17000000000000001");
        // The literal text "null" asks the server to pick a number for the ICCID; the reply
        // carries the msisdn, IMSI, MSA id and status used below.
        scan.setMsisdn("null");
        BodyResponseDataQRScan number = RestClient.createService().processNumber(scan).execute().body();
        // A dossier for the given number whose SIM is not yet provisioned (withNumber false,
        // status from the reply).
        Dossier d = withoutNumber(waitingDossierFields(number.getMsisdn(), "101211000106"), scan, number);
        request(d, CIN_PHOTOS);

        // Before provisioning the synchronizer must not send: the dossier stays EN_ATTENTE and the
        // server has no file for the number.
        DossierSynchronizer.getInstance(app).synchronizeDossiers();
        awaitSenders();
        assertEquals(EtatDossier.EN_ATTENTE, reload(d).getEtat());
        assertEquals(0, serverFiles(number.getMsisdn()));

        BodyRequestProvisioning provisioning = new BodyRequestProvisioning();
        provisioning.setIccid(d.getIccid());
        provisioning.setMsisdn(d.getNumeroAbonne());
        provisioning.setMsaId(d.getMsaId());
        provisioning.setImsi(d.getImsi());
        // Provisions the SIM with the identifiers copied from the dossier, after which the resend
        // service must complete the send with all four photos.
        assertTrue(RestClient.createService().processProvisioning(provisioning).execute().isSuccessful());
        new DossierResendService().resendPendingDossiers();
        await(d, s -> s.getEtat() == EtatDossier.ENVOYE && s.isSubscriptionPJSent());
        assertEquals(4, serverFiles(number.getMsisdn()));
    }

    @Test
    public void typeOneDossiersSentInTheBackgroundKeepTheRecordOfTheirDataSend() throws Exception {
        Dossier synced = waitingDossier("0349000011", "101211000107", CIN_PHOTOS);
        syncAsTheSyncManager();
        // Type-one dossiers finished by the sync adapter must still record that their data was
        // sent apart from the attachments; the second half checks the same for the resend service.
        assertTrue(await(synced, d -> d.getEtat() == EtatDossier.ENVOYE && d.isSubscriptionPJSent()).isDataHorsPJSent());

        Dossier resent = waitingDossier("0349000029", "101211000108", CIN_PHOTOS);
        new DossierResendService().resendPendingDossiers();
        assertTrue(await(resent, d -> d.getEtat() == EtatDossier.ENVOYE && d.isSubscriptionPJSent()).isDataHorsPJSent());
    }

    @Test
    public void envelopeCarriesTheSurnameAndAProxyWithoutBirthDate() throws Exception {
        Dossier d = waitingDossierFields("0349000011", "101211000109");
        // Proxy filled as the proxy page would be, but with no birth date, which the envelope
        // builder has to accept.
        DossierMandate proxy = new DossierMandate();   // birth date left blank on the proxy page
        proxy.setCivilite(Civilite.MADAME);
        proxy.setNom("Rasoa");
        proxy.setPrenoms("Voahangy");
        proxy.setTypePieceIdentite(TypePieceIdentite.CARTE_IDENTITE);
        proxy.setNumeroPieceIdentite("101212000110");
        proxy.setTypeAdresse(TypeAdresse.LOT);
        proxy.setAdresse("IV B 12 Isotry");
        proxy.setSecteurActivite(SecteurActivite.ETUDIANT);
        d.setProcuration(true);
        d.setDossierMandate(proxy);

        String xml = SubscriptionXmlBuilder.buildSubscriptionEnvelope(MsaManager.getInstance().getWebServiceParam(), "0340000001", "1234", d).toString();
        // The subscriber's own surname, set by waitingDossierFields, must be in the envelope even
        // with this proxy attached.
        assertTrue(xml, xml.contains("<key>last_name</key><value>Rabe</value>"));
    }

    // ------------------------------------------------------------------ set-up as the app does it

    /** As the wizard leaves a dossier whose send was asked for (WizardPage3: DEMANDE_ENVOI). */
    private Dossier waitingDossier(String msisdn, String cin, String... photos) throws Exception {
        return request(waitingDossierFields(msisdn, cin), photos);
    }

    /**
     * Minimal fields of a GP subscription with a known number and a CIN; no photo is attached
     * here.
     */
    private Dossier waitingDossierFields(String msisdn, String cin) throws Exception {
        Dossier d = new Dossier();
        d.setOriginal(true);
        d.setCodePays("MG");
        d.setTypeCompte(TypeCompte.GP);
        d.setWithNumber(true);
        d.setStatusNumber("PREACTIVEE");
        d.setDossierType(1);
        d.setNumeroAbonne(msisdn);
        d.setCivilite(Civilite.MONSIEUR);
        d.setNom("Rabe");
        d.setPrenoms("Hery");
        Calendar birth = Calendar.getInstance();
        // Only the date is set, so the time of day stays that of the test run.
        birth.set(1990, Calendar.MARCH, 12);
        d.setDateNaissance(birth.getTime());
        d.setTypePieceIdentite(TypePieceIdentite.CARTE_IDENTITE);
        d.setNumeroPieceIdentite(cin);
        d.setTypeAdresse(TypeAdresse.LOT);
        d.setAdresse("II A 45 Analakely");
        d.setVille("Antananarivo");
        d.setSecteurActivite(SecteurActivite.ETUDIANT);
        // Needs the DAOs, so it works only after setUp has installed the ORMLite helper on
        // MsaManager.
        d.setPays(MsaManager.getInstance().getPaysDao().findById(IConstant.ID_MADA_IN_LIST));
        return d;
    }

    /** As ResultQRCode fills a dossier from the number api/traiter_numero gave to a scanned SIM. */
    private static Dossier withoutNumber(Dossier d, BodyRequestDataQRScan scan, BodyResponseDataQRScan number) {
        // Fields the QR scan and the number reply give a dossier whose number was assigned rather
        // than typed in.
        d.setWithNumber(false);
        d.setIccid(scan.getIccid());
        d.setImsi(number.getImsi());
        d.setMsaId(number.getMsaId());
        d.setStatusNumber(number.getStatus().getLibelle());
        return d;
    }

    /** As RegisterIMEIActivity leaves a handset IMEI registration it was asked to send. */
    private Dossier imeiDossier(String imei, String confirm) throws Exception {
        Dossier d = new Dossier();
        // Dossier type 3, an IMEI registration: no subscriber details and no photos.
        d.setDossierType(3);
        d.setNumeroAbonne("0341000001");
        d.setImei(imei);
        d.setConfirmImei(confirm);
        return request(d);
    }

    /**
     * Follows the app's order: make it the current dossier, record CREATION, commit, attach
     * photos, commit again, then ask for the send.
     */
    private Dossier request(Dossier d, String... photos) throws Exception {
        MsaManager manager = MsaManager.getInstance();
        manager.setDossier(d);
        manager.changeCurrentStatus(app, DossierStatusChange.CREATION);
        PhotoUtils.clearPhotos(d);
        // A bare activity is enough as the page commitDossier is given.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();   // the wizard commits from its page
        // The photo file names below use d.getId(), so they are written only after this first
        // commit.
        manager.commitDossier(page);
        for (String suffix : photos) {
            // PhotoActivity's name for a GP photo: <filesDir>/<id>_<suffix>.jpg
            File jpeg = new File(app.getFilesDir(), d.getId() + "_" + suffix + ".jpg");
            // A plain 64 by 48 black JPEG; only the file's presence and path matter to the send.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            PhotoUtils.setPhotoPath(d, suffix, jpeg.getAbsolutePath());
        }
        // Second commit stores the photo paths set above before the send is requested.
        manager.commitDossier(page);
        manager.changeStatus(app, d, DossierStatusChange.DEMANDE_ENVOI);
        return d;
    }

    // ------------------------------------------------------------------ the host's part

    /** The system's SyncManager: binds the manifest's sync adapter service and starts a sync through its binder. */
    private void syncAsTheSyncManager() throws Exception {
        Intent intent = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        ResolveInfo declared = app.getPackageManager().resolveService(intent, PackageManager.GET_META_DATA);
        // Fails if the manifest's sync adapter service is not SyncService.
        assertEquals(SyncService.class.getName(), declared.serviceInfo.name);
        IBinder binder = Robolectric.buildService(SyncService.class, intent).create().get().onBind(intent);
        // ISyncAdapter and ISyncContext are hidden platform interfaces, so they are loaded by name
        // and called through reflection.
        Class<?> adapterApi = Class.forName("android.content.ISyncAdapter");
        Class<?> contextApi = Class.forName("android.content.ISyncContext");
        CountDownLatch finished = new CountDownLatch(1);
        Object syncContext = Proxy.newProxyInstance(contextApi.getClassLoader(), new Class<?>[]{contextApi},
                (proxy, method, args) -> {
                    // onFinished is the adapter's last call, so it releases the wait below; any
                    // other method does nothing.
                    if (method.getName().equals("onFinished")) {
                        finished.countDown();
                    }
                    // hashCode and equals are answered by identity so the proxy behaves as a
                    // normal object; other calls return null.
                    return method.getName().equals("hashCode") ? 0 : method.getName().equals("equals") ? proxy == args[0] : null;
                });
        // Makes the binder call appear to come from the system, as a real SyncManager call would.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        Method startSync = adapterApi.getMethod("startSync", contextApi, String.class, Account.class, Bundle.class);
        startSync.invoke(binder, syncContext, TestSupport.ACCOUNT_TYPE, account, new Bundle());
        // Up to 60 seconds for the adapter to report it is done.
        assertTrue("onPerformSync did not finish", finished.await(60, TimeUnit.SECONDS));
    }

    /** A new process: the app's singletons start empty, as when Android starts the app. */
    private static void freshProcess() throws Exception {
        AppHost.freshProcess();
        // Static non-final fields of these two classes hold their shared instances; nulling them
        // makes the next use build new ones for this test's application. Final fields cannot be
        // set and are left alone.
        for (Class<?> c : new Class<?>[]{SyncService.class, DossierSynchronizer.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    // ------------------------------------------------------------------ outcome

    /** The senders run on their own threads: waits for the stored dossier to reach the state. */
    private static Dossier await(Dossier d, Predicate<Dossier> reached) throws Exception {
        // Allows 60 seconds; the failure message gives the state and error the dossier was left
        // with.
        long end = System.currentTimeMillis() + 60_000;
        Dossier stored = reload(d);
        while (!reached.test(stored)) {
            if (System.currentTimeMillis() > end) {
                fail("dossier " + d.getNumeroAbonne() + " stays " + stored.getEtat() + " / " + stored.getErrorDescription());
            }
            // Runs main-thread work posted by the senders, such as broadcasts, between polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            stored = reload(d);
        }
        return stored;
    }

    /** Joins the sender threads still running. */
    private static void awaitSenders() throws InterruptedException {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                // startsWith also matches nested classes of DossierSender, whose names begin with
                // the same prefix.
                if (frame.getClassName().startsWith(DossierSender.class.getName())) {
                    // One frame is enough to pick the thread; each is joined for up to 60 seconds.
                    t.getKey().join(60_000);
                    break;
                }
            }
        }
    }

    /** Attachments the stand-in stored for the number during this test. */
    private int serverFiles(String msisdn) {
        File dir = rule.server.workDir().resolve("attachments").resolve(msisdn).toFile();
        int count = 0;
        for (File op : dir.exists() ? dir.listFiles() : new File[0]) {
            for (File f : op.listFiles()) {
                // Example: a file from a previous test modified before started adds 0, one
                // uploaded during this test adds 1.
                count += f.lastModified() >= started ? 1 : 0;
            }
        }
        return count;
    }
}
