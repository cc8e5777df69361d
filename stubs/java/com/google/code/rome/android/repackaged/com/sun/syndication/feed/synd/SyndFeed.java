/*
 * Stand-in for ROME for Android, which no registry serves: only the members that the app and
 * Spring for Android's SyndFeedHttpMessageConverter call, handing the work on to ROME 1.0.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

import java.util.List;

/**
 * Declares two of ROME's methods.
 */
public interface SyndFeed {

	String getEncoding();

	List<SyndEntry> getEntries();
}
