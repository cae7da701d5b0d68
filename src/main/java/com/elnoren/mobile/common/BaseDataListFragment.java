/*
 * Pages a server list into a pull-to-refresh list. loadData asks buildUrl for a URL from lastId
 * and pageSize and runs it through a DataLoader. deliverResult then parses the JSON with
 * parseResult, appends the page to dataList and stores lastId for the next call. Pull-down calls
 * reload, which starts over from a null lastId, and reaching the end calls loadData for the next
 * page. Subclasses supply the URL, the item class for Gson and the adapter, and may hook
 * onLoadError, onDataLoaded, canLoadMore and buildParams.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.core.util.ViewFinder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.notify.bean.TDataListLastId;
import com.elnoren.mobile.notify.bean.TListLastId;
import com.elnoren.mobile.search.widget.SearchBar;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BaseDataListFragment<T> extends BaseSearchFragment {

	/**
	 * One loader ID serves every request, so each fragment has at most one page request live.
	 */
	protected static final int LOADER_ID = 88;
	/**
	 * This is static, so setPageSize changes the page size of every subclass at once. It is also
	 * the threshold deliverResult uses to decide whether more pages exist.
	 */
	protected static int pageSize = 20;

	protected TitleBarView titleBar;
	protected SwipeListView listView;
	protected View loadingView;
	protected View reloadView;
	protected NoDataTipView noDataTipView;
	protected BaseAdapter adapter;
	protected View searchBarView;

	protected LoaderManager loaderManager;
	protected FragmentActivity activity;
	/**
	 * Holds all pages loaded so far; reload swaps in a new list rather than clearing the old
	 * one.
	 */
	protected List<T> dataList = new ArrayList<T>();
	/**
	 * Cursor taken from the last page's getLastValue; null makes buildUrl ask for the first page.
	 */
	protected String lastId;
	protected Handler handler = new Handler();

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
		this.loaderManager = getLoaderManager();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listView != null) {
			listView.reset();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), null);
		findViews(view);
		return view;
	}

	protected int getLayoutId() {
		return R.layout.fragment_data_list_loader;
	}

	protected void addSearchBar() {
		searchBarView = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
		// With a search callback the bar is inflated but never added, and the title bar is hidden
		// instead; otherwise the bar becomes the list's first header.
		if (searchCallback != null) {
			titleBar.setVisibility(View.GONE);
		} else {
			listView.addHeaderView(searchBarView);
		}
	}

	protected void clearSearchBar() {
		SearchBar searchBar = (SearchBar) searchBarView.findViewById(R.id.searchBar);
		searchBar.clear();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		noDataTipView.hideArrow();
		noDataTipView.setTipText(getString(R.string.has_no_data));
		listView.enableLoadMore();
		adapter = createAdapter();
		listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
			@Override
			public void onLoadNextPage() {
				loadData();
			}
		});
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reload();
			}
		});

		titleBar.leftButton.setVisibility(View.VISIBLE);
		titleBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The first load needs the adapter assigned above, because loadData reads
		// adapter.getCount().
		loadData();
	}

	protected void reload() {
		// Swapping in a new list rather than clearing the old one leaves dataList empty.
		// deliverResult then installs a fresh adapter from createAdapter when the first page comes
		// back.
		dataList = new ArrayList<T>();
		lastId = null;
		loadData();
	}

	protected void loadData() {
		// While hasCallback is true, a blank keyword means no request is made at all.
		if (hasCallback && StringUtils.isBlank(keyword)) {
			return;
		}
		// The full loading view appears only while the list shows nothing; later pages load
		// without it.
		if (adapter.getCount() == 0) {
			reloadView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		}
		// initLoader reuses an existing loader with the same ID and ignores the new bundle, so the
		// old loader is destroyed first to force a DataLoader for this URL.
		loaderManager.destroyLoader(LOADER_ID);
		Bundle bundle = new Bundle();
		final String url = buildUrl(lastId, pageSize);
		ArrayList<NameValuePair> params = buildParams();
		if (params != null && !params.isEmpty()) {
			bundle.putSerializable("parameters", params);
		}
		bundle.putString("apiUrl", url);
		LoaderManager.LoaderCallbacks callback = new LoaderManager.LoaderCallbacks() {
			@Override
			public void onLoadFinished(Loader loader, Object data) {
				deliverResult(loader, (Result) data);
			}

			@Override
			public Loader onCreateLoader(int id, Bundle bundle) {
				return new DataLoader(getContext(), bundle);
			}

			@Override
			public void onLoaderReset(Loader loader) {
			}

			public void deliverResult(Loader<Result> loader, Result result) {
				loaderManager.destroyLoader(LOADER_ID);
				loadingView.setVisibility(View.GONE);
				noDataTipView.setVisibility(View.GONE);
				listView.onRefreshComplete();
				// parseResult rewrites status, data and message from the raw JSON before any of
				// them is read below.
				parseResult(result);
				if (result.getStatus() == 1) {
					reloadView.setVisibility(View.GONE);
					if (dataList.isEmpty()) {
						adapter = createAdapter();
						listView.setAdapter(adapter);
					}
					TDataListLastId obj = (TDataListLastId) result.getData();
					TListLastId listLastId = obj.getData();
					List<T> list = null;
					if (listLastId != null) {
						lastId = listLastId.getLastValue();
						list = listLastId.getList();
					}
					// A short page ends paging. With pageSize 20, a page of 13 items clears
					// hasMoreData, while exactly 20 items keeps it set even if the next page turns
					// out empty.
					if (list == null || list.size() < pageSize) {// 没有更多数据
						listView.setHasMoreData(false);
					} else {
						listView.setHasMoreData(true);
					}

					if (list != null) {
						dataList.addAll(list);
					}

					// This is checked after appending, so it fires only when no page has brought
					// any item, not when a later page alone is empty.
					if (dataList.isEmpty()) {
						onLoadError(result.getMessage());
						noDataTipView.setVisibility(View.VISIBLE);
						listView.setHasMoreData(false);
						listView.showFooter(false);
					} else {
						adapter.notifyDataSetChanged();
						// canLoadMore defaults to true. Enabling is posted 10 ms later, after
						// notifyDataSetChanged, while disabling happens immediately.
						if (canLoadMore()) {
							handler.postDelayed(new Runnable() {
								public void run() {
									listView.setLoadMoreEnabled(true, null);
								}
							}, 10);
						} else {
							listView.setLoadMoreEnabled(false, null);
						}
					}
					onDataLoaded(list);
				} else {
					// On failure the reload view appears only over an empty list, and tapping it
					// retries with the same lastId. A failed later page keeps the loaded items and
					// only shows the toast, with a fixed fallback text when the message is empty.
					if (dataList.isEmpty()) {
						reloadView.setVisibility(View.VISIBLE);
						reloadView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadData();
							}
						});
					}
					String message = result.getMessage();
					if (StringUtils.isEmpty(message)) {
						message = "加载失败";
					}
					ToastUtils2.showToast(activity, message);
				}
			}
		};
		loaderManager.initLoader(LOADER_ID, bundle, callback);
	}

	@Override
	public boolean onBackPressed() {
		activity.finish();
		return true;
	}

	/**
	 * list is the page just loaded, and it is null when the response carried no list.
	 */
	protected void onDataLoaded(List<T> list) {
		onLoadComplete();
	}

	@Override
	public void search(String keyword) {
		super.search(keyword);
		reload();
	}

	/**
	 * Builds the generic type TDataListLastId<T> from getResultType, so Gson fills the page items
	 * as that class. A null parse leaves the result untouched. Any exception sets status 0 and a
	 * message from ActivityUtils, which deliverResult treats as a failure.
	 */
	public void parseResult(Result result) {
		Context context = getContext().getApplicationContext();
		try {
			ParameterizedType type = DataParser.type(TDataListLastId.class, getResultType());
			Gson gsonParser = GsonProvider.getGson();
			String json = result.getRawData();
			TDataListLastId parsedResult = (TDataListLastId) (gsonParser instanceof Gson ? NBSGsonInstrumentation.fromJson(gsonParser, json, type) : gsonParser.fromJson(json, type));
			if (parsedResult != null) {
				result.setStatus(parsedResult.getResult());
				result.setData(parsedResult);
				result.setMessage(parsedResult.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.setStatus(0);
			result.setMessage(ActivityUtils.getErrorMessage(context, e));
		}
	}

	public static int getPageSize() {
		return pageSize;
	}

	public static void setPageSize(int pageSize) {
		BaseDataListFragment.pageSize = pageSize;
	}
	
	protected abstract String buildUrl(String lastId, int pageSize);

	protected abstract Class<T> getResultType();

	protected abstract BaseAdapter createAdapter();

	protected void onLoadError(String message) {

	}

	protected void onLoadComplete() {

	}

	protected boolean canLoadMore() {
		return true;
	}

	/**
	 * Null or empty means the loader bundle gets no "parameters" entry.
	 */
	protected ArrayList<NameValuePair> buildParams() {
		return null;
	}
}
