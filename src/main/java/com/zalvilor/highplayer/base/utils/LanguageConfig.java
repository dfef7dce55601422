/*
 * Normalizes a language and country pair to one of the supported interface languages and picks the
 * string resource that names it. The constructor stores the pair and resolves it at once, so
 * getLanguage and getCountry always return normalized values. Any unrecognized code collapses to
 * English with an empty country, as does Chinese with a country other than CN or TW.
 */
package com.zalvilor.highplayer.base.utils;

import com.zalvilor.videoplayer.you.media.R;

public class LanguageConfig {
    public static String DEFAULT_LANGUAGE_KEY = "language_default";
    public static String LANG_EN = "en";
    public static String LANG_DE = "de";
    public static String LANG_ES = "es";
    public static String LANG_FR = "fr";
    public static String LANG_HU = "hu";
    public static String LANG_IT = "it";
    public static String LANG_KO = "ko";
    public static String LANG_PT = "pt";
    public static String LANG_RO = "ro";
    public static String LANG_RU = "ru";
    public static String LANG_TR = "tr";
    public static String LANG_VI = "vi";
    public static String LANG_ZH = "zh";
    public static String LANG_EL = "el";
    /**
     * iw and he, and in and id, are paired spellings; resolveLanguage rewrites he to iw and id to
     * in so that either spelling ends up stored as one code.
     */
    public static String LANG_IW = "iw";
    public static String LANG_HE = "he";
    public static String LANG_IN = "in";
    public static String LANG_ID = "id";
    public static String LANG_JA = "ja";
    public static String LANG_TH = "th";
    public static String LANG_UK = "uk";
    public static String LANG_SK = "sk";
    public static String LANG_AR = "ar";
    public static String LANG_NL = "nl";
    public static String LANG_NB = "nb";
    public static String LANG_PL = "pl";
    public static String LANG_HR = "hr";
    public static String LANG_CS = "cs";
    public static String LANG_MS = "ms";
    public static String LANG_SR = "sr";
    public static String LANG_BG = "bg";
    public static String LANG_DA = "da";
    public static String DEFAULT_COUNTRY_KEY = "country_default";
    public static String COUNTRY_CN = "CN";
    public static String COUNTRY_TW = "TW";
    public static String COUNTRY_US = "US";
    public static String COUNTRY_BR = "BR";
    /**
     * Holds the pair as passed in, with its case kept, until resolveLanguage rewrites it.
     */
    private String language = "";
    private String country = "";
    /**
     * Resource id of the language's display name. It stays at the English name when nothing
     * matches, and that value is also the signal for resetting the pair.
     */
    private int stringResId = 0;
    private boolean resolved = false;

    /**
     * language must be non-null, since resolveLanguage calls equalsIgnoreCase on it. A null
     * country is stored as "" so the country comparisons never see null.
     */
    public LanguageConfig(String language, String country) {
        this.language = language;
        this.country = country == null ? "" : country;
        resolveLanguage();
    }

    /**
     * Starts from English and tests each code case-insensitively, first match winning. Only es, pt
     * and zh look at the country, choosing a regional name for US, BR, and CN or TW respectively.
     * Any other country keeps the plain name for es and pt.
     */
    public void resolveLanguage(){
        stringResId = R.string.settings_language_en;
        if (language.equalsIgnoreCase(LANG_DE)) {
            stringResId = R.string.settings_language_de;
        } else if (language.equalsIgnoreCase(LANG_EL)) {
            stringResId = R.string.settings_language_el;
        } else if (language.equalsIgnoreCase(LANG_ES)) {
            if (country.equalsIgnoreCase(COUNTRY_US)) {
                stringResId = R.string.settings_language_es_us;
            } else {
                stringResId = R.string.settings_language_es;
            }
        } else if (language.equalsIgnoreCase(LANG_FR)) {
            stringResId = R.string.settings_language_fr;
        } else if (language.equalsIgnoreCase(LANG_IW)) {
            stringResId = R.string.settings_language_he;
        } else if (language.equalsIgnoreCase(LANG_HE)) {
            // Rewritten so the stored code is iw whichever spelling came in.
            language = LANG_IW;
            stringResId = R.string.settings_language_he;
        } else if (language.equalsIgnoreCase(LANG_HU)) {
            stringResId = R.string.settings_language_hu;
        } else if (language.equalsIgnoreCase(LANG_IN)) {
            stringResId = R.string.settings_language_id;
        } else if (language.equalsIgnoreCase(LANG_ID)) {
            // Rewritten so the stored code is in whichever spelling came in.
            language = LANG_IN;
            stringResId = R.string.settings_language_id;
        } else if (language.equalsIgnoreCase(LANG_IT)) {
            stringResId = R.string.settings_language_it;
        } else if (language.equalsIgnoreCase(LANG_JA)) {
            stringResId = R.string.settings_language_ja;
        } else if (language.equalsIgnoreCase(LANG_KO)) {
            stringResId = R.string.settings_language_ko;
        } else if (language.equalsIgnoreCase(LANG_PT)) {
            if (country.equalsIgnoreCase(COUNTRY_BR)) {
                stringResId = R.string.settings_language_pt_br;
            } else {
                stringResId = R.string.settings_language_pt;
            }
        } else if (language.equalsIgnoreCase(LANG_RO)) {
            stringResId = R.string.settings_language_ro;
        } else if (language.equalsIgnoreCase(LANG_RU)) {
            stringResId = R.string.settings_language_ru;
        } else if (language.equalsIgnoreCase(LANG_SK)) {
            stringResId = R.string.settings_language_sk;
        } else if (language.equalsIgnoreCase(LANG_TH)) {
            stringResId = R.string.settings_language_th;
        } else if (language.equalsIgnoreCase(LANG_TR)) {
            stringResId = R.string.settings_language_tr;
        } else if (language.equalsIgnoreCase(LANG_UK)) {
            stringResId = R.string.settings_language_uk;
        } else if (language.equalsIgnoreCase(LANG_VI)) {
            stringResId = R.string.settings_language_vi;
        } else if (language.equalsIgnoreCase(LANG_ZH)) {
            if (country.equalsIgnoreCase(COUNTRY_CN)) {
                stringResId = R.string.settings_language_zh_cn;
            } else if (country.equalsIgnoreCase(COUNTRY_TW)) {
                stringResId = R.string.settings_language_zh_tw;
            }
        } else if (language.equalsIgnoreCase(LANG_AR)) {
            stringResId = R.string.settings_language_ar;
        } else if (language.equalsIgnoreCase(LANG_NL)) {
            stringResId = R.string.settings_language_nl;
        } else if (language.equalsIgnoreCase(LANG_NB)) {
            stringResId = R.string.settings_language_nb;
        } else if (language.equalsIgnoreCase(LANG_PL)) {
            stringResId = R.string.settings_language_pl;
        } else if (language.equalsIgnoreCase(LANG_HR)) {
            stringResId = R.string.settings_language_hr;
        } else if (language.equalsIgnoreCase(LANG_CS)) {
            stringResId = R.string.settings_language_cs;
        } else if (language.equalsIgnoreCase(LANG_MS)) {
            stringResId = R.string.settings_language_ms;
        } else if (language.equalsIgnoreCase(LANG_SR)) {
            stringResId = R.string.settings_language_sr;
        } else if (language.equalsIgnoreCase(LANG_BG)) {
            stringResId = R.string.settings_language_bg;
        } else if (language.equalsIgnoreCase(LANG_DA)) {
            stringResId = R.string.settings_language_da;
        }
        // The reset covers every unmatched code and an explicit en, dropping any country: ("en",
        // "GB") becomes ("en", ""). Matched codes keep their original case, so "DE" stays "DE".
        if (stringResId == R.string.settings_language_en) {
            language = LANG_EN;
            country = "";
        }
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }
}
