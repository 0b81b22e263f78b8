/*
 * Shows an introductory screen whose handleNext button forwards the requested auth token type and
 * the AccountManager response to AuthenticatorActivity. No user names are passed, so that activity
 * treats the login as a new account.
 */
package mg.telma.msamada.authenticator;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import mg.telma.msamada.DisableScreenShotActivity;
import mg.telma.msamada.R;

public class AuthenticatorHomeActivity extends DisableScreenShotActivity{
	/**
	 * Does nothing when the activity was started without extras.
	 */
	public void handleNext(View view){
		Intent currentIntent = getIntent();
		if((currentIntent!=null) && (currentIntent.getExtras()!=null)) {
			Bundle bundle = currentIntent.getExtras();
			String authTokenType = bundle.getString(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE);
			AccountAuthenticatorResponse response = (AccountAuthenticatorResponse)bundle.get(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
			Intent authenticatorIntent = new Intent(this, AuthenticatorActivity.class);
			authenticatorIntent.putExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
			authenticatorIntent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			Bundle secondBundle = new Bundle();
			secondBundle.putParcelable("intent", authenticatorIntent);

			startActivity(authenticatorIntent);
		}
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.authenticator_home);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		// Returning false keeps the options menu from showing.
		return false;
	}


}
