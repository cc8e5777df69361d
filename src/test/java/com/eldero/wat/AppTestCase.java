/*
 * Shared base for the app's Robolectric tests. Before each test it routes every AsyncTask onto a
 * new single-thread executor and resets the paging state of every listing in every sort. Its waits
 * alternate between letting that executor finish and running the paused main looper, because
 * results posted to the looper can start further tasks. The remaining helpers find the video list,
 * unwrap its adapter, scroll it, and read rows and videos out of it.
 */
package com.eldero.wat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.wat.adapters.VideosAdapter;
import com.eldero.wat.bo.ListingInfos;
import com.eldero.wat.bo.WatVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the project's runner, the listings' shared state cleared, and waits
 * for the app's real background tasks while the main looper runs. AsyncTasks run one at a time,
 * as on a device, on an executor of each test's own that is drained before the next test starts.
 */
@RunWith(WatTestRunner.class)
public abstract class AppTestCase {

	/**
	 * The application context, refreshed before each test.
	 */
	protected Context context;

	/**
	 * The one worker that runs AsyncTasks; its active count and queue are what the waits poll.
	 */
	private ThreadPoolExecutor mTasks;

	@Before
	public void clearListings() {
		// One core thread, one maximum and an unbounded queue, so tasks run strictly one after
		// another in submission order.
		mTasks = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		ShadowPausedAsyncTask.overrideExecutor(mTasks);
		context = RuntimeEnvironment.getApplication();
		// Runs over every category index in the categories array and over every sorting, because
		// listing state is static and would otherwise carry pages and positions from one test into
		// the next.
		for (int cat = 0; cat < context.getResources().getStringArray(R.array.list_cats_values).length; cat++) {
			ListingInfos infos = ListingInfos.getListingInfos(cat);
			for (ListingInfos.SORTING sort : ListingInfos.SORTING.values()) {
				// Each sorting has to be made current first, since resetCurrentInfos clears only
				// the current one.
				infos.setCurrentSorting(sort);
				infos.resetCurrentInfos();
			}
		}
	}

	@After
	public void drainTasks() throws InterruptedException {
		waitForTasks();
		// Shut down only after draining, so no task from this test can run during the next one.
		mTasks.shutdown();
	}

	/** Waits until no background task runs or waits, nor is started by what they posted. */
	protected void waitForTasks() throws InterruptedException {
		// A task can finish and post to the main looper, and that post can submit a new task, so
		// one idle check is not enough; the loop repeats until a check made after idling the
		// looper still finds nothing running or queued.
		do {
			waitFor(() -> mTasks.getActiveCount() == 0 && mTasks.getQueue().isEmpty());
			shadowOf(Looper.getMainLooper()).idle();
		} while (mTasks.getActiveCount() > 0 || !mTasks.getQueue().isEmpty());
	}

	/** Runs the main looper until the condition holds, or fails after 20 seconds. */
	protected static void waitFor(BooleanSupplier pCondition) throws InterruptedException {
		// Polls every 20 ms for up to 20,000 ms, idling the main looper on each pass so posted
		// results land before the condition is checked.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pCondition.getAsBoolean()) {
				return;
			}
		}
		// Reached only when the deadline passes with the condition never true.
		fail("condition not met in time");
	}

	protected static ListView listOf(Activity pActivity) {
		return (ListView) pActivity.findViewById(R.id.frag_list_videos);
	}

	/** The list's VideosAdapter, or null while none is set. */
	protected static VideosAdapter videosOf(ListView pList) {
		// The list wraps its adapter in a HeaderViewListAdapter because of the footer row, so the
		// VideosAdapter has to be unwrapped.
		return pList.getAdapter() == null ? null : (VideosAdapter) ((HeaderViewListAdapter) pList.getAdapter()).getWrappedAdapter();
	}

	/** Waits until the list shows at least that many videos and its loads have settled. */
	protected VideosAdapter waitForVideos(Activity pActivity, int pCount) throws InterruptedException {
		// The adapter is looked up again on every poll because a sort change or refresh installs a
		// new instance.
		waitFor(() -> videosOf(listOf(pActivity)) != null && countVideos(videosOf(listOf(pActivity))) >= pCount);
		// Waiting for tasks afterwards lets any page load that the new rows triggered finish
		// before the caller asserts.
		waitForTasks();
		return videosOf(listOf(pActivity));
	}

	/** Scrolls the list down as a finger would, until its present last row shows. */
	protected static void scrollToEnd(ListView pList) {
		// The target is fixed when the call starts, so rows appended during the scroll are not
		// chased.
		int last = pList.getCount() - 1;
		// At most 100 half-height scrolls, each followed by a looper idle so the list lays out and
		// fires its scroll callbacks.
		for (int i = 0; i < 100 && pList.getLastVisiblePosition() < last; i++) {
			pList.scrollListBy(pList.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Counts by calling getItem until it returns null, because getCount counts rows, and in
	 * two-column mode one row holds two videos.
	 */
	protected static int countVideos(VideosAdapter pAdapter) {
		int count = 0;
		while (pAdapter.getItem(count) != null) {
			count++;
		}
		return count;
	}

	protected static WatVideo video(VideosAdapter pAdapter, int pIdx) {
		return (WatVideo) pAdapter.getItem(pIdx);
	}

	protected static String text(View pRow, int pId) {
		return ((TextView) pRow.findViewById(pId)).getText().toString();
	}
}
