/*
 * Searches people, departments and groups for a keyword and, in choice mode, lets the user pick
 * among them and hand the picks back to the host activity. A search first merges chat, cached and
 * phone contacts into recentPersons when showContacts is set, then starts a loader for remote
 * persons. On success it appends those results, reloads departments and fetches groups, and
 * refreshList rebuilds displayItems as persons, then departments, then groups. Selections live in
 * three pairs of lists: copies taken in onAttach mark locked items, and the live lists collect
 * changes until refresh returns them and finishes the activity.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupChangeObserver;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.elnoren.study.contacts.dao.DepartmentDao;
import com.elnoren.study.contacts.event.AttentionItemEvent;
import com.elnoren.study.contacts.ui.ContactsFragment;
import com.elnoren.study.contacts.ui.GroupMemberFragment;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.gartetor.loader.DataListLoader;
import com.gartetor.task.ListRequestTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TDataList;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("rawtypes")
@NBSInstrumented
public class SearchPersonFragment extends BaseSearchFragment implements AdapterView.OnItemClickListener, ContactsSearchAdapter.FriendActionListener, ContactsSearchAdapter.DepartmentClickListener {

	/**
	 * A RESULT_OK from the friend validation screen only redraws the list.
	 */
	public final static int REQUEST_VALIDATE_FRIEND = 3;
	/**
	 * On RESULT_OK from the group member picker, persons are reloaded from SelectedAttentionCache
	 * and groups from the result intent.
	 */
	public final static int REQUEST_GROUP_PICKER = 5;
	public final static int REQUEST_DEPT_PICKER = 11;
	/**
	 * Used both as the request size and to derive the page number in loadPersons.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * The loader is destroyed before each initLoader, so a fresh loader is built with the new URL
	 * instead of the old loader's result being reused.
	 */
	private static final int LOADER_SEARCH = 0x45;

	private LoaderManager loaderManager;

	private SwipeListView listView;
	private TextView noDataTipView;
	private View loadingView;
	private View reloadView;
	private Activity activity;
	/**
	 * Raw list shared by reference with the adapter and holding ContactPersonInfo,
	 * ContactsDepartmentInfo and Group items; refreshList refills it in place and never reassigns
	 * it.
	 */
	private ArrayList displayItems = new ArrayList();
	private ContactsSearchAdapter adapter;
	private boolean showContacts = false;
	private boolean choiceMode = false;
	/**
	 * Current search text, set only by search with non-empty input and null until then.
	 */
	private String keyword8;
	/**
	 * Remote results from the loader; doSearch clears it before each request.
	 */
	private ArrayList<ContactPersonInfo> searchedPersons = new ArrayList<ContactPersonInfo>();
	/**
	 * Persons shown first: local matches from loadLocalContacts, followed by remote results whose
	 * uid is not already present.
	 */
	private ArrayList<ContactPersonInfo> recentPersons = new ArrayList<ContactPersonInfo>();
	private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
	/**
	 * Snapshot taken in onAttach; persons in it are locked and togglePerson ignores them.
	 */
	private ArrayList<ContactPersonInfo> initialSelectedPersons = new ArrayList<ContactPersonInfo>();
	private ConversationManager chatContactManager;
	private ContactPersonInfoDao contactPersonCache;
	private ArrayList<Group> matchedGroups = new ArrayList<Group>();
	private ArrayList<Group> selectedGroups = new ArrayList<Group>();
	/**
	 * Snapshot of the groups passed in the arguments; toggleGroupSelection ignores these, and
	 * isManagedGroup reports them to the adapter.
	 */
	private ArrayList<Group> initialSelectedGroups = new ArrayList<Group>();
	private DepartmentDao departmentCache;
	private List<ContactsDepartmentInfo> matchedDepartments = new ArrayList<ContactsDepartmentInfo>();
	/**
	 * Snapshot of the departments passed in the arguments; toggleDepartment and onItemClick ignore
	 * clicks on these.
	 */
	private ArrayList<ContactsDepartmentInfo> initialSelectedDepts = new ArrayList<ContactsDepartmentInfo>();
	private ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<ContactsDepartmentInfo>();
	//判断是群成员列表还是群管理者列表
	private boolean isManagerGroup;

	/**
	 * The keyword goes under "kw", which this class only removes in openGroup; the text that is
	 * searched arrives through search.
	 */
	public static SearchPersonFragment newInstance(String keyword) {
		SearchPersonFragment fragment = new SearchPersonFragment();
		Bundle bundle = new Bundle();
		bundle.putString("kw", keyword);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Reads the mode flags and initial selections from the arguments and builds the adapter here,
	 * so initViews can attach it when the view is created. The groupObserver registered here is
	 * removed in onDestroy.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		loaderManager = getLoaderManager();
		departmentCache = DepartmentDao.getInstance(activity);
		contactPersonCache = ContactPersonInfoDao.getInstance(activity);
		chatContactManager = ConversationManager.getInstance(activity);
		GroupCacheManager.getInstance().registerObserver(groupObserver);
		Bundle bundle = getArguments();
		if (bundle != null) {
			showContacts = bundle.getBoolean("showContacts", false);
			choiceMode = bundle.getBoolean("choiceModel", false);
			isManagerGroup = bundle.getBoolean("isManagerGroup",false);
			ArrayList<Group> slected = bundle.getParcelableArrayList("selectedGroupItems");
			if (slected != null) {
				selectedGroups = slected;
				// A separate copy, so later toggles on the live list leave the locked snapshot
				// unchanged.
				initialSelectedGroups = new ArrayList<Group>(slected);
			}
			ArrayList<ContactsDepartmentInfo> slectedDepts = bundle.getParcelableArrayList("selectedDeptItems");
			if (slectedDepts != null) {
				selectedDepts = slectedDepts;
				initialSelectedDepts = new ArrayList<ContactsDepartmentInfo>(slectedDepts);
			}
		}
		adapter = new ContactsSearchAdapter(getActivity(), displayItems);
		// keyword8 is still null on first attach; search sets it on the adapter later.
		adapter.setKeyword(keyword8);
		adapter.setShowAddButton(showContacts);
		adapter.setSelectable(choiceMode);
		if (choiceMode) {
			// In choice mode, preselected persons come from SelectedAttentionCache instead of the
			// arguments.
			ArrayList<ContactPersonInfo> slected = SelectedAttentionCache.loadSelectedItemsCached(true);
			if (slected != null) {
				selectedPersons = slected;
				initialSelectedPersons = new ArrayList<ContactPersonInfo>(slected);
			}
			adapter.setSelectedFriends(selectedPersons);
			adapter.setSelectedMrFriends(initialSelectedPersons);
		}
		adapter.setSelectedDepartments(initialSelectedDepts);
		adapter.setSelectedMrDepartments(selectedDepts);
		adapter.setDepartmentClickListener(this);
		adapter.setFriendActionListener(this);
		adapter.setGroupSelectionListener(choiceCallbacks);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_search_person, null);
		initViews(v);
		return v;
	}

	private void initViews(View container) {
		listView = (SwipeListView) container.findViewById(R.id.listView);
		loadingView = container.findViewById(R.id.viewLoading);
		reloadView = container.findViewById(R.id.viewReload);
		noDataTipView = (TextView) container.findViewById(R.id.tvNoDataTip);
		noDataTipView.setText(R.string.common_no_search_result);
		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
			@Override
			public void onLoadNextPage() {
				// Loading further pages is disabled.
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Shows the count for the preselected items before any search has run.
		refreshSelectedCount();
	}

	/**
	 * Clears only the person lists; matched departments and groups stay until the next load
	 * replaces them. The search runs when there is no callback or when the keyword is non-empty.
	 */
	public void doSearch() {
		searchedPersons.clear();
		recentPersons.clear();
		listView.onRefreshComplete();
		if (!hasCallback || !TextUtils.isEmpty(keyword8)) {
			if (showContacts) {
				loadLocalContacts();
			}
			loadPersons();
		}
	}

	/**
	 * Stays empty when the DAO returns null or nothing. It is called both from loadLocalContacts
	 * and after each successful remote load.
	 */
	private void loadDepartments() {
		matchedDepartments.clear();
		List<ContactsDepartmentInfo> depts = departmentCache.searchByName(keyword8, false);
		if (depts != null && depts.size() > 0) {
			matchedDepartments.addAll(depts);
		}
	}

	private void loadPersons() {
		loaderManager.destroyLoader(LOADER_SEARCH);
		// The spinner appears only when nothing is displayed, so earlier results stay visible
		// during a new search.
		if (adapter.getCount() == 0) {
			loadingView.setVisibility(View.VISIBLE);
		}
		reloadView.setVisibility(View.GONE);
		reloadView.setOnClickListener(null);
		// doSearch clears searchedPersons before this runs, so the page is 0/20+1 = 1; with 40
		// stored results it would be 40/20+1 = 3.
		int page = searchedPersons.size() / PAGE_SIZE + 1;
		String url = ApiUrls.getSearchPersonUrl(keyword8, page, PAGE_SIZE);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		loaderManager.initLoader(LOADER_SEARCH, bundle, new SearchLoaderCallbacks());
	}

	@Override
	public void onFriendAction(ContactPersonInfo info, boolean isFollow) {
		// isFollow is inverted before it is passed to the validation screen.
		ValidateFriendActivity.startForResult(activity, REQUEST_VALIDATE_FRIEND, info.getUid(), !isFollow);
	}

	@Override
	public void onDepartmentClick(ContactsDepartmentInfo department) {
		toggleDepartment(department);
		adapter.notifyDataSetChanged();
		refreshSelectedCount();
	}

	/**
	 * Matches by id. A department in the initial snapshot is locked and left alone, an already
	 * selected one is removed, and any other department is added.
	 */
	private void toggleDepartment(ContactsDepartmentInfo department) {
		for (ContactsDepartmentInfo dept : initialSelectedDepts) {
			if (dept.getId().equals(department.getId())) {
				return;
			}
		}
		for (ContactsDepartmentInfo p : selectedDepts) {
			if (p.getId().equals(department.getId())) {
				selectedDepts.remove(department);
				return;
			}
		}
		selectedDepts.add(department);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Each enter call is paired with an exit call on every return path, including the early
		// returns in the department branch.
		NBSActionInstrumentation.onItemClickEnter(v, position, this);
		Object item = parent.getItemAtPosition(position);
		if (item instanceof ContactPersonInfo) {
			ContactPersonInfo info = (ContactPersonInfo) item;
			if (choiceMode) {
				togglePerson(info, (FriendItemView) v);
			}
			// Runs for every person click, whether or not choice mode is on.
			clearSearch();
		} else if (item instanceof ContactsDepartmentInfo) {
			final ContactsDepartmentInfo info = (ContactsDepartmentInfo) item;
			// This repeats toggleDepartment's checks. A locked department does nothing, and a
			// selected one is unselected here.
			for (ContactsDepartmentInfo dept : initialSelectedDepts) {
				if (dept.getId().equals(info.getId())) {
				    NBSActionInstrumentation.onItemClickExit();
					return;
				}
			}
			for (ContactsDepartmentInfo dept : selectedDepts) {
				if (dept.getId().equals(info.getId())) {
					selectedDepts.remove(info);
					adapter.notifyDataSetChanged();
					refreshSelectedCount();
				    NBSActionInstrumentation.onItemClickExit();
					return;
				}
			}
			// The fragment's own arguments bundle is changed in place and passed on, so these keys
			// also stay on this fragment.
			Bundle bundle = getArguments();
			bundle.putParcelable("dept", info);
			// Persons go through SelectedAttentionCache, and onActivityResult reads them back from
			// there.
			SelectedAttentionCache.saveSelectedItems(selectedPersons);
			bundle.putParcelableArrayList("selectedDeptItems", selectedDepts);
			bundle.putBoolean("choiceModel", true);
			FragmentLauncher.startFragmentForResult(this, ContactsFragment.class, bundle, REQUEST_DEPT_PICKER);
		} else if (item instanceof Group) {
			Group group = (Group) item;
			// Folder groups, where getIsFolder is 1, do nothing when clicked.
			if (group.getIsFolder() != 1) {
				if (choiceMode && isGroupSelected(group)) {
					onGroupToggled(group);
				} else {
					openGroup(group);
				}
			}
		}
		NBSActionInstrumentation.onItemClickExit();
	}

	/**
	 * Locked persons are matched by puid. The checkbox state of the row decides the branch:
	 * unchecking removes the first selected person with the same uid, and checking appends the
	 * person.
	 */
	private void togglePerson(ContactPersonInfo info, FriendItemView itemView) {
		if (choiceMode) {
			if (initialSelectedPersons != null && initialSelectedPersons.size() > 0) {
				for (int i = 0; i < initialSelectedPersons.size(); i++) {
					if (TextUtils.equals(info.getPuid(), initialSelectedPersons.get(i).getPuid())) {
						return;
					}
				}
			}
			if (itemView.selectBox.isChecked()) {
				itemView.selectBox.setChecked(false);
				itemView.selectBox.setButtonDrawable(R.drawable.state_unchecked);
				for (int index = 0; index < selectedPersons.size(); index++) {
					ContactPersonInfo p = selectedPersons.get(index);
					if (info.getUid().equals(p.getUid())) {
						selectedPersons.remove(index);
						break;
					}
				}
			} else {
				itemView.selectBox.setChecked(true);
				itemView.selectBox.setButtonDrawable(R.drawable.group_member_checked);
				selectedPersons.add(info);
			}
			refreshSelectedCount();
		}
	}

	/**
	 * Net count of new selections across persons, groups and departments. For example, 2 initial
	 * and 5 selected persons, 0 initial and 1 selected group, and equal department lists give 3 +
	 * 1 + 0 = 4.
	 */
	private void refreshSelectedCount() {
		int count = selectedPersons.size() - initialSelectedPersons.size() + selectedGroups.size()
				- initialSelectedGroups.size() + selectedDepts.size() - initialSelectedDepts.size();
		setButtonState(null, count);
	}

	/**
	 * For both picker codes, the returned selections replace the live lists, and refresh then ends
	 * this screen with the merged result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_VALIDATE_FRIEND) {
			if (resultCode == Activity.RESULT_OK) {
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == REQUEST_GROUP_PICKER) {
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<ContactPersonInfo> cache = SelectedAttentionCache.loadSelectedItemsCached(true);
				ArrayList<Group> slectedGroup = data.getParcelableArrayListExtra("selectedGroupItems");
				if (cache != null) {
					selectedPersons = cache;
				}
				if (slectedGroup != null) {
					selectedGroups = slectedGroup;
				}
				refresh();
			}
		} else if (requestCode == REQUEST_DEPT_PICKER) {
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<ContactPersonInfo> cache = SelectedAttentionCache.loadSelectedItemsCached(true);
				ArrayList<ContactsDepartmentInfo> slectedDepartment = data.getParcelableArrayListExtra("selectedDeptItems");
				if (cache != null) {
					selectedPersons = cache;
				}
				if (slectedDepartment != null) {
					selectedDepts = slectedDepartment;
				}
				refresh();
			}
		}
	}

	/**
	 * Collects cached friends, cached strangers and phone contacts, each tagged with its own type
	 * value. Items found in the chat contacts are merged there by mergeExisting instead. contains
	 * and indexOf rely on ContactPersonInfo.equals.
	 */
	private void loadLocalContacts() {
		List<ContactPersonInfo> searchFriends = new ArrayList<ContactPersonInfo>();
		List<ContactPersonInfo> chatContacts = chatContactManager.searchContacts(keyword8);
		List<ContactPersonInfo> cacheFriends = contactPersonCache.searchPersonsByFriendFlag(keyword8, true);
		List<ContactPersonInfo> cacheStrangers = contactPersonCache.searchPersonsByFriendFlag(
				keyword8, false);
		for (ContactPersonInfo p : cacheFriends) {
			if (mergeExisting(chatContacts, p)) {
				continue;
			}
			if (!searchFriends.contains(p)) {
				p.setType(0);
				searchFriends.add(p);
			}
		}
		for (ContactPersonInfo p : cacheStrangers) {
			if (mergeExisting(chatContacts, p)) {
				continue;
			}
			if (!searchFriends.contains(p)) {
				p.setType(8);
				searchFriends.add(p);
			}
		}

		// This call takes no keyword, so matchesPerson filters the phone contacts here.
		List<ContactPersonInfo> localContacts = ContactManager.getInstance(getContext()).getNamedContacts(1);
		String keyword = keyword8;
		for (ContactPersonInfo info : localContacts) {
			if (mergeExisting(chatContacts, info)) {
				continue;
			}
			if (matchesPerson(info, keyword) && !searchFriends.contains(info)) {
				info.setType(14);
				searchFriends.add(info);
			}
		}

		// Chat contacts are put ahead of any cached or phone contacts that matched.
		if (searchFriends.size() > 0 || chatContacts.size() > 0) {
			// If both lists are empty, recentPersons keeps the empty state set by doSearch.
			searchFriends.addAll(0, chatContacts);
			recentPersons.clear();
			recentPersons.addAll(searchFriends);
		}
		loadDepartments();
		List<Group> leafs = GroupManager.getInstance(getActivity()).getLeafGroups();
		// Leaf groups are filtered locally, except in the manager list; filterGroups then rebuilds
		// the display through refreshList.
		if(leafs !=null && leafs.size()>0 && !isManagerGroup){
			filterGroups(leafs);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns true when the chat list already holds an equal entry, so the caller skips the item.
	 * If that entry has no puid, the new item takes its place with the entry's lastReadTime and
	 * type. For example, a puid-less chat entry at index 2 is replaced at index 2 by the cached
	 * person.
	 */
	private boolean mergeExisting(List<ContactPersonInfo> chatContacts, ContactPersonInfo newItem) {
		int existedIdnex = chatContacts.indexOf(newItem);
		if (existedIdnex > -1) {
			ContactPersonInfo p = chatContacts.get(existedIdnex);
			if (TextUtils.isEmpty(p.getPuid())) {
				chatContacts.remove(existedIdnex);
				newItem.setLastReadTime(p.getLastReadTime());
				newItem.setType(p.getType());
				chatContacts.add(existedIdnex, newItem);
				return true;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks name, full pinyin and simple pinyin. Phone and email are checked only for keywords
	 * longer than 3 characters, so "138" never matches a phone number but "1380" can.
	 */
	protected boolean matchesPerson(ContactPersonInfo info, String keyword) {
		if (containsKeyword(info.getName(), keyword)) {
			return true;
		}
		if (containsKeyword(info.getFullpinyin(), keyword)) {
			return true;
		}
		if (containsKeyword(info.getSimplepinyin(), keyword)) {
			return true;
		}
		if (keyword.length() > 3) {
			if (containsKeyword(info.getPhone(), keyword)) {
				return true;
			}
			if (containsKeyword(info.getEmail(), keyword)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Spaces are removed from the text but not from the keyword, and the match is case-sensitive.
	 * "Li Ming" becomes "LiMing", so the keyword "LiM" matches it but "Li M" does not.
	 */
	private boolean containsKeyword(String text, String keyword) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		text = text.replaceAll(" ", "");
		return text.contains(keyword);
	}

	/**
	 * Every remote result is stored in searchedPersons and given type 11, even if its uid is
	 * already in recentPersons; only new uids are appended there.
	 */
	private void addSearchResults(List<ContactPersonInfo> list) {
		searchedPersons.addAll(list);
		for (ContactPersonInfo p : list) {
			boolean isContain = false;
			for (ContactPersonInfo p2 : recentPersons) {
				if (p.getUid().equals(p2.getUid())) {
					isContain = true;
					break;
				}
			}
			p.setType(11);
			if (!isContain) {
				recentPersons.add(p);
			}
		}
	}

	/**
	 * Empty input is ignored, and the previous results stay on screen.
	 */
	@Override
	public void search(String keyword) {
		if (!TextUtils.isEmpty(keyword)) {
			keyword8 = keyword;
			adapter.setKeyword(keyword8);
			doSearch();
		}
	}

	/**
	 * Before returning, copies the latest names from matchedGroups onto selected groups with the
	 * same id. It then returns persons, departments and groups under their keys and finishes the
	 * host activity.
	 */
	@Override
	public void refresh() {
		Intent data = new Intent();
		for (Group selectedGroup : selectedGroups) {
			for (Object obj : matchedGroups) {
				if (obj instanceof Group) {
					Group group = (Group) obj;
					if (selectedGroup.getId().equals(group.getId())) {
						selectedGroup.setName(group.getName());
						break;
					}
				}
			}
		}
		data.putParcelableArrayListExtra("selectedItems", selectedPersons);
		data.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
		data.putParcelableArrayListExtra("selectedGroupItems", selectedGroups);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Called even when adapter is null, since it only reads the selection lists.
		refreshSelectedCount();
	}

	/**
	 * loadPersons creates a new instance for each request.
	 */
	private final class SearchLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {
		@Override
		public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> dataList) {
			onSearchLoaded(loader, dataList);
		}

		@Override
		public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {
		}

		@Override
		public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle bundle) {
			if (id == LOADER_SEARCH) {
				return new DataListLoader<ContactPersonInfo>(activity, bundle, ContactPersonInfo.class, false);
			}
			return null;
		}

		/**
		 * Destroys the loader first so a restart cannot deliver the same result again. On a failed
		 * result, loading stops but the list is not rebuilt, so the earlier content remains.
		 */
		public void onSearchLoaded(Loader<TDataList<ContactPersonInfo>> loader,
                                   TDataList<ContactPersonInfo> dataList) {
			loaderManager.destroyLoader(LOADER_SEARCH);
			loadingView.setVisibility(View.GONE);
			listView.onRefreshComplete();
			listView.onLoadNextPageComplete();

			if (dataList.getResult() == 1) {
				addSearchResults(dataList.getData().getList());
				loadDepartments();
				if(isManagerGroup){
					// The manager list asks the server for groups; other lists filter the cached
					// leaf groups.
					loadRemoteGroups();
				}else{
					loadGroups();
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Events are received only between onStart and onStop.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onAttach.
		GroupCacheManager.getInstance().unregisterObserver(groupObserver);
	}

	@Subscribe
	public void updateFollowState(AttentionItemEvent event) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same rule as toggleDepartment: locked groups are ignored, and a selected group is removed as
	 * the matched element p.
	 */
	private void toggleGroupSelection(Group group) {
		for (Group p : initialSelectedGroups) {
			if (p.getId().equals(group.getId())) {
				return;
			}
		}
		for (Group p : selectedGroups) {
			if (p.getId().equals(group.getId())) {
				selectedGroups.remove(p);
				return;
			}
		}
		selectedGroups.add(group);
	}

	private boolean isGroupSelected(Group group) {
		for (Group p : selectedGroups) {
			if (p.getId().equals(group.getId())) {
				return true;
			}
		}
		return false;
	}

	GroupChangeObserver groupObserver = new GroupChangeObserver() {
		@Override
		public void onGroupChanged(Group group) {
			updateGroupState(group);
		}
	};

	/**
	 * Matches by bbsid and acts only when the join status differs. It updates the join status and
	 * member count of the first match, then stops.
	 */
	private void updateGroupState(Group group) {
		for (Object obj : matchedGroups) {
			if (!(obj instanceof Group)) {
				continue;
			}
			Group existedGroup = (Group) obj;
			if (existedGroup.getBbsid().equals(group.getBbsid())
					&& existedGroup.getStatus_join() != group.getStatus_join()) {
				existedGroup.setStatus_join(group.getStatus_join());
				existedGroup.setMem_count(group.getMem_count());
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * The account puid must be numeric text, since Integer.parseInt throws otherwise.
	 * matchedGroups is replaced only on a successful result, but refreshList runs either way, so a
	 * failure shows the previous groups.
	 */
	private void loadRemoteGroups() {
		String url = ApiUrls.getSearchGroupUrl(Integer
				.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()), 100, 0, keyword8, 1, 20);
		new ListRequestTask<Group>(activity, url, Group.class, new TaskCallbackAdapter() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object o) {
				@SuppressWarnings("unchecked")
				TDataList<Group> dataList = (TDataList<Group>) o;
				//进行数据类型转换
				if(dataList.getResult() == 1){//数据请求成功
					List<Group> froupList = dataList.getData().getList();
					matchedGroups.clear();
					if(froupList !=null){
						matchedGroups.addAll(froupList);
					}
				}
				refreshList();
			}
		}).execute(url);
	}

	/**
	 * Uses the cached leaf groups when any exist and fetches them otherwise. A failed fetch still
	 * calls refreshList, so persons and departments appear without groups.
	 */
	private void loadGroups() {
		List<Group> leafs = GroupManager.getInstance(getActivity()).getLeafGroups();
		if (leafs != null && leafs.size() > 0) {
			filterGroups(leafs);
		} else {
			GroupManager.getInstance(getActivity()).fetchGroupList(getActivity(), new GroupManager.LoadCallback() {
				@Override
				public void onStart() {

				}

				@Override
				public void onFinish(boolean succeed, String msg) {
					if (succeed) {
						List<Group> groups = GroupManager.getInstance(getActivity()).getLeafGroups();
						filterGroups(groups);
					} else {
						refreshList();
					}
				}
			});
		}
	}

	/**
	 * With an empty keyword it returns before refreshList, leaving the display unchanged. It loops
	 * over a copy of the groups and keeps those whose name contains the keyword exactly, case
	 * included.
	 */
	private void filterGroups(List<Group> groups) {
		if (TextUtils.isEmpty(keyword8)){
			return;
		}
		ArrayList<Group> copyOfGroups = new ArrayList<>(groups);
		if (matchedGroups != null && matchedGroups.size() > 0) {
			matchedGroups.clear();
		}
		if (copyOfGroups.size() > 0) {
			for (Group p : copyOfGroups) {
				if (p.getName().contains(keyword8)) {
					matchedGroups.add(p);
				}
			}
		}
		refreshList();
	}

	/**
	 * The end-of-list marker is set 100 ms later on the list view's message queue, after the
	 * adapter change has been posted.
	 */
	private void refreshList() {
		displayItems.clear();
		displayItems.addAll(recentPersons);
		displayItems.addAll(matchedDepartments);
		displayItems.addAll(matchedGroups);
		adapter.notifyDataSetChanged();
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setLoadFinished(true, SearchPersonFragment.this.activity.getResources()
						.getString(R.string.list_end));
			}
		}, 100);
		if (displayItems.isEmpty()) {
			noDataTipView.setText(getString(R.string.common_no_search_result));
			noDataTipView.setVisibility(View.VISIBLE);
		} else {
			noDataTipView.setVisibility(View.GONE);
		}
	}

	/**
	 * Tells the adapter how to draw group rows. Groups in the initial snapshot are reported as
	 * managed, and folders can never be entered.
	 */
	private ContactsSearchAdapter.GroupSelectionListener choiceCallbacks = new ContactsSearchAdapter.GroupSelectionListener() {
		@Override
		public int getSelectionMode() {
			return choiceMode ? 0 : 1;
		}

		@Override
		public boolean isManagedGroup(Group group) {
			if (initialSelectedGroups == null) {
				return false;
			}
			for (int i = 0; i < initialSelectedGroups.size(); i++) {
				if (TextUtils.equals(initialSelectedGroups.get(i).getId(), group.getId())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean isGroupSelected(Group group) {
			if (selectedGroups == null){
				return false;
			}
			for (int i = 0; i < selectedGroups.size(); i++) {
				if (TextUtils.equals(selectedGroups.get(i).getId(), group.getId())) {
					return true;
				}
			}
			return selectedGroups.contains(group);
		}

		@Override
		public boolean canEnterFolder(Group group) {
			return false;
		}

		@Override
		public void onGroupChecked(Group group, boolean toggled) {
			onGroupToggled(group);
		}

		@Override
		public void onEnterFolder(Group group) {

		}
	};

	/**
	 * Shared by row clicks on selected groups and by the adapter's checkbox callback.
	 */
	public void onGroupToggled(Group group) {
		toggleGroupSelection(group);
		adapter.notifyDataSetChanged();
		refreshSelectedCount();
	}

	/**
	 * Changes the arguments bundle in place; "kw" is removed before the member screen opens.
	 * Persons travel in the bundle here, while the result is read back from
	 * SelectedAttentionCache.
	 */
	private void openGroup(Group group) {
		Bundle bundle = getArguments();
		bundle.putString("groupId", group.getId());
		bundle.putBoolean("choiceModel", choiceMode);
		bundle.putParcelableArrayList("selectedItems", selectedPersons);
		bundle.putParcelableArrayList("selectedGroupItems", selectedGroups);
		bundle.remove("kw");
		FragmentLauncher.startFragmentForResult(this, GroupMemberFragment.class, bundle, REQUEST_GROUP_PICKER);
	}
}
