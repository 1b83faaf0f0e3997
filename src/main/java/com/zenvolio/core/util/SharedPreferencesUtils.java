/*
 * Reads int values from the private preferences file named NAME, which holds the uid and role ids
 * that BaseApplication looks up.
 */
package com.zenvolio.core.util;

import android.content.Context;

import com.zenvolio.core.BaseApplication;

/** Reads the app's preferences. */
public class SharedPreferencesUtils {
    public static final String NAME = "zenvolio";

    public static int getInt(String key, int defaultValue) {
        return BaseApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }
}
