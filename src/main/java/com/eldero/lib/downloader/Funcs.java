/*
 * Sends debug messages to Android's log under one fixed tag.
 */
package com.eldero.lib.downloader;

import android.util.Log;

public class Funcs {
	private static String TAG = "Downloader";

	public static void d(String pMessage) {
		Log.d(TAG, pMessage);
	}
}
