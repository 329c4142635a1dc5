/*
 * Stand-in for the Flurry analytics library, which is not served here. It sends nothing: it
 * writes each session start, session end and event to the Android log under the tag "Flurry".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "Flurry";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session start " + context.getPackageName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end " + context.getPackageName());
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "event " + eventId);
	}
}
