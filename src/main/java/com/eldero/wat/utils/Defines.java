/*
 * Holds the app-wide constants: the database name and version, the site's base URL and the RSS and
 * podcast feed URLs built from it, and the storage subfolders. It also holds the sort and category
 * URL fragments, the analytics screen names, a request timeout, the debug switch and a browser
 * user-agent string.
 */
package com.eldero.wat.utils;

public class Defines {
	
	public static final String DATABASE_NAME = "wat.db";
	
	public static final Integer DATABASE_VERSION = 1;

	public static final String FLURRY_SERIAL = "FLURRY_SERIAL_PLACEHOLDER";
	
	public static final String WAT_DOMAIN = "http://www.wat.tv/";

	public static final String ROOT_PATH = "Androwat/";
	/**
	 * These paths are relative to the storage root from Funcs.getStorage, so images land under
	 * root + Androwat/.images/.
	 */
	public static final String IMAGES_PATH = ROOT_PATH + ".images/";
	public static final String DOWNLOAD_PATH = ROOT_PATH + "downloads/";

	public static final String URL_RSS = WAT_DOMAIN + "rss/";

	public static final String URL_SEARCH_USERS = URL_RSS + "users/relevance/search/";
	public static final String URL_FRIENDS_USERS = URL_RSS + "users/validated/contacts/friends/";
	public static final String URL_USER_PLAYLISTS = URL_RSS + "albums/";

	public static final String URL_PODCAST = WAT_DOMAIN + "podcast/";
	public static final String URL_PODCAST_VIDEOS = Defines.URL_PODCAST + "videos/";

	public static final String URL_SEARCH = Defines.URL_PODCAST + Defines.PART_URL_RELEVANCE + Defines.PART_URL_SEARCH + "%s/";
	public static final String URL_SUGGESTIONS = WAT_DOMAIN + "engine/autocomplete/%s.json";

	// Sorts
	private static final String PART_URL_SEARCH = "video-streaming/";
	public static final String PART_URL_BUZZ = "buzz/";
	public static final String PART_URL_VIEW = "monthly/";
	private static final String PART_URL_RELEVANCE = "relevance/";
	public static final String PART_URL_RECENT = "recent/";

	public static final String PART_URL_CATEGORY =  "theme/";

	public static final String GA_CATEGORIES = "/categories";
	public static final String GA_SEARCH = "/search";
	public static final String GA_PREFERENCES = "/preferences";
	public static final String GA_DISPLAY_VIDEO = "/video";

	static final int REQUEST_TIMEOUT = 30000; // 30 sec
	
	/**
	 * Gates the logging in Funcs.d.
	 */
	public static final Boolean DEBUG = true;

	static final String FAKE_UA = "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/525.13 (KHTML, like Gecko) Chrome/0.2.149.27 Safari/525.13";

}
