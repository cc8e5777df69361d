/*
 * Shows search results for a query taken from a search intent or from the last path segment of a
 * view intent's URI. A chosen video opens in a side container when the layout has one, or in its
 * own screen otherwise. The results fragment is reused by tag after recreation, and its click
 * callbacks are set on each creation.
 */
package com.eldero.wat.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.eldero.wat.R;
import com.eldero.wat.activities.abstracts.BaseActivity;
import com.eldero.wat.adapters.VideosAdapter;
import com.eldero.wat.bo.WatVideo;
import com.eldero.wat.fragments.FragDisplayVideo;
import com.eldero.wat.fragments.FragSearch;
import com.eldero.wat.utils.Funcs;

/**
 * This activity provides a search screen
 * 
 */
public class SearchActivity extends BaseActivity {

	private String mQuery;

	public static final String FRAGMENT_TAG = "frag_search_results";

	private FragSearch mFragSearch;

	private boolean mTwoPane;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		String action = getIntent().getAction();

		// With any other action mQuery stays null, and the screen gets no title, fragment or
		// callbacks.
		if (action.equals(Intent.ACTION_SEARCH)) {
			mQuery = getIntent().getStringExtra(SearchManager.QUERY);
		} else if (action.equals(Intent.ACTION_VIEW)) {
			Uri uri = getIntent().getData();
			// For example, a URI ending in /search/cats yields the query cats.
			mQuery = uri.getLastPathSegment();
		}

		if (mQuery != null) {
			setTitle(mQuery);

			FragmentManager fm = getSupportFragmentManager();
			mFragSearch = (FragSearch) fm.findFragmentByTag(FRAGMENT_TAG);

			if (mFragSearch == null) {
				FragmentTransaction fragTrans = fm.beginTransaction();
				mFragSearch = FragSearch.getInstance(mQuery);

				fragTrans.add(android.R.id.content, mFragSearch, FRAGMENT_TAG);
				fragTrans.commit();
			} else {
				// A restored fragment is told the current orientation, which may have changed with
				// the recreation.
				mFragSearch.setIsLanscape(Funcs.isLandscape(this));
			}

			if (findViewById(R.id.video_display_container) != null) {
				mTwoPane = true;
			}

			// Callbacks are set on both new and reused fragments, so they always point at this
			// activity instance.
			mFragSearch.setOnClickItemCallback(new VideosAdapter.OnVideoClick() {

				@Override
				public void onClick(WatVideo pVideo) {
					if (mTwoPane) {
						Bundle arguments = new Bundle();
						arguments.putSerializable(FragDisplayVideo.ARG_VIDEO, pVideo);
						FragDisplayVideo fragment = new FragDisplayVideo();
						fragment.setArguments(arguments);
						getSupportFragmentManager().beginTransaction().replace(R.id.video_display_container, fragment).commit();
					} else {
						Funcs.launchVideo(SearchActivity.this, pVideo);
					}
				}
			});

			// A long press opens the video menu in both layouts.
			mFragSearch.setOnLongClickItemCallback(new VideosAdapter.OnVideoClick() {

				@Override
				public void onClick(WatVideo pVideo) {
					Funcs.buildVideoMenu(SearchActivity.this, pVideo);
				}
			});

		}

	}
}
