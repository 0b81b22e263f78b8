/*
 * Base activity that wires each screen to the shared MsaManager singleton and to the permission
 * flow. onCreate hands this activity's database helper to MsaManager, and the DAO, wizard and
 * dialog getters then read their objects back from it. Opening the log files needs both storage
 * permissions: initLog asks through TedPermission when they are missing, a grant comes back
 * through onPermissionGranted into initLog, and a refusal closes the task. It also offers helpers
 * for reading Bundle parameters, marking input errors, striping table rows and showing one
 * app-wide database progress dialog.
 */
package mg.telma.msamada;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;

import mg.telma.msamada.dao.DossierDao;
import mg.telma.msamada.dao.MsaService;
import mg.telma.msamada.dao.SecureDBHelper;
import mg.telma.msamada.debug.Debug;
import mg.telma.msamada.util.LogFileManager;
import mg.telma.msamada.util.orm.OrmLiteBaseActionBarActivity;
import mg.telma.msamada.util.ui.DialogService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common BaseActivity for the mVola application. Add facilities to get DAO.
 *
 */
public abstract class AbstractMVolaActivity extends OrmLiteBaseActionBarActivity<SecureDBHelper> implements IMVolaActivity, PermissionListener {


    /**
     * Static, so every activity instance shares one dialog reference; showDBProgress from one
     * screen can be dismissed from another.
     */
    private static ProgressDialog progressDialog;
    protected Logger log = LoggerFactory.getLogger(getClass());
    protected LayoutInflater layoutInflater;
    /**
     * Called when permissions are refused: from API 16 it closes every activity in this task, and
     * below that only the current one.
     */
    private void closeNow(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            finishAffinity();
        else
            finish();

    }
    /**
     * Returns the id of the view that holds the content, using the platform id from API 14 on and
     * the app's own action bar container below that.
     */
    public static int getContentViewCompat() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.R.id.content
                : R.id.action_bar_activity_content);
    }


    /**
     * Goes down only one level: for a wrapper around an IOException that wraps another error, the
     * result is the IOException's message, not the deepest one. It can be null when that throwable
     * has no message.
     */
    public static final String getRootCause(Throwable e) {
        if (e.getCause() != null) {
            e = e.getCause();
        }
        return e.getLocalizedMessage();
    }

    /**
     * Rows are striped in child order, and only TableRow children flip the stripe, so the first
     * row gets the alternate color and the second the normal one. Each row's LinearLayout cells
     * take the row color and their own children the opposite color, so the fields stand out from
     * the row. Views that are not a ViewGroup are skipped.
     */
    protected void alternateRowColors(int normalRowBackgroundColor, int alternateRowBackgroundColor, final ViewGroup layout) {
        boolean alternate = true;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View mainView = layout.getChildAt(i);

            if (mainView instanceof ViewGroup) {
                if (mainView instanceof TableRow) {
                    TableRow row = (TableRow) mainView;
                    row.setBackgroundColor(alternate ? alternateRowBackgroundColor : normalRowBackgroundColor);

                    for (int j = 0; j < row.getChildCount(); j++) {
                        View rowItemView = row.getChildAt(j);

                        if (rowItemView instanceof LinearLayout) {
                            LinearLayout linearLayout = (LinearLayout) rowItemView;
                            linearLayout.setBackgroundColor(alternate ? alternateRowBackgroundColor : normalRowBackgroundColor);

                            for (int k = 0; k < linearLayout.getChildCount(); k++) {
                                View linearLayoutChild = linearLayout.getChildAt(k);
                                linearLayoutChild.setBackgroundColor(alternate ? normalRowBackgroundColor : alternateRowBackgroundColor);

                            }
                        } else {
                            rowItemView.setBackgroundColor(alternate ? normalRowBackgroundColor : alternateRowBackgroundColor);
                        }
                    }

                    alternate = !alternate;
                }
                else {
                    // A nested group restarts striping with its own flag; for the PMpieceImg group
                    // the two colors are swapped, so its first row gets the normal color.
                    if (mainView.getId() == R.id.PMpieceImg) {
                        alternateRowColors(alternateRowBackgroundColor,normalRowBackgroundColor, (ViewGroup) mainView);
                    } else {
                        alternateRowColors(normalRowBackgroundColor,alternateRowBackgroundColor, (ViewGroup) mainView);
                    }
                }

            }
        }
    }

    /**
     * Reads the two stripe colors from resources; a null layout is ignored.
     */
    protected void alternateRowColors(ViewGroup layout) {
        if (layout == null) {
            return;
        }
        alternateRowColors(getResources().getColor(R.color.fieldNormalBackground),getResources().getColor(R.color.fieldAlternateBackground),layout);
    }

    /**
     * Clearing the static field after dismiss lets a later call see that no dialog is showing.
     */
    public synchronized void dismissDBProgress() {
        // on supprime l'ancien ProgressDialog
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * An explicit Bundle takes precedence, for example savedInstanceState; when it is null the
     * extras of the starting Intent are used, which may also be null.
     */
    protected final Bundle getActualBundle(Bundle parameter) {
        return (parameter != null) ? parameter : getIntent().getExtras();
    }

    protected final Button getButtonById(final Integer resId) {
        return resId != null ? (Button) findViewById(resId) : null;
    }

    public final DialogService getDialogManager() {
        return MsaManager.getInstance().getUiMessenger();
    }

    public final DossierDao getDossierDAO() {
        return MsaManager.getInstance().getDossierDao();
    }

    /**
     * Example: with a null parameter and an Intent with no extras, the bundle is null and
     * defaultValue is returned.
     */
    protected final int getIntParameter(Bundle parameter, String key, int defaultValue) {
        final Bundle bundle = getActualBundle(parameter);
        return (bundle != null) ? bundle.getInt(key, defaultValue) : defaultValue;
    }


    public final MsaService getInternetDAO() {
        return MsaManager.getInstance().getMsaService();
    }

    protected final String getStringParameter(Bundle parameter, String key, String defaultValue) {
        Bundle bundle = getActualBundle(parameter);
        return (bundle != null) ? bundle.getString(key, defaultValue) : defaultValue;

    }

    protected final Wizard getWizard() {
        return MsaManager.getInstance().getWizard();
    }
    /**
     * This activity is the listener, so the answer comes back as onPermissionGranted, which calls
     * initLog, or as onPermissionDenied, which closes the app.
     */
    public void handlePermissionsRequest() {
        TedPermission.with(this)
                .setPermissionListener(this)
                .setRationaleMessage(R.string.asking_perm_msg)
                .setRationaleTitle(R.string.perm_title)
                .setDeniedTitle(R.string.asking_perm_msg)
                .setDeniedMessage(R.string.perm_warning_msg)
                 .setPermissions(Manifest.permission.CAMERA
                        ,Manifest.permission.ACCESS_FINE_LOCATION
                        ,Manifest.permission.ACCESS_COARSE_LOCATION
                        ,Manifest.permission.READ_EXTERNAL_STORAGE
                        ,Manifest.permission.WRITE_EXTERNAL_STORAGE
                       )
                .check();
    }

    /**
     * Both storage permissions must be granted before the log directory is reset and logging
     * starts; otherwise the request is made and initLog runs again after a grant.
     */
    protected void initLog(){
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            LogFileManager.resetLogDir();
            LogFileManager. initLogging();
        }else
            handlePermissionsRequest();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MsaManager gets this activity's ORMLite helper, so the DAOs it serves use this screen's
        // database connection.
        Debug.init(this);
        MsaManager.getInstance().setDbHelper(getHelper());
        layoutInflater = getLayoutInflater();

        // Assumes the theme provides a support action bar; the up arrow is shown on every screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass result is passed to Debug, which decides the final return value. The two
        // other menu callbacks below work the same way.
        return Debug.onCreateOptionsMenu(this, menu, super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return Debug.onOptionsItemSelected(this, item, super.onOptionsItemSelected(item));
    }


    @Override
    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
    closeNow();
    }

    @Override
    public void onPermissionGranted() {
        initLog();
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return Debug.onPrepareOptionsMenu(this, menu, super.onPrepareOptionsMenu(menu));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // An empty grantResults array, as from a cancelled request, falls to the else branch, and
        // initLog checks the permissions again itself.
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        // Ask again as long as the first permission is refused
        if (grantResults.length > 0 &&
                grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            handlePermissionsRequest();
        } else {
            initLog();
        }

    }
    /**
     * Replaces the field background with the error drawable; the previous background is not kept,
     * so the caller must restore it when the error clears.
     */
    protected void setErrorOnInput(EditText input, String msg) {
        input.setError(msg);
        Drawable error = getResources().getDrawable(R.drawable.error_field);
        input.setBackground(error);
    }

    /**
     * Any previous dialog is dismissed first, so at most one progress dialog is referenced at a
     * time.
     */
    public synchronized void showDBProgress() {
        // on supprime l'ancien ProgressDialog
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(this, "Préparation de la base de données", "Merci de patienter");

    }

    @Override
    public final void startActivity(Class<? extends Activity> activityClass) {
        startActivity(activityClass, null);
    }

    /**
     * The Intent is built on the application context. A null class only logs a warning. A failing
     * start is logged and shown as error_start_activity without being rethrown.
     */
    public final void startActivity(Class<? extends Activity> activityClass,
                                    Bundle bundle) {

        if (null != activityClass) {
            Intent intent = new Intent(getApplicationContext(), activityClass);
            if (null != bundle) {
                intent.putExtras(bundle);
            }
            try {
                startActivity(intent);
                log.info("activity {} started", activityClass.getName());

            } catch (final Exception e) {
                log.error("Can't start activity {}", activityClass.getName(), e);
                getDialogManager().showErrorCodes(this, null, R.string.error_start_activity);
            }
        } else {
            log.warn("startActivity(Class) called with a null parameter");
        }

    }


}
