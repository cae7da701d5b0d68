/*
 * Counterpart of SearchableListFragment for a RecyclerView. findViews binds the views of the
 * recycler layout. onActivityCreated sets the no-data tip and back button, and hides the title bar
 * when setCallback ran earlier. search only stores the keyword, and subclasses load and show data.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.util.FileFilterHelper;
import com.elnoren.core.util.ViewFinder;

public class SearchableRecyclerFragment extends ChildFragment implements SearchFragment {

	protected TitleBarView titleBar;
	protected RecyclerView recyclerView;
	protected View loadingView;
	protected View reloadView;
	protected NoDataTipView noDataTipView;
	protected SearchBar searchBar;
	
	protected SearchCallback searchListener;
	protected String keyword;
	protected FragmentActivity activity;

	protected void findViews(View view) {
		titleBar = (TitleBarView) ViewFinder.findView(view, R.id.viewTitleBar);
		// The RecyclerView is looked up under the listView ID, so the layout from getLayoutId must
		// declare it there.
		recyclerView = (RecyclerView) ViewFinder.findView(view, R.id.listView);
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
				// Calls the fragment's own onBackPressed, not the activity's.
				onBackPressed();
			}
		});
		
		// This takes effect only if setCallback was called before this point; a later call leaves
		// the title bar showing.
		if (searchListener != null) {
			titleBar.setVisibility(View.GONE);
		}
	}

	protected int getLayoutId() {
		return R.layout.fragment_data_list_recycler_loader;
	}

	@Override
	public void search(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public void setCallback(SearchCallback listener) {
		this.searchListener = listener;
	}

	@Override
	public void refresh() {
	}

	public void notifySearch(int position) {
		// With a callback the position goes to the host; without one, FileFilterHelper shows its
		// popup on the title bar's right button.
		if (searchListener != null) {
			searchListener.onTypeChanged(position);
		} else {
			FileFilterHelper.showPopup(getActivity(), titleBar.rightButton, position);
		}
	}

	protected void resetSearch() {
		// Nothing happens without a callback.
		if (searchListener != null) {
			searchListener.onSearchCleared();
		}
	}
}
