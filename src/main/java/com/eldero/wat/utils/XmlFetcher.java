/*
 * Downloads an RSS feed over HTTP and turns its entries into an array of WatVideo objects.
 * fetchVideos builds the request headers and a RestTemplate, runs a GET and hands the parsed
 * SyndFeed to createArrayFromFeed. That method maps each entry's standard fields, Dublin Core
 * publisher, first enclosure and media foreign-markup elements onto one video. Nothing is shared
 * between calls, since each fetch builds its own template.
 */
package com.eldero.wat.utils;

import android.net.Uri;

import com.google.code.rome.android.repackaged.com.sun.syndication.feed.module.DCModule;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndEnclosure;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndEntry;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeed;
import com.eldero.wat.bo.WatVideo;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.feed.SyndFeedHttpMessageConverter;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class XmlFetcher {

	public static WatVideo[] createArrayFromFeed(SyndFeed sfVideos) {

		// Stays null, rather than becoming an empty array, when the feed has no entries, so
		// callers must check for null.
		WatVideo[] videos = null;
		List<SyndEntry> entries = sfVideos.getEntries();

		if (entries != null && entries.size() != 0)
		{
			videos = new WatVideo[entries.size()];
			int i=0;
			for(SyndEntry entry : entries)
			{
				WatVideo video = new WatVideo();

				// The entry's position is only a default id; a commentRss element found later in
				// the markup loop replaces it.
				video.setId(i);
				video.setTitle(entry.getTitle());
				video.setDescription(entry.getDescription().getValue());
				video.setPublishedDate(entry.getPublishedDate());
				video.setWebLink(entry.getLink());

				DCModule dcm = (DCModule)entry.getModule(DCModule.URI);
				video.setPublisher(dcm.getPublisher());

				// The enclosure length sets the duration first, so a content element's duration
				// attribute, read later in the loop, overrides it when present.
				if ( entry.getEnclosures().size() > 0) {
					SyndEnclosure enclosure = (SyndEnclosure) entry.getEnclosures().get(0);
					video.setDuration(enclosure.getLength());
					video.setVideoUrl(enclosure.getUrl());
				}

				List<Element> mediaMarkups = (List<Element>)entry.getForeignMarkup();


				for (Element elt : mediaMarkups)
				{

					if (elt.getName().equals("thumbnail"))
						video.setImageUrl(elt.getAttribute("url").getValue());
					else if (elt.getName().equals("content"))
					{

						Attribute duration = elt.getAttribute("duration");
						if (duration != null)
							video.setDuration(Long.parseLong(duration.getValue()));
					}
					else if (elt.getName().equals("category")) 
					{ 
						// Only category elements with this scheme set the label; if several match,
						// the last one wins.
						if (elt.getAttribute("scheme").getValue().equals("http://www.wat.tv/theme"))
							video.setCategoryLabel(elt.getAttribute("label").getValue());
					}
					else if (elt.getName().equals("commentRss"))
					{
						video.setCommentsUrl(elt.getValue());
						// the video id is the last path segment of the comments feed URL
						if (video.getCommentsUrl() != null)
						{
							Uri uri = Uri.parse(video.getCommentsUrl());
							if (uri != null)
							{
								// File.getName keeps the text after the last slash, so a comments
								// URL ending in /12345 gives id 12345; a non-numeric segment makes
								// parseInt throw NumberFormatException out of the whole
								// conversion.
								File file = new File(uri.toString());
								if (file != null)
									video.setId(Integer.parseInt(file.getName()));
							}
						}
					}


				}

				videos[i++] = video;
			}
		}

		return videos;
	}


	public static WatVideo[] fetchVideos(String pUrl) throws Exception
	{
		HttpEntity<?> requestEntity = buildRequestEntity();

		RestTemplate rTemplate = buildRestTemplate();

		Funcs.d("Parsing feed : " +  pUrl);

		// A URI is sent as it is, where a String would have its encoded query encoded again.
		SyndFeed sfVideos = rTemplate.exchange(new URI(pUrl), HttpMethod.GET, requestEntity, SyndFeed.class).getBody();

		// Exceptions from URI parsing, the request or the conversion all propagate to the caller
		// through the throws clause.
		return createArrayFromFeed(sfVideos);
	}


	private static HttpEntity<?> buildRequestEntity()
	{
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setAccept(Collections.singletonList(new MediaType("application", "xml")));
		// Gzip is requested, and the request factory is left to decompress the body before the
		// feed converter reads it.
		requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
		requestHeaders.setUserAgent(Defines.FAKE_UA);
		return new HttpEntity<Object>(requestHeaders);
	}


	protected static RestTemplate buildRestTemplate()
	{
		HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
		// Only the read timeout is set, so connecting uses the factory's default timeout.
		requestFactory.setReadTimeout(Defines.REQUEST_TIMEOUT);
		RestTemplate restTemplate = new RestTemplate(requestFactory);
		// exchange needs this converter to map the response body to SyndFeed.
		restTemplate.getMessageConverters().add(new SyndFeedHttpMessageConverter());


		restTemplate.setErrorHandler(new ResponseErrorHandler()
		{
			@Override
			public boolean hasError(ClientHttpResponse pHttpResponse) throws IOException
			{
				// Integer division keeps the status class: 200 and 204 give 2 and pass, while 304
				// gives 3 and 404 gives 4, both treated as errors.
				return pHttpResponse.getRawStatusCode() / 100 != 2;
			}

			@Override
			public void handleError(ClientHttpResponse pHttpResponse) throws IOException {
				Funcs.d("fetching error");
				// Always throws, so exchange turns any non-2xx reply into a RestClientException
				// carrying the status code instead of returning a body.
				throw new RestClientException("Response Code : " + pHttpResponse.getRawStatusCode());
			}
		});

		return restTemplate;
	}

}
