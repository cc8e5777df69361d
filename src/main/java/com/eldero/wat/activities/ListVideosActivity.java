/*
 * Shows a category's videos with a navigation list that picks the sort order, and opens a chosen
 * video either in a side container when the layout has one or in its own screen. onCreate resolves
 * the category, reuses or creates the list fragment and wires the click callbacks. The navigation
 * callback forwards the chosen sort to the fragment, and the selected navigation index survives
 * recreation through the saved state, with mIsResume marking that restore.
 */
package com.eldero.wat.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eldero.wat.R;
import com.eldero.wat.activities.abstracts.NavigationActivity;
import com.eldero.wat.adapters.VideosAdapter;
import com.eldero.wat.bo.WatVideo;
import com.eldero.wat.fragments.FragDisplayVideo;
import com.eldero.wat.fragments.FragListVideos;
import com.eldero.wat.utils.Funcs;
import com.eldero.wat.utils.PreferencesHelper;

public class ListVideosActivity extends NavigationActivity {

	public static final String FRAGMENT_TAG = "frag_list_videos";

	public static final String PARAMS_CATEGORY_IDX = "category_idx";
	public static final String SAVED_NAVIGATION_IDX = "navigation_idx";

	private int mCategoryIdx;

	private FragListVideos mFragListVideos;

	private boolean mTwoPane;
	private FragDisplayVideo mFragDisplayVideo;

	/**
	 * True only between a restore in onCreate and the next navigation change, so reselecting the
	 * saved sort does not call savedCurrentPosition.
	 */
	private Boolean mIsResume;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		FragmentManager fm = getSupportFragmentManager();

		mFragListVideos = (FragListVideos) fm.findFragmentByTag(FRAGMENT_TAG);

		mCategoryIdx = getIntent().getIntExtra(PARAMS_CATEGORY_IDX, 0);
		if (mCategoryIdx == 0) { //means we are in direct launching
			String defaultCat = PreferencesHelper.getDefaultCategorie(this);
			// With no category in the intent, the default category value from preferences is
			// turned into its index.
			mCategoryIdx = Funcs.getCategoryIdxByCategoryValue(this, defaultCat);
		} else {
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}

		if (mFragListVideos == null) { //display the videos list Fragment if not already displayed
			Funcs.d("mFragListVideos = null");

			String defaultSort = PreferencesHelper.getDefaultSort(this);
			int sortIdx = Funcs.getSortIdxBySortValue(this, defaultSort);
			// The preferred sort is selected in the navigation and passed to the new fragment, so
			// both start on the same order.
			mActionBar.setSelectedNavigationItem(sortIdx);

			FragmentTransaction fragTrans = fm.beginTransaction();
			mFragListVideos = FragListVideos.getInstance(Funcs.isLandscape(this), mCategoryIdx, sortIdx);
			fragTrans.add(android.R.id.content, mFragListVideos, FRAGMENT_TAG);
			fragTrans.commit();

		} else {
			Funcs.d("mFragListVideos exists");
			// A reused fragment gets the current orientation and category, since these can differ
			// from when it was created.
			mFragListVideos.setIsLanscape(Funcs.isLandscape(this));
			mFragListVideos.setCategoryIdx(mCategoryIdx);
		}

		// Two-pane mode is chosen by whether the inflated layout contains the video container.
		if (findViewById(R.id.video_display_container) != null) {
			mTwoPane = true;
		}

		// Index 0 sets no title; a positive index takes its title from list_cats_names at that
		// index.
		if (mCategoryIdx > 0) {
			setNavigationTitle(getResources().getStringArray(R.array.list_cats_names)[mCategoryIdx]);
		}

		// Callbacks are set on both new and reused fragments, so they always point at this
		// activity instance.
		mFragListVideos.setOnClickItemCallback(new VideosAdapter.OnVideoClick() {

			@Override
			public void onClick(WatVideo pVideo) {
				if (mTwoPane) {
					Bundle arguments = new Bundle();
					arguments.putSerializable(FragDisplayVideo.ARG_VIDEO, pVideo);
					FragDisplayVideo fragment = new FragDisplayVideo();
					fragment.setArguments(arguments);
					getSupportFragmentManager().beginTransaction().replace(R.id.video_display_container, fragment).commit();
				} else {
					Funcs.launchVideo(ListVideosActivity.this, pVideo);
				}
			}
		});

		mFragListVideos.setOnLongClickItemCallback(new VideosAdapter.OnVideoClick() {

			@Override
			public void onClick(WatVideo pVideo) {
				Funcs.buildVideoMenu(ListVideosActivity.this, pVideo);
			}
		});

		mIsResume = false;
		// After recreation the saved sort index is reselected, and mIsResume makes the next
		// navigation callback skip savedCurrentPosition once.
		if (pSavedInstanceState != null) {
			mIsResume = true;
			int navigationIdx = pSavedInstanceState.getInt(SAVED_NAVIGATION_IDX);
			mActionBar.setSelectedNavigationItem(navigationIdx);
		}
	}

	@Override
	protected boolean onNavigationItemChangedCallback(int pItemPosition, long pItemId) {

		// Outside a restore, the fragment records its position before the sort changes.
		if (!mIsResume) {
			mFragListVideos.savedCurrentPosition();
		} else {
			mIsResume = false;
		}

		// Positions 0, 1 and 2 map to buzz, view and new sorting; any other position leaves the
		// sort unchanged.
		switch (pItemPosition) {
			case 0 :
				mFragListVideos.setBuzzSorting();
				break;
			case 1 :
				mFragListVideos.setViewSorting();
				break;
			case 2 :
				mFragListVideos.setNewSorting();
				break;
		}
		mFragListVideos.setIsLanscape(Funcs.isLandscape(this));
		//false to indicates that we is not consume the event
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		super.onCreateOptionsMenu(pMenu);
		pMenu.findItem(R.id.menu_refresh).setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		boolean result = false;
		if (pItem.getItemId() == R.id.menu_refresh) {
			mFragListVideos.refresh();
			result = true;
		} else {
			result = super.onOptionsItemSelected(pItem);
		}

		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle pOutState) {
		super.onSaveInstanceState(pOutState);
		// Stores the selected sort so onCreate can reselect it after recreation.
		pOutState.putInt(SAVED_NAVIGATION_IDX, mActionBar.getSelectedNavigationIndex());
	}

}
