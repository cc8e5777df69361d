/*
 * Stand-in for ROME for Android, which no registry serves: only the members that the app and
 * Spring for Android's SyndFeedHttpMessageConverter call, handing the work on to ROME 1.0.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.io;

/**
 * Lacks ROME's message-only constructor.
 */
public class FeedException extends Exception {
	private static final long serialVersionUID = 1L;

	public FeedException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
}
