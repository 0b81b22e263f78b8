package mg.telma.msamada.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import mg.telma.msamada.DisableScreenShotActivity;

/**
 * Scans a code and returns its text to the caller under the "imei" extra.
 */
public class QrCodeScanActivity extends DisableScreenShotActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    /**
     * Check if the camera permission access is granted
     * @return true if it is.
     */
    private boolean hasCameraPermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Ask camera permission
     */
    private void requestCameraPermission() {
        // Request code 1. The camera starts in onResume once the activity comes back with the
        // grant; a refusal closes the screen in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result is a request made while another was showing, not an answer.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    @Override
    public void handleResult(Result result) {
        String imei = result.getText();
        // Any scanned text is accepted. No format check is made before returning RESULT_OK.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("imei", imei);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
        if (!hasCameraPermission()) {
            requestCameraPermission();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera when the activity is destroyed.
        scannerView.stopCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera while the screen is hidden; onResume starts it again.
        scannerView.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below Jelly Bean the camera is never started, and no result is ever returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (hasCameraPermission()) {
                if (scannerView == null) {
                    scannerView = new ZXingScannerView(this);
                    setContentView(scannerView);
                }
                scannerView.setResultHandler(this);
                scannerView.startCamera();
            } else if (!isFinishing()) {
                requestCameraPermission();
            }
        }
    }
}
