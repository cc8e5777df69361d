/*
 * Builds the cache file for an item's thumbnail: an item with id 42 gives storage root +
 * Androwat/.images/42.jpg.
 */
package com.eldero.wat.utils;

import android.content.Context;

import com.eldero.wat.bo.WatItem;

import java.io.File;

public class PathUtils {

	public static File getImageFileCachePath(Context pContext, WatItem pItem) {

		return new File(new StringBuilder(Funcs.getStorage(pContext)).append(Defines.IMAGES_PATH).
				append(pItem.getId()).append(".jpg").toString());
	}
}
