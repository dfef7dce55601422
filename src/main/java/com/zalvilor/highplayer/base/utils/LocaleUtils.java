/*
 * Reads the chosen language from LanguageSettings and exposes it either as separate codes or as
 * one resource-qualifier style tag.
 */
package com.zalvilor.highplayer.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.highplayer.base.preference.LanguageSettings;

import java.util.Locale;

public class LocaleUtils {

    public static String getLocaleTag(Context context) {
        LanguageConfig config = LanguageSettings.getInstance(context).getLocale(context);
        String language = config.getLanguage();
        String country = config.getCountry();

        if (language != null) {
            language = language.toLowerCase(Locale.ENGLISH);
        }

        if (country != null) {
            // Joins the lowercased language with "-r" and the uppercased country, so ("ZH", "tw")
            // gives "zh-rTW". An empty country leaves just the language, and an empty result falls
            // back to "en".
            StringBuilder tag = new StringBuilder();
            if (TextUtils.isEmpty(language)) {
                language = "";
            }
            language = tag.append(language)
                    .append(TextUtils.isEmpty(country) ? "" : "-r" + country.toUpperCase(Locale.ENGLISH))
                    .toString();
        }
        return TextUtils.isEmpty(language) ? "en" : language;
    }

    public static String getLanguage(Context context) {
        return LanguageSettings.getInstance(context).getLocale(context).getLanguage();
    }

    public static String getCountry(Context context) {
        return LanguageSettings.getInstance(context).getLocale(context).getCountry();
    }
}
