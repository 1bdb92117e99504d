package ca.syrinex.waez;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

/**
 * Splash screen that Accueil starts on top of itself. It shows the app's name full screen and
 * closes itself after a short delay, which uncovers the home screen.
 */
public class FullscreenActivity extends Activity {

	private static final int DELAI_SPLASH = 2000; // 2000 milliseconds
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_fullscreen);

		mHandler.postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, DELAI_SPLASH);
	}
}
