/*
 * Stand-in for ROME for Android, which no registry serves: only the members that the app and
 * Spring for Android's SyndFeedHttpMessageConverter call, handing the work on to ROME 1.0.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.io;

import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeed;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeedImpl;

import java.io.IOException;
import java.io.Writer;

public class SyndFeedOutput {

	public void output(SyndFeed pFeed, Writer pWriter) throws IOException, FeedException {
		try {
			// A SyndFeed other than SyndFeedImpl fails this cast; ROME takes any.
			new com.sun.syndication.io.SyndFeedOutput().output(((SyndFeedImpl) pFeed).getRomeFeed(), pWriter);
		} catch (com.sun.syndication.io.FeedException e) {
			throw new FeedException(e.getMessage(), e);
		}
	}
}
