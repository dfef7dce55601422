/*
 * Keeps the feedback form's draft and settings in the private "feedback" SharedPreferences file,
 * one string per field. saveDraft writes all five fields and the getters read them back.
 * saveSettings wipes the file except for the log choice and the e-mail.
 */
package com.zalvilor.highplayer.settings.feedback.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.utils.PrefsHelper;

public class FeedbackStore {
    private static final String TAG = FeedbackStore.class.getSimpleName();

    /**
     * All five values go into one editor and are saved together by PrefsHelper.commitEditor.
     */
    public void saveDraft(String selectedItems, String question, String uriList, String email, String sendLogString) {
        SharedPreferences sp = HighPlayerApplication.getInstance().getSharedPreferences("feedback", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("feedbackSelectedItems_v2", selectedItems);
        editor.putString("addQuestion", question);
        editor.putString("imageUriList", uriList);
        editor.putString("email", email);
        editor.putString("canSendLogString", sendLogString);
        PrefsHelper.commitEditor(editor);
    }

    public String getSelectedItems() {
        SharedPreferences sp = HighPlayerApplication.getInstance().getSharedPreferences("feedback", Context.MODE_PRIVATE);
        // Each getter opens the preferences on every call and returns "" when its key was never
        // saved.
        return sp.getString("feedbackSelectedItems_v2", "");
    }

    public String getImageUriList() {
        SharedPreferences sp = HighPlayerApplication.getInstance().getSharedPreferences("feedback", Context.MODE_PRIVATE);
        return sp.getString("imageUriList", "");
    }

    public String getQuestion() {
        SharedPreferences sp = HighPlayerApplication.getInstance().getSharedPreferences("feedback", Context.MODE_PRIVATE);
        return sp.getString("addQuestion", "");
    }

    public String getEmail() {
        SharedPreferences sp = HighPlayerApplication.getInstance().getSharedPreferences("feedback", Context.MODE_PRIVATE);
        return sp.getString("email", "");
    }

    public String getCanSendLog() {
        SharedPreferences sp = HighPlayerApplication.getInstance().getSharedPreferences("feedback", Context.MODE_PRIVATE);
        // Unlike the other fields, the log choice defaults to the text "true", so it reads as
        // "true" until a value is stored.
        return sp.getString("canSendLogString", "true");
    }

    public void saveSettings(String sendLogString, String email) {
        SharedPreferences sp = HighPlayerApplication.getInstance().getSharedPreferences("feedback", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // drop the saved draft, keep only the log preference and the e-mail
        editor.clear();
        // After this, the selected items, question and image URI list read back as "" through
        // their getters.
        editor.putString("canSendLogString", sendLogString);
        editor.putString("email", email);
        PrefsHelper.commitEditor(editor);
    }

}
