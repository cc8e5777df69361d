/*
 * Stand-in for ROME for Android, which no registry serves: only the members that the app and
 * Spring for Android's SyndFeedHttpMessageConverter call, handing the work on to ROME 1.0.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.module;

/**
 * A wrapper class here; ROME's DCModule is an interface.
 */
public class DCModule {

	public static final String URI = com.sun.syndication.feed.module.DCModule.URI;

	private final com.sun.syndication.feed.module.DCModule mModule;

	public DCModule(com.sun.syndication.feed.module.DCModule pModule) {
		mModule = pModule;
	}

	public String getPublisher() {
		return mModule.getPublisher();
	}
}
