/*
 * Reads and writes string values in one private SharedPreferences file named mirovan_preference.
 * saveStringPreferences uses commit, which writes to disk synchronously and blocks the calling
 * thread until it is done.
 */
package com.mirovan.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {

    private static final String PREFERENCE_NAME = "mirovan_preference";

    public static String getStringPreferences(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static void saveStringPreferences(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }
}
