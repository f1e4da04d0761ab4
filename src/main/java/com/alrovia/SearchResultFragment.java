/*
 * Inflates the search layout, whose root is a SearchView, and returns it as the fragment's view
 * with no further setup.
 */
package com.alrovia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrovia.myview.SearchView;

public class SearchResultFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the layout's root element to be a SearchView.
		SearchView view  = (SearchView) inflater.inflate(R.layout.layout_scebook_search, container, false);
		return view;
	}
}
