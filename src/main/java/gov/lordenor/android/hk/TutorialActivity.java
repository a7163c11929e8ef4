/*
 * Reads the isTablet resource flag before the base onCreate and sets the tutorial layout; tablets
 * keep whatever orientation the system gives them.
 */
package gov.lordenor.android.hk;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * Shows the tutorial. Phones are locked to portrait mode.
 *
 */
public class TutorialActivity extends _AbstractActivity {
	boolean isTablet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isTablet = getResources().getBoolean(R.bool.isTablet);
		if (!isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
	}
}
