/*
 * Loads the first page, then has the adapter build rows 0 and 6 so that their thumbnails are
 * fetched into the image cache, and checks each file by its centre pixel. Row 0 must be a playable
 * video and row 6 one whose video URL is null, as in the catalogue the site server serves. Once
 * the file is on disk, ImageViewer.bind must set a bitmap on an ImageView straight away.
 */
package com.eldero.wat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.eldero.wat.activities.ListVideosActivity;
import com.eldero.wat.adapters.VideosAdapter;
import com.eldero.wat.bo.WatVideo;
import com.eldero.wat.utils.Funcs;
import com.eldero.wat.utils.ImageViewer;
import com.eldero.wat.utils.PathUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** Thumbnails are downloaded once into the image cache, grey for a video with no URL. */
public class ThumbnailTest extends AppTestCase {

	@Test
	public void rowThumbnailIsCachedAndGreyWithoutVideoUrl() throws Exception {
		ListVideosActivity activity = Robolectric.buildActivity(ListVideosActivity.class).setup().get();
		VideosAdapter videos = waitForVideos(activity, 10);
		WatVideo playable = video(videos, 0);
		WatVideo noUrl = video(videos, 6);
		assertNull(noUrl.getVideoUrl());

		File playableFile = PathUtils.getImageFileCachePath(activity, playable);
		File noUrlFile = PathUtils.getImageFileCachePath(activity, noUrl);
		// The cache path is the storage root from Funcs.getStorage, then Androwat/.images/, then
		// the video id with .jpg.
		assertEquals(Funcs.getStorage(activity) + "Androwat/.images/" + playable.getId() + ".jpg", playableFile.getPath());
		videos.getView(0, null, listOf(activity));
		videos.getView(6, null, listOf(activity));
		// Rows 0 and 6 are built only to start the downloads; the test goes on once both cache
		// files hold data.
		waitFor(() -> playableFile.length() > 0 && noUrlFile.length() > 0);
		waitForTasks();

		int colour = centre(playableFile);
		// A downloaded thumbnail is a saturated colour, so its red and blue differ. The no-URL
		// thumbnail must be grey, with 2 of slack per channel because JPEG decoding may shift
		// values slightly.
		assertNotEquals(Color.red(colour), Color.blue(colour));
		int grey = centre(noUrlFile);
		assertTrue(Math.abs(Color.red(grey) - Color.green(grey)) <= 2 && Math.abs(Color.green(grey) - Color.blue(grey)) <= 2);

		ImageView view = new ImageView(activity);
		ImageViewer.bind(activity, playable, view);
		assertTrue(view.getDrawable() instanceof BitmapDrawable);
	}

	/**
	 * Decodes the whole file and samples the middle pixel. A file that cannot be decoded gives a
	 * null bitmap, and then a NullPointerException here.
	 */
	private static int centre(File pImage) {
		Bitmap bitmap = BitmapFactory.decodeFile(pImage.getPath());
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
