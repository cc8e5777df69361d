package com.eldero.wat.fragments;

import android.net.Uri;
import android.os.Bundle;

import com.eldero.wat.fragments.abstracts.ListVideosFrag;
import com.eldero.wat.utils.Defines;
import com.eldero.wat.utils.XmlFetcher;

public class FragSearch extends ListVideosFrag {

	private final static String QUERY = "saved_query";

	private String mQuery;

	public static FragSearch getInstance(String pQuery) {
		FragSearch frag = new FragSearch();

		Bundle args = new Bundle();
		args.putString(FragSearch.QUERY, pQuery);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			mQuery = args.getString(FragSearch.QUERY);
		}
	}

	@Override
	protected void onPreLoading() {
		super.onPreLoading();
	}

	@Override
	protected void onLoading() throws Exception {
		// The pagination part follows the query segment, encoded so that its spaces, slashes and
		// question marks stay in it; a missing query argument leaves mQuery null, which
		// String.format writes as "null".
		mVideos = XmlFetcher
				.fetchVideos(String.format(Defines.URL_SEARCH
						+ buildPaginationPart(), Uri.encode(mQuery)));

		// The analytics path repeats the query and pagination part used in the request.
		gaTrackView(Defines.GA_SEARCH + "/" + mQuery + "/" + buildPaginationPart());
	}

	@Override
	protected void onPostLoadingSuccess() {
		super.onPostLoadingSuccess();
	}
}
