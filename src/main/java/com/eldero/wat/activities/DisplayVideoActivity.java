/*
 * Shows one video, passed as a serialized WatVideo extra under FragDisplayVideo.ARG_VIDEO, in a
 * fragment filling the content area, and offers share and download actions in the action bar. The
 * fragment is looked up by tag first, so a recreated activity reuses the restored one instead of
 * stacking a second copy.
 */
package com.eldero.wat.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.eldero.wat.R;
import com.eldero.wat.activities.abstracts.BaseActivity;
import com.eldero.wat.bo.WatVideo;
import com.eldero.wat.fragments.FragDisplayVideo;
import com.eldero.wat.utils.Funcs;

public class DisplayVideoActivity extends BaseActivity {
	private WatVideo mVideo;

	private static final String FRAGMENT_TAG = "frag_video";

	private FragDisplayVideo mFragVideo;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.activity_display_video);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentManager fm = getSupportFragmentManager();

		mVideo = (WatVideo) getIntent().getSerializableExtra(FragDisplayVideo.ARG_VIDEO);
		mFragVideo = (FragDisplayVideo) fm.findFragmentByTag(FRAGMENT_TAG);
		if (mFragVideo == null) { // display the video Fragment if not already displayed
			FragmentTransaction fragTrans = fm.beginTransaction();
			mFragVideo = FragDisplayVideo.getInstance(mVideo);
			fragTrans.add(android.R.id.content, mFragVideo, FRAGMENT_TAG);
			fragTrans.commit();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		super.onCreateOptionsMenu(pMenu);
		// Shared menu item from the layout file
		pMenu.findItem(R.id.menu_share).setVisible(true);
		pMenu.findItem(R.id.menu_download).setVisible(true);
		// Set the share intent of the share action provider.
		mShareActionProvider = (ShareActionProvider) pMenu.findItem(R.id.menu_share).getActionProvider();
		// Without a video there is nothing to share.
		if (mShareActionProvider != null && mVideo != null) {
			// this will write a history of share in history file
			mShareActionProvider.setShareHistoryFileName("share_history.xml");
			// share the current video
			mShareActionProvider.setShareIntent(mVideo.getShareIntent(this));
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		boolean result = false;
		switch (pItem.getItemId()) {
		case R.id.menu_download:
			// Download uses the video read from the intent, and any other item goes to
			// BaseActivity.
			Funcs.launchVideoDownload(this, mVideo);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(pItem);
			break;
		}

		return result;
	}
}
