/*
 * Shows the users the current account has shielded as a paged list through the DataListFragment
 * hooks. It then fills in flower statistics for records that lack them with a FriendFlowerLoader
 * and refreshes the shared adapter. Clicking a row opens that user's profile, while the adapter's
 * attention-view click sends an unshield request through the loader manager; the callback removes
 * the person on success. While started, the fragment is registered on the default EventBus:
 * friend-info changes only redraw rows, and note refresh events remove the record matching the
 * event's uid or puid.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.DataListFragment;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.model.NoteRefreshEvent;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.elnoren.study.contacts.event.FriendInfoChangedEvent;
import com.gartetor.loader.MsgLoader;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PersonShieldFragment extends DataListFragment<ContactPersonInfo> 
	implements PersonShieldAdapter.OnPersonClickListener {

	private FriendFlowerLoader contactLoader;
	/**
	 * Shared by every unshield request. It is destroyed before each request and on each result, so
	 * a new click always gets a fresh loader.
	 */
	private static final int LOADER_ID = 2;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		noDataTip.setTipText("暂无被屏蔽人员");
		hideTipView();
		// Must exist before the loadFlowerData call just below. That first call covers whatever
		// items are present at this point.
		contactLoader = new FriendFlowerLoader(activity);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				ContactPersonInfo personInfo = (ContactPersonInfo) listView
						.getItemAtPosition(position);
				if (personInfo != null) {
					openProfile(personInfo.getUid());
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});
		loadFlowerData();
	}

	private void openProfile(String uid) {
		Intent intent = new Intent(activity, LoginInfoActivity.class);
		intent.putExtra("uid", uid);
		activity.startActivity(intent);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}
 	
	@Override
	public void onStop() {
		// Pairs with the register in onStart, so both @Subscribe methods receive events only
		// between start and stop.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscribe
	public void updateFriendInfo(FriendInfoChangedEvent fe) {
		// The adapter may not exist yet when an event arrives. On redraw, the rows read friend
		// status from the contact manager again.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	private void hideTipView() {
		titleBar.setVisibility(View.GONE);
	}
	
	@Override
	protected String buildUrl(int page, int pageSize) {
		return ApiUrls.getShieldingUsers(activity, page, pageSize);
	}
	
	@Override
	protected Class<ContactPersonInfo> getItemClass() {
		return ContactPersonInfo.class;
	}
	
	@Override
	protected BaseAdapter createAdapter() {
		PersonShieldAdapter adapter = new PersonShieldAdapter(items, activity);
		adapter.setOnPersonClickListener(this);
		return adapter;
	}
	
	@Override
	protected void onDataLoaded() {
		hideTipView();
		// Each load can add records without flower data, so the fetch runs again after every page.
		loadFlowerData();
	}
	
	protected void loadFlowerData() {
		List<ContactPersonInfo> unflowered = collectUnflowered();

		contactLoader.setUidsFromContacts(unflowered);
		contactLoader.loadFlowers(new TaskCallbackAdapter() {

			@Override
			public void onPostExecute(Object result) {
				// The result can arrive while the screen is closing; in that case nothing is
				// touched.
				if (ActivityUtils.isFinishing(getActivity())) {
					return;
				}

				// A null result, data or list skips the merge and leaves the rows as they are.
				if (result != null) {
					TDataList dataList = (TDataList) result;
					if (dataList.getData() != null) {
						TList retFlowerDatas = dataList.getData();
						if (retFlowerDatas.getList() != null) {
							applyFlowerData(retFlowerDatas.getList());
							adapter.notifyDataSetChanged();  
						}
					}
				}
			}
		});
	}

	private List<ContactPersonInfo> collectUnflowered() {
		List<ContactPersonInfo> unflowered = new ArrayList<ContactPersonInfo>();
		// Iterates over a copy of items. Example: items A with flower data and B without yield a
		// list holding only B, and an empty items list yields an empty list.
		List<ContactPersonInfo> personInfos = new ArrayList<ContactPersonInfo>(items);
		for (ContactPersonInfo info : personInfos) {
			if (info.getUserFlowerData() == null) {
				unflowered.add(info);
			}
		}
		return unflowered;
	}
	
	private void applyFlowerData(List<FriendFlowerData> friendFlowerDatas) {
		List<ContactPersonInfo> personInfos = new ArrayList<ContactPersonInfo>(items);
		// Each returned entry sets the count on the first item with the same non-empty uid.
		// Entries that match no item are ignored, and a later item with a duplicate uid is never
		// filled.
		for (FriendFlowerData ff : friendFlowerDatas) {
			for (ContactPersonInfo info : personInfos) {
				if (!TextUtils.isEmpty(info.getUid())
						&& info.getUid().equals(ff.getUid())) {
					info.setUserFlowerData(ff.getCount());
					break;
				}
			}
		}
	}

	@Override
	public void onPersonClick(ContactPersonInfo person) {
		if (person == null) {
			return;
		}
		unshieldPerson(person, 0);
	}
	
	@Subscribe
	public void refreshNoteList(NoteRefreshEvent event) {
		String uid = event.getUid();
		String puid = event.getPuid();
		// An event with neither uid nor puid removes nothing.
		if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(puid)) {
			return;
		}
		// Each loop removes at most one record and breaks right after the removal, so the for-each
		// never advances over the changed list. An event with puid p1 and uid u1 can therefore
		// remove two different records.
		for (ContactPersonInfo info : items) {
			if (!TextUtils.isEmpty(puid) && TextUtils.equals(info.getPuid(), puid)) {
				items.remove(info);
				adapter.notifyDataSetChanged();
				break;
			}
		}
		for (ContactPersonInfo info : items) {
			if (!TextUtils.isEmpty(uid) && TextUtils.equals(info.getUid(), uid)) {
				items.remove(info);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void unshieldPerson(ContactPersonInfo personInfo, int objtype) {
		// Destroying before initLoader forces a new loader with this bundle instead of reusing a
		// finished one under the same id.
		loaderManager.destroyLoader(LOADER_ID);
		loadingView.setVisibility(View.VISIBLE);
		AccountManager accountManager = AccountManager.getInstance();
		Account account = accountManager.getCurrentAccount();
		String url = ApiUrls.updateShieldingUser(account.getUid(), personInfo.getUid(), personInfo.getPuid(),objtype);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		loaderManager.initLoader(LOADER_ID, bundle, new PersonUnshieldCallback(personInfo));
	}
	
	private class PersonUnshieldCallback implements LoaderManager.LoaderCallbacks {
		
		private ContactPersonInfo person;
		
		public PersonUnshieldCallback(ContactPersonInfo person) {
			this.person = person;
		}

		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			Loader loader = null;
			switch (id) {
			case LOADER_ID:
				loader = new MsgLoader(activity, args, String.class, false);
				break;
			}
			return loader;
		}
		
		@Override
		public void onLoadFinished(Loader loader, Object data) {
			TMsg<String> tMsg = (TMsg<String>) data;
			handleUnshieldResult(loader, tMsg);
		}
		
		@Override
		public void onLoaderReset(Loader loader) {
		}
		
		public void handleUnshieldResult(Loader<TMsg<String>> loader, TMsg<String> tMsg) {
			loaderManager.destroyLoader(LOADER_ID);
			loadingView.setVisibility(View.GONE);
			// A result of 1 removes the person from the shared items and redraws the list.
			// Otherwise a toast shows the server's message, or the fixed fallback text when that
			// message is empty.
			if (tMsg.getResult() == 1) {
				items.remove(person);
				adapter.notifyDataSetChanged();
			} else {
				String tip = tMsg.getErrorMsg();
				if(StringUtils.isEmpty(tip))
				{
					tip = "关闭失败了,请重试";
				}
		    	ToastUtils2.show(activity, tip);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
