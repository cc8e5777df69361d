/*
 * Stand-in for the Flurry analytics agent, which no registry serves and which is not rebuilt here:
 * it records nothing.
 */
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

	public static void onStartSession(Context pContext, String pApiKey) {
	}

	public static void onPageView() {
	}

	public static void onEndSession(Context pContext) {
	}
}
