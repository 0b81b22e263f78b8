/*
 * Checks that a dossier has every photo required by its account type and identity document, and
 * runs the dossier's options menu on this wizard page. checkAllPhotos chooses the required photo
 * types from the dossier's TypeCompte, TypePieceIdentite, legal-entity flag and procuration flag.
 * It calls checkPhotoPresent once per required type, which adds a FormattedMessage for each
 * missing file. executeTask runs this check before any wizard navigation and stops when showErrors
 * returns true. onCreate reads the dossier to set inherited layout flags before the view binding
 * steps, and onPrepareOptionsMenu hides menu entries by position according to the dossier state.
 */
package mg.telma.msamada;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.TypePieceIdentite;
import mg.telma.msamada.bean.photo.TypePhoto;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.util.PhotoUtils;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.FormattedMessage;

public class WizardPage2 extends PhotoBaseActivity
{

    public WizardPage2() throws Exception {
        // Hands the page layout and its content pane id to PhotoBaseActivity.
        super(R.layout.wizard_page2, R.id.page2ContentPane);
    }

    /**
     * A photo counts as present when PhotoUtils finds an existing file for the dossier and the
     * type's file-name suffix, and absent when it returns null. Passing a null coll gives only the
     * boolean, with no message added.
     */
    private static boolean checkPhotoPresent(final Context c, List<FormattedMessage> coll, Dossier d, TypePhoto typePhoto)
    {
        File f = PhotoUtils.getExistingPhotoFile(d, typePhoto.getFileNameSuffix());

        if (f == null)
        {
            if (coll != null)
            {
                TypePieceIdentite typePieceIdentite = d.getTypePieceIdentite();
                String photoName = c.getString(typePhoto.getNomId());

                // For an AUTRE identity document, a missing recto is reported under the generic
                // "other document recto" label instead of its own name.
                if ((TypePieceIdentite.AUTRE == typePieceIdentite) && (typePhoto == TypePhoto.PIECE_IDENTITE_RECTO))
                {
                    photoName = c.getString(R.string.piece_identite_recto_autre);
                    // Both branches add the same required-photo message and differ only in the
                    // name passed to it.
                    coll.add(new FormattedMessage(R.string.indented_error_photo_required, photoName));
                }
                else
                    coll.add(new FormattedMessage(R.string.indented_error_photo_required, photoName));
            }
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Uses &= rather than && so that every check runs and each missing photo is reported, not just
     * the first. For example, a CARTE_IDENTITE dossier that is neither PM nor _2TMV and has no
     * procuration checks CONTRAT, PIECE_IDENTITE_RECTO, PIECE_IDENTITE_VERSO and PHOTO_IDENTITE,
     * which is four checks.
     */
    public static boolean checkAllPhotos(final Context c, List<FormattedMessage> coll, Dossier d)
    {

        boolean result = true;
        TypePieceIdentite typePieceIdentite = d.getTypePieceIdentite();

        if ( !(d.getTypeCompte().equals(TypeCompte.PM)))
        {


            // _2TMV accounts skip the contract photo and are checked instead for their
            // subscription and engagement photos further down.
            if (!(d.getTypeCompte().equals(TypeCompte._2TMV)))
            {
                result &= checkPhotoPresent(c, coll, d, TypePhoto.CONTRAT);
            }

            // The recto is required for both CARTE_IDENTITE and AUTRE, while the verso further
            // down is required only for CARTE_IDENTITE.
            if ((TypePieceIdentite.CARTE_IDENTITE == typePieceIdentite) || (TypePieceIdentite.AUTRE == typePieceIdentite))
                result &= checkPhotoPresent(c, coll, d, TypePhoto.PIECE_IDENTITE_RECTO);

            if (TypePieceIdentite.CARTE_IDENTITE == typePieceIdentite)
                result &= checkPhotoPresent(c, coll, d, TypePhoto.PIECE_IDENTITE_VERSO);

            if (TypePieceIdentite.PASSEPORT == typePieceIdentite)
                result &= checkPhotoPresent(c, coll, d, TypePhoto.PHOTO_PASSEPORT);


            if(TypePieceIdentite.CARTE_RESIDENT == typePieceIdentite)
                result &= checkPhotoPresent(c, coll, d, TypePhoto.PHOTO_CARTE_RESIDENT_RECTO);

            if(TypePieceIdentite.PERMIS_CONDUIRE == typePieceIdentite)
                result &= checkPhotoPresent(c, coll, d, TypePhoto.PHOTO_PERMIS_SIMPLE);

            if(TypePieceIdentite.PERMIS_CONDUIRE_BIOMETRIE == typePieceIdentite){
                result &= checkPhotoPresent(c, coll, d, TypePhoto.PHOTO_PERMIS_BIO_RECTO);
                result &= checkPhotoPresent(c, coll, d, TypePhoto.PHOTO_PERMIS_BIO_VERSO);
            }
        }

        // RAS is not PM, so this engagement form is required in addition to the checks in the
        // block above.
        if(d.getTypeCompte().equals(TypeCompte.RAS) ){
            result &= checkPhotoPresent(c, coll, d, TypePhoto.FICHE_D_ENGAGEMENT);
        }

        // PM dossiers need eight fixed documents. Identity photos are added only for
        // CARTE_IDENTITE or CARTE_RESIDENT, and any other identity type adds nothing here.
        if(d.getTypeCompte().equals(TypeCompte.PM)){

            result &= checkPhotoPresent(c, coll, d, TypePhoto.CERTIFICAT_DE_RESIDENCE_RESP);
            result &= checkPhotoPresent(c, coll, d, TypePhoto.LISTE_MATERIELS);
            result &= checkPhotoPresent(c, coll, d, TypePhoto.PLAN_DE_LOCALISATION);
            result &= checkPhotoPresent(c, coll, d, TypePhoto.PHOTO_PROPRIETAIRE);
            result &= checkPhotoPresent(c, coll, d, TypePhoto.NIF);
            result &= checkPhotoPresent(c, coll, d, TypePhoto.CIF_VESRO);
            result &= checkPhotoPresent(c, coll, d, TypePhoto.FICHE_DE_SOUSCRIPTION);
            result &= checkPhotoPresent(c, coll, d, TypePhoto.PHOTO_DU_POINT_DE_VENTE);


            if(TypePieceIdentite.CARTE_IDENTITE == typePieceIdentite){
                result &= checkPhotoPresent(c, coll, d, TypePhoto.PIECE_IDENTITE_RECTO);
                result &= checkPhotoPresent(c, coll, d, TypePhoto.PIECE_IDENTITE_VERSO);
            }

            if(TypePieceIdentite.CARTE_RESIDENT == typePieceIdentite)
                result &= checkPhotoPresent(c, coll, d, TypePhoto.PHOTO_CARTE_RESIDENT_RECTO);

            // Legal entities also need three corporate documents on top of the PM list.
            if(d.isEntiteMorale()){

                result &= checkPhotoPresent(c, coll, d, TypePhoto.STATUT_DOCUMENT_NOMINATION);
                result &= checkPhotoPresent(c, coll, d, TypePhoto.CASIER_JUDICIAIRE);
                result &= checkPhotoPresent(c, coll, d, TypePhoto.RCS);

            }
        }

        if(d.getTypeCompte().equals(TypeCompte._2TMV))
        {
            result &= checkPhotoPresent(c, coll,d, TypePhoto.PHOTO_SOUSCRIPTION_2TMV);
            result &= checkPhotoPresent(c, coll,d, TypePhoto.PHOTO_ENGAGEMENT_2TMV);
        }

        // With a procuration, the procuration photo replaces PHOTO_IDENTITE for every account
        // type, PM included.
        if (d.isProcuration())
        {

            result &= checkPhotoPresent(c, coll, d, TypePhoto.PHOTO_PROCURATION);
        }
        else
        {
            // PM accounts need no identity photo
            if(d.getTypeCompte().equals(TypeCompte.PM) ) return result;
            result &= checkPhotoPresent(c, coll, d, TypePhoto.PHOTO_IDENTITE);
        }

        return result;
    }


    @Override
    public void executeTask(DialogAction action, int targetIndex,
                                Class<? extends AbstractWizardPage> targetPageClass)
    {
        ArrayList<FormattedMessage> erreurs = new ArrayList<FormattedMessage>();
        Dossier d = getCurrentDossier();
        // The boolean result is ignored, and the outcome is judged from the collected messages
        // instead.
        checkAllPhotos(this, erreurs, d);
        if (showErrors(erreurs))
            return;
        // Reached only when showErrors returns false, so navigation waits until every required
        // photo exists.
        action.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Dossier d = getCurrentDossier();
        TypePieceIdentite typePieceIdentite = d.getTypePieceIdentite();
        // Both flags are assigned from the dossier before the binding and layout calls below run.
        alternateIdentityLayout = d.isProcuration();
        skipStatusRows = d.isEntiteMorale();

        bindPaneAndDrawable();
        bindImageViews();
        bindLabelTexts();
        bindRowViews();
        applyDocumentLayout(d, typePieceIdentite);
        bindClickListeners();
        colorRows();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_dossier, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // This dossier is used only by the sendInfoMenu branch, to supply the error text shown in
        // the dialog.
        MsaManager manager = MsaManager.getInstance();
        Dossier d = manager.getDossier();
        switch (item.getItemId())
        {
            case R.id.supprimerMenu:
                deleteDossier(this);
                break;
            case R.id.sendInfoMenu:
                // When this action runs, it deletes the dossier through the DAO, clears it from
                // MsaManager and opens the dossier list.
                DialogAction action = new DialogAction()
                {

                    @Override
                    public void doExecute()
                    {
                        MsaManager manager = MsaManager.getInstance();
                        Dossier dossier = manager.getDossier();
                        try
                        {
                            manager.getDossierDao().deleteDossier(dossier);
                            manager.setDossier(null);
                        }
                        catch (DaoException e)
                        {
                            // A DaoException is logged but the list is still opened, and in that
                            // case the manager's dossier is not cleared.
                            validationLog.error("Erreur de suppression : {}", dossier);
                        }
                        WizardPage2.this.startActivity(DossiersListMain.class);
                    }
                };
                // The action above is passed to the dialog, so the deletion happens only through
                // the dialog. The dialog is titled with the send-failed text and shows the
                // dossier's error description.
                getDialogManager().createConfirmDialog(WizardPage2.this,
                        DialogAction.NO_OP, action, R.string.error_dialog_buttonok, R.string.confirm_supprimer,
                        d.getErrorDescription())
                        .setTitle(R.string.send_failed);
                break;
            case R.id.fermerMenu:
                finishPage(WizardPage2.this);
                break;
            default:
                // Returning false lets items not handled here continue through normal menu
                // handling.
                return false;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Dossier d = MsaManager.getInstance().getDossier();

        // Items are addressed by their position in menu_dossier, so reordering that menu changes
        // which entries these lines show or hide. Item 1 stays hidden unless the state is ERREUR,
        // ERREUR_FATAL or PJ_EN_COURS_ENVOIE.
        menu.getItem(1).setVisible(false);

        if ((EtatDossier.ERREUR == d.getEtat())||(EtatDossier.ERREUR_FATAL == d.getEtat())||((EtatDossier.PJ_EN_COURS_ENVOIE == d.getEtat())))
            menu.getItem(1).setVisible(true);

        // Item 2 is hidden in every state.
        menu.getItem(2).setVisible(false);


        return super.onPrepareOptionsMenu(menu);
    }
}
