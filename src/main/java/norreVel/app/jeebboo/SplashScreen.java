/*
 * Shows the splash layout and then constructs tutorial with this activity; nothing else happens
 * here.
 */
package norreVel.app.jeebboo;

import android.app.Activity;
import android.os.Bundle;

public class SplashScreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new tutorial(this);
	}
}
