/*
 * Robolectric tests cover the home list of dossiers: its three state tabs with row text and
 * colours, multi-select delete, the options menu and the screens its rows open. They also cover
 * the DAO's updatable rule, an upgrade from a version 5 database, a status sync with no network
 * and the main-thread tasks left after the list is destroyed. setUp starts each test from a fresh
 * process with permissions, one GP agent and a resumed list. save writes dossiers straight through
 * the DAO with dates one minute apart, so row order in each tab is known in advance.
 */
package mg.telma.msamada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.MenuBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mg.telma.msamada.activity.AProposActivity;
import mg.telma.msamada.activity.ChangerMotDePasse;
import mg.telma.msamada.activity.CheckNumberActivity;
import mg.telma.msamada.activity.StatutDeCompteActivity;
import mg.telma.msamada.activity.SubscriptionChoiceActivity;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.account.InfoListReponseItem;
import mg.telma.msamada.bean.account.InfoListRequestItem;
import mg.telma.msamada.dao.DaoFailureException;
import mg.telma.msamada.dao.DossierDaoImpl;
import mg.telma.msamada.request.AccountInfoListService;

import com.j256.ormlite.cipher.android.apptools.OpenHelperManager;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;

/** Job: the dossier list (home): tabs by state, opening, multi-delete, refresh, menu. */
@RunWith(RobolectricTestRunner.class)
public class DossierListJobTest {

    @Rule
    public final TestSupport.ServerRule rule = new TestSupport.ServerRule();

    private final AppHost host = new AppHost();
    private DossiersListMain list;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        // Permissions are granted before the list is built so its startup does not stop on a
        // permission request.
        TestSupport.grantAppPermissions(host.app);
        TestSupport.addAgentAccount(host.app, "0340000001", "1234", "GP");
        list = Robolectric.buildActivity(DossiersListMain.class).setup().get();
        // Lets the list's startup work run before the test body reads or counts anything.
        host.idle(100);
    }

    @Test
    public void closedListLeavesNeitherItsPurgeNorItsSyncQueued() {
        // A second list is used so that counting its tasks before and after destroy ignores
        // whatever the setUp list keeps queued.
        ActivityController<DossiersListMain> closed = Robolectric.buildActivity(DossiersListMain.class).setup();
        host.idle(100);
        int queued = queued();
        closed.pause().stop().destroy();                              // a rotation, or the agent leaves
        host.idle(100);
        // Destroying the list must remove exactly two pending tasks from the main queue.
        assertEquals(queued - 2, queued());
    }

    /** Tasks waiting in the main thread's queue. */
    private static int queued() {
        // The cast only works with Robolectric's paused looper mode, where the main queue is a
        // ShadowPausedMessageQueue.
        return ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).internalGetSize();
    }

    @Test
    public void tabsShowTheirDossiersAndTwoAreDeletedByMultiSelect() throws Exception {
        // One dossier per state, with order 1 to 6 giving creation times 60,000 ms apart, so in
        // each tab the higher order is listed first.
        save("0341000001", EtatDossier.INCOMPLET, 1);
        save("0341000002", EtatDossier.COMPLET, 2);
        save("0341000003", EtatDossier.EN_ATTENTE, 3);
        save("0341000004", EtatDossier.ERREUR, 4);
        save("0341000005", EtatDossier.ENVOYE, 5);
        save("0341000006", EtatDossier.IDENTIFIE, 6);
        // The broadcast makes the list recount its tabs.
        MsaManager.getInstance().sendStatusBroadcast(list);          // what a status change sends
        host.idle(100);

        ActionBar bar = list.getSupportActionBar();
        assertEquals(3, bar.getTabCount());
        // The tab titles change asynchronously, so the first one is polled; once it shows, the
        // second is read directly.
        host.waitUntil("tab counts", () -> "Brouillons(2)".equals(bar.getTabAt(0).getText().toString()));
        assertEquals("À envoyer(2)", bar.getTabAt(1).getText().toString());
        // Rows read "G" for a GP account, the number and the state, newest first: order 2 is above
        // order 1.
        assertRows("tab1", "G - 0341000002 [Complet]", "G - 0341000001 [Incomplet]");
        assertEquals(list.getColor(R.color.incomplet), colour("tab1", 1));
        // The last-name view shows the name followed by the first names.
        assertEquals("Rakoto Jean", ((TextView) fragment("tab1").getListView().getAdapter()
                .getView(0, null, fragment("tab1").getListView()).findViewById(R.id.lastNameTextView)).getText().toString());

        bar.selectTab(bar.getTabAt(1));
        assertRows("tab2", "G - 0341000004 [Erreur]", "G - 0341000003 [En Attente]");
        assertEquals(list.getColor(R.color.erreur), colour("tab2", 0));
        bar.selectTab(bar.getTabAt(2));
        assertRows("tab3", "G - 0341000006 [Identifié]", "G - 0341000005 [Envoyé]");

        bar.selectTab(bar.getTabAt(0));
        assertRows("tab1", "G - 0341000002 [Complet]", "G - 0341000001 [Incomplet]");
        AbstractMVolaDossierListFragment drafts = fragment("tab1");
        ListView listView = drafts.getListView();
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0); // first long press: multi-choice
        listView.setItemChecked(0, true);                                           // the press that opens the mode
        listView.setItemChecked(1, true);
        // drafts.menu is the menu of the multi-choice mode the long press opened; delete first
        // asks for confirmation.
        assertTrue(drafts.menu.performIdentifierAction(R.id.delete, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(100);

        assertEquals(0, drafts.getListAdapter().getCount());
        List<Dossier> left = MsaManager.getInstance().getDossierDao().listDossiers();
        // Six were stored and the two drafts deleted, leaving only dossiers of the other tabs.
        assertEquals(4, left.size());
        assertTrue(left.stream().noneMatch(d -> d.getEtat() == EtatDossier.INCOMPLET || d.getEtat() == EtatDossier.COMPLET));
    }

    @Test
    public void everyStateHasOneTabAndOnlyADossierBeingSentIsLocked() throws Exception {
        List<EtatDossier> shown = new ArrayList<>();
        shown.addAll(Arrays.asList(new DraftDossiersFragment().getStates()));
        shown.addAll(Arrays.asList(new OutboxDossiersFragment().getStates()));
        shown.addAll(Arrays.asList(new DossierSyncFragment().getStates()));
        // Equal size and equal set together mean each state is listed by exactly one tab and no
        // state is missing.
        assertEquals(EtatDossier.values().length, shown.size());
        assertEquals(EnumSet.allOf(EtatDossier.class), EnumSet.copyOf(shown));

        // The two-argument isUpdatable is only reached through the implementation class.
        DossierDaoImpl dao = (DossierDaoImpl) MsaManager.getInstance().getDossierDao();
        Dossier sending = save("0341000011", EtatDossier.EN_COURS, 1);
        Dossier failed = save("0341000012", EtatDossier.ERREUR, 2);
        assertFalse(dao.isUpdatable(null, true));
        // A dossier being sent (EN_COURS) is refused.
        assertFalse(dao.isUpdatable(sending, true));
        sending.setEtat(EtatDossier.ERREUR);                       // a stale copy: the stored state decides
        assertFalse(dao.isUpdatable(sending, true));
        // With the flag false, the same stale copy counts as updatable, unlike with true.
        assertTrue(dao.isUpdatable(sending, false));
        assertTrue(dao.isUpdatable(failed, true));
    }

    @Test
    public void menuItemsAndRowsOpenTheirScreens() throws Exception {
        // A bare MenuBuilder lets the list inflate and prepare its menu without a real action bar.
        Menu menu = new MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        list.onPrepareOptionsMenu(menu);
        // The GP agent from setUp only sees the GP subscription item.
        assertFalse(menu.findItem(R.id.souscription_pm).isVisible());   // GP agent
        assertTrue(menu.findItem(R.id.souscription_gp).isVisible());

        assertOpens(R.id.souscription_gp, SubscriptionChoiceActivity.class);
        assertOpens(R.id.complement_gp, ComplementPage1.class);
        assertOpens(R.id.menu_enregistrer_imei, RegisterIMEIActivity.class);
        assertOpens(R.id.menu_statut_de_compte, StatutDeCompteActivity.class);
        assertOpens(R.id.menu_about, AProposActivity.class);
        // Changing the password first shows a dialog, and the screen is only started once it is
        // confirmed.
        shadowOf(list).clickMenuItem(R.id.change_mdp);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(20);
        assertEquals(ChangerMotDePasse.class.getName(), host.nextStarted().getComponent().getClassName());
        assertOpens(R.id.souscription_2tmv, CheckNumberActivity.class);

        AProposActivity about = Robolectric.buildActivity(AProposActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.app_version)).getText().toString().endsWith("Version 6.1"));

        // a row reopens its dossier in the wizard page it belongs to
        save("0341000021", EtatDossier.ERREUR, 1);
        Dossier imei = save("0341000022", EtatDossier.EN_ATTENTE, 2);
        // Saving the dossier again as type 3 makes its row open the IMEI screen instead of the
        // subscription wizard.
        imei.setDossierType(3);
        MsaManager.getInstance().getDossierDao().saveDossier(imei);
        list.getSupportActionBar().selectTab(list.getSupportActionBar().getTabAt(1));
        // The type 3 dossier (order 2) is newer, so it is the first row.
        assertRows("tab2", "G - 0341000022 [En Attente]", "G - 0341000021 [Erreur]");
        ListView rows = fragment("tab2").getListView();
        rows.performItemClick(null, 0, 0);
        assertEquals(RegisterIMEIActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        rows.performItemClick(null, 1, 1);
        assertEquals(WizardPage1.class.getName(), host.nextStarted().getComponent().getClassName());
        // Opening a row also makes its dossier the manager's current one.
        assertEquals("0341000021", MsaManager.getInstance().getDossier().getNumeroAbonne());
    }

    @Test
    public void aDossierNotYetStoredIsNotUpdatable() throws Exception {
        assertFalse(MsaManager.getInstance().getDossierDao().isDossierUpdatable(new Dossier()));
    }

    @Test
    public void aDatabaseLeftByVersion5IsUpgradedWhenTheAppStartsAgain() throws Exception {
        // a version 5 database lacks the columns the steps for versions 7 to 18 add
        SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath("smvola.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String column : ("dossier.synAutoNumber dossier.isFolderSent dossier.isMailSent dossier.isComplementSent dossier.country_id"
                + " dossier.region dossier.district dossier.commune dossier.localite dossier.nomPM dossier.nif dossier.typeCompte dossier.iccid"
                + " dossier.msaId dossier.statusNumber dossier.imsi dossier.grossisteDeRattachement dossierMandate.country_id"
                + " dossierMandate.region dossierMandate.district dossierMandate.commune dossierMandate.localite").split(" ")) {
            // Each "table.column" entry becomes one statement: "dossier.nif" gives ALTER TABLE
            // `dossier` DROP COLUMN `nif`.
            db.execSQL("ALTER TABLE `" + column.replace(".", "` DROP COLUMN `") + "`");
        }
        // Setting version 5 makes the app's helper run its upgrade steps on the next open.
        db.setVersion(5);
        db.close();
        // The cached static helper is cleared so the next access opens the file again and sees
        // version 5.
        Field helper = OpenHelperManager.class.getDeclaredField("helper");   // a new process opens the file again
        helper.setAccessible(true);
        helper.set(null, null);
        AppHost.freshProcess();

        list = Robolectric.buildActivity(DossiersListMain.class).setup().get();
        // Saving and listing a dossier only works if the upgrade put the dropped columns back.
        save("0341000031", EtatDossier.ERREUR, 1);
        assertEquals(1, MsaManager.getInstance().getDossierDao().listDossiers().size());
    }

    @Test
    public void withoutNetworkTheStatusSyncEndsInItsOneErrorAndIsNotSent() throws Exception {
        // A null active network means the device reports no connection.
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        // Each callback pushes its result into answers, so the test can wait on either outcome
        // from another thread.
        new AccountInfoListService(host.app, Arrays.asList(new InfoListRequestItem("0341000001", "GP"))) {
            @Override
            protected void onError(Exception e) {
                answers.add(e);
            }

            @Override
            protected void onInfoList(List<InfoListReponseItem> infos) {
                answers.add(infos);
            }
        }.requestInfoList();
        // The one answer within 20 seconds must be a DaoFailureException, not a list of infos.
        assertTrue(answers.poll(20, TimeUnit.SECONDS) instanceof DaoFailureException);
        // No second callback arrives, so the error is reported once and no answer follows it.
        assertNull(answers.poll(2, TimeUnit.SECONDS));
    }

    // ------------------------------------------------------------------ helpers

    private void assertOpens(int item, Class<?> screen) {
        // Drains intents started earlier so the next read is the one this click starts.
        while (host.nextStarted() != null) {
            // drop what was started before
        }
        shadowOf(list).clickMenuItem(item);
        Intent started = host.nextStarted();
        // A null intent means the click started no screen at all.
        assertNotNull("menu item opens nothing: " + screen.getSimpleName(), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    /** A dossier of type 1 (with number) stored as the wizard leaves it, most recent last. */
    private Dossier save(String msisdn, EtatDossier etat, int order) throws Exception {
        Dossier d = new Dossier();
        d.setTypeCompte(TypeCompte.GP);
        d.setDossierType(1);
        d.setWithNumber(true);
        d.setNumeroAbonne(msisdn);
        d.setNom("Rakoto");
        d.setPrenoms("Jean");
        d.setEtat(etat);
        // order is in minutes: order 3 gives 1,700,000,180,000 ms, so a larger order is a later
        // dossier.
        d.setDateCreation(new Date(1_700_000_000_000L + order * 60_000L));
        d.setDateMaj(new Date(1_700_000_000_000L + order * 60_000L));
        MsaManager.getInstance().getDossierDao().saveDossier(d);
        // The same instance is returned, so callers can change it and save it again.
        return d;
    }

    private AbstractMVolaDossierListFragment fragment(String tag) {
        // Tags "tab1" to "tab3" are the fragments of tabs 0 to 2.
        return (AbstractMVolaDossierListFragment) list.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void assertRows(String tag, String... rows) {
        // Waits until the tab's fragment is resumed and its adapter holds exactly as many rows as
        // expected, so the comparisons below never read a half-loaded list.
        host.waitUntil(tag + " rows", () -> fragment(tag) != null && fragment(tag).isResumed()
                && fragment(tag).getListView().getAdapter() != null
                && fragment(tag).getListView().getAdapter().getCount() == rows.length);
        ListView listView = fragment(tag).getListView();
        for (int i = 0; i < rows.length; i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            // Rows are compared in order, so both their content and their newest-first order are
            // checked.
            assertEquals(rows[i], ((TextView) row.findViewById(R.id.phoneNumberTextView)).getText().toString());
        }
    }

    private int colour(String tag, int position) {
        ListView listView = fragment(tag).getListView();
        View row = listView.getAdapter().getView(position, null, listView);
        // The status view's background must be a ColorDrawable, or this cast throws.
        return ((ColorDrawable) row.findViewById(R.id.itemStatusView).getBackground()).getColor();
    }
}
