/*
 * Scans a QR code with the camera through ZXingScannerView, asking for camera permission when it
 * is missing. The camera runs only between onResume and onPause and is stopped again in onDestroy.
 * A scanned text of 19 or 30 characters opens ResultQRCode with the text as the "result" extra. It
 * then closes this screen, SubscriptionChoiceActivity.current and PageQRCodeActivity.instance. Any
 * other text goes back and shows a toast.
 */
package mg.telma.msamada.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import mg.telma.msamada.DisableScreenShotActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QRCodeScanSIMActivity extends DisableScreenShotActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;
    private final Logger logger = LoggerFactory.getLogger(QRCodeScanSIMActivity.class);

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
        String iccid = result.getText();

        // Only texts of length 19 or 30 are accepted. Anything else returns to the previous screen
        // without opening a result.
        if (iccid.length() == 19 || iccid.length() == 30) {
            Intent returnIntent = new Intent(QRCodeScanSIMActivity.this, ResultQRCode.class);
            returnIntent.putExtra("result", iccid);
            startActivity(returnIntent);
            finish();
            // Relies on both static references having been set by their activities before this
            // scan.
            SubscriptionChoiceActivity.current.finish();
            PageQRCodeActivity.instance.finish();
        } else{
            onBackPressed();
            logger.error("Scan d\'une autre QR code qui n\'est pas une carte SIM");
            Toast.makeText(getApplicationContext(), "Scan une carte SIM", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that onPause and onDestroy always have a view to stop, even before
        // permission is granted.
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
        if (!hasCameraPermission()) {
            requestCameraPermission();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        // Below Jelly Bean neither the camera nor the permission request is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (hasCameraPermission()) {
                if (scannerView == null) {
                    scannerView = new ZXingScannerView(this);
                    setContentView(scannerView);
                }
                // The handler is set before starting the camera so that each decoded code reaches
                // handleResult.
                scannerView.setResultHandler(this);
                scannerView.startCamera();
            } else if (!isFinishing()) {
                requestCameraPermission();
            }
        }
    }
}
