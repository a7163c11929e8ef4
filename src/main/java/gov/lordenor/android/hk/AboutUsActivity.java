package gov.lordenor.android.hk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

public class AboutUsActivity extends _AbstractActivity implements
		OnClickListener {
	boolean isTablet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// set orientation
		isTablet = this.getResources().getBoolean(R.bool.isTablet);
		// Only phones are locked; tablets keep the default orientation. The second request
		// replaces the first, so phones end up fixed to portrait.
		if (!isTablet) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);

		//add event when click image
		((ImageView) findViewById(R.id.imgAddress)).setOnClickListener(this);
		((ImageView) findViewById(R.id.imgPhone)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two images registered in onCreate reach this switch.
		switch (v.getId()) {
		case R.id.imgAddress:
			String startmaps = "geo:22.29433,114.171902?z=18";
			// ACTION_VIEW on a geo: URI lets a maps app open the point; z=18 sets the zoom level.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(startmaps));
			// With no maps app there is nothing to open, so the tap does nothing.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.imgPhone:
			String call = "tel:+85200000000";
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call,
			// so no call permission is needed.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse(call));
			// A tablet with no dialler has nothing to open, so the tap does nothing.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
}
