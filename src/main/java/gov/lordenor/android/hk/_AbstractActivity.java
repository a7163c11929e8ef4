/*
 * Gives each screen a language manager created in onCreate, a debug-only logger tagged with the
 * concrete class name, and a reader that turns a raw resource into a JSON array.
 */
package gov.lordenor.android.hk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.evnevo.Utilities.LanguageManager;
import com.learnopengles.android.common.RawResourceReader;

import org.json.JSONArray;

/**
 * Base of every screen: applies the saved language before the layout is set and offers the
 * helpers the screens share.
 */
public abstract class _AbstractActivity extends Activity {
	public final String TAG = getClass().getSimpleName();
	public _AbstractActivity _self = this;
	public LanguageManager lMgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate, so subclasses can use lMgr as soon as their own onCreate
		// continues; isEnglish fails until it is set.
		lMgr = new LanguageManager(this);
		super.onCreate(savedInstanceState);
	}

	public void log(String message) {
		if (BuildConfig.DEBUG)
			Log.d(TAG, message);
	}

	public boolean isEnglish() {
		return lMgr.getLocale().equals(LanguageManager.ENG);
	}

	/**
	 * Reads a raw resource holding a JSON array; an unreadable one gives an empty array.
	 */
	public JSONArray getJSONArray(int rawId) {
		try {
			// Read failures and JSON parse errors both land in the catch.
			return new JSONArray(RawResourceReader.readTextFileFromRawResource(this, rawId));
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}
}
