/*
 * Stand-in for ROME for Android, which no registry serves: only the members that the app and
 * Spring for Android's SyndFeedHttpMessageConverter call, handing the work on to ROME 1.0.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

import com.google.code.rome.android.repackaged.com.sun.syndication.feed.module.DCModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Wrapper class here; ROME's SyndEntry is an interface.
 */
public class SyndEntry {

	private final com.sun.syndication.feed.synd.SyndEntry mEntry;

	public SyndEntry(com.sun.syndication.feed.synd.SyndEntry pEntry) {
		mEntry = pEntry;
	}

	public String getTitle() {
		return mEntry.getTitle();
	}

	public String getLink() {
		return mEntry.getLink();
	}

	public Date getPublishedDate() {
		return mEntry.getPublishedDate();
	}

	public SyndContent getDescription() {
		return mEntry.getDescription() == null ? null : new SyndContent(mEntry.getDescription());
	}

	/**
	 * The Dublin Core module comes back as this package's DCModule; other modules as ROME's.
	 */
	public Object getModule(String pUri) {
		Object module = mEntry.getModule(pUri);
		if (module instanceof com.sun.syndication.feed.module.DCModule) {
			return new DCModule((com.sun.syndication.feed.module.DCModule) module);
		}
		return module;
	}

	public List<SyndEnclosure> getEnclosures() {
		List<SyndEnclosure> enclosures = new ArrayList<SyndEnclosure>();
		for (Object enclosure : mEntry.getEnclosures()) {
			enclosures.add(new SyndEnclosure((com.sun.syndication.feed.synd.SyndEnclosure) enclosure));
		}
		return enclosures;
	}

	/**
	 * ROME's list of org.jdom.Element, as it is.
	 */
	public Object getForeignMarkup() {
		return mEntry.getForeignMarkup();
	}
}
