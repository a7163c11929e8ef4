/*
 * Shows the terms and conditions layout. Phones are locked to portrait before the base onCreate
 * runs, and onClick does nothing.
 */
package gov.lordenor.android.hk;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

public class TNCActivity extends _AbstractActivity implements View.OnClickListener {
	boolean isTablet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isTablet = getResources().getBoolean(R.bool.isTablet);
		if (!isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			// The second request replaces the first, leaving the phone fixed in portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tnc);
	}

	@Override
	public void onClick(View v) {
	}

}
