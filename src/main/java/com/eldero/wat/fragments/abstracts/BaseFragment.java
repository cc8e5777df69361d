package com.eldero.wat.fragments.abstracts;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

/**
 * Base fragment class.
 * provides easy access to resources, and GA tracker
 */
public abstract class BaseFragment extends SherlockFragment {

    /**
     * Shortcut for string resources retrieval.
     *
     * @param pResourceId The id of string resource to retrieve.
     * @return The string retrieved.
     */
    public String getStringRes(final int pResourceId) {

        return getString(pResourceId);
    }

    /**
     * Shortcut for String Array resources retrieval.
     *
     * @param pResourceId The id of string array resource to retrieve.
     * @return The string array retrieved.
     */
    public String[] getStringArray(final int pResourceId) {

        return getResources().getStringArray(pResourceId);
    }

    /**
     * Send a GA request browsing this view id.
     *
     * @param pGaId The string hit to use.
     */
    protected void gaTrackView(final String pGaId) {

        // A null hit id sends nothing, so subclasses may call this with an unset id. Otherwise
        // every call sends one view hit through the shared tracker.
        if (null != pGaId) {
            final Tracker tracker = EasyTracker.getTracker();
            tracker.sendView(pGaId);
        }
    }
}
