/*
 * Stand-in for ROME for Android, which no registry serves: only the members that the app and
 * Spring for Android's SyndFeedHttpMessageConverter call, handing the work on to ROME 1.0.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

/**
 * Wrapper class here; ROME's SyndEnclosure is an interface.
 */
public class SyndEnclosure {

	private final com.sun.syndication.feed.synd.SyndEnclosure mEnclosure;

	public SyndEnclosure(com.sun.syndication.feed.synd.SyndEnclosure pEnclosure) {
		mEnclosure = pEnclosure;
	}

	public String getUrl() {
		return mEnclosure.getUrl();
	}

	public long getLength() {
		return mEnclosure.getLength();
	}
}
