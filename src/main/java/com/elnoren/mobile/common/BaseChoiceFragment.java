/*
 * Holds the search state that a search host pushes into a fragment, and reads a choice-mode flag
 * from the fragment's arguments on attach. search and setEnabled only store values for subclasses
 * to read; nothing reloads here. notifySearch forwards a type position to the callback given to
 * setCallback, and does nothing before one is set.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;

public class BaseChoiceFragment extends BaseFragment implements SearchFragment {

	protected String keyword;
	protected boolean enabled = false;
	protected SearchCallback searchListener;
	
	protected FragmentActivity activity;
	protected boolean choiceMode = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle bundle = getArguments();
		this.activity = getActivity();
		if (bundle != null) {
			// The key is "choiceModel"; when the key is missing this yields false.
			choiceMode = bundle.getBoolean("choiceModel");
		}
	}
	
	@Override
	public void search(String keyword) {
		this.keyword = keyword;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void setCallback(SearchCallback listener) {
		this.searchListener = listener;
	}
	
	@Override
	public void refresh() {
	}
	
	protected void notifySearch(int position) {
		if (searchListener != null) {
			searchListener.onTypeChanged(position);
		}
	}
}
