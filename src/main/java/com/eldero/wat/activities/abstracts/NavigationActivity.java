/*
 * Adds action-bar dropdown navigation on top of BaseActivity, only for ListVideosActivity. The
 * dropdown lists the sort_names string array, and each selection is forwarded to the abstract
 * onNavigationItemChangedCallback.
 */
package com.eldero.wat.activities.abstracts;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.eldero.wat.R;
import com.eldero.wat.activities.ListVideosActivity;

public abstract class NavigationActivity extends BaseActivity {

    private ArrayAdapter<CharSequence> mNavigationAdapter;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every other subclass keeps the standard title bar, which setNavigationTitle can change.
        if (this instanceof ListVideosActivity) {
            initActionBarNavigation();
        }
    }

    protected void setNavigationTitle(String pTitle) {
        mActionBar.setTitle(pTitle);
    }

    private void initActionBarNavigation() {
        // Add dropdown navigation
        mNavigationAdapter = new ArrayAdapter<CharSequence>(getSupportActionBar().getThemedContext(), R.layout.action_bar_spinner, android.R.id.text1,
                getResources().getStringArray(R.array.sort_names));
        // Specify a SpinnerAdapter to populate the dropdown list.
        mNavigationAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        mActionBar.setListNavigationCallbacks(mNavigationAdapter, new ActionBar.OnNavigationListener() {

            @Override
            public boolean onNavigationItemSelected(int pItemPosition, long pItemId) {
                // pItemPosition is the index of the chosen entry in sort_names.
                return onNavigationItemChangedCallback(pItemPosition, pItemId);
            }
        });
    }

    /**
     * Return true when the selection was handled.
     */
    protected abstract boolean onNavigationItemChangedCallback(int pItemPosition, long pItemId);
}
