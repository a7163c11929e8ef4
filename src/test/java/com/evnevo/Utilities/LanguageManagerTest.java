/*
 * Checks how LanguageManager picks its locale. On first start it follows the phone's default
 * without saving; once a choice is made, it reads the "language" entry of the user_setting
 * preferences.
 */
package com.evnevo.Utilities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {
	final Context context = RuntimeEnvironment.getApplication();
	final Locale system = Locale.getDefault();

	@After
	public void restore() {
		// The tests change the JVM-wide default locale, so it is put back after each one.
		Locale.setDefault(system);
	}

	SharedPreferences settings() {
		return context.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
	}

	Locale firstStartOn(Locale phone) {
		Locale.setDefault(phone);
		return new LanguageManager(context).getLocale();
	}

	@Test
	public void firstStartFollowsThePhoneWithoutSaving() {
		assertEquals(LanguageManager.CHS, firstStartOn(new Locale("zh", "SG")));
		assertEquals(LanguageManager.ENG, firstStartOn(Locale.UK));
		assertEquals(LanguageManager.CHT, firstStartOn(new Locale("zh", "HK")));
		// A Japanese phone gets CHT too, not English.
		assertEquals(LanguageManager.CHT, firstStartOn(Locale.JAPAN));
		assertEquals("", settings().getString("language", ""));
	}

	@Test
	public void aChoiceIsSavedAndAnUnknownCodeBecomesTraditional() {
		new LanguageManager(context).changeLanguage(LanguageManager.CHS);
		assertEquals("zh_CN", settings().getString("language", ""));
		assertEquals("zh_CN", LanguageManager.getLanguage(context));
		// A saved choice beats the phone's locale: a US default still yields CHS.
		Locale.setDefault(Locale.US);
		assertEquals(LanguageManager.CHS, new LanguageManager(context).getLocale());
		// commit writes at once, so the next LanguageManager reads the unknown code; it then gets
		// CHT and rewrites the entry as zh_TW.
		settings().edit().putString("language", "fr_FR").commit();
		assertEquals(LanguageManager.CHT, new LanguageManager(context).getLocale());
		assertEquals("zh_TW", settings().getString("language", ""));
	}
}
