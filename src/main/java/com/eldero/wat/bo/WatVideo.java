/*
 * Holds the data of one video, with setters that derive display values: setDescription turns HTML
 * into plain text and setDuration fills the duration label. It also derives the local file paths
 * used to download the video and builds the Android share intent. fetchVideos hands a URL to
 * XmlFetcher to get the parsed array.
 */
package com.eldero.wat.bo;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.eldero.wat.R;
import com.eldero.wat.utils.Defines;
import com.eldero.wat.utils.Funcs;
import com.eldero.wat.utils.XmlFetcher;

import java.io.Serializable;
import java.util.Date;

/**
 * Video element
 *
 */
public class WatVideo extends WatItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mTitle;
	private String mDescription;
	private String mVideoUrl;
	private Long mDuration;
	private String mDurationLabel;
	private String mPublisher;
	private Date mPublishedDate;
	private String mCategoryLabel;
	private String mCommentsUrl;
	private String mWebLink;
	
	
	
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		mTitle = title; 
	}
	public String getDescription() {
		return mDescription;
	}
	public void setDescription(String description) {
		// Html.fromHtml renders the tags to plain text. The object replacement character it leaves
		// where embedded objects such as images were is removed before Funcs.stripDescriptionText
		// runs.
		String descr = Html.fromHtml(description).toString();
		mDescription = descr.replace("\ufffc", "");
		mDescription = Funcs.stripDescriptionText(mDescription);
	}
	
	
	public String getDurationLabel() {
		return mDurationLabel;
	}

	/**
	 * @return the commentsUrl
	 */
	public String getCommentsUrl() {
		return mCommentsUrl;
	}

	/**
	 * @param commentsUrl the commentsUrl to set
	 */
	public void setCommentsUrl(String commentsUrl) {
		this.mCommentsUrl = commentsUrl;
	}

	public Long getDuration() {
		return mDuration;
	}
	public void setDuration(Long duration) {
		mDuration = duration;
		// The label is computed only here and has no setter of its own. A null duration throws on
		// intValue, and a duration beyond int range is truncated.
		mDurationLabel=Funcs.secondsToTimeString(mDuration.intValue());
	}
	public String getVideoUrl() {
		return mVideoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		mVideoUrl = videoUrl;
	}
	public String getPublisher() {
		return mPublisher;
	}
	public void setPublisher(String publisher) {
		mPublisher = publisher;
	}
	public Date getPublishedDate() {
		return mPublishedDate;
	}
	public void setPublishedDate(Date publishedDate) {
		mPublishedDate = publishedDate;
	}
	

	public String getCategoryLabel() {
		return mCategoryLabel;
	}
	
	public void setCategoryLabel(String categoryLabel) {
		mCategoryLabel = categoryLabel;
	}
	
	
	public String getWebLink() {
		return mWebLink;
	}
	public void setWebLink(String webLink) {
		mWebLink = webLink;
	}
	
	public String getStripedTitle(){
		return Funcs.stripSpecialChar(mTitle);
	}
	
	public String getPath(Context pContext){
		// Built from the stripped title, so two videos whose titles strip to the same text map to
		// the same file.
		return Funcs.getStorage(pContext)+Defines.DOWNLOAD_PATH+getStripedTitle()+".mp4";
	}
	
	public String getTmpPath(Context pContext){
		// For example, a path ending in Video.mp4 gives Video.mp4.tmp.
		return getPath(pContext)+".tmp";
	}

	public static WatVideo[] fetchVideos(String pUrl) throws Exception{
		return XmlFetcher.fetchVideos(pUrl);
	}
	
	public Intent getShareIntent(Context pContext){
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, mTitle);
 
		// The share_video_text resource is used as a format string with the web link as its
		// argument.
		i.putExtra(Intent.EXTRA_TEXT, String.format(pContext.getString(R.string.share_video_text), mWebLink));
		
		return i;
	}
	
	/**
	 * Launch the share intent to ask the user to share the video
	 * @param pContext 
	 */
	public void shareIt(Context pContext ){
		Intent shareIntent = getShareIntent(pContext);
		pContext.startActivity(Intent.createChooser(shareIntent, pContext.getString(R.string.global_share)));
	}
}
