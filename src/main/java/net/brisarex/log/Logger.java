/*
 * Writes debug text to the Android log under TAG, but only while the static enabled flag stays
 * true.
 */
package net.brisarex.log;

import android.util.Log;

public class Logger {
	public static boolean enabled = true;
	public static String TAG = "devTest";
	
	public Logger() {

	}

	public static void logDebug(String str) {
		if (enabled)Log.d(TAG, str.toString());
	}

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

}
