/*
 * Shows one group's profile screen: a header with the group's settings, a paged member list, and a
 * footer that loads more members and offers a quit action. Every server call runs through the
 * fragment's LoaderManager, with a URL from ApiUrls and a callback class chosen per operation.
 * With from == 1 (entry from search results) the screen takes its permissions from the passed
 * group and calls footerView.reload() directly. Otherwise it first fetches group info, and that
 * callback refreshes the header and footer before calling footerView.reload(). Each setting toggle
 * sends the opposite of the value stored in group and reloads group info on success. Member paging
 * shares members, lastId, lastJoinTime, lastPage and pageSize, and the EventBus registration made
 * in onCreateView is undone in onDestroy.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.chat.ui.GroupNameEditActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAddMemberActivity;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupImage;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.GroupPlaceholder;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupManager.GroupMatcher;
import com.elnoren.mobile.group.topic2.EmptyTopicMarker;
import com.elnoren.mobile.group.module.MemberData;
import com.elnoren.mobile.group.module.MemberListParser;
import com.elnoren.mobile.group.topic.TopicCheckListActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.cache.AppCacheDir;
import com.gartetor.image.loader.DisplayOptions;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.provider.AppFileProvider;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.ActionPopup;
import com.gartetor.widget.SlideListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 圈子(小组)信息界面
 * 
 */

public class GroupProfileFragment extends BaseFragment {
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells results apart only by
	 * these values, so each must differ from every other REQUEST_ constant.
	 */
	private static final int REQUEST_CREATE_CHAT = 61416;
	private static final int REQUEST_EDIT_INTRO = 61417;
	private static final int REQUEST_SEND_NOTICE = 61418;
	private static final int REQUEST_LOGIN_INFO = 61419;

	/**
	 * Loader id for the attention toggle; all loader ids share the one LoaderManager, so it must
	 * differ from every other LOADER_ value.
	 */
	private static final int LOADER_ATTENTION = 61425;

	/**
	 * Upper bound for the member count shown in the summary row; a count above it, or below zero,
	 * gives that row an empty name.
	 */
	private static final int MAX_MEMBER_COUNT = 100000;
	
	/**
	 * Labels are static and non-final because loadGroupStrings replaces them with resource strings
	 * on each onCreateView; showMenu dispatches by comparing the chosen text against them.
	 */
	private static String groupManageLabel = "小组管理";
	private static String addMemberLabel = "添加成员";
	private static String dismissGroupLabel = "解散小组";
	
	/**
	 * Pixel sizes for the square avatar crop: MAX is the camera crop size and the cap for picked
	 * images, MIN is the floor for small picked images, and MAX is also parseGroupImage's default
	 * width and height.
	 */
	private static final int MAX_IMAGE_SIZE = 1024;
	private static final int MIN_IMAGE_SIZE = 180;

	/**
	 * Toggle values: each set* method sends FLAG_FALSE when the stored value equals FLAG_TRUE and
	 * sends FLAG_TRUE otherwise.
	 */
	private static final int FLAG_ENABLED = 1;
	private static final int FLAG_TRUE = 1;
	private static final int FLAG_FALSE = 0;

	/**
	 * One loader id per server operation; each caller runs destroyLoader before initLoader with
	 * the same id, so a repeated action issues a fresh request instead of receiving the previous
	 * result again.
	 */
	private static final int LOADER_GROUP_INFO = 65440;
	private static final int LOADER_MEMBER_LIST = 65441;
	private static final int LOADER_QUIT_GROUP = 65443;
	private static final int LOADER_DISMISS_GROUP = 65444;
	private static final int LOADER_SET_MANAGER = 65445;
	private static final int LOADER_DELETE_MEMBER = 65446;
	private static final int LOADER_QRCODE_TOGGLE = 65447;
	private static final int LOADER_MEMBER_VISIBLE = 65448;
	private static final int LOADER_CHECK_TOGGLE = 65449;
	private static final int LOADER_UPLOAD_LOGO = 65456;
	private static final int LOADER_CATEGORY_SET = 65457;
	private static final int LOADER_SHOW_ACTIVITY = 61365;
	private static final int LOADER_SHOW_IN_LIST = 65462;
	private static final int LOADER_LOCK_ADD = 65463;
	private static final int LOADER_SHOW_PIC = 65464;
	private static final int LOADER_SHOW_GROUP_CHAT = 65465;

	/**
	 * Further request codes handled in onActivityResult; REQUEST_CROP serves both the camera path
	 * and the gallery path.
	 */
	private static final int REQUEST_GROUP_NAME = 61408;
	private static final int REQUEST_VALIDATE_FRIEND = 61409;
	private static final int REQUEST_PROFILE_EDIT = 61410;
	private static final int REQUEST_ADD_MEMBER = 61411;
	private static final int REQUEST_CAMERA = 61412;
	private static final int REQUEST_PICK_IMAGE = 61413;
	private static final int REQUEST_CROP = 61414;
	private static final int REQUEST_MEMBER_SEARCH = 61415;

	private Activity activity;
	/**
	 * A value of 1 hides the title bar, the quit button and the summary row, and uses the search
	 * member URL with 20-item pages; 0 adds the member search bar and the settings header.
	 */
	private int from;	//数据来自哪里
	private String searchContent;

	private View rootView;
	private Button btnLeft;
	private TextView tvTitle;
	private Button btnRight;
	private SlideListView listView;
	private HeaderGroupProfile headerView;
	private FooterGroupProfile footerView;
	private View loadingView;
	private View loadingView2;
	private View reloadView;
	/**
	 * Starts at 5 for the first request, becomes 20 after the first successful member load, and
	 * goes back to 5 in notifyReload; loadMembers derives the page number from it.
	 */
	private int pageSize = 5;
	private Group group;
	/**
	 * Permissions of the current user in this group; taken from the arguments when from == 1,
	 * otherwise from the loaded group info. buildMenuItems and showAvatarOptions read it without a
	 * null check.
	 */
	private GroupAuth groupAuth;
	private LoaderManager loaderManager;
	private int groupStatus;
	/**
	 * Backing list of the adapter; on a first page outside search mode it also holds a summary row
	 * of memberType 2 ahead of the real members.
	 */
	private List<GroupMember> members = new ArrayList<GroupMember>();
	private GroupMemberAdapter adapter;
	private int memberCount;
	/**
	 * Server paging cursor; blank lastId and lastJoinTime mark a first-page request, and lastPage
	 * is compared with 1 by updateFooter.
	 */
	private String lastId;
	private String lastJoinTime;
	private int lastPage;
	/**
	 * Kept as fields because the camera and crop activities write to these files and
	 * onActivityResult reads them back after those activities return.
	 */
	private File cameraFile;
	private File cropFile;
	private String avatarPath;
	private ImageLoader2 imageLoader = ImageLoader2.getInstance();
	private ContactInfoLoader chatHelper;
	/**
	 * Set to true after a successful manager change or member removal; the host reads it through
	 * isMembersChanged.
	 */
	public boolean membersChanged;
	private boolean quitted;	//是否退出过当前小组
    private RelativeLayout noListTip; //发现页面搜索无结果提示view
    private FlowerManager flowerManager;
	
	/**
	 * The bundle must hold a "group" Parcelable; "from" defaults to 0 and "searchContent" defaults
	 * to an empty string.
	 */
	public static GroupProfileFragment newInstance(Bundle bundle) {
		GroupProfileFragment fragment = new GroupProfileFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Cached for use in loader callbacks and listeners, which run after attach.
		this.activity = getActivity();
		loaderManager = getLoaderManager();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle bundle) {
		// Missing arguments or a missing group end creation early: a toast, a back press and a
		// null view, so no views, loaders or EventBus registration are set up.
		Bundle args = getArguments();
		// Runs before the argument checks so the menu labels are localized before anything can
		// compare against them.
		loadGroupStrings();
		if (args == null) {
			Toast.makeText(activity, "获取小组信息失败", Toast.LENGTH_SHORT).show();
			activity.onBackPressed();
			return null;
		}
		from = args.getInt("from");
		searchContent = args.getString("searchContent", "");
		group = args.getParcelable("group");
		if (group == null) {
			Toast.makeText(activity, "获取小组信息失败", Toast.LENGTH_SHORT).show();
			activity.onBackPressed();
			return null;
		}
		// Search entry trusts the permissions packed into the passed group and skips the group
		// info request, so groupAuth must be set here.
		if (from == 1) {
			groupAuth = group.getGroupAuth();
			pageSize = 20;
		}

		View rootView = inflater.inflate(R.layout.fragment_group_profile, container, false);
		chatHelper = new ContactInfoLoader(activity);
		initViews(rootView);
		EventBus.getDefault().register(this);
		// Search entry goes straight to the footer; normal entry fetches group info first, and
		// GroupInfoCallback calls footerView.reload() once that succeeds.
		if (from == 1) {
			footerView.reload();
		} else {
			loadGroupInfo(false);
		}
		return rootView;
	}

	private void loadGroupStrings() {
		dismissGroupLabel = getString(R.string.topiclist_code_dismissGroup);
		groupManageLabel = getString(R.string.topiclist_code_Groupinfo);
		addMemberLabel = getString(R.string.pcenter_notes_group_new_member);
	}
	
	private void initViews(View rootView) {
		// The field keeps the inner container, which later anchors the avatar popup; the parameter
		// with the same name is the inflated layout.
		this.rootView = rootView.findViewById(R.id.viewContainer);
		btnLeft = (Button) rootView.findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new ToolbarClickListener());

		tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
		noListTip = (RelativeLayout) rootView.findViewById(R.id.rl_no_list_tip);
		//默认为小组
		GroupAuth groupAuth = group.getGroupAuth();
		// The title depends on the addMem permission; a group without permissions, or without add
		// rights, gets the topic group title.
		if(groupAuth!=null){
			if(groupAuth.getAddMem()==1){
				//展示群'选项'
				tvTitle.setText(getActivity().getResources().getString(R.string.pcenter_notes_groupinfo));
			}else{
				tvTitle.setText(R.string.pcenter_notes_group_topic_groupinfo);
			}
		}else{
			tvTitle.setText(R.string.pcenter_notes_group_topic_groupinfo);
		}
		//从搜索结果过来 不显示标题
		if (from == 1) {
			rootView.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
		}
		// The right button is styled as a send-notice button but starts hidden; refreshHeader
		// shows it when showActivityManage == 1, and its click calls sendNotice.
		btnRight = (Button) rootView.findViewById(R.id.btnRight);
        btnRight.setBackgroundResource(R.drawable.blue_btn_border_5);
        btnRight.setText(activity.getString(R.string.pcenter_contents_sendNotice));
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) btnRight.getLayoutParams();
        layoutParams.setMargins(0,0,40,0);
        btnRight.setLayoutParams(layoutParams);
        btnRight.setTextColor(Color.parseColor("#0099ff"));
        btnRight.setVisibility(View.GONE);
		btnRight.setOnClickListener(new ToolbarClickListener());
		
		listView = (SlideListView) rootView.findViewById(R.id.lvGroupProfile);
		//添加搜索栏
		if (from == 0) {
			View searchView = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
			searchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							GroupMemberSearchActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("group", group);
					intent.putExtra("args", bundle);
					startActivityForResult(intent, REQUEST_MEMBER_SEARCH);
				}
			});
			listView.addHeaderView(searchView);
		}
		listView.setSwipeMode(SwipeListView.SWIPE_MODE);
		loadingView = rootView.findViewById(R.id.viewLoading);
		loadingView2 = rootView.findViewById(R.id.viewLoading2);
		reloadView = rootView.findViewById(R.id.viewReload);
		// Headers and footers are added before setAdapter, which older ListView versions require;
		// the settings header is only used for normal entry.
		headerView = createHeader();
		footerView = createFooter();
		if (from == 0) {
			listView.addHeaderView(headerView);
		}
		listView.addFooterView(footerView);
		// For normal entry this.groupAuth is still null here; GroupInfoCallback passes the real
		// permissions to the adapter once the group loads.
		adapter = new GroupMemberAdapter(activity, members, this.groupAuth);
		adapter.setContactInfoLoader(chatHelper);
		adapter.setMemberItemListener(new MemberActionListener());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores rapid repeated taps so one tap opens only one user screen.
				if (CommonUtils.isFastClick()) {
					return;
				}
				// Header and footer positions give a null item, and the summary row has memberType
				// 2, so only real members of type 0 open a profile.
				GroupMember groupMember = (GroupMember) parent.getItemAtPosition(position);
				if (groupMember == null) {
					return;
				}
				if (groupMember.getMemberType() != 0) {
					return;
				}
				GroupProfileFragment.this.openUserInfo(groupMember.getUid());
			}
		});
	}

    //进入个人信息界面
	protected void openUserInfo(String uid) {
		// The profile screen's return is handled under REQUEST_LOGIN_INFO by redrawing the rows,
		// whatever the result code.
		Intent intent = new Intent(activity, LoginInfoActivity.class);
		intent.putExtra("uid", uid);
		startActivityForResult(intent, REQUEST_LOGIN_INFO);
	}

	/**
	 * The group is the only receiver and canChangeReceiver is false, so the notice screen cannot
	 * change the target; the tag joins "circleId" with the group id.
	 */
	private void sendNotice() {
		//创建CreateNoticeActivity2需要的传参数据
		SelPersonInfo personInfo = new SelPersonInfo();
		List<Group> groups = new ArrayList<>();
		groups.add(group);
		personInfo.list_group.addAll(groups);
		//构建Intent
		Intent intent = new Intent(getActivity(), CreateNoticeActivity2.class);
		intent.putExtra("selPersonInfo", personInfo);
		intent.putExtra("canChangeReceiver", false);
		intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.NOTICE_FROM_GROUP);
		intent.putExtra("tag", "circleId" + group.getId());
		//启动CreateNoticeActivity2
		startActivityForResult(intent, REQUEST_SEND_NOTICE);
	}

	/**
	 * Works from the same permission list as showMenu; both branches leave the button hidden, and
	 * the non-empty branch also gives it the menu icon.
	 */
	private void updateNoticeButton() {
		List<String> actionLabels = buildMenuItems();
		if (actionLabels.isEmpty()) {
			//没有可用的菜单项时隐藏页面右上角按钮
			btnRight.setVisibility(View.GONE);
		} else {
			Drawable noticeDrawable = getResources().getDrawable(R.drawable.home_menu_left);
			btnRight.setCompoundDrawablesWithIntrinsicBounds(noticeDrawable, null, null, null);
			btnRight.setVisibility(View.GONE);
		}
	}

	/**
	 * Labels are rebuilt on every call, so permissions loaded since the last call apply; the three
	 * label fields need distinct values or a later branch can never be reached.
	 */
	private void showMenu() {
		final List<String> labels = buildMenuItems();
		final ActionPopup actionPopup = new ActionPopup();
		actionPopup.init(activity, labels);
		actionPopup.showAt(btnRight, Gravity.RIGHT | Gravity.TOP);
		actionPopup.setOnActionSelectListener(new ActionPopup.ActionSelectListener() {
			@Override
			public void onActionSelected(String label) {
				actionPopup.dismiss();
				if (StringUtils.isEqual(label, dismissGroupLabel)) {
					showQuitDialog();
				} else if(StringUtils.isEqual(label,groupManageLabel)) {
					Intent intent = new Intent(activity, GroupProfileEditorActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("group", group);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_PROFILE_EDIT);
				} else if(StringUtils.isEqual(label,addMemberLabel)) {
					openAddMember();
				}
			}
		});
	}

	/**
	 * Requires groupAuth to be non-null. For example, addMem == 1 and dismiss == 0 gives a list
	 * holding only the add-member label.
	 */
	private List<String> buildMenuItems() {
		List<String> labels = new ArrayList<String>();
		if(groupAuth.getAddMem() == 1) {
			labels.add(addMemberLabel);
		}
		if (groupAuth.getDismiss() == 1) {
			labels.add(dismissGroupLabel);
		}
		return labels;
	}

	/**
	 * An OK result from the add-member screen makes onActivityResult reload the list from page one
	 * through resetMembers.
	 */
	private void openAddMember() {
		Intent intent = new Intent(activity,
				GroupAddMemberActivity.class);
		Bundle args = new Bundle();
		args.putInt("from", 2);
		args.putParcelable("groupInfo", group);
		intent.putExtra("args", args);
		startActivityForResult(intent, REQUEST_ADD_MEMBER);
	}

	/**
	 * Destroying first makes initLoader start a new request. A reload shows loadingView2 over the
	 * current content, while a first load shows loadingView; the retry view is cleared until a
	 * failure shows it again.
	 */
	private void loadGroupInfo(boolean reload) {
		loaderManager.destroyLoader(LOADER_GROUP_INFO);
		reloadView.setVisibility(View.GONE);
		reloadView.setOnClickListener(null);
		if (reload) {
			loadingView2.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.VISIBLE);
		}
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls.getGroupInfoUrl(group.getId(), group.getBbsid(),
                AccountManager.getInstance().getCurrentAccount().getPuid(), 256));
        loaderManager.initLoader(LOADER_GROUP_INFO, bundle, new GroupInfoCallback(reload));
	}

	/**
	 * Rebinds the header and footer from the current group; the right button is only ever shown
	 * here, never hidden.
	 */
	private void refreshHeader() {
		headerView.bindGroup(group, false);
		footerView.setup(group);
		if (groupAuth != null && groupAuth.getShowActivityManage() == 1) {
			btnRight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * isAdded guards against an event arriving after the fragment has left its activity but before
	 * onDestroy unregisters it. The paging state and page size are reset as for a first visit,
	 * then the group info is fetched again.
	 */
	@Subscribe
	public void notifyReload(EmptyTopicMarker reloadMarker) {
		if (!isAdded()) {
			return;
		}
		pageSize = 5;
		lastJoinTime = "";
		lastId = "";
		members.clear();
		adapter.notifyDataSetChanged();
		loadGroupInfo(false);
	}

	/**
	 * Destroying first lets the same loader id run again for each new page.
	 */
	private void loadMembers() {
		loaderManager.destroyLoader(LOADER_MEMBER_LIST);

		//页码
		int nextPage = members.size()/pageSize + 1;
		// A first-page request must send an empty cursor so the server starts from the beginning.
		if (nextPage == 1) {
			lastId = "";
			lastJoinTime = "";
		}
		String apiUrl = "";
		if (from == 1) {
			//从圈子搜索结果过来
			apiUrl = ApiUrls.getSearchMemberListUrl(group.getId(), group.getBbsid(),
					AccountManager.getInstance().getCurrentAccount().getPuid(),
							searchContent,lastJoinTime, lastId, nextPage, pageSize);
		} else {
			apiUrl = ApiUrls.getMemberListUrl(group.getId(), group.getBbsid(),
					AccountManager.getInstance().getCurrentAccount().getPuid(),
							lastJoinTime, lastId, nextPage, pageSize);
		}
		Bundle bundle = new Bundle();
		bundle.putString("apiUrl", apiUrl);
		loaderManager.initLoader(LOADER_MEMBER_LIST, bundle, new MemberListCallback());
	}

	/**
	 * Clearing the cursor makes the next request count as a first page; the footer reload then
	 * starts that request again.
	 */
	private void resetMembers() {
		lastJoinTime = "";
		lastId = "";
		members.clear();
		adapter.notifyDataSetChanged();
		footerView.reload();
	}

	/**
	 * Only runs outside search mode and only for a non-empty page; MemberListCallback calls it
	 * right after clearing members, so the row it adds sits at the top.
	 */
	private void addSummaryItem(List<GroupMember> newMembers) {
		if (from == 1) {
			return;
		}
		if (!newMembers.isEmpty()) {
			GroupMember groupMember = new GroupMember();
			groupMember.setMemberType(2);	//设置类型
			// With memberCount 12 the name is the member label followed by "（12" plus the people
			// label and "）"; a count of -1 or 100001 leaves the name empty.
			if(memberCount > MAX_MEMBER_COUNT || memberCount < 0){
				groupMember.setName("");
			}else{
				String members = activity.getString(R.string.pcenter_contents_member);
				groupMember.setName(members + "（" +memberCount + getString(R.string.topiclist_code_people) + "）");
			}
			// A topic count of zero or less leaves the topic text empty, so only positive counts
			// are shown.
			if(group.getTopic_Count() <= 0) {
				groupMember.setTopicCount("");
			} else {
				groupMember.setTopicCount(getString(R.string.topiclist_code_Topics) + "（" + group.getTopic_Count() + "）");
			}
			members.add(groupMember);
		}
	}

	/**
	 * Removes the first row whose uid matches and lowers memberCount by one; with no match the
	 * list and count are unchanged, but the adapter and footer are still refreshed.
	 */
	private void removeMember(GroupMember groupMemberInfo) {
		for (Iterator<GroupMember> iter = members.iterator(); iter.hasNext();) {
			GroupMember member = iter.next();
			if (StringUtils.isEqual(member.getUid(), groupMemberInfo.getUid())) {
				iter.remove();
				memberCount--;
				break;
			}
		}
		refreshAdapter();
		updateFooter();
	}

	/**
	 * Redraws at once, then again after ContactInfoLoader finishes filling contact details for the
	 * members in the background.
	 */
	private void refreshAdapter() {
		adapter.notifyDataSetChanged();
		chatHelper.loadContactInfo(members, new TaskCallbackAdapter() {
			@Override
			public void onPostExecute(Object result) {
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * lastPage == 1 picks state 2 for an empty list and state 3 otherwise; any other lastPage
	 * value picks state 0.
	 */
	private void updateFooter() {
		if (lastPage == 1) {
			if (members.isEmpty()) {
				footerView.showState(2);
			} else {
				footerView.showState(3);
			}
		} else {
			footerView.showState(0);
		}
	}
	
	/**
	 * The right button stays disabled until QuitGroupCallback enables it again, which blocks a
	 * second quit request. Quit builds its URL from the uid, while dismiss uses the puid.
	 */
	private void quitGroup() {
		loaderManager.destroyLoader(LOADER_QUIT_GROUP);
		loadingView2.setVisibility(View.VISIBLE);
		btnRight.setEnabled(false);
         
        Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls.getQuitGroupUrl(
                AccountManager.getInstance().getCurrentAccount().getUid(),
                group.getId()));
        loaderManager.initLoader(LOADER_QUIT_GROUP, bundle, new QuitGroupCallback());
	}

	private void dismissGroup() {
		loaderManager.destroyLoader(LOADER_DISMISS_GROUP);
		loadingView2.setVisibility(View.VISIBLE);
		btnRight.setEnabled(false);
		
		Bundle bundle = new Bundle();
        bundle.putString("url", ApiUrls.getDismissGroupUrl(
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                group.getId()));
        loaderManager.initLoader(LOADER_DISMISS_GROUP, bundle, new DismissGroupCallback());
	}

	/**
	 * Sends every header event to a fragment method. Most toggle handlers ignore the boolean they
	 * receive and flip the value stored in group, so the request follows the group data, not the
	 * switch position.
	 */
	private HeaderGroupProfile createHeader() {
		HeaderGroupProfile headerView = new HeaderGroupProfile(activity);
		headerView.setOnChangedListener(new HeaderGroupProfile.OnChangedListener() {
			@Override
			public void onModifyNameClick() {
                Bundle args = new Bundle();
				args.putParcelable("group", group);
				Intent intent = new Intent(activity, GroupNameEditActivity.class);
				intent.putExtra("args", args);
				startActivityForResult(intent, REQUEST_GROUP_NAME);
			}

			@Override
			public void onAvatarClick() {
				showAvatarOptions();
			}

			@Override
			public void onQRCodeSwitchChanged(boolean open) {
				confirmToggleQrcode();
			}

			@Override
			public void onMemberVisibleChanged(boolean open) {
				setMemberVisible();
			}

			@Override
			public void onValidateChanged(boolean open) {
				setCheckEnabled();
			}

			@Override
			public void onScanHintClick() {
				Intent intent = new Intent(activity, GroupScanInstructionsActivity.class);
				startActivity(intent);
			}

			@Override
			public void onCategoryChanged(long categoryId) {
				setGroupCategory(categoryId);
			}

			@Override
			public void onExpireTimeSet(long expireTime) {
				// The header's date picker is shown by nothing; no expiry setting is sent.
			}

			@Override
			public void onAddMemberClick() {
				openAddMember();
			}

			@Override
			public void onGroupSettingClick() {
				openEditor();
			}

			@Override
			public void onShareClick() {
			    forwardGroup();
			}

			@Override
			public void onShowDynamicChanged(boolean flag) {
				toggleShowActivity();
			}

			@Override
			public void onExposeChanged(boolean flag) {
				//搜索群可见
				setVisibleInList();
			}

			@Override
			public void onLockAddChanged(boolean flag) {
				//只有群管理能加群
				setLockAdd();
			}

			@Override
			public void onAttentionChanged(boolean flag) {
				// 设定群关注
				setAttention();
			}

			@Override
			public void onShowPicChanged(boolean flag) {
				// 设定是否显示图片
				setShowPic();
			}

			@Override
			public void onShowGroupChatChanged(boolean flag) {
				// 显示群聊
				setShowGroupChat();
			}

			@Override
			public void onGroupChatClick() {
				openCreateChat();
			}

			@Override
			public void onQRCodeClick() {
				showQrcode();
			}

			@Override
			public void onIntroduceClick() {
				openModifyIntroduce();
			}

			@Override
			public void onTopicSettingClick() {
				// 打开主题设置界面
				openTopicSetting();
			}

			@Override
			public void onTopicCheckClick() {
				// 打开话题审核列表
				openTopicCheckList();
			}

			@Override
			public void onInstructionsClick() {
			}
		});
		return headerView;
	}

	// 打开话题审核列表界面
	private void openTopicCheckList() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("group", group);
		TopicCheckListActivity.start(activity, bundle);
	}

	private void openTopicSetting() {
		Intent intent = new Intent(activity, GroupTopicSettingActivity.class);
		intent.putExtra("group", group);
		startActivity(intent);
	}

	private void openModifyIntroduce() {
		Intent intent = new Intent(activity, GroupModifyIntroduceActivey.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_EDIT_INTRO);

	}

	/**
	 * Does nothing while the group has no QR image; show() is skipped if the ResourceManager
	 * reports it is already showing.
	 */
	private void showQrcode() {
		if(StringUtils.isEmpty(group.getQrcode_img())) {
			return;
		}
		ResourceManager resourceManager = new ResourceManager(activity);
		resourceManager.setGroup(group);
		if(!resourceManager.isShowing()) {
			resourceManager.show();
		}
	}

	/**
	 * Opens the chat creator with this group as the preselected member source; chatCreateFrom is
	 * 1. An OK result stores the returned chat id on the group.
	 */
	private void openCreateChat() {
		SelPersonInfo info = new SelPersonInfo();
		List<Group> groups = new ArrayList<Group>();
		groups.add(group);
		info.list_group.addAll(groups);

		Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("selPersonInfo", info);
        bundle.putInt("chatCreateFrom", 1);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CREATE_CHAT);
	}
	
	/**
	 * Users with the modifyName permission get a full-screen popup (-1 is MATCH_PARENT) offering
	 * camera, gallery, preview and cancel; everyone else goes straight to the preview. Tapping the
	 * backdrop container dismisses it.
	 */
	private void showAvatarOptions() {
		if(groupAuth.getModifyName() == FLAG_ENABLED) {
			View contentView = LayoutInflater.from(activity).inflate(R.layout.pw_group_avatar_options, null);
			final PopupWindow popup = new PopupWindow(contentView, -1, -1, true);
			popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
			popup.setOutsideTouchable(false);
			popup.setAnimationStyle(R.style.popup_window);//动画效果
			View frame = contentView.findViewById(R.id.viewContainer);
			frame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
			popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			DialogManager.getInstance().addWindow(popup);
			TextView btnTakePhoto = (TextView) contentView.findViewById(R.id.btnTakePhoto);
			btnTakePhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					takePhoto();
				}
			});
			TextView btnSelectImage = (TextView) contentView.findViewById(R.id.btnSelectImage);
			btnSelectImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					selectImage();
				}
			});
			LinearLayout previewContainer = (LinearLayout) contentView.findViewById(R.id.llPreview);
			// The preview row only appears when the group has a logo, matching the guard in
			// previewAvatar.
			if(group.getLogo_img() == null) {
				previewContainer.setVisibility(View.GONE);
			} else {
				previewContainer.setVisibility(View.VISIBLE);
				TextView btnPreview = (TextView) previewContainer.findViewById(R.id.btnPreview);
				btnPreview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.dismiss();
						GroupProfileFragment.this.previewAvatar();
					}
				});
			}
			TextView btnCancel = (TextView) contentView.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
		} else {
			previewAvatar();
		}	

	}

	/**
	 * Shows the logo's small image URL; returns quietly when the group has no logo.
	 */
	private void previewAvatar() {
		if(group.getLogo_img() == null) {
			return ;
		}
		Intent intent = new Intent(activity, UserAvatarViewerActivity.class);
		Bundle args = new Bundle();
		args.putString("imageUrl", group.getLogo_img().getLitimg());
		intent.putExtra("args", args);
		startActivity(intent);
	}

	/**
	 * The file name comes from the current time in milliseconds, so each capture gets a new file;
	 * parent folders are created first because the camera app writes into this path.
	 */
	private void takePhoto() {
		String dir = CropHelper.getImageDirectory();
		cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
		if (!cameraFile.getParentFile().exists()) {
			cameraFile.getParentFile().mkdirs();
		}
        // The camera app receives a content URI from AppFileProvider for this authority, not a raw
        // file path, and writes the photo there.
        Uri imageUri = AppFileProvider.getUriForFile(getContext(), "com.elnoren.mobile.campusapp.appFileProvider", cameraFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void selectImage() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	/**
	 * Needs external storage; an empty cache directory means none is mounted, so a toast is shown
	 * and no crop starts. The crop is square, size by size, and return-data false makes the crop
	 * activity write to cropFile instead of returning the bitmap in the result Intent.
	 */
	private void cropImage(String uri, int size, int requestCode) {
		String dir = getImageCacheDir();
		if (dir == null || dir.length() == 0) {
			Toast.makeText(activity, getString(R.string.no_sdcard), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		cropFile = new File(dir, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.parse(uri), "image/*");
		
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Requires avatarPath, which the REQUEST_CROP branch sets just before calling this. The image
	 * is sent as the multipart part "file", and ResultLoaderCallback uses the entity only for this
	 * loader id.
	 */
	private void uploadLogo() {
		loaderManager.destroyLoader(LOADER_UPLOAD_LOGO);
		loadingView2.setVisibility(View.VISIBLE);
		String uid = AccountManager.getInstance().getCurrentAccount()
					.getUid();
		String cid = group.getId();
		String apiUrl = ApiUrls.getUploadLogoUrl(uid, cid);
		Bundle bundle = new Bundle();
		bundle.putString("apiUrl", apiUrl);
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("file", new FileBody(new File(avatarPath)));
		loaderManager.initLoader(LOADER_UPLOAD_LOGO, bundle, new ResultLoaderCallback(
				LOADER_UPLOAD_LOGO, entity));
	}

	/**
	 * Returns an empty string when external storage is not mounted; cropImage treats that as no SD
	 * card.
	 */
	private String getImageCacheDir() {
		String dir = "";
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return dir;
		}
		File cacheDir = AppCacheDir.getInstance().getDir("images");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		dir = cacheDir.toString();
		return dir;
	}

	/**
	 * Turning the QR code on needs no confirmation. Turning it off asks first, and Cancel rebinds
	 * the header so the switch goes back to the stored value.
	 */
	private void confirmToggleQrcode() {
		if (group.getShowQrcode() == FLAG_FALSE) {
			setShowQrcode();
		} else {
			String msg = getString(R.string.topiclist_turnoffcode) + "\n"
					+ getString(R.string.topiclist_code_enable) + "\n"
					+ getString(R.string.topiclist_code_noRepler);
			final ConfirmDialog dialog = new ConfirmDialog(activity);
			dialog.setMessage(msg);
			dialog.setCancelable(false);
			dialog.setPositiveButton(getString(R.string.comment_closed),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							setShowQrcode();
						}
					});
			dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							refreshHeader();
						}
					});
			dialog.show();
		}
	}

	/**
	 * Example: a stored value of 1 sends 0, while 0 or any other value sends 1. The loader is
	 * destroyed before the overlay shows and the request starts, so an earlier identical request
	 * cannot supply the result.
	 */
	private void setShowQrcode() {
		int flag = group.getShowQrcode() == FLAG_TRUE ? FLAG_FALSE : FLAG_TRUE;
		String uid = AccountManager.getInstance().getCurrentAccount().getUid();
		String groupId = group.getId();
		String url = ApiUrls.getShowQrcodeUrl(uid, groupId, flag);
		Bundle bundle = new Bundle();
		bundle.putString("apiUrl", url);
		loaderManager.destroyLoader(LOADER_QRCODE_TOGGLE);
		loadingView2.setVisibility(View.VISIBLE);
		loaderManager.initLoader(LOADER_QRCODE_TOGGLE, bundle, new ResultLoaderCallback(
				LOADER_QRCODE_TOGGLE));
	}

	/**
	 * Same flip rule as setShowQrcode, applied to member visibility, with its own loader id.
	 */
	private void setMemberVisible() {
		int flag = group.getMemberVisible() == FLAG_TRUE ? FLAG_FALSE : FLAG_TRUE;
		String uid = AccountManager.getInstance().getCurrentAccount().getUid();
		String groupId = group.getId();
		String url = ApiUrls.getMemberVisibleUrl(uid, groupId, flag);
		Bundle bundle = new Bundle();
		bundle.putString("apiUrl", url);
		loaderManager.destroyLoader(LOADER_MEMBER_VISIBLE);
		loadingView2.setVisibility(View.VISIBLE);
		loaderManager.initLoader(LOADER_MEMBER_VISIBLE, bundle, new ResultLoaderCallback(
				LOADER_MEMBER_VISIBLE));
	}

	/**
	 * Same flip rule, applied to the check setting; success reloads the group so the header shows
	 * the server's value.
	 */
	private void setCheckEnabled() {
		int flag = group.getIsCheck() == FLAG_TRUE ? FLAG_FALSE : FLAG_TRUE;
		String uid = AccountManager.getInstance().getCurrentAccount().getUid();
		String groupId = group.getId();
		String url = ApiUrls.getCheckUrl(uid, groupId, flag);
		Bundle bundle = new Bundle();
		bundle.putString("apiUrl", url);
		loaderManager.destroyLoader(LOADER_CHECK_TOGGLE);
		loadingView2.setVisibility(View.VISIBLE);
		loaderManager.initLoader(LOADER_CHECK_TOGGLE, bundle, new ResultLoaderCallback(
				LOADER_CHECK_TOGGLE));
	}

	/**
	 * Sends the category picked in the header as it is, with no flip; a failure rebinds the header
	 * to the stored category.
	 */
	private void setGroupCategory(long categoryId) {
		String uid = AccountManager.getInstance().getCurrentAccount().getUid();
		String groupId = group.getId();
        String apiUrl = ApiUrls.getGroupCategoryUrl(uid, groupId, categoryId);
		Bundle bundle = new Bundle();
		bundle.putString("apiUrl", apiUrl);
		loaderManager.destroyLoader(LOADER_CATEGORY_SET);
		loadingView2.setVisibility(View.VISIBLE);
		loaderManager.initLoader(LOADER_CATEGORY_SET, bundle, new ResultLoaderCallback(LOADER_CATEGORY_SET));		
	}

 	/**
 	 * Skipped when the fragment is detached, since forwarding needs the activity; ForwardHelper2
 	 * receives the group with source type 7.
 	 */
 	private void forwardGroup() {
 		if (!isAdded()) {
 			return;
 		}
		SourceData sourceData = new SourceData();
        sourceData.setSourceType(7);
        sourceData.setGroup(group);
        ForwardHelper2.forward(activity, sourceData);
    }

	private void toggleShowActivity() {
		setShowActivity();
	}

	/**
	 * Sends the uid under a variable named puid; the reply is handled in ResultLoaderCallback,
	 * which also updates unread marks for this loader id.
	 */
	private void setShowActivity() {
		int flag = group.getShowActivity() == FLAG_TRUE ? FLAG_FALSE : FLAG_TRUE;
		String puid = AccountManager.getInstance().getCurrentAccount().getUid();
		String groupId = group.getId();
		String url = ApiUrls.getShowActivityUrl(groupId, puid, flag);
		Bundle bundle = new Bundle();
		bundle.putString("apiUrl", url);
		loaderManager.destroyLoader(LOADER_SHOW_ACTIVITY);
		loadingView2.setVisibility(View.VISIBLE);
		loaderManager.initLoader(LOADER_SHOW_ACTIVITY, bundle, new ResultLoaderCallback(
				LOADER_SHOW_ACTIVITY));
	}

	/**
	 * Flips the attention value with the same rule as the other toggles; the second destroyLoader
	 * has no further effect.
	 */
	private void setAttention() {
		int flag = group.getAttention() == FLAG_TRUE ? FLAG_FALSE : FLAG_TRUE;
		loaderManager.destroyLoader(LOADER_ATTENTION);
		String puid = AccountManager.getInstance().getCurrentAccount().getUid();
		String groupId = group.getId();
		String url = ApiUrls.getAttentionUrl(groupId, puid, flag);
		Bundle bundle = new Bundle();
		bundle.putString("apiUrl", url);
		loaderManager.destroyLoader(LOADER_ATTENTION);
		loadingView2.setVisibility(View.VISIBLE);
		loaderManager.initLoader(LOADER_ATTENTION, bundle, new ResultLoaderCallback(LOADER_ATTENTION));
	}

	/**
	 * Here the comparison is against FLAG_FALSE: a stored 0 sends 1, and any other value, 1
	 * included, sends 0.
	 */
	private void setVisibleInList() {
		int flag = group.getIsShow() == FLAG_FALSE ? FLAG_TRUE : FLAG_FALSE;
		String uid = AccountManager.getInstance().getCurrentAccount().getUid();
		String groupId = group.getId();
		String url = ApiUrls.getShowInListUrl(uid, groupId, flag);
		Bundle bundle = new Bundle();
		bundle.putString("apiUrl", url);
		loaderManager.destroyLoader(LOADER_SHOW_IN_LIST);
		loadingView2.setVisibility(View.VISIBLE);
		loaderManager.initLoader(LOADER_SHOW_IN_LIST, bundle, new ResultLoaderCallback(
				LOADER_SHOW_IN_LIST));
	}

	private void setLockAdd() {
		int flag = group.getLockAdd() == FLAG_TRUE ? FLAG_FALSE : FLAG_TRUE;
		String uid = AccountManager.getInstance().getCurrentAccount().getUid();
		String groupId = group.getId();
		String url = ApiUrls.getLockAddUrl(uid, groupId, flag);
		Bundle bundle = new Bundle();
		bundle.putString("apiUrl", url);
		loaderManager.destroyLoader(LOADER_LOCK_ADD);
		loadingView2.setVisibility(View.VISIBLE);
		loaderManager.initLoader(LOADER_LOCK_ADD, bundle, new ResultLoaderCallback(
				LOADER_LOCK_ADD));
	}

	/**
	 * This toggle needs the puid; when it is empty the header is rebound so the switch returns to
	 * its stored state, and a toast appears without any request being sent.
	 */
	private void setShowPic() {
		int flag = group.getShowPic() == FLAG_TRUE ? FLAG_FALSE : FLAG_TRUE;
		String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
		if (StringUtils.isEmpty(puid)) {
			headerView.bindGroup(group, false);
			ToastUtils2.showTextRes(activity, R.string.puid_null);
			return;
		}
		String groupId = group.getId();

		String url = ApiUrls.getShowPicUrl(puid, groupId, flag);
		Bundle bundle = new Bundle();
		bundle.putString("apiUrl", url);
		loaderManager.destroyLoader(LOADER_SHOW_PIC);
		loadingView2.setVisibility(View.VISIBLE);
		loaderManager.initLoader(LOADER_SHOW_PIC, bundle, new ResultLoaderCallback(
				LOADER_SHOW_PIC));
	}

	/**
	 * Same puid requirement and revert-on-empty behavior as setShowPic, applied to the group chat
	 * setting.
	 */
	private void setShowGroupChat() {
		int flag = group.getShowGroupChat() == FLAG_TRUE ? FLAG_FALSE : FLAG_TRUE;
		String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
		if (StringUtils.isEmpty(puid)) {
			headerView.bindGroup(group, false);
			ToastUtils2.showTextRes(activity, R.string.puid_null);
			return;
		}
		String groupId = group.getId();

		String url = ApiUrls.getShowGroupChatUrl(puid, groupId, flag);
		Bundle bundle = new Bundle();
		bundle.putString("apiUrl", url);
		loaderManager.destroyLoader(LOADER_SHOW_GROUP_CHAT);
		loadingView2.setVisibility(View.VISIBLE);
		loaderManager.initLoader(LOADER_SHOW_GROUP_CHAT, bundle, new ResultLoaderCallback(
				LOADER_SHOW_GROUP_CHAT));
	}

	// 从图片地址的查询参数中解析尺寸
	private GroupImage parseGroupImage(String url) {
		// Empty URL gives null, which the upload handler treats as no logo change.
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		GroupImage image = new GroupImage();
		// The URL must contain "?": otherwise lastIndexOf returns -1, substring throws, and the
		// caller's catch rebinds the header. Example: "a.jpg?w=800&h=600" gives params "?w=800"
		// and "h=600", so width is 800 and height is 600.
		String query = url.substring(url.lastIndexOf("?"));
		String[] params = query.split("&");
		int width;
		int height = MAX_IMAGE_SIZE;
		if (query != null) {
			String[] pair;
			String value;
			// Each value is the text after the first "="; a missing or empty value keeps 1024, and
			// a non-numeric value throws NumberFormatException.
			if (params.length > 0 && (pair = params[0].split("=")) != null && pair.length > 1
					&& !StringUtils.isEmpty(value = pair[1])) {
				width = Integer.parseInt(value);
			} else {
				width = MAX_IMAGE_SIZE;
			}
			if (params.length > 1) {
				String[] secondPair = params[1].split("=");
				if (secondPair != null && secondPair.length > 1) {
					String secondValue = secondPair[1];
					if (!StringUtils.isEmpty(secondValue)) {
						height = Integer.parseInt(secondValue);
					}
				}
			}
		} else {
			width = MAX_IMAGE_SIZE;
		}
		// The same URL and size fill both the full image and the small image.
		image.setImgUrl(url);
		image.setWidth(width);
		image.setHeight(height);
		image.setLitimg(url);
		image.setLitWidth(width);
		image.setLitHeight(height);
		return image;
	}

	/**
	 * Retry on the footer requests the next member page; the quit action goes through the
	 * confirmation dialog. Search entry hides the quit action.
	 */
	private FooterGroupProfile createFooter() {
		FooterGroupProfile footerView = new FooterGroupProfile(activity);
		footerView.setOptionListener(new FooterGroupProfile.ActionListener() {
			@Override
			public void onRetry() {
				loadMembers();
			}

			@Override
			public void onQuit() {
				showQuitDialog();
			}
		});
		//从搜索结果过来 不显示退出按钮
		if (from == 1) {
			footerView.hideQuit();
		}
		return footerView;
	}

	/**
	 * After confirmation, a user with the dismiss permission dissolves the group; anyone else only
	 * leaves it.
	 */
	private void showQuitDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setMessageRes(R.string.topiclist_quite);
		dialog.setNegativeButton(getString(R.string.comment_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.setPositiveButton(getString(R.string.grouplist_Quit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (groupAuth != null && groupAuth.getDismiss() == FLAG_ENABLED) {
							dismissGroup();
						} else {
							quitGroup();
						}
					}
				});
		dialog.show();
	}

	/**
	 * The FlowerManager is created on first use and shares this fragment's LoaderManager; when its
	 * data changes, the list is redrawn.
	 */
	private void showFlowers() {
		if (flowerManager == null) {
			flowerManager = new FlowerManager(activity, loaderManager);
			flowerManager.setFlowerChangeListener(new FlowerManager.FlowerChangeListener() {
				@Override
				public void onFlowerChanged() {
					adapter.notifyDataSetChanged();
				}
			});
		}
		flowerManager.loadFlowers(collectMemberUids());
	}

	private List<String> collectMemberUids() {
		List<String> uids = new ArrayList<String>();
		for (GroupMember member : members) {
			uids.add(member.getUid());
		}
		return uids;
	}

	/**
	 * Looks up by the decimal text of id, so uid "123" is looked up as "123"; null until
	 * showFlowers has run once.
	 */
	private UserFlower getFlower(int id) {
		if (flowerManager == null) {
			return null;
		}
		return flowerManager.getFlower("" + id);
	}

	/**
	 * isValidate picks between the friend validation and add-friend flows of the same screen; its
	 * result only redraws the list.
	 */
	private void openValidateFriend(String uid, boolean isValidate) {
		ValidateFriendActivity.startForResult(activity, REQUEST_VALIDATE_FRIEND, uid, isValidate);
	}

	/**
	 * Every branch checks the request code first; most also need RESULT_OK and a "data" bundle
	 * before changing state.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_GROUP_NAME) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle results = data.getBundleExtra("data");
				if (results == null) {
					return;
				}
				Group editedGroup = results.getParcelable("group");
				if (editedGroup == null) {
					return;
				}
				// Updates the group cached by GroupManager: the matcher copies the new name into
				// the matched entry and reports whether one was found.
				GroupManager.getInstance(activity).refreshGroupIf(
						activity, editedGroup, new GroupMatcher() {
					@Override
					public boolean matches(Group matched, Group limitGroup) {
						if (matched != null) {
							matched.setName(limitGroup.getName());
							return true;
						}
						return false;
					}
				});
				// Name, introduction and logo are copied into the local group before the header is
				// rebound.
				group.setName(editedGroup.getName());
				group.setIntroduce(editedGroup.getIntroduce());
				group.setLogo_img(editedGroup.getLogo_img());
				headerView.bindGroup(group, false);
			}
		} else if (requestCode == REQUEST_VALIDATE_FRIEND) {
			if (resultCode == Activity.RESULT_OK) {
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == REQUEST_PROFILE_EDIT) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle results = data.getBundleExtra("data");
				if (results == null) {
					return;
				}
				// When reloadStatus is true the group is fetched again from the server; otherwise
				// the returned group, when present, is shown as it is.
				boolean reloadStatus = results.getBoolean("reloadStatus");
				Group editedGroup = results.getParcelable("group");
				if (editedGroup != null) {
					group = editedGroup;
				}
				if (reloadStatus) {
					loadGroupInfo(true);
				} else {
					refreshHeader();
				}
			}
		} else if (requestCode == REQUEST_ADD_MEMBER) {
			if (resultCode == Activity.RESULT_OK) {
				resetMembers();
			}
		} else if (requestCode == REQUEST_CAMERA) {
			// Checks for the file instead of resultCode, so the crop starts whenever the camera
			// actually wrote the photo.
			if (cameraFile != null && cameraFile.exists()) {
				cropImage(Uri.fromFile(cameraFile).toString(),MAX_IMAGE_SIZE,REQUEST_CROP);
			}
		} else if (requestCode == REQUEST_CROP) {
			// A null result Intent stops here; the image path itself comes from cropFile, not from
			// the Intent.
			if (data == null) {
				return;
			}
			Uri uri  = Uri.fromFile(cropFile);
			if (uri == null)
				return;
			String filePath = uri.toString();
			if (filePath.startsWith("content://")) {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = activity.getContentResolver()
						.query(Uri.parse(filePath),
								filePathColumn, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
						cursor.moveToFirst();
						filePath = cursor.getString(columnIndex);
					}
					cursor.close();
				}
			} else if (filePath.startsWith("file://")) {
				filePath = filePath.substring(7);
			}
			if (filePath == null || filePath.trim().equals("")) {
				ToastUtils2.showText(activity,
						activity.getString(R.string.message_upload_group_photo_error));
				return;
			}
			// The header shows the local file at once, before the upload finishes.
			avatarPath = filePath;
			File photo = new File(avatarPath);
			headerView.setAvatar(photo);
			uploadLogo();
		} else if (requestCode == REQUEST_PICK_IMAGE) {
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			if (uri == null)
				return;
			// The picked image is decoded only to measure it, so memory and disk caching are off
			// and the bitmap is recycled right after.
			DisplayOptions displayOptions = new DisplayOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
			imageLoader.loadImage(uri.toString(), displayOptions, new ImageLoadListener() {
						@Override
						public void onComplete(String imageUri, View view,
								Bitmap loadedBitmap) {
							if (loadedBitmap != null) {
								// Example sizes: 3000x2000 gives 1024; 800x600 gives the shorter
								// side, 600; 150x400 gives 150, raised to 180.
								int size = loadedBitmap.getWidth();
								int height = loadedBitmap.getHeight();
								if (size >= MAX_IMAGE_SIZE && height >= MAX_IMAGE_SIZE) {
									size = MAX_IMAGE_SIZE;
								} else {
									size = size > height ? height : size;
									if (size < MIN_IMAGE_SIZE) {
										size = MIN_IMAGE_SIZE;
									}
								}
								loadedBitmap.recycle();
								// The URI reported by the image loader is the picked image's URI,
								// so the crop reads from the gallery source.
								cropImage(imageUri, size, REQUEST_CROP);
							}
						}
					});
		} else if (requestCode == REQUEST_MEMBER_SEARCH) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundles = data.getBundleExtra("data");
				if (bundles != null) {
					boolean dataChanged = bundles.getBoolean("dataChanged");
					if (dataChanged) {
						resetMembers();
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		} else if (requestCode == REQUEST_CREATE_CHAT) {
			if (resultCode == Activity.RESULT_OK) {
				// An OK result stores the returned group chat id on the group, but only when it is
				// non-empty.
				Bundle bundles = data.getBundleExtra("data");
				if (bundles == null) {
					return;
				}
				String chatId = bundles.getString("groupChatId");
				if (StringUtils.isEmpty(chatId)) {
					return;
				}
				group.setGroupChatId(chatId);
			}
		} else if (requestCode == REQUEST_EDIT_INTRO) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle results = data.getBundleExtra("data");
				if (results == null) {
					return;
				}
				Group editedGroup = results.getParcelable("group");
				if (editedGroup == null) {
					return;
				}
				GroupManager.getInstance(activity).refreshGroupIf(
						activity, editedGroup, new GroupMatcher() {
					@Override
					public boolean matches(Group matched, Group limitGroup) {
						if (matched != null) {
							matched.setIntroduce(limitGroup.getIntroduce());
							return true;
						}
						return false;
					}
				});
				group.setIntroduce(editedGroup.getIntroduce());
				headerView.bindGroup(group, false);
			}
		} else if (requestCode == REQUEST_SEND_NOTICE) {
			// A sent notice closes the host activity with dataChanged and the current group, so
			// the caller can refresh.
			if (resultCode == Activity.RESULT_OK) {
				//创建intent
				Intent intent = new Intent();
				//添加notice信息
				Bundle bundle = new Bundle();
				bundle.putBoolean("dataChanged", true);
				bundle.putParcelable("group", group);
				intent.putExtra("data", bundle);
				//设置返回结果
				getActivity().setResult(Activity.RESULT_OK, intent);
				//关闭当前界面
				getActivity().finish();
			}
		}else if (requestCode == REQUEST_LOGIN_INFO){
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the nick when the name is empty. Flag 1 asks to make the member a manager, flag 0 asks
	 * to remove the role, and any other value leaves the message empty. Cancel also closes the
	 * swiped row.
	 */
	private void confirmSetManager(final GroupMember groupMember, final int flag) {
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		String name = groupMember.getName();
		if (StringUtils.isEmpty(name)) {
			name = groupMember.getNick();
		}
		String msg = "";
		if (flag == 1) {
			msg = getString(R.string.topiclist_code_isSet) + " " + name + " "
					+ getString(R.string.topiclist_code_asadmin);
		} else if (flag == 0) {
			msg = getString(R.string.topiclist_code_isdisSet) + " " + name + " "
					+ getString(R.string.topiclist_code_notasadmin);
		}
		dialog.setMessage(msg);
		dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listView.closeOpenedItems();
						dialog.dismiss();
					}
				});
		dialog.setPositiveButton(getString(R.string.topiclist_code_Sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setManager(groupMember, flag);
					}
				});
		dialog.show();
	}

	/**
	 * Uses the full loading view, not the overlay, and SetManagerCallback hides it again.
	 */
	public void setManager(GroupMember groupMember, int flag) {
		loaderManager.destroyLoader(LOADER_SET_MANAGER);
		loadingView.setVisibility(View.VISIBLE);
		Bundle bundle = new Bundle();
		bundle.putString(
				"url",
				ApiUrls.getSetManagerUrl(group.getId(),
						AccountManager.getInstance().getCurrentAccount()
								.getUid(), groupMember.getUid(), flag));
		loaderManager.initLoader(LOADER_SET_MANAGER, bundle, new SetManagerCallback(
				groupMember, flag));
	}

	/**
	 * The member's name, or the nick when the name is empty, is formatted into the delete prompt.
	 */
	private void confirmDelete(final GroupMember groupMember) {
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		String name = groupMember.getName();
		if (StringUtils.isEmpty(name)) {
			name = groupMember.getNick();
		}
		dialog.setMessage(String.format(getString(R.string.group_info_delte_memeber), name));
		dialog.setNegativeButton(getString(R.string.comment_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.setPositiveButton(getString(R.string.grouplist_Delete),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteMember(groupMember);
					}
				});
		dialog.show();
	}

	private void deleteMember(GroupMember groupMember) {
		loaderManager.destroyLoader(LOADER_DELETE_MEMBER);
		loadingView2.setVisibility(View.VISIBLE);
		Bundle bundle = new Bundle();
		bundle.putString(
				"url",
				ApiUrls.getDeleteMemberUrl(group.getId(),
						AccountManager.getInstance().getCurrentAccount()
								.getUid(), groupMember.getUid()));
		loaderManager.initLoader(LOADER_DELETE_MEMBER, bundle,
				new DeleteMemberCallback(groupMember));
	}

	/**
	 * A blank rank URL does nothing; otherwise the URL opens in the web viewer with useClientTool
	 * set to 0.
	 */
	private void openRank() {
		String url = group.getRankUrl();
		if (!StringUtils.isBlank(url)) {
			WebViewerParams params = new WebViewerParams();
			params.setUrl(url);
			params.setUseClientTool(0);
			Intent intent = new Intent(activity, WebAppViewerActivity.class);
			intent.putExtra("webViewerParams", params);
			activity.startActivity(intent);
		}
	}

	/**
	 * Same screen and request code as the group manage menu item, so its result goes through the
	 * REQUEST_PROFILE_EDIT branch.
	 */
	private void openEditor() {
		Intent intent = new Intent(activity, GroupProfileEditorActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("group", group);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_PROFILE_EDIT);
	}

	@NBSInstrumented
	private class ToolbarClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The enter and exit calls wrap the click handling for the instrumentation library.
			NBSActionInstrumentation.onClickEventEnter(v, this);
			int id = v.getId();
			if (id == R.id.btnLeft) {
				activity.onBackPressed();
			} else if (id == R.id.btnRight) {
				sendNotice();
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	}

	/**
	 * Stores the reload mode so that a retry after failure repeats the same mode.
	 */
	private class GroupInfoCallback implements LoaderManager.LoaderCallbacks<TData<Group>> {
		boolean reload;
		GroupInfoCallback(boolean reload) {
			this.reload = reload;
		}

		@Override
		public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
			// Creates a loader only for the group info id; any other id gets null.
			if (id == LOADER_GROUP_INFO) {
				return new DepDataLoader<>(activity, args, Group.class, false);
			} else {
				return null;
			}
		}

		@Override
		public void onLoadFinished(Loader<TData<Group>> loader,
								   TData<Group> rs) {
			onGroupResult(loader, rs);
		}

		@Override
		public void onLoaderReset(Loader<TData<Group>> loader) {

		}

		/**
		 * 回调:处理获取到的小组信息
		 * 
		 * @param loader
		 * @param rs
		 */
		public void onGroupResult(Loader<TData<Group>> loader,
				TData<Group> rs) {
			loadingView.setVisibility(View.GONE);
			loadingView2.setVisibility(View.GONE);
			// Destroying the finished loader lets a later initLoader with the same id send a new
			// request.
			loaderManager.destroyLoader(LOADER_GROUP_INFO);
			if (rs.getResult() == 1) {
				group = rs.getData();
				groupAuth = group.getGroupAuth();
				// A group without permissions gets an empty GroupAuth, so later calls such as
				// buildMenuItems can read it.
				if (groupAuth == null) {
					groupAuth = new GroupAuth();
					group.setGroupAuth(groupAuth);
				}
				adapter.setGroupAuth(group.getGroupAuth());
				memberCount = group.getMem_count();
				refreshHeader();
				// A first load starts the member list through the footer. A reload keeps the
				// current list and only copies showActivity into the group cached by GroupManager.
				if (!reload) {
					footerView.reload();
				} else {
					GroupManager.getInstance(activity).refreshGroupIf(
							activity, group, new GroupMatcher() {
						@Override
						public boolean matches(Group group, Group limitGroup) {
							if (group != null) {
								group.setShowActivity(limitGroup.getShowActivity());
								return true;
							}
							return false;
						}
					});
				}
			} else {
				// On failure the retry view reruns the same load mode, and a default message is
				// shown when the server gives none.
				reloadView.setVisibility(View.VISIBLE);
				reloadView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadGroupInfo(reload);
					}
				});
				String errorMsg = rs.getErrorMsg();
				if (StringUtils.isEmpty(errorMsg)) {
					errorMsg = "小组信息获取失败";
				}
				ToastUtils2.showText(activity, errorMsg);
			}
		}
	}

	/**
	 * The raw reply is turned into a MemberData on the background thread by onCompleteListener
	 * before onLoadFinished is called.
	 */
	private class MemberListCallback implements LoaderManager.LoaderCallbacks<Result> {
		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			if (id == LOADER_MEMBER_LIST) {
				DataLoader loader = new DataLoader(activity, args);
				loader.setOnCompleteListener(onCompleteListener);
				return loader;
			} else {
				return null;
			}
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result rs) {
			onMemberListResult(loader, rs);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
			
		}

		public void onMemberListResult(Loader<Result> loader, Result rs) {
			// The loader is destroyed at once so the next page request starts a new loader under
			// the same id.
			loaderManager.destroyLoader(LOADER_MEMBER_LIST);
			if (rs.getStatus() == 1) {
				MemberData data = (MemberData) rs.getData();
				// A missing payload becomes an empty MemberData, so the rest of the method runs
				// unchanged.
				if (data == null) {
					data = new MemberData();
				}
				// A blank cursor means this reply is page one: old rows are cleared and the
				// summary row goes in before the new members.
				if (StringUtils.isBlank(lastId)
						&& StringUtils.isBlank(lastJoinTime)) {
					members.clear();
					addSummaryItem(data.getList());
				}
				members.addAll(data.getList());
				lastId = data.getLastId();
				lastPage = data.getLastPage();
				lastJoinTime = data.getLastJoinTime();
				//发现页面小组搜索无结果处理
				if(from ==1) {
					if (members.size() <=0) {
						if (footerView != null)
							listView.removeFooterView(footerView);
						noListTip.setVisibility(View.VISIBLE);
						return;
					}else {
						noListTip.setVisibility(View.GONE);
					}
				}
				refreshAdapter();
				updateFooter();
				showFlowers();
				//已经加载过一次，把 size 置为 20
				pageSize = 20;
			} else {
				// On failure the server message is shown and the footer is set to state 0; members
				// and the cursor stay as they were.
				String errorMsg = rs.getMessage();
				ToastUtils2.showShortText(activity, errorMsg);
				footerView.showState(0);
			}
		}
		
	}

	/**
	 * Shared by every setting toggle and by the logo upload: requestCode chooses which loader to
	 * destroy and which success branch runs, and the entity is only set for the upload.
	 */
	@NBSInstrumented
	private class ResultLoaderCallback implements LoaderManager.LoaderCallbacks<Result> {
		private int requestCode;
		private MultipartEntity entity;

		ResultLoaderCallback(int requestCode) {
			this.requestCode = requestCode;
		}

		ResultLoaderCallback(int requestCode, MultipartEntity entity) {
			this.requestCode = requestCode;
			this.entity = entity;
		}

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle bundle) {
			// A new toggle must add its id here; an id missing from this list gets a null loader.
			if (id == LOADER_QRCODE_TOGGLE || id == LOADER_MEMBER_VISIBLE
					|| id == LOADER_CHECK_TOGGLE || id == LOADER_CATEGORY_SET
					|| id == LOADER_SHOW_ACTIVITY || id == LOADER_ATTENTION
					|| id == LOADER_LOCK_ADD || id == LOADER_SHOW_IN_LIST
					|| id == LOADER_SHOW_PIC || id == LOADER_SHOW_GROUP_CHAT) {
				return new DataLoader(activity, bundle);
			} else if (id == LOADER_UPLOAD_LOGO) {
				return new DataLoader(activity, bundle, entity);
			} else {
				return null;
			}
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result rs) {
			onResult(loader, rs);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {

		}

		public void onResult(Loader<Result> loader,
				Result rs) {
			// Destroying the loader lets the same toggle send a new request the next time it is
			// used.
			loaderManager.destroyLoader(requestCode);
			String rawData = rs.getRawData();
			// Success is taken from the JSON "result" field of the raw body, not from the loader
			// status.
			if (!StringUtils.isEmpty(rawData)) {
				try {
					JSONObject json = NBSJSONObjectInstrumentation.init(rawData);
					int result = json.optInt("result");
					if (result == 1) {
						String message = json.optString("msg");
						ToastUtils2.showShortText(activity, message);
						// For the show-activity toggle, the group's current attention value
						// chooses between marking this group's unread state as changed and
						// clearing unread marks.
						if(loader.getId() == LOADER_SHOW_ACTIVITY) {
							if (group.getAttention() == 1) {
								GroupManager.getInstance(activity).notifyUnreadChanged(group.getId());
							} else {
								GroupManager.getInstance(activity).clearUnreadMarks();
							}
						}
						// Setting changes reload the group, and that callback hides the overlay;
						// the upload hides the overlay here and reads the new logo URL from
						// data.logo.
						if (requestCode != LOADER_UPLOAD_LOGO) {
							loadGroupInfo(true);
						} else {
							loadingView2.setVisibility(View.GONE);
							JSONObject msg = json.optJSONObject("data");
							// getString throws when "logo" is missing, and a missing "data" object
							// fails on this line; both end in the catch below, which rebinds the
							// header.
							String logo = msg.getString("logo");
							GroupImage logoImage = parseGroupImage(logo);
							if (logoImage != null) {
								group.setLogo_img(logoImage);
								GroupManager.getInstance(activity).refreshGroupIf(
										activity, group, new GroupMatcher() {
									@Override
									public boolean matches(Group matched, Group limitGroup) {
										if (matched != null) {
											matched.setLogo_img(limitGroup.getLogo_img());
											return true;
										}
										return false;
									}
								});
							}
						}
					} else {
						// On failure the server's errorMsg is shown and the header is rebound, so
						// switches return to the stored group values.
						String errorMsg = json.optString("errorMsg");
						ToastUtils2.showShortText(activity, errorMsg);
						loadingView2.setVisibility(View.GONE);
						headerView.bindGroup(group, false);
					}
				} catch (Exception e) {
					// Any parse or runtime error gets the same recovery as a failed reply: hide
					// the overlay and rebind the header.
					e.printStackTrace();
					loadingView2.setVisibility(View.GONE);
					headerView.bindGroup(group, false);
				}
			} else {
				// Empty raw data means the request itself failed, so the loader's message is shown
				// instead.
				String errorMsg = rs.getMessage();
				ToastUtils2.showShortText(activity, errorMsg);
				loadingView2.setVisibility(View.GONE);
				headerView.bindGroup(group, false);
			}
		}

	}

	/**
	 * Handles the leave-group request; the loader produces only a String payload, which nothing
	 * here reads.
	 */
	private class QuitGroupCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
		@Override
		public Loader<TData<String>> onCreateLoader(
				int id, Bundle bundle) {
			if (id == LOADER_QUIT_GROUP) {
				return new DepDataLoader<>(activity, bundle, String.class, false);
			} else {
				return null;
			}
		}

		@Override
		public void onLoadFinished(Loader<TData<String>> loader,
				TData<String> rs) {
			onQuitResult(loader, rs);
		}

		@Override
		public void onLoaderReset(Loader<TData<String>> loader) {

		}

		public void onQuitResult(Loader<TData<String>> loader,
                TData<String> rs) {
			loaderManager.destroyLoader(LOADER_QUIT_GROUP);
			loadingView2.setVisibility(View.GONE);
			// The right button, disabled in quitGroup, is enabled again whatever the outcome.
			btnRight.setEnabled(true);
			// After leaving, two broadcasts go out, the group is removed from GroupManager, local
			// fields are updated, and the host finishes with isQuit set to true.
			if (rs.getResult() == 1) {
				sendSupermarketBroadcast();
				sendMapBroadcast();
				quitted = true;
				GroupManager.getInstance(activity).deleteGroup(activity, group);
				group.setStatus_join(0);
				group.setMem_count(group.getMem_count() - 1);
				ToastUtils2.showText(activity, rs.getMsg());
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isQuit", true);//退群操作返回true
				intent.putExtra("data", bundle);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			} else {
				String errorMsg = rs.getErrorMsg();
				if (StringUtils.isEmpty(errorMsg)) {
					errorMsg = activity.getString(R.string.message_quit_group_error);
				}
				ToastUtils2.showText(activity, errorMsg);
			}
		}
	}

	/**
	 * Handles the dissolve request; the flow matches QuitGroupCallback except for status_join and
	 * the default error text.
	 */
	private class DismissGroupCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
		@Override
		public Loader<TData<String>> onCreateLoader(
				int id, Bundle bundle) {
			if (id == LOADER_DISMISS_GROUP) {
				return new DepDataLoader<>(activity, bundle, String.class, false);
			} else {
				return null;
			}
		}

		@Override
		public void onLoadFinished(Loader<TData<String>> loader,
                TData<String> rs) {
			onDismissResult(loader, rs);
		}

		@Override
		public void onLoaderReset(Loader<TData<String>> loader) {

		}

		public void onDismissResult(Loader<TData<String>> loader,
                TData<String> rs) {
			loaderManager.destroyLoader(LOADER_DISMISS_GROUP);
			loadingView2.setVisibility(View.GONE);
			btnRight.setEnabled(true);
			if (rs.getResult() == 1) {
				sendSupermarketBroadcast();
				sendMapBroadcast();
				quitted = true;
				GroupManager.getInstance(activity).deleteGroup(activity, group);
				// Dissolving sets status_join to 1, while quitting sets it to 0.
				group.setStatus_join(1);
				group.setMem_count(group.getMem_count() - 1);
				ToastUtils2.showText(activity, rs.getMsg());
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isQuit", true);//退群操作返回true
				intent.putExtra("data", bundle);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			} else {
				String errorMsg = rs.getErrorMsg();
				if (StringUtils.isEmpty(errorMsg)) {
					errorMsg = activity.getString(R.string.message_dismiss_group_error);
				}
				ToastUtils2.showText(activity, errorMsg);
			}
		}
	}

	/**
	 * Keeps the member and flag so the matching row can be updated once the server agrees.
	 */
	private class SetManagerCallback implements LoaderManager.LoaderCallbacks<TData<GroupMember>> {
		private GroupMember groupMember;
		private int flag;

		public SetManagerCallback(GroupMember groupMember, int flag) {
			this.groupMember = groupMember;
			this.flag = flag;
		}

		@Override
		public Loader<TData<GroupMember>> onCreateLoader(
				int id, Bundle bundle) {
			if (id == LOADER_SET_MANAGER) {
				return new DepDataLoader<>(activity, bundle, GroupMember.class, false);
			} else {
				return null;
			}
		}

		@Override
		public void onLoadFinished(Loader<TData<GroupMember>> loader,
                TData<GroupMember> rs) {
			onSetManagerResult(loader, rs);
		}

		@Override
		public void onLoaderReset(Loader<TData<GroupMember>> loader) {
			
		}

        public void onSetManagerResult(Loader<TData<GroupMember>> loader,
                TData<GroupMember> rs) {
			loadingView.setVisibility(View.GONE);
			loaderManager.destroyLoader(LOADER_SET_MANAGER);
			if (rs.getResult() == 1) {
				membersChanged = true;
				listView.closeOpenedItems();
				// Only the first row whose uid matches is updated, together with the member object
				// passed in, then the list is redrawn.
				for (GroupMember member : members) {
					if (StringUtils.isEqual(member.getUid(), groupMember.getUid())) {
						if (flag == 1) {
							groupMember.setManager(1);
							member.setManager(1);
						} else {
							groupMember.setManager(0);
							member.setManager(0);
						}
						refreshAdapter();
						break;
					}
				}
			} else {
				String errorMsg = rs.getErrorMsg();
				ToastUtils2.showShortText(activity, errorMsg);
			}
		}
	}

	/**
	 * Keeps the member so removeMember can drop its row after the server confirms.
	 */
	private class DeleteMemberCallback implements LoaderManager.LoaderCallbacks<TData<GroupPlaceholder>> {
		GroupMember groupMember;
		
		private DeleteMemberCallback(GroupMember groupMember) {
			this.groupMember = groupMember;
		}

		@Override
		public Loader<TData<GroupPlaceholder>> onCreateLoader(
				int id, Bundle args) {
			if (id == LOADER_DELETE_MEMBER) {
				return new DepDataLoader<>(activity, args, GroupPlaceholder.class, false);
			} else {
				return null;
			}
		}

		@Override
		public void onLoadFinished(Loader<TData<GroupPlaceholder>> loader,
                TData<GroupPlaceholder> rs) {
			onDeleteResult(loader, rs);
		}

		@Override
		public void onLoaderReset(Loader<TData<GroupPlaceholder>> loader) {
			
		}

        public void onDeleteResult(Loader<TData<GroupPlaceholder>> loader,
                TData<GroupPlaceholder> rs) {
			loadingView2.setVisibility(View.GONE);
			loaderManager.destroyLoader(LOADER_DELETE_MEMBER);
			// On success, membersChanged tells the host, the swiped row closes, and the row is
			// removed; a failure only shows the server's message.
			if (rs.getResult() == 1) {
				membersChanged = true;
				listView.closeOpenedItems();
				removeMember(groupMember);
			} else {
				String errorMsg = rs.getErrorMsg();
				ToastUtils2.showShortText(activity, errorMsg);
			}
		}
	}

	/**
	 * Turns adapter row actions into fragment calls: delete and manager changes ask for
	 * confirmation first, and both friend actions open the same screen with a different isValidate
	 * flag.
	 */
	private class MemberActionListener implements GroupMemberAdapter.MemberItemListener {

		@Override
		public void onDeleteMember(GroupMember member) {
			confirmDelete(member);
		}

		@Override
		public void onAddFriend(GroupMember member) {
			openValidateFriend(member.getUid(), false);
		}

		@Override
		public void onValidateFriend(GroupMember member) {
			openValidateFriend(member.getUid(), true);
		}

		@Override
		public void onSetManager(GroupMember member) {
			confirmSetManager(member, 1);
		}

		@Override
		public void onCancelManager(GroupMember member) {
			confirmSetManager(member, 0);
		}

		/**
		 * A uid that does not parse as an integer is logged and looked up as 0; an empty uid
		 * returns null without a lookup.
		 */
		@Override
		public UserFlower getUserFlower(GroupMember member) {
			String id = member.getUid();
			if (StringUtils.isEmpty(id)) {
				return null;
			}
			int uid = 0;
			try {
				uid = Integer.parseInt(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return getFlower(uid);
		}

		@Override
		public void onRankClick() {
			openRank();
		}
	}

	/**
	 * Returns the group currently shown; it is replaced after every successful group info load.
	 */
	public Group getGroup() {
		return group;
	}

	public boolean isMembersChanged() {
		return membersChanged;
	}

	/**
	 * Sends an Intent with only this action set, so any receiver registered for that action learns
	 * of the quit or dismiss.
	 */
	private void sendSupermarketBroadcast() {
		Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.WebAppGroupSupermaketFragment");
        activity.sendBroadcast(intent);
	}

    private void sendMapBroadcast() {
        Intent mapIntent = new Intent();
        mapIntent.setAction("com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity");
        activity.sendBroadcast(mapIntent);
    }

	/**
	 * Runs on the loader's background thread; parseMemberList must leave a MemberData in rs,
	 * because onMemberListResult casts getData() to MemberData.
	 */
	private DataLoader.OnCompleteListener onCompleteListener = new DataLoader.OnCompleteListener() {
		@Override
		public void onCompleteInBackground(Context context,
				int id, Result rs) {
			if (id == LOADER_MEMBER_LIST) {
				MemberListParser.parseMemberList(context, rs, GroupMember.class);
			}
		}
	};

	/**
	 * Releases the contact info loader and ends the EventBus registration made in onCreateView
	 * before the framework teardown.
	 */
	@Override
	public void onDestroy() {
		if (chatHelper != null) {
			chatHelper.release();
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	


}
