package com.evnevo.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The Class LanguageManager.
 * 
 */
public class LanguageManager {

	/** The supported locales. */
	public static final Locale CHT = Locale.TRADITIONAL_CHINESE, CHS = Locale.SIMPLIFIED_CHINESE, ENG = Locale.ENGLISH;

	/** The stored language codes. */
	public static final String strZH = "zh_TW", strCN = "zh_CN", strEN = "en_US";

	private Context context;

	/** The configuration. */
	private static Configuration conf;

	/** The res. */
	private Resources res;

	/** The user settings. */
	private SharedPreferences userSettings;

	private SharedPreferences.Editor editor;


	/**
	 * Instantiates a new language manager.
	 * 
	 * @param context
	 *            corresponding context
	 */
	public LanguageManager(Context context) {
		this.context = context;
		res = this.context.getResources();
		conf = res.getConfiguration();
		userSettings = context.getSharedPreferences("user_setting", Context.MODE_PRIVATE);
		editor = userSettings.edit();
		initLanguage();
	}

	/**
	 * Init language from the saved setting or the system default.
	 */
	public void initLanguage() {
		// An empty value means no language was ever chosen. The system default is then applied but
		// not saved, so a later system locale change still takes effect.
		if (userSettings.getString("language", "").equals("")) {
			String strLang = Locale.getDefault().toString();
			// zh_CN and zh_SG map to Simplified, any "en" locale maps to English, and everything
			// else, including other Chinese locales, maps to Traditional.
			if (strLang.contains("zh_CN") || strLang.contains("zh_SG")) {
				changeLanguage(CHS,false);
			} else if(strLang.startsWith("en")){
				changeLanguage(ENG,false);
			}else {
				changeLanguage(CHT,false);
			}
		} else {
			configLanguage();
		}

	}
	
	public void configLanguage(){
		// Goes through the saving overload, so the stored code is written back. An unrecognised
		// code is saved as zh_TW.
		String language = userSettings.getString("language", "en_US");
		if (language.equals("zh_CN")) {
			changeLanguage(CHS);
		} else if (language.equals("en_US")) {
			changeLanguage(ENG);
		}else {
			changeLanguage(CHT);
		}
	}

	/**
	 * Change language.
	 * 
	 * @param locale
	 *            language want to change
	 */
	public void changeLanguage(Locale locale) {
		changeLanguage(locale,true);
	}

	/**
	 * Change language.
	 * 
	 * @param locale
	 *            language want to change
	 * @param fromSelect
	 *            whether to save the language in the settings
	 */
	protected void changeLanguage(Locale locale, boolean fromSelect) {
		String language;

		if (locale.equals(CHS)) {
			language = "zh_CN";
		} else if (locale.equals(ENG)) {
			language = "en_US";
		} else {
			language = "zh_TW";
		}
		if (fromSelect) {
			editor.putString("language", language);
			editor.commit();
		}
		// conf is the resources' own configuration object, modified in place and then reapplied.
		// The update is skipped when the locale already matches.
		if (!conf.locale.equals(locale)) {
			conf.locale = locale;
			res.updateConfiguration(conf, context.getApplicationContext().getResources().getDisplayMetrics());

		}
	}

	/**
	 * Gets the locale.
	 * 
	 * @return the locale with available context
	 */
	public static Locale getLocale(Context context) {
		// Building an instance is done only to fill the static conf.
		if (conf == null) {
			new LanguageManager(context);
		}
		return conf.locale;
	}

	/**
	 * Gets the language code.
	 * 
	 * @return the language code with available context
	 */
	public static String getLanguage(Context context) {
		if (conf == null) {
			new LanguageManager(context);
		}
		String language;
		// Must stay in step with the mapping in changeLanguage.
		if (conf.locale.equals(CHS)) {
			language = "zh_CN";
		} else if (conf.locale.equals(ENG)) {
			language = "en_US";
		} else {
			language = "zh_TW";
		}
		return language;
	}

	/**
	 * Gets the locale.
	 * 
	 * @return the locale
	 */
	public Locale getLocale() {
		return conf.locale;
	}
}
