/*
 * Covers the with-number subscription wizard: page 1's fields and checks, page 2's required
 * photos, the mandate page, page 3's send with PIN, and the camera and photo-check screens.
 * WizardPages supplies typing, spinner choice, photographing, sending and dialog lookup. Its
 * AppHost starts each next activity from the intent the previous one started. MsaManager's current
 * dossier is the state the pages read and write, so openPage1 or typeSubscriber comes first in
 * most tests. Several tests call the static validators directly on a dossier built by dossier()
 * and collect FormattedMessage lists, which texts() turns into the shown strings.
 */
package mg.telma.msamada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mg.telma.msamada.activity.PhotoPreviewValidation;
import mg.telma.msamada.activity.SubscriptionChoiceActivity;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.DossierMandate;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.TypePieceIdentite;
import mg.telma.msamada.bean.photo.TypePhoto;
import mg.telma.msamada.util.PhotoUtils;
import mg.telma.msamada.util.ui.FormattedMessage;
import mg.telma.msamada.validation.FormValidator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** A new GP / PM / RAS subscription with a number, typed in the wizard, photographed, checked and sent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WizardPages.JpegCamera.class)
public class SubscriptionWizardJobTest {

    @Rule
    public final TestSupport.ServerRule server = new TestSupport.ServerRule();

    /**
     * host belongs to pages, so the activities the helpers start and those the tests start are
     * tracked in one place.
     */
    private final WizardPages pages = new WizardPages();
    private final AppHost host = pages.host;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        TestSupport.addAgentAccount(host.app, "0340000001", "1234", "GP");
    }

    /**
     * Goes through the choice screen's with-number button, which gives each test a fresh wizard
     * dossier as MsaManager's current one.
     */
    private Activity openPage1() throws Exception {
        Intent menu = new Intent(host.app, SubscriptionChoiceActivity.class).putExtra("TYPE_COMPTE", TypeCompte.GP);
        host.start(menu).findViewById(R.id.withNumberButton).performClick();
        return host.startNext(WizardPage1.class);
    }

    /** The agent types a GP subscriber, with the given identity document, and goes on to the photos. */
    private Activity typeSubscriber(Activity page1, String number, int documentPosition, String documentNumber)
            throws Exception {
        // Position 0 of the document spinner uses the CIN field. Any other position uses the
        // general number field and also needs issue and expiry dates.
        WizardPages.type(page1, R.id.numAbonneEditText, number);
        pages.choose(page1, R.id.typePieceIdentiteSpinner, documentPosition);
        WizardPages.type(page1, documentPosition == 0 ? R.id.numCarteIdentiteEditText : R.id.numPieceIdentiteEditText,
                documentNumber);
        if (documentPosition != 0) {
            WizardPages.type(page1, R.id.dateDelivranceTV, "02/11/2020");    // as the date picker writes it
            WizardPages.type(page1, R.id.dateExpirationTV, "01/11/2030");
        }
        pages.choose(page1, R.id.civiliteSpinner, 1);
        WizardPages.type(page1, R.id.nomEditText, "rabe");
        WizardPages.type(page1, R.id.prenomEditText, "Hery");
        WizardPages.type(page1, R.id.dateNaissanceTextView, "12/03/1990");
        pages.choose(page1, R.id.typeAdresseSpinner, 1);
        WizardPages.type(page1, R.id.adresseLigne1, "II A 45 Ankadifotsy");
        pages.choose(page1, R.id.secteurActiviteSpinner, 1);
        // Chosen from the top down: the district, commune and locality lists depend on the choice
        // above them, as anotherCommuneDropsTheLocaliteChosenBefore shows.
        pages.choose(page1, R.id.regionsSpinner, "Analamanga");
        pages.choose(page1, R.id.districtsSpinner, "Antananarivo Renivohitra");
        pages.choose(page1, R.id.communesSpinner, "Antananarivo 1er Arrondissement");
        pages.choose(page1, R.id.localitesSpinner, "Analakely");
        // If any field above fails its check, page 1 shows a dialog instead, and no WizardPage2
        // intent is there to start.
        page1.findViewById(R.id.nextButton).performClick();
        return host.startNext(WizardPage2.class);
    }

    /**
     * Starts from the dossier list, so the sent tab's counter can be checked after the wizard
     * closes.
     */
    @Test
    public void gpSubscriptionIsTypedPhotographedAndSent() throws Exception {
        ActivityController<DossiersListMain> home = Robolectric.buildActivity(DossiersListMain.class).setup();
        // The menu item is delivered directly, as a RoboMenuItem carrying the GP subscription id.
        home.get().onOptionsItemSelected(new RoboMenuItem(R.id.souscription_gp));
        home.pause();                                                               // the wizard covers the list
        host.startNext(SubscriptionChoiceActivity.class).findViewById(R.id.withNumberButton).performClick();
        Activity page2 = typeSubscriber(host.startNext(WizardPage1.class), "49000011", 0, "101211987654");
        // Next with no photos taken: the dialog names the missing ones, and the dossier is kept as
        // INCOMPLET.
        page2.findViewById(R.id.nextButton).performClick();
        assertTrue(WizardPages.message(WizardPages.dialog()).contains("Contrat"));     // photos still missing
        WizardPages.dialog().dismiss();
        Dossier draft = MsaManager.getInstance().getDossier();
        assertEquals(EtatDossier.INCOMPLET, TestSupport.reload(draft).getEtat());
        // These are the four slots a GP subscriber with a CIN needs, and pages.photograph takes
        // one photo per slot.
        for (int slot : new int[]{R.id.contratImage, R.id.pieceIdentiteRectoImage, R.id.pieceIdentiteVersoImage,
                R.id.photoIdentiteImage}) {
            pages.photograph(page2, slot);
        }
        page2.findViewById(R.id.nextButton).performClick();
        Activity page3 = host.startNext(WizardPage3.class);
        // With every photo present, going on to page 3 marks the dossier COMPLET.
        assertEquals(EtatDossier.COMPLET, TestSupport.reload(draft).getEtat());
        pages.send(page3, "1234");
        Dossier dossier = MsaManager.getInstance().getDossier();
        // The send does not finish within the click; the wait ends when the result dialog is up
        // and the attachments are recorded as sent.
        host.waitUntil("success message", () -> WizardPages.dialog() != null && dossier.isSubscriptionPJSent());

        // The server's count of received attachments matches the four photos taken.
        assertEquals("Envoi : 4 pièce(s) jointe(s) reçue(s) pour 0349000011", WizardPages.message(WizardPages.dialog()));
        assertEquals(EtatDossier.ENVOYE, TestSupport.reload(dossier).getEtat());
        WizardPages.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's work run before checking that page 3 finished.
        host.idle(40);
        assertTrue(page3.isFinishing());
        home.resume();                                                              // back to the list
        // Tab index 2 is the sent tab, and its title carries the count, 1 after this send.
        host.waitUntil("sent tab", () -> home.get().getSupportActionBar().getTabAt(2).getText().toString().equals("Envoyés(1)"));
        assertEquals("Envoyés(1)", home.get().getSupportActionBar().getTabAt(2).getText().toString());
    }

    /**
     * Simulates a pause and resume by destroying and recreating the preview surface. It then
     * checks focus handling, and that the photo check screen keeps its state through recreation.
     */
    @Test
    public void cameraStartsAgainWithANewSurfaceKeepsAFocusModeItHasAndThePhotoCheckSurvivesRotation() throws Exception {
        Activity page2 = typeSubscriber(openPage1(), "49000011", 0, "101211987654");
        page2.findViewById(R.id.photoIdentiteImage).performClick();
        PhotoActivity camera = Robolectric.buildActivity(PhotoActivity.class,
                shadowOf(page2).getNextStartedActivityForResult().intent).setup().get();
        PhotoPreview preview = (PhotoPreview) ((FrameLayout) camera.findViewById(R.id.preview)).getChildAt(0);
        // Two rounds: the first surface is destroyed before the second is created, and the preview
        // must run again each time.
        for (int shown = 0; shown < 2; shown++) {                                   // paused and resumed between
            preview.surfaceCreated(preview.getHolder());
            preview.surfaceChanged(preview.getHolder(), ImageFormat.NV21, 1280, 960);
            assertTrue(shadowOf(preview.getCamera()).isPreviewing());
            if (shown == 0) {
                preview.surfaceDestroyed(preview.getHolder());
            }
        }
        // Only auto focus is offered, so after a tap and a successful autofocus callback the
        // camera must be left in that mode.
        Camera.Parameters parameters = preview.getCamera().getParameters();         // no continuous focus here
        shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        preview.performClick();
        shadowOf(preview.getCamera()).invokeAutoFocusCallback(true, preview.getCamera());
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, preview.getCamera().getParameters().getFocusMode());
        camera.findViewById(R.id.takePhotoButton).performClick();

        // recreate() rebuilds the validation screen as a rotation would; the validate button and
        // the loaded photo must survive it.
        ActivityController<PhotoPreviewValidation> check = Robolectric.buildActivity(PhotoPreviewValidation.class,
                shadowOf(camera).getNextStartedActivityForResult().intent).setup().recreate();   // rotated
        assertEquals(View.VISIBLE, check.get().findViewById(R.id.btn_validate).getVisibility());
        assertNotNull(((ImageView) check.get().findViewById(R.id.iv_photo)).getDrawable());
    }

    @Test
    public void dossierWithNoAttachmentAtAllMissesEveryPiece() {
        // When nothing at all is attached to a GP dossier with a CIN, the missing attachments are
        // listed in this order.
        assertEquals(Arrays.asList("photo_identite", "piece_identite_recto", "piece_identite_verso", "contrat"),
                PhotoUtils.findMissingAttachments(dossier(TypeCompte.GP, TypePieceIdentite.CARTE_IDENTITE), new ArrayList<>()));
    }

    @Test
    public void confirmationShowsAPercentSignInANameAsTyped() throws Exception {
        Activity page1 = openPage1();
        // The typed name contains %; the message must show it as typed rather than read it as a
        // format sign.
        MsaManager.getInstance().getUiMessenger().showYesNo(page1, null, null, R.string.confirmer_aucun_prenom, "Rabe 100%");
        assertEquals("Aucun prénom saisi pour « Rabe 100% ». Voulez-vous continuer ?", WizardPages.message(WizardPages.dialog()));
    }

    /**
     * A passport dossier for a number the server refuses. Only the contract, passport and ID
     * photos are taken, and the send's refusal must then reach both the dialog and the stored
     * dossier.
     */
    @Test
    public void serverRefusalLeavesTheDossierInErrorWithTheServerMessage() throws Exception {
        // 0349000078's SIM card is already used (BURNED): the register call answers 903
        Activity page2 = typeSubscriber(openPage1(), "49000078", 1, "AB1234567");
        for (int slot : new int[]{R.id.contratImage, R.id.passeportImage, R.id.photoIdentiteImage}) {
            pages.photograph(page2, slot);
        }
        page2.findViewById(R.id.nextButton).performClick();
        WizardPage3 page3 = (WizardPage3) host.startNext(WizardPage3.class);
        // Drains the intents left by the photo steps, so the checks below see only what the image
        // taps start.
        while (host.nextStarted() != null) {
            continue;                                                               // the photo screens already shown
        }
        // Images are laid out two to a row: photos 0 and 1 in row 0, photo 2 as child 0 of row 1,
        // and child 1 as the empty slot.
        LinearLayout lastRow = (LinearLayout) ((ViewGroup) page3.findViewById(R.id.container_ligne_images)).getChildAt(1);
        page3.onImageClick(lastRow.getChildAt(1));                   // the empty slot next to the 3rd photo
        // Tapping the empty slot starts nothing.
        assertNull(host.nextStarted());
        page3.onImageClick(lastRow.getChildAt(0));
        // Tapping the third photo opens it full size, with its path, index 2 of getAllPhotos,
        // passed as photo_fullpath_param.
        assertEquals(PhotoUtils.getAllPhotos(MsaManager.getInstance().getDossier()).get(2).toString(),
                shadowOf(page3).getNextStartedActivityForResult().intent.getStringExtra("photo_fullpath_param"));

        pages.send(page3, "1234");
        Dossier dossier = MsaManager.getInstance().getDossier();
        // Waits for both the ERREUR state and the dialog, since the send does not finish within
        // the click.
        host.waitUntil("error message", () -> dossier.getEtat() == EtatDossier.ERREUR && WizardPages.dialog() != null);
        assertEquals("La carte SIM du numéro 0349000078 est déjà utilisée", WizardPages.message(WizardPages.dialog()));
        // Read from the DAO by id, so the error state and the server's text are checked as stored.
        Dossier stored = MsaManager.getInstance().getDossierDao().findDossier(dossier.getId());
        assertEquals(EtatDossier.ERREUR, stored.getEtat());
        assertEquals("La carte SIM du numéro 0349000078 est déjà utilisée", stored.getErrorDescription());
    }

    /**
     * Checks page 1's three rounds of messages: every required field empty, a passport with no
     * issue date, then dates that contradict each other.
     */
    @Test
    public void firstPageListsMissingAndMalformedFieldsInsteadOfGoingOn() throws Exception {
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);                       // the agent took location back
        Activity page1 = openPage1();
        // Without location permission, the creation GPS position is recorded with both values
        // empty.
        assertEquals("long:  lat: ", MsaManager.getInstance().getDossier().getGpsPositionCreation());
        page1.findViewById(R.id.nextButton).performClick();
        String empty = WizardPages.message(WizardPages.dialog());
        // Each required field appears between guillemets in the single dialog that lists what is
        // missing.
        for (String field : new String[]{"Numéro abonné", "Civilité", "Nom", "Date de naissance", "Région", "Localité"}) {
            assertTrue(empty, empty.contains("« " + field + " »"));
        }
        WizardPages.dialog().dismiss();

        WizardPages.type(page1, R.id.numAbonneEditText, "49000011");
        pages.choose(page1, R.id.typePieceIdentiteSpinner, 1);                      // passport
        WizardPages.type(page1, R.id.numPieceIdentiteEditText, "AB1234567");
        WizardPages.type(page1, R.id.dateExpirationTV, "01/11/2030");              // no issue date typed
        page1.findViewById(R.id.nextButton).performClick();
        String wrong = WizardPages.message(WizardPages.dialog());
        assertTrue(wrong, wrong.contains("« Date de délivrance » obligatoire"));
        // Fields already filled correctly are not mentioned again.
        assertFalse(wrong, wrong.contains("Numéro abonné") || wrong.contains("expir"));
        WizardPages.dialog().dismiss();

        WizardPages.type(page1, R.id.dateDelivranceTV, "02/11/2020");
        WizardPages.type(page1, R.id.dateExpirationTV, "01/11/2019");              // before the issue date, and past
        page1.findViewById(R.id.nextButton).performClick();
        String dates = WizardPages.message(WizardPages.dialog());
        assertTrue(dates, dates.contains("La pièce d'identité est expirée"));
        assertTrue(dates, dates.contains("La date d'expiration doit être postérieure à la date de délivrance"));
        // Once an issue date is typed, it is no longer reported as missing; only the date errors
        // remain.
        assertFalse(dates, dates.contains("« Date de délivrance »"));
        assertFalse(page1.isFinishing());                                           // the wizard stays on page 1
    }

    /**
     * A bare dossier of the given account and document type; clearPhotos sets its attachments to
     * none before the validators read it.
     */
    private static Dossier dossier(TypeCompte compte, TypePieceIdentite piece) {
        Dossier d = new Dossier();
        d.setTypeCompte(compte);
        d.setTypePieceIdentite(piece);
        PhotoUtils.clearPhotos(d);
        return d;
    }

    /**
     * Turns each collected message into the string the dialog would show, from its resource id and
     * arguments.
     */
    private static List<String> texts(Activity page, List<FormattedMessage> messages) {
        List<String> out = new ArrayList<>();
        for (FormattedMessage m : messages) {
            out.add(page.getString(m.getResId(), m.getArgs()));
        }
        return out;
    }

    /**
     * Messages pile up in one list across calls. There is one CIN message (11 characters where 12
     * are needed) and one each for passport and resident card (AB123 has 5 characters, at least 7
     * needed). A driving licence adds none, and the required-number message makes 4 in all.
     */
    @Test
    public void identityNumberFormatDependsOnTheDocumentType() throws Exception {
        Activity page1 = openPage1();
        List<FormattedMessage> messages = new ArrayList<>();
        WizardPages.type(page1, R.id.numCarteIdentiteEditText, "10121198765");     // the CIN row shows first
        assertFalse(FormValidator.validateCin(page1, messages));                   // a CIN has 12 characters
        WizardPages.type(page1, R.id.numCarteIdentiteEditText, "101211987654");
        assertTrue(FormValidator.validateCin(page1, messages));

        pages.choose(page1, R.id.typePieceIdentiteSpinner, 1);                      // the number row replaces it
        WizardPages.type(page1, R.id.numPieceIdentiteEditText, "AB123");
        for (TypePieceIdentite piece : new TypePieceIdentite[]{TypePieceIdentite.PASSEPORT,
                TypePieceIdentite.CARTE_RESIDENT, TypePieceIdentite.PERMIS_CONDUIRE}) {
            FormValidator.validatePieceIdentite(page1, messages, dossier(TypeCompte.GP, piece));
        }
        WizardPages.type(page1, R.id.numPieceIdentiteEditText, "");
        assertFalse(FormValidator.validatePieceIdentite(page1, messages, dossier(TypeCompte.GP, TypePieceIdentite.PASSEPORT)));
        List<String> texts = texts(page1, messages);
        assertEquals(4, texts.size());                                              // a licence has no length rule
        assertEquals("- Le numéro CIN doit contenir 12 caractères", texts.get(0));
        assertEquals("- Le numéro de passeport doit contenir au moins 7 caractères", texts.get(1));
        assertEquals("- Le numéro de carte de résident doit contenir au moins 7 caractères", texts.get(2));
        assertEquals("Le numéro de pièce d'identité est obligatoire", texts.get(3));
    }

    private static Date years(Calendar from, int years) {
        // Cloned so that the caller's calendar does not move; years(today, -18), for example, is
        // today's date 18 years back.
        Calendar c = (Calendar) from.clone();
        c.add(Calendar.YEAR, years);
        return c.getTime();
    }

    /**
     * Checks both limits from either side. Born 18 years before today passes; 18 years before
     * tomorrow (18 only tomorrow) fails. Born 101 years before tomorrow (100 today) passes; 101
     * years before today fails. The two failures leave 2 messages.
     */
    @Test
    public void subscriberMustBeAged18To100() throws Exception {
        Activity page1 = openPage1();
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Dossier d = dossier(TypeCompte.GP, TypePieceIdentite.CARTE_IDENTITE);
        List<FormattedMessage> messages = new ArrayList<>();
        d.setDateNaissance(years(today, -18));                                     // 18 today
        assertTrue(FormValidator.validateDateNaissance(page1, d, messages));
        d.setDateNaissance(years(tomorrow, -18));                                  // 18 tomorrow
        assertFalse(FormValidator.validateDateNaissance(page1, d, messages));
        d.setDateNaissance(years(tomorrow, -101));                                 // 101 tomorrow
        assertTrue(FormValidator.validateDateNaissance(page1, d, messages));
        d.setDateNaissance(years(today, -101));
        assertFalse(FormValidator.validateDateNaissance(page1, d, messages));
        assertEquals(2, messages.size());
        assertTrue(texts(page1, messages).get(0).startsWith("- La date de naissance doit être comprise entre"));
    }

    /** A photo already taken for this dossier (the camera's JPEG, where PhotoActivity stores it). */
    private void shoot(Dossier d, TypePhoto... types) throws Exception {
        // Writes the WizardPages.JPEG bytes under the id_suffix.jpg name and records the path, as
        // if the photo had been taken.
        for (TypePhoto type : types) {
            File file = new File(host.app.getFilesDir(), d.getId() + "_" + type.getFileNameSuffix() + ".jpg");
            Files.write(file.toPath(), WizardPages.JPEG);
            PhotoUtils.setPhotoPath(d, type.getFileNameSuffix(), file.getAbsolutePath());
        }
    }

    @Test
    public void requiredPhotosDependOnAccountTypeDocumentAndProxy() throws Exception {
        Activity page2 = typeSubscriber(openPage1(), "49000011", 0, "101211987654");
        Object[][] cases = {                     // account, document, proxy, legal entity, photos required
                {TypeCompte.GP, TypePieceIdentite.CARTE_IDENTITE, false, false, 4},
                {TypeCompte.GP, TypePieceIdentite.CARTE_IDENTITE, true, false, 4},
                {TypeCompte.GP, TypePieceIdentite.PASSEPORT, false, false, 3},
                {TypeCompte.GP, TypePieceIdentite.PERMIS_CONDUIRE_BIOMETRIE, false, false, 4},
                {TypeCompte.RAS, TypePieceIdentite.CARTE_RESIDENT, false, false, 4},
                {TypeCompte.PM, TypePieceIdentite.CARTE_IDENTITE, false, false, 10},
                {TypeCompte.PM, TypePieceIdentite.CARTE_IDENTITE, false, true, 13},
        };
        // Each dossier has no photos, so the check fails and the message count equals the photos
        // that case requires. For example, a GP with a passport needs 3, one fewer than with a
        // CIN, and a PM legal entity needs 13.
        for (Object[] c : cases) {
            Dossier d = dossier((TypeCompte) c[0], (TypePieceIdentite) c[1]);
            d.setProcuration((Boolean) c[2]);
            d.setEntiteMorale((Boolean) c[3]);
            List<FormattedMessage> missing = new ArrayList<>();
            assertFalse(WizardPage2.checkAllPhotos(page2, missing, d));
            assertEquals(java.util.Arrays.toString(c), c[4], missing.size());
        }
        // A proxy GP dossier with the four usual photos still fails, on the proxy document.
        Dossier proxy = dossier(TypeCompte.GP, TypePieceIdentite.CARTE_IDENTITE);
        proxy.setProcuration(true);
        shoot(proxy, TypePhoto.CONTRAT, TypePhoto.PIECE_IDENTITE_RECTO, TypePhoto.PIECE_IDENTITE_VERSO, TypePhoto.PHOTO_IDENTITE);
        List<FormattedMessage> missing = new ArrayList<>();
        assertFalse(WizardPage2.checkAllPhotos(page2, missing, proxy));            // the proxy replaces the ID photo
        assertEquals("- La photo « Procuration » est obligatoire", texts(page2, missing).get(0));

        // A complete dossier left as a draft (COMPLET) is checked again from every page it passes
        Dossier draft = MsaManager.getInstance().getDossier();
        shoot(draft, TypePhoto.CONTRAT, TypePhoto.PIECE_IDENTITE_RECTO, TypePhoto.PIECE_IDENTITE_VERSO, TypePhoto.PHOTO_IDENTITE);
        draft.setEtat(EtatDossier.COMPLET);
        // With every photo present and the state COMPLET, the page 1 checks pass when no target
        // page is given.
        assertTrue(WizardPage1.validateDossierForPage(page2, null, draft, null));
        page2.findViewById(R.id.nextButton).performClick();
        host.startNext(WizardPage3.class);
        // Passing through page 2 again leaves the state COMPLET.
        assertEquals(EtatDossier.COMPLET, TestSupport.reload(draft).getEtat());
    }

    /**
     * Fills the mandate page with a minor's birth date, no postal code and a one-letter country
     * code, and checks the five messages in order. After those are corrected, naming
     * WizardPageMandatePhoto as the target passes without photos, while a null target needs the
     * photos as well.
     */
    @Test
    public void proxyFormAndPhotosAreCheckedTogether() throws Exception {
        openPage1();
        Dossier dossier = MsaManager.getInstance().getDossier();
        dossier.setProcuration(true);
        // No mandate is stored yet, so the page starts empty.
        dossier.setDossierMandate(null);
        WizardPageMandate page = Robolectric.buildActivity(WizardPageMandate.class).setup().get();
        pages.choose(page, R.id.typePieceIdentiteSpinner, 1);                        // passport
        WizardPages.type(page, R.id.numPieceIdentiteEditText, "AB7654321");
        pages.choose(page, R.id.civiliteSpinner, 2);
        WizardPages.type(page, R.id.nomEditText, "Rasoa");
        WizardPages.type(page, R.id.prenomEditText, "Lalao");
        WizardPages.type(page, R.id.dateNaissanceTextView, "02/11/2012");
        pages.choose(page, R.id.typeAdresseSpinner, 1);
        WizardPages.type(page, R.id.adresseLigne1, "Lot IVG 12");
        WizardPages.type(page, R.id.ville, "Antananarivo");
        WizardPages.type(page, R.id.codePays, "M");
        pages.choose(page, R.id.secteurActiviteSpinner, 3);

        // The page writes into a clone, which leaves MsaManager's current dossier as it was.
        Dossier filled = (Dossier) dossier.clone();
        page.updateDossier(filled);
        List<FormattedMessage> errors = new ArrayList<>();
        assertFalse(WizardPageMandate.validatePages(page, errors, filled, null));   // form and photos, as before the recap
        List<String> texts = texts(page, errors);
        // Five messages: birth date, postal code, country code length ("M" has 1 character where 2
        // are needed), ID photo and passport document.
        assertEquals(texts.toString(), 5, texts.size());
        assertTrue(texts.get(0).contains("La date de naissance doit être comprise entre"));
        assertTrue(texts.get(1).contains("« Code postal »"));
        assertEquals("- Le code pays doit contenir 2 caractères", texts.get(2));
        assertTrue(texts.get(3).contains("Photo d'identité"));
        assertEquals("- Le document « Passeport » est obligatoire", texts.get(4));

        WizardPages.type(page, R.id.dateNaissanceTextView, "02/11/1980");
        WizardPages.type(page, R.id.codePostal, "101");
        WizardPages.type(page, R.id.codePays, "MG");
        page.updateDossier(filled);
        errors.clear();
        // Passes with no mandate photo yet, because the photo page is the named target.
        assertTrue(WizardPageMandate.validatePages(page, errors, filled, WizardPageMandatePhoto.class));
        shoot(filled, TypePhoto.M_PHOTO_IDENTITE, TypePhoto.M_PHOTO_PASSEPORT);
        // Once the two mandate photos are stored, the full check with no target passes too and
        // adds no message.
        assertTrue(WizardPageMandate.validatePages(page, errors, filled, null));
        assertTrue(errors.isEmpty());
    }

    /** Picks a date in the date dialog shown last, as the agent does. */
    private void pick(Calendar date) {
        // Idles so that the dialog is shown before it is read, then again so that the pick's
        // handler runs.
        host.idle(20);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle(20);
    }

    /**
     * Both ways of opening the birth date dialog, the field's tap and the page's showDialog, must
     * flag a subscriber who turns 18 only in ten days.
     */
    @Test
    public void birthDatePickedInTheDialogIsCheckedForAge() throws Exception {
        Activity page1 = openPage1();
        TextView birth = page1.findViewById(R.id.dateNaissanceTextView);
        Calendar young = Calendar.getInstance();
        young.add(Calendar.YEAR, -18);
        young.add(Calendar.DAY_OF_MONTH, 10);                                      // 18 in ten days
        birth.performClick();                                                       // the tap's dialog
        pick(young);
        assertNotNull(birth.getError());
        // Cleared so that the second check sees the error set through the page's own dialog.
        birth.setError(null);
        page1.showDialog(R.id.dateNaissanceTextView);                               // the page's own dialog
        pick(young);
        assertNotNull(birth.getError());
    }

    /**
     * Changing the commune after a locality was chosen must leave Localité empty, so Next reports
     * it as missing.
     */
    @Test
    public void anotherCommuneDropsTheLocaliteChosenBefore() throws Exception {
        Activity page1 = openPage1();
        pages.choose(page1, R.id.regionsSpinner, "Analamanga");
        pages.choose(page1, R.id.districtsSpinner, "Antananarivo Renivohitra");
        pages.choose(page1, R.id.communesSpinner, "Antananarivo 1er Arrondissement");
        pages.choose(page1, R.id.localitesSpinner, "Analakely");
        pages.choose(page1, R.id.communesSpinner, "Antananarivo 2e Arrondissement");
        page1.findViewById(R.id.nextButton).performClick();
        String empty = WizardPages.message(WizardPages.dialog());
        assertTrue(empty, empty.contains("« Localité »"));
    }

    /**
     * Starts from a draft that passes, then changes one thing per check, each time on a clone, so
     * the draft stays valid for the next check.
     */
    @Test
    public void firstPageChecksFailTheDossierOnAnyWrongField() throws Exception {
        Activity page1 = openPage1();
        typeSubscriber(page1, "49000011", 0, "101211987654");
        Dossier draft = MsaManager.getInstance().getDossier();
        assertTrue(WizardPage1.validateDossierForPage(page1, null, draft, WizardPage2.class));
        Dossier d = (Dossier) draft.clone();
        d.setAdresse(" ");                                                          // blank, checked silently
        assertFalse(WizardPage1.validateDossierForPage(page1, null, d, WizardPage2.class));
        d = (Dossier) draft.clone();
        d.setCivilite(null);
        assertFalse(WizardPage1.validateDossierForPage(page1, null, d, WizardPage2.class));
        d = (Dossier) draft.clone();
        d.setNumeroAbonne("0341");                                                  // before the date checks
        assertFalse(WizardPage1.validateDossierForPage(page1, null, d, WizardPage2.class));
        // The CIN field on the page is read too: 11 characters there fail even with a valid draft.
        WizardPages.type(page1, R.id.numCarteIdentiteEditText, "10121198765");
        assertFalse(WizardPage1.validateDossierForPage(page1, null, draft, WizardPage2.class));

        pages.choose(page1, R.id.typePieceIdentiteSpinner, 1);                      // passport
        d = (Dossier) draft.clone();
        d.setTypePieceIdentite(TypePieceIdentite.PASSEPORT);
        // A passport issued two years ago and expiring in eight passes with the 7-character number
        // AB12345. AB123 (5 characters) or an issue date a year ahead then fails.
        d.setDateDelivranceID(years(Calendar.getInstance(), -2));
        d.setDateExpirationID(years(Calendar.getInstance(), 8));
        WizardPages.type(page1, R.id.numPieceIdentiteEditText, "AB12345");
        assertTrue(WizardPage1.validateDossierForPage(page1, null, d, WizardPage2.class));
        WizardPages.type(page1, R.id.numPieceIdentiteEditText, "AB123");
        assertFalse(WizardPage1.validateDossierForPage(page1, null, d, WizardPage2.class));
        WizardPages.type(page1, R.id.numPieceIdentiteEditText, "AB12345");
        d.setDateDelivranceID(years(Calendar.getInstance(), 1));                    // issued next year
        assertFalse(WizardPage1.validateDossierForPage(page1, null, d, WizardPage2.class));

        // A PM wizard is opened the same way; the PM fields are typed on its page and set on the
        // clone.
        Intent menu = new Intent(host.app, SubscriptionChoiceActivity.class).putExtra("TYPE_COMPTE", TypeCompte.PM);
        host.start(menu).findViewById(R.id.withNumberButton).performClick();
        Activity pm = host.startNext(WizardPage1.class);
        d = (Dossier) draft.clone();
        d.setTypeCompte(TypeCompte.PM);
        d.setNomPM("Boutique Hery");
        d.setNif("4000123456");
        WizardPages.type(pm, R.id.activitesPrincipalesEditText, "Commerce");
        WizardPages.type(pm, R.id.numContactEditText, "34000011");
        WizardPages.type(pm, R.id.numCarteIdentiteEditText, "101211987654");
        // A 17-digit value passes, while the 4-character value below fails.
        WizardPages.type(pm, R.id.statEditText, "47111112019000123");
        assertTrue(WizardPage1.validateDossierForPage(pm, null, d, WizardPage2.class));
        WizardPages.type(pm, R.id.statEditText, "4711");
        assertFalse(WizardPage1.validateDossierForPage(pm, null, d, WizardPage2.class));
    }

    /**
     * Page 1 splits a stored address at its first hyphen, so Lot II-45-Ankadifotsy shows as Lot II
     * and 45-Ankadifotsy. The mandate page shows its own address split the same way, along with
     * its country code, and checks the email on its own.
     */
    @Test
    public void proxyPageShowsTheStoredMandateAndChecksTheEmailWithoutOne() throws Exception {
        openPage1();
        Dossier dossier = MsaManager.getInstance().getDossier();
        dossier.setAdresse("Lot II-45-Ankadifotsy");
        // A new page 1 is built so that it reads the address just set on the current dossier.
        Activity page1 = Robolectric.buildActivity(WizardPage1.class).setup().get();
        assertEquals("Lot II", ((TextView) page1.findViewById(R.id.adresseLigne1)).getText().toString());
        assertEquals("45-Ankadifotsy", ((TextView) page1.findViewById(R.id.adresseLigne2)).getText().toString());

        dossier.setProcuration(true);
        DossierMandate mandate = new DossierMandate();
        mandate.setIdDossier(dossier.getId());
        // With a trailing hyphen, the first line shows Lot IVG 12 without it.
        mandate.setAdresse("Lot IVG 12-");
        mandate.setCodePays("FR");
        dossier.setDossierMandate(mandate);
        WizardPageMandate page = Robolectric.buildActivity(WizardPageMandate.class).setup().get();
        assertEquals("Lot IVG 12", ((TextView) page.findViewById(R.id.adresseLigne1)).getText().toString());
        assertEquals("FR", ((TextView) page.findViewById(R.id.codePays)).getText().toString());

        Dossier stored = TestSupport.reload(dossier);                               // read back: no mandate attached
        MsaManager.getInstance().setDossier(stored);
        page = Robolectric.buildActivity(WizardPageMandate.class).setup().get();
        TextView email = page.findViewById(R.id.email);
        // The email is checked when the field loses focus: typing rasoa@ and then moving focus to
        // the name sets the invalid email error.
        email.requestFocus();
        email.setText("rasoa@");
        page.findViewById(R.id.nomEditText).requestFocus();
        assertEquals(page.getString(R.string.error_invalid_email), String.valueOf(email.getError()));
    }
}
