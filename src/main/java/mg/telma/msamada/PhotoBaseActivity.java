/*
 * Runs the shared photo page of the dossier wizard. It looks up a fixed set of image, label and
 * row views, removes the rows that do not fit a dossier's identity document and account type,
 * marks required items with an asterisk, and fills the images from stored photos. Subclasses must
 * call bindPaneAndDrawable, bindRowViews, bindLabelTexts and bindImageViews before
 * applyDocumentLayout or displayDossier, and bindImageViews before bindClickListeners, because
 * each of those methods reads fields that the bind methods set. A tap on an image goes through
 * clickListener to startPhotoCapture, which stores a reload callback in pendingCallback and opens
 * PhotoActivity; onActivityResult later runs that callback and clears it. Two package-visible
 * flags, false unless something sets them, steer which rows applyDocumentLayout keeps.
 */
package mg.telma.msamada;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.TypePieceIdentite;
import mg.telma.msamada.bean.photo.TypePhoto;
import mg.telma.msamada.l.Callback;

/**
 * Concrete pages supply the layout and title through the constructor and choose when to call the
 * bind methods.
 */
public abstract class PhotoBaseActivity extends AbstractWizardPage
{
	protected static final String TAG = PhotoBaseActivity.class.getName();
	
	/**
	 * Icon drawn at the right end of a label to mark its document as required. bindPaneAndDrawable
	 * loads it; while it is still null, setting it on a label simply shows no icon.
	 */
	protected Drawable asteriskDrawable;
	
	/**
	 * Pane that holds the document rows. ViewGroup.removeView does nothing for a view that is not
	 * a direct child of this pane, so removing a nested row through it has no effect.
	 */
	LinearLayout page2Pane;
	/**
	 * Container for the legal-entity documents. applyDocumentLayout removes it as a whole for GP,
	 * RAS and _2TMV accounts and keeps it only for PM.
	 */
	protected LinearLayout pmPieceLayout;
	
	/**
	 * One image per document type. Each image is both the thumbnail that displayDossier fills and
	 * the tap target that bindClickListeners wires to a capture of that same type.
	 */
	protected ImageView photoIdentiteImage;
	protected ImageView procurationImage;
	protected ImageView photoProprietaireImage;
	protected ImageView nifCifImage;
	protected ImageView casierJudicaireImage;
	protected ImageView statutDocumentNominationImage;
	protected ImageView rcsImage;
	protected ImageView disponibiliteFondImage;
	protected ImageView cifVersoImage;
	protected ImageView ficheSousImage;
	protected ImageView photoPvImage;
	protected ImageView pieceIdentiteRectoImage;
	protected ImageView pieceIdentiteVersoImage;
	protected ImageView passeportImage;
	protected ImageView carteResidentRectoImage;
	protected ImageView carteResidentVersoImage;
	protected ImageView permisConduireImage;
	protected ImageView permisBioRectoImage;
	protected ImageView permisBioVersoImage;
	protected ImageView contratImage;
	protected ImageView certificatResidenceImage;
	protected ImageView listeMaterielImage;
	protected ImageView planLocalisationImage;
	protected ImageView ficheEngagementImage;
	protected ImageView photoRasImage;
	protected ImageView souscription2tmvImage;
	protected ImageView ficheEngagement2tmvImage;

	/**
	 * Labels beside the images. applyDocumentLayout changes only their right-hand compound
	 * drawable and never their text.
	 */
	protected TextView photoProprietaireLabel;
	protected TextView nifCifLabel;
	protected TextView casierJudicaireLabel;
	protected TextView statutDocumentNominationLabel;
	protected TextView disponibiliteFondLabel;
	protected TextView rcsLabel;
	protected TextView cifVersoLabel;
	protected TextView ficheSousLabel;
	protected TextView photoPvLabel;
	protected TextView photoIdentiteText;
	protected TextView pieceIdentiteRectoText;
	protected TextView passeportText;
	protected TextView contratText;
	protected TextView carteResidentRectoText;
	protected TextView carteResidentVersoText;
	protected TextView permisConduireText;
	protected TextView permisBioRectoText;
	protected TextView permisBioVersoText;
	protected TextView photoProcurationLabel;
	protected TextView certificatResidenceText;
	protected TextView listeMaterielText;
	protected TextView planLocalisationText;
	protected TextView pieceIdentiteVersoText;
	protected TextView ficheEngagementText;
	protected TextView souscription2tmvLabel;
	protected TextView ficheEngagement2tmvLabel;

	/**
	 * Rows that pair a label with its image. A document is hidden by removing its row from the
	 * view tree; visibility is never toggled.
	 */
	View procurationRow;
	View pieceIdentiteVersoRow;
	View pieceIdentiteRectoRow;
	View passportRow;
	View photoIdentiteRow;
	View ficheEngagementRow;
	View photoRasRow;
	View nifCifRow;
	View disponibiliteFondRow;
	View photoProprietaireRow;
	View statutDocumentNominationRow;
	View casierJudicaireRow;
	View contratDistributionPage1Row;
	View contratDistributionPage2Row;
	View contratDistributionPage3Row;
	View ficheMarchandRow;
	View ficheDescriptivePmRow;
	View declarationHonneurRow;
	View rcsRow;
	View contratRow;
	View carteResidentRowRecto;
	View carteResidentRowVerso;
	View permisConduireRow;
	View permisBioRowRecto;
	View permisBioRowVerso;
	View souscription2tmvRow;
	View ficheEngagement2tmvRow;

	// Globale
	boolean alternateIdentityLayout;
	/**
	 * When false, a PM NEW_SUBSCRIPTION dossier also loses statutDocumentNominationRow,
	 * casierJudicaireRow and rcsRow. When true, those three rows stay.
	 */
	boolean skipStatusRows;
	
	
	/**
	 * One listener shared by every image, created in bindClickListeners.
	 */
	protected View.OnClickListener clickListener;
	
	/**
	 * Reload step to run after a successful capture. It holds only one capture at a time, so
	 * starting a second capture before the first returns replaces the first capture's callback.
	 */
	protected Callback pendingCallback;
	
	/**
	 * Passes the content layout id and title resource id to the wizard base class. No view is
	 * looked up here; the bind methods use findViewById and therefore need the layout inflated
	 * first.
	 */
	protected PhotoBaseActivity(int contentLayoutId, int titleResId) throws Exception
	{
		super(contentLayoutId, titleResId);
		
	}

	/**
	 * Looks up the label views by id. findViewById returns null for an id missing from the
	 * inflated layout, and applyDocumentLayout can then throw when it tries to mark that label.
	 */
	protected void bindLabelTexts()
	{
		photoProprietaireLabel = (TextView)findViewById(R.id.photo_proprietaire_label);
		nifCifLabel = (TextView)findViewById(R.id.nifCif_label);
		casierJudicaireLabel = (TextView)findViewById(R.id.casier_judicaire_label);
		statutDocumentNominationLabel = (TextView)findViewById(R.id.statutDocumentNomination_label);
		disponibiliteFondLabel = (TextView)findViewById(R.id.disponibilite_fond_label);
		rcsLabel = (TextView)findViewById(R.id.RCS_label);
		cifVersoLabel = (TextView)findViewById(R.id.cifVerso_label);
		ficheSousLabel = (TextView)findViewById(R.id.ficheSous_label);
		photoPvLabel = (TextView)findViewById(R.id.photoPV_label);
		photoIdentiteText = (TextView)findViewById(R.id.photo_identite);
		pieceIdentiteRectoText = (TextView)findViewById(R.id.piece_identite_recto);
		pieceIdentiteVersoText = (TextView)findViewById(R.id.piece_identite_verso);
		passeportText = (TextView)findViewById(R.id.passeport);
		contratText = (TextView)findViewById(R.id.contrat);
		carteResidentRectoText = (TextView)findViewById(R.id.carteResidentRectoTV);
		carteResidentVersoText = (TextView)findViewById(R.id.carteResidentVersoTV);
		permisConduireText = (TextView)findViewById(R.id.permisConduireTV);
		permisBioRectoText = (TextView)findViewById(R.id.permisBioRectoTV);
		permisBioVersoText = (TextView)findViewById(R.id.permisBioVersoTV);
		photoProcurationLabel = (TextView)findViewById(R.id.photoProcurationLabel);
		certificatResidenceText = (TextView)findViewById(R.id.certificatResidenceTV);
		listeMaterielText = (TextView)findViewById(R.id.listeMaterielTV);
		planLocalisationText = (TextView)findViewById(R.id.planLocalisationTV);
		ficheEngagementText = (TextView)findViewById(R.id.Fiche_d_engagement_TV);
		souscription2tmvLabel = (TextView)findViewById(R.id.souscription_2tmv_label);
		ficheEngagement2tmvLabel = (TextView)findViewById(R.id.fiche_engagement_2tmv_label);

	}

	/**
	 * Looks up the document rows. applyDocumentLayout needs all of them, and its PM branch
	 * dereferences several of them through getParent().
	 */
	protected void bindRowViews()
	{
		procurationRow = findViewById(R.id.procurationTR);
		pieceIdentiteVersoRow = findViewById(R.id.cinVersoTR);
		pieceIdentiteRectoRow = findViewById(R.id.cinRectoTR);
		passportRow = findViewById(R.id.passportTR);
		photoIdentiteRow = findViewById(R.id.photoIndentiteTR);
		ficheEngagementRow = findViewById(R.id.ficheEngagementTR);
		photoRasRow = findViewById(R.id.photoRASTR);
		nifCifRow = findViewById(R.id.NifCifTR);
		disponibiliteFondRow = findViewById(R.id.disponibilite_fond_TR);
		photoProprietaireRow = findViewById(R.id.photoProprietaireTR);
		statutDocumentNominationRow = findViewById(R.id.statut_document_nomination_TR);
		casierJudicaireRow = findViewById(R.id.casier_judicaire_TR);
		contratDistributionPage1Row = findViewById(R.id.Contrat_de_distribution_page_1_TR);
		contratDistributionPage2Row = findViewById(R.id.Contrat_de_distribution_page_2_TR);
		contratDistributionPage3Row = findViewById(R.id.Contrat_de_distribution_page_3_TR);
		ficheMarchandRow = findViewById(R.id.Fiche_marchand_TR);
		ficheDescriptivePmRow = findViewById(R.id.Fiche_descriptive_PM_TR);
		declarationHonneurRow = findViewById(R.id.declaration_honneur_TR);
		rcsRow = findViewById(R.id.RCS_TR);
		contratRow = findViewById(R.id.contratTR);
		carteResidentRowRecto = findViewById(R.id.carteResidentRectoTR);
		carteResidentRowVerso = findViewById(R.id.carteResidentVersoTR);
		permisConduireRow = findViewById(R.id.permisConduireTR);
		permisBioRowRecto = findViewById(R.id.permisBioRectoTR);
		permisBioRowVerso = findViewById(R.id.permisBioVersoTR);
		souscription2tmvRow = findViewById(R.id.souscription_2tmv_TR);
		ficheEngagement2tmvRow = findViewById(R.id.fiche_engagement_2tmv_TR);

	}


	/**
	 * Delegates to showPhoto with a fixed last argument of 0, so every image on this page is
	 * loaded the same way.
	 */
	protected void loadPhoto(final ImageView image, final TypePhoto type, final Dossier currentDossier)
	{
		showPhoto(image, type, currentDossier, 0);
	}
	
	/**
	 * Does nothing when there is no current dossier, so no callback is left behind in that case.
	 * Otherwise it records which image to refresh and starts PhotoActivity with the dossier id
	 * plus the type's file-name suffix and target width and height.
	 */
	protected void startPhotoCapture(final TypePhoto type, final ImageView image)
	{
		if (getCurrentDossier() != null)
		{
			// The callback calls getCurrentDossier() again when it runs, so it reloads from
			// whichever dossier is current when the capture returns.
			pendingCallback = new Callback()
			{
				@Override
				public void execute()
				{
					loadPhoto(image, type, getCurrentDossier());
				}
			};
			
			Intent intent = new Intent(this, PhotoActivity.class);
			intent.putExtra("DOSSIER_ID_PARAM", getCurrentDossier().getId());
			intent.putExtra("FILE_NAME_SUFFIX_PARAM", type.getFileNameSuffix());
			intent.putExtra("TARGET_WIDTH_PARAM", type.getWidth());
			intent.putExtra("TARGET_HEIGHT_PARAM", type.getHeight());
			
			// Request code 11 must match the value checked in onActivityResult, otherwise a
			// finished capture never refreshes its image.
			startActivityForResult(intent, 11);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The image is refreshed only for request 11 with RESULT_OK. A cancel, a different request
		// code or a missing callback leaves the image as it was.
		if (requestCode == 11 &&
				resultCode == RESULT_OK &&
				pendingCallback != null)
		{
			pendingCallback.execute();
		}
		
		// Cleared after every result, matched or not, so an old callback cannot fire on a later,
		// unrelated result.
		pendingCallback = null;
	}

	/**
	 * Loads the stored photos chosen by identity document type and account type, then locks the
	 * page unless the state is INCOMPLET. The dossier, its account type and its state must be
	 * non-null, because equals is called on each of them.
	 */
	@Override
	public void displayDossier(final Dossier currentDossier)
	{
		TypePieceIdentite typePieceIdentite = currentDossier.getTypePieceIdentite();


		// Exactly one of these two photos is loaded, chosen by isProcuration.
		if (currentDossier.isProcuration())
			loadPhoto(procurationImage, TypePhoto.PHOTO_PROCURATION, currentDossier);
		else
			loadPhoto(photoIdentiteImage, TypePhoto.PHOTO_IDENTITE, currentDossier);

		loadPhoto(contratImage, TypePhoto.CONTRAT, currentDossier);

		// CARTE_IDENTITE loads both the recto and verso images; AUTRE loads only the recto.
		if (TypePieceIdentite.CARTE_IDENTITE == typePieceIdentite ||
				TypePieceIdentite.AUTRE == typePieceIdentite)
		{
			loadPhoto(pieceIdentiteRectoImage, TypePhoto.PIECE_IDENTITE_RECTO, currentDossier);

			if (TypePieceIdentite.CARTE_IDENTITE == typePieceIdentite)
			{
				loadPhoto(pieceIdentiteVersoImage, TypePhoto.PIECE_IDENTITE_VERSO, currentDossier);
			}
		}
		if (TypePieceIdentite.PASSEPORT == typePieceIdentite)
		{
			loadPhoto(passeportImage, TypePhoto.PHOTO_PASSEPORT, currentDossier);
		}

		if (TypePieceIdentite.PERMIS_CONDUIRE_BIOMETRIE == typePieceIdentite)
		{
			loadPhoto(permisBioRectoImage, TypePhoto.PHOTO_PERMIS_BIO_RECTO, currentDossier);
			loadPhoto(permisBioVersoImage, TypePhoto.PHOTO_PERMIS_BIO_VERSO, currentDossier);
		}

		// Every type other than PERMIS_CONDUIRE also loads both resident-card images. For example,
		// PASSEPORT loads passeportImage plus carteResidentRectoImage and carteResidentVersoImage.
		if (TypePieceIdentite.PERMIS_CONDUIRE == typePieceIdentite)
		{
			loadPhoto(permisConduireImage, TypePhoto.PHOTO_PERMIS_SIMPLE, currentDossier);
		}
		else
		{
			loadPhoto(carteResidentRectoImage, TypePhoto.PHOTO_CARTE_RESIDENT_RECTO, currentDossier);
			loadPhoto(carteResidentVersoImage, TypePhoto.PHOTO_CARTE_RESIDENT_VERSO, currentDossier);
		}

		// Account types are tested in the order PM, RAS, _2TMV. Any other type, such as GP, loads
		// only the common photos above.
		if(currentDossier.getTypeCompte().equals(TypeCompte.PM))
		{
			loadPhoto(certificatResidenceImage, TypePhoto.CERTIFICAT_DE_RESIDENCE_RESP, currentDossier);
			loadPhoto(listeMaterielImage, TypePhoto.LISTE_MATERIELS, currentDossier);
			loadPhoto(planLocalisationImage, TypePhoto.PLAN_DE_LOCALISATION, currentDossier);
			loadPhoto(photoProprietaireImage, TypePhoto.PHOTO_PROPRIETAIRE, currentDossier);
			loadPhoto(nifCifImage, TypePhoto.NIF, currentDossier);
			loadPhoto(statutDocumentNominationImage, TypePhoto.STATUT_DOCUMENT_NOMINATION, currentDossier);
			loadPhoto(casierJudicaireImage, TypePhoto.CASIER_JUDICIAIRE, currentDossier);
			loadPhoto(disponibiliteFondImage, TypePhoto.DISPONIBILITE_FOND, currentDossier);
			loadPhoto(rcsImage, TypePhoto.RCS, currentDossier);
			loadPhoto(cifVersoImage, TypePhoto.CIF_VESRO, currentDossier);
			loadPhoto(ficheSousImage, TypePhoto.FICHE_DE_SOUSCRIPTION, currentDossier);
			loadPhoto(photoPvImage, TypePhoto.PHOTO_DU_POINT_DE_VENTE, currentDossier);
		}
		else if(currentDossier.getTypeCompte().equals(TypeCompte.RAS))
		{
			loadPhoto(ficheEngagementImage, TypePhoto.FICHE_D_ENGAGEMENT, currentDossier);
			loadPhoto(photoRasImage, TypePhoto.PHOTO_DU_RAS, currentDossier);
		}
		else if(currentDossier.getTypeCompte().equals(TypeCompte._2TMV))
		{
			loadPhoto(souscription2tmvImage, TypePhoto.PHOTO_SOUSCRIPTION_2TMV, currentDossier);
			loadPhoto(ficheEngagement2tmvImage, TypePhoto.PHOTO_ENGAGEMENT_2TMV, currentDossier);
		}

		// Once the dossier is past INCOMPLET, disableInputs runs first and the setEnabled(true)
		// calls run after it. That order turns contratImage, and for PM also listeMaterielImage,
		// back on for a NEW_SUBSCRIPTION dossier.
		if ( ! currentDossier.getEtat().equals(EtatDossier.INCOMPLET))
		{
			disableInputs();

			if (currentDossier.getDossierType() == IConstant.NEW_SUBSCRIPTION)
			{
                contratImage.setEnabled(true);

				if (currentDossier.getTypeCompte().equals(TypeCompte.PM))
				{
                    listeMaterielImage.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Works in three passes: the identity-versus-procuration row, then the identity document type,
	 * then the account type. Each pass removes rows and marks required labels. A COMPLEMENT
	 * dossier gets no asterisk anywhere, only row removals.
	 */
	protected void applyDocumentLayout(final Dossier currentDossier, final TypePieceIdentite typePieceIdentite)
	{
		// Keeps either procurationRow or photoIdentiteRow, never both. The photo-identity label is
		// still marked even when its row was removed.
		if(alternateIdentityLayout)
		{
			page2Pane.removeView(photoIdentiteRow);
		}
		else
		{
			page2Pane.removeView(procurationRow);
		}
		if(currentDossier.getDossierType() != IConstant.COMPLEMENT)
		{
			photoIdentiteText.setCompoundDrawablesWithIntrinsicBounds( null, null, asteriskDrawable, null);
			if(currentDossier.getTypeCompte().equals(TypeCompte.GP))
			{
				photoProcurationLabel.setCompoundDrawablesWithIntrinsicBounds( null, null, asteriskDrawable, null);
			}
		}
		// Example: on a GP dossier that is not COMPLEMENT, CARTE_IDENTITE keeps the recto and
		// verso rows and marks both labels, while AUTRE keeps both rows but marks only the recto.
		if(TypePieceIdentite.CARTE_IDENTITE == typePieceIdentite
				|| TypePieceIdentite.AUTRE == typePieceIdentite)
		{
			page2Pane.removeView(passportRow);

			page2Pane.removeView(carteResidentRowRecto);
			page2Pane.removeView(carteResidentRowVerso);

			page2Pane.removeView(permisConduireRow);

			page2Pane.removeView(permisBioRowRecto);
			page2Pane.removeView(permisBioRowVerso);

			if(	(	currentDossier.getTypeCompte().equals(TypeCompte.GP) ||
					currentDossier.getTypeCompte().equals(TypeCompte.RAS) ||
					currentDossier.getTypeCompte().equals(TypeCompte._2TMV))
					&& currentDossier.getDossierType() != IConstant.COMPLEMENT)
			{
				pieceIdentiteRectoText.setCompoundDrawablesWithIntrinsicBounds( null, null, asteriskDrawable, null);
			}

			// Only the national identity card has a mandatory back side
			if(TypePieceIdentite.AUTRE != typePieceIdentite
					&& (	currentDossier.getTypeCompte().equals(TypeCompte.GP) ||
					currentDossier.getTypeCompte().equals(TypeCompte.RAS) ||
					currentDossier.getTypeCompte().equals(TypeCompte._2TMV))
					&& currentDossier.getDossierType() != IConstant.COMPLEMENT)
			{
				pieceIdentiteVersoText.setCompoundDrawablesWithIntrinsicBounds( null, null, asteriskDrawable, null);
			}
		}
		else if(TypePieceIdentite.CARTE_RESIDENT == typePieceIdentite)
		{
			// For a resident card both rows stay, but only the recto label is marked.
			page2Pane.removeView(pieceIdentiteRectoRow);
			page2Pane.removeView(pieceIdentiteVersoRow);

			page2Pane.removeView(passportRow);

			page2Pane.removeView(permisConduireRow);

			page2Pane.removeView(permisBioRowRecto);
			page2Pane.removeView(permisBioRowVerso);

			if((currentDossier.getTypeCompte().equals(TypeCompte.GP) ||
					currentDossier.getTypeCompte().equals(TypeCompte.RAS) ||
					currentDossier.getTypeCompte().equals(TypeCompte._2TMV))
					&& currentDossier.getDossierType() != IConstant.COMPLEMENT)
			{
				carteResidentRectoText.setCompoundDrawablesWithIntrinsicBounds( null, null, asteriskDrawable, null);
			}
		}
		else if (TypePieceIdentite.PERMIS_CONDUIRE_BIOMETRIE == typePieceIdentite)
		{
			// For a biometric permit both the recto and verso labels are marked.
			page2Pane.removeView(pieceIdentiteRectoRow);
			page2Pane.removeView(pieceIdentiteVersoRow);

			page2Pane.removeView(passportRow);

			page2Pane.removeView(permisConduireRow);

			page2Pane.removeView(carteResidentRowRecto);
			page2Pane.removeView(carteResidentRowVerso);

			if((currentDossier.getTypeCompte().equals(TypeCompte.GP) ||
					currentDossier.getTypeCompte().equals(TypeCompte.RAS) ||
					currentDossier.getTypeCompte().equals(TypeCompte._2TMV))
					&& currentDossier.getDossierType() != IConstant.COMPLEMENT)
			{
				permisBioRectoText.setCompoundDrawablesWithIntrinsicBounds( null, null, asteriskDrawable, null);
				permisBioVersoText.setCompoundDrawablesWithIntrinsicBounds( null, null, asteriskDrawable, null);
			}
		}
		else if (TypePieceIdentite.PERMIS_CONDUIRE == typePieceIdentite)
		{
			// For a simple permit a single row remains, the one holding permisConduireImage.
			page2Pane.removeView(pieceIdentiteRectoRow);
			page2Pane.removeView(pieceIdentiteVersoRow);

			page2Pane.removeView(passportRow);

			page2Pane.removeView(permisBioRowRecto);
			page2Pane.removeView(permisBioRowVerso);

			page2Pane.removeView(carteResidentRowRecto);
			page2Pane.removeView(carteResidentRowVerso);

			if((currentDossier.getTypeCompte().equals(TypeCompte.GP) ||
					currentDossier.getTypeCompte().equals(TypeCompte.RAS) ||
					currentDossier.getTypeCompte().equals(TypeCompte._2TMV))
					&& currentDossier.getDossierType() != IConstant.COMPLEMENT)
			{
				permisConduireText.setCompoundDrawablesWithIntrinsicBounds( null, null, asteriskDrawable, null);
			}
		}
		else
		{
			// Catches every type not matched above, including PASSEPORT and a null type.
			// passportRow is the only identity-document row kept.
			page2Pane.removeView(pieceIdentiteRectoRow);
			page2Pane.removeView(pieceIdentiteVersoRow);

			page2Pane.removeView(permisBioRowRecto);
			page2Pane.removeView(permisBioRowVerso);

			page2Pane.removeView(permisConduireRow);

			page2Pane.removeView(carteResidentRowRecto);
			page2Pane.removeView(carteResidentRowVerso);

			if((currentDossier.getTypeCompte().equals(TypeCompte.GP) ||
					currentDossier.getTypeCompte().equals(TypeCompte.RAS) ||
					currentDossier.getTypeCompte().equals(TypeCompte._2TMV))
					&& currentDossier.getDossierType() != IConstant.COMPLEMENT)
			{
				passeportText.setCompoundDrawablesWithIntrinsicBounds( null, null, asteriskDrawable, null);
			}
		}

		// GP keeps the contract row but drops the RAS rows, the PM container, nifCifRow,
		// photoProprietaireRow and both 2TMV rows.
		if(currentDossier.getTypeCompte().equals(TypeCompte.GP))
		{
			if(currentDossier.getDossierType() != IConstant.COMPLEMENT)
			{
				contratText.setCompoundDrawablesWithIntrinsicBounds(null, null, asteriskDrawable, null);
			}
			page2Pane.removeView(ficheEngagementRow);
			page2Pane.removeView(photoRasRow);
			page2Pane.removeView(pmPieceLayout);
			page2Pane.removeView(nifCifRow);
			page2Pane.removeView(photoProprietaireRow);
			page2Pane.removeView(souscription2tmvRow);
			page2Pane.removeView(ficheEngagement2tmvRow);

		}
		else if(currentDossier.getTypeCompte().equals(TypeCompte.PM))
		{
			((ViewManager)disponibiliteFondRow.getParent()).removeView(disponibiliteFondRow);

			// These rows sit inside nested containers, so each is removed through its own parent
			// rather than page2Pane. Each must still be attached when this runs, because a
			// detached view's getParent() is null. NEW_SUBSCRIPTION removes the six rows below
			// and, unless skipStatusRows is set, three more. COMPLEMENT removes only the six; any
			// other dossier type removes neither group.
			if(currentDossier.getDossierType() == IConstant.NEW_SUBSCRIPTION
					|| currentDossier.getDossierType() == IConstant.COMPLEMENT)
			{
				((ViewManager)contratDistributionPage1Row.getParent()).removeView(contratDistributionPage1Row);
				((ViewManager)contratDistributionPage2Row.getParent()).removeView(contratDistributionPage2Row);
				((ViewManager)contratDistributionPage3Row.getParent()).removeView(contratDistributionPage3Row);
				((ViewManager)ficheMarchandRow.getParent()).removeView(ficheMarchandRow);
				((ViewManager)ficheDescriptivePmRow.getParent()).removeView(ficheDescriptivePmRow);
				((ViewManager)declarationHonneurRow.getParent()).removeView(declarationHonneurRow);

				if(!skipStatusRows && currentDossier.getDossierType() == IConstant.NEW_SUBSCRIPTION)
				{
					((ViewManager)statutDocumentNominationRow.getParent()).removeView(statutDocumentNominationRow);
					((ViewManager)casierJudicaireRow.getParent()).removeView(casierJudicaireRow);
					((ViewManager)rcsRow.getParent()).removeView(rcsRow);
				}
			}
			// PM drops the personal identity photo, contract, passport, RAS and 2TMV rows, even if
			// the identity-type pass kept passportRow.
			page2Pane.removeView(ficheEngagementRow);
			page2Pane.removeView(photoRasRow);
			page2Pane.removeView(photoIdentiteRow);
			page2Pane.removeView(contratRow);
			page2Pane.removeView(passportRow);
			page2Pane.removeView(souscription2tmvRow);
			page2Pane.removeView(ficheEngagement2tmvRow);

			// Marks fifteen labels at once, including the identity recto, identity verso and
			// resident recto labels. On a PM dossier these are marked whichever identity type was
			// chosen. The COMPLEMENT test is inside the loop, so a COMPLEMENT dossier loops
			// without marking anything.
			for(TextView text : new TextView[] {
					photoProprietaireLabel,
					nifCifLabel,
					cifVersoLabel,
					ficheSousLabel,
					photoPvLabel,
					statutDocumentNominationLabel,
					casierJudicaireLabel,
					disponibiliteFondLabel,
					rcsLabel,
					certificatResidenceText,
					pieceIdentiteRectoText,
					pieceIdentiteVersoText,
					carteResidentRectoText,
					listeMaterielText,
					planLocalisationText
			})
			{
				if(currentDossier.getDossierType() != IConstant.COMPLEMENT)
				{
					text.setCompoundDrawablesWithIntrinsicBounds(null, null, asteriskDrawable, null);
				}
			}
		}
		else if(currentDossier.getTypeCompte().equals(TypeCompte.RAS))
		{
			// RAS keeps the contract, ficheEngagement and RAS photo rows, and marks the contract
			// and ficheEngagement labels.
			page2Pane.removeView(pmPieceLayout);
			page2Pane.removeView(photoProprietaireRow);
			page2Pane.removeView(nifCifRow);
			page2Pane.removeView(souscription2tmvRow);
			page2Pane.removeView(ficheEngagement2tmvRow);

			if(currentDossier.getDossierType() != IConstant.COMPLEMENT)
			{
				contratText.setCompoundDrawablesWithIntrinsicBounds(null, null, asteriskDrawable, null);
				ficheEngagementText.setCompoundDrawablesWithIntrinsicBounds(null, null, asteriskDrawable, null);
			}
		}
		else if(currentDossier.getTypeCompte().equals(TypeCompte._2TMV))
		{
			// Unlike GP and RAS, _2TMV also drops the contract row, and only its two 2TMV labels
			// are marked.
			page2Pane.removeView(ficheEngagementRow);
			page2Pane.removeView(photoRasRow);
			page2Pane.removeView(pmPieceLayout);
			page2Pane.removeView(nifCifRow);
			page2Pane.removeView(photoProprietaireRow);
			page2Pane.removeView(contratRow);

			if(currentDossier.getDossierType() != IConstant.COMPLEMENT)
			{
				souscription2tmvLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, asteriskDrawable, null);
				ficheEngagement2tmvLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, asteriskDrawable, null);
			}
		}
	}

	/**
	 * Must run before bindClickListeners, which registers a listener on every field set here, and
	 * before displayDossier. It also sets pmPieceLayout, which applyDocumentLayout removes for
	 * non-PM accounts.
	 */
	protected void bindImageViews()
	{
		pmPieceLayout =(LinearLayout)findViewById(R.id.PMpieceImg);
		photoIdentiteImage = (ImageView)findViewById(R.id.photoIdentiteImage);
		pieceIdentiteRectoImage =(ImageView) findViewById(R.id.pieceIdentiteRectoImage);
		pieceIdentiteVersoImage =(ImageView) findViewById(R.id.pieceIdentiteVersoImage);
		passeportImage =(ImageView) findViewById(R.id.passeportImage);
		contratImage =(ImageView) findViewById(R.id.contratImage);
		carteResidentRectoImage =(ImageView) findViewById(R.id.carteResidentRectoImage);
		carteResidentVersoImage =(ImageView) findViewById(R.id.carteResidentVersoImage);
		permisConduireImage =(ImageView) findViewById(R.id.permisConduireImage);
		permisBioRectoImage =(ImageView) findViewById(R.id.permisBioRectoImage);
		permisBioVersoImage =(ImageView) findViewById(R.id.permisBioVersoImage);
		procurationImage = (ImageView)findViewById(R.id.photoProcuration);
		certificatResidenceImage = (ImageView)findViewById(R.id.certificatResidenceImage);
		listeMaterielImage = (ImageView)findViewById(R.id.listeMaterielImage);
		planLocalisationImage = (ImageView)findViewById(R.id.planLocalisationImage);
		photoProprietaireImage = (ImageView)findViewById(R.id.photoProprietaireImage);
		nifCifImage = (ImageView)findViewById(R.id.nifCifImage);
		statutDocumentNominationImage = (ImageView)findViewById(R.id.statutDocumentNominationImage);
		casierJudicaireImage = (ImageView)findViewById(R.id.casierJudicaireImage);
		disponibiliteFondImage = (ImageView)findViewById(R.id.disponibilite_fond_image);
		rcsImage = (ImageView)findViewById(R.id.RCS_image);
		cifVersoImage = (ImageView)findViewById(R.id.cifVersoImage);
		ficheSousImage = (ImageView)findViewById(R.id.ficheSousImage);
		photoPvImage = (ImageView)findViewById(R.id.photoPVImage);
		ficheEngagementImage = (ImageView)findViewById(R.id.ficheEngagementImage);
		photoRasImage = (ImageView)findViewById(R.id.photoRASImage);
		souscription2tmvImage = (ImageView)findViewById(R.id.souscription_2tmv_image);
		ficheEngagement2tmvImage = (ImageView)findViewById(R.id.fiche_engagement_2tmv_image);
	}

	/**
	 * Sets page2Pane and the asterisk drawable, both of which applyDocumentLayout reads.
	 */
	protected void bindPaneAndDrawable()
	{
		page2Pane = (LinearLayout)findViewById(R.id.page2ContentPane);
		asteriskDrawable = getResources().getDrawable(R.drawable.asterisk);
	}

	/**
	 * Builds one listener that finds the tapped view by comparing it with each image field, then
	 * starts a capture of the matching TypePhoto. The listener is then attached to all 27 images.
	 * Every image field must be non-null, because the comparisons and the registration loop
	 * dereference each one.
	 */
	protected void bindClickListeners()
	{
		clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Each image maps to the same TypePhoto that displayDossier loads into it, so a
				// capture refreshes the slot it was started from.
				if(photoIdentiteImage.equals(v))
				{
					startPhotoCapture(TypePhoto.PHOTO_IDENTITE, photoIdentiteImage);
				}
				if(procurationImage.equals(v))
				{
					startPhotoCapture(TypePhoto.PHOTO_PROCURATION, procurationImage);
				}
				
				else if(pieceIdentiteRectoImage.equals(v))
				{
					startPhotoCapture(TypePhoto.PIECE_IDENTITE_RECTO, pieceIdentiteRectoImage);
				}
				else if(pieceIdentiteVersoImage.equals(v))
				{
					startPhotoCapture(TypePhoto.PIECE_IDENTITE_VERSO, pieceIdentiteVersoImage);
				}
				else if(passeportImage.equals(v))
				{
					startPhotoCapture(TypePhoto.PHOTO_PASSEPORT, passeportImage);
				}
				else if(contratImage.equals(v))
				{
					startPhotoCapture(TypePhoto.CONTRAT, contratImage);
				}
				else if(permisConduireImage.equals(v))
				{
					startPhotoCapture(TypePhoto.PHOTO_PERMIS_SIMPLE, permisConduireImage);
				}
				else if(permisBioRectoImage.equals(v))
				{
					startPhotoCapture(TypePhoto.PHOTO_PERMIS_BIO_RECTO, permisBioRectoImage);
				}
				else if(permisBioVersoImage.equals(v))
				{
					startPhotoCapture(TypePhoto.PHOTO_PERMIS_BIO_VERSO, permisBioVersoImage);
				}
				else if(carteResidentRectoImage.equals(v))
				{
					startPhotoCapture(TypePhoto.PHOTO_CARTE_RESIDENT_RECTO, carteResidentRectoImage);
				}
				else if(carteResidentVersoImage.equals(v))
				{
					startPhotoCapture(TypePhoto.PHOTO_CARTE_RESIDENT_VERSO, carteResidentVersoImage);
				}
				else if(certificatResidenceImage.equals(v))
				{
					startPhotoCapture(TypePhoto.CERTIFICAT_DE_RESIDENCE_RESP, certificatResidenceImage);
				}
				else if(listeMaterielImage.equals(v))
				{
					startPhotoCapture(TypePhoto.LISTE_MATERIELS, listeMaterielImage);
				}
				else if(ficheEngagementImage.equals(v))
				{
					startPhotoCapture(TypePhoto.FICHE_D_ENGAGEMENT, ficheEngagementImage);
				}
				else if(photoRasImage.equals(v))
				{
					startPhotoCapture(TypePhoto.PHOTO_DU_RAS, photoRasImage);
				}
				else if(photoProprietaireImage.equals(v))
				{
					startPhotoCapture(TypePhoto.PHOTO_PROPRIETAIRE, photoProprietaireImage);
				}
				else if(nifCifImage.equals(v))
				{
					startPhotoCapture(TypePhoto.NIF, nifCifImage);
				}
				else if(statutDocumentNominationImage.equals(v))
				{
					startPhotoCapture(TypePhoto.STATUT_DOCUMENT_NOMINATION, statutDocumentNominationImage);
				}
				else if(casierJudicaireImage.equals(v))
				{
					startPhotoCapture(TypePhoto.CASIER_JUDICIAIRE, casierJudicaireImage);
				}
				else if(disponibiliteFondImage.equals(v))
				{
					startPhotoCapture(TypePhoto.DISPONIBILITE_FOND, disponibiliteFondImage);
				}
				else if(planLocalisationImage.equals(v))
				{
					startPhotoCapture(TypePhoto.PLAN_DE_LOCALISATION, planLocalisationImage);
				}
				else if(rcsImage.equals(v))
				{
					startPhotoCapture(TypePhoto.RCS, rcsImage);
				}
				else if(cifVersoImage.equals(v))
				{
					startPhotoCapture(TypePhoto.CIF_VESRO, cifVersoImage);
				}
				else if(ficheSousImage.equals(v))
				{
					startPhotoCapture(TypePhoto.FICHE_DE_SOUSCRIPTION, ficheSousImage);
				}
				else if(photoPvImage.equals(v))
				{
					startPhotoCapture(TypePhoto.PHOTO_DU_POINT_DE_VENTE, photoPvImage);
				}
				else if(souscription2tmvImage.equals(v))
				{
					startPhotoCapture(TypePhoto.PHOTO_SOUSCRIPTION_2TMV, souscription2tmvImage);
				}
				else if(ficheEngagement2tmvImage.equals(v))
				{
					startPhotoCapture(TypePhoto.PHOTO_ENGAGEMENT_2TMV, ficheEngagement2tmvImage);
				}
			}
		};

		// One entry per image field. An image added to the class must also be added here and in
		// onClick, or taps on it do nothing.
		for(ImageView iv : new ImageView[] {
				photoIdentiteImage,
				pieceIdentiteRectoImage,
				pieceIdentiteVersoImage,
				passeportImage,
				contratImage,
				permisConduireImage,
				permisBioVersoImage,
				permisBioRectoImage,
				carteResidentRectoImage,
				carteResidentVersoImage,
				procurationImage,
				certificatResidenceImage,
				listeMaterielImage,
				planLocalisationImage,
				ficheEngagementImage,
				photoRasImage,
				photoProprietaireImage,
				nifCifImage,
				statutDocumentNominationImage,
				casierJudicaireImage,
				disponibiliteFondImage,
				rcsImage,
				cifVersoImage,
				ficheSousImage,
				photoPvImage,
				souscription2tmvImage,
				ficheEngagement2tmvImage
		})
		{
			iv.setOnClickListener(clickListener);
		}
	}
	
	/**
	 * Writes nothing back to the dossier. Captured photos reach the screen through the callback
	 * that onActivityResult runs.
	 */
	@Override
	public void updateDossier(final Dossier currentDossier) {}
}
