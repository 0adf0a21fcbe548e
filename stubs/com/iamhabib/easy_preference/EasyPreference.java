// Stand-in for the EasyPreference library (com.iamhabib.easy_preference).
// with(context) gives a builder over a SharedPreferences file of its own (not the app's default
// store, so values kept here survive the app clearing that store): getString reads a value,
// addString stages one and save() commits the staged values.
package com.iamhabib.easy_preference;

import android.content.Context;
import android.content.SharedPreferences;

public class EasyPreference {

    private static final String FILE_NAME = "easy_preference";

    private EasyPreference() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final SharedPreferences preferences;
        private SharedPreferences.Editor editor;

        private Builder(Context context) {
            preferences = context.getApplicationContext()
                    .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }

        public String getString(String key, String defaultValue) {
            return preferences.getString(key, defaultValue);
        }

        public Builder addString(String key, String value) {
            if (editor == null) {
                editor = preferences.edit();
            }
            editor.putString(key, value);
            return this;
        }

        public boolean save() {
            if (editor == null) {
                return true;
            }
            boolean saved = editor.commit();
            editor = null;
            return saved;
        }
    }
}
