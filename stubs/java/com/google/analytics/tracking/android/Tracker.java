/*
 * Stand-in for Google Analytics' Tracker, which no registry serves and which is not rebuilt here:
 * it sends nothing.
 */
package com.google.analytics.tracking.android;

public class Tracker {

	public void sendView(String pAppScreen) {
	}
}
