/*
 * Shows the category names from a string array resource as a list; tapping one opens
 * ListVideosActivity with the tapped row's index as the category.
 */
package com.eldero.wat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eldero.wat.R;
import com.eldero.wat.activities.ListVideosActivity;
import com.eldero.wat.fragments.abstracts.BaseFragment;
import com.eldero.wat.utils.Defines;
import com.eldero.wat.utils.Funcs;

import java.util.HashMap;

public class FragListCategories extends BaseFragment {

	private ListView mListCategories;
	private ArrayAdapter<String> mCategoriesAdapter;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setRetainInstance(true);

		// Label analytics
		gaTrackView(Defines.GA_CATEGORIES);
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer,
			Bundle pSavedInstanceState) {
		View listCategoriesView = pInflater.inflate(
				R.layout.frag_list_categories, pContainer, false);

		// Rows come in array order, so a row's position is its index in list_cats_names.
		mCategoriesAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, getStringArray(R.array.list_cats_names));

		mListCategories = (ListView) listCategoriesView
				.findViewById(R.id.frag_list_categories);

		mListCategories.setAdapter(mCategoriesAdapter);

		// Lors du click, on affiche la liste des vidéos de la catégorie
		mListCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> pParent, View pView,
					int pPosition, long pId) {

				HashMap<String, Object> params = new HashMap<String, Object>();
				// The position is passed as the category index: tapping the third row sends 2.
				params.put(ListVideosActivity.PARAMS_CATEGORY_IDX, pPosition);
				Funcs.launchActivity(getActivity(), ListVideosActivity.class,
						params);
			}
		});

		return listCategoriesView;
	}
}
