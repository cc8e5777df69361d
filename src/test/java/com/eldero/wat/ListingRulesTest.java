/*
 * Tests the pure rules under browsing with no activity running: how a listing's URL is built from
 * its category, sort, page and page size; how each sort keeps its own page and position; how a
 * parsed RSS feed maps to WatVideo fields; and how durations and dates are formatted for the rows.
 * Feeds are built from an inline RSS template and parsed with the repackaged ROME library before
 * reaching XmlFetcher.
 */
package com.eldero.wat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.preference.PreferenceManager;

import com.eldero.wat.bo.ListingInfos;
import com.eldero.wat.bo.WatVideo;
import com.eldero.wat.utils.Funcs;
import com.eldero.wat.utils.XmlFetcher;
import com.google.code.rome.android.repackaged.com.sun.syndication.io.SyndFeedInput;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;

import java.io.StringReader;
import java.util.Date;

/** The rules under browsing: listing URLs and pages, the feed's mapping, the row labels. */
public class ListingRulesTest extends AppTestCase {

	@Test
	public void listingUrlsFollowCategorySortAndPage() {
		ListingInfos all = ListingInfos.getListingInfos(0);
		all.setCurrentSorting(ListingInfos.SORTING.BUZZ);
		// The URL segment is page:count; right after the reset in the base class the current URL
		// names page 1.
		assertEquals("http://www.wat.tv/podcast/videos/buzz/1:10", all.getCurrentUrl(context));
		// The first increment after a reset returns the page-1 URL again, and only the second
		// moves on to page 2.
		assertEquals("http://www.wat.tv/podcast/videos/buzz/1:10", all.incrPageAngGetUrl(context));
		assertEquals("http://www.wat.tv/podcast/videos/buzz/2:10", all.incrPageAngGetUrl(context));

		// nbItemsPerPage is stored as a string and read into the count segment, changing 10 to 20.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("nbItemsPerPage", "20").commit();
		ListingInfos sport = ListingInfos.getListingInfos(2);
		sport.setCurrentSorting(ListingInfos.SORTING.VIEW);
		// Category 2 with the VIEW sort puts its theme and a monthly segment into the path.
		assertEquals("http://www.wat.tv/podcast/videos/theme/sport/monthly/1:20", sport.getCurrentUrl(context));
	}

	@Test
	public void eachSortKeepsItsOwnPageAndResetClearsOnlyTheCurrentOne() {
		ListingInfos infos = ListingInfos.getListingInfos(0);
		infos.setCurrentSorting(ListingInfos.SORTING.BUZZ);
		infos.setCurrentPage(3);
		infos.setCurrentPosition(12);
		// Switching sort shows that sort's own values; NEW was reset before the test, so it starts
		// at page 1 and position 0.
		infos.setCurrentSorting(ListingInfos.SORTING.NEW);
		assertEquals(1, infos.getCurrentPage());
		assertEquals(0, infos.getCurrentPosition());
		infos.setCurrentPage(2);
		infos.resetCurrentInfos();
		assertEquals(1, infos.getCurrentPage());

		infos.setCurrentSorting(ListingInfos.SORTING.BUZZ);
		// BUZZ still has page 3 and position 12, so resetCurrentInfos touched only NEW.
		assertEquals(3, infos.getCurrentPage());
		assertEquals(12, infos.getCurrentPosition());
	}

	/**
	 * RSS template with the dc, media and wfw namespaces that the mapper reads; %s takes the item
	 * elements.
	 */
	private static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
			+ " xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:wfw=\"http://wellformedweb.org/CommentAPI/\"><channel><title>t</title>"
			+ "<link>http://www.wat.tv/</link><description>d</description>%s</channel></rss>";

	private static WatVideo[] parse(String pItems) throws Exception {
		return XmlFetcher.createArrayFromFeed(new SyndFeedInput().build(new StringReader(String.format(FEED, pItems))));
	}

	@Test
	public void feedEntriesBecomeVideos() throws Exception {
		WatVideo[] videos = parse("<item><title>Un titre</title><link>http://www.wat.tv/video/77</link>"
				+ "<description>&lt;p&gt;Le &lt;b&gt;texte&lt;/b&gt;.&lt;/p&gt;Voir les derniers fichiers de X</description>"
				+ "<pubDate>Tue, 01 Dec 2026 10:00:00 +0000</pubDate><dc:publisher>Chaîne</dc:publisher>"
				+ "<enclosure url=\"http://www.wat.tv/files/77.mp4\" length=\"5000\" type=\"video/mp4\"/>"
				+ "<media:thumbnail url=\"http://www.wat.tv/images/77.jpg\"/><media:content duration=\"125\"/>"
				+ "<media:category scheme=\"http://www.wat.tv/theme\" label=\"Sport\">sport</media:category>"
				+ "<media:category scheme=\"http://other/\" label=\"Autre\">x</media:category>"
				+ "<wfw:commentRss>http://www.wat.tv/rss/comments/77</wfw:commentRss></item>"
				+ "<item><title>Sans fichier</title><link>http://www.wat.tv/video/5</link><description>d</description>"
				+ "<dc:publisher>P</dc:publisher></item>");

		assertEquals(2, videos.length);
		WatVideo v = videos[0];
		assertEquals(77, v.getId());
		assertEquals("Un titre", v.getTitle());
		// The escaped HTML is stripped down to its text, and the trailing "Voir les derniers
		// fichiers de" line is dropped; trim allows for leftover whitespace.
		assertEquals("Le texte.", v.getDescription().trim());
		assertEquals("Chaîne", v.getPublisher());
		// The publication date is compared as an exact instant, so its +0000 offset is applied
		// when parsing.
		assertEquals(new Date(1796119200000L), v.getPublishedDate());
		assertEquals("http://www.wat.tv/video/77", v.getWebLink());
		assertEquals("http://www.wat.tv/files/77.mp4", v.getVideoUrl());
		assertEquals("http://www.wat.tv/images/77.jpg", v.getImageUrl());
		// media:content duration becomes a Long number of seconds.
		assertEquals(Long.valueOf(125), v.getDuration());
		// Of the two categories, only the one whose scheme is the site's theme URL gives the
		// label.
		assertEquals("Sport", v.getCategoryLabel());
		// An item without a comment feed, file or thumbnail is still mapped; its id comes out as 1
		// and its video and image URLs as null.
		assertEquals(1, videos[1].getId());
		assertNull(videos[1].getVideoUrl());
		assertNull(videos[1].getImageUrl());

		// A feed with no items gives null rather than an empty array.
		assertNull(parse(""));
		// The id is parsed from the number at the end of the comment feed URL, so a non-numeric
		// ending throws NumberFormatException.
		assertThrows(NumberFormatException.class, () -> parse("<item><title>t</title><description>d</description>"
				+ "<media:thumbnail url=\"u\"/><wfw:commentRss>http://www.wat.tv/rss/comments/abc</wfw:commentRss></item>"));
	}

	@Test
	public void durationAndDateLabels() {
		// 3725 = 3600 + 120 + 5, giving 1 h, 2 m and 5 s.
		assertEquals("1h2m5s", Funcs.secondsToTimeString(3725));
		// Zero hours and zero seconds are left out, so only "2m" remains.
		assertEquals("2m", Funcs.secondsToTimeString(120));
		assertEquals("", Funcs.secondsToTimeString(0));

		// Robolectric's clock is used so "today" matches what FormateDate sees.
		Date today = new Date(ShadowSystem.currentTimeMillis());
		// A date from today shows only its time after "À".
		assertEquals("À " + new java.text.SimpleDateFormat("HH:mm:ss").format(today), Funcs.FormateDate(context, today));
		Date older = new Date(today.getTime() - 3 * 24 * 3600 * 1000L);
		// A date three days old falls back to the platform's locale string for the full date.
		assertEquals(older.toLocaleString(), Funcs.FormateDate(context, older));
		assertEquals("", Funcs.FormateDate(context, null));
	}
}
