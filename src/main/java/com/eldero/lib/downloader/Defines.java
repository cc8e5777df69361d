package com.eldero.lib.downloader;

/**
 * Milliseconds, used as both the connect and the read timeout of a download.
 */
public class Defines {

	/*** Time out value */
	public static int DEFAULT_TIMEOUT = 30000;

}
