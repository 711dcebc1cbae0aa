package com.velriria.yyhuanzhe.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in SharedPreferences; a value is stored and read back by the type it has.
 */
public class SPUtils {

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("yyhuanzhe", Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = preferences(context).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		editor.apply();
	}

	/**
	 * The stored value, of the type of defaultValue.
	 */
	public static Object get(Context context, String key, Object defaultValue) {
		if (defaultValue instanceof Boolean) {
			return preferences(context).getBoolean(key, (Boolean) defaultValue);
		}
		return preferences(context).getString(key, (String) defaultValue);
	}
}
