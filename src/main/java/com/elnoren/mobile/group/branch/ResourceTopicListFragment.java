/*
 * Shows a group's home screen: a header with avatar, name, counts and an optional cover image,
 * above a pager of tabs for topics, materials and a chat room, all inside a pull-to-refresh
 * wrapper and under a title bar whose right buttons change with the tab and the user's rights.
 * onCreateView reads the group from the arguments, parses class items for course groups, binds
 * views and starts a group-info loader. When that result arrives, the group field is replaced, the
 * tabs are rebuilt and the header is shown or hidden by join state. Every loader runs through
 * ResourceTopicLoaderCallbacks, which parses in the background by loader id and then dispatches
 * the Result to a handle method. The group field is shared state that many methods read and that
 * loader and activity results swap out, so the UI refresh methods must run after it is set.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.chat.util.TimeFormatUtil;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupSender;
import com.elnoren.mobile.group.NoteDetailAdapter;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.GroupErrorData;
import com.elnoren.mobile.group.topic2.IntHolder;
import com.elnoren.mobile.group.topic2.TopicFolderArgs;
import com.elnoren.mobile.group.topic.CourseGroupInfo;
import com.elnoren.mobile.group.ui.AvatarSelectFragment;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.group.ui.GroupInfoActivity;
import com.elnoren.mobile.group.ui.GroupMissionActivity;
import com.elnoren.mobile.group.ui.GroupTopicSettingActivity;
import com.elnoren.mobile.group.ui.JoinGroupHelper;
import com.elnoren.mobile.group.ui.ApplyHelper;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.widget.ClassSelectDialog;
import com.elnoren.mobile.login.CompleteUserNameGuard;
import com.elnoren.mobile.login.PhoneBindHelper;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.email.utils.EmailToast;
import com.elnoren.mobile.downloadcenter.log.DownloadLogger;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.ActionPopup;
import com.gartetor.widget.DispatchViewPager;
import com.gartetor.widget.PullToRefreshBaseView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the group screen. As an AvatarSelectFragment it receives a picked image through
 * onAvatarSelected, and it handles app bar offsets, clicks and pull-to-refresh itself.
 */
@NBSInstrumented
public class ResourceTopicListFragment extends AvatarSelectFragment implements
		AppBarLayout.OnOffsetChangedListener, View.OnClickListener,
		PullToRefreshBaseView.OnRefreshListener {

	/**
	 * Request code for the notice editor. A RESULT_OK return reloads the topic list.
	 */
	public static final int REQUEST_NOTICE = 36928;
	/**
	 * Request code handed to the class picker dialog. Results for it are routed back to that
	 * dialog in onActivityResult.
	 */
	public static final int REQUEST_SORT_DIALOG = 36929;


	/**
	 * All loader ids in this class share one LoaderManager with LOADER_JOIN, which the join helper
	 * uses, so each id must stay distinct.
	 */
	private static final int LOADER_UPLOAD_IMG = 12181;
	/**
	 * A RESULT_OK return from the folder editor reloads topics unless the returned folderType is
	 * 2.
	 */
	private static final int REQUEST_FOLDER = 13809;
	/**
	 * A RESULT_OK return from chat creation stores the returned chat id on the group.
	 */
	private static final int REQUEST_CHAT = 13810;
	/**
	 * Menu labels double as keys: buildMenuItems puts these strings into the popup, and
	 * handleImagePath matches the chosen string back against the same fields. Because the fields
	 * are static, a value written by loadLabels is seen by every instance, while labels that
	 * loadLabels does not touch keep these defaults.
	 */
	private static String groupInfoLabel = "小组详情";
	private static String groupChatLabel = "一键群聊";
	private static String sendNoticeLabel = "发通知";
	private static String signInLabel = "发签到";
	private static String groupSettingLabel = "小组设置";
	private static String manageLabel = "小组管理";
	private static String topicManageLabel = "话题管理";
	private static String createFolderLabel = "建文件夹";
	private static String forwardLabel = "转发小组";
	private static String materialManageLabel = "资料管理";
	private static String activityManageLabel = "活动管理";
	private static String groupChatMenuLabel = "小组群聊";
	private static String sendGroupChatLabel = "发群聊";
	private static String rankLabel = "小组统计";
	private static String statLabel = "统计";
	/**
	 * Loader for group info; its result replaces the group field and rebuilds the tabs.
	 */
	private static final int LOADER_GROUP = 12177;
	/**
	 * Loader for the group's resource listing; it is started by setGroup and handled in
	 * handleTabResult.
	 */
	private static final int LOADER_TAB = 12178;
	private static final int LOADER_JOIN = 12179;
	/**
	 * Loader for the create-group-chat request; handleGroupChatResult reads its reply.
	 */
	private static final int LOADER_STATUS = 12180;

	private View parentView;

	private TextView titleView;
	private Button rightButton;
	private Button rightButton2;
	private View searchBar;
	private GroupAvatar groupAvatar;
	private TextView nameView;
	private TextView memberCountView;
	private TextView topicCountView;
	private ImageView coverImage;
	private TabLayout tabLayout;
	private DispatchViewPager viewPager;
	/**
	 * Current group. It is built from the arguments in onCreateView, then replaced by the
	 * group-info result or by a group returned from GroupInfoActivity.
	 */
	private Group group;
	private View progressBar;
	private View reloadView;
	/**
	 * Filled by TopicListFragment through userAuthListener. canAddTopic reads it, so the new-topic
	 * button stays hidden until it arrives.
	 */
	private UserAuth userAuth;
	/**
	 * Null until the first refreshTabs. Button and menu methods fall back to the topic-tab layout
	 * while it is null.
	 */
	private TopicPagerAdapter pagerAdapter;
	/**
	 * Topic page created by each refreshTabs. Join, notice, folder and new-topic results call back
	 * into it to reload.
	 */
	private TopicListFragment listFragment;
	private AppBarLayout appBarLayout;
	private CoordinatorLayout coordinatorLayout;
	private PullToRefreshBaseView pullToRefresh;
	private View tabDivider;
	/**
	 * Present only for course groups. When non-null it enables class parsing, the class switcher
	 * in the title and the class chat head.
	 */
	private CourseGroupInfo courseGroupInfo;
	private View toolbar;
	/**
	 * Stays null when courseGroupInfo is null, so each reader checks courseGroupInfo before using
	 * it.
	 */
	private List<CourseGroupClassItem> classItems;
	private ClassSelectDialog classPicker;
	/**
	 * Class the title, topic list, search and folder creation are scoped to. It may be null even
	 * for a course group.
	 */
	private CourseGroupClassItem selectedClassItem;
	private View chatHeadView;
	private TextView recentMessageView;
	private TextView chatTimeView;
	/**
	 * When set, a successful join posts an EventBus event carrying this id.
	 */
	private String validateMsgId;

	private String groupId;
	private String bbsId;
	private String groupName;
	/**
	 * True while a pull-to-refresh reload is in flight. It keeps the progress bar hidden, is
	 * passed to the new TopicListFragment, and makes reloadIfNeeded skip rebuilding the tabs. It
	 * is cleared when the group-info result arrives, whether the load succeeds or fails.
	 */
	private boolean forceRefresh = false;


	public static ResourceTopicListFragment newInstance(Bundle args) {
		ResourceTopicListFragment fragment = new ResourceTopicListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Registers the unread, group-select and EventBus listeners that onDestroy removes again. It
	 * then sets aspectX to 72, aspectY to 25 and setOutputSize to false, which are fields of the
	 * AvatarSelectFragment base.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		TopicManager.getInstance().addUnreadListener(folderListener);
		GroupBranchManager.getInstance().addGroupSelectListener(groupListListener);
		EventBus.getDefault().register(this);
		aspectX = 72;
		aspectY = 25;
		setOutputSize = false;
	}

	/**
	 * When the unread count for this group's id changes, the count is stored as the group's
	 * show-pic value and the cover is redrawn. refreshCover shows the image only when that value
	 * is exactly 1.
	 */
	private TopicManager.UnreadCountListener folderListener = new TopicManager.UnreadCountListener() {

		@Override
		public void onUnreadCountChanged(String bbsId, int count) {
			// The callback can arrive after the screen starts closing, so view work is skipped
			// then.
			if (isFinishing()) {
				return;
			}
			if (StringUtils.isEqual(bbsId, group.getId())) {
				group.setShowPic(count);
				refreshCover();
			}
		}

	};

	/**
	 * Needs at least one of group, bbsId or groupId in the arguments. Without a parcelled group, a
	 * stub Group is built from the ids and name.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.activity_resource_list,
				container, false);
		Bundle bundle = getArguments();
		if (bundle != null) {
			group = bundle.getParcelable("group");
			groupId = bundle.getString("groupId");
			bbsId = bundle.getString("bbsId");
			groupName = bundle.getString("name");
			validateMsgId = bundle.getString("validateMsgId");
			courseGroupInfo = bundle.getParcelable("courseGroupInfo");
		}

		// With no group and no ids there is nothing to load, so the host activity is closed and no
		// view is returned.
		if (group == null && StringUtils.isEmpty(bbsId) && StringUtils.isEmpty(groupId)) {
			getActivity().finish();
			return null;
		}
		if (group == null) {
			group = new Group();
			group.setId(groupId);
			group.setBbsid(bbsId);
			group.setName(groupName);
		}
		// Menu and button code reads auth flags without null checks, so a blank GroupAuth is
		// attached until the server reply supplies one.
		GroupAuth auth = group.getGroupAuth();
		if (auth == null) {
			auth = new GroupAuth();
			group.setGroupAuth(auth);
		}
		// loadClassItems must run before initViews, because updateTitle and updateClassHeader read
		// classItems and selectedClassItem.
		loadClassItems();
		initViews(contentView);
		loadGroupInfo();
		loadLabels();
		return contentView;
	}

	/**
	 * Parses the class JSON from courseGroupInfo into classItems, giving each item its list index
	 * as bId and its name as bName. It then picks the selection from the stored position: -1
	 * selects a synthetic all option, an in-range index selects that class, and any other value
	 * leaves the selection null. Example: with three classes, position 1 selects the second class
	 * and position 5 selects nothing.
	 */
	private void loadClassItems() {
		if (courseGroupInfo == null) {
			return;
		}
		String classInfos = courseGroupInfo.getClassInfos();
		// A blank class string gives an empty list and no selection, so the title keeps the group
		// name.
		if (StringUtils.isBlank(classInfos)){
			classItems = new ArrayList<>();
			return;
		}
		Gson gson = GsonProvider.getGson();
		Type type = new TypeToken<List<CourseGroupClassItem>>() {
		}.getType();
		List<CourseGroupClassItem> items = gson.fromJson(classInfos, type);
		// Gson returns null for null JSON text, so an empty list is used instead.
		if (items == null) {
			items = new ArrayList<>();
		}
		this.classItems = items;
		for (int i = 0; i < items.size(); i++) {
			CourseGroupClassItem item = items.get(i);
			if (item != null) {
				item.setbName(item.getName());
				item.setbId(i);
			}
		}
		int position = courseGroupInfo.getPosition();
		if (position == -1) {
			selectedClassItem = ClassSelectDialog.createAllOption(courseGroupInfo.getCourseId(), courseGroupInfo.getRole());
		} else if (position >= 0 && position < items.size()) {
			selectedClassItem = items.get(position);
		}
	}

	/**
	 * Replaces some label defaults with localized strings. Labels not set here keep their literal
	 * values.
	 */
	private void loadLabels() {
		Resources res = getActivity().getResources();
		groupChatLabel = res.getString(R.string.pcenter_notes_group_topic_groupchat);
		sendNoticeLabel = res.getString(R.string.pcenter_notes_group_topic_sendNotice);
		groupSettingLabel = res.getString(R.string.pcenter_notes_group_topic_groupsetting);
		groupInfoLabel = res.getString(R.string.pcenter_notes_group_topic_groupinfo);
		manageLabel = res.getString(R.string.pcenter_notes_group_topic_setting);
		createFolderLabel = res.getString(R.string.pcenter_notes_group_topic_createFolder);
		forwardLabel = res.getString(R.string.pcenter_notes_group_topic_forward);
		rankLabel = res.getString(R.string.pcenter_notes_group_topic_rank);
		topicManageLabel = res.getString(R.string.pcenter_notes_group_topic_topicsetting);
	}

	/**
	 * Binds views and wires listeners. The pager keeps up to 10 pages alive on each side of the
	 * current one, so tab fragments are not torn down when the user moves between tabs.
	 */
	private void initViews(View contentView) {
		toolbar = contentView.findViewById(R.id.toolbar);
		// Tapping the toolbar scrolls the current tab's list and the app bar back to the top.
		toolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToTop();
			}
		});
		pullToRefresh = (PullToRefreshBaseView) contentView.findViewById(R.id.pull_refresh_resource);
		tabDivider = contentView.findViewById(R.id.tablayout_below_divider);
		appBarLayout = (AppBarLayout) contentView.findViewById(R.id.appbar);
		coordinatorLayout = (CoordinatorLayout) contentView.findViewById(R.id.clbarLayout);
		parentView = contentView.findViewById(R.id.parentView);
		contentView.findViewById(R.id.btnLeft).setOnClickListener(this);
		titleView = (TextView) contentView.findViewById(R.id.tvTitle);

		rightButton = (Button) contentView.findViewById(R.id.btnRight);
		rightButton.setOnClickListener(this);

		rightButton2 = (Button) contentView.findViewById(R.id.btnRight2);
		rightButton2.setOnClickListener(this);
		searchBar = contentView.findViewById(R.id.searchBar);
		searchBar.setOnClickListener(this);
		contentView.findViewById(R.id.group_profile).setOnClickListener(this);
		groupAvatar = (GroupAvatar) contentView.findViewById(R.id.ga_avatar);
		nameView = (TextView) contentView.findViewById(R.id.tv_name);
		memberCountView = (TextView) contentView
				.findViewById(R.id.tv_member_count);
		topicCountView = (TextView) contentView.findViewById(R.id.tv_topic_count);

		coverImage = (ImageView) contentView.findViewById(R.id.iv_group_cover);
		tabLayout = (TabLayout) contentView.findViewById(R.id.tabs);
		// The tab bar stays hidden until refreshTabs knows whether any tab besides topics exists.
		tabLayout.setVisibility(View.GONE);
		viewPager = (DispatchViewPager) contentView.findViewById(R.id.vp_resource);
		viewPager.setOffscreenPageLimit(10);
		viewPager.setCanScroll(false);
		progressBar = contentView.findViewById(R.id.pbWait);
		progressBar.setVisibility(View.GONE);
		reloadView = contentView.findViewById(R.id.reload);
		reloadView.setVisibility(View.GONE);
		viewPager.addOnPageChangeListener(pageChangeListener);
		pullToRefresh.setOnRefreshListener(this);
		appBarLayout.addOnOffsetChangedListener(this);
		// The title is limited to two lines below. Text that wraps to two or more lines is set to
		// 14sp, and anything shorter is set to 18sp.
		titleView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (titleView.getLineCount() >= 2) {
					titleView.setTextSize(14);
				} else {
					titleView.setTextSize(18);
				}
			}
		});
		titleView.setMaxLines(2);
		updateTitle();
		chatHeadView = contentView.findViewById(R.id.rlGroupChatHeadView);
		recentMessageView = (TextView) contentView.findViewById(R.id.tvResentMessage);
		chatTimeView = (TextView) contentView.findViewById(R.id.tvChatTime);
		// The chat head starts hidden and appears only when bindChatHead finds a usable class
		// chat.
		chatHeadView.setVisibility(View.GONE);
		updateClassHeader();
	}

	/**
	 * Turns the title into a class switcher only for course groups with at least two classes and a
	 * non-zero role. Example: role 1 with a single class returns before any click listener or
	 * arrow is added.
	 */
	private void updateClassHeader() {
		if (courseGroupInfo == null) {
			return;
		}
		chatHeadView.setVisibility(View.GONE);
		boolean isAdmin = courseGroupInfo.getRole() != 0;
		if (classItems.size() < 2 || !isAdmin) {
			return;
		}
		titleView.setOnClickListener(this);
		setTitleDrawable(R.drawable.blue_ic_down);
	}

	/**
	 * Shows the class chat entry only when a class other than the one with id "-1" is selected,
	 * the course info is present and the role is non-zero. The last message and time come from the
	 * cached conversation for the class chat id. Each is hidden when it is empty or not positive,
	 * and both are hidden when no conversation exists yet.
	 */
	private void bindChatHead() {
		if (selectedClassItem == null || courseGroupInfo == null || courseGroupInfo.getSimpleCourseInfo() == null || StringUtils.isEqual(selectedClassItem.getClassId(), "-1") || courseGroupInfo.getRole() == 0) {
			chatHeadView.setVisibility(View.GONE);
			return;
		}
		final Course course = courseGroupInfo.getSimpleCourseInfo();
		final String chatId = selectedClassItem.getChatId();
		ConversationManager conversationManager = ConversationManager.getInstance(activity);
		ConversationInfo conversationInfo = conversationManager.getGroupConversation(chatId);
		if (conversationInfo != null) {
			Spannable text = conversationInfo.getContent();
			if (text == null || text.length() == 0) {
				recentMessageView.setVisibility(View.GONE);
			} else {
				recentMessageView.setText(text);
				recentMessageView.setVisibility(View.VISIBLE);
			}
			long time = conversationInfo.getLastMsgTime();
			if (time <= 0) {
				chatTimeView.setVisibility(View.GONE);
			} else {
				String timeText = TimeFormatUtil.format(time, activity);
				chatTimeView.setText(timeText);
				chatTimeView.setVisibility(View.VISIBLE);
			}
		} else {
			recentMessageView.setVisibility(View.GONE);
			chatTimeView.setVisibility(View.GONE);
		}
		// The click handler reads selectedClassItem when tapped, so a later class switch changes
		// which class opens.
		chatHeadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openChat(chatId, selectedClassItem, course);
			}
		});
		chatHeadView.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds a Clazz from the class item and course and hands it to the router. A blank chat id or
	 * a missing course does nothing.
	 */
	private void openChat(String chatId, CourseGroupClassItem item, Course course) {
		if (StringUtils.isBlank(chatId) || course == null) {
			return;
		}
		Clazz clazz = new Clazz();
		clazz.id = item.getClassId();
		clazz.bbsid = item.getClassBbsid();
		clazz.chatid = item.getChatId();
		clazz.course = course;
		PageRouter.getInstance().openClazz(activity, clazz, false);
	}

	/**
	 * Shows the selected class name only for a course group with more than one class and a
	 * selection. Every other case shows the group name.
	 */
	private void updateTitle() {
		if (courseGroupInfo == null) {
			titleView.setText(group.getName());
		} else if (selectedClassItem != null && classItems.size() > 1) {
			titleView.setText(selectedClassItem.getName());
		} else {
			titleView.setText(group.getName());
		}
	}

	/**
	 * Redraws buttons, title, avatar, counts and cover from the current group. A logo image gives
	 * a single avatar with shape 1; otherwise the member photo list is shown with shape 0. The
	 * count texts are format resources filled with the member and topic counts.
	 */
	private void refreshHeader() {
		refreshButtons();
		updateTitle();
		if (group.getLogo_img() != null) {
			groupAvatar.setImage(group.getLogo_img().getLitimg());
			groupAvatar.setShape(1);
		} else {
			groupAvatar.setImage(group.getPhotoList());
			groupAvatar.setShape(0);
		}
		nameView.setText(group.getName());
		memberCountView.setText(String.format(ResourceUtil.getString(getActivity(), R.string.resource_member), group.getMem_count()));
		topicCountView.setText(String.format(ResourceUtil.getString(getActivity(), R.string.resource_topic), group.getTopic_Count()));
		refreshCover();
		GroupBranchResourcePicker imagePicker = new GroupBranchResourcePicker(
				group, AccountManager.getInstance().getCurrentAccount(),
				activity);
		imagePicker.setListener(groupInfoListener);
	}

	/**
	 * Uses the same gates as updateClassHeader. The arrow flips up while the dialog is open, and
	 * dismissListener flips it back down.
	 */
	private void showClassPicker() {
		if (courseGroupInfo == null) {
			return;
		}
		if (classItems.size() < 2 || courseGroupInfo.getRole() == 0) {
			return;
		}
		setTitleDrawable(R.drawable.blue_ic_up);
		classPicker = new ClassSelectDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		classPicker.setOnClassSelectedListener(classItemListener);
		classPicker.setCanceledOnTouchOutside(false);
		classPicker.setOnDismissListener(dismissListener);
		classPicker.setClassItems(classItems);
		classPicker.selectItem(selectedClassItem);
		// Activities started from the dialog return through this fragment's onActivityResult under
		// this code.
		classPicker.setRequestCode(REQUEST_SORT_DIALOG);
		classPicker.show();
	}

	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			setTitleDrawable(R.drawable.blue_ic_down);
		}
	};

	/**
	 * Stores the chosen class, updates the title, closes the picker and passes the class to the
	 * current topic list. The pager itself is not rebuilt.
	 */
	private ClassSelectDialog.OnClassSelectedListener<CourseGroupClassItem> classItemListener = new ClassSelectDialog.OnClassSelectedListener<CourseGroupClassItem>() {
		@Override
		public void onSelected(CourseGroupClassItem item) {
			selectedClassItem = item;
			updateTitle();
			if (classPicker != null) {
				classPicker.dismiss();
			}
			if (listFragment != null) {
				listFragment.setClassItem(item);
			}
		}
	};

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Records an analytics event each time the fragment's activity is created.
		MobclickAgent.onEvent(activity, "getIntoBBSSection");
	}

	/**
	 * Places the given arrow at the right end of the title with 20px padding. Unlike the
	 * WithIntrinsicBounds variant, setCompoundDrawables uses the drawable's own bounds, which is
	 * why the bounds are set from its minimum size first.
	 */
	private void setTitleDrawable(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		if (drawable != null) {
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			titleView.setCompoundDrawables(null, null, drawable, null);
			titleView.setCompoundDrawablePadding(20);
		}
	}

	/**
	 * Uses the title's window token because no input field is held here. It is called when a page
	 * other than the chat room is selected.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) titleView.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(
					titleView.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * EventBus event carrying the new show-chat-room flag. Rebuilding the tabs adds or removes the
	 * chat room tab, which exists only when the flag is 1 and a chat room id is present.
	 */
	@Subscribe
	public void refreshGroupInfoChatRoom(IntHolder event) {
		group.setShowChatRoom(event.value);
		refreshTabs();
	}

	/**
	 * Adjusts the app bar, keyboard, buttons and pull-to-refresh for the newly selected page.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// indexOfTitle returns -1 when there is no chat room tab, so this branch is taken only
			// when that tab exists and is selected. Selecting it collapses the app bar, hides the
			// tab's tip dot and refreshes the room.
			if (position == pagerAdapter.indexOfTitle(getString(R.string.topiclist_item_chat_room))) {
				appBarLayout.setExpanded(false);
				tabLayout.getTabAt(position).getCustomView().findViewById(R.id.tab_tips).setVisibility(View.GONE);
				((ChatRoomFragment)pagerAdapter.getItem(pagerAdapter.indexOfTitle(getString(R.string.topiclist_item_chat_room)))).refresh();
			} else {
				appBarLayout.setExpanded(true);
				hideKeyboard();
			}
			refreshButtons();
			// Pull-to-refresh works only on page 0. onOffsetChanged narrows this further to an
			// expanded app bar.
			if (0 != position)
			{
				pullToRefresh.setPullToRefreshEnabled(false);
			} else {
				pullToRefresh.setPullToRefreshEnabled(true);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * The dialog cannot be dismissed by back or outside taps. Join starts joinGroup, and cancel
	 * closes the activity.
	 */
	private void showJoinDialog(String message) {
		ConfirmDialog dialog = new ConfirmDialog(getActivity());
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.schedule_join),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						joinGroup(null);
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.comment_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (getActivity() != null) {
							getActivity().finish();
						}
					}
				}).show();
	}

	/**
	 * Callbacks from the branch resource picker. Each one first checks isFinishing, because
	 * uploads can finish after the screen closes. Success and web-app results reload the resources
	 * shown on the current page, which is treated as a GroupResourceFragment.
	 */
	private GroupBranchResourcePicker.BranchCallback groupInfoListener = new GroupBranchResourcePicker.BranchCallback() {

		@Override
		public void onUploadStart() {
			if (isFinishing()) {
				return;
			}
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onUploadSucceeded(Resource parentFolder, List<Resource> resources) {
			if (isFinishing()) {
				return;
			}
			progressBar.setVisibility(View.GONE);
			if (pagerAdapter != null) {
				GroupResourceFragment fragment = (GroupResourceFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
				fragment.loadResources();
			}
		}

		@Override
		public void onUploadFailed(Resource folder, String message) {
			if (isFinishing()) {
				return;
			}
			progressBar.setVisibility(View.GONE);
			ToastUtils2.showText(activity, message);
		}

		@Override
		public void onWebAppResult() {
			if (isFinishing()) {
				return;
			}
			if (pagerAdapter != null) {
				GroupResourceFragment fragment = (GroupResourceFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
				fragment.loadResources();
			}
		}
	};

	/**
	 * Each of these checks returns false for a null group or missing auth. A flag counts only when
	 * it is exactly 1.
	 */
	private boolean isChecked(Group group) {
		return group != null && group.getIsCheck() == 1;
	}

	private boolean isJoined(Group group) {
		return group != null && group.getStatus_join() == 1;
	}

	private boolean canAddMember(Group group) {
		return group != null && group.getGroupAuth() != null
				&& group.getGroupAuth().getAddMem() == 1;
	}

	private boolean canAddDataFolder(Group group) {
		return group != null && group.getGroupAuth() != null
				&& group.getGroupAuth().getAddDataFolder() == 1;
	}

	/**
	 * Reads the operation rights in userAuth rather than the passed group, so it is false until
	 * TopicListFragment has reported them.
	 */
	private boolean canAddTopic(Group group) {
		return userAuth != null && userAuth.getOperationAuth() != null
				&& userAuth.getOperationAuth().getAdd() == 1;
	}

	/**
	 * Non-members get no right button. With tabs present, the chat room tab hides it, the topic
	 * tab shows the menu icon, and the material tab shows a blue text manage button only with
	 * addDataFolder rights; any other tab leaves the button as it was. Before the tabs exist, the
	 * menu icon is used.
	 */
	private void updateRightButton() {
		if (!isJoined(group)) {
			rightButton.setVisibility(View.GONE);
			return;
		}
		if (pagerAdapter != null) {
			if (viewPager.getCurrentItem() == pagerAdapter.indexOfTitle(getString(R.string.topiclist_item_chat_room))) {
				rightButton.setVisibility(View.GONE);
				return;
			}
			if (viewPager.getCurrentItem() == pagerAdapter.indexOfTitle(getString(R.string.topiclist_item_topic))) {
				setRightButtonAsMenu();
			} else if (viewPager.getCurrentItem() == pagerAdapter.indexOfTitle(getString(R.string.topiclist_item_material))) {
				if (!canAddDataFolder(group)) {
					rightButton.setVisibility(View.GONE);
					return;
				}
				rightButton.setText(getString(R.string.topiclist_code_material_manage));
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rightButton.getLayoutParams();
				if (layoutParams != null) {
					layoutParams.rightMargin = DensityUtils.dpToPx(getActivity(), 5);
					rightButton.setLayoutParams(layoutParams);
				}
				rightButton.setTextColor(0xFF0099FF);
				rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				rightButton.setBackgroundResource(R.drawable.bg_round_rect_blue);
				rightButton.setVisibility(View.VISIBLE);
			}
		} else {
			setRightButtonAsMenu();
		}
	}

	/**
	 * Restyles the right button as an icon-only menu button. It is visible only when
	 * buildMenuItems would return at least one entry.
	 */
	private void setRightButtonAsMenu() {
		rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
		rightButton.setText("");
		rightButton.setBackgroundResource(R.color.transparent);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rightButton.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.rightMargin = DensityUtils.dpToPx(getActivity(), 0);
			rightButton.setLayoutParams(layoutParams);
		}
		List<String> menuList = buildMenuItems();
		if (menuList.isEmpty()) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both buttons depend on join state and on the current tab, so they are always refreshed
	 * together.
	 */
	private void refreshButtons() {
		updateJoinButton();
		updateRightButton();
	}

	/**
	 * For members, the second button is the new-topic icon, shown only on the topic tab and only
	 * when canAddTopic is true. For non-members, it becomes a text join button with a minimum
	 * width of 48dp, hidden when the group's isShow value is 0.
	 */
	private void updateJoinButton() {
		if (isJoined(group)) {
			if (pagerAdapter != null && viewPager.getCurrentItem() != pagerAdapter.indexOfTitle(getString(R.string.topiclist_item_topic))) {
				rightButton2.setVisibility(View.GONE);
				return;
			}
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rightButton2.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.rightMargin = 0;
				rightButton2.setLayoutParams(layoutParams);
			}
			rightButton2.setMinWidth(0);
			rightButton2.setText("");
			rightButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
			rightButton2.setBackgroundResource(0);
			if (canAddTopic(group)) {
				rightButton2.setVisibility(View.VISIBLE);
			} else {
				rightButton2.setVisibility(View.GONE);
			}
		} else {
			rightButton2.setText("加入");
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rightButton2.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.rightMargin = DensityUtils.dpToPx(getActivity(), 5);
				rightButton2.setLayoutParams(layoutParams);
			}
			rightButton2.setMinWidth(DensityUtils.dpToPx(getActivity(), 48));
			rightButton2.setTextColor(0xFF0099FF);
			rightButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			rightButton2.setBackgroundResource(R.drawable.bg_round_rect_blue);
			if (group.getIsShow() == 0) {
				rightButton2.setVisibility(View.GONE);
			} else {
				rightButton2.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The menu is rebuilt from the current rights on each tap. A chosen entry closes the popup
	 * before being dispatched by its label.
	 */
	private void showMenu() {
		final List<String> list = buildMenuItems();
		final ActionPopup popup = new ActionPopup();
		popup.setItems(getActivity(), list);
		popup.showAt(rightButton, Gravity.TOP | Gravity.RIGHT);
		popup.setOnItemSelectedListener(new ActionPopup.OnItemSelectedListener() {
			@Override
			public void onItemSelected(String label) {
				popup.dismiss();
				handleImagePath(label);
			}
		});
	}

	/**
	 * Dispatches a menu label by string equality against the label fields; the first match wins
	 * and an unknown label does nothing. manageLabel and groupInfoLabel both open group info, and
	 * rankLabel and statLabel both open the rank page.
	 */
	private void handleImagePath(String label) {

		if (StringUtils.isEqual(label, createFolderLabel)) {
			openCreateFolder();
		} else if (StringUtils.isEqual(label, groupChatLabel)) {
			openCreateChat();
		} else if (StringUtils.isEqual(label, sendNoticeLabel)) {
			sendNotice();
		} else if (StringUtils.isEqual(label, manageLabel)) {
			openGroupInfo();
		} else if (StringUtils.isEqual(label, materialManageLabel)) {
			GroupNavigator.openGroupResourceFromTopic(getActivity(),
					group.getId(), group.getBbsid(), 0, 64172);
		} else if (StringUtils.isEqual(label, forwardLabel)) {
			forwardGroup();
		} else if (StringUtils.isEqual(label, activityManageLabel)) {
			openMission();
		} else if (StringUtils.isEqual(label, groupInfoLabel)) {
			openGroupInfo();
		} else if (StringUtils.isEqual(label, groupChatMenuLabel)) {
			openChatting(group.getGroupChatId());
		} else if (StringUtils.isEqual(label, signInLabel)) {
			openCourseSign();
		} else if (StringUtils.isEqual(label, sendGroupChatLabel)) {
			openGroupChat();
		} else if (StringUtils.isEqual(label, rankLabel) || StringUtils.isEqual(label, statLabel)) {
			openRank();
		} else if (StringUtils.isEqual(label, topicManageLabel))
		{
			openTopicSettings();
		}
	}

	private void openTopicSettings() {
		Intent intent = new Intent(activity, GroupTopicSettingActivity.class);
		intent.putExtra("group", group);
		startActivity(intent);
	}

	/**
	 * A blank rank URL does nothing. Otherwise the page opens in the web viewer with client tools
	 * turned off.
	 */
	private void openRank() {
		String url = group.getRankUrl();
		if (StringUtils.isBlank(url)) {
			return;
		}
		WebViewerParams params = new WebViewerParams();
		params.setUrl(url);
		params.setUseClientTool(0);
		Intent intent = new Intent(activity, WebAppViewerActivity.class);
		intent.putExtra("webViewerParams", params);
		activity.startActivity(intent);
	}

	/**
	 * Asks for confirmation before openGroupChat creates the chat.
	 */
	private void showChatJoinConfirm() {
		ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setMessage("此群聊需要被邀请人同意才能加入,确定发送群聊？");
		dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openGroupChat();
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.comment_cancle), null).show();
	}

	/**
	 * Asks the server to create a group chat for this group through LOADER_STATUS. Destroying the
	 * loader first makes initLoader start a fresh request instead of redelivering an earlier
	 * result.
	 */
	private void openGroupChat() {
		getLoaderManager().destroyLoader(LOADER_STATUS);
		Bundle args = new Bundle();
		args.putString("apiUrl", ApiUrls.getCreateGroupChatUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), group.getId()));
		getLoaderManager().initLoader(LOADER_STATUS, args, new ResourceTopicLoaderCallbacks());
	}

	/**
	 * Opens the sign-in web page built from FanyaUrls.newSignUrl, filled with the group id, puid,
	 * uid and 17, in the common web viewer with client tools turned on.
	 */
	private void openCourseSign() {
		WebViewerParams params = new WebViewerParams();
		params.setUrl(String
				.format(FanyaUrls.newSignUrl(), group.getId(), AccountManager
								.getInstance().getCurrentAccount().getPuid(),
						AccountManager.getInstance().getCurrentAccount()
								.getUid(), 17));
		params.setUseClientTool(1);
		params.setToolbarType(2);
		Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
		intent.putExtra("webViewerParams", params);
		startActivity(intent);
	}

	/**
	 * The receivers are fixed to this group and cannot be changed. The tag is "circleId" followed
	 * by the group id, and a RESULT_OK return reloads the topic list.
	 */
	private void sendNotice() {
		SelPersonInfo personInfo = new SelPersonInfo();
		List<Group> list = new ArrayList<>();
		list.add(group);
		personInfo.list_group.addAll(list);
		Intent intent = new Intent(getActivity(), CreateNoticeActivity2.class);
		intent.putExtra("selPersonInfo", personInfo);
		intent.putExtra("canChangeReceiver", false);
		intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_39);
		intent.putExtra("tag", "circleId" + group.getId());
		startActivityForResult(intent, REQUEST_NOTICE);
	}

	private void openMission() {
		Intent intent = new Intent(getActivity(), GroupMissionActivity.class);
		intent.putExtra("groupInfo", group);
		startActivity(intent);
	}

	/**
	 * Builds the menu labels in display order from the auth flags: manage or info (left out when
	 * getImageDir is true), notice, material manage (not on the topic tab), create folder (by
	 * right, or by any non-zero course role), activity manage, rank or stat, and forward. Example:
	 * addMem 1, sendNotice 1 and nothing else on the topic tab gives manageLabel then
	 * sendNoticeLabel. Reading auth flags needs a non-null GroupAuth, which onCreateView and
	 * handleGroupInfoResult attach when absent.
	 */
	private List<String> buildMenuItems() {
		List<String> list = new ArrayList<>();
		GroupAuth auth = group.getGroupAuth();
		if (!getImageDir()) {
			if (auth.getAddMem() == 1) {
				list.add(manageLabel);
			} else {
				list.add(groupInfoLabel);
			}
		}
		if (auth.getSendNotice() == 1) {
			list.add(sendNoticeLabel);
		}

		if (pagerAdapter != null) {
			if (viewPager.getCurrentItem() != pagerAdapter.indexOfTitle(getString(R.string.topiclist_item_topic))) {
				if (auth.getAddData() == 1) {
					list.add(materialManageLabel);
				}
			}
		} else if (auth.getAddData() == 1) {
			list.add(materialManageLabel);
		}

		if (auth.getAddTopicFolder() == 1) {
			list.add(createFolderLabel);
		} else if (courseGroupInfo != null && courseGroupInfo.getRole() != 0) {
			list.add(createFolderLabel);
		}
		if (auth.getShowActivityManage() == 1) {
			list.add(activityManageLabel);
		}
		if (auth.getShowRank2() == 1) {
			if (getImageDir()) {
				list.add(statLabel);
			} else {
				list.add(rankLabel);
			}
		}
		if (auth.getShowForward() == 1) {
			list.add(forwardLabel);
		}
		return list;
	}

	/**
	 * True only when the group's deptId equals 10000. buildMenuItems uses it to drop the
	 * manage/info entry and to choose statLabel over rankLabel.
	 */
	public boolean getImageDir() {
		return group.getDeptId() == 10000;
	}

	/**
	 * Opens the folder editor in create mode, scoped to the selected class. The result comes back
	 * under REQUEST_FOLDER.
	 */
	private void openCreateFolder() {
		Intent intent = new Intent(activity,
				TopicCreateFolderActivity.class);
		Bundle args = new Bundle();
		args.putBoolean("isCreate", true);
		args.putInt("from", 61217);
		args.putParcelable("courseGroupClassInfo", selectedClassItem);
		args.putParcelable("groupInfo", group);
		args.putBoolean("isResFolder", false);
		intent.putExtras(args);
		startActivityForResult(intent, REQUEST_FOLDER);
	}

	/**
	 * The chat creator starts with this group as the member source. The new chat id returns under
	 * REQUEST_CHAT.
	 */
	private void openCreateChat() {
		SelPersonInfo personInfo = new SelPersonInfo();
		List<Group> list = new ArrayList<>();
		list.add(group);
		personInfo.list_group.addAll(list);
		Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("selPersonInfo", personInfo);
		bundle.putInt("chatCreateFrom", 1);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CHAT);
	}

	/**
	 * Like sendNotice, but started without a result; the circle tag is added only when needTag is
	 * true.
	 */
	private void openNotice(boolean needTag) {
		SelPersonInfo personInfo = new SelPersonInfo();
		List<Group> list = new ArrayList<>();
		list.add(group);
		personInfo.list_group.addAll(list);
		Intent intent = new Intent(activity, CreateNoticeActivity2.class);
		intent.putExtra("selPersonInfo", personInfo);
		intent.putExtra("canChangeReceiver", false);
		if (needTag) {
			intent.putExtra("tag", "circleId" + group.getId());
		}
		startActivity(intent);
	}

	private void openChatting(String imGroupName) {
		Intent intent = new Intent(activity, ChattingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("group", group);
		bundle.putString("imGroupName", imGroupName);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * GroupInfoActivity returns under 65026 with the possibly changed group, a quit flag and a
	 * data-changed flag.
	 */
	private void openGroupInfo() {
		Intent intent = new Intent(getActivity(), GroupInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("group", group);
		intent.putExtra("args", bundle);
		startActivityForResult(intent, 65026);
	}

	/**
	 * Forwards the group itself as source type 7.
	 */
	private void forwardGroup() {
		SourceData sourceData = new SourceData();
		sourceData.setSourceType(7);
		sourceData.setGroup(group);
		ForwardHelper2.openForward(getActivity(), sourceData);
	}

	/**
	 * The cover shows only when show-pic is 1 and there is at least one intro image. The first
	 * image is sized to the full screen width with a height of width*25/75, so a 1080px screen
	 * gives 360px. Tapping opens the image viewer; the long-press change option is attached only
	 * when modifyShowPic is 1. Every branch ends by recording the app bar offset.
	 */
	private void refreshCover() {
		if (group.getShowPic() == 1) {
			List<String> photoList = group.getIntroduceImgList();
			if (photoList == null || photoList.isEmpty()) {
				coverImage.setVisibility(View.GONE);
			} else {
				int width = DensityUtils.getScreenWidth(getActivity());
				int height = width * 25 / 75;
				final String coverUrl = photoList.get(0);
				ViewGroup.LayoutParams params = coverImage.getLayoutParams();
				params.height = height;
				coverImage.setLayoutParams(params);
				ActivityUtils.loadImage(getActivity(), coverUrl, coverImage);
				coverImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						List<String> photoList = new ArrayList<>();
						photoList.add(coverUrl);
						TopicImageViewerActivity.start(activity, photoList, 0);
					}
				});
				if (group.getGroupAuth().getModifyShowPic() == 1) {
					coverImage.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							showAvatarOptions(coverUrl);
							return true;
						}
					});
				}
				coverImage.setVisibility(View.VISIBLE);
			}
		} else {
			coverImage.setVisibility(View.GONE);
		}
		syncAppBarOffset();
	}

	/**
	 * Records the app bar behavior's current offset in savedTopOffset, which scrollToTop later
	 * restores. Nothing is recorded when no behavior is attached.
	 */
	private void syncAppBarOffset() {
		CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
		AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
		if (behavior != null) {
			savedTopOffset = behavior.getTopAndBottomOffset();
		}
	}

	/**
	 * Offset that scrollToTop restores; it is updated each time the cover is redrawn.
	 */
	int savedTopOffset;

	/**
	 * A material tab appears when the group has resources or the user may add data folders. For
	 * example, getHasRecs 0 with addDataFolder 1 still shows the tab.
	 */
	private boolean hasMaterialTab() {
		return group.getHasRecs() > 0 || canAddDataFolder(group);
	}

	private boolean hasChatRoomTab() {
		return group.getShowChatRoom() == 1;
	}

	/**
	 * Rebuilds every page from the current group. Tab mode, custom tab views, tab bar visibility
	 * and the previous page index are applied after the pager is re-bound.
	 */
	public void refreshTabs() {
		if (pagerAdapter == null) {
			pagerAdapter = new TopicPagerAdapter(getChildFragmentManager());
		}
		// The index is read before clearing so the same tab can be reselected after the rebuild.
		int currentItem = viewPager.getCurrentItem();
		pagerAdapter.clearPages();
		viewPager.removeAllViews();
		Bundle args = new Bundle();
		// The new topic page gets a copy of the original arguments, overlaid with the current
		// group, class and refresh state.
		args.putAll(getArguments());
		args.putParcelable("group", group);
		args.putParcelable("courseGroupClassInfo", selectedClassItem);
		args.putBoolean(TopicListFragment.LOAD_STATE_KEY, forceRefresh);
		listFragment = TopicListFragment.newInstance(args);
		listFragment.setUserAuthCallback(userAuthListener);
		listFragment.setErrorCallback(topicListListener);
		// The adapter was just cleared, so insertPage clamps any topic index of 0 or more to
		// position 0, and the topic page is always first.
		pagerAdapter.insertPage(group.getTopicIndex(), listFragment, getString(R.string.topiclist_item_topic));

		if (hasMaterialTab()) {
			Resource folder = ResourceUtils.createRootFolder();
			Bundle bundle = new Bundle();
			bundle.putParcelable("group", group);
			bundle.putParcelable("folder", folder);
			GroupResourceFragment resourceFragment = GroupResourceFragment.newInstance(bundle);
			pagerAdapter.addPage(resourceFragment, getString(R.string.topiclist_item_material));
		}
		// The chat room fragment is created whenever the flag is set, but it is added as a tab
		// only when the group has a chat room id.
		if (hasChatRoomTab()) {
			final ChatRoomFragment chatRoom = ChatRoomFragment.newInstance(group.getChatRoomId());
			if (!TextUtils.isEmpty(group.getChatRoomId())) {
				pagerAdapter.addPage(chatRoom, getString(R.string.topiclist_item_chat_room));
			}
			// When the chat room state changes, the tip dot is repositioned beside the tab title.
			// It is hidden and the room is refreshed if that tab is selected, and shown otherwise.
			chatRoom.setOnTabStateListener(new ChatRoomFragment.OnTabStateListener() {
				@Override
				public void onTabStateChanged() {
					RelativeLayout customView = (RelativeLayout) tabLayout.getTabAt(pagerAdapter.indexOfTitle(getString(R.string.topiclist_item_chat_room))).getCustomView();
					ImageView tip = (ImageView) customView.findViewById(R.id.tab_tips);
					TextView tipText = (TextView) customView.findViewById(R.id.tab_title);
					int tipTextWidth = (int) tipText.getPaint().measureText(getString(R.string.topiclist_item_chat_room));
					RelativeLayout.LayoutParams tipImageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Centres the dot against the text's drawn width. Example: a 200px title view
					// with 80px of text gives (200-80-60)/2 = 30px right margin.
					int rightMargin = ((tipText.getWidth() - tipTextWidth) - 60) / 2;
					tipImageLp.rightMargin = rightMargin;
					tipImageLp.topMargin = 8;
					tipImageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					tip.setLayoutParams(tipImageLp);
					boolean isSelected = viewPager.getCurrentItem() == pagerAdapter.indexOfTitle(getString(R.string.topiclist_item_chat_room));
					tip.setVisibility(isSelected ? View.GONE : View.VISIBLE);
					if (isSelected) {
						chatRoom.refresh();
					}

				}
			});

		}
		// An exception from setAdapter is printed and the rest of the setup still runs.
		try{
			viewPager.setAdapter(pagerAdapter);
		}catch (Exception e){
			e.printStackTrace();
		}
		tabLayout.setupWithViewPager(viewPager);
		// Up to 4 tabs are fixed and centred; more tabs scroll.
		if (tabLayout.getTabCount() <= 4) {
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
			tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
		} else {
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
			tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
		}

		int selectedIndex = viewPager.getCurrentItem();
		int customTabWidth = 0;
		int widthPixels = DensityUtils.getScreenWidth(getActivity());
		// One to three tabs split the screen evenly, and four tabs each get twice a seventh of it.
		// Example: a 1080px screen gives 360px each for three tabs, and (int)(1080/7f)*2 = 308px
		// each for four. With five or more tabs the width stays 0, and the titles are capped at
		// 110dp instead.
		if (tabLayout.getTabCount() > 0 && tabLayout.getTabCount() < 4) {
			customTabWidth = widthPixels / tabLayout.getTabCount();
		} else if (tabLayout.getTabCount() > 0 && tabLayout.getTabCount() == 4) {
			customTabWidth = (int) (widthPixels / 7f) * 2;
		}
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			// Each tab gets a custom view with its own title text. The chat room listener and
			// onPageSelected later look up R.id.tab_tips in these views.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_layout, null);
			TextView textView = (TextView) view.findViewById(R.id.tab_title);
			textView.setText(viewPager.getAdapter().getPageTitle(i));
			if (tab != null) {
				tab.setCustomView(view);
			}
			if (customTabWidth > 0) {
				textView.setWidth(customTabWidth);
			} else {
				textView.setMaxWidth(DensityUtils.dpToPx(getActivity(), 110));
			}
			if (i == selectedIndex) {
				textView.setSelected(true);
			}
		}
		// The tab bar and divider show only when a material or chat room tab is allowed; a
		// topics-only group has no tab bar.
		if (hasChatRoomTab() || hasMaterialTab()) {
			tabLayout.setVisibility(View.VISIBLE);
			tabDivider.setVisibility(View.VISIBLE);
		} else {
			tabLayout.setVisibility(View.GONE);
			tabDivider.setVisibility(View.GONE);
		}

		// A saved index that no longer exists falls back to 0. Example: being on index 2 when only
		// two tabs remain selects the first tab. The pager already starts at 0, so setCurrentItem
		// is called only for other indexes.
		if (currentItem >= pagerAdapter.getCount()) {
			currentItem = 0;
		}
		if (currentItem != 0) {
			viewPager.setCurrentItem(currentItem);
		}
	}

	/**
	 * Scrolls the current page's list to the top when it is a topic list or a resource list; other
	 * page types are left alone.
	 */
	private void refreshCurrentPage() {
		Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
		if (fragment instanceof TopicListFragment) {
			TopicListFragment topicListFragment = (TopicListFragment) fragment;
			topicListFragment.scrollToTop();
		} else if (fragment instanceof GroupResourceFragment) {
			GroupResourceFragment resourceFragment = (GroupResourceFragment) fragment;
			resourceFragment.scrollToTop();
		}
	}

	/**
	 * Main-thread handler used for delayed and posted UI work.
	 */
	private ResourceTopicHandler handler = new ResourceTopicHandler(this);

	/**
	 * Scrolls the current page first. After 30 ms, it restores the app bar to savedTopOffset,
	 * sends the behavior a 1px nested pre-scroll, and re-enables pull-to-refresh. Nothing happens
	 * before the pager and adapter exist.
	 */
	private void scrollToTop()
	{
		if (viewPager == null || pagerAdapter == null)
		{
			return;
		}
		refreshCurrentPage();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
				AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
				if (behavior != null) {
					behavior.setTopAndBottomOffset(savedTopOffset);
					behavior.onNestedPreScroll(coordinatorLayout, appBarLayout, null, 0, 1, new int[2]);
				}
				pullToRefresh.setPullToRefreshEnabled(true);
			}
		}, 30L);
	}

	/**
	 * Static nested class holding the fragment only through a WeakReference, so pending messages
	 * do not keep the fragment strongly reachable.
	 */
	private static class ResourceTopicHandler extends Handler {
		WeakReference<ResourceTopicListFragment> fragmentRef;

		private ResourceTopicHandler(ResourceTopicListFragment fragment) {
			this.fragmentRef = new WeakReference<ResourceTopicListFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	/**
	 * Dispatches clicks by view id.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btnLeft) {
			getActivity().onBackPressed();
		} else if (id == R.id.btnRight) {
			// On the material tab the right button is the manage text button, so it opens resource
			// management directly; everywhere else it opens the menu.
			if (pagerAdapter != null) {
				if (viewPager.getCurrentItem() == pagerAdapter.indexOfTitle(getString(R.string.topiclist_item_material))) {
					GroupNavigator.openGroupResourceFromTopic(getActivity(),
							group.getId(), group.getBbsid(), 0, 64172);
				} else {
					showMenu();
				}
			} else {
				showMenu();
			}
		} else if (id == R.id.btnRight2) {
			if (group == null) {
				return;
			}
			// Members go through the phone-binding check and then the user-name check before the
			// topic editor opens under 65298. Non-members start the join flow instead.
			if (group.getStatus_join() == 1) {
				new PhoneBindHelper().checkPhoneBinding(getContext(), this, new PhoneBindHelper.PhoneBindCallback() {
					@Override
					public void onBound() {
						// The button stays disabled while the binding check runs and is enabled
						// again in onCheckResult. Only code 0 continues; any other code asks the
						// user to bind a phone.
						rightButton2.setEnabled(false);
						ToastUtils2.show(activity, "正在加载必要数据!");
					}

					@Override
					public void onCheckResult(int code) {
						rightButton2.setEnabled(true);
						if (code == 0) {
							if (!CompleteUserNameGuard.requireCompleteUserName(getContext(), false)) {
								return;
							}
							Intent intent = new Intent(getActivity(), CreateTopicActivity.class);
							Bundle args = new Bundle();
							args.putParcelable("groupInfo", group);
							args.putParcelable("courseGroupClassInfo", selectedClassItem);
							intent.putExtra("args", args);
							startActivityForResult(intent, 65298);
						} else {
							PhoneBindHelper.showBindPhoneDialog(getContext());
						}
					}
				});
			} else {
				joinGroup(null);
			}
		} else if (id == R.id.searchBar) {
			if (group != null) {
				// Search is scoped to the group and the selected class, and it also receives any
				// clazzData passed in the arguments.
				Bundle args = getArguments();
				ChatCourseInfo chatCourseInfo = args.getParcelable("clazzData");
				GroupNavigator.openTopicSearch(getActivity(), group, null, selectedClassItem, chatCourseInfo);
			}
		} else if (id == R.id.group_profile) {
			GroupNavigator.openTopicListAndRefresh(getActivity(), group);
		} else if (id == R.id.tvTitle) {
			showClassPicker();
		}
	}

	/**
	 * Requests group info for the id, bbsid and puid, with 256 as the last URL argument.
	 * restartLoader discards any group request already running, so only the latest reply reaches
	 * handleGroupInfoResult.
	 */
	private void loadGroupInfo() {
		Bundle args = new Bundle();
		args.putString(
				"apiUrl",
				ApiUrls.getGroupInfoUrl(group.getId(), group.getBbsid(), AccountManager
								.getInstance().getCurrentAccount().getPuid(),
						256));
		getLoaderManager().destroyLoader(LOADER_GROUP);
		// During pull-to-refresh the central progress bar stays hidden.
		if (forceRefresh) {
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
		reloadView.setVisibility(View.GONE);
		// The reload view is cleared here and only gets a listener again if this load fails.
		reloadView.setOnClickListener(null);
		getLoaderManager().destroyLoader(LOADER_GROUP);
		getLoaderManager().restartLoader(LOADER_GROUP, args,
				new ResourceTopicLoaderCallbacks());
	}

	/**
	 * Repeats the resource listing request for the current group; it is used by the reload view
	 * after a tab load fails.
	 */
	private void reloadGroupInfo() {
		setGroup(group);
	}

	/**
	 * Replaces the group and requests page 1 of its resource listing through LOADER_TAB.
	 * Destroying the loader first makes initLoader issue a new request.
	 */
	public void setGroup(Group group) {
		this.group = group;
		Bundle args = new Bundle();
		args.putString("apiUrl",
				ApiUrls.getGroupResourceUrl(1, this.group.getId(), -1L, 0));
		getLoaderManager().destroyLoader(LOADER_TAB);
		progressBar.setVisibility(View.VISIBLE);
		reloadView.setVisibility(View.GONE);
		getLoaderManager().initLoader(LOADER_TAB, args,
				new ResourceTopicLoaderCallbacks());
	}

	/**
	 * The base class delivers the picked image's path here, and it is uploaded as the group cover.
	 */
	@Override
	protected void onAvatarSelected(String imagePath) {
		uploadCover(imagePath);
	}

	/**
	 * Marks the load as a refresh so the tabs are kept and the progress bar stays hidden. It then
	 * reloads group info and posts TopicFolderArgs for any EventBus subscriber.
	 */
	@Override
	public void onRefresh() {
		forceRefresh = true;
		loadGroupInfo();
		EventBus.getDefault().post(new TopicFolderArgs());
	}

	/**
	 * Sends the account ids, the group id and the image file (as introduce_imgs) as multipart to
	 * the cover upload URL. handleCoverResult reads the reply.
	 */
	private void uploadCover(String imagePath) {
		getLoaderManager().destroyLoader(LOADER_UPLOAD_IMG);
		progressBar.setVisibility(View.VISIBLE);
		String apiUrl = ApiUrls.getUploadGroupCoverUrl();
		Bundle args = new Bundle();
		args.putString("apiUrl", apiUrl);
		MultipartEntity entity = buildUploadEntity();
		FileBody fileBody = new FileBody(new File(imagePath));
		entity.addPart("introduce_imgs", fileBody);
		getLoaderManager().initLoader(LOADER_UPLOAD_IMG, args,
				new ResourceTopicLoaderCallbacks(entity));
	}

	/**
	 * Identifies the user by uid when one exists, and by puid otherwise. If UTF-8 is reported as
	 * unsupported, the exception is printed and the entity built so far is returned.
	 */
	private MultipartEntity buildUploadEntity() {
		MultipartEntity entity = new MultipartEntity();
		try {
			if (StringUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().getUid())) {
				entity.addPart("puid", new StringBody(AccountManager.getInstance().getCurrentAccount().getPuid(), Charset.forName("UTF-8")));
			} else {
				entity.addPart("uid", new StringBody(AccountManager.getInstance().getCurrentAccount().getUid(), Charset.forName("UTF-8")));
			}

			entity.addPart("circleId", new StringBody(group.getId(),
					Charset.forName("UTF-8")));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * On status 1, reads the chat id, name and logo list from the reply's data object, and posts a
	 * chat card only when the id is not blank. Any other status shows the server message.
	 */
	private void handleGroupChatResult(Result result) {
		if (result.getStatus() == 1) {
			try {
				JSONObject jsonObject = new JSONObject(result.getRawData());
				JSONObject object = jsonObject.optJSONObject("data");
				if (object != null) {
					String groupChatId = object.optString("groupChatId");
					String title = object.optString("groupname");
					JSONArray logo = object.optJSONArray("chatLogo");
					ArrayList<String> logos = new ArrayList<String>();
					if (logo != null) {
						for (int i = 0; logo.length() > i; i++) {
							logos.add(logo.getString(i));
						}
					}

					if (!StringUtils.isBlank(groupChatId)) {
						sendChatAttachment(groupChatId, title, logos);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtils2.show(activity, result.getMessage());
		}
	}

	/**
	 * Posts the new chat as an attachment in the group. A result of 1 reloads the topic list so
	 * the post appears; any other result shows the error message.
	 */
	public void sendChatAttachment(String groupChatId, String title,
			ArrayList<String> logos) {
		AttChatGroup attChatGroup = new AttChatGroup();
		attChatGroup.setGroupId(groupChatId);
		attChatGroup.setListPic(logos);
		attChatGroup.setGroupName(title);
		ArrayList<Attachment> list = new ArrayList<Attachment>();
		list.add(buildAttachment(attChatGroup));
		GroupSender.getInstance().sendAttachments(activity, group,
				AccountManager.getInstance().getCurrentAccount(), list,
				new TaskCallback() {

					@Override
					public void onUpdateProgress(Object param) {

					}

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onPostExecute(Object param) {

						TData data = (TData) param;
						if (data.getResult() == 1) {
							if (listFragment != null) {
								listFragment.loadTopicList();
							}
						} else {
							ToastUtils2.show(activity, data.getErrorMsg());
						}
					}
				});
	}

	/**
	 * Wraps the chat group in a mission-type attachment with atype 37.
	 */
	private Attachment buildAttachment(AttChatGroup attChatGroup) {
		Attachment attachment = new Attachment();
		attachment.setAttachmentType(Attachment.TYPE_MISSION);
		AttMission attMission = new AttMission();
		attMission.setAtype(37);
		attachment.setAtt_mission(attMission);
		attachment.setAtt_chat_group(attChatGroup);
		return attachment;
	}

	/**
	 * On success, replaces the group with the parsed one. A positive local lastUpdateTime
	 * overrides the value in the new group, and a blank GroupAuth is attached when none came back.
	 */
	private void handleGroupInfoResult(Result result) {
		if (result.getStatus() == 1) {
			progressBar.setVisibility(View.GONE);
			long lastUpdateTime = group.getLastUpdateTime();
			group = (Group) result.getData();
			if (lastUpdateTime > 0) {
				group.setLastUpdateTime(lastUpdateTime);
			}
			GroupAuth groupAuth = group.getGroupAuth();
			if (groupAuth == null) {
				groupAuth = new GroupAuth();
				group.setGroupAuth(groupAuth);
			}
			int isShow = group.getIsShow();
			// Runs before forceRefresh is reset; otherwise a pull-to-refresh would also rebuild
			// every tab.
			reloadIfNeeded();
			forceRefresh = false;
			// Members always see the content. Non-members see it unless isShow is 0.
			if (isJoined(group)) {
				showContent(true);
			} else if (isShow == 0) {
				showContent(false);
			} else {
				showContent(true);
			}
			pullToRefresh.onRefreshComplete();
		} else {
			progressBar.setVisibility(View.GONE);
			forceRefresh = false;
			pullToRefresh.onRefreshComplete();
			reloadView.setVisibility(View.VISIBLE);
			reloadView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadGroupInfo();
				}
			});
			ToastUtils2.showError(getActivity(), result.getMessage());
		}
	}

	/**
	 * When the group's isCheck value is 1, the join flow starts with the join dialog message.
	 * Otherwise a confirm dialog offers to join or leave.
	 */
	private void handleJoinError(final String msg) {
		if (isChecked(group)) {
			joinGroup(getString(R.string.join_group_dialog_title_message));
		} else {
			showJoinDialog(msg);
		}
	}

	/**
	 * Hiding the content also hides the pager, tab bar, search bar and divider.
	 */
	private void showContent(boolean isShow) {
		setHeaderVisible(isShow);
		if (isShow) {
			viewPager.setVisibility(View.VISIBLE);
			searchBar.setVisibility(View.VISIBLE);
		} else {
			viewPager.setVisibility(View.GONE);
			tabLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Showing the header redraws it from the group and shows the tab bar only when a material tab
	 * is allowed.
	 */
	private void setHeaderVisible(boolean isShow) {
		if (isShow) {
			refreshHeader();
			if (hasMaterialTab()) {
				tabLayout.setVisibility(View.VISIBLE);
				tabDivider.setVisibility(View.VISIBLE);
			}
		} else {
			searchBar.setVisibility(View.GONE);
			tabDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * Tabs are rebuilt for normal loads but kept during pull-to-refresh, so open pages are not
	 * recreated.
	 */
	private void reloadIfNeeded() {
		if (!forceRefresh) {
			refreshTabs();
		}
	}

	/**
	 * On success the list is normalised to non-null and the progress bar is hidden on the main
	 * thread. On failure the reload view repeats the listing request.
	 */
	private void handleTabResult(Result result) {
		if (result.getStatus() == 1) {
			TabResource res = (TabResource) result.getData();
			if (res.getList() == null) {
				res.setList(new ArrayList<Resource>());
			}
			res.getList();
			handler.post(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
				}
			});
		} else {
			reloadView.setVisibility(View.VISIBLE);
			reloadView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reloadGroupInfo();
				}
			});
			ToastUtils2.showError(getActivity(), result.getMessage());
		}
	}

	/**
	 * Routes returning activities by request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FOLDER) {
			if (resultCode == Activity.RESULT_OK && data != null && data.getExtras().getInt("folderType") != 2) {
				if (listFragment != null) {
					listFragment.loadTopics(true);
				}
			}
		} else if (requestCode == REQUEST_CHAT) {
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = data;
				Bundle bundle = intent.getBundleExtra("data");
				if (bundle == null) {
					return;
				}
				String groupId = bundle.getString("groupChatId");
				if (!StringUtils.isEmpty(groupId)) {
					group.setGroupChatId(groupId);
				}
			}
		} else if (requestCode == 65298) {
			// A positive new topic id clears the group cache and reloads the topic list, unless
			// the screen is finishing.
			long newTopicId = data == null ? 0 : data.getLongExtra("TopicId", 0);
			if (newTopicId > 0) {
				GroupCacheManager.getInstance().clear();
				if (listFragment != null && !isFinishing()) {
					listFragment.loadTopicList();
				}
			}
		} else if ( requestCode == 65026 ) {
			if (data != null) {
				Bundle args = data.getBundleExtra("data");
				if (args != null) {
					Group intentGroup = args.getParcelable("group");
					boolean isQuited = args.getBoolean("isQuit");
					// A quit result finishes the activity. The returned group is still stored, and
					// it is reloaded when dataChanged is set.
					if (isQuited) {
						activity.finish();
					}
					if ( intentGroup != null) {
						group = intentGroup;
						boolean dataChanged = args.getBoolean("dataChanged");
						if (dataChanged) {
							loadGroupInfo();
						}
					}
				}
			}
		} else if (requestCode == REQUEST_NOTICE) {
			if (resultCode == Activity.RESULT_OK && listFragment != null) {
				listFragment.loadTopicList();
			}
		} else if (requestCode == REQUEST_SORT_DIALOG) {
			// Results for activities started by the class picker are handed back to it.
			if (resultCode == Activity.RESULT_OK && classPicker != null) {
				classPicker.handleResult(data);
			}
		}
	}

	/**
	 * Members return at once. Otherwise the join helper runs on this fragment's LoaderManager
	 * under LOADER_JOIN, with join callbacks and an apply dialog anchored to parentView.
	 */
	private void joinGroup(String message) {
		if (group.getStatus_join() == 1) {
			return;
		}
		JoinGroupHelper helper = JoinGroupHelper.create(activity, group, getLoaderManager(), LOADER_JOIN);
		helper.setCallback(new JoinGroupHelper.JoinCallback() {

			@Override
			public void onJoinSuccess() {
				if (isFinishing()) {
					return;
				}
				// Updates the local group without a reload: it marks the user as joined,
				// increments the member count and refreshes the buttons.
				group.setStatus_join(1);
				group.setMem_count(group.getMem_count() + 1);
				refreshButtons();
				if (listFragment != null && listFragment.isAdded()) {
					listFragment.loadTopicList();
				}
				if (!TextUtils.isEmpty(validateMsgId)) {
					EventBus.getDefault().post(new NoteDetailAdapter(validateMsgId, 1));
				}
				// Stores the join time as the group's last update time.
				long lastUpdateTime = System.currentTimeMillis();
				GroupManager.getInstance(activity).saveLastUpdateTime(activity, group.getId(), lastUpdateTime);

				ToastUtils2.show(activity, "欢迎加入" + group.getName() + "小组，快去留下你的足迹吧");
				// Refreshes the shared group list and notifies the two listening screens before
				// showing the content.
				GroupManager.getInstance(activity).loadGroupList(activity, GroupManager.LoadMode.REFRESH);

				broadcastSupermarket();
				broadcastMapWebApp();
				showContent(true);
			}

			@Override
			public void onJoinFailed(String errorMsg) {
				if (StringUtils.isEmpty(errorMsg)) {
					errorMsg = "加入小组失败";
				}
				ToastUtils2.show(activity, errorMsg);
			}

			@Override
			public void onJoinStart() {
				// The join button stays disabled and the progress bar visible until onJoinEnd.
				rightButton2.setEnabled(false);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onJoinEnd() {
				if (isFinishing()) {
					return;
				}
				rightButton2.setEnabled(true);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onJoinResult(TData<String> dataResult) {

			}
		});
		// On apply success, the check flag is cleared on the group passed back, a message is
		// shown, and the activity closes after 3 seconds. onApplyFinished also closes the
		// activity.
		helper.showApplyDialog(parentView, message, new ApplyHelper.Callback() {
			@Override
			public void onApplySuccess(Group group, String message) {
				group.setCheck(0);
				if (StringUtils.isEmpty(message)) {
					message = "您的申请已发送成功";
				}
				EmailToast.show(getContext(), message);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null) {
							getActivity().finish();
						}
					}
				}, 3000);
			}

			@Override
			public void onApplyFailed(String message) {
				if (StringUtils.isEmpty(message)) {
					message = "请求发送失败";
				}
				ToastUtils2.show(activity, message);
			}

			@Override
			public void onApplyStart() {

			}

			@Override
			public void onApplyFinished() {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}

			@Override
			public void onApplyResult(TData<String> dataResult) {
			}
		});
	}

	/**
	 * Sends an implicit broadcast with this action so any receiver registered for it can react to
	 * the join.
	 */
	private void broadcastMapWebApp() {
		Intent intent = new Intent();
		intent.setAction("com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity");
		activity.sendBroadcast(intent);
	}

	private void broadcastSupermarket() {
		Intent intent = new Intent();
		intent.setAction("com.elnoren.mobile.webapp.ui.WebAppGroupSupermaketFragment");
		activity.sendBroadcast(intent);
	}

	/**
	 * Runs on the loader's background thread and parses the raw result into typed data by loader
	 * id before onLoadFinished sees it.
	 */
	private DataLoader.OnCompleteListener dataCompleteListener = new DataLoader.OnCompleteListener() {
		@Override
		public void onCompleteInBackground(Context context, int id, Result result) {
			switch (id) {
				case LOADER_GROUP:
					DataParser.parseObject(context, result, Group.class);
					break;
				case LOADER_TAB:
					DataParser.parseObject(context, result, TabResource.class);
					break;
				case LOADER_STATUS:
					DataParser.parseResultStatus(context, result);
					break;
				case LOADER_UPLOAD_IMG:
					DataParser.parseResultStatus(context, result);
					break;
			}
		}
	};

	/**
	 * Pull-to-refresh is allowed only on the first page while the app bar is fully expanded
	 * (offset 0); in that case the pager's parent is told not to intercept touches. Any collapse,
	 * such as offset -40, or any other page turns pull-to-refresh off and releases the parent.
	 */
	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
		if (viewPager.getCurrentItem() == 0) {
			if (i >= 0) {
				pullToRefresh.setPullToRefreshEnabled(true);
				viewPager.getParent().requestDisallowInterceptTouchEvent(true);
			}
			else{
				pullToRefresh.setPullToRefreshEnabled(false);
				viewPager.getParent().requestDisallowInterceptTouchEvent(false);
			}
		} else
		{
			pullToRefresh.setPullToRefreshEnabled(false);
			viewPager.getParent().requestDisallowInterceptTouchEvent(false);
		}
	}

	/**
	 * One instance per request. The multipart entity is set only for the cover upload.
	 */
	private final class ResourceTopicLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<Result> {
		MultipartEntity entity;

		private ResourceTopicLoaderCallbacks() {

		}

		private ResourceTopicLoaderCallbacks(MultipartEntity entity) {
			this.entity = entity;
		}

		/**
		 * The group, tab and chat loaders build a plain DataLoader, while the upload loader also
		 * carries the multipart entity. An unknown id returns null.
		 */
		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			Loader<Result> loader = null;
			switch (id) {
				case LOADER_GROUP:
				case LOADER_TAB:
				case LOADER_STATUS:
					loader = new DataLoader(getActivity(), args);
					((DataLoader) loader).setOnCompleteListener(dataCompleteListener);
					break;
				case LOADER_UPLOAD_IMG:
					loader = new DataLoader(getActivity(), args, entity);
					((DataLoader) loader).setOnCompleteListener(dataCompleteListener);
					break;
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result result) {
			handleLoadResult(loader, result);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {

		}

		/**
		 * The loader is destroyed as soon as its result arrives, so it is not redelivered and a
		 * later initLoader with the same id starts a new request.
		 */
		public void handleLoadResult(final Loader<Result> loader,
				final Result result) {
			int id = loader.getId();
			getLoaderManager().destroyLoader(id);
			switch (id) {
				case LOADER_GROUP:
					handleGroupInfoResult(result);
					break;
				case LOADER_TAB:
					handleTabResult(result);
					break;
				case LOADER_STATUS:
					handleGroupChatResult(result);
					break;
				case LOADER_UPLOAD_IMG:
					handleCoverResult(result);
					break;
			}
		}
	}

	/**
	 * On success, the reply's data.introduceImgList string is parsed as a JSON list of URLs,
	 * stored on the group and used to redraw the cover. Parse errors are logged. On failure, the
	 * server message is shown, or a default text when it is empty.
	 */
	private void handleCoverResult(Result result) {
		progressBar.setVisibility(View.GONE);
		if (result.getStatus() == 1) {
			try {
				String json = new JSONObject(result.getRawData()).optJSONObject("data").optString("introduceImgList");
				Gson gson = new Gson();
				Type type = new TypeToken<List<String>>(){}.getType();
				List<String> imgs = gson.fromJson(json, type);
				if (imgs != null) {
					group.setIntroduceImgList(imgs);
					refreshCover();
				}
			} catch (Exception e) {
				DownloadLogger.error("ResourceTopicListFragment", Log.getStackTraceString(e));
			}
		} else {
			String errorMessage = result.getMessage();

			if (StringUtils.isEmpty(errorMessage)) {
				errorMessage = "抱歉，小组封面修改失败~~(>_<)~~，请稍后再试";
			}

			ToastUtils2.show(activity, errorMessage);
		}
	}

	/**
	 * Parcelable holder for the resource listing reply. writeToParcel and the Parcel constructor
	 * must keep the same field order: list first, then rootFilesCount.
	 */
	static class TabResource implements Parcelable {

		private List<Resource> list;
		private int rootFilesCount;

		public static final Creator<TabResource> CREATOR = new Creator<TabResource>() {
			@Override
			public TabResource createFromParcel(Parcel source) {
				return readFrom(source);
			}

			@Override
			public TabResource[] newArray(int size) {
				return newArrayOf(size);
			}

			public TabResource readFrom(Parcel source) {
				return new TabResource(source);
			}

			public TabResource[] newArrayOf(int size) {
				return new TabResource[size];
			}
		};

		private TabResource(Parcel in) {
			this.list = in.createTypedArrayList(Resource.CREATOR);
			this.rootFilesCount = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeTypedList(list);
			dest.writeInt(rootFilesCount);
		}

		public List<Resource> getList() {
			return list;
		}

		public void setList(List<Resource> list) {
			this.list = list;
		}

		public int getRootFilesCount() {
			return rootFilesCount;
		}

		public void setRootFilesCount(int rootFilesCount) {
			this.rootFilesCount = rootFilesCount;
		}
	}

	/**
	 * Stores the user's rights once the topic list has loaded them and refreshes the buttons that
	 * depend on them.
	 */
	private TopicListFragment.UserAuthCallback userAuthListener = new TopicListFragment.UserAuthCallback() {
		@Override
		public void onUserAuthLoaded(UserAuth userAuth) {
			if (isFinishing()) {
				return;
			}
			ResourceTopicListFragment.this.userAuth = userAuth;
			refreshButtons();
		}
	};

	/**
	 * Any group error hides the content. Error code -2 also starts the join flow with the server's
	 * message.
	 */
	private TopicListFragment.GroupErrorCallback topicListListener = new TopicListFragment.GroupErrorCallback() {
		@Override
		public void onGroupError(GroupErrorData err) {
			showContent(false);
			if (err.getMsg().getErrorCode() == -2) {
				handleJoinError(err.getErrorMsg());
			}
		}
	};

	/**
	 * Keeps fragments and titles as parallel lists of equal length, with titles used to look pages
	 * up by name.
	 */
	static class TopicPagerAdapter extends FragmentStatePagerAdapter {
		private final List<Fragment> fragments;
		private final List<String> titles;

		private TopicPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments = new ArrayList<Fragment>();
			titles = new ArrayList<String>();
		}

		private void addPage(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		/**
		 * An index past the end is clamped to append. For example, inserting at 3 into two pages
		 * puts the page at index 2.
		 */
		private void insertPage(int index, Fragment fragment, String title) {
			if (index > fragments.size()) {
				index = fragments.size();
			}
			fragments.add(index, fragment);
			titles.add(index, title);
		}

		@Override
		public Fragment getItem(int i) {
			return fragments.get(i);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		/**
		 * Returns the first page with this title, or -1 when there is none.
		 */
		private int indexOfTitle(String title) {
			return titles.indexOf(title);
		}

		/**
		 * POSITION_NONE makes every notifyDataSetChanged, including the one in clearPages, drop
		 * and re-add all pages.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		public void clearPages() {
			fragments.clear();
			titles.clear();
			notifyDataSetChanged();
		}
	}

	private GroupBranchManager.GroupSelectListener groupListListener = new GroupBranchManager.GroupSelectListener() {

		@Override
		public void onGroupsSelected(List<Group> selectedGroups) {
			if (!selectedGroups.isEmpty()) {
				Group selected = selectedGroups.get(0);
				if (selected.getIsFolder() == 1) {
					selected.getId();
				}
			}
		}
	};

	/**
	 * Removes the listeners that onAttach registered and the app bar offset listener before the
	 * base teardown.
	 */
	@Override
	public void onDestroy() {
		TopicManager.getInstance().removeUnreadListener(folderListener);
		GroupBranchManager.getInstance().clearListeners();
		if (appBarLayout != null) {
			appBarLayout.removeOnOffsetChangedListener(this);
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
