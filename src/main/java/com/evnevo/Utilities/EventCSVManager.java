/*
 * getEvent returns null for any stream without reading it.
 */
package com.evnevo.Utilities;

import java.io.InputStream;

public class EventCSVManager {

	public static Object getEvent(InputStream input){
		return null;
	}

}
