package com.velriria.yyhuanzhe.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

public class Tools {

	/**
	 * Whether the device has a connected network.
	 */
	public static boolean isNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The value of key as text; defaultValue when it is missing, JSON null or the text "null".
	 */
	public static String jsonNull2Empty(JSONObject obj, String key, String defaultValue) {
		if (obj == null || obj.isNull(key)) {
			return defaultValue;
		}
		String value = obj.optString(key, defaultValue);
		return "null".equals(value) ? defaultValue : value;
	}
}
