/*
 * Holds process-wide static state for the calendar screens: the selected day, event filters,
 * display flags and fixed settings. The adapters read the selection to highlight rows and read
 * intLevel to decide which event levels get a star.
 */
package gov.lordenor.android.hk.share;

import java.util.Date;

public class CoreData {

    /**
     * Day of month; together with selectedMonth (1 to 12) and a four-digit selectedYear it is
     * compared with an event's date.
     */
    public static int selectedDate;
    public static int selectedMonth;
    public static int selectedYear;
    public static boolean selected;

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String BASE64_PUBLIC_KEY = "";
    public static final String REG_PUSH_URL = "http://ssss";
    public static final String PUSH_KEY = "MSG";
    public static final boolean isMain = true;
    public static final int fileVersion = 1;
    public static final long fileSize = 1234l;
    public static final String CSV_URL = "http://www.lcsd.gov.hk/CE/Museum/Space/AstroCalendar/appevent.csv";
    public static boolean nightMode = false;
    public static boolean showActivity = true;
    public static boolean showEvent = true;
    public static int intLevel = 3;
    public static String regId = "";

    public static void resetEventValue() {
        showActivity = true;
        showEvent = true;
        intLevel = 3;
        setToday();
    }

    public static void setToday(){
        Date today = new Date();
        selectedDate = today.getDate();
        // Date.getMonth counts from 0 and getYear counts from 1900, hence the offsets.
        selectedMonth = today.getMonth() + 1;
        selectedYear = today.getYear() + 1900;

        selected = true;
    }

    public static void setNothing(){
        selected = false;
        // -1 never equals a real day, so no event row matches the selection.
        selectedDate = -1;
        selectedMonth = -1;
        selectedYear = -1;
    }

}
