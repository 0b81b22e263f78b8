/*
 * Base activity that sets FLAG_SECURE on its window in onCreate, so subclasses show screens the
 * system blocks from screenshots and non-secure displays.
 */
package mg.telma.msamada;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class DisableScreenShotActivity  extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }
}
