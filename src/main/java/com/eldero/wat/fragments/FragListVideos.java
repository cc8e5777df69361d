/*
 * Lists the videos of one category, page by page, in a chosen sort order, on top of
 * ListVideosFrag's loading cycle. The per-category ListingInfos from ListingInfos.getListingInfos
 * holds the adapter, sort, page URL and saved scroll position. The sorting setters and refresh
 * change that state and reload through populateListView, while onLoading fetches the next page or
 * retries the last URL after an error.
 */
package com.eldero.wat.fragments;

import android.os.Bundle;

import com.eldero.wat.adapters.VideosAdapter;
import com.eldero.wat.bo.ListingInfos;
import com.eldero.wat.bo.WatVideo;
import com.eldero.wat.fragments.abstracts.ListVideosFrag;

public class FragListVideos extends ListVideosFrag {

	private final static String CATEGORY_IDX = "saved_category_idx";
	private final static String SORT_IDX = "saved_sorting";

	/**
	 * Set only through setCategoryIdx, which also swaps in that category's ListingInfos.
	 */
	private int mCategoryIdx;

	private ListingInfos mCurrentListingInfos;

	/**
	 * The adapter lives in the category's ListingInfos rather than in this fragment.
	 */
	@Override
	protected VideosAdapter getAdapter() {
		return mCurrentListingInfos.getCurrentAdapter();
	}

	@Override
	protected void setAdapter(VideosAdapter pAdapter) {
		mCurrentListingInfos.setCurrentAdapter(pAdapter);
	}

	public static FragListVideos getInstance(Boolean pIsLandscape,
			int pCategoryIdx, int pSortIdx) {
		FragListVideos frag = new FragListVideos();

		Bundle args = new Bundle();
		args.putInt(FragListVideos.CATEGORY_IDX, pCategoryIdx);
		args.putInt(FragListVideos.SORT_IDX, pSortIdx);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			// Must come first: it loads mCurrentListingInfos, which the sorting line below writes
			// to.
			setCategoryIdx(args.getInt(FragListVideos.CATEGORY_IDX));

			int sortIdx = args.getInt(FragListVideos.SORT_IDX);
			// An index at or past the SORTING count is ignored and the current sort is kept; index
			// 1 selects values()[1].
			if (sortIdx < ListingInfos.SORTING.values().length) {
				mCurrentListingInfos.setCurrentSorting(ListingInfos.SORTING
						.values()[sortIdx]);
			}
		}
	}

	public void setCategoryIdx(int pCategoryIdx) {
		mCategoryIdx = pCategoryIdx;
		mCurrentListingInfos = ListingInfos.getListingInfos(mCategoryIdx);
	}

	public void setBuzzSorting() {
		mCurrentListingInfos.setCurrentSorting(ListingInfos.SORTING.BUZZ);

		populateListView();
	}

	public void setNewSorting() {
		mCurrentListingInfos.setCurrentSorting(ListingInfos.SORTING.NEW);

		populateListView();
	}

	public void setViewSorting() {
		mCurrentListingInfos.setCurrentSorting(ListingInfos.SORTING.VIEW);

		populateListView();
	}

	public void refresh() {
		mCurrentListingInfos.resetCurrentInfos();

		populateListView();
	}

	@Override
	public void savedCurrentPosition() {
		// The landscape row index is stored doubled and halved again on restore: first visible row
		// 5 is stored as 10 and restored to row 5, while a portrait value of 7 restores to
		// landscape row 3.
		if (mIsLandscape) {
			mCurrentListingInfos.setCurrentPosition(mListVideos
					.getFirstVisiblePosition() * 2);
		} else {
			mCurrentListingInfos.setCurrentPosition(mListVideos
					.getFirstVisiblePosition());
		}
	}

	@Override
	public void restoreCurrentPosition() {
		if (mIsLandscape) {
			// An offset of -1 places the row one pixel above the list's top edge.
			mListVideos.setSelectionFromTop(
					mCurrentListingInfos.getCurrentPosition() / 2, -1);
		} else {
			mListVideos.setSelectionFromTop(
					mCurrentListingInfos.getCurrentPosition(), -1);
		}
	}

	@Override
	protected void onPreLoading() {
		super.onPreLoading();
	}

	@Override
	protected void onLoading() throws Exception {
		// Dans le cas d'une erreur au chargement précédant
		// on relance avec la même url
		if (mErrorOnLastFetch) {
			// Retrying with getCurrentUrl keeps the page number, so a failed page is fetched again
			// instead of skipped.
			mVideos = WatVideo.fetchVideos(mCurrentListingInfos
					.getCurrentUrl(getActivity()));
		} else {
			// On incrément la page et on récupère l'url courante
			mVideos = WatVideo.fetchVideos(mCurrentListingInfos
					.incrPageAngGetUrl(getActivity()));
		}

		// Label analytics
		gaTrackView("/" + mCurrentListingInfos.getCurrentUri(getActivity()));
	}

	@Override
	protected void onPostLoadingSuccess() {
		super.onPostLoadingSuccess();
	}
}
