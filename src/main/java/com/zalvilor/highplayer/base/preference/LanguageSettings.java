/*
 * Reads the user's chosen language and country from the app's default shared preferences and falls
 * back to the device locale for either part still set to its default key. A single instance is
 * created lazily and holds the preferences handle.
 */
package com.zalvilor.highplayer.base.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvilor.highplayer.base.utils.LanguageConfig;

public class LanguageSettings {
	
	private SharedPreferences preferences = null;
	private String prefsName = null;
	
	private LanguageSettings(Context context) {
		// The name is the package name plus "_preferences", for example "a.b" becomes
		// "a.b_preferences", so this reads the same file as the default shared preferences.
		prefsName = context.getPackageName() + '_' + "preferences";
		this.preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
	
	private static class Holder {  
        /**
         * The instance is built once, from the context passed on the first getInstance call.
         * Contexts passed later do not change it.
         */
        private static final LanguageSettings instance = new LanguageSettings(appContext);
    }
	
	private static Context appContext = null;

	public static LanguageSettings getInstance(Context context) {
		// The application context is stored instead of the caller's, so no activity is held by the
		// static field.
		appContext = context.getApplicationContext();
		return Holder.instance;
	}

	/**
	 * Each part is replaced on its own. For example, a stored default language key with country
	 * "US" gives the device language together with "US".
	 */
	public LanguageConfig getLocale(Context context) {
		String lang = getString("language_selected", LanguageConfig.DEFAULT_LANGUAGE_KEY);
		String country = getString("country_selected", LanguageConfig.DEFAULT_COUNTRY_KEY);
		if (lang.equalsIgnoreCase(LanguageConfig.DEFAULT_LANGUAGE_KEY)) {
			lang = context.getResources().getConfiguration().locale.getLanguage();
		}
		if (country.equalsIgnoreCase(LanguageConfig.DEFAULT_COUNTRY_KEY)) {
			country = context.getResources().getConfiguration().locale.getCountry();
		}
		return new LanguageConfig(lang, country);
	}

	public String getString(final String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	 private SharedPreferences getPreferences() {  
	        return preferences;  
	    }  
	
}
