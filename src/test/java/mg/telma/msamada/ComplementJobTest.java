package mg.telma.msamada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** Issue 10: complement of an existing subscriber's file, through the wizard, and its sending. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WizardPages.JpegCamera.class)
public class ComplementJobTest {

    @Rule
    public final TestSupport.ServerRule server = new TestSupport.ServerRule();

    private final WizardPages pages = new WizardPages();
    private final AppHost host = pages.host;

    @Test
    public void gpComplementIsSentAndShownAsSent() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TestSupport.addAgentAccount(host.app, "0340000001", "1234", "GP");
        Activity list = host.start(new Intent(host.app, DossiersListMain.class));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.complement_gp));
        Activity page1 = host.startNext(ComplementPage1.class);
        WizardPages.type(page1, R.id.numAbonneEditText, "41000002");
        page1.findViewById(R.id.nextButton).performClick();
        host.idle(20);
        AlertDialog d = WizardPages.dialog();
        System.out.println("DIALOG-C1: " + (d == null ? null : WizardPages.message(d)));
        Activity page2 = host.startNext(ComplementPage2.class);
        page2.findViewById(R.id.nextButton).performClick();
        host.idle(20);
        d = WizardPages.dialog();
        System.out.println("DIALOG-C2: " + (d == null ? null : WizardPages.message(d)));
        if (d != null) d.dismiss();
        pages.photograph(page2, R.id.pieceIdentiteVersoImage);
        pages.photograph(page2, R.id.contratImage);
        page2.findViewById(R.id.nextButton).performClick();
        Activity page3 = host.startNext(ComplementPage3.class);
        pages.send(page3, "1234");
        Dossier dossier = MsaManager.getInstance().getDossier();
        host.waitUntil("sent", () -> dossier.getEtat() == EtatDossier.ENVOYE);
        host.idle(200);
        d = WizardPages.dialog();
        System.out.println("DONE-C: " + (d == null ? null : WizardPages.message(d)));
    }
}
