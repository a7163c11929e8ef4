/*
 * Shows the star tips layout. Phones are locked to portrait. On tablets the picture area has no
 * padding in portrait, and the page margin on the left, right and bottom in landscape. onCreate
 * sets that padding, and onConfigurationChanged sets it again for the new orientation.
 */
package gov.lordenor.android.hk;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

public class StarTipsActivity extends _AbstractActivity {
	boolean isTablet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isTablet = getResources().getBoolean(R.bool.isTablet);
		if (!isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			// The second request replaces the first, so the phone ends up fixed in portrait before
			// the base onCreate and the layout run.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startips);
		
		
		if (isTablet) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				findViewById (R.id.picture_layout).setPadding(0, 0, 0, 0);
			}
			else {
				// getDimensionPixelSize turns the margin resource into whole pixels for
				// setPadding.
				int dp = getResources().getDimensionPixelSize(R.dimen.margin_page);
				findViewById (R.id.picture_layout).setPadding(dp, 0, dp, dp);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isTablet) {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				findViewById (R.id.picture_layout).setPadding(0, 0, 0, 0);
			}
			else {
				int dp = getResources().getDimensionPixelSize(R.dimen.margin_page);
				findViewById (R.id.picture_layout).setPadding(dp, 0, dp, dp);
			}
		}
	}

}
