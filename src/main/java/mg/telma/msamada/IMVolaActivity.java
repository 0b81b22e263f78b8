/*
 * Lets code ask an activity to start another activity by its class.
 */
package mg.telma.msamada;

import android.app.Activity;

public interface IMVolaActivity {

	public void startActivity(Class<? extends Activity> activityClass); 
}
