package com.eldero.wat.fragments.abstracts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eldero.wat.R;
import com.eldero.wat.adapters.VideosAdapter;
import com.eldero.wat.adapters.VideosAdapter.OnVideoClick;
import com.eldero.wat.bo.WatVideo;
import com.eldero.wat.utils.Funcs;
import com.eldero.wat.utils.PreferencesHelper;

/**
 * For fragments that have to display a list of {@link WatVideo}s
 */
public abstract class ListVideosFrag extends LoadingFrag {

    /** Identify if all potential videos have been fetched. */
    private Boolean mAllAreFetched = false;

    /** A list of videos. */
    protected WatVideo[] mVideos;

    /** The listview for video display. */
    protected ListView mListVideos;

    /** A view to append to the listview indicating videos fetching in progress. */
    private View mFooterView;

    /** A view to append to the listview indicating an error has occured on last fetching, and with a button to relaunch it. */
    private View mFooterErrorContainer;

    /** Adapter that manage display of {@link #mVideos}. */
    private VideosAdapter mAdapter;

    /** Current page, increments on fetching. */
    protected int mCurrentPage = 1;

    /** Layout mode, landscape of portrait. */
    protected Boolean mIsLandscape;

    /**
     * A reference to the current click callback.
     */
    private OnVideoClick mClickItemCallback;

    /**
     * A reference to the current long click callback.
     */
    private OnVideoClick mLongClickItemCallback;

    /** A position of the listview scroll, saved when we change from a pane layout configuration. */
    private int mSavedPosition = 0;

    /**
     * Returns current {@link VideosAdapter}.
     *
     * @return the lastAdapter applied
     */
    protected VideosAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Defines new {@link VideosAdapter}.
     *
     * @param pAdapter Given adapter to use.
     */
    protected void setAdapter(final VideosAdapter pAdapter) {
        this.mAdapter = pAdapter;
    }

    /**
     * Sets onclick callback.
     *
     * @param pCallback
     * the callback
     */
    public void setOnClickItemCallback(final OnVideoClick pCallback) {
        this.mClickItemCallback = pCallback;
    }

    /**
     * Sets onLongclick callback.
     *
     * @param pCallback the callback
     */
    public void setOnLongClickItemCallback(final OnVideoClick pCallback) {
        this.mLongClickItemCallback = pCallback;
    }

    /**
     * Sets the mLandscape to the new mode and perform a refresh of corresponding {@link VideosAdapter}.
     *
     * @param pIsLandscape
     * the new mLandscape screen orientation
     */
    public void setIsLanscape(final Boolean pIsLandscape) {

        this.mIsLandscape = pIsLandscape;
        if (null != getAdapter()) {
            // Refresh screen.
            getAdapter().setIsDualCols(pIsLandscape);
        }
    }

    /**
     * Save current position of listview, in anticipation of rotation.
     */
    public void savedCurrentPosition() {

        // Positions are stored in video units, not row units, so they survive switching between
        // one and two videos per row. For example, landscape row 5 is saved as 10.
        if (this.mIsLandscape) {
            // Careful in landscape mode : in portrait mode, a listview row represents one video, in landscape, one row represent 2 videos.
            mSavedPosition = mListVideos.getFirstVisiblePosition() * 2;
        } else {
            mSavedPosition = mListVideos.getFirstVisiblePosition();
        }
        Funcs.d("ListVideosFrag :" + "Saving Listview Position : " + mSavedPosition);
    }

    /**
     * Restore position previously saved of listview. Careful : with landscape, position is pair, not impair with portrait.
     */
    public void restoreCurrentPosition() {

        final int restorePosition;

        if (this.mIsLandscape) {
            // Careful in landscape mode : in portrait mode, a listview row represents one video, in landscape, one row represent 2 videos.
            restorePosition = mSavedPosition / 2;
        } else {
            restorePosition = mSavedPosition;
        }
        Funcs.d("ListVideosFrag :" + " Restoring Listview Position : " + restorePosition);

        // The offset of -1 places the row top one pixel above the list top.
        mListVideos.setSelectionFromTop(restorePosition, -1);
    }

    @Override
    public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState) {

        // Layout settings
        setIdLayout(R.layout.frag_list_videos);
        // setIdLayout has to come before super.onCreateView, because LoadingFrag inflates
        // mIdLayout there.
        View layout = super.onCreateView(pInflater, pContainer, pSavedInstanceState);

        // Set main content view stub
        mListVideos = (ListView) layout.findViewById(R.id.frag_list_videos);

        mListVideos.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView pView, final int pScrollState) {}

            @Override
            public void onScroll(final AbsListView pView, final int pFirstVisibleItem, final int pVisibleItemCount, final int pTotalItemCount) {

                // Check if fetching is already in progress or all is fetched. If it isn't, launch it if we are near the end of the list.
                if (!mIsFetching.get() && pTotalItemCount > 0 && (pFirstVisibleItem + pVisibleItemCount) >= pTotalItemCount && !mErrorOnLastFetch && !mAllAreFetched) {
                    launchFetching();
                }
            }
        });

        initFootersView();
        // The footer is added before any adapter is attached, since older ListView versions accept
        // footers only before setAdapter. The adapter is set later in populateListView or
        // onPostLoadingSuccess.
        mListVideos.addFooterView(mFooterView);

        return layout;
    }

    private void initFootersView() {

        final LayoutInflater vi = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Error footer
        mFooterErrorContainer = vi.inflate(R.layout.include_fetching_error, null, false);
        mFooterErrorContainer.setVisibility(View.VISIBLE);
        ((LinearLayout) mFooterErrorContainer).setOrientation(LinearLayout.HORIZONTAL);
        final Button btnRetry = (Button) mFooterErrorContainer.findViewById(R.id.fetching_error_btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View pV) {

                // The error footer is swapped back for the loading footer before fetching, so only
                // one footer is ever attached.
                mListVideos.removeFooterView(mFooterErrorContainer);
                mListVideos.addFooterView(mFooterView);
                launchFetching();
            }
        });

        // Fetching footer
        mFooterView = vi.inflate(R.layout.include_fetching, null, false);
        mFooterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(final Bundle pSavedInstanceState) {

        super.onActivityCreated(pSavedInstanceState);

        // Orientation must be known before populateListView, which may create the adapter or
        // restore a position that depends on it.
        mIsLandscape = Funcs.isLandscape(getActivity());

        // Display listview
        populateListView();
    }

    /**
     * Populate the listview with the existing adapter, or a new one with new videos.
     */
    public void populateListView() {

        // A list shown anew may have pages left, even when the one shown before had ended. The
        // footer is removed first, since a list built after rotation already holds it.
        if (mAllAreFetched) {
            mAllAreFetched = false;
            mListVideos.removeFooterView(mFooterView);
            mListVideos.addFooterView(mFooterView);
        }

        // If onCreate, load fetching
        if (null == getAdapter()) {
            // No adapter means nothing has loaded yet. With the instance retained, the adapter
            // survives rotation, and the else branch reuses it without refetching.
            launchFetching();
        } else {
            // Adapter already exist, so no need to relaunch fetching.
            setFetchingLayout(false);
            mListVideos.setAdapter(getAdapter());
            // Restore listview position after rotation.
            restoreCurrentPosition();
        }
    }

    @Override
    protected void onPreLoading() {

        if (null == getAdapter()) {
            setFetchingLayout(true);
        }
    }

    @Override
    protected void onPostLoadingSuccess() {

        // The page only advances on success, so a failed fetch retries the same page.
        mCurrentPage++;
        if (null == getAdapter()) {
            final VideosAdapter va = new VideosAdapter(getActivity(), mVideos, mIsLandscape);
            // Callbacks reach the adapter only here, so they have to be set before the first
            // successful load.
            va.setOnVideoClickCallback(mClickItemCallback);
            va.setOnVideoLongClickCallback(mLongClickItemCallback);
            setAdapter(va);
            mListVideos.setAdapter(getAdapter());
        } else {
            // mVideos holds the page just fetched and is appended to the videos already shown.
            getAdapter().addVideos(mVideos);
        }
        // An empty page ends the list: no more fetching, and no loading footer. It goes after
        // setAdapter, which wraps the adapter for footers only while one is attached.
        if (null == mVideos) {
            mAllAreFetched = true;
            mListVideos.removeFooterView(mFooterView);
        }
    }

    @Override
    protected void setErrorFetchingLayout() {

        // With nothing displayed yet, the full error panel is shown. Otherwise the list stays and
        // the loading footer becomes a retry footer.
        if (null == getAdapter() || 0 == getAdapter().getCount()) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.GONE);
        } else {
            // Remove loading footer.
            mListVideos.removeFooterView(mFooterView);
            // Add error footer.
            mListVideos.addFooterView(mFooterErrorContainer);
        }
    }

    /**
     * Save listview current position.
     */
    @Override
    public void onSaveInstanceState(final Bundle pOutState) {

        super.onSaveInstanceState(pOutState);
        // The position is kept in a field rather than the bundle. It survives rotation because the
        // instance is retained.
        savedCurrentPosition();
    }

    protected String buildPaginationPart() {

        final StringBuilder sbQueryPagination = new StringBuilder();
        // For example, page 2 with 20 videos per page gives "2:20".
        sbQueryPagination.append(mCurrentPage).append(":").append(PreferencesHelper.getNbVideosPerPage(getActivity()));
        return sbQueryPagination.toString();
    }
}
