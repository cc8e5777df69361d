/*
 * The launcher activity is resolved at run time rather than named, so this follows whatever the
 * manifest declares. The activity is cast to SherlockFragmentActivity to read its action bar, so
 * the launcher must be one. Each row is built by calling the adapter's getView with no view to
 * recycle, and its fields are read by id into one line of text.
 */
package com.eldero.wat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.eldero.wat.adapters.VideosAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the host's part and no more. With the site's stand-in running (the runner starts
 * it), it launches the activity that the manifest's launcher intent names, lets it run until the
 * first page shows, prints what the screen shows and saves a picture of it under target/.
 * Run it with: mvn -B -ntp test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// get(0) throws IndexOutOfBoundsException when the manifest declares no launcher activity.
		// With several, the first one the PackageManager returns is used.
		ResolveInfo main = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		// The explicit class name makes the Intent target that activity, as a launcher's Intent
		// would.
		launcher.setClassName(context, main.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(main.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
		VideosAdapter videos = waitForVideos(activity, 1);

		SherlockFragmentActivity screen = (SherlockFragmentActivity) activity;
		System.out.println("Screen: " + activity.getTitle() + " (" + main.activityInfo.name + ")");
		// The selected navigation index picks an entry of R.array.sort_names, so the action bar's
		// list must follow that array's order.
		System.out.println("Sort: " + context.getResources().getStringArray(R.array.sort_names)[screen.getSupportActionBar().getSelectedNavigationIndex()]);
		for (int i = 0; i < videos.getCount(); i++) {
			View row = videos.getView(i, null, listOf(activity));
			System.out.println((i + 1) + ". " + text(row, R.id.video_title) + " | " + text(row, R.id.video_publisher) + " | "
					+ text(row, R.id.video_published_date) + " | " + text(row, R.id.video_duration) + " | " + text(row, R.id.video_categorie));
		}

		View window = activity.getWindow().getDecorView();
		// A zero width or height would make createBitmap throw IllegalArgumentException, so this
		// relies on setup() having laid out the window. NATIVE graphics mode lets draw produce
		// real pixels.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		FileOutputStream png = new FileOutputStream("target/start.png");
		// Quality 100 has no effect for PNG, which is lossless.
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		System.out.println("Picture of the screen: target/start.png");
	}
}
