/*
 * Serves the sample feed from one StandInServer shared by the whole JVM and points the JVM's HTTP
 * proxy at it, so the app's feed download lands there. open() taps the sky screen's calendar
 * button, builds CalendarActivity from the Intent that tap started and waits out the download, so
 * serve() must run before it.
 */
package gov.lordenor.android.hk.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import gov.lordenor.android.hk.MainActivity;
import gov.lordenor.android.hk.R;
import gov.lordenor.android.hk.SkyHost;

import java.io.File;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The events server's stand-in, reached through the JVM's proxy setting, and the calendar's user. */
public class CalendarHost {
	static StandInServer server;

	static StandInServer serve() throws Exception {
		if (server == null) {
			server = new StandInServer();
			server.files.put("/CE/Museum/Space/AstroCalendar/appevent.csv", Paths.get("stubs/standin/appevent.csv"));
			server.start(0);
		}
		// These are set on every call, not just the first, because a test may change
		// http.proxyPort and the next test's serve() has to put it back.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	static File savedFeed() {
		return new File(Environment.getExternalStorageDirectory(), ".lordenor/appevent.csv");
	}

	/** Taps the calendar button of the sky screen and waits for the feed. */
	static CalendarActivity open() throws Exception {
		MainActivity main = SkyHost.launch();
		main.findViewById(R.id.imgCalendar).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
		waitForFeed(calendar);
		return calendar;
	}

	static void waitForFeed(CalendarActivity calendar) throws InterruptedException {
		// This polls up to 200 times, 50 ms apart, for about ten seconds. Each pass idles the main
		// looper so that work posted to it is handled, and the loop returns even if the dialog is
		// still up.
		for (int i = 0; i < 200 && calendar.downloadingDialog != null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a month in the month picker that the title opens (month 1-12). */
	static void pickMonth(CalendarActivity calendar, int year, int month) {
		calendar.findViewById(R.id.month_month_year_textview_for_mobile).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are 0-based, so month 12 becomes 11.
		picker.updateDate(year, month - 1, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
