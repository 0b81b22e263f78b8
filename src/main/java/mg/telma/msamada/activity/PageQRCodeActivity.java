/*
 * Shows an entry screen whose scan button opens QRCodeScanSIMActivity. It publishes itself in the
 * static instance field so the scanner can finish it after a successful scan, and keeps the
 * TYPE_COMPTE extra in a static field. On creation it clears the fromFragment flag of the current
 * dossier.
 */
package mg.telma.msamada.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import mg.telma.msamada.R;
import mg.telma.msamada.bean.TypeCompte;
import mg.telma.msamada.MsaManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageQRCodeActivity extends AppCompatActivity {

    private final Logger logger = LoggerFactory.getLogger(PageQRCodeActivity.class);

    /**
     * Static, so each new screen overwrites the value for all instances.
     */
    private static TypeCompte accountType;

    private ImageView scanButton;

    /**
     * QRCodeScanSIMActivity calls finish on this reference after a valid scan.
     */
    public static PageQRCodeActivity instance;

    private void openQrScan() {
        try {
            Intent i = new Intent(getApplicationContext(), QRCodeScanSIMActivity.class);
            startActivity(i);
        } catch (Exception e) {
            // A failed launch is logged and the screen stays open.
            logger.error("Can't open QR scan {}", e.getMessage());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan_sim);
        instance = this;
        Intent intent = getIntent();
        accountType = (TypeCompte) intent.getSerializableExtra("TYPE_COMPTE");

        scanButton = (ImageView) findViewById(R.id.btn_scan_sim);

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQrScan();
            }
        });
        try {
            // Any exception here, for example when there is no current dossier, is ignored so the
            // screen still opens.
            MsaManager.getInstance().getDossier().setFromFragment(false);
        } catch (Exception ignored){}
    }
}
