/*
 * Shows a student's view of one MOOC course: a header of course actions above an expandable list
 * that switches between a mission list and a chapter catalog. On view creation a catalog loader
 * checks the course status and fetches the clazz-person raw data. That data sets view-only mode
 * and decides whether missions load; a chapter loader then fetches the course detail, and
 * handleCourseResult applies the returned Clazz to the header, buttons and chapter adapter. Most
 * server requests go through the support LoaderManager with fixed ids, each destroyed before a new
 * init and again when its result arrives. Flags shared by callbacks, clicks and lifecycle methods
 * (chapterMode, missionAdapterAttached, refreshPending, firstLoad, viewOnly, reviewable) decide
 * which list and controls are shown.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.content.HttpAsyncLoader;
import com.android.common.utils.CommonUtils;
import com.android.common.utils.DateUtils;
import com.android.common.utils.HttpUtils;
import com.android.common.utils.LogUtils;
import com.elnoren.core.util.WindowTracker;
import com.elnoren.core.widget.TipDialog;
import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerFragment;
import com.elnoren.fanya.common.UrlConfig;
import com.elnoren.fanya.common.VerifyCodeHelper;
import com.elnoren.fanya.common.api.ChapterRemoteApi;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;
import com.elnoren.fanya.common.model.LessonStatus;
import com.elnoren.fanya.common.model.LiveStatus;
import com.elnoren.fanya.common.model.MoocLiveParams;
import com.elnoren.fanya.common.model.NewKnowledge;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.fanya.common.model.StudentMissionData;
import com.elnoren.fanya.common.model.StudentMissionGroup;
import com.elnoren.fanya.flower.ViewMoocPetal;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.clouddisk.CloudVideoObject;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayerManager;
import com.elnoren.mobile.live.LiveStateManager;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.loader.support.DataLoader.OnCompleteListener;
import com.gartetor.loader.support.DataLoader.OnLoadingListener;
import com.gartetor.refresh.PullToRefreshBase;
import com.gartetor.refresh.PullToRefreshBase.Mode;
import com.gartetor.refresh.PullToRefreshExpandableListView;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生端MOOC课程详情页
 */
@Deprecated
public class StudentCourseFragment extends ChildFragment implements OnClickListener,
		ChapterAdapter.ChapterClickListener, ChapterAdapter.ChapterCheckListener,
		MissionAdapter.MissionClickListener {
	/**
	 * Loader ids for the support LoaderManager. loadLessonStatus reuses LOADER_CHAPTER, so
	 * starting either load destroys a running load of the other.
	 */
	private static final int LOADER_CHAPTER = 0x8001;
	private static final int LOADER_REFRESH = 0x8002;
	private static final int LOADER_MISSION_LIST = 0x8003;
	private static final int LOADER_LIVE = 0x8004;
	private static final int LOADER_CHAT = 0x8005;
	/**
	 * Request codes checked in onActivityResult. LOADER_CATALOG and LOADER_VIDEO below are loader
	 * ids, even though they are numbered next to these codes.
	 */
	private static final int REQUEST_KNOWLEDGE_PAGER = 0x8560;
	private static final int REQUEST_SEARCH = 0x8567;
	private static final int LOADER_CATALOG = 0x8568;
	private static final int LOADER_VIDEO = 0x8569;
	/**
	 * Compared with entryMode, which comes from the "from" argument, and also passed as the mode
	 * argument of courseNavigator.openChapter. In this entry mode a preset knowledgeId opens
	 * without lock checks, and a return from the pager calls onBackPressed.
	 */
	public static final int ENTRY_CHAPTER = 2;
	/**
	 * Request code for a knowledge pager that handleCourseResult opens automatically;
	 * onActivityResult finishes the host activity when it returns, whatever the result code.
	 */
	private int finishRequestCode = 111;
	/**
	 * Stays true until handleCourseResult applies a course for the first time. While true it
	 * blocks the status sync in onResume and allows the one-time auto-open of knowledgeId and the
	 * first showChapterList.
	 */
	private boolean firstLoad = true;
	/**
	 * True from onCreateView until showMissionList first runs. While true, showMissionList sets
	 * missionAdapter on the list again, and the mission tab loads missions first when the catalog
	 * is the default view. onResume reloads missions only after it turns false.
	 */
	private boolean missionAdapterAttached = true;
	/**
	 * When true, returning from the pager or a visibility change scrolls to the adapter's current
	 * position if that position is past 5.
	 */
	private boolean autoScrollToChapter = true;
	/**
	 * Image endpoint for the verify-code popup. It is fetched again on every refresh and after
	 * each wrong code.
	 */
	private String verifyCodeUrl = UrlConfig.MOOC1_API_URL + "img/code";

	/**
	 * Host activity captured in onAttach; onCreateView casts it to Activity to finish it when the
	 * clazz is missing.
	 */
	private Context hostContext;
	private View headerView;
	private View videoPlayView;
	private View lineView, reload;
	private View headerBar;
	private ImageView courseImage;
	private TextView openCourseTimeText;
	private TextView courseInfoText, informationText;
	private TextView unreadMessageText;
	private Button btnStudyRecord;
	private LinearLayout reviseLayout, studyCourseLayout;
	private RelativeLayout missionLayout;
	private TextView reviseTipText, discussText, questionText, noticeText, workText, examText, thesisText,
			classmatesText, chatText, datumText;
	private PopupWindow verifyPopup;
	private TextView verifyLoadingText, verifyErrorText;
	private EditText verifyCodeInput;
	private ImageView verifyImage;

	/**
	 * Optional chapter id from the arguments; the first course result that contains it opens that
	 * chapter automatically.
	 */
	private String knowledgeId;
	/**
	 * Set from the mission result when at least one group has missions; this decides whether the
	 * mission list is shown rather than the chapters.
	 */
	private boolean hasActiveMission = false;
	/**
	 * True when the loaded clazz has state 1. It starts the pager in "review" mode (except from
	 * the course list) and skips the delayed course reload after the pager returns.
	 */
	private boolean reviewable = false;
	private TextView tvReview;
	/**
	 * Set by pull-to-refresh and by the mission tab, so that showMissionList sets the mission
	 * adapter again; onResume clears it before its silent reload.
	 */
	private boolean refreshPending = false;
	private RelativeLayout chatLayout;
	/**
	 * Unread chat count from courseNavigator.getStatus; the badge shows only above zero, and
	 * openChat resets it to 0.
	 */
	private int unreadCount = 0;
	/**
	 * True when the clazz-person raw data is "noClazz" or "look". It hides the study-record button
	 * and the mission section and forces the chapter view.
	 */
	private boolean viewOnly = false;
	/**
	 * Last raw clazz-person response. It is passed on as the clazz id for the mission URL and for
	 * ChapterRemoteApi.loadCourseDetail.
	 */
	private String catalogRawData = "";

	private ViewMoocPetal moocFlower;
	private PullToRefreshExpandableListView refreshList;
	private TextView titleText;
	private Button joinButton;
	private View loadingView;
	private View lineMission;
	private TextView tvMission;
	private View lineLesson;
	private TextView tvLesson;
	private ChapterAdapter chapterAdapter;
	private MissionAdapter missionAdapter;
	/**
	 * The same list object is held by missionAdapter, so handleMissionListResult clears and
	 * refills it in place instead of replacing it.
	 */
	private List<StudentMissionData> missionGroups = new ArrayList<StudentMissionData>();
	private Clazz clazz;
	private Course course;
	private TextView tvJobUnfinishCount;
	private RelativeLayout courseTopLayout;
	private RelativeLayout noMissionTipLayout;
	private RelativeLayout noChapterTipLayout;
	private View footerView;
	private View footerBar;
	private TextView tvUnfinishTip;
	private View tvRefreshTip;
	/**
	 * True while the mission tab is selected: the mission tab sets it and the lesson tab clears
	 * it. Mission clicks act only while it is true, chapter long clicks only while it is false,
	 * and mission results redraw the list only while it is true.
	 */
	private boolean chapterMode = true;
	/**
	 * Kept from onMissionClick so that the chat-status and live-status results, which arrive
	 * later, can use this mission's URL, description and name.
	 */
	private StudentMission currentMission;
	public static String currentKnowledgeId;
	/**
	 * In this entry mode openKnowledge always starts the pager in "watch" mode, the mission
	 * section and study actions are hidden, and each course result shows the chapter list.
	 */
	public static final int ENTRY_COURSE_LIST = 3;
	private PageRouter courseNavigator;
	private int entryMode;
	private SearchBar searchBar;
	private View tabMissionContainer;

	/**
	 * The clazz is kept in a field, not in the arguments bundle. onCreateView finishes the
	 * activity when it or its course is null.
	 */
	public void setClazz(Clazz clazz) {
		this.clazz = clazz;
	}

	/**
	 * Creates the fragment and sets its clazz; callers add knowledgeId and "from" through
	 * setArguments separately.
	 */
	public static StudentCourseFragment newInstance(Clazz clazz) {
		StudentCourseFragment fragment = new StudentCourseFragment();
		fragment.setClazz(clazz);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every URL needs the clazz and course ids, so without them the screen shows a toast,
		// finishes the host activity and returns no view.
		if (clazz == null || clazz.course == null) {
			Toast.makeText(hostContext, "未获取到参数", Toast.LENGTH_SHORT).show();
			((Activity) hostContext).finish();
			return null;
		}

		course = clazz.course;
		courseNavigator = PageRouter.getInstance();
		// The unread count is read before the header is built, because initHeaderView calls
		// updateUnreadBadge.
		unreadCount = courseNavigator.getStatus(getActivity(), clazz.chatid);
		Bundle args = getArguments();
		// initHeaderView reads entryMode, so the arguments must be read first. A missing "from"
		// gives 0, which matches neither entry constant.
		if (args != null) {
			knowledgeId = args.getString("knowledgeId");
			entryMode = args.getInt("from", 0);
		}
		View view = inflater.inflate(R.layout.student_course_activity, null);
		// bindListView must run before initHeaderView, because the header is added to refreshList
		// and the list must already be found.
		bindListView(view);
		initHeaderView(inflater);

		footerView = inflater.inflate(R.layout.item_course_detail_chapter_footer, null);
		footerBar = footerView.findViewById(R.id.course_footer);
		tvRefreshTip = footerView.findViewById(R.id.course_refresh_tip);
		// The footer is added before any adapter is set, which older platform versions require for
		// addFooterView.
		refreshList.getRefreshableView().addFooterView(footerView);
		// The mission adapter goes on the list first, empty and backed by the shared missionGroups
		// list, until a result picks the view.
		missionAdapter = new MissionAdapter(missionGroups, getActivity());
		refreshList.getRefreshableView().setAdapter(missionAdapter);
		refreshList.getRefreshableView().setFooterDividersEnabled(false);
		missionAdapter.setClickListener(this);
		courseInfoText.setOnClickListener(this);
		joinButton.setOnClickListener(this);
		discussText.setOnClickListener(this);
		questionText.setOnClickListener(this);
		noticeText.setOnClickListener(this);
		workText.setOnClickListener(this);
		examText.setOnClickListener(this);
		thesisText.setOnClickListener(this);
		classmatesText.setOnClickListener(this);
		informationText.setOnClickListener(this);
		datumText.setOnClickListener(this);
		chatText.setOnClickListener(this);
		tvLesson.setOnClickListener(this);
		// Starts the load chain: catalog, then missions and/or chapters, then handleCourseResult.
		loadCatalog();
		return view;
	}


	private void loadCatalog() {
		if (!isAdded()) {
			return;
		}
		// initLoader reuses a live loader with the same id and ignores new args, so the old one is
		// destroyed to force a fresh request.
		getLoaderManager().destroyLoader(LOADER_CATALOG);
		Bundle args = new Bundle();
		// The URL is built with empty placeholders; CatalogStatusLoadingListener, set in
		// onCreateLoader, fills the raw data itself in the background.
		args.putString("apiUrl", String.format(FanyaUrls.clazzPersonUrlByCourse(), "", "", ""));
		getLoaderManager().initLoader(LOADER_CATALOG, args, new CatalogLoaderCallbacks());
		loadingView.setVisibility(View.VISIBLE);
	}

	private void initHeaderView(LayoutInflater inflater) {
		headerView = inflater.inflate(R.layout.item_course_detail_chapter_header, null);
		videoPlayView = headerView.findViewById(R.id.video_play);
		videoPlayView.setOnClickListener(this);
		missionLayout = (RelativeLayout) headerView.findViewById(R.id.rl_mission);
		tabMissionContainer = headerView.findViewById(R.id.tab_mission);
		tabMissionContainer.setOnClickListener(this);
		headerBar = headerView.findViewById(R.id.header_bar);

		// The header stays invisible until handleCourseResult applies a course and shows it.
		headerView.setVisibility(View.INVISIBLE);
		// 顶部
		courseTopLayout = (RelativeLayout) headerView.findViewById(R.id.course_top);
		tvJobUnfinishCount = (TextView) headerView.findViewById(R.id.tv_job_unfinish_count);
		courseImage = (ImageView) headerView.findViewById(R.id.course_img);
		courseInfoText = (TextView) headerView.findViewById(R.id.course_info);
		// The course-info link in the top area is shown only when the screen was entered from the
		// course list.
		if (entryMode == ENTRY_COURSE_LIST) {
			courseInfoText.setVisibility(View.VISIBLE);
		} else {
			courseInfoText.setVisibility(View.GONE);
		}

		// 中部
		reviseLayout = (LinearLayout) headerView.findViewById(R.id.course_revise);
		studyCourseLayout = (LinearLayout) headerView.findViewById(R.id.study_course);
		reviseTipText = (TextView) headerView.findViewById(R.id.tv_revise_tip);

		reviseLayout.setVisibility(View.GONE);

		discussText = (TextView) headerView.findViewById(R.id.course_discuss_student);
		questionText = (TextView) headerView.findViewById(R.id.course_question);
		noticeText = (TextView) headerView.findViewById(R.id.course_notice_student);
		workText = (TextView) headerView.findViewById(R.id.course_work_student);
		examText = (TextView) headerView.findViewById(R.id.course_exam_student);
		thesisText = (TextView) headerView.findViewById(R.id.course_thesis_student);
		classmatesText = (TextView) headerView.findViewById(R.id.course_classmates);
		chatText = (TextView) headerView.findViewById(R.id.course_chat_student);
		chatLayout = (RelativeLayout) headerView.findViewById(R.id.rl_chat);
		informationText = (TextView) headerView.findViewById(R.id.course_information);
		datumText = (TextView) headerView.findViewById(R.id.course_datum);

		// Notice and classmates entries are hidden here, and no other method in this class shows
		// them again.
		noticeText.setVisibility(View.GONE);
		classmatesText.setVisibility(View.GONE);

		tvMission = (TextView) headerView.findViewById(R.id.tv_mission);
		lineMission = headerView.findViewById(R.id.line_mission);
		tvLesson = (TextView) headerView.findViewById(R.id.tv_lesson);
		lineLesson = headerView.findViewById(R.id.line_lesson);

		noMissionTipLayout = (RelativeLayout) headerView.findViewById(R.id.no_mission_tip);
		noMissionTipLayout.setVisibility(View.GONE);

		noChapterTipLayout = (RelativeLayout) headerView.findViewById(R.id.no_chapter_tip);
		noChapterTipLayout.setVisibility(View.GONE);

		tvUnfinishTip = (TextView) headerView.findViewById(R.id.tv_unfinish_tip);
		tvUnfinishTip.setVisibility(View.GONE);

		unreadMessageText = (TextView) headerView.findViewById(R.id.tv_unread_message);
		updateUnreadBadge();

		lineView = headerView.findViewById(R.id.view_line);
		// 添加顶部搜索栏
		searchBar = new SearchBar(getActivity());
		searchBar.hideContainer();
		searchBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openKnowledgeSearch();

			}
		});
		// The search bar is added before the course header, so it sits above the header in the
		// list.
		refreshList.getRefreshableView().addHeaderView(searchBar);
		refreshList.getRefreshableView().addHeaderView(headerView);

	}

	@SuppressWarnings("deprecation")
	private void bindCourseHeader() {
		// The cover URL asks for a smaller image by replacing "origin" with a size token; a null
		// imageurl stays null.
		String coverUrl = clazz.course.imageurl != null ? clazz.course.imageurl.replace("origin", "270_160c") : null;
		ActivityUtils.loadImage(getActivity(), coverUrl, courseImage, R.drawable.default_course);
		// 判断是否有视频
		if (StringUtils.isEmpty(clazz.course.objectid)) {
			videoPlayView.setVisibility(View.GONE);
		} else {
			videoPlayView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 显示课程目录
	 */
	private void showChapterList() {
		// Switching to chapters shows search, moves the blue highlight and tab underline to the
		// lesson tab, and swaps the list's adapter.
		searchBar.showContainer();
		lineMission.setVisibility(View.GONE);
		lineLesson.setVisibility(View.VISIBLE);
		tvMission.setTextColor(getResources().getColor(com.gartetor.R.color.normal_title_color));
		tvLesson.setTextColor(getResources().getColor(R.color.normal_blue));
		refreshList.getRefreshableView().setAdapter((ExpandableListAdapter) chapterAdapter);
		// Pull-to-refresh is turned off here, because its listener only reloads missions.
		refreshList.setMode(Mode.DISABLED);
		// 顶部工作统计
		if (entryMode == ENTRY_COURSE_LIST) {
			courseTopLayout.setVisibility(View.GONE);
		} else {
			if (clazz.course.unfinishedJobcount == 0) {
				courseTopLayout.setVisibility(View.GONE);
			} else {
				courseTopLayout.setVisibility(View.VISIBLE);
				tvJobUnfinishCount.setText(clazz.course.unfinishedJobcount + "");
			}
		}
		// The adapter is created here only if none exists yet. Each course reload rebuilds it from
		// the new chapter list in refreshChapterAdapter.
		if (chapterAdapter == null) {
			chapterAdapter = new ChapterAdapter(hostContext, buildChapterList(clazz.course.chapterList));
			chapterAdapter.setCheckListener(this);
			chapterAdapter.setLoadingView(loadingView);
		}
		// The bullet format is applied on every show, because handleCourseResult may have replaced
		// the course since the adapter was built.
		chapterAdapter.setBulletFormat(clazz.course.bulletformat);
		if (clazz.course.chapterList.isEmpty()) {
			noChapterTipLayout.setVisibility(View.VISIBLE);
		} else {
			noChapterTipLayout.setVisibility(View.GONE);
		}
		// The refresh tip and the no-mission tip belong to the mission view, so both are hidden
		// here.
		tvRefreshTip.setVisibility(View.GONE);
		chapterAdapter.setClickListener(this);
		noMissionTipLayout.setVisibility(View.GONE);
		footerView.setVisibility(View.VISIBLE);
		chapterAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示任务列表
	 */
	private void showMissionList() {
		searchBar.hideContainer();
		lineMission.setVisibility(View.VISIBLE);
		lineLesson.setVisibility(View.GONE);
		tvMission.setTextColor(getResources().getColor(R.color.normal_blue));
		tvLesson.setTextColor(getResources().getColor(com.gartetor.R.color.normal_title_color));
		// setAdapter runs only on the first show or after a refresh request; otherwise the
		// attached adapter is just notified.
		if (missionAdapterAttached||refreshPending) {
			refreshList.getRefreshableView().setAdapter(missionAdapter);
			missionAdapterAttached = false;
		}
			
		// Pull-to-refresh is on in the mission view; its listener reloads the mission list.
		refreshList.setMode(Mode.PULL_FROM_START);
		// The group click handler always returns true and so consumes the click; together with the
		// expandGroup loop below, every mission group stays open.
		refreshList.getRefreshableView().setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		courseTopLayout.setVisibility(View.GONE);
		if (missionGroups != null) {
			for (int i = 0; i < missionGroups.size(); i++) {
				refreshList.getRefreshableView().expandGroup(i);
			}
		}
		missionAdapter.notifyDataSetChanged();
		footerView.setVisibility(View.VISIBLE);
		// An empty mission list shows the no-mission tip; a non-empty one shows the
		// pull-to-refresh tip instead.
		if (missionGroups == null || missionGroups.size() == 0) {
			noMissionTipLayout.setVisibility(View.VISIBLE);
			tvRefreshTip.setVisibility(View.GONE);
		} else {
			tvRefreshTip.setVisibility(View.VISIBLE);
			noMissionTipLayout.setVisibility(View.GONE);
		}

		noChapterTipLayout.setVisibility(View.GONE);
	}


	private void loadCourseDetail(boolean showPg, String clazzDonei) {
		if (!isAdded()) {
			return;
		}
		// The spinner is shown only on request; pull-to-refresh passes false because the refresh
		// header already shows progress.
		if (showPg) {
			loadingView.setVisibility(View.VISIBLE);
		}
		getLoaderManager().destroyLoader(LOADER_MISSION_LIST);
		Bundle args = new Bundle();
		String puid = AccountManager.getInstance().getAccount().getPuid();
		// The mission URL takes the course id, the given clazz id and the account puid;
		// MissionListCompleteListener parses the reply.
		args.putString("apiUrl", String.format(FanyaUrls.missionListUrl(), clazz.course.id, clazzDonei, puid));
		getLoaderManager().initLoader(LOADER_MISSION_LIST, args, new MissionListLoaderCallbacks());
	}

	private void bindListView(View view) {
		// 开课时间标签
		openCourseTimeText = (TextView) view.findViewById(R.id.open_course_time);
		refreshList = (PullToRefreshExpandableListView) view.findViewById(R.id.listView);
		// The list starts in pull mode; showChapterList disables it and showMissionList enables it
		// again.
		refreshList.setMode(Mode.PULL_FROM_START);
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// A pull sets refreshPending so that showMissionList sets the adapter again,
				// reloads missions without the spinner, and re-reads the unread chat count.
				refreshPending = true;
				loadCourseDetail(false, clazz.id);
				unreadCount = courseNavigator.getStatus(getActivity(), clazz.chatid);
				updateUnreadBadge();
			}
		});
		refreshList.getRefreshableView().setGroupIndicator(null);
		refreshList.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int top = 0;
				View firstView = refreshList.getRefreshableView().getChildAt(0);
				if (firstView != null) {
					top = firstView.getTop();
				}
				if (totalItemCount > visibleItemCount || top < 0) {
					footerBar.setVisibility(View.VISIBLE);
				} else {
					footerBar.setVisibility(View.GONE);
				}
			}
		});
		joinButton = (Button) view.findViewById(R.id.btn_course_join);

		titleText = (TextView) view.findViewById(R.id.title);
		// The title comes from the clazz passed in, before any request finishes.
		titleText.setText(clazz.course.name);
		loadingView = view.findViewById(R.id.pgWait);
		// The spinner, flower, study-record button, join button and review label start hidden;
		// later results turn on the ones that apply.
		loadingView.setVisibility(View.GONE);
		moocFlower = (ViewMoocPetal) view.findViewById(R.id.moocFlower);
		moocFlower.setVisibility(View.GONE);
		btnStudyRecord = (Button) view.findViewById(R.id.btn_study_record);
		btnStudyRecord.setVisibility(View.GONE);
		btnStudyRecord.setOnClickListener(this);
		joinButton.setVisibility(View.GONE);
		reload = view.findViewById(com.gartetor.R.id.reload);
		tvReview = (TextView) view.findViewById(R.id.tvReview);
		tvReview.setVisibility(View.GONE);
	}

	private void updateUnreadBadge() {
		if (unreadCount > 0) {
			unreadMessageText.setVisibility(View.VISIBLE);
		} else {
			unreadMessageText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Records an analytics event each time the activity for this screen is created.
		MobclickAgent.onEvent(hostContext, "openStudentCourse");
	}

	private void loadChapters(boolean refresh) {
		if (!isAdded()) {
			return;
		}
		getLoaderManager().destroyLoader(LOADER_CHAPTER);
		Bundle args = new Bundle();
		args.putString("apiUrl", String.format(FanyaUrls.clazzPersonUrlByCourse(), "", "", ""));
		// The refresh flag goes to RefreshLoadingListener: true runs up to three status-check
		// attempts before loading the detail, false loads the detail once with no status check.
		getLoaderManager().initLoader(LOADER_CHAPTER, args, new ChapterLoaderCallbacks(refresh));
		loadingView.setVisibility(View.VISIBLE);
	}

	private void loadCourseData() {
		if (!isAdded()) {
			return;
		}
		// Reloads course detail through DelayedLoadingListener, which waits 3 seconds first; no
		// spinner is shown, and the result is applied with refresh false.
		getLoaderManager().destroyLoader(LOADER_REFRESH);
		Bundle args = new Bundle();
		args.putString("apiUrl", String.format(FanyaUrls.clazzPersonUrlByCourse(), "", "", ""));
		getLoaderManager().initLoader(LOADER_REFRESH, args, new ReloadLoaderCallbacks());
	}

	@Override
	public void onResume() {
		super.onResume();
		// After the first course has been applied, each resume re-checks the course status in the
		// background; any verify prompt comes back through chatListener.
		if (!firstLoad) {
			syncCourseStatus();
		}
		// Once the mission view has been shown and the mission tab is active, a resume reloads
		// missions silently. refreshPending is cleared so the adapter is not set again.
		if (!missionAdapterAttached&&chapterMode) {
			refreshPending = false;
			loadCourseDetail(false, clazz.id);
		}
	}

	private void syncCourseStatus() {
		new AsyncTask<Object, Void, Object>() {
			@Override
			protected Object doInBackground(Object[] params) {
				return ChapterRemoteApi.checkCourseStatus(hostContext, clazz.course, chatListener);
			}
		}.execute();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Called from background work (AsyncTasks and loader listeners), so it posts to handler before
	 * touching the UI. handler is declared later but is read only when onResult runs.
	 */
	private ChapterRemoteApi.ApiCallback chatListener = new ChapterRemoteApi.ApiCallback() {

		@Override
		public void onResult(final JSONObject result, final boolean validating) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Results that arrive while the activity is finishing are dropped.
					if (ActivityUtils.isFinishing(getActivity())) {
						return;
					}
					VerifyCodeHelper.handleVerifyResult(getActivity(), result, validating);
				}
			});
		}
	};
	/**
	 * Created when the fragment is constructed, so posts run on the thread that built the
	 * fragment.
	 */
	private Handler handler = new Handler();

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("fragment....onDestroy", this.getClass().getName());
	}

	/**
	 * Rebuilds the chapter adapter from the current clazz after handleCourseResult replaces it.
	 * The list is redrawn only if the old adapter was the one attached, so the mission view is not
	 * replaced.
	 */
	private void refreshChapterAdapter() {
		if (clazz == null || clazz.course == null) {
			return;
		}
		ExpandableListView listView = refreshList.getRefreshableView();
		// Checked before the new adapter is created, because afterwards the comparison with the
		// list's adapter would always fail.
		boolean attached = chapterAdapter != null && listView.getExpandableListAdapter() == chapterAdapter;
		chapterAdapter = new ChapterAdapter(hostContext, buildChapterList(clazz.course.chapterList));
		chapterAdapter.setCheckListener(this);
		chapterAdapter.setLoadingView(loadingView);
		chapterAdapter.setClickListener(this);
		chapterAdapter.notifyDataSetChanged();
		if (attached) {
			showChapterList();
		}
	}

	/**
	 * Wraps each Knowledge as a group with an empty child list, for example 3 chapters give 3
	 * groups with no children. A null input gives an empty list.
	 */
	private List<NewKnowledge> buildChapterList(List<Knowledge> knowledgeList) {
		List<NewKnowledge> chapterList = new ArrayList<NewKnowledge>();
		if (knowledgeList != null) {
			for (Knowledge k : knowledgeList) {
				NewKnowledge chapter = new NewKnowledge();
				chapter.setGroup(k);
				chapter.setChildList(new ArrayList<>());
				chapterList.add(chapter);
			}
		}
		return chapterList;
	}

	/**
	 * The REQUEST_CODE_VERIFY result reloads chapters only on RESULT_OK. Any other result code falls through to
	 * the checks below.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VerifyCodeHelper.REQUEST_CODE_VERIFY) {
			Activity activity = (Activity) hostContext;
			if (resultCode == Activity.RESULT_OK) {
				loadChapters(false);
				return;
			}
		}
		// The pager opened automatically from knowledgeId uses this code, so its return closes the
		// whole screen.
		if (requestCode == finishRequestCode) {
			getActivity().finish();
		} else if (requestCode == REQUEST_KNOWLEDGE_PAGER) {
			// In chapter entry mode the return calls onBackPressed, which returns false in this
			// class.
			if (entryMode == ENTRY_CHAPTER) {
				onBackPressed();
			} else {
				if (chapterAdapter != null) {
					// After the pager, the list jumps to the adapter's current position only past
					// 5. For example, position 8 selects row 8, while position 3 leaves the scroll
					// alone.
					if (autoScrollToChapter) {
						int currentPosition = chapterAdapter.getCurrentPosition();
						if(currentPosition>5) {
							refreshList.getRefreshableView().setSelection(currentPosition);
						}
					}
					chapterAdapter.notifyDataSetChanged();
				}
				// For students who can study, are not reviewing and did not come from the course
				// list, the course is reloaded after a 3-second delay to pick up progress.
				if (clazz.course.canStudy) {
					if (reviewable||entryMode == ENTRY_COURSE_LIST) {
						return;
					}
					loadCourseData();
				}
			}
		} else if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
			// The search screen returns a Knowledge, which is opened with the same guards and
			// modes as a tap in the list.
			Knowledge knowledge = (Knowledge) data.getSerializableExtra("knowledge");
			openKnowledge(knowledge);
		}
	}

	private void loadChatInfo(String chatId) {
		if (!isAdded()) {
			return;
		}
		getLoaderManager().destroyLoader(LOADER_CHAT);
		Bundle args = new Bundle();
		// The chat-status URL takes an empty first placeholder and the chat id;
		// StatusCompleteListener turns the reply into an int status.
		args.putString("apiUrl", String.format(FanyaUrls.chatStatusUrl(), "", chatId));
		getLoaderManager().initLoader(LOADER_CHAT, args, new ChatStatusLoaderCallbacks());
		loadingView.setVisibility(View.VISIBLE);
	}

	private void loadLiveInfo(StudentMission mission) {
		if (!isAdded()) {
			return;
		}
		getLoaderManager().destroyLoader(LOADER_LIVE);
		Bundle args = new Bundle();
		Gson gson = GsonProvider.getGson();
		// The mission's description map is round-tripped through JSON into MoocLiveParams, to read
		// the stream name and vdoid for the live-status URL.
		String json = gson.toJson(mission.getDescription());
		gson = GsonProvider.getGson();
		MoocLiveParams moocLiveParams = gson.fromJson(json, MoocLiveParams.class);
		args.putString("apiUrl", FanyaUrls.liveStatusUrl(moocLiveParams.getStreamName(), moocLiveParams.getVdoid()));
		getLoaderManager().initLoader(LOADER_LIVE, args, new LiveLoaderCallbacks());
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.course_info || id == R.id.course_information) {
			String url = null, title = null;
			// Students who can study get the course info page for their clazz; others get the
			// course portal page, which only needs the course id.
			if (clazz.course.canStudy) {
				title = getString(R.string.fanya_course_info);
				url = String.format(FanyaUrls.courseInfoUrl(), clazz.course.id, clazz.id);
			} else {
				url = String.format(FanyaUrls.courseDoorUrl(), clazz.course.id);
				title = "课程门户";
			}
			courseNavigator.openChapter(hostContext, title, ENTRY_CHAPTER, url);
		} else if (id == R.id.btn_course_join) {
			// The join button and the discuss entry open the same course topic list for the
			// clazz's bbsid.
			startActivity(GroupNavigator.createCourseTopicListIntent(getContext(), null, clazz.bbsid, null, course, 0,
					0, course.clazzList));
		} else if (id == R.id.course_discuss_student) {
			startActivity(GroupNavigator.createCourseTopicListIntent(getContext(), null, clazz.bbsid, null, course, 0,
					0, course.clazzList));
		} else if (id == R.id.course_question) {
			String url = String.format(FanyaUrls.questionUrl(), clazz.course.id);
			courseNavigator.openChapter(hostContext, "答疑", ENTRY_CHAPTER, url);
		} else if (id == R.id.course_notice_student) {
			// Opens the home fragment class from courseNavigator with the course id as the
			// "courseId" argument.
			Fragment f = courseNavigator.getHomeFragment();
			Intent intent = new Intent(hostContext, f.getClass());
			Bundle args = new Bundle();
			args.putString("courseId", clazz.course.id);
			FragmentLauncher.startFragment(getContext(), f.getClass(), args);
		} else if (id == R.id.course_work_student) {
			String url = String.format(FanyaUrls.workUrl(), clazz.course.id, clazz.id);
			courseNavigator.openChapter(hostContext, "作业", ENTRY_CHAPTER, url);
		} else if (id == R.id.course_exam_student) {
			String title = getString(R.string.course_exam);
			String url = String.format(FanyaUrls.examUrl(), clazz.course.id, clazz.id);
			courseNavigator.openChapter(hostContext, title, ENTRY_CHAPTER, url);
		} else if (id == R.id.course_datum) {
			String title = getString(R.string.topiclist_item_material);
			String url = FanyaUrls.datumUrl(clazz.course.id, clazz.id);
			courseNavigator.openChapter(hostContext, title, ENTRY_CHAPTER, url);
		} else if (id == R.id.course_chat_student) {
			openChat();
		} else if (id == R.id.course_thesis_student) {
			// The thesis page URL carries the course, clazz, account puid and navigator token.
			String token = courseNavigator.getToken(hostContext);
			String puid = AccountManager.getInstance().getAccount().getPuid();
			String url = String.format(FanyaUrls.thesisUrl(), clazz.course.id, clazz.id, puid, token);
			courseNavigator.openChapter(getContext(), "", ENTRY_CHAPTER, url);
		} else if (id == R.id.course_classmates) {
			String url = FanyaUrls.classmatesUrl(clazz.course.id, clazz.chatid);
			courseNavigator.openChapter(hostContext, "", ENTRY_CHAPTER, url);
		} else if (id == R.id.tab_mission) {
			// The mission tab sets chapterMode and refreshPending. If the catalog is the default
			// view and the mission list has never been shown, missions load first and their result
			// shows the list; otherwise the list is shown at once.
			chapterMode = true;
			refreshPending = true;
			if(course.defaultShowCatalog==1&&missionAdapterAttached) {
				loadCourseDetail(true, clazz.id);
			}
			else {
				showMissionList();
			}
		} else if (id == R.id.tv_lesson) {
			// The lesson tab clears chapterMode, which also stops mission results from switching
			// the view back.
			chapterMode = false;
			showChapterList();
		} else if (id == R.id.btn_study_record) {
			openStudyRecord();
		} else if (id == R.id.video_play) {
			loadVideo();
		}
	}

	/** 视频 */
	private void loadVideo() {
		// Only a loading toast is shown here; CloudVideoCompleteListener fetches the token and
		// video address in the background, and playVideoResult acts on them.
		getLoaderManager().destroyLoader(LOADER_VIDEO);
		Bundle args = new Bundle();
		args.putString("apiUrl", ApiUrls.cloudVideoUrl("", "", course.objectid, ""));
		getLoaderManager().initLoader(LOADER_VIDEO, args, new VideoLoaderCallbacks());
		ToastUtils2.showLoading(getContext(), "正在努力加载中，请稍候...");
	}
	/** 打开知识库 */
	private void openKnowledgeSearch() {
		// The search activity reads the course and clazz from the static CourseClazzHolder, so
		// they are set before starting it.
		CourseClazzHolder.course = course;
		CourseClazzHolder.clazz = clazz;
		Intent intent = new Intent(getActivity(), KnowLedgeSearchActivity.class);
		intent.putExtra("from", 0);
		startActivityForResult(intent, REQUEST_SEARCH);
	}

	private void openChat() {
		// The chat cache for this chat id is cleared and the badge zeroed before the chat opens,
		// so the badge does not show on return.
		courseNavigator.clearCache(getActivity(), clazz.chatid);
		unreadCount = 0;
		updateUnreadBadge();
		courseNavigator.openClazz(hostContext, clazz, false);
	}

	private void openStudyRecord() {
		String url = FanyaUrls.studyRecordUrl(clazz.course.id, clazz.id);
		courseNavigator.openChapter(getActivity(), "", ENTRY_CHAPTER, url);
	}

	private void loadLessonStatus() {
		// Shares LOADER_CHAPTER with loadChapters, so it cancels a chapter load in progress and
		// the other way round.
		getLoaderManager().destroyLoader(LOADER_CHAPTER);
		Bundle args = new Bundle();
		args.putString("apiUrl", String.format(FanyaUrls.lessonStatusUrl(), clazz.chatid));
		getLoaderManager().initLoader(LOADER_CHAPTER, args, new LessonLoaderCallbacks());
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onMissionClick(StudentMission mission) {
		// Fast taps, and taps while the spinner shows a pending load, are dropped.
		if (CommonUtils.isFastClick())
			return;
		if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
			return;
		}
		if (chapterMode) {
			currentMission = mission;
			ActiveUrlLoader activeLoader = new ActiveUrlLoader(hostContext);
			// Each mission with an id is reported through ActiveUrlLoader, whatever its type; its
			// onResult body is empty, so the reply is not used.
			if (!StringUtils.isEmpty(mission.getId())) {
				activeLoader.execute(new String[] { mission.getId() });
			}
			// 直播类型
			if (mission.getActiveType() == 17) {
				loadLiveInfo(mission);
			} else if (mission.getActiveType() == 5) {
				// The extraInfo JSON gives groupId and topicId. A missing topicId becomes an empty
				// string, so Integer.valueOf throws and the catch only logs it.
				try {
					String content = mission.getExtraInfo();
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObject = new JSONObject(content);
						String groupId = jsonObject.optString("groupId");
						String topicId = jsonObject.optString("topicId");
						courseNavigator.openGroupTopic(hostContext, "", groupId, Integer.valueOf(topicId));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (mission.getActiveType() == 27) {
				try {
					String content = mission.getExtraInfo();
					JSONObject jsonObject = new JSONObject(content);
					String chatId = jsonObject.optString("chatId");
					// With status 1 the chat status is checked first and handleChatResult picks
					// the page; otherwise the mission URL opens directly.
					if (mission.getStatus() == 1) {
						loadChatInfo(chatId);
					} else {
						courseNavigator.openChapter(hostContext, "", ENTRY_CHAPTER, mission.getUrl());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (mission.getActiveType() == 31) {
				try {
					String content = mission.getExtraInfo();
					JSONObject jsonObject = new JSONObject(content);
					// The chapter id from "zjid" goes into KnowledgePagerFragment.lastKnowledgeId
					// before the pager starts, the same way openKnowledge passes a chapter.
					String zjId = jsonObject.optString("zjid");
					KnowledgePagerFragment.lastKnowledgeId = zjId;
					Intent intent = new Intent(hostContext, KnowledgePagerActivity.class);
					intent.putExtra("from", "student");
					intent.putExtra("comes", 2);
					startActivityForResult(intent, REQUEST_KNOWLEDGE_PAGER);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (mission.getActiveType() == 34) {
				// A non-empty extraInfo is shown as a message; an empty one does nothing.
				String content = mission.getExtraInfo();
				if (!StringUtils.isEmpty(content)) {
					courseNavigator.showMessage(hostContext, content);
				}
			} else if (mission.getActiveType() == 30) {
				// Appends a from=1 parameter to the mission URL before opening it.
				String url = mission.getUrl() + "&from=1";
				courseNavigator.openChapter(hostContext, "", ENTRY_CHAPTER, url);
			} else {
				// Missions of any other type open their URL with mode 1 instead of ENTRY_CHAPTER.
				String url = mission.getUrl();
				courseNavigator.openChapter(hostContext, "", 1, url);
			}
		}
	}
	
	@Override
	public void onKnowledgeClick(Knowledge k, int position) {
		openKnowledge(k);
	}

	private void openKnowledge(Knowledge k) {
		// The holder is updated before the guards, so even a dropped tap changes the shared course
		// and clazz.
		CourseClazzHolder.course = course;
		CourseClazzHolder.clazz = clazz;
		if (CommonUtils.isFastClick())
			return;
		if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
			return;
		}
		if (k == null || k.layer == 1 || k.getShowStatus() == KnowledgeShowStatus.CAN_NOT_LOOK) {// 不允许显示的章节、节
			return;
		}
		// Locked chapters show why: "close" and "time" give their own prompts (the latter with the
		// begin time), and any other status gives the task prompt.
		if (k.getShowStatus() == KnowledgeShowStatus.LOCK) {
			String prompt = "";
			if ("close".equals(k.status)) {
				prompt = hostContext.getString(R.string.knowledge_is_close);
			} else if ("time".equals(k.status)) {
				prompt = hostContext.getString(R.string.knowledge_is_time) + DateUtils.getDateTimeStr(k.begintime);
			} else {
				prompt = hostContext.getString(R.string.knowledge_is_task);
			}
			AlertDialog alertDialog = new AlertDialog.Builder(hostContext).setTitle("提示").setMessage(prompt)
					.setPositiveButton(getString(R.string.comment_ok), null).show();
			WindowTracker.getInstance().trackDialog(alertDialog);
			return;
		}
		// The pager gets the chosen chapter through this static field, not through the intent.
		KnowledgePagerFragment.lastKnowledgeId = k.id;
		// Mode table: a visitor gets "review" only when reviewable and not from the course list,
		// otherwise "watch". A student gets "review" under the same condition, "watch" from the
		// course list, and "student" otherwise.
		if (!clazz.course.canStudy) {// 以观摩者身份访问
			if(entryMode==ENTRY_COURSE_LIST||!reviewable) {
				Intent intent = new Intent(hostContext, KnowledgePagerActivity.class);
				intent.putExtra("from", "watch");
				startActivityForResult(intent, REQUEST_KNOWLEDGE_PAGER);
			}
			else {
				Intent intent = new Intent(hostContext, KnowledgePagerActivity.class);
				intent.putExtra("from", "review");
				startActivityForResult(intent, REQUEST_KNOWLEDGE_PAGER);
			}
		} else {// 以学生身份访问
			if (reviewable&&entryMode!=ENTRY_COURSE_LIST) {
				Intent intent = new Intent(hostContext, KnowledgePagerActivity.class);
				intent.putExtra("from", "review");
				startActivityForResult(intent, REQUEST_KNOWLEDGE_PAGER);
			} else if (entryMode == ENTRY_COURSE_LIST) {
				Intent intent = new Intent(hostContext, KnowledgePagerActivity.class);
				intent.putExtra("from", "watch");
				startActivityForResult(intent, REQUEST_KNOWLEDGE_PAGER);
			} else {
				Intent intent = new Intent(hostContext, KnowledgePagerActivity.class);
				intent.putExtra("from", "student");
				startActivityForResult(intent, REQUEST_KNOWLEDGE_PAGER);
			}
		}
	}

	@Override
	public boolean onKnowledgeLongClick(Knowledge k, int position) {
		// Long clicks act only outside the mission tab, and only on non-layer-1 chapters that may
		// be viewed.
		if (k == null || k.layer == 1 || k.getShowStatus() == KnowledgeShowStatus.CAN_NOT_LOOK
				|| chapterMode) {// 不允许显示的章节、节
			return false;
		}
		// The verify popup opens only for the item right after the adapter's current position, for
		// example position 5 when the current one is 4. Any other allowed item just consumes the
		// long click.
		if (position == (chapterAdapter.getCurrentPosition() + 1)) {
			showCheckPopup(k);
		}
		return true;
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		// Runs when the fragment becomes visible and also when it is hidden: it may scroll,
		// redraws the chapters and starts the delayed course reload each time.
		if (autoScrollToChapter) {
			int currentPosition = chapterAdapter.getCurrentPosition();
			if(currentPosition>5) {
				refreshList.getRefreshableView().setSelection(currentPosition);
			}
		}
		chapterAdapter.notifyDataSetChanged();
		loadCourseData();
	}

	@Override
	public void showCheckPopup(final Knowledge k) {
		// The popup fills the screen and is focusable, so the soft keyboard resizes it. Tapping
		// the root area hides the keyboard and dismisses it.
		View popupView = LayoutInflater.from(hostContext).inflate(R.layout.pw_chapter_check, null);
		verifyPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		verifyPopup.setAnimationStyle(R.style.popup_window);
		verifyPopup.setBackgroundDrawable(new ColorDrawable(hostContext.getResources().getColor(
				android.R.color.transparent)));
		verifyPopup.setFocusable(true);
		verifyPopup.setOutsideTouchable(true);
		verifyPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		verifyPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		LinearLayout root = (LinearLayout) popupView.findViewById(R.id.dismissVerify);
		verifyCodeInput = (EditText) popupView.findViewById(R.id.verify_code);
		verifyLoadingText = (TextView) popupView.findViewById(R.id.tv_tip);
		verifyLoadingText.setVisibility(View.GONE);

		verifyErrorText = (TextView) popupView.findViewById(R.id.verify_tip);
		verifyErrorText.setVisibility(View.GONE);

		TextView refreshCodeText = (TextView) popupView.findViewById(R.id.tv_refresh);
		verifyImage = (ImageView) popupView.findViewById(R.id.iv_verify);
		refreshCodeText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The refresh link fetches a new image; loadVerifyImage also clears the typed
				// code.
				loadVerifyImage(verifyCodeUrl);
			}
		});
		Button checkButton = (Button) popupView.findViewById(R.id.check);

		root.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideKeyboard(verifyCodeInput);
				verifyPopup.dismiss();
			}
		});

		checkButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A blank code shows an error without a request; otherwise the code and the
				// chapter id go to the server.
				String code = verifyCodeInput.getText().toString();
				if (StringUtils.isBlank(code)) {
					verifyErrorText.setVisibility(View.VISIBLE);
					verifyErrorText.setText("请输入验证码");
				} else {
					// 服务器验证
					submitVerifyCode(code, k.id);
				}
			}
		});
		// The first image is requested before the popup shows; WindowTracker then tracks the
		// popup.
		loadVerifyImage(verifyCodeUrl);
		verifyPopup.showAtLocation((View) popupView.findViewById(R.id.exam_parent), Gravity.CENTER, 0, 0);
		WindowTracker.getInstance().trackPopup(verifyPopup);
	}

	private void loadVerifyImage(final String url) {
		// Each load hides the old image, shows the loading text and clears the input, so a stale
		// code is never submitted with a new image.
		verifyImage.setVisibility(View.GONE);
		verifyLoadingText.setVisibility(View.VISIBLE);
		verifyLoadingText.setText("图片加载中。。。");
		verifyCodeInput.setText("");
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap image = null;
				byte[] data = null;
				try {
					// The image is fetched as bytes in the background; a network error or
					// undecodable bytes give a null bitmap, which shows the failure text.
					data = NetworkUtils.getBytes(url, true);
				} catch (Exception e) {
					e.printStackTrace();
					return image;
				}
				if (data != null) {
					image = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
				return image;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					verifyImage.setVisibility(View.VISIBLE);
					verifyLoadingText.setVisibility(View.GONE);
					verifyImage.setImageBitmap(result);
				} else {
					verifyImage.setVisibility(View.GONE);
					verifyLoadingText.setVisibility(View.VISIBLE);
					verifyLoadingText.setText("图片获取失败，\n请稍后再试");
				}
			}
		}.execute();
	}

	private void submitVerifyCode(String code, String koId) {
		loadingView.setVisibility(View.VISIBLE);
		AsyncTask<String, Void, String> worker = new AsyncTask<String, Void, String>() {
			// Set only when the request or JSON parsing throws, so onPostExecute can tell a
			// network failure from a wrong code.
			private boolean failed;

			@Override
			protected String doInBackground(String... params) {
				String url = FanyaUrls.verifyCodeCheckUrl(params[0], params[1], params[2], params[3]);
				try {
					JSONObject json = new JSONObject(NetworkUtils.getString(url));
					// When handleVerify returns true the task returns null with failed unset, so
					// onPostExecute takes its last branch.
					boolean validate = ChapterRemoteApi.handleVerify(json, hostContext, chatListener);
					if (validate) {
						return null;
					}
					return json.optString("status");
				} catch (Exception e) {
					e.printStackTrace();
					failed = true;
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				loadingView.setVisibility(View.GONE);
				// Only the status string "success" closes the popup and reloads the chapters. A
				// wrong code shows an error and fetches a new image, which also clears the input.
				// A request failure only shows an error.
				if ("success".equals(result)) {
					hideKeyboard(verifyCodeInput);
					verifyPopup.dismiss();
					loadChapters(false);
				} else if (failed) {
					verifyErrorText.setText("连接服务器失败，请稍后重试");
					verifyErrorText.setVisibility(View.VISIBLE);
				} else {
					verifyErrorText.setText("验证码错误");
					verifyErrorText.setVisibility(View.VISIBLE);
					loadVerifyImage(verifyCodeUrl);
				}
			}
		};
		String puid = AccountManager.getInstance().getAccount().getPuid();
		// The argument order matches verifyCodeCheckUrl: chat id, chapter id, code, puid.
		worker.execute(clazz.chatid, koId, code, puid);
	}

	private void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) hostContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void updateMoocFlower() {
		// Does nothing without a clazz id. The flower view is hidden unless the course's
		// classscore is 1; nothing in this class shows it.
		if (StringUtils.isEmpty(clazz.id)) {
			return;
		}
		if (clazz.course.classscore != 1) {
			moocFlower.setVisibility(View.GONE);
			if (!isAdded()) {
				return;
			}
		}
	}

	private class VideoLoaderCallbacks implements LoaderCallbacks<Result> {
		@Override
		public void onLoadFinished(Loader<Result> loader, Result data) {
			handleVideoResult(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			// Only LOADER_VIDEO builds a loader; any other id returns null.
			Loader<Result> loader = null;
			switch (id) {
			case LOADER_VIDEO:
				loader = new DataLoader(getActivity(), args);
				((DataLoader) loader).setOnCompleteListener(new CloudVideoCompleteListener());
				break;
			default:
				break;
			}
			return loader;
		}

		public void handleVideoResult(Loader<Result> loader, Result result) {
			int loaderId = loader.getId();
			// The loader is destroyed before playing, so the next tap on the video button starts a
			// new request.
			getLoaderManager().destroyLoader(loaderId);
			switch (loaderId) {
			case LOADER_VIDEO:
				playVideoResult(result);
				break;
			default:
				break;
			}
		}
	}

	private class CloudVideoCompleteListener implements OnCompleteListener {
		@Override
		public void onCompleteInBackground(Context context, int id, Result result) {
			switch (id) {
			case LOADER_VIDEO:
				fetchVideoResult(result);
				break;
			default:
				break;
			}
		}
	}

	/** 视频 */
	private void fetchVideoResult(Result result) {
		try {
			// Two requests in the background: a cloud token first, then the video address for the
			// account's puid, the objectid and that token. A false token result leaves the Result
			// untouched, and exceptions are only logged.
			if (course == null) {
				return;
			}
			String objectid = course.objectid;
			// 获取视频token
			if (!StringUtils.isEmpty(objectid)) {
				JSONObject object;
				String jsontr = NetworkUtils.getString(ApiUrls.cloudTokenUrl());
				object = new JSONObject(jsontr);
				if (object.optBoolean("result")) {
					String _token = object.optString("_token");
					String ctresult = NetworkUtils.getString(ApiUrls.cloudVideoUrl(
							AccountManager.getInstance().getAccount().getPuid(), "", objectid, _token));
					parseVideoResult(result, ctresult);
				}
			} else {
				// Without an objectid the result gets status 0 and a message, and playVideoResult
				// shows its error.
				result.setStatus(0);
				result.setMessage("暂时无法播放，请稍后再试….");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseVideoResult(Result result, String ctresult) throws JSONException {
		JSONObject object = new JSONObject(ctresult);
		boolean success = object.optBoolean("result");
		// On failure only the server's msg is set and the status is left as it was; on success
		// status becomes 1 and the "data" object is parsed into a CloudVideoObject.
		if (!success) {
			result.setMessage(object.optString("msg"));
			return;
		}
		if (success) {
			result.setStatus(1);
			object = object.optJSONObject("data");
			if (object != null) {
				Gson gson = GsonProvider.getGson();
				CloudVideoObject videoObject = gson.fromJson(object.toString(), CloudVideoObject.class);
				result.setData(videoObject);
			}
		} else {
			result.setStatus(0);
		}
	}

	private void playVideoResult(Result result) {
		if (result.getStatus() == 1) {
			CloudVideoObject videoObj = (CloudVideoObject) result.getData();
			Intent intent = new Intent(getContext(), ExtendPlayerActivity.class);

			String vedioPath = "";
			// The HD address is preferred and the SD one used when HD is blank; a missing object
			// or two blank addresses show an error instead of starting the player.
			if (videoObj != null) {
				vedioPath = videoObj.getHd();
				if (StringUtils.isBlank(vedioPath)) {
					vedioPath = videoObj.getSd();
				}
			}
			if (StringUtils.isBlank(vedioPath)) {
				ToastUtils2.showError(getContext(), "获取视屏播放地址出错！");
				return;
			}
			VideoItem videoItem = buildVideoItem(vedioPath);
			Bundle bundle = new Bundle();
			bundle.putParcelable("videoItem", videoItem);
			bundle.putBoolean("videoCompleteExist", true);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			ToastUtils2.showError(getContext(), "获取视屏播放地址出错！");
		}
	}

	/**
	 * Wraps the chosen address in a single clarity entry labelled HD, even when it came from the
	 * SD field.
	 */
	private VideoItem buildVideoItem(String vedioPath) {
		VideoItem videoItem = new VideoItem();
		VideoAddress address = new VideoAddress();
		List<ClarityItem> mCarityList = new ArrayList<ClarityItem>();
		ClarityItem mClarityItem = new ClarityItem();
		mClarityItem.setType("HD");
		mClarityItem.setUrl(vedioPath);
		mClarityItem.setClarityString(getString(R.string.clarity_HD));
		mCarityList.add(mClarityItem);
		address.setCarityList(mCarityList);
		videoItem.setAddress(address);
		videoItem.setName("");
		return videoItem;
	}

	private class CatalogLoaderCallbacks implements LoaderCallbacks<Result> {
		@Override
		public void onLoadFinished(Loader<Result> loader, Result data) {
			handleCatalogResult(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader loader = new DataLoader(hostContext, args);
			loader.setOnLoadingListener(new CatalogStatusLoadingListener());
			return loader;
		}

		/**
		 * Non-empty raw data sets viewOnly and picks the first view. A default catalog or
		 * view-only mode goes straight to chapters; otherwise missions load with the raw data as
		 * the clazz id. Chapters load in both cases, so the two loaders may run at the same time.
		 */
		public void handleCatalogResult(Loader<Result> loader, Result result) {
			getLoaderManager().destroyLoader(LOADER_CATALOG);
			if (result != null && !StringUtils.isEmpty(result.getRawData())) {
				String rawData = result.getRawData();
				catalogRawData = rawData;
				if (StringUtils.isEqual("noClazz", rawData) || "look".equals(rawData)) {// 以查看者身份查看
					viewOnly = true;
				} else {
					viewOnly = false;
				}
			
				if ((course.defaultShowCatalog == 1) || viewOnly) {// 显示章节目录
					chapterMode = false;
					searchBar.showContainer();
				} else {// 任务列表
					loadCourseDetail(true, catalogRawData);// clazzId
				}
				loadChapters(true);
			} else {
				// Empty or missing raw data shows the reload button, which restarts the whole
				// chain from the catalog.
				loadingView.setVisibility(View.GONE);
				reload.setVisibility(View.VISIBLE);
				reload.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						reload.setVisibility(View.GONE);
						loadCatalog();
					}
				});
			}
		}

	}
	private class CatalogStatusLoadingListener implements OnLoadingListener {
		@Override
		public void onLoadingInBackground(DataLoader loader, Result result) {
			Result status = new Result();
			int tryCount = 0;
			// Up to three attempts, but only an exception leads to a retry. For example, two
			// failures then a non-"1" status load the raw data on the third attempt; three
			// failures leave the raw data empty.
			while (tryCount < 3) {
				try {
					Map<String, String> validateStaus = ChapterRemoteApi.checkCourseStatus(hostContext, clazz.course,
							chatListener);
					// A result of "1" from the status check is passed back as a nested Result with
					// status 0, and no raw data is set. handleCatalogResult then shows the reload
					// button, because it needs non-empty raw data.
					if (StringUtils.isEqual(validateStaus.get("result"), "1")) {
						status.setData(validateStaus);
						status.setStatus(0);
						result.setData(status);
						break;
					} else {
						result.setRawData(ChapterRemoteApi.loadClazzPerson(hostContext, clazz.id, clazz.course.id,
								chatListener));
					}
					break;
				} catch (Exception e) {
					LogUtils.e("updateStatus error!", e);
				}
				tryCount++;
			}
		}
	}

	private class ChapterLoaderCallbacks implements LoaderCallbacks<Result> {
		private boolean refreshFlag;

		public ChapterLoaderCallbacks(boolean refresh) {
			refreshFlag = refresh;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result data) {
			handleChapterResult(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader loader = new DataLoader(hostContext, args);
			loader.setOnLoadingListener(new RefreshLoadingListener(refreshFlag));
			return loader;
		}

		/**
		 * Ends the pull refresh, updates viewOnly from the raw data and forces the chapter view
		 * when view-only, then hands the nested result to handleCourseResult.
		 */
		public void handleChapterResult(Loader<Result> loader, Result result) {
			getLoaderManager().destroyLoader(LOADER_CHAPTER);
			refreshList.onRefreshComplete();
			if (result != null && !StringUtils.isEmpty(result.getRawData())) {
				String rawData = result.getRawData();
				if (StringUtils.isEqual("noClazz", rawData) || "look".equals(rawData)) {// 以查看者身份查看
					viewOnly = true;
					if (viewOnly) {
						chapterMode = false;
					}
				} else {
					viewOnly = false;
				}

			}
			handleCourseResult(result, refreshFlag);
		}

	}

	private class RefreshLoadingListener implements OnLoadingListener {
		private boolean refreshFlag;

		public RefreshLoadingListener(boolean refresh) {
			refreshFlag = refresh;
		}

		@Override
		public void onLoadingInBackground(DataLoader loader, Result result) {
			Result status = new Result();
			// Only a refresh load checks the course status first, with the same three-attempt
			// retry on exceptions as the catalog check.
			if (refreshFlag) {
				int tryCount = 0;
				while (tryCount < 3) {
					try {
						Map<String, String> validateStatus = ChapterRemoteApi.checkCourseStatus(hostContext,
								clazz.course, chatListener);
						// When the status check returns "1", the nested Result has status 0 and
						// map data, so handleCourseResult shows the reload button instead of
						// applying it.
						if (StringUtils.isEqual(validateStatus.get("result"), "1")) {
							status.setData(validateStatus);
							status.setStatus(0);
							result.setData(status);
							break;
						} else {
							status = ChapterRemoteApi.loadCourseDetail(hostContext, clazz, catalogRawData,
									chatListener);
							result.setData(status);
						}
						break;
					} catch (Exception e) {
						LogUtils.e("updateStatus error!", e);
					}
					tryCount++;
				}
			} else {
				// Without refresh there is one attempt; on an exception the data stays null and
				// handleCourseResult shows the reload button.
				try {
					result.setData(ChapterRemoteApi.loadCourseDetail(hostContext, clazz, catalogRawData, chatListener));
				} catch (Exception e) {
					LogUtils.e("updateStatus error!", e);
				}
			}
		}
	}

	private class MissionListLoaderCallbacks implements LoaderCallbacks<Result> {
		@Override
		public void onLoadFinished(Loader<Result> loader, Result data) {
			handleMissionListResult(loader, data);
		}
		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader loader = new DataLoader(hostContext, args);
			loader.setOnCompleteListener(new MissionListCompleteListener());
			return loader;
		}

		public void handleMissionListResult(Loader<Result> loader, Result result) {
			// Clears the pull refresh and the spinner before anything else, so a failed parse
			// still frees the list.
			refreshList.onRefreshComplete();
			loadingView.setVisibility(View.GONE);
			getLoaderManager().destroyLoader(loader.getId());
			// missionGroups is refilled even outside the mission tab, so a later showMissionList
			// has data. A failed parse leaves null data and an empty list.
			if (clazz.course != null) {
				List<StudentMissionData> data = (List<StudentMissionData>) result.getData();
				missionGroups.clear();
				if (data != null && data.size() != 0) {
					missionGroups.addAll(data);
				}
				// The counts and view switching below run only while the mission tab is active.
				if(!chapterMode)	return;
				if (missionGroups == null || missionGroups.size() == 0) {
					hasActiveMission = false;
					tvUnfinishTip.setVisibility(View.GONE);
				} else {
					// groupCount counts groups that have any mission; count counts missions whose
					// isLook is not 1. For example, group A with isLook 1 and 0 and an empty group
					// B give groupCount 1 and count 1, so the tip reads "1".
					int groupCount = 0;
					int count = 0;
					for (StudentMissionData ma : missionGroups) {
						if (ma.getChildList() != null && !ma.getChildList().isEmpty()) {
							groupCount++;
						}
						for (StudentMission m : ma.getChildList()) {
							if (m.getIsLook() != 1) {
								count++;
								continue;
							}
						}
					}
					if (groupCount > 0) {
						hasActiveMission = true;
					} else {
						hasActiveMission = false;
					}
					if ("0".equals(count + "")) {
						tvUnfinishTip.setVisibility(View.GONE);
					} else {
						tvUnfinishTip.setVisibility(View.VISIBLE);
						tvUnfinishTip.setText(count + "");
					}
				}
			}
		
			// Active missions, outside course-list entry, show the mission list. Otherwise a
			// non-default catalog switches to the chapter view when chapters exist, and a default
			// catalog still shows the (possibly empty) mission list.
			if (chapterMode) {
				if (hasActiveMission&&entryMode!=ENTRY_COURSE_LIST) {
					showMissionList();
				} else {
					if(course.defaultShowCatalog!=1) {
						chapterMode = false;
						if (clazz.course.chapterList != null && clazz.course.chapterList.size() > 0) {
							showChapterList();
						}
					}
					else {
						showMissionList();
					}
				}
			}
		}
	}

	private class MissionListCompleteListener implements OnCompleteListener {
		@Override
		public void onCompleteInBackground(Context context, int id, Result result) {
			// Runs in the background: with status 1 it parses activeList into missions and the
			// optional groupList into groups, then joins them. Any other status is stored without
			// data, and parse errors leave the status unset.
			String rawData = result.getRawData();
			if (StringUtils.isBlank(rawData)) {
				return;
			}
			try {
				JSONObject data = new JSONObject(rawData);
				int status = data.optInt("status");
				if (status == 1) {
					JSONArray activeList = data.optJSONArray("activeList");
					JSONArray groupList = data.optJSONArray("groupList");
					Gson gson = GsonProvider.getGson();
					List<StudentMission> missions = new ArrayList<StudentMission>();
					List<StudentMissionGroup> groups = new ArrayList<StudentMissionGroup>();
					for (int i = 0; i < activeList.length(); i++) {
						JSONObject activeObj = activeList.optJSONObject(i);
						StudentMission mission = gson.fromJson(activeObj.toString(), StudentMission.class);
						missions.add(mission);
					}
					if (groupList != null) {
						for (int i = 0; i < groupList.length(); i++) {
							JSONObject groupObj = groupList.optJSONObject(i);
							gson = GsonProvider.getGson();
							StudentMissionGroup group = gson.fromJson(groupObj.toString(), StudentMissionGroup.class);
							groups.add(group);
						}
					}
					List<StudentMissionData> ml = groupMissions(missions, groups);
					result.setStatus(status);
					result.setData(ml);
				} else {
					result.setStatus(status);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class ReloadLoaderCallbacks implements LoaderCallbacks<Result> {
		@Override
		public void onLoadFinished(Loader<Result> loader, Result data) {
			handleReloadResult(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader loader = new DataLoader(hostContext, args);
			loader.setOnLoadingListener(new DelayedLoadingListener());
			return loader;
		}

		public void handleReloadResult(Loader<Result> loader, Result result) {

			// A delayed reload is applied without the refresh flag, so an inner status of 0 shows
			// the reload button.
			getLoaderManager().destroyLoader(LOADER_REFRESH);
			loadingView.setVisibility(View.GONE);
			handleCourseResult(result, false);
		}
	}

	private class DelayedLoadingListener implements OnLoadingListener {
		@Override
		public void onLoadingInBackground(DataLoader loader, Result result) {
			try {
				// Waits 3 seconds on the loader's background thread before reloading; an
				// interrupted sleep just goes on to the request.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			result.setData(ChapterRemoteApi.reloadCourseDetail(hostContext, clazz, chatListener));
		}
	}

	/**
	 * Applies a course-detail result to the header and lists. A null data payload, or a
	 * non-refresh result whose inner status is 0, shows the reload button instead. With refresh
	 * set, the inner result is applied even when its status is 0, as long as it carries a Clazz.
	 */
	private void handleCourseResult(Result result, boolean refresh) {
		if (!isAdded()) {
			return;
		}
		if (result.getData() != null) {
			Result<Map<String, Object>> data = (Result<Map<String, Object>>) result.getData();
			if ((refresh || data.getStatus() != 0) && data.getData() instanceof Clazz) {
				loadingView.setVisibility(View.GONE);
				reload.setVisibility(View.GONE);
				clazz = (Clazz) data.getData();
				// The new course object would lose the defaultShowCatalog value from the first
				// catalog decision, so that value is carried over.
				int showCatlog = course.defaultShowCatalog;
				course = clazz.course;
				course.defaultShowCatalog = showCatlog;
				// The static holder is updated so that the search and pager screens see the newly
				// loaded clazz and course.
				CourseClazzHolder.clazz = clazz;
				CourseClazzHolder.course = course;
				bindCourseHeader();
				studyCourseLayout.setVisibility(View.VISIBLE);
				if (clazz.isthirdaq == 1) {
					questionText.setVisibility(View.VISIBLE);
				} else {
					questionText.setVisibility(View.GONE);
				}
				// Work, exam and thesis entries are hidden on every applied result; question,
				// datum and discuss follow their clazz flags.
				workText.setVisibility(View.GONE);
				examText.setVisibility(View.GONE);
				thesisText.setVisibility(View.GONE);
				if (clazz.information == 1) {
					datumText.setVisibility(View.VISIBLE);
				} else {
					datumText.setVisibility(View.GONE);
				}
				if (clazz.discuss == 1) {
					discussText.setVisibility(View.VISIBLE);
				} else {
					discussText.setVisibility(View.GONE);
				}
				// A clazz state of 1 makes the course reviewable; the review label shows unless
				// entered from the course list.
				if (clazz != null && clazz.state == 1) {
					reviewable = true;
					if (entryMode == ENTRY_COURSE_LIST) {
						tvReview.setVisibility(View.GONE);
					} else {
						tvReview.setVisibility(View.VISIBLE);
					}
				} else {
					tvReview.setVisibility(View.GONE);
					reviewable = false;
				}
				// The chapter adapter is rebuilt here, after the clazz has been replaced, so that
				// it uses the new chapter list.
				refreshChapterAdapter();
				if (clazz.course.canStudy) {// 学生信息
					if (StringUtils.isEmpty(clazz.chatid)) {
						chatLayout.setVisibility(View.GONE);
					} else {
						chatLayout.setVisibility(View.VISIBLE);
					}
					// A course that has not started shows its begin date in place of the
					// information entry.
					if (clazz.isstart) {
						informationText.setVisibility(View.VISIBLE);
						openCourseTimeText.setVisibility(View.GONE);
					} else {
						openCourseTimeText.setVisibility(View.VISIBLE);
						openCourseTimeText.setText("等待开课  " + "开课时间：" + DateUtils.getDateTimeStr(clazz.begindate));
					}
					updateMoocFlower();
					if (entryMode == ENTRY_COURSE_LIST) {
						studyCourseLayout.setVisibility(View.GONE);
					} else {
						studyCourseLayout.setVisibility(View.VISIBLE);
					}
				} else {// 访问者信息
					studyCourseLayout.setVisibility(View.GONE);
					openCourseTimeText.setVisibility(View.GONE);
					// 顶部工作统计
					if (clazz.course.unfinishedJobcount == 0) {
						courseTopLayout.setVisibility(View.GONE);
					} else {
						courseTopLayout.setVisibility(View.VISIBLE);
						tvJobUnfinishCount.setText(clazz.course.unfinishedJobcount + "");
					}
					noMissionTipLayout.setVisibility(View.GONE);
					footerView.setVisibility(View.VISIBLE);
				}
				// Runs only on the first applied result. It matches knowledgeId against the
				// top-level chapters and opens the pager with finishRequestCode, so returning from
				// it closes the screen.
				if (!StringUtils.isEmpty(knowledgeId) && firstLoad) {
					for (Knowledge k : clazz.course.chapterList) {
						if (knowledgeId.equals(k.id)) {
							KnowledgePagerFragment.lastKnowledgeId = k.id;
							// In chapter entry mode only layer-1 items are skipped; lock and
							// visibility checks are not applied, and "comes" carries the entry
							// mode.
							if (ENTRY_CHAPTER == entryMode) {
								if (k == null || k.layer == 1) {// 不允许显示的章节、节
									break;
								}
								if (!clazz.course.canStudy) {// 以观摩者身份访问
									Intent intent = new Intent(hostContext, KnowledgePagerActivity.class);
									intent.putExtra("from", "watch");
									intent.putExtra("comes", entryMode);
									startActivityForResult(intent, finishRequestCode);
								} else {// 以学生身份访问
									Intent intent = new Intent(hostContext, KnowledgePagerActivity.class);
									intent.putExtra("from", "student");
									intent.putExtra("comes", entryMode);
									startActivityForResult(intent, finishRequestCode);
								}
							} else {
								if (k == null || k.layer == 1
										|| k.getShowStatus() == KnowledgeShowStatus.CAN_NOT_LOOK) {// 不允许显示的章节、节
									break;
								}
								if (k.getShowStatus() == KnowledgeShowStatus.LOCK) {
									String prompt = "";
									if ("close".equals(k.status)) {
										prompt = hostContext.getString(R.string.knowledge_is_close);
									} else if ("time".equals(k.status)) {
										prompt = hostContext.getString(R.string.knowledge_is_time)
												+ DateUtils.getDateTimeStr(k.begintime);
									} else {
										prompt = hostContext.getString(R.string.knowledge_is_task);
									}
									AlertDialog alertDialog = new AlertDialog.Builder(hostContext).setTitle("提示")
											.setMessage(prompt)
											.setPositiveButton(getString(R.string.comment_ok), null).show();
									WindowTracker.getInstance().trackDialog(alertDialog);
									break;
								}
								if (!clazz.course.canStudy) {// 以观摩者身份访问
									Intent intent = new Intent(hostContext, KnowledgePagerActivity.class);
									intent.putExtra("from", "watch");
									startActivityForResult(intent, finishRequestCode);
								} else {// 以学生身份访问
									Intent intent = new Intent(hostContext, KnowledgePagerActivity.class);
									intent.putExtra("from", "student");
									startActivityForResult(intent, finishRequestCode);
								}
							}
						}
					}
				}
				// The chapter list is shown on the first result when not in the mission tab, and
				// on every result when entered from the course list.
				if ((!chapterMode&&firstLoad)||entryMode==ENTRY_COURSE_LIST) {
					showChapterList();
				}
				firstLoad = false;
				headerBar.setVisibility(View.VISIBLE);
				if (viewOnly) {
					btnStudyRecord.setVisibility(View.GONE);
				} else {
					btnStudyRecord.setVisibility(View.VISIBLE);
				}
				if (entryMode == ENTRY_COURSE_LIST || viewOnly) {
					missionLayout.setVisibility(View.GONE);
				} else {
					missionLayout.setVisibility(View.VISIBLE);
				}
				headerView.setVisibility(View.VISIBLE);
			} else {
				// A rejected result shows the reload button and a toast: the server message if
				// there is one, otherwise the code and status from the data map.
				showReloadButton();
				String content = data.getMessage();
				if (content != null) {
					ToastUtils2.showText(hostContext, content);
				} else {
					Map<String, Object> map = data.getData();
					if (map != null) {
						String status = (String) map.get("status");
						String code = (String) map.get("code");
						ToastUtils2.showError(hostContext, "连接服务器失败，请稍后重试(" + code + "-" + status + ")");
					}
				}
			}
		} else {
			showReloadButton();
		}
	}

	private void showReloadButton() {
		reload.setVisibility(View.VISIBLE);
		reload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This reload retries only the chapter load, not the catalog step.
				loadChapters(false);
			}
		});
	}

	/**
	 * Builds one entry per group with the missions whose groupId equals that group's id; missions
	 * with no matching group are dropped. When there are no missions at all, no groups are
	 * returned, even empty ones.
	 */
	private List<StudentMissionData> groupMissions(List<StudentMission> childList, List<StudentMissionGroup> groupList) {
		List<StudentMissionData> ma = new ArrayList<StudentMissionData>();
		if (childList != null && childList.size() > 0) {
			for (StudentMissionGroup group : groupList) {
				StudentMissionData m = new StudentMissionData();
				m.setGroup(group);
				List<StudentMission> ms = new ArrayList<StudentMission>();
				for (StudentMission child : childList) {
					if (group.getId() == child.getGroupId()) {
						ms.add(child);
					}
				}
				m.setChildList(ms);
				ma.add(m);
			}
		}
		return ma;
	}

	private class StatusCompleteListener implements OnCompleteListener {
		@Override
		public void onCompleteInBackground(Context context, int id, Result result) {
			try {
				String rawData = result.getRawData();
				// Empty raw data gives status 0, which handleChatResult ignores. Otherwise status
				// becomes 1 and the data is the server's "status" int, 0 when absent.
				if (StringUtils.isEmpty(rawData)) {
					result.setStatus(0);
					return;
				} else {
					JSONObject data = new JSONObject(rawData);
					int status = data.optInt("status");
					result.setStatus(1);
					result.setData(status);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class ChatStatusLoaderCallbacks implements LoaderCallbacks<Result> {
		@Override
		public void onLoadFinished(Loader<Result> loader, Result data) {
			handleChatResult(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader loader = new DataLoader(hostContext, args);
			loader.setOnCompleteListener(new StatusCompleteListener());
			return loader;
		}

		public void handleChatResult(Loader<Result> loader, Result result) {
			getLoaderManager().destroyLoader(loader.getId());
			loadingView.setVisibility(View.GONE);
			if (result.getStatus() == 1) {
				int status = (Integer) result.getData();
				// A server status of 1 opens the clazz chat; any other value opens the mission's
				// own URL.
				if (status != 1) {
					courseNavigator.openChapter(hostContext, "", ENTRY_CHAPTER, currentMission.getUrl());
				} else {
					courseNavigator.openClazz(hostContext, clazz, true);
				}
			}
		}
	}

	private class LiveStatusCompleteListener implements OnCompleteListener {
		@Override
		public void onCompleteInBackground(Context context, int id, Result result) {
			String rawData = result.getRawData();
			// Blank raw data leaves the status unset, so handleLiveResult does nothing.
			if (StringUtils.isBlank(rawData)) {
				return;
			}
			Gson gson;
			gson = GsonProvider.getGson();
			LiveStatus liveStatus = gson.fromJson(rawData, LiveStatus.class);
			result.setData(liveStatus);
			result.setStatus(1);
		}
	}

	private class LiveLoaderCallbacks implements LoaderCallbacks<Result> {
		@Override
		public void onLoadFinished(Loader<Result> loader, Result data) {
			handleLiveResult(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader loader = new DataLoader(hostContext, args);
			loader.setOnCompleteListener(new LiveStatusCompleteListener());
			return loader;
		}

		public void handleLiveResult(Loader<Result> loader, Result result) {
			getLoaderManager().destroyLoader(loader.getId());
			loadingView.setVisibility(View.GONE);
			if (result.getStatus() == 1) {
				LiveStatus liveStatus = (LiveStatus) result.getData();
				HashMap description = currentMission.getDescription();
				Gson gson = GsonProvider.getGson();
				final String json = gson.toJson(description);
				// With livestatus 4, an ifreview of 1 only shows a tip. Otherwise, unless another
				// live is running, a confirm dialog opens the lesson with status 4.
				if (liveStatus.getLivestatus() == 4) {
					if (liveStatus.getIfreview() == 1) {
						TipDialog tipDialog = new TipDialog(hostContext);
						tipDialog.setTipMessage("此直播不支持回看").setPositive("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						tipDialog.show();
					} else {
						if (LiveStateManager.isLiveRunning()) {
							LiveStateManager.showRunningTip(hostContext);
						} else {
							TipDialog tipDialog = new TipDialog(hostContext);
							tipDialog.setTipMessage(hostContext.getString(R.string.live_reply))
									.setPositive("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// 回放
									courseNavigator.openLesson(getActivity(), json, 4, currentMission.getNameTwo());
								}
							}).setNegative("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							tipDialog.show();
						}
					}
				} else {
					// If a live is already running and its running type is 1, the same stream
					// shows a tip and a different one is switched into the floating player; for
					// any other running type only the running tip shows.
					if (LiveStateManager.isLiveRunning()) {
						if (LiveStateManager.getRunningType() == 1) {
							if (json == null) {
								return;
							}
							Gson gson2 = GsonProvider.getGson();
							LiveParams liveParams = gson2.fromJson(json, LiveParams.class);
							if (liveParams.equals(LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
								TipDialog tipDialog = new TipDialog(getContext());
								tipDialog.setTipMessage("此直播正在观看").setPositive("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								tipDialog.show();
								return;
							}
							try {
								LivePlayerManager.getInstance().getFloatView().switchLive(liveParams, currentMission.getNameTwo());
							} catch (LiveException e) {
								Log.e("live_tag", Log.getStackTraceString(e));
							}
						} else {
							LiveStateManager.showRunningTip(hostContext);
						}
					} else {
						// With no live running, the lesson opens with the server's live status and
						// the mission's description JSON.
						courseNavigator.openLesson(getActivity(), json, liveStatus.getLivestatus(),
								currentMission.getNameTwo());
					}
				}
			}
		}
	}

	public class ActiveUrlLoader extends HttpAsyncLoader {

		public ActiveUrlLoader(Context context) {
			super(context);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestUrl((String[]) params);
		}

		@Override
		protected void loadSuccess(Object result) {
			onResult((String) result);
		}

		/**
		 * Sends a GET with the mission id and the account puid; the reply string goes to onResult.
		 */
		protected String requestUrl(String... params) {
			String puid = AccountManager.getInstance().getAccount().getPuid();
			return HttpUtils.httpGet(String.format(FanyaUrls.missionVisitUrl(), params[0], puid), null);
		}

		protected void onResult(String url) {

		}
	}

	private final class LessonLoaderCallbacks implements LoaderCallbacks<Result> {
		@Override
		public void onLoadFinished(Loader<Result> loader, Result data) {
			handleLessonResult(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}

		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			DataLoader loader = new DataLoader(hostContext, args);
			loader.setOnLoadingListener(new ChatIdLoadingListener());
			return loader;
		}

		/**
		 * A lesson with result 1 and status 0 opens a web page built from ctId, the token and the
		 * chat id, with the chat, clazz and course ids as JSON extras. Any other lesson opens the
		 * clazz chat, and a null item does nothing.
		 */
		public void handleLessonResult(Loader<Result> loader, Result result) {
			loadingView.setVisibility(View.GONE);
			LessonStatus item = (LessonStatus) result.getData();
			getLoaderManager().destroyLoader(loader.getId());
			if (item != null) {
				if (item.result == 1 && item.status == 0) {
					try {
						JSONObject rect = new JSONObject();
						rect.put("chatId", clazz.chatid);
						rect.put("clazzId", clazz.id);
						rect.put("courseId", clazz.course.id);

						String token = courseNavigator.getToken(hostContext);
						String url = String.format(FanyaUrls.lessonUrl(), item.ctId, token, clazz.chatid);
						courseNavigator.openWebPage(hostContext, "", url, rect.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					courseNavigator.openClazz(hostContext, clazz, true);
				}
			}
		}
	}

	public class ChatIdLoadingListener implements OnLoadingListener {
		@Override
		public void onLoadingInBackground(DataLoader loader, Result result) {
			// Fetches the lesson status for the clazz's chat id on the loader's background thread.
			result.setData(ChapterRemoteApi.getLessonStatus(hostContext, clazz.chatid));
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

}
