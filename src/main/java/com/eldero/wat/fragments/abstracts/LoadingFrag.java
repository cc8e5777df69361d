package com.eldero.wat.fragments.abstracts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.eldero.wat.R;
import com.eldero.wat.utils.Funcs;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * base used for data asynchronous loading. Show the loading progress bar, or an error panel.
 * On success, display listView or grid. For each child, onLoading, onPreLoading and onPostLoadingSuccess must be implemented.
 */
public abstract class LoadingFrag extends BaseFragment {

    /** Indicate if the last loading failed. */
    protected Boolean mErrorOnLastFetch = false;

    /** The view put on top of content view to indicate a loading is in progress. */
    protected View mLoadingLayout;

    /** The view to appear imstead of content to display error panel. */
    protected View mErrorLayout;

    /**The view displayed when loading of data is successfull. */
    private View mContentLoaded;

    /** The View that will contain the global content. */
    private View mLoadingView;

    /** Button that allow us to click refresh button when on error layout. */
    private Button mBtnErrorRefresh;

    /** Layout to inflate. */
    private int mIdLayout;

    /** Indicate if a loading is in progress. */
    protected final AtomicBoolean mIsFetching = new AtomicBoolean(false);

    /**
     * Subclasses must call this before super.onCreateView, which inflates this id.
     */
    protected void setIdLayout(final int pIdLayout) {

        this.mIdLayout = pIdLayout;
    }

    /**
     * Instantiate components from layout and some layout properties.
     *
     * @return the base view inflated
     */
    @Override
    public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState) {

        // Keep fragment values on rotation.
        this.setRetainInstance(true);

        // Layout settings
        mLoadingView = pInflater.inflate(mIdLayout, pContainer, false);

        // Set main content view stub
        mContentLoaded = mLoadingView.findViewById(R.id.content_loaded);

        // Loader
        mLoadingLayout = mLoadingView.findViewById(R.id.fetching_loading_container);

        // Error layout
        mErrorLayout = mLoadingView.findViewById(R.id.fetching_error_container);
        mBtnErrorRefresh = (Button) mLoadingView.findViewById(R.id.fetching_error_btn_retry);
        mBtnErrorRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View pView) {

                launchFetching();
            }
        });
        // This view is retained across rotation through setRetainInstance but is rebuilt on each
        // onCreateView.
        return mLoadingView;
    }

    /**
     * Set the visibility of error, content and loading framelayout. Override this method if loading layout isn't the same that includes result layout.
     *
     * @param pFetchingLayout true to show fetching layout
     */
    protected void setFetchingLayout(final boolean pFetchingLayout) {

        if (pFetchingLayout) {

            mContentLoaded.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mErrorLayout.setVisibility(View.GONE);
        } else {
            mContentLoaded.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.GONE);
            mErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Set the appropriate layout when an error occured. Display error layout.
     */
    protected void setErrorFetchingLayout() {

        // Default. Show error layout. Override this method if you already have content that should stay displayed.
        mContentLoaded.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Launch fetching of data.
     */
    protected void launchFetching() {

        // getAndSet checks and claims the flag in one step, so a second call during a running task
        // only logs. The flag is cleared in onPostExecute.
        if (!mIsFetching.getAndSet(true)) {
            Funcs.d("Launching fetching");
            final fetchingTask fetchTask = new fetchingTask(this);
            fetchTask.execute();
        } else {
            Funcs.d("Fetching already in progress");
        }
    }

    /**
     * Actions to do during data loading, in background.
     */
    protected abstract void onLoading() throws Exception;

    /**
     * Method executed just before doInBackground access network, in MainthreadUI.
     */
    protected abstract void onPreLoading();

    /**
     * Method executed after loading, in the MainthreadUI.
     */
    protected abstract void onPostLoadingSuccess();

    /**
     * Asynctask that load data in background, with onPreExecute and onPostExecute in main UI threadUI.
     */
    private static class fetchingTask extends AsyncTask<Void, Void, Boolean> {

        /** Weak reference to the fragment, so the task doesn't retain it. */
        private final WeakReference<LoadingFrag> mWeakFrag;

        public fetchingTask(final LoadingFrag pFrag) {

            super();
            // The task holds the fragment weakly. If the fragment is collected, each step below
            // silently does nothing.
            this.mWeakFrag = new WeakReference<LoadingFrag>(pFrag);
        }

        @Override
        protected void onPreExecute() {

            final LoadingFrag frag = mWeakFrag.get();
            if (frag != null) {
                frag.onPreLoading();
            }
        }

        @Override
        protected Boolean doInBackground(final Void... pParams) {

            try {
                // Any exception from onLoading becomes a FALSE result and shows the error layout.
                // A collected fragment yields TRUE, but onPostExecute then skips all work.
                final LoadingFrag frag = mWeakFrag.get();
                if (frag != null) {
                    frag.onLoading();
                }
                return Boolean.TRUE;
            } catch (final Exception e) {
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(final Boolean pResult) {

            final LoadingFrag frag = mWeakFrag.get();
            if (frag != null) {
                // Subclass success handling runs before the content is shown, so the adapter is
                // attached by the time the list becomes visible.
                if (pResult) {
                    frag.mErrorOnLastFetch = false;
                    frag.onPostLoadingSuccess();
                    frag.setFetchingLayout(false);
                } else {
                    frag.mErrorOnLastFetch = true;
                    frag.setErrorFetchingLayout();
                }
                // The flag is cleared last, so scroll events raised while the adapter grows cannot
                // start another fetch. It stays set if the fragment is gone.
                frag.mIsFetching.set(false);
            }
        }
    }
}
