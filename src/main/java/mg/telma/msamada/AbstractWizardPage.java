/*
 * Base activity for wizard pages that edit the current dossier. onCreate inflates the subclass
 * layout into a ViewStub of a shared template and wires the navigation buttons through the wizard.
 * The page is saved through the wizard on pause or Back, and the dossier is redrawn through
 * displayDossier on resume. The class also runs a cascading location picker of region, district,
 * commune and localite spinners, each headed by a "select" placeholder. Picking a higher level
 * reloads the lists below through the DAOs and clears the lower selections. The spinner and row
 * fields are never assigned here, so subclasses must set them before calling setupSpinners.
 */
package mg.telma.msamada;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.EtatDossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.localisation.Commune;
import mg.telma.msamada.bean.localisation.District;
import mg.telma.msamada.bean.localisation.Localite;
import mg.telma.msamada.bean.localisation.Pays;
import mg.telma.msamada.bean.localisation.Region;
import mg.telma.msamada.bean.photo.TypePhoto;
import mg.telma.msamada.dao.DaoException;
import mg.telma.msamada.util.PhotoUtils;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.DialogService;
import mg.telma.msamada.util.ui.FormattedMessage;

import org.apache.commons.lang3.StringUtils;

/**
 * Parent class of all wizard pages.
 */
public abstract class AbstractWizardPage extends AbstractValidatingActivity
{
	/**
	 * Placeholder commune shown at index 0 of the commune spinner; built in onCreate with a null
	 * id and the localized "select" text.
	 */
	protected Commune selectCommune;
	protected Localite selectLocalite;
	/**
	 * Last view that placeFocus moved focus to.
	 */
	public View focusedView;
	protected Spinner regionSpinner;
	protected Spinner districtSpinner;
	protected Spinner communeSpinner;
	protected Spinner localiteSpinner;
	/*Localisation field*/
	protected TableRow regionRow;
	protected TableRow districtRow;
	protected TableRow communeRow;
	protected TableRow localiteRow;

    /** The resource ID of the layout inflated into the page content stub. */
	private final int layoutResId;
    /** ID of the view holding the page fields */
    private final int contentViewId;

    /**
     * Placeholder region created in onCreate; the listener compares selections against it to
     * ignore the "select" entry.
     */
    protected Region selectRegion;
    
    /**
     * Loaded once in onCreate; it stays null if the DAO call fails.
     */
    protected List<Pays> paysList;
	protected List<Region> regionList;
	
	/**
	 * Copied from the static default when the instance is created; populateSpinner falls back to
	 * the default again if this is null.
	 */
	protected Pays selectedPays = defaultPays;
	/**
	 * User choices, as opposed to the select* placeholders; each one decides which entry
	 * populateSpinner selects and which child list it loads.
	 */
	protected Region selectedRegion;
	protected District selectedDistrict;
	protected Commune selectedCommune;
	protected Localite selectedLocalite;
		
	protected District selectDistrict;
	/**
	 * Child lists start empty so populateSpinner can prepend a placeholder even before any parent
	 * is chosen.
	 */
	protected List<District> districtList = new ArrayList<District>();
	protected List<Commune> communeList = new ArrayList<Commune>();
	protected List<Localite> localiteList  = new ArrayList<Localite>();
	
    /**
     * Set only by touch listeners and cleared in onResume, so selection callbacks caused by
     * setSelection calls do not reload the child lists.
     */
    private boolean regionTouched = false, districtTouched = false;
	
	/**
	 * Shared by all pages; loaded once when the class is initialised. It stays null if the lookup
	 * throws DaoException.
	 */
	public static Pays defaultPays; 
	static {
		try {
			defaultPays = MsaManager.getInstance().getPaysDao().findById(IConstant.ID_MADA_IN_LIST);
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}
    /**
     * Constructs a new activity.
     * @param layoutResId The resource ID of the layout inflated into the page content stub.
     * @param contentViewId The resource ID of the View that holds the page fields.
     * @throws Exception If both layoutResId and contentViewId are 0.
     */
    protected AbstractWizardPage(int layoutResId, int contentViewId) throws Exception
    {
        // A page needs at least one of the two ids.
        if ((layoutResId == 0) && (contentViewId == 0))
        {
            throw new Exception();
        }

        this.layoutResId = layoutResId;
        this.contentViewId = contentViewId;
    }
    
    /**
	 * Implemented by a subclass to update a dossier from the widgets values
	 * @param aDossier dossier to update
	 */
	public abstract void updateDossier(Dossier aDossier);
    
    /**
     * method disabling all components of a given layout
     * @param viewGroup
     */
    private void disableViews(ViewGroup viewGroup)
    {
		// Walks the tree depth first: widget leaves are disabled, and other groups are searched
		// recursively.
		for (int i = 0; i < viewGroup.getChildCount(); i++)
		{
			View view = viewGroup.getChildAt(i);
            if ((view instanceof TextView) ||
                (view instanceof Spinner) ||
                (view instanceof ImageButton) ||
                (view instanceof Button) ||
                (view instanceof ImageView))
            {
                view.setEnabled(false);
            }
            else if (view instanceof ViewGroup)
            {
                disableViews((ViewGroup)view);
            }                
		}
    }

    /**
     * For new subscriptions, a dossier is incomplete if the name is blank, if the first names are
     * blank and the name does not end with a dot, or if the subscriber number is blank. For
     * example, name "ABC." with empty first names passes. Other dossier types only need a
     * subscriber number of at least TAILLE_NUM_ABONNE characters. getNom() is not null when
     * endsWith runs, because the first isBlank test short-circuits.
     */
    public static final boolean isIncomplete(Dossier d, int dossierType) {
		
		if(dossierType == IConstant.NEW_SUBSCRIPTION)
			return StringUtils.isBlank(d.getNom()) ||
		       (StringUtils.isBlank(d.getPrenoms()) && !(d.getNom().endsWith("."))) ||
		       StringUtils.isBlank(d.getNumeroAbonne()) ;
		else 
		{
			String numeroAbonne = d.getNumeroAbonne();
			return StringUtils.isBlank(numeroAbonne) || numeroAbonne.length()<IConstant.TAILLE_NUM_ABONNE;			
		}
		
	}
	
    /**
     * Color alternate rows.
     */
    protected void colorRows() {
        // The two colours are handed to alternateRowColors for the rows under the content view.
        final int colorA = getResources().getColor(R.color.fieldNormalBackground);
        final int colorB = getResources().getColor(R.color.fieldAlternateBackground);
        alternateRowColors(colorA, colorB, (ViewGroup) findViewById(contentViewId));
    }


    
    /**
     * Simply execute the specified action.
     */
    public void executeTask(DialogAction action, int targetIndex, Class<? extends AbstractWizardPage> targetPageClass) {
        // The target index and page class are ignored here; the action runs immediately.
        action.execute();
    }
    
    /**
     * Resets the given spinners so that they only hold their placeholder entry.
     */
    protected void refreshSpinners(Class objects[]) {
    	// Each listed class gets a fresh one-entry list holding only its placeholder. This is used
    	// after a parent change, where the matching selected* field has just been cleared, so the
    	// placeholder ends up selected.
    	for (int i = 0; i < objects.length; i++) {
        	if (objects[i].equals(Commune.class)) {
        		List<Commune>  l = new ArrayList<Commune>();
        		l.add(0, selectCommune);
        		ArrayAdapter<Commune> adapterCommunes = new ArrayAdapter<Commune> (getBaseContext(), R.layout.spinner_item_msa, l);
        		adapterCommunes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		communeSpinner.setAdapter(adapterCommunes);
        		communeSpinner.setSelection(adapterCommunes.getPosition(selectCommune));		
                if(selectedCommune!=null) 
                	communeSpinner.setSelection(adapterCommunes.getPosition(selectedCommune));
                else
        		      communeSpinner.setSelection(adapterCommunes.getPosition(selectCommune));
             }  
        	
        	if (objects[i].equals(Localite.class)) {
            	List<Localite>  l = new ArrayList<Localite>();
            	l.add(0, selectLocalite);
            	ArrayAdapter<Localite> adapterLocalites = new ArrayAdapter<Localite> (getBaseContext(), R.layout.spinner_item_msa , l);
            	adapterLocalites.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	        		
             	localiteSpinner.setAdapter(adapterLocalites);
             	localiteSpinner.setSelection(adapterLocalites.getPosition(selectLocalite));					            		 			
             	if(selectedLocalite != null) 
             		localiteSpinner.setSelection(adapterLocalites.getPosition(selectedLocalite));					            		 				
             	else
             		localiteSpinner.setSelection(adapterLocalites.getPosition(selectLocalite));					            		 							
	        }  
		}         	
    }

	/**
	 * Finishes the given page rather than this one.
	 */
	protected void finishPage(final AbstractWizardPage currentPage) {	
		currentPage.finish();
	}
    
    
	/**
     * Deletes dossier currently on the field after a confirmation dialog.
     * Finishes the page in case of success, shows an error in case of failure.
     */
    public void deleteDossier(AbstractWizardPage currentPage) {
    	final AbstractWizardPage page = currentPage;
        final MsaManager manager = MsaManager.getInstance();
        final Dossier dossier = manager.getDossier();
        final DialogService dialogService = manager.getUiMessenger();        
        
        // Dossiers in EN_ATTENTE or EN_COURS state cannot be deleted; an error is shown and
        // nothing else happens.
        EtatDossier etat = dossier.getEtat();
        
        if (etat == EtatDossier.EN_ATTENTE || etat == EtatDossier.EN_COURS) {
        	dialogService.showErrorList(page, DialogAction.NO_OP, new FormattedMessage(R.string.warning_delete_non_authorized));
            return;
        }
       
        // Cancelling action.
       final DialogAction finishAction = new DialogAction() {            
            @Override
            public void doExecute() {
                page.finish();
            }
        };
        
        // Deleting dossier and still on the page if failed.
        final DialogAction deleteAction = new DialogAction() {    
            @Override
            public void doExecute() {
                // The steps run in this order: DAO delete, clear the manager's current dossier,
                // remove photo files, then finish. A DaoException stops the sequence before the
                // dossier is cleared, so the page stays open and shows the root cause.
                try {
                    getDossierDAO().deleteDossier(dossier);
                    MsaManager.getInstance().setDossier(null);
                    Wizard.deleteAllPhotos(dossier);
                    page.finish();
                } catch (DaoException e) {                    
                    manager.getUiMessenger().showErrorList(page, DialogAction.NO_OP, new FormattedMessage(R.string.error_delete_dossier, getRootCause(e)));
                }
            }
        };


        // Show warning and execute delete action if user press Ok
        dialogService.showYesNo(page, deleteAction, finishAction, dossier.getDossierType()!=IConstant.NEW_SUBSCRIPTION? R.string.warning_deleting_dossier_complement:R.string.warning_deleting_dossier);
    }
    

            
    /**
     * Disable all inputs except navigation buttons.
     */
    protected void disableInputs() {
        // Only the content view subtree is walked, so views elsewhere in the template, such as
        // navigation buttons, keep their state.
        disableViews((ViewGroup) findViewById(contentViewId));
    }

    /**
     * If <code>errors</code> is not empty, show it and returns <code>true</code>.
     * @param errors List of messages (maybe empty).
     * @return <code>true</code> if any error else <code>false</code>
     */
    protected boolean showErrors(List<FormattedMessage> errors) {
        if (!errors.isEmpty()) {
            // A null action is passed, so dismissing the dialog triggers nothing further.
            getDialogManager().showErrorList(
            		this, null, errors.toArray(new FormattedMessage[errors.size()]));
            return true;
        }
        return false;
    }

    /**
     * A shortcut to obtain current dossier.
     *
     * @return Current dossier on the field.
     */
    protected final Dossier getCurrentDossier() {
        return MsaManager.getInstance().getDossier();
    }

    
    /**
     * Fills the spinners top-down so each level can read the selection of its parent. Listeners
     * are attached only after filling, so the initial adapters do not start a reload.
     */
    protected void setupSpinners() throws DaoException {
   	 populateSpinner(Pays.class);
	 populateSpinner(Region.class);
	 populateSpinner(District.class);
	 populateSpinner(Commune.class);
	 populateSpinner(Localite.class);
	    
	 // The listeners return false so that the spinner still handles the touch and opens its
	 // drop-down.
	 regionSpinner.setOnTouchListener(new View.OnTouchListener() {
		  
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				regionTouched = true;
				return false;
			}
	 });

	  
	 districtSpinner.setOnTouchListener(new View.OnTouchListener() {
		   
	       @Override
	       public boolean onTouch(View v, MotionEvent event) {
	    	   districtTouched = true;
	       	return false;
	       }
	 });
	 
	  regionSpinner.setOnItemSelectedListener(itemSelectedListener);
	  districtSpinner.setOnItemSelectedListener(itemSelectedListener);

	  communeSpinner.setOnItemSelectedListener(itemSelectedListener);

	  localiteSpinner.setOnItemSelectedListener(itemSelectedListener);
	 }

    /**
     * One listener serves all four spinners and branches on the parent's id. Choosing the
     * placeholder of any level is ignored.
     */
    private final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
    	@Override
    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    		
            if ((parent.getId() == regionSpinner.getId()))  {
                if (!regionSpinner.getSelectedItem().equals(selectRegion)) {
        			// Without a real touch, for example when displayDossier restores a saved
        			// region, the dependent lists are left as they are.
        			if (regionTouched) {
        	        	selectedRegion = ((Region)regionSpinner.getSelectedItem());  
        	        	try {
        	        		// The district list is reloaded for the new region, while commune and
        	        		// localite fall back to placeholder-only lists until a district is
        	        		// picked.
        	        		selectedDistrict = null; // reset current selection of Commune and Localite otherwise we are going to have a mismatch 
        	                selectedCommune = null;
        	                selectedLocalite = null;
        					districtList = MsaManager.getInstance().getDistrictDao().findByRegion(selectedRegion);
        					
        					populateSpinner(District.class);	
        					@SuppressWarnings("rawtypes")
							Class objects[] = {Commune.class, Localite.class};
        				  	refreshSpinners(objects);
        				} catch (DaoException e) {
        					e.printStackTrace();
        				}
        	        }
        			
                	// Focus leaves any text field so the spinner that was just used receives it.
                	View formView = getCurrentFocus();

                	if(formView == findViewById(R.id.numAbonneEditText)) {
                		formView.clearFocus();
                		if(formView == findViewById(R.id.nomEditText)) {
                			formView.clearFocus();                		
                			formView = findViewById(R.id.prenomEditText);
                		}
                	}
                    placeFocus(regionSpinner);
                 }
              }
            
            if ((parent.getId() == districtSpinner.getId()))  {
                if (!districtSpinner.getSelectedItem().equals(selectDistrict)) {
        			// Same pattern as the region branch, one level down: the communes of the new
        			// district are loaded, and the localites shrink to the placeholder.
        			if (districtTouched) {
        	        	selectedDistrict = ((District)districtSpinner.getSelectedItem()); 
        	        	try {
        	                selectedCommune = null;
        	                selectedLocalite = null;
        					communeList = MsaManager.getInstance().getCommuneDao().findByDistrict(selectedDistrict);
        					
        					populateSpinner(Commune.class);	
        					@SuppressWarnings("rawtypes")
							Class objects[] = {Localite.class};
        				  	refreshSpinners(objects);
        				} catch (DaoException e) {
        					e.printStackTrace();
        				}
        	        }
                	
                
                    placeFocus(districtSpinner);
                }
              }

       
            // Communes have no touch guard: any real commune selection, including one set
            // programmatically, reloads the localites through populateSpinner. This is how a
            // restored commune shows its localites.
            if (parent.getId() == communeSpinner.getId()) {
            	if (!communeSpinner.getSelectedItem().equals(selectCommune)) {
            		// Another commune drops the localite chosen in the previous one.
            		if (!communeSpinner.getSelectedItem().equals(selectedCommune)) selectedLocalite = null;
            		selectedCommune = ((Commune)communeSpinner.getSelectedItem());
    				
            		try {
                		localiteList = MsaManager.getInstance().getLocaliteDao().findByCommune(selectedCommune);
      					populateSpinner(Localite.class);
    			    } catch (DaoException e) {
    					
    					e.printStackTrace();
    				}
                	
            	
            	
                    placeFocus(communeSpinner);
                }
               
             }            	
              
              // A localite has no children, so selecting one only records it and moves focus.
              if (parent.getId() == localiteSpinner.getId())  {
            	  if (!localiteSpinner.getSelectedItem().equals(selectLocalite)) {
                      selectedLocalite = ((Localite)localiteSpinner.getSelectedItem());
            	      placeFocus(localiteSpinner);
                      
                  }
                
             }
        }

          public void onNothingSelected(AdapterView<?> parent) {
              // do nothing
          }
      };
    
  
    

    
    /**
     * Hands the Back hardware button over to the wizard.
     */
    @Override
    public final void onBackPressed() {
        // Declared final so that Back always saves through the wizard and exits.
        getWizard().saveAndExit(this);
    }
    
    /**
     * Builds view using a {@link ViewStub}.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The template must be set before the stub lookup, and the stub must be inflated before
        // setupNavButtons, so the page fields exist when the wizard configures the page.
        setContentView(R.layout.wizard_page_template);
        final ViewStub contentStub = (ViewStub)findViewById(R.id.pageContent);
        contentStub.setLayoutResource(layoutResId);
        contentStub.inflate();
        getWizard().setupNavButtons(this);
        // Placeholders carry null ids and the localized "select" label; they are created per page,
        // so equality checks compare against this page's instances.
        selectRegion = new Region(null, getApplication().getResources().getString(R.string.select));            
        selectDistrict = new District(null, getApplication().getResources().getString(R.string.select), null);            
        selectCommune = new Commune(null, getApplication().getResources().getString(R.string.select), null);            
        selectLocalite = new Localite(null, getApplication().getResources().getString(R.string.select), null);            
        
        try {
            // Only countries and regions are loaded up front; districts, communes and localites
            // are fetched on demand for the selected parent.
            paysList = MsaManager.getInstance().getPaysDao().findAll();
            regionList = MsaManager.getInstance().getRegionDao().findAll();
		} catch (DaoException e) {

			e.printStackTrace();
		}
    }
    
    /**
     * Saves the current page through the wizard. Called by Android when a switch to another activity happen.
     */
    @Override
    protected void onPause() {
           	super.onPause();
    		log.debug("onPause");
    		// Runs on every switch away from the activity, so the wizard persists field values
    		// even without an explicit navigation.
    		getWizard().saveCurrentPage(this);    		    		
    }
    
    /**
     * Resumes information about dossier from field.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	// Flags are cleared before displayDossier, so selections restored from the dossier do not
    	// count as user changes.
    	regionTouched = false;
        districtTouched = false;
    	log.debug("onResume");
        final Dossier dossier = getCurrentDossier();
        if (dossier != null) {
        	displayDossier(dossier);
        } 
    }

       
    /**
	 * 
	 * @param aView 
	 *            view to place focus on
	 */
	public void placeFocus(final View aView) {
		// Nothing happens when no view currently has focus, so the first interaction on a page
		// does not steal focus.
		final View formView = getCurrentFocus();
		if (formView != null) {
			formView.clearFocus();
			// Spinners are not focusable in touch mode by default; enabling it lets requestFocus
			// succeed.
			aView.setFocusableInTouchMode(true);
			focusedView = aView;
			aView.requestFocus();
		}
	}

    protected void loadRotatedBitmap(File photoFile, int degrees, ImageView imageView) {
       Bitmap photoBitmap=null;
	  	   // The file is decoded at full size with default options.
	  	   BitmapFactory.Options options = new BitmapFactory.Options();
	  	   if (photoFile == null)
	  		   return;
  	
	       photoBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
	       
	       // The rotated copy is built with filtering enabled, and the source bitmap is recycled
	       // only after that copy exists. For example, a 640x480 photo with degrees 90 becomes
	       // 480x640; with degrees 0 the decoded bitmap is used as is.
	       if (degrees != 0 && photoBitmap != null) {
	 		  Matrix matrix = new Matrix();
	 		  matrix.postRotate(degrees);
	 		  
	 		  Bitmap rotatedBitmap = Bitmap.createBitmap(photoBitmap,0,0, photoBitmap.getWidth(),photoBitmap.getHeight(),matrix,true);
	 		  photoBitmap.recycle();
	 		  photoBitmap = rotatedBitmap;
		  	}  
	        // If decoding fails, the image view keeps whatever it showed before.
	        if (photoBitmap != null)
	            imageView.setImageBitmap(photoBitmap);
    }
    
    protected final void showPhoto(ImageView imageView, TypePhoto typePhoto, Dossier dossier, int degrees) {
   	
		if (dossier != null) {
			// The file is located from the dossier and the photo type's file-name suffix; a null
			// dossier shows nothing.
			File photoFile = PhotoUtils.getExistingPhotoFile(dossier, typePhoto
					.getFileNameSuffix());
			loadRotatedBitmap(photoFile, degrees, imageView);

		}
	}


    /**
      * Implemented by a subclass to populate widgets from a dossier instance
      * @param aDossier dossier to display
      */
	public abstract void displayDossier(Dossier aDossier);
     
     
	/**
	 * Builds the adapter for one level. The list field for that level is changed in place, because
	 * the placeholder is inserted at index 0 on each call. The entry selected is the selected*
	 * value when set, otherwise the placeholder.
	 */
	protected void populateSpinner(@SuppressWarnings("rawtypes") Class classObject) throws DaoException {
    	//Pays 
         if(classObject.equals(Pays.class)) {
        	 ArrayAdapter<Pays> adapterPays = new ArrayAdapter<Pays> (getBaseContext(), R.layout.spinner_item_msa, paysList);
        	 adapterPays.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
        	 // The Pays branch only decides row visibility: the location rows are shown when the
        	 // country is the default and hidden otherwise.
        	 if(selectedPays == null)
        		 selectedPays = defaultPays;
        	 
        	 if(selectedPays.equals(defaultPays)) {
        		 setRowsVisibility(View.VISIBLE);
        	 }
        	 else
        		 setRowsVisibility(View.GONE);
        }
         
         //Region
         if(classObject.equals(Region.class)) {
        	// Region is the only level whose list is not reloaded here; it reuses the list loaded
        	// in onCreate.
        	if (regionList.size() == 0) {
        	    	 regionList.add(0, selectRegion);
        	     }
        	     else
        	    	 regionList.add(0, selectRegion); 

        	ArrayAdapter<Region> adapterRegions = new ArrayAdapter<Region> (getBaseContext(), R.layout.spinner_item_msa, regionList);
        	adapterRegions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	        		
         	regionSpinner.setAdapter(adapterRegions);
         	
         	
            if(selectedRegion != null) 
            	regionSpinner.setSelection(adapterRegions.getPosition(selectedRegion));					            		 			
            else
      		     regionSpinner.setSelection(adapterRegions.getPosition(selectRegion));					            		 
         }
         
         //District
         if(classObject.equals(District.class)) {
         	// With no region chosen, the existing list is kept, initially empty, so the spinner
         	// holds just the placeholder at index 0.
         	if (selectedRegion != null)
                districtList = MsaManager.getInstance().getDistrictDao().findByRegion(selectedRegion);
            
             districtList.add(0, selectDistrict);

        	ArrayAdapter<District> adapterDistricts = new ArrayAdapter<District> (getBaseContext(), R.layout.spinner_item_msa, districtList);
        	adapterDistricts.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	        	
        	districtSpinner.setAdapter(adapterDistricts);
              if(selectedDistrict != null) 
            	  districtSpinner.setSelection(adapterDistricts.getPosition(selectedDistrict));					            		 
              else
        		      districtSpinner.setSelection(adapterDistricts.getPosition(selectDistrict));					            		 
         }
         
         
         
         //Commune
         if(classObject.equals(Commune.class)) {
         	// Reloads the communes of the chosen district before adding the placeholder. With no
         	// district chosen, the existing list is kept, initially empty.
         	if (selectedDistrict != null)
                communeList = MsaManager.getInstance().getCommuneDao().findByDistrict(selectedDistrict);
            communeList.add(0, selectCommune);

        	ArrayAdapter<Commune> adapterCommunes = new ArrayAdapter<Commune> (getBaseContext(), R.layout.spinner_item_msa, communeList);
        	adapterCommunes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	communeSpinner.setAdapter(adapterCommunes);
        	// The placeholder is selected first, then the saved commune if there is one.
        	communeSpinner.setSelection(adapterCommunes.getPosition(selectCommune));		
              if(selectedCommune!=null) 
            	  communeSpinner.setSelection(adapterCommunes.getPosition(selectedCommune));
              else
      		      communeSpinner.setSelection(adapterCommunes.getPosition(selectCommune));	
         }       
         
         //Localite
         if(classObject.equals(Localite.class)) {
         	// Like the commune branch: the localites of the selected commune are fetched, and
         	// otherwise the current list receives the placeholder.
         	if (selectedCommune != null)
                localiteList = MsaManager.getInstance().getLocaliteDao().findByCommune(selectedCommune);
            localiteList.add(0, selectLocalite);

        	ArrayAdapter<Localite> adapterLocalites = new ArrayAdapter<Localite> (getBaseContext(), R.layout.spinner_item_msa, localiteList);
        	adapterLocalites.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	localiteSpinner.setAdapter(adapterLocalites);
        
          if(selectedLocalite != null) 
          	localiteSpinner.setSelection(adapterLocalites.getPosition(selectedLocalite));					            		 			
          else
    		     localiteSpinner.setSelection(adapterLocalites.getPosition(selectLocalite));					            		 
         }      
         
    }
    
    
    /**
	 * Sets the visibility on elements of the localisation
	 * 
	 * @param visibility
	 */
	public void setRowsVisibility(int visibility) {

		// Nothing changes unless all four rows have been assigned by the subclass.
		if (regionRow != null && communeRow != null && districtRow != null
				&& localiteRow != null) {
			
			regionRow.setVisibility(visibility);
			districtRow.setVisibility(visibility);
			communeRow.setVisibility(visibility);
			localiteRow.setVisibility(visibility);
			colorRows(); // re-apply alternate row colors
		}

	}
		
}
