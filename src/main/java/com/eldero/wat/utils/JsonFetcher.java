/*
 * Asks the site for autocomplete suggestions and returns them as a string array. The REST template
 * comes from XmlFetcher's builder, gets a string converter so the body arrives as raw text, and
 * that text is parsed as a JSON array whose elements are read one by one as strings.
 */
package com.eldero.wat.utils;

import android.net.Uri;

import java.net.URI;

import org.json.JSONArray;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class JsonFetcher {

	/**
	 * Fetches the site's autocomplete suggestions for the text, a JSON array of strings.
	 */
	public static String[] fetchSuggestions(String pText) throws Exception
	{
		RestTemplate rTemplate = XmlFetcher.buildRestTemplate();
		// Added on every call because each call builds a fresh template.
		rTemplate.getMessageConverters().add(new StringHttpMessageConverter());

		// The text is percent-encoded before being placed in the format, so spaces and reserved
		// characters do not break the URL.
		String url = String.format(Defines.URL_SUGGESTIONS, Uri.encode(pText));
		Funcs.d("Fetching suggestions : " + url);

		// A body that is not a JSON array throws here, and the exception reaches the caller.
		JSONArray json = new JSONArray(rTemplate.getForObject(new URI(url), String.class));
		// An empty array gives a zero-length result, not null.
		String[] suggestions = new String[json.length()];
		for (int i = 0; i < json.length(); i++) {
			suggestions[i] = json.getString(i);
		}
		return suggestions;
	}
}
