/*
 * Wraps one named, app-private SharedPreferences file, opened through the application context when
 * the helper is built. The typed getters return the stored value or the given default. Each put
 * writes a single key through its own editor, so several puts mean several separate writes.
 */
package com.zalvilor.highplayer.base.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.tcl.mig.commonframework.base.BaseApplication;

public class PrefsHelper {
    private String prefName = null;
    private SharedPreferences preferences = null;
    
    public PrefsHelper(String prefName) {
        this.prefName = prefName;
        preferences = BaseApplication.getContext().getSharedPreferences(this.prefName, Activity.MODE_PRIVATE);
    }

    public String getString(String key, String defaultVal) {
        return getPreferences().getString(key, defaultVal);
    }
    
    public void putString(String key, String value) {
        Editor editor = getPreferences().edit();
        editor.putString(key, value);
        commitEditor(editor);
    }
    
    public int getInt(String key, int defaultVal) {
        return getPreferences().getInt(key, defaultVal);
    }
    
    public void putInt(String key, int value) {
        Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        commitEditor(editor);
    }
    
    public boolean getBoolean(String key, boolean defaultVal) {
        return getPreferences().getBoolean(key, defaultVal);
    }
    
    public void putBoolean(String key, boolean value) {
        Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        commitEditor(editor);
    }

    private SharedPreferences getPreferences() {
    	return preferences; 
    }
    
    @SuppressLint("NewApi") 
    public static void commitEditor(final Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { 
            editor.apply();
        } else { 
            editor.commit();
        }
    }
}
