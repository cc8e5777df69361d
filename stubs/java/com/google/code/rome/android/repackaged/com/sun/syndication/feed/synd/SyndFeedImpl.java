/*
 * Stand-in for ROME for Android, which no registry serves: only the members that the app and
 * Spring for Android's SyndFeedHttpMessageConverter call, handing the work on to ROME 1.0.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

import java.util.ArrayList;
import java.util.List;

/**
 * No no-argument constructor, unlike ROME's; getRomeFeed belongs to this stub alone, for
 * SyndFeedOutput.
 */
public class SyndFeedImpl implements SyndFeed {

	private final com.sun.syndication.feed.synd.SyndFeed mFeed;

	public SyndFeedImpl(com.sun.syndication.feed.synd.SyndFeed pFeed) {
		mFeed = pFeed;
	}

	public com.sun.syndication.feed.synd.SyndFeed getRomeFeed() {
		return mFeed;
	}

	@Override
	public String getEncoding() {
		return mFeed.getEncoding();
	}

	@Override
	public List<SyndEntry> getEntries() {
		List<SyndEntry> entries = new ArrayList<SyndEntry>();
		for (Object entry : mFeed.getEntries()) {
			entries.add(new SyndEntry((com.sun.syndication.feed.synd.SyndEntry) entry));
		}
		return entries;
	}
}
