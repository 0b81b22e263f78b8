/*
 * Runs the camera screen that captures one document or portrait photo for a dossier and stores it
 * as a compressed JPEG in the app's files directory. onCreate reads the photo type suffix, dossier
 * id and target size, then setupPreview builds a PhotoPreview whose event enables or hides the
 * flash controls. The capture button applies the chosen flash mode and takes a picture.
 * savePhotoBytes rotates, scales and compresses the picture into tempPhotoFile, and
 * PhotoPreviewValidation then shows it to the user. On acceptance, onActivityResult renames it to
 * a dossier-based name and records the path; on rejection, it deletes the file and rebuilds the
 * preview.
 */
package mg.telma.msamada;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mg.telma.msamada.activity.PhotoPreviewValidation;
import mg.telma.msamada.bean.Dossier;
import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.bean.photo.TypePhoto;
import mg.telma.msamada.util.OnOffAuto;
import mg.telma.msamada.util.PhotoUtils;

import org.joda.time.LocalDateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotoActivity extends AbstractMVolaActivity {
	private static final Logger logger = LoggerFactory
			.getLogger(PhotoActivity.class);
	private PhotoPreview preview;
	/**
	 * Photo type suffix received as a parameter. It picks the overlay, the size and byte limits in
	 * savePhotoBytes, and the file names; it is "null" when the parameter is absent.
	 */
	private String fileNameSuffix;
	/**
	 * Dossier id received as a parameter, -1 when absent. It becomes the leading part of every
	 * file name built by buildPhotoFile.
	 */
	private Integer dossierId;
	/**
	 * Target picture size passed to PhotoPreview. savePhotoBytes also compares it with the decoded
	 * bitmap to detect swapped dimensions.
	 */
	private int targetWidth;
	private int targetHeight;
	private Button takePhotoButton;
	private Spinner flashSpinner;
	private ImageView flashModeIcon;
	private FrameLayout previewContainer;
	/**
	 * Set by the preview listener. When false, the capture click leaves the camera's flash
	 * parameters untouched.
	 */
	private boolean flashAvailable = false;
	private View rectangleView;
	private LinearLayout rectangleLayout;
	/**
	 * Written by savePhotoBytes and read after the validation screen returns, either to rename it
	 * or to delete it.
	 */
	private File tempPhotoFile;
	private boolean saving = false;

	/**
	 * Shows the off icon for OFF, for any other unlisted mode, and when no spinner item is
	 * selected.
	 */
	private void updateFlashIcon() {
		int resource = R.drawable.flash_mode_off;
		OnOffAuto flashMode = getFlashModeFromSpinner(flashSpinner);
		if (flashMode != null) {
			switch (flashMode) {
			case AUTO:
				resource = R.drawable.flash_mode_auto;
				break;
			case ON:
				resource = R.drawable.flash_mode_on;
				break;
			default:
				break;
			}
		}
		// change icon of flash mode
		flashModeIcon.setImageDrawable(getResources().getDrawable(resource));
	}

	/**
	 * Builds "<num>_<version>_<time>_<type>_<nom>" for the RAS, 2TMV and PM account types. For
	 * example, with type RAS and nom "contrat" the result ends in "_RAS_contratGP", while any
	 * other account type yields nom alone.
	 */
	private String buildFileName(Dossier dossier, String nom) {
		StringBuilder sb = new StringBuilder();
		String version = MSAMadaApplication.getVersion();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE);
		String time = "";
		
		// A resent dossier is stamped with the current time; any other dossier uses its creation
		// date. Both are formatted as fourteen digits, yyyyMMddHHmmss.
		if("RESEND_NS_".equals(dossier.getModeEnvoi())){
			time = LocalDateTime.now().toString("yyyyMMddHHmmss");
		}else{
			time = simpleDateFormat.format(dossier.getDateCreation());
		}
		
		String num = dossier.getNumeroAbonne();
		
		// RAS and PM append "GP" to the contract name; 2TMV never does. The three prefixes are
		// otherwise identical.
		switch (dossier.getTypeCompte().getNom()) {
		case "RAS":

			sb.append(num);
			sb.append("_");
			sb.append(version);
			sb.append("_");
			sb.append(time);
			sb.append("_");
			sb.append(dossier.getTypeCompte().getNom());
			sb.append("_");
			sb.append(nom);
			
			if (nom.equals("contrat")){
				sb.append("GP");
			}	
			
			break;

		case "2TMV":
			sb.append(num);
			sb.append("_");
			sb.append(version);
			sb.append("_");
			sb.append(time);
			sb.append("_");
			sb.append(dossier.getTypeCompte().getNom());
			sb.append("_");
			sb.append(nom);
			break;

		case "PM":
			sb.append(num);
			sb.append("_");
			sb.append(version);
			sb.append("_");
			sb.append(time);
			sb.append("_");
			sb.append(dossier.getTypeCompte().getNom());
			sb.append("_");
			sb.append(nom);
			
			if (nom.equals("contrat")){
				sb.append("GP");
			}	
			
			break;
		// For unknown account types, only the photo type is kept, so the final file becomes
		// "<id>_<nom>.jpg".
		default:
			sb.append(nom);
			break;
		}
		return sb.toString();

	}

	/**
	 * Suppression du fichier
	 */
	private void deleteFile(File fichier) {
		if (fichier != null && fichier.exists()) {
			fichier.delete();
		}
	}

	/**
	 * Returns the flash mode selected in the spinner, or <code>null</code>
	 * when nothing is selected
	 */
	private static OnOffAuto getFlashModeFromSpinner(Spinner spinner) {
		OnOffAuto mode = null;
		// The position equals the enum ordinal because populateFlashSpinner adds labels in enum
		// constant order. A negative position (nothing selected) yields null.
		int position = spinner.getSelectedItemPosition();
		if (position >= 0) {
			mode = OnOffAuto.values()[position];
		}
		return mode;
	}

	/**
	 * Retrieve the file in which a photo of type does contains
	 */
	public static File getPhotoFile(Context context, TypePhoto typePhoto,
			Integer dossierId) {
		String typePhotoString = typePhoto.getFileNameSuffix();
		return buildPhotoFile(context, typePhotoString, dossierId, false);
	}

	/**
	 * Method to factor the building of photo file name and building of the file
	 * based on that
	 */
	private static File buildPhotoFile(Context context, String typePhotoString,
			Integer dossierId, boolean appendTmpExtension) {
		// A null dossier id gives names such as "NULL_<suffix>.jpg". With id 42 and the tmp flag
		// set, the name is "42_<suffix>.jpg.tmp".
		String id = "NULL";
		if (dossierId != null) {
			id = Integer.toString(dossierId);
		}
		String fileName = new StringBuilder(id).append("_")
				.append(typePhotoString).append(".jpg").toString();
		if (appendTmpExtension) {
			fileName += ".tmp";
		}
		return new File(context.getFilesDir(), fileName);
	}

	/**
	 * Retrieve the file containing photo of type if it exists. If not
	 * <code>null</code> is returned
	 */
	public static File getExistingPhotoFile(Context context,
			TypePhoto typePhoto, Integer dossierId) {
		// Uses the same name as getPhotoFile, without the tmp extension, so only a saved
		// final-style photo is found.
		File result = getPhotoFile(context, typePhoto, dossierId);
		if (!result.exists()) {
			result = null;
		}
		return result;
	}

	/**
	 * Populate flash spinner with available values. Should be called after the
	 * preview is completly initialized
	 */
	private void populateFlashSpinner() {
		List<String> labels = new ArrayList<String>(10);
		// Label order must match OnOffAuto ordinals, since getFlashModeFromSpinner and the saved
		// preference both index by position.
		for (OnOffAuto flash : OnOffAuto.class.getEnumConstants()) {
			labels.add(flash.getLabel());
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, labels);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		flashSpinner.setAdapter(spinnerArrayAdapter);
	}

	/**
	 * Initialize all component related to preview including layout
	 */
	private void setupPreview(int pictureWidth, int pictureHeight) {
		// Create our Preview view and add it to the preview container.
		if (previewContainer.getChildCount() > 0) {
			// Clears the previous preview when the method is called again after a rejected photo,
			// so only one camera view is attached.
			previewContainer.removeAllViews();
		}
		preview = new PhotoPreview(this, getDialogManager(), pictureWidth,
				pictureHeight);
		previewContainer.addView(preview);

		// A framing rectangle is overlaid only for owner and identity photos.
		if (fileNameSuffix.equals(TypePhoto.PHOTO_PROPRIETAIRE
				.getFileNameSuffix())
				|| fileNameSuffix.equals(TypePhoto.PHOTO_IDENTITE
						.getFileNameSuffix())) {
			previewContainer.addView(rectangleView);
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	         int width = displaymetrics.widthPixels;
	         
	         int height = displaymetrics.heightPixels;
	         
	         ViewGroup.LayoutParams layoutParams = rectangleLayout.getLayoutParams();
	         
	         Log.e("width", "w : " + width);
	         
	         Log.e("height", "h : " + height);
					 
             // The rectangle is sized relative to the display; a 1080×1920 screen gives a 756×960
             // frame.
             layoutParams.width = (int) (width * 0.7);
   	         layoutParams.height = (int) (height * 0.5);
   	         	 
   	         rectangleLayout.setLayoutParams(layoutParams);
	
             
		}

		
		preview.addListener(new PhotoPreview.PreviewListener() {

			@Override
			public void onPreviewEvent(PhotoPreview.PreviewEvent event) {
				// Flash counts as available if the device declares the feature, or if the opened
				// camera reports a non-empty current flash mode.
				boolean featureAvailable = getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA_FLASH);
				if (!featureAvailable && preview.getCamera() != null) {
					Camera.Parameters params = preview.getCamera()
							.getParameters();
					featureAvailable = !TextUtils.isEmpty(params
							.getFlashMode());
				}
				flashAvailable = featureAvailable;
				// The spinner is filled and restored only here, after the camera is ready, which
				// is the condition populateFlashSpinner requires.
				if (flashAvailable) {
					// Align take photo button on the left
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					takePhotoButton.setLayoutParams(params);

					populateFlashSpinner();
					restoreFlashMode();

				} else {
					flashModeIcon.setVisibility(View.INVISIBLE);
					flashSpinner.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Restore flash mode saved
	 */
	private void restoreFlashMode() {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		// Position 0 is the first OnOffAuto constant, used on first launch and whenever
		// saveFlashMode found no selection.
		int defaultValue = 0;
		int position = preferences.getInt("flash_mode_preference",
				defaultValue);
		flashSpinner.setSelection(position, true);
		updateFlashIcon();
	}

	/**
	 * Save flash mode to be able to restore it later
	 */
	private void saveFlashMode() {
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		OnOffAuto flashMode = getFlashModeFromSpinner(flashSpinner);
		if (flashMode != null) {
			// The ordinal is stored so it can be fed straight back to setSelection in
			// restoreFlashMode.
			editor.putInt("flash_mode_preference", flashMode.ordinal());
		} else {
			editor.putInt("flash_mode_preference", 0);
		}
		editor.commit();
	}

	private boolean saveCapturedPhoto(File source) {
		boolean saved = true;
		try {
			Dossier dossier = MsaManager.getInstance().getDossier();
			String path = PhotoUtils.getPhotoPath(dossier, fileNameSuffix);
			File previousPhoto = new File(path);
			// Removes the photo previously recorded for this dossier and type before the new one
			// replaces it.
			if (previousPhoto.exists() && previousPhoto.isFile()) {
				previousPhoto.delete();
			}
			
			
			// The final name is "<dossierId>_" followed by buildFileName's result and ".jpg",
			// placed in getFilesDir beside the temporary file.
			File calculateFileName = buildPhotoFile(this,
					buildFileName(dossier, fileNameSuffix), dossierId, false);

			String imagePath = calculateFileName.getAbsolutePath();

			if (calculateFileName.exists()) {
				saved = calculateFileName.delete();
			}

			// saved becomes false if the old file could not be deleted or the rename fails.
			saved &= source.renameTo(calculateFileName);

			// After this line, the finally block deletes the temporary file only when an exception
			// occurred before this point.
			source = null;

			// Need to set path again since file name has changed
			PhotoUtils.setPhotoPath(dossier, fileNameSuffix, imagePath);

		} catch (Exception ex) {
			// Any failure, including a missing dossier, is only logged, and the method returns the
			// current value of saved.
			logger.error("Dossier In trouvable {}", dossierId);
		} finally {
			deleteFile(source);
		}

		return saved;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from the validation screen keeps the photo and closes this screen with
		// RESULT_OK. Any other result discards the temporary file and lets the user shoot again.
		if (resultCode == RESULT_OK) {
			saveCapturedPhoto(tempPhotoFile);
			setResult(RESULT_OK, new Intent());
			finish();
		} else {
			deleteFile(tempPhotoFile);
			// A fresh PhotoPreview replaces the old one, and the button disabled by the capture
			// click is re-enabled.
			setupPreview(targetWidth, targetHeight);
			Log.d("PHOTOACTIVITY", "resultCode: " + resultCode);
			takePhotoButton.setEnabled(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.preview);

		// Each parameter is read through getStringParameter/getIntParameter, falling back to
		// "null" or -1.
		fileNameSuffix = getStringParameter(savedInstanceState,
				"FILE_NAME_SUFFIX_PARAM", "null");
		dossierId = getIntParameter(savedInstanceState, "DOSSIER_ID_PARAM", -1);
		targetWidth = getIntParameter(savedInstanceState, "TARGET_WIDTH_PARAM",
				-1);
		targetHeight = getIntParameter(savedInstanceState,
				"TARGET_HEIGHT_PARAM", -1);

		previewContainer = (FrameLayout) findViewById(R.id.preview);

		rectangleView = findViewById(R.id.rectangle);

		rectangleLayout = (LinearLayout) findViewById(R.id.rectangle);

		// setupPreview runs before the flash views and the capture button are looked up; its
		// listener reads those fields only when a preview event fires.
		setupPreview(targetWidth, targetHeight);

		// Flash management
		flashModeIcon = (ImageView) findViewById(R.id.flashModeIcon);
		flashSpinner = (Spinner) findViewById(R.id.flashSettings);
		flashSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Every selection change updates the icon and persists the choice,
						// including the selection made by restoreFlashMode.
						updateFlashIcon();
						saveFlashMode();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						// Do nothing
					}
				});

		// Save photo management
		Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				if (data != null) {
					// Manage preview when saved
					if (savePhotoBytes(data, 100, targetWidth, targetHeight)) {

						Intent intent = new Intent(PhotoActivity.this,
								PhotoPreviewValidation.class);

						intent.putExtra("photo_preview_validation_param", 1);
						intent.putExtra("photo_fullpath_param",
								tempPhotoFile.getAbsolutePath());

						startActivityForResult(intent, 0);
					}
				}
			}
		};

		takePhotoButton = (Button) findViewById(R.id.takePhotoButton);
		takePhotoButton.setEnabled(true);
		takePhotoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Disabled to block a second capture while a picture is being processed or
				// validated.
				takePhotoButton.setEnabled(false);
				Camera camera = preview.getCamera();
				// The selected mode is mapped to the camera's flash constants; null or OFF maps to
				// FLASH_MODE_OFF.
				if (flashAvailable) {
					Camera.Parameters parameters = camera.getParameters();
					OnOffAuto flashMode = getFlashModeFromSpinner(flashSpinner);
					String flashModeStr = Camera.Parameters.FLASH_MODE_OFF;
					if (flashMode != null) {
						switch (flashMode) {
						case AUTO:
							flashModeStr = Camera.Parameters.FLASH_MODE_AUTO;
							break;
						case ON:
							flashModeStr = Camera.Parameters.FLASH_MODE_ON;
							break;
						default:
							break;
						}
					}
					parameters.setFlashMode(flashModeStr);
					camera.setParameters(parameters);
				}
				// The third argument is the JPEG callback, so pictureCallback receives the
				// compressed image bytes.
				camera.takePicture(null, null, pictureCallback);
			}
		});
	}

	/**
	 * Decodes the captured picture, turns it to portrait, scales it down and
	 * compresses it into the temporary photo file
	 */
	public boolean savePhotoBytes(byte[] data, int options, int width,
			int height) {

		Bitmap bt = null;
		FileOutputStream out = null;
		boolean result = true;
		try {
			Dossier dossier = MsaManager.getInstance().getDossier();
			// The temporary name is "<id>_<suffix>.jpg.tmp", so it never clashes with the final
			// name built in saveCapturedPhoto.
			tempPhotoFile = buildPhotoFile(this, fileNameSuffix, dossierId,
					true);

			Log.d("PhotoActivity",
					"nom du fichier avant: " + tempPhotoFile.getAbsolutePath());

			int sampleSize = 1;

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 1 decodes the picture at full resolution before any scaling below.
			opts.inSampleSize = sampleSize;

			opts.outHeight = height;
			opts.outWidth = width;
			opts.inScaled = false;
			Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

			// When the decoded bitmap has the target's dimensions swapped, it is first turned by
			// -90 degrees.
			if(width == decoded.getHeight() && height == decoded.getWidth())
			{
				Matrix matrix = new Matrix();
				matrix.postRotate(-90);
				
				Bitmap tempImage1 = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
				
				decoded.recycle();
				
			    decoded = tempImage1;
			}

			// Any landscape bitmap is then turned 90 degrees, so bt is always portrait or square
			// before scaling.
			if(decoded.getHeight() < decoded.getWidth()){
				Matrix matrix = new Matrix();
				
				matrix.postRotate(90);	
				
				bt = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        	}else{
        		bt = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight());
        	}

			// Compression
			double compression = 1;

			// Writes by file name into the app's private files directory, the same folder as
			// tempPhotoFile.
			out = openFileOutput(tempPhotoFile.getName(), MODE_PRIVATE);

			// PM contract photos get larger limits than other photos: about 700×1000 pixels and
			// 500 KiB.
			if (dossier.getTypeCompte().equals(TypeCompte.PM)
					&& fileNameSuffix.contains("contrat")) {
				// The factor drops by 0.01 while both sides exceed the limits. It stops once
				// either side fits, so the other side may stay larger than its limit.
				while (compression * bt.getWidth() > 700
						&& compression * bt.getHeight() > 1000) {
					compression -= 0.01;
				}

				bt = Bitmap.createScaledBitmap(bt,
						(int) (compression * bt.getWidth()),
						(int) (compression * bt.getHeight()), true);

				// The first write uses the configured quality; the loop below lowers it only if
				// the file is still too big.
				bt.compress(Bitmap.CompressFormat.JPEG, IConstant.PHOTO_QUALITY_PERCENT, out);

				int quality = IConstant.PHOTO_QUALITY_PERCENT;
				
				
				
				// Each pass lowers the JPEG quality by one, closes the previous stream and rewrites
				// the file from the start, until it is at most 500 KiB. openFileOutput with MODE_PRIVATE
				// writes into getFilesDir(), the same folder buildPhotoFile uses, so
				// tempPhotoFile.length() reads the file just written.
				while (tempPhotoFile.length() > (500 * 1024)) {
					quality -= 1;
					out.close();
					out = openFileOutput(tempPhotoFile.getName(), MODE_PRIVATE);
					bt.compress(Bitmap.CompressFormat.JPEG, quality, out);
				}

			} else if (fileNameSuffix.equals(TypePhoto.PHOTO_PROPRIETAIRE
					.getFileNameSuffix())
					|| fileNameSuffix.equals(TypePhoto.PIECE_IDENTITE_RECTO
							.getFileNameSuffix())
					|| fileNameSuffix.equals(TypePhoto.PIECE_IDENTITE_VERSO
							.getFileNameSuffix())
					|| fileNameSuffix
							.equals(TypePhoto.STATUT_DOCUMENT_NOMINATION
									.getFileNameSuffix())
					|| fileNameSuffix
							.equals(TypePhoto.CERTIFICAT_DE_RESIDENCE_RESP
									.getFileNameSuffix())
					|| fileNameSuffix.equals(TypePhoto.PLAN_DE_LOCALISATION
							.getFileNameSuffix())
					|| fileNameSuffix
							.equals(TypePhoto.PHOTO_DU_POINT_DE_VENTE
									.getFileNameSuffix())
					|| fileNameSuffix.equals(TypePhoto.FICHE_DE_SOUSCRIPTION
							.getFileNameSuffix())
					|| fileNameSuffix.equals(TypePhoto.LISTE_MATERIELS
							.getFileNameSuffix())
					|| fileNameSuffix.equals(TypePhoto.RCS.getFileNameSuffix())) {
				// Example: a 1080×1920 bitmap stops near factor 0.46, where 0.46×1080 ≈ 497 ≤ 500,
				// and scales to 496×883.
				while (compression * bt.getWidth() > 500
						&& compression * bt.getHeight() > 660) {
					compression -= 0.01;
				}
				bt = Bitmap.createScaledBitmap(bt,
						(int) (compression * bt.getWidth()),
						(int) (compression * bt.getHeight()), true);

				bt.compress(Bitmap.CompressFormat.JPEG, IConstant.PHOTO_QUALITY_PERCENT, out);

				int quality = IConstant.PHOTO_QUALITY_PERCENT;
				// Same rewrite loop as above, with a 50 KiB ceiling for these document and
				// portrait types.
				while (tempPhotoFile.length() > (50 * 1024)) {
					quality -= 1;
					out.close();
					out = openFileOutput(tempPhotoFile.getName(), MODE_PRIVATE);
					bt.compress(Bitmap.CompressFormat.JPEG, quality, out);
				}

			} else if (fileNameSuffix.equals(TypePhoto.NIF.getFileNameSuffix())
					|| fileNameSuffix
							.equals(TypePhoto.CIF_VESRO.getFileNameSuffix())) {
				while (compression * bt.getWidth() > 500
						&& compression * bt.getHeight() > 660) {
					compression -= 0.01;
				}

				bt = Bitmap.createScaledBitmap(bt,
						(int) (compression * bt.getWidth()),
						(int) (compression * bt.getHeight()), true);

				bt.compress(Bitmap.CompressFormat.JPEG, IConstant.PHOTO_QUALITY_PERCENT, out);

				int quality = IConstant.PHOTO_QUALITY_PERCENT;
				while (tempPhotoFile.length() > (150 * 1024)) {
					quality -= 1;
					out.close();
					out = openFileOutput(tempPhotoFile.getName(), MODE_PRIVATE);
					bt.compress(Bitmap.CompressFormat.JPEG, quality, out);
				}

			} else if (fileNameSuffix
					.equals(TypePhoto.CASIER_JUDICIAIRE.getFileNameSuffix())) {
				while (compression * bt.getWidth() > 500
						&& compression * bt.getHeight() > 660) {
					compression -= 0.01;
				}
				bt = Bitmap.createScaledBitmap(bt,
						(int) (compression * bt.getWidth()),
						(int) (compression * bt.getHeight()), true);

				bt.compress(Bitmap.CompressFormat.JPEG, IConstant.PHOTO_QUALITY_PERCENT, out);

				int quality = IConstant.PHOTO_QUALITY_PERCENT;
				while (tempPhotoFile.length() > (100 * 1024)) {
					quality -= 1;
					out.close();
					out = openFileOutput(tempPhotoFile.getName(), MODE_PRIVATE);
					bt.compress(Bitmap.CompressFormat.JPEG, quality, out);
				}
			} else {

				Log.i("SAVE PHOTO", "OK");

				// Every suffix not listed above falls back to 500×660 pixels and 50 KiB.
				while (compression * bt.getWidth() > 500
						&& compression * bt.getHeight() > 660) {
					compression -= 0.01;
				}
				bt = Bitmap.createScaledBitmap(bt,
						(int) (compression * bt.getWidth()),
						(int) (compression * bt.getHeight()), true);

				bt.compress(Bitmap.CompressFormat.JPEG, IConstant.PHOTO_QUALITY_PERCENT, out);

				int quality = IConstant.PHOTO_QUALITY_PERCENT;
				while (tempPhotoFile.length() > (50 * 1024)) {
					quality -= 1;
					out.close();
					out = openFileOutput(tempPhotoFile.getName(), MODE_PRIVATE);
					bt.compress(Bitmap.CompressFormat.JPEG, quality, out);
				}
			}

			// Frees the full-size decoded bitmap once the scaled copy has been written; bt is
			// released in the finally block.
			decoded.recycle();
			out.close();
			
			
		} catch (IOException ex) {
			logger.error(ex.getLocalizedMessage(), ex);
			Toast.makeText(
					this,
					getString(R.string.error_picture_save_no_avalaible_space_left_on_phone),
					Toast.LENGTH_LONG).show();
			result = false;
		} finally {
			// Closing here covers the IOException path, where the stream can still be open. A
			// close failure also makes the method return false.
			if (out != null) {
				try {
					out.close();
					
					Log.d("PhotoActivity", "nom du fichier apres: " + tempPhotoFile.getName());
				} catch (IOException ex) {
					logger.error(ex.getLocalizedMessage(), ex);
					result = false;
				}
			}
			if (bt != null) {
				bt.recycle();
			}
		}
		return result;
	}

}
