/*
 * Base list fragment for screens that are searched either from a host or from their own search
 * bar. findViews, called from onCreateView, binds the views of the shared list layout.
 * onActivityCreated then sets the no-data text, the back button and the list. setCallback must
 * come before onActivityCreated for the title bar to be hidden in hosted mode. search only stores
 * the keyword, and subclasses do the loading.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.util.FileFilterHelper;
import com.gartetor.R;
import com.gartetor.widget.SearchListView;
import com.gartetor.widget.SwipeListView;
import com.elnoren.core.util.ViewFinder;

public class SearchableListFragment extends ChildFragment implements SearchFragment {

	protected TitleBarView titleBar;
	protected SwipeListView listView;
	protected View loadingView;
	protected View reloadView;
	protected NoDataTipView noDataTipView;
	protected SearchBar searchBar;
	
	protected SearchCallback searchListener;
	/**
	 * Twin of searchKeyword; search writes both with the same value.
	 */
	@Deprecated 
	protected String keyword;
	protected String searchKeyword;
	
	protected FragmentActivity activity;

	protected void findViews(View view) {
		titleBar = (TitleBarView) ViewFinder.findView(view, R.id.viewTitleBar);
		listView = (SwipeListView) ViewFinder.findView(view, R.id.listView);
		loadingView = ViewFinder.findView(view, R.id.viewLoading);
		reloadView = ViewFinder.findView(view, R.id.viewReload);
		noDataTipView = (NoDataTipView) ViewFinder.findView(view, R.id.vg_no_list_tip);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so no container applies the root's layout parameters.
		View view = inflater.inflate(getLayoutId(), null);
		findViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		noDataTipView.hideArrow();
		noDataTipView.setTipText(getString(R.string.has_no_data));

		titleBar.leftButton.setVisibility(View.VISIBLE);
		titleBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back goes to the activity's onBackPressed, unlike SearchableRecyclerFragment,
				// which calls its own.
				getActivity().onBackPressed();
			}
		});
		
		listView.setupList();
		if (searchListener != null) {
			titleBar.setVisibility(View.GONE);
		}
	}

	protected int getLayoutId() {
		// Resolved through com.gartetor.R as imported here, not through the app's R.
		return R.layout.fragment_data_list_loader;
	}

	protected void showSearchBar() {
		addSearchBar(false);
	}
	
	protected void addSearchBar(boolean overlay) {
		searchBar = (SearchBar) LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
		// Overlay works only with a SearchListView; any other list gets the bar as a header
		// whatever overlay says.
		if (overlay && listView instanceof SearchListView) {
			((SearchListView) listView).setSearchBar(searchBar);
		} else {
			listView.addHeaderView(searchBar);
		}
	}

	@Override
	public void search(String keyword) {
		this.keyword = keyword;
		this.searchKeyword = keyword;
	}

	@Override
	public void setCallback(SearchCallback listener) {
		this.searchListener = listener;
	}

	@Override
	public void refresh() {
	}

	public void notifySearch(int position) {
		if (searchListener != null) {
			searchListener.onTypeChanged(position);
		} else {
			FileFilterHelper.showPopup(getActivity(), titleBar.rightButton, position);
		}
	}

	protected void resetSearch() {
		if (searchListener != null) {
			searchListener.onSearchCleared();
		}
	}
}
