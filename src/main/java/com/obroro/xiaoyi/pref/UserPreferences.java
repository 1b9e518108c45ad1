/*
 * Each accessor method returns a new StringField bound to one fixed key. The StringField keeps
 * only that key and reads and writes through the single SharedPreferences file opened in the
 * constructor.
 */
package com.obroro.xiaoyi.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user: token, id and phone number. get() gives null for a value never set.
 */
public class UserPreferences {

    private final SharedPreferences sharedPreferences;

    public UserPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public StringField accessToken() {
        return new StringField("accessToken");
    }

    public StringField userId() {
        return new StringField("userId");
    }

    public StringField mobileNo() {
        return new StringField("mobileNo");
    }

    public class StringField {
        private final String key;

        StringField(String key) {
            this.key = key;
        }

        public String get() {
            return sharedPreferences.getString(key, null);
        }

        /**
         * apply updates the in-memory values at once, so a following get sees the new value, and
         * writes to disk in the background. Putting null removes the key.
         */
        public void put(String value) {
            sharedPreferences.edit().putString(key, value).apply();
        }

        public void remove() {
            sharedPreferences.edit().remove(key).apply();
        }
    }
}
