/*
 * Shows the groups the current account has hidden as a paged list, with the URL, item class and
 * adapter supplied to the inherited DataListFragment hooks. When the adapter reports a group
 * click, an unshield request is sent through the shared loader manager under LOADER_ID.
 * GroupUnshieldCallback then removes that group from the shared items list once the server reports
 * success. Tapping a row instead opens that group's topic list.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.DataListFragment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class GroupShieldFragment extends DataListFragment<Group> 
	implements AdapterView.OnItemClickListener, GroupShieldAdapter.OnGroupClickListener {

	/**
	 * One id serves every unshield request: it is destroyed before each new request and again when
	 * a result arrives, so at most one such loader is registered at a time.
	 */
	private static final int LOADER_ID = 6;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		noDataTip.setTipText("暂无被屏蔽小组");
		hideTipView();
		
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Hides the inherited title bar. It is called after setup and again from onDataLoaded after
	 * every load, so the bar stays gone.
	 */
	private void hideTipView() {
		titleBar.setVisibility(View.GONE);
	}
	
	@Override
	protected String buildUrl(int page, int pageSize) {
		return ApiUrls.getHiddenActivityCircles(activity, page, pageSize, 100);
	}
	
	@Override
	protected Class<Group> getItemClass() {
		return Group.class;
	}
	
	@Override
	protected BaseAdapter createAdapter() {
		GroupShieldAdapter adapter = new GroupShieldAdapter(items, activity);
		adapter.setOnGroupClickListener(this);
		return adapter;
	}
	
	@Override
	protected void onDataLoaded() {
		hideTipView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	public void onGroupClick(Group group) {
		if (group == null) {
			return;
		}
		unshieldGroup(group);
	}
	
	private void unshieldGroup(Group group) {
		try {
			// Destroying first makes initLoader build a new loader with this bundle. If the old
			// loader were still registered under the id, initLoader would reuse it and redeliver
			// its earlier result instead of sending this request.
			loaderManager.destroyLoader(LOADER_ID);
			loadingView.setVisibility(View.VISIBLE);
			// A non-numeric group id makes parseInt throw NumberFormatException, which the catch
			// below only prints, so no request is made.
			String url = ApiUrls.showCircleActivity(Integer.parseInt(group.getId()), AccountManager.getInstance().getCurrentAccount().getUid(), 1);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			loaderManager.initLoader(LOADER_ID, bundle, new GroupUnshieldCallback(group));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class GroupUnshieldCallback implements LoaderManager.LoaderCallbacks {
		
		Group group;
		
		GroupUnshieldCallback(Group group) {
			this.group = group;
		}
		
		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			Loader loader = null;
			switch (id) {
			case LOADER_ID:
				loader = new DepDataLoader(activity, args, String.class, false);
				break;
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			TData<String> tData = (TData<String>) data;
			handleUnshieldResult(loader, tData);
		}

		@Override
		public void onLoaderReset(Loader loader) {
		}

		public void handleUnshieldResult(Loader<TData<String>> loader, TData<String> tData) {
			// Destroying the loader on arrival keeps a finished result from being delivered again
			// and frees the id for the next click.
			loaderManager.destroyLoader(LOADER_ID);
			loadingView.setVisibility(View.GONE);
			// A result of 1 counts as success, and the group is dropped locally without reloading
			// the page. Any other value shows the server's error message, or the fixed fallback
			// text when that message is empty.
			if (tData.getResult() == 1) {
				items.remove(group);
				adapter.notifyDataSetChanged();
			} else {
				String tip = tData.getErrorMsg();
				if(StringUtils.isEmpty(tip))
				{
					tip = "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试";
				}
		    	ToastUtils2.show(activity, tip);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// Only positions passing this check open a topic list. Both paths call the instrumentation
		// exit hook before returning.
		if (position >= 0 && position <= items.size()) {
			Group group = (Group) listView.getItemAtPosition(position);
			GroupNavigator.openTopicList(activity,
					group.getId(), group.getBbsid(), group.getName());
			NBSActionInstrumentation.onItemClickExit();
			return;
		}
		NBSActionInstrumentation.onItemClickExit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
