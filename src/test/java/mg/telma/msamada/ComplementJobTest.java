/*
 * Robolectric tests drive the complement wizard from the dossier list through its three pages to a
 * send, checking what the agent sees and what is stored. openComplement registers an agent account
 * with a PIN and profile, builds the list, picks a complement menu item, pauses the list and
 * returns the first wizard page. Each later page is taken with host.startNext, photos come from
 * the shadowed camera and pages.send submits with the agent's PIN. The test then waits for the
 * stored dossier's state and the result dialog. backToList resumes the paused list so its tab
 * titles can be read.
 */
package mg.telma.msamada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.TypePieceIdentite;
import mg.telma.msamada.util.PhotoUtils;
import mg.telma.msamada.util.ui.FormattedMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** Complement of an existing subscriber's file (photos sent against the number). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WizardPages.JpegCamera.class)
public class ComplementJobTest {

    @Rule
    public final TestSupport.ServerRule server = new TestSupport.ServerRule();

    /**
     * host is the pages helper's own AppHost, so activities started by the pages and by the list
     * are read from the same place.
     */
    private final WizardPages pages = new WizardPages();
    private final AppHost host = pages.host;
    /**
     * home and list are only set by openComplement, so backToList and tab must not run before it.
     */
    private ActivityController<DossiersListMain> home;
    private DossiersListMain list;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
    }

    /**
     * Precondition: menuItem must be a complement item of the given profile, or host.startNext
     * will not find ComplementPage1.
     */
    private Activity openComplement(String agent, String pin, String profile, int menuItem) throws Exception {
        TestSupport.addAgentAccount(host.app, agent, pin, profile);
        home = Robolectric.buildActivity(DossiersListMain.class).setup();
        list = home.get();
        list.onOptionsItemSelected(new RoboMenuItem(menuItem));
        home.pause();                                               // the wizard now covers the list
        return host.startNext(ComplementPage1.class);
    }

    /** The wizard page is gone: the list comes back to the front. */
    private void backToList() {
        home.resume();
        host.idle(100);
    }

    /**
     * Tab 0 holds drafts, 1 dossiers waiting to be sent and 2 sent ones, as the titles asserted
     * below show.
     */
    private String tab(int index) {
        return list.getSupportActionBar().getTabAt(index).getText().toString();
    }

    @Test
    public void gpComplementIsPhotographedSentAndShownAsSent() throws Exception {
        // 0341000002 is a GP account still missing its ID card back and its contract
        Activity page1 = openComplement("0340000001", "1234", "GP", R.id.complement_gp);
        // The field takes the digits after the leading "03": "41000002" becomes the stored number
        // 0341000002.
        WizardPages.type(page1, R.id.numAbonneEditText, "41000002");
        page1.findViewById(R.id.nextButton).performClick();
        Activity page2 = host.startNext(ComplementPage2.class);
        pages.photograph(page2, R.id.pieceIdentiteVersoImage);
        pages.photograph(page2, R.id.contratImage);
        page2.findViewById(R.id.nextButton).performClick();
        Activity page3 = host.startNext(ComplementPage3.class);
        pages.send(page3, "1234");
        Dossier dossier = MsaManager.getInstance().getDossier();
        // Both conditions are polled together because the state change and the dialog come from
        // the asynchronous send and may show up in either order.
        host.waitUntil("success message", () -> dossier.getEtat() == EtatDossier.ENVOYE && WizardPages.dialog() != null);

        assertEquals("Complément : 2 pièce(s) jointe(s) reçue(s) pour 0341000002", WizardPages.message(WizardPages.dialog()));
        Dossier stored = MsaManager.getInstance().getDossierDao().findDossier(dossier.getId());
        assertEquals(EtatDossier.ENVOYE, stored.getEtat());
        // Dossier type 2 marks a complement, as against type 1 for a subscription saved by the
        // list tests.
        assertEquals(2, stored.getDossierType());
        assertTrue(stored.isComplementSent());
        // Confirming the success dialog is what finishes the last page.
        WizardPages.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle(40);
        assertTrue(page3.isFinishing());
        backToList();
        assertEquals("Envoyés(1)", tab(2));
    }

    @Test
    public void pmComplementPagesReportMistakesAndAServerRefusalIsKeptInError() throws Exception {
        Activity page1 = openComplement("0340000002", "2468", "PM", R.id.complement_pm);
        page1.findViewById(R.id.nextButton).performClick();
        // An empty field is refused before any length or prefix check runs.
        assertEquals("- Champ « Numéro marchand » obligatoire", WizardPages.message(WizardPages.dialog()));
        WizardPages.dialog().dismiss();
        // Seven digits give 035100000: nine digits starting with 035, so one dialog carries both
        // the length and the prefix error.
        WizardPages.type(page1, R.id.numAbonneEditText, "5100000");
        page1.findViewById(R.id.nextButton).performClick();
        String wrong = WizardPages.message(WizardPages.dialog());
        assertTrue(wrong, wrong.contains("Le numéro doit contenir 10 chiffres"));
        assertTrue(wrong, wrong.contains("Le numéro doit commencer par 034 ou 038"));
        WizardPages.dialog().dismiss();
        // No page was started by either refused click.
        assertNull(host.nextStarted());

        WizardPages.type(page1, R.id.numAbonneEditText, "49999999");               // no such account at the operator
        page1.findViewById(R.id.nextButton).performClick();
        Activity page2 = host.startNext(ComplementPage2.class);
        page2.findViewById(R.id.nextButton).performClick();
        // The photo page refuses to go on with no photo at all, and a single photo is enough.
        assertEquals("Veuillez prendre au moins une photo.", WizardPages.message(WizardPages.dialog()));
        WizardPages.dialog().dismiss();
        pages.photograph(page2, R.id.nifCifImage);
        page2.findViewById(R.id.nextButton).performClick();
        pages.send(host.startNext(ComplementPage3.class), "2468");
        Dossier dossier = MsaManager.getInstance().getDossier();
        host.waitUntil("error message", () -> dossier.getEtat() == EtatDossier.ERREUR && WizardPages.dialog() != null);

        String refusal = "Le compte 0349999999 n'existe pas : envoyez d'abord la souscription";
        assertEquals(refusal, WizardPages.message(WizardPages.dialog()));
        Dossier stored = MsaManager.getInstance().getDossierDao().findDossier(dossier.getId());
        assertEquals(EtatDossier.ERREUR, stored.getEtat());
        // The server's refusal text is both shown and kept on the stored dossier.
        assertEquals(refusal, stored.getErrorDescription());
        backToList();
        // A dossier in error is counted under the "to send" tab, not under sent ones.
        assertEquals("À envoyer(1)", tab(1));
    }

    @Test
    public void complementLeftOnItsFirstPageStaysADraftAndReopensWithItsNumber() throws Exception {
        Activity page1 = openComplement("0340000001", "1234", "GP", R.id.complement_gp);
        WizardPages.type(page1, R.id.numAbonneEditText, "41000002");
        page1.onBackPressed();                                      // a complete number: kept without asking
        assertNull(WizardPages.dialog());
        assertTrue(page1.isFinishing());
        // The back press saved this as the only stored dossier.
        Dossier draft = MsaManager.getInstance().getDossierDao().listDossiers().get(0);
        assertEquals("0341000002", draft.getNumeroAbonne());
        assertEquals(2, draft.getDossierType());
        assertEquals(EtatDossier.INCOMPLET, draft.getEtat());

        backToList();
        assertEquals("Brouillons(1)", tab(0));
        ListView drafts = ((AbstractMVolaDossierListFragment) list.getSupportFragmentManager().findFragmentByTag("tab1"))
                .getListView();
        // Clicking a draft complement reopens it in the first complement page with the "03" prefix
        // left out of the field.
        drafts.performItemClick(null, 0, 0);
        Activity reopened = host.startNext(ComplementPage1.class);
        assertEquals("41000002", ((EditText) reopened.findViewById(R.id.numAbonneEditText)).getText().toString());

        WizardPages.type(reopened, R.id.numAbonneEditText, "4100");                // now too short: the agent is asked
        reopened.onBackPressed();
        assertEquals(host.app.getString(R.string.enregistrer_dossier_complement), WizardPages.message(WizardPages.dialog()));

        // the photo page's rule: a proxy brings its own documents, so no photo is asked
        Dossier proxy = new Dossier();
        proxy.setTypeCompte(TypeCompte.GP);
        proxy.setTypePieceIdentite(TypePieceIdentite.CARTE_IDENTITE);
        // With the photos cleared, only the procuration flag can let the check pass without error
        // messages.
        PhotoUtils.clearPhotos(proxy);
        proxy.setDossierType(2);
        List<FormattedMessage> messages = new ArrayList<>();
        proxy.setProcuration(true);
        assertTrue(ComplementPage2.checkPhotosOrProcuration(reopened, messages, proxy));
        assertTrue(messages.isEmpty());
    }
}
