/*
 * Serializable base holding the numeric id and image URL that every item kind shares, with plain
 * getters and setters.
 */
package com.eldero.wat.bo;

import java.io.Serializable;

/**
 * Base of the site's items: an id and the URL of the item's image.
 */
public class WatItem implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int mId;
	private String mImageUrl;

	public int getId() {
		return mId;
	}
	public void setId(int id) {
		mId = id;
	}
	public String getImageUrl() {
		return mImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}
}
