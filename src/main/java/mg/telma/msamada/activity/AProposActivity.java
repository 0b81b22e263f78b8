/*
 * Shows the about screen with the app version. In any runtime environment other than PROD it also
 * reveals a second label giving the version and the environment name.
 */
package mg.telma.msamada.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mg.telma.msamada.AbstractMVolaActivity;
import mg.telma.msamada.R;
import mg.telma.msamada.bean.IConstant;

public class AProposActivity extends AbstractMVolaActivity {


  /**
   * The layout is set here, so onCreate must call this before any view lookup. In PROD the app_env
   * view keeps its layout default visibility.
   */
  private void showVersionInfo() {
    setContentView(R.layout.activity_apropos);
    String appver = this.getResources().getString(R.string.app_version);
    TextView textView = (TextView) findViewById(R.id.app_version);

    textView.setText(getResources().getString(R.string.about_p01, appver));

    IConstant.RuntimeEnvironment environment = IConstant.ENV;
    if (environment != IConstant.RuntimeEnvironment.PROD) {
      TextView envView = (TextView) findViewById(R.id.app_env);
      // Built from the same app_version string as the main label plus the environment enum
      // constant's name.
      String label = String.format("App ver<%s> env<%s>", appver, environment.name());
      envView.setText( label );
      envView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    showVersionInfo();
  }
}
