/*
 * Stand-in for com.learnopengles.android.common, which no registry serves: reads a raw resource
 * as text.
 */
package com.learnopengles.android.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResourceReader {

	public static String readTextFileFromRawResource(Context context, int resourceId) {
		InputStream input = context.getResources().openRawResource(resourceId);
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		StringBuilder body = new StringBuilder();
		try {
			String line;
			while ((line = reader.readLine()) != null)
				body.append(line).append('\n');
			reader.close();
		} catch (IOException e) {
			return null;
		}
		return body.toString();
	}
}
