/*
 * Base activity for the app's screens: it wires analytics sessions into the lifecycle, sets up the
 * action bar, and supplies a shared options menu. onCreate caches the action bar in mActionBar for
 * subclasses and enables Up on every screen except ListVideosActivity. onStart opens the
 * EasyTracker and Flurry sessions. onStop ends the Flurry session, and onDestroy stops EasyTracker
 * tracking. The global menu holds category, preferences and search items; search uses an embedded
 * SearchView on API 11+ and the legacy search dialog below that.
 */
package com.eldero.wat.activities.abstracts;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.SearchView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.eldero.wat.R;
import com.eldero.wat.activities.ListCategoriesActivity;
import com.eldero.wat.activities.ListVideosActivity;
import com.eldero.wat.activities.Preferences;
import com.eldero.wat.activities.SearchActivity;
import com.eldero.wat.utils.Funcs;

public abstract class BaseActivity extends SherlockFragmentActivity {

    /**
     * Assigned in onCreate, so subclasses must call super.onCreate before touching it.
     */
    protected ActionBar mActionBar;
    private SearchView mSearchView;
    protected ShareActionProvider mShareActionProvider;

    /**
     * Returns the bar cached in onCreate; this is null if called before onCreate has run.
     */
    public ActionBar getSupportedActionBar() {
        return mActionBar;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tracker gets its context here, before onStart calls activityStart, which relies on
        // it.
        EasyTracker.getInstance().setContext(BaseActivity.this);
        mActionBar = getSupportActionBar();
        // ListVideosActivity is left without the Up button.
        if (!(this instanceof ListVideosActivity)) {
            // Show the Up button in the action bar.
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * A null id is skipped silently, so callers can pass an optional screen name.
     */
    protected void gaTrackView(String pGaId) {
        if (pGaId != null) {
            EasyTracker.getTracker().sendView(pGaId);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        getSupportMenuInflater().inflate(R.menu.global, pMenu);

        // The SearchView action view exists only from Honeycomb (API 11) on; older devices reach
        // search through onSearchRequested in onOptionsItemSelected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SearchManager searchManager = (SearchManager)this.getSystemService(Context.SEARCH_SERVICE);
            mSearchView = (SearchView) pMenu.findItem(R.id.menu_search).getActionView();
            mSearchView.setSubmitButtonEnabled(true);

            // Points the view at SearchActivity's searchable configuration, so submitted queries
            // are delivered to that activity.
            SearchableInfo searchableInfo = searchManager.getSearchableInfo(new ComponentName(this, SearchActivity.class));
            mSearchView.setSearchableInfo(searchableInfo);
        }
        return super.onCreateOptionsMenu(pMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        // Handle item selection
        boolean bIsHandled = true;
        // bIsHandled stays true for the items handled here; only the search item on newer APIs and
        // unknown ids take the superclass result.
        switch (pItem.getItemId()) {
            case R.id.menu_categories:
                Funcs.launchActivity(this, ListCategoriesActivity.class);
                break;
            case R.id.menu_params:
                Funcs.launchActivity(this, Preferences.class);
                break;
            case R.id.menu_search:
                // Search view used with ApiLevel >= 11
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    onSearchRequested();
                } else {
                    // On API 11+ tapping the item expands its SearchView, so the event is left to
                    // the default handling.
                    bIsHandled = super.onOptionsItemSelected(pItem);
                }
                break;
            // Up behaves like Back, returning to the previous screen rather than a fixed parent.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                bIsHandled = super.onOptionsItemSelected(pItem);
                break;
        }

        return bIsHandled;
    }
}
