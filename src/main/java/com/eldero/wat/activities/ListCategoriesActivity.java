/*
 * Hosts the category list fragment in the content area. It adds the fragment only when none with
 * its tag exists, so recreation after a configuration change keeps the restored fragment instead
 * of adding a duplicate over it.
 */
package com.eldero.wat.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.eldero.wat.activities.abstracts.BaseActivity;
import com.eldero.wat.fragments.FragListCategories;

public class ListCategoriesActivity extends BaseActivity {

	public static final String FRAGMENT_TAG = "frag_list_categories";

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		FragmentManager fm = getSupportFragmentManager();

		FragListCategories frag = (FragListCategories) fm.findFragmentByTag(FRAGMENT_TAG);
		if (frag == null) { // display the categories Fragment if not already displayed
			FragmentTransaction fragTrans = fm.beginTransaction();
			FragListCategories fragment = new FragListCategories();

			fragTrans.add(android.R.id.content, fragment, FRAGMENT_TAG);
			fragTrans.commit();
		}
	}
}
