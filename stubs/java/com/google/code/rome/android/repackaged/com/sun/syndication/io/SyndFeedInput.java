/*
 * Stand-in for ROME for Android, which no registry serves: only the members that the app and
 * Spring for Android's SyndFeedHttpMessageConverter call, handing the work on to ROME 1.0.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.io;

import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeed;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeedImpl;

import java.io.Reader;

public class SyndFeedInput {

	/**
	 * Only the Reader overload of ROME's build.
	 */
	public SyndFeed build(Reader pReader) throws FeedException {
		try {
			return new SyndFeedImpl(new com.sun.syndication.io.SyndFeedInput().build(pReader));
		} catch (com.sun.syndication.io.FeedException e) {
			throw new FeedException(e.getMessage(), e);
		}
	}
}
