/*
 * Holds no fields or behaviour; its one member is an empty public constructor.
 */
package gov.lordenor.android.hk.share;

public class CalendarCatManager {

	public CalendarCatManager() {
	}

}
