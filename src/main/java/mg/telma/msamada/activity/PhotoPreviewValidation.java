/*
 * Shows a photo file full screen with pinch zoom, and either asks for validation or only lets the
 * user close the view. The mode, the launcher name, and the photo path come from the start intent
 * or from saved state that copies those extras. Mode 1 shows cancel and validate buttons, and any
 * other mode shows only the close container. Validate is the only button that sets RESULT_OK.
 * Every finish then restarts WizardPage3 or ComplementPage3 when that class was named as the
 * launcher.
 */
package mg.telma.msamada.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

import mg.telma.msamada.ComplementPage3;
import mg.telma.msamada.DisableScreenShotActivity;
import mg.telma.msamada.R;
import mg.telma.msamada.WizardPage3;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPreviewValidation extends DisableScreenShotActivity {
	/**
	 * -1 is kept when the extra is missing, and it selects the close-only layout.
	 */
	private int validationMode = -1;

	private Button cancelButton;
	private Button closeButton;
	private Button validateButton;

	private PhotoViewAttacher photoAttacher;

	private RelativeLayout closeContainer;

	/**
	 * Fully qualified class name of the screen to start again when this one finishes.
	 */
	private String launcherActivity;

	private void setResultAndFinish(boolean ok) {
		// Only validation sets a result. Cancel and close leave the default result, which Android
		// reports as RESULT_CANCELED.
		if (ok) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	private void bindButtons() {
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResultAndFinish(false);
			}
		});

		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResultAndFinish(false);
			}
		});

		validateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResultAndFinish(true);
			}
		});
	}

	private void loadPhoto(ImageView pictureView, String pathFull) {
		File photoFile = new File(pathFull);
		// A missing file leaves the view empty and photoAttacher null, which onDestroy checks.
		if (photoFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
			pictureView.setImageBitmap(bitmap);
			photoAttacher = new PhotoViewAttacher(pictureView);
		}
	}

	private void updateButtonVisibility(int validationMode) {
		// Everything is hidden first so that exactly one set of buttons ends up visible.
		cancelButton.setVisibility(View.GONE);
		closeContainer.setVisibility(View.GONE);
		validateButton.setVisibility(View.GONE);

		if (validationMode == 1) {
			cancelButton.setVisibility(View.VISIBLE);
			validateButton.setVisibility(View.VISIBLE);
		} else {
			closeContainer.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void finish() {
		super.finish();
		// A new instance of the launcher is started after this one finishes. Names other than the
		// two known classes start nothing.
		if (launcherActivity != null) {
			Intent intent = null;
			if(launcherActivity.equals(WizardPage3.class.getName())) {
				intent = new Intent(this, WizardPage3.class);
			}
			if(launcherActivity.equals(ComplementPage3.class.getName())) {
				intent = new Intent(this, ComplementPage3.class);
			}
			if(intent != null) {
				this.startActivity(intent);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity, which starts the launcher once.
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The launching extras are saved so a recreated activity reads them back in onCreate.
		outState.putAll(getIntent().getExtras());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state holds the launching extras copied in onSaveInstanceState, so a recreated
		// activity reads the same values.
		Bundle extras = savedInstanceState;
		if (extras == null) {
			extras = getIntent().getExtras();
		}

		validationMode = extras.getInt("photo_preview_validation_param", validationMode);
		launcherActivity = extras.getString("launcher_activity_key", null);

		// Without a path no photo is loaded, but the buttons still work.
		String pathFull = extras.getString("photo_fullpath_param", null);

		setContentView(R.layout.photo_preview_validation);

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		closeButton = (Button) findViewById(R.id.btn_close);
		validateButton = (Button) findViewById(R.id.btn_validate);

		closeContainer = (RelativeLayout) findViewById(R.id.close_container);

		bindButtons();
		updateButtonVisibility(validationMode);

		ImageView pictureView = (ImageView) findViewById(R.id.iv_photo);
		if (pathFull != null) {
			loadPhoto(pictureView, pathFull);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// No attacher exists when no photo was loaded
		if (photoAttacher != null) {
			photoAttacher.cleanup();
		}
	}
}
