// Small working replacement for the cicue tools library (not served by any registry), written from the app's calls:
// string values kept in a SharedPreferences file of its own.
package com.cicue.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("cicue_tools", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }
}
