/*
 * Runs the app once for a person to look at, not to assert on. The activity launches through
 * SkyHost, the phone is aimed by the azimuth and altitude system properties (180 and 45 when
 * unset), three frames are drawn, and the date, the place and every sky label with its position
 * are printed. Native graphics mode and a fixed 411 by 731 dp xxhdpi screen make the screenshot
 * real pixels of a known size.
 */
package gov.lordenor.android.hk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would (see README): MainActivity on a GLES 2 phone held up toward the
 * southern sky, frames drawn, then prints what the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = SkyHost.launch();
		SkyHost.hold(Double.parseDouble(System.getProperty("azimuth", "180")),
				Double.parseDouble(System.getProperty("altitude", "45")));
		SkyHost.drawFrames(activity, 3);

		System.out.println("date/time: " + ((TextView) activity.findViewById(R.id.textView_datetime)).getText());
		System.out.println("place: " + ((TextView) activity.findViewById(R.id.textView_location)).getText());
		for (TextView label : SkyHost.labels(activity))
			System.out.println(String.format("label %-16s at (%.0f, %.0f)", label.getText(), label.getX(), label.getY()));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist, or opening the file throws; PNG ignores the
		// quality value of 100.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}
}
