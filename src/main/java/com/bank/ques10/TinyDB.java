package com.bank.ques10;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The app's key-value store over the default SharedPreferences. getString gives "" for a key that
 * was never set, so callers test isEmpty().
 */
public class TinyDB {

    private static final String LIST_SEPARATOR = "‚‗‚";
    private SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Stores the list as one string, its items joined by a separator that the items never hold.
     */
    public void putListString(String key, ArrayList<String> stringList) {
        preferences.edit().putString(key, TextUtils.join(LIST_SEPARATOR, stringList)).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
