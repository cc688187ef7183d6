/*
 * Static wrapper around one SharedPreferences file chosen by init, which must run before any get
 * or put because prefs starts null.
 */
package org.ox.http.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	private static SharedPreferences prefs;

	public static void init(Context context, String preferenceName) {
		prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
	}

	public static String getString(String name, String def) {
		// A null default becomes empty, so a missing key yields "" rather than null.
		def = (def == null ? "" : def);
		return prefs.getString(name, def);
	}

	public static String getString(String name) {
		return getString(name, "");
	}
	
	public static boolean putString(String name, String value){
		SharedPreferences.Editor editor = prefs.edit().putString(name, value);
		return editor.commit();
	}
	
	
}
