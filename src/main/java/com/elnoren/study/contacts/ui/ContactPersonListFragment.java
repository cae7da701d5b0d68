/*
 * Shows the people one account follows, or the people following it, fetched a page at a time from
 * a URL built by ApiUrls and delivered through a LoaderManager loader. reloadList,
 * refreshPersonList (outside defaultState 2) and loadNextPage all go through getSpecialFocusCount.
 * That method works out the next page from the current list size, restarts the loader, and in
 * onDataLoaded merges the new people into personList without duplicates. The first page fixes
 * totalCount, which drives the count label and whether the list offers more data.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.bean.TContactDataList;
import com.elnoren.study.contacts.event.CurrentUserEvent;
import com.elnoren.study.contacts.loader.ContactPersonLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.SwipeExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 显示某人关注/粉丝的ContactPersonInfo列表
 */
@NBSInstrumented
public class ContactPersonListFragment extends ContactsListFragment {
	private Account account;
	private int followerFlag = 0;// 需要加载数据的类型关注或者是粉丝
	private static int loaderId = 88;
	protected LoaderManager loaderManager4;
	private int adminFlag = 0;
	protected int totalCount;
	/**
	 * Each request asks for 20 people, and the page number is derived from how many are already
	 * loaded.
	 */
	private static int pageSize = 20;
	private int pageCount = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The account and the following/follower flag are read from the fragment arguments before
		// the superclass setup runs. The list is then switched to load-more mode.
		loaderManager4 = getLoaderManager();
		Bundle args = getArguments();
		if (args != null) {
			account = args.getParcelable("user");
			followerFlag = args.getInt("isfollower");// 1=关注 0=粉丝
		}

		super.onActivityCreated(savedInstanceState);
		personListView.setMode(SwipeExpandableListView.MODE_LOAD_MORE);
	}

	/**
	 * 清除当前列表并重新加载
	 */
	@Override
	protected void reloadList() {
		if (personList != null && personList.size() > 0) {
			personList.clear();
		}
		getSpecialFocusCount();

	}

	@Override
	protected void updateEmptyTip() {
		// Sex 1 gives the male pronoun, 0 the female one, and anything else the neutral ta. Flag 1
		// yields a has-not-followed-anyone tip; any other value yields a nobody-follows tip.
		int sex = account.getSex();
		String temp;
		if (sex == 1)
			temp = "他";
		else if (sex == 0) {
			temp = "她";
		} else {
			temp = "ta";
		}

		if (followerFlag == 1)
			noDataTipView.setTipText(temp + "还没有关注任何人哦!");
		else
			noDataTipView.setTipText("还没有任何人关注" + temp);

	}

	@SuppressWarnings("unchecked")
	protected void getSpecialFocusCount() {
		waitView.setVisibility(View.VISIBLE);
		// initLoader reuses an existing loader with the same id and ignores new arguments, so the
		// old loader is destroyed first to force a request with the new page URL.
		loaderManager4.destroyLoader(loaderId);

		// Example: an empty list gives page 1, and exactly 20 loaded gives 20/20+1 = 2 with no
		// remainder, so page 2.
		pageCount = (personList.size() / pageSize) + 1;
		if (((personList.size() % pageSize) > 0))
			pageCount += 1;

		String url = ApiUrls.getFollowersByUserUrl(followerFlag, -1, account.getPuid(), account.getUid(), pageCount,
				pageSize);
		Bundle args = new Bundle();
		args.putString("url", url);

		loaderManager4.initLoader(loaderId, args, new LoaderManager.LoaderCallbacks() {

			@Override
			public void onLoaderReset(Loader loader) {

			}

			@Override
			public void onLoadFinished(Loader loader, Object dList) {
				onDataLoaded(loader, (TContactDataList) dList);
			}

			@Override
			public Loader<TContactDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle bundle) {
				return new ContactPersonLoader<ContactPersonInfo>(hostActivity, bundle, ContactPersonInfo.class, false);
			}

			public void onDataLoaded(Loader<TContactDataList<ContactPersonInfo>> loader,
					TContactDataList<ContactPersonInfo> dList) {
				// The loader is destroyed again once its result arrives, so the next call builds a
				// fresh one.
				loaderManager4.destroyLoader(loaderId);
				waitView.setVisibility(View.GONE);
				personListView.onRefreshComplete();
				// Result 1 marks success. totalCount and the adapter are set only while personList
				// is empty, that is on the first page; later pages just append.
				if (dList.getResult() == 1) {
					adminFlag = dList.getData().getIsadmin();
					if (adminFlag == 1)
						noDataTipView.setTipText(getResources().getString(R.string.her_attention_hint));

					if (personList.isEmpty()) {
						totalCount = dList.getData().getAllCount();
						personListView.setAdapter(friendAdapter);
					}
					setShowDescs(dList.getData().getList());
					personListView.setListPerson(personList);

					personDataLoader.checkAttention(personList, new TaskCallbackAdapter() {
						@Override
						public void onPostExecute(Object param) {
							friendAdapter.notifyDataSetChanged();
						}

					});
					loadFlowerData(personList);
					if (defaultState == 2 && pageCount == 1) {
						// 刷新缓存
						contactsManager.refreshCache((TaskCallback) null);
					}
                    if(totalCount==0){
                        countFlagView.setVisibility(View.GONE);
                    }else {
                        countFlagView.setVisibility(View.VISIBLE);
                        countFlagView.setText("人员数量(" + totalCount + ")");
                    }

					// Once at least totalCount people are loaded, for example 20 of 20, load-more
					// is turned off.
					if (personList.size() >= totalCount) {
						personListView.setHasMoreData(false);
					} else {
						personListView.setHasMoreData(true);
					}

					// When the response carries the signed-in user, that user's sex is broadcast
					// on the default EventBus as a CurrentUserEvent.
					if(dList.getData().getCurrentUser()!=null){
						int currentUserSex = dList.getData().getCurrentUser().sex;
						CurrentUserEvent event = new CurrentUserEvent(currentUserSex);
						EventBus.getDefault().post(event);
					}

				} else {
					// A failure shows a toast with the server's message, or a generic load-failed
					// text when that message is empty.
					String msg = dList.getErrorMsg();
					if (StringUtils.isEmpty(msg))
						msg = "加载失败";
					ToastUtils2.showToast(hostActivity, msg);
				}
				if (personList.isEmpty()) {
					noDataTipView.setVisibility(View.VISIBLE);
				} else {
					noDataTipView.setVisibility(View.GONE);
				}

			}

		});
	}

	@Override
	public void refreshListView() {
		super.refreshListView();
		if (sortType != 0 || followerFlag == 1 || followerFlag == 0) {
			personListView.setHasMoreData(true);
			personListView.updateFooter(true, null);
		}
	}

	@Override
	protected void refreshPersonList() {
		// defaultState 2 uses the inherited refresh, and any other state refetches through the
		// paged loader.
		if (defaultState == 2) {
			super.refreshPersonList();
		} else {
			getSpecialFocusCount();
		}
	}

	@Override
	protected void loadNextPage() {
		getSpecialFocusCount();
	}

	private void setShowDescs(List<ContactPersonInfo> list) {
		if (list == null) {
			return;
		}
		ContactPersonInfo info = null;
		// 去掉已在列表中的人员
		for (int i = list.size() - 1; i >= 0; --i) {
			info = list.get(i);
			if (personList.contains(info)) {
				list.remove(i);
			}
		}
		personList.addAll(list);

	}

	@Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
		int id = v.getId();
		// Tapping the title opens the launcher registered in CallbackRegistry for the shown
		// account's puid. Every click still reaches the superclass handler.
		if (id == R.id.tvTitle) {
            CallbackRegistry.getStringActivityLauncher().launch(hostActivity,null,account.getPuid());
        }
        super.onClick(v);
        NBSActionInstrumentation.onClickEventExit();
	}

	protected void loadLocalData() {
	}

}
