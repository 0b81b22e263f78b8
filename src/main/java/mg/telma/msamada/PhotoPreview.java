/*
 * Camera preview surface that opens the device camera when its surface appears, sizes and starts
 * the preview, and releases the camera when the surface goes away. surfaceCreated opens the
 * camera, fixes orientation and focus, attaches the surface and notifies listeners; surfaceChanged
 * then configures preview and picture sizes once, guarded by the configured flag, and starts the
 * preview. surfaceDestroyed releases the camera and clears the flag, so the next surface repeats
 * the cycle. A setup failure shows an error dialog whose action finishes the activity and frees
 * the camera. A tap runs one autofocus pass.
 */
package mg.telma.msamada;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import mg.telma.msamada.bean.IConstant;
import mg.telma.msamada.util.ui.DialogAction;
import mg.telma.msamada.util.ui.DialogService;
import mg.telma.msamada.util.ui.FormattedMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom surface view for camera preview
 * 
 */
class PhotoPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final Logger logger = LoggerFactory
			.getLogger(PhotoPreview.class);

	/**
	 * Requested photo size, matched against the camera's supported picture sizes in
	 * configurePreview.
	 */
	private final int pictureWidth;
	private final int pictureHeight;
	/**
	 * Null before surfaceCreated opens it and again after releaseCamera.
	 */
	private Camera camera;
	private final SurfaceHolder holder;
	private final DialogService dialogHelper;
	/**
	 * Used by both error dialogs: finishes the hosting activity, then releases the camera.
	 */
	private final DialogAction finishAction = new DialogAction() {

		@Override
		public void doExecute() {
			((Activity) getContext()).finish();
			releaseCamera();
		}
	};

	/**
	 * Once a configuration succeeds, later surfaceChanged calls skip setup. surfaceDestroyed
	 * resets it, so the camera reopened with the next surface is configured and started again.
	 */
	private boolean configured = false;
	/**
	 * Notified each time surfaceCreated attaches the camera to the surface.
	 */
	private List<PreviewListener> listeners = new ArrayList<PreviewListener>();

	/**
	 * @param context
	 *            - the current activity context
	 * @param dialogHelper
	 *            - used to show error dialogs
	 * @param pictureWidth
	 *            - requested picture width
	 * @param pictureHeight
	 *            - requested picture height
	 */
	PhotoPreview(Context context, DialogService dialogHelper
			, int pictureWidth,int pictureHeight) {
		super(context);
		this.dialogHelper = dialogHelper;
		this.pictureWidth = pictureWidth;
		this.pictureHeight = pictureHeight;
		this.holder = this.getHolder();
		this.holder.addCallback(this);
		this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);		
		
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps act only in auto or continuous-picture mode. Focus switches to auto for one
				// pass and returns to continuous only if focusing succeeded and the device supports
				// it, otherwise it stays in auto.
				if (camera != null) {
					// This parameters snapshot is also captured by the focus callback, which
					// writes it back with the continuous mode set.
					final Camera.Parameters parameters = camera.getParameters();
					if (parameters.getFocusMode().equals(Parameters.FOCUS_MODE_AUTO) ||
							parameters.getFocusMode().equals(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
						parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
						camera.setParameters(parameters);
						
						camera.autoFocus(new AutoFocusCallback() {
							
							@Override
							public void onAutoFocus(boolean success, Camera camera) {
								logger.debug("MSX : Autofocus completed");
								if (success && parameters.getSupportedFocusModes()
										.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
									parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
									camera.setParameters(parameters);
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Returns the width scale between a size and the request when both have the same aspect ratio,
	 * else null. Each divide keeps the dividend's scale of 0, so every ratio is rounded to a whole
	 * number. Example: a 1280x720 request gives 1.78, rounded to 2; a 1920x1080 size also gives 2,
	 * so it matches and 1920/1280 = 1.5 rounds half down to 1; a 640x480 size gives 1 and returns
	 * null.
	 */
	private BigDecimal getAspectScale(Size size, int width, int height) {
		final RoundingMode roundingMode = RoundingMode.HALF_DOWN;
		final BigDecimal requestedWidth = new BigDecimal(width);
		final BigDecimal requestedHeight = new BigDecimal(height);
		final BigDecimal requestRatio = requestedWidth.divide(requestedHeight, roundingMode);
		final BigDecimal sizeWidth = new BigDecimal(size.width);
		final BigDecimal sizeHeight = new BigDecimal(size.height);
		final BigDecimal validRatio = sizeWidth.divide(sizeHeight, roundingMode);
		if (requestRatio.compareTo(validRatio) == 0) {
			return (sizeWidth.divide(requestedWidth, roundingMode));
		} else {
			return (null);
		}
	}
	
	
	
	/**
	 * Returns the first size equal to the request; otherwise the size whose scale lies closest to
	 * 1, an earlier size winning ties. When allowBigger is false only scales above 1 qualify. A
	 * null or empty list, or no matching aspect ratio, gives null; an exception is logged and the
	 * best size so far is returned.
	 */
	private Size findBestSize(List<Size> sizes,
			int width, int height, boolean allowBigger) {
		Size bestSize = null;
		try {
			// Starts far from 1 so any qualifying size beats it.
			BigDecimal bestRatio = BigDecimal.valueOf(Long.MAX_VALUE);
			if (sizes != null && !sizes.isEmpty()) {
				for (Size size : sizes) {
					final BigDecimal ratio;
					if (size.width ==  width && size.height == height){
						return size;
					}
					ratio = getAspectScale(size, width, height);
					if (ratio != null) {
						final boolean valueOk = (ratio.subtract(BigDecimal.ONE)
								.abs().compareTo(bestRatio.subtract(BigDecimal.ONE).abs()) < 0)
								&& (allowBigger ? true : (ratio
										.compareTo(BigDecimal.ONE) > 0));
						if (valueOk) {
							bestRatio = ratio;
							bestSize = size;
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		}
		return bestSize;
	}

	/**
	 * Synchronized with addListener; every listener gets the same event whose source is this view.
	 */
	private synchronized void notifyListeners() {
		if (listeners != null) {
			final PreviewEvent event = new PreviewEvent(this);
			for (PreviewListener listener : listeners) {
				listener.onPreviewEvent(event);
			}
		}
	}

	/**
	 * Sets a fixed 90-degree display orientation and JPEG rotation, plus continuous-picture focus
	 * when the camera supports it, and returns the 90 used.
	 */
	public static int configureCamera(Activity activity, int cameraId, Camera camera) {
		int result = 90;
	    camera.setDisplayOrientation(result);
	    Camera.Parameters parameters = camera.getParameters();
    	
        parameters.setRotation(90);
	  
	    if (parameters.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
	    	parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
	    }
	    camera.setParameters(parameters);

		return result;
	}

	/**
	 * Register a listener to this preview
	 * 
	 * @param listener
	 */
	public synchronized void addListener(PreviewListener listener) {
		if (listeners != null) {
			listeners.add(listener);
		}
	}

	/**
	 * Release the used camera
	 */
	public void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}

	}

	/**
	 * @return the camera
	 */
	public Camera getCamera() {
		return camera;
	}

	/**
	 * Event fired when preview data have been set
	 * 
	 */
	public static class PreviewEvent extends EventObject {
		public PreviewEvent(Object source) {
			super(source);
		}
	}

	public interface PreviewListener extends EventListener {
		public void onPreviewEvent(PreviewEvent event);
	}

	/**
	 * Picks a preview size for the surface's size, any scale allowed, and a picture size for the
	 * requested photo size, where only scales above 1 qualify. Both must be found before the
	 * parameters are applied; otherwise an error lists both sizes with OK or KO for each, the
	 * dialog's action closes the activity, and false keeps surfaceChanged from starting the
	 * preview.
	 */
	protected boolean configurePreview(final int width, final int height) {
		boolean preview = true;
		final Camera.Parameters parameters = camera.getParameters();
		final Size previewSize = findBestSize(parameters
				.getSupportedPreviewSizes(), width, height, true);
		final Size pictureSize = findBestSize(parameters
				.getSupportedPictureSizes(), pictureWidth, pictureHeight, false);
		if (previewSize != null && pictureSize != null) {
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
			parameters.setPictureFormat(ImageFormat.JPEG);

			camera.setParameters(parameters);

		} else {
			final String previewResult = previewSize == null ? "KO" : "OK";
			final String pictureResult = pictureSize != null ? "OK" : "KO";
			dialogHelper.showErrorList(((Activity) getContext()), finishAction,
					new FormattedMessage(R.string.error_camera_init, width,
							height, previewResult, pictureWidth, pictureHeight,
							pictureResult));
			preview = false;
		}
		return preview;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder
	 * , int, int, int)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Setup runs only for the first successful change on a given camera; later size changes
		// keep that configuration.
		if (camera != null && !configured) {
			if (configurePreview(w, h)) {
				this.configured = true;
			    Camera.Parameters parameters = camera.getParameters();
			    // After configurePreview, the picture size is replaced by the widest supported
			    // one; on equal widths the earlier entry stays because the test is strictly
			    // greater.
			    List<Camera.Size> list = parameters.getSupportedPictureSizes();
			    Camera.Size size = list.get(0);
			    for (int i = 0; i < list.size(); i++)
			    {
			        if(list.get(i).width > size.width) {
			            size = list.get(i);
			        }
			    }
			    parameters.setPictureSize(size.width, size.height);
			    parameters.setJpegQuality(IConstant.PHOTO_QUALITY_PERCENT);
			    camera.setParameters(parameters);
				// Parameters are applied before starting, and frames go to the surface attached in
				// surfaceCreated.
				camera.startPreview();
			}

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder
	 * )
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure here, including a camera that cannot be opened, is logged and answered
			// with an error dialog that closes the activity; listeners are notified only after the
			// surface is attached.
			camera = Camera.open();
			configureCamera((Activity)getContext(), 0, camera);
			camera.setPreviewDisplay(holder);
			notifyListeners();

		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			dialogHelper.showErrorCodes(((Activity) getContext()), finishAction,
					R.string.error_camera_open);

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder
	 * )
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
		configured = false;
	}

}
