/*
 * Keeps one listing state object per category index in a static registry, created lazily by
 * getListingInfos and reused afterwards. Each object holds a page number, scroll position and
 * adapter for every sorting, in arrays indexed by the sorting's ordinal. setCurrentSorting picks
 * which slot the other getters and setters touch, so it must be called before them when the
 * sorting changes. getCurrentUri and getCurrentUrl then build the request address from category,
 * sorting and page.
 */
package com.eldero.wat.bo;

import android.content.Context;
import android.util.SparseArray;

import com.eldero.wat.R;
import com.eldero.wat.adapters.VideosAdapter;
import com.eldero.wat.utils.Defines;
import com.eldero.wat.utils.PreferencesHelper;

/**
 * Object to store information about a listing.
 */
public class ListingInfos {
	public enum SORTING {
		BUZZ, VIEW, NEW;
		
		public String getUrlPart() {
			String p="";
			switch(this){
				case BUZZ:
					p=Defines.PART_URL_BUZZ;
					break;
				case VIEW:
					p=Defines.PART_URL_VIEW;
					break;
				case NEW:
					p=Defines.PART_URL_RECENT;
			}
			return p;
		}
	}

	private int mCategoryIdx = 0;
	private SORTING mCurrentSorting = SORTING.BUZZ;
	private final int[] mCurrentPages;
	private final int[] mCurrentPositions;
	private final VideosAdapter[] mAdapters;
	
	private static  SparseArray<ListingInfos> LISTS_INFOS = new SparseArray<ListingInfos>();
	/**
	 * private constructor
	 */
	private ListingInfos(){
		mCategoryIdx = 0;
		mCurrentSorting = SORTING.BUZZ;
		mCurrentPages   = new int[SORTING.values().length];
		mCurrentPositions = new int[SORTING.values().length];
		mAdapters = new VideosAdapter[SORTING.values().length];
	}
	
	public static ListingInfos getListingInfos(Integer pCategoryIdx){
		if (LISTS_INFOS.get(pCategoryIdx)==null){
			ListingInfos li = new ListingInfos();
			li.setCategoryIdx(pCategoryIdx);
			LISTS_INFOS.put(pCategoryIdx, li);
		}
		return LISTS_INFOS.get(pCategoryIdx);
	}
	
	public int getCurrentPosition() {
		return mCurrentPositions[mCurrentSorting.ordinal()];
	}
	public void setCurrentPosition(int currentPosition) {
		mCurrentPositions[mCurrentSorting.ordinal()] = currentPosition;
	}
	
	/*
	 * CURRENT PAGES for each sorting
	 */
	public int getCurrentPage() {
		int page = mCurrentPages[mCurrentSorting.ordinal()];
		// A stored 0 means no page has been loaded yet (the initial value, and what
		// resetCurrentInfos stores), so page 1 is reported.
		if (page==0) page=1;
		return page;
	}
	
	public void setCurrentPage(int currentPage) {
		mCurrentPages[mCurrentSorting.ordinal()] = currentPage;
	}
	
	/*
	 * CURRENT ADAPTER for each sorting
	 */
	public VideosAdapter getCurrentAdapter() {
		return mAdapters[mCurrentSorting.ordinal()];
	}
	
	public void setCurrentAdapter(VideosAdapter adapter) {
		mAdapters[mCurrentSorting.ordinal()] = adapter;
	}
	
	
	public void setCurrentSorting(SORTING pSort){
		mCurrentSorting = pSort;
	}
	
	private String buildPaginationPart(Context pContext){
		// Yields "page:count"; for example, page 2 with 20 videos per page gives 2:20.
		return new StringBuilder().append(getCurrentPage()).append(":").append(PreferencesHelper.getNbVideosPerPage(pContext)).toString();
	}
	
	public String getCurrentUrl(Context pContext){
		return Defines.URL_PODCAST_VIDEOS+getCurrentUri(pContext);
	}
	public String getCurrentUri(Context pContext){
		String categoryPartUrl = "";
		// Index 0 gets no category segment; any other index takes its value from the
		// list_cats_values resource array, so it must lie within that array.
		if (mCategoryIdx!=0){
			categoryPartUrl = Defines.PART_URL_CATEGORY + pContext.getResources().getStringArray(R.array.list_cats_values)[mCategoryIdx]+"/";
		}
		return new StringBuilder(categoryPartUrl).append(mCurrentSorting.getUrlPart()).append(buildPaginationPart(pContext)).toString();
	}
	public void setCategoryIdx(int pCategoryIdx) {
		mCategoryIdx = pCategoryIdx;
	}
	
	/**
	 * Clears only the slot of the current sorting; the other sortings keep their page, position
	 * and adapter.
	 */
	public void resetCurrentInfos(){
		setCurrentPage(0);
		setCurrentPosition(0);
		setCurrentAdapter(null);
	}
	
	public String incrPageAngGetUrl(Context pContext){
		// Increments the raw stored page, not getCurrentPage. From a reset slot, 0 becomes 1, so
		// the first call returns the URL for page 1 and the next call the URL for page 2.
		mCurrentPages[mCurrentSorting.ordinal()]++;
		return getCurrentUrl(pContext);
	}
}
