/*
 * Builds and drives the "my" tab: a profile header with avatar, name, flower statistics and
 * points, plus menu rows and grid tiles that each open another screen. onAttach sets up the
 * loaders and EventBus registration, onCreateView binds views and menus, and onActivityCreated
 * adds the account callbacks and starts the first data loads. Most taps pass through
 * AccountManager.runAfterLogin, so the target screen opens from a DismissCallback once the login
 * gate is passed. Account callbacks, visibility changes and EventBus events all call
 * refreshAccountInfo and reload flowers and points, so those methods must stay safe to run
 * repeatedly.
 */
package com.elnoren.mobile.main.branch;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.bookshelf.BookShelf;
import com.elnoren.library.log.CLog;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.util.PhotoUrlUtils;
import com.elnoren.mobile.login.ui.InviteQrDialog;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.main.Model.BackTopEvent;
import com.elnoren.mobile.main.WalletLauncher;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.resource.CourseNavigator;
import com.elnoren.mobile.resource.FolderFragment;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.ResourceRecordFragment;
import com.elnoren.mobile.resource.flower.FlowerRepository;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.study.event.ServiceConfigChangedEvent;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.CompletionCallback;
import com.elnoren.study.account.DismissCallback;
import com.elnoren.study.account.EmptyAccountStateListener;
import com.elnoren.study.account.StatusCallback;
import com.gartetor.AppConfig;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Fragment for the personal center tab; one click handler, onClick, serves the menu rows, the
 * header, the QR icon and the points label by comparing the clicked view with each field.
 */
@NBSInstrumented
public class PersonCenterFragment extends ChildFragment implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult when the profile screen is opened, so its
     * result can be told apart from other launches.
     */
    public static final int REQUEST_PROFILE_EDIT = 61185;
    protected LoaderManager loaderManager;
    private UserProfileLoader profileLoader;
    /**
     * Cached profile, null until a ProfileCallback receives a non-null profile; the QR dialog, the
     * profile screen extra and the settings invite code all read it.
     */
    private UserProfile userProfile;
    private Activity activity;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView unreadCountView;
    private ImageView qrCodeView;
    private RelativeLayout purseLayout;
    private RelativeLayout resourceLayout;
    private RelativeLayout createSubjectLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout moreLayout;
    private RelativeLayout interactToolLayout;
    private RelativeLayout learnRecordLayout;
    private RelativeLayout moreToolLayout;
    private RelativeLayout scheduleLayout;
    private RelativeLayout videoMeetingLayout;
    private RelativeLayout gridItem1Layout;
    private RelativeLayout gridItem2Layout;
    private RelativeLayout gridItem3Layout;
    /**
     * Created on first use in showProfileDialog and reused afterwards, so repeated taps update one
     * dialog instead of stacking new ones.
     */
    private InviteQrDialog profileDialog;
    private RelativeLayout headerLayout;
    private GradationScrollView scrollView;
    private RelativeLayout topBar;
    private TextView titleView;
    private RelativeLayout subscribeLayout;
    private RelativeLayout groupLayout;
    private RelativeLayout courseLayout;
    /**
     * Scroll distance over which the top bar fades in; it starts at 90dp and initScrollListeners
     * replaces it with the measured header height.
     */
    private int topBarHeight;
    private FlowerRepository flowerManager;
    private StatisUserDataView statisView;
    private RelativeLayout noteLayout;
    private RelativeLayout createToolLayout;
    private RelativeLayout commonToolLayout;
    private RelativeLayout cloudLayout;
    private TextView scoreView;

    public static PersonCenterFragment newInstance() {
        return new PersonCenterFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        // The activity, loader manager, repositories and EventBus registration are set up here,
        // before any view exists, because the view setup and click paths read these fields.
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        profileLoader = new UserProfileLoader();
        flowerManager = FlowerRepository.getInstance();
        // At density 3, 90dp becomes 270px, the fade distance used until the header is measured.
        topBarHeight = DensityUtils.dp2px(activity, 90);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_person_center_new, null);
        // initViews must run before the view is returned, since initMenus writes into the rows it
        // finds and refreshAccountInfo sets the name and avatar at once.
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        headerLayout = rootView.findViewById(R.id.rlTop);
        avatarView = rootView.findViewById(R.id.ivPhoto);
        nameView = rootView.findViewById(R.id.tvName);
        statisView = rootView.findViewById(R.id.statisView);
        qrCodeView = rootView.findViewById(R.id.ivQRCode);
        subscribeLayout = rootView.findViewById(R.id.mySubscrip);
        groupLayout = rootView.findViewById(R.id.myGroup);
        purseLayout = rootView.findViewById(R.id.myPurse);
        learnRecordLayout = rootView.findViewById(R.id.learnRecord);
        createSubjectLayout = rootView.findViewById(R.id.createSubject);
        cloudLayout = rootView.findViewById(R.id.yunPan);

        settingLayout = rootView.findViewById(R.id.setting);
        interactToolLayout = rootView.findViewById(R.id.interactTool);
        scrollView = rootView.findViewById(R.id.svContent);
        topBar = rootView.findViewById(R.id.topBar);
        titleView = topBar.findViewById(R.id.tvTitle);
        // The left button is hidden because this tab is a root screen with nothing to go back to.
        topBar.findViewById(R.id.btnLeft).setVisibility(View.GONE);

        videoMeetingLayout = rootView.findViewById(R.id.videoMeeting);
        moreLayout = rootView.findViewById(R.id.more);
        scheduleLayout = rootView.findViewById(R.id.mySchedule);
        createToolLayout = rootView.findViewById(R.id.createTool);
        noteLayout = rootView.findViewById(R.id.note);
        commonToolLayout = rootView.findViewById(R.id.commonTool);
        courseLayout = rootView.findViewById(R.id.myCourse);

        titleView.setText(R.string.tab_my);

        gridItem1Layout = rootView.findViewById(R.id.rlGridItem1);
        gridItem2Layout = rootView.findViewById(R.id.rlGridItem2);
        gridItem3Layout = rootView.findViewById(R.id.rlGridItem3);

        scoreView = rootView.findViewById(R.id.tvScore);
        // The points label is clickable; onClick opens scoreUrl, which stays empty until loadScore
        // succeeds.
        scoreView.setOnClickListener(this);

        // Order matters: initMenus reads the header and row fields found above and would hit null
        // views if it ran first.
        initMenus();
        initGridItems();
    }

    private void initMenus() {
        // Called again from onUpdateConfig, so every step here has to tolerate running more than
        // once on the same views.
        refreshAccountInfo();
        initScheduleItem();

        // The last argument sets the row's divider visibility; rows passed GONE draw no separator
        // line under them.
        setupMenuItem(courseLayout, R.drawable.ic_my_course,
                getString(R.string.mine_course), null, View.VISIBLE);
        setupMenuItem(subscribeLayout, R.drawable.ic_my_subscrip,
                getString(R.string.mine_title), null, View.VISIBLE);

        // The group row is shown and gets its click listener only on the true branch; otherwise it
        // is hidden and setupMenuItem is never called for it.
        if (AppConfig.E) {
            groupLayout.setVisibility(View.VISIBLE);
            setupMenuItem(groupLayout, R.drawable.ic_my_group,
                    getString(R.string.mine_group), null, View.VISIBLE);
        } else {
            groupLayout.setVisibility(View.GONE);
        }

        setupMenuItem(cloudLayout, R.drawable.ic_my_yunpan,
                getString(R.string.mine_header_clond), null, View.GONE);
        setupMenuItem(learnRecordLayout, R.drawable.ic_my_learnrecord,
                getString(R.string.mine_learnrecod), null, View.GONE);
        setupMenuItem(noteLayout, R.drawable.ic_my_note,
                getString(R.string.mine_title_booknote), null, View.VISIBLE);
        setupMenuItem(settingLayout, R.drawable.ic_my_setting,
                getString(R.string.setting), null, View.GONE);

        // These rows are not set up through setupMenuItem, so they keep the icon and text from the
        // layout and only receive the shared click listener here.
        for (View row : new View[] {purseLayout, createSubjectLayout, interactToolLayout, videoMeetingLayout, moreLayout, createToolLayout, commonToolLayout}) row.setOnClickListener(this);
        qrCodeView.setOnClickListener(this);
        headerLayout.setOnClickListener(this);
    }

    /**
     * The three grid tiles duplicate the course, group and subscription rows; each uses its own
     * anonymous listener and calls the same open methods as onClick, without its fast-click check.
     */
    private void initGridItems() {
        ImageView icon1 = gridItem1Layout.findViewById(R.id.ivItem1);
        TextView title1 = gridItem1Layout.findViewById(R.id.tvItem1);
        icon1.setImageResource(R.drawable.ic_my_course);
        title1.setText(R.string.mine_course);
        gridItem1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tile listener wraps its action in the instrumentation enter and exit calls,
                // as the shared onClick does.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openCourse();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        ImageView icon2 = gridItem2Layout.findViewById(R.id.ivItem2);
        TextView title2 = gridItem2Layout.findViewById(R.id.tvItem2);
        icon2.setImageResource(R.drawable.ic_my_group);
        title2.setText(R.string.mine_group);
        gridItem2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openGroup();
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        ImageView icon3 = gridItem3Layout.findViewById(R.id.ivItem3);
        TextView title3 = gridItem3Layout.findViewById(R.id.tvItem3);
        icon3.setImageResource(R.drawable.ic_my_subscrip);
        title3.setText(R.string.mine_title);
        gridItem3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openResourceActivity();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Fills a shared row layout: the icon is always set, while the title and arrow text are
     * changed only when non-empty, so null leaves the layout's default text.
     */
    private void setupMenuItem(RelativeLayout layout, int tagId, String title, String arrowText, int lineVisibility) {
        ImageView tagView = layout.findViewById(R.id.ivTag);
        TextView titleView = layout.findViewById(R.id.tvTitle);
        TextView arrowView = layout.findViewById(R.id.tvArrow);
        View lineView = layout.findViewById(R.id.vLine);
        tagView.setImageResource(tagId);

        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!StringUtils.isEmpty(arrowText)) {
            arrowView.setText(arrowText);
        }

        lineView.setVisibility(lineVisibility);
        // Every row set up here reports to onClick, which finds the action by comparing the view
        // with the fields.
        layout.setOnClickListener(this);
    }

    private void refreshAccountInfo() {

        // Both are hidden first so a logged-out state never shows a stale QR icon or points label
        // from an earlier login.
        qrCodeView.setVisibility(View.GONE);
        scoreView.setVisibility(View.GONE);
        if (!AccountManager.getInstance().isNotLoggedIn()) {
            // The account's name and picture come from AccountManager on every call instead of
            // being cached, so a new login shows up on the next refresh.
            nameView.setText(AccountManager.getInstance().getAccount().getName());
            loadAvatar(AccountManager.getInstance().getAccount().getPic());
            if (!AccountManager.getInstance().isNotLoggedIn()) {
                scoreView.setVisibility(View.VISIBLE);
            }
        } else {
            nameView.setText(R.string.unlogin);
            // An empty path makes loadAvatar fall back to the default head portrait.
            loadAvatar("");
        }
    }

    protected void loadAvatar(String avatarPath) {
        // Null, empty and whitespace-only paths all show the default portrait without any network
        // load.
        if (avatarPath == null || avatarPath.trim().equals("")) {
            avatarView.setImageResource(R.drawable.icon_user_head_portrait);
        } else {
            String url;
            // Paths on the photo host are rewritten by PhotoUrlUtils into a medium-size URL; any
            // other path is used as given.
            if (avatarPath.contains("photo.app.example")) {
                url = PhotoUrlUtils.getMediumUrl(activity, avatarPath);
            } else {
                url = avatarPath + "";
            }
            // The default portrait is also passed as the placeholder for ActivityUtils.loadImage,
            // so the view shows it until the image arrives.
            ActivityUtils.loadImage(activity, url, avatarView, R.drawable.icon_user_head_portrait);
        }
    }

    private void initScrollListeners() {
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every global layout pass, so the fade distance follows the header's
                // current height.
                topBarHeight = headerLayout.getHeight();
            }
        });
        scrollView.setScrollViewListener(new GradationScrollView.ScrollListener() {
            @Override
            public void onScroll(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Alpha rises linearly with scroll offset: with topBarHeight 300px, y = 150 gives
                // 0.5 and y = 300 gives 1; offsets at or below 0 keep the bar transparent and
                // offsets past the header keep it opaque.
                if (y <= 0) {
                    topBar.setAlpha(0);
                } else if (y > 0 && y <= topBarHeight) {
                    float alpha = (y / (float) topBarHeight);
                    topBar.setAlpha(alpha);
                } else {
                    topBar.setAlpha(1);
                }
            }
        });
    }

    private void initScheduleItem() {
        ImageView tagView = scheduleLayout.findViewById(R.id.ivTag);
        TextView titleView = scheduleLayout.findViewById(R.id.tvTitle);
        // The badge view is stored in a field because refreshScheduleBadge updates it on every
        // resume.
        unreadCountView = scheduleLayout.findViewById(R.id.tvUnreadCount);
        tagView.setImageResource(0);
        titleView.setText(R.string.mine_schedule);

        tagView.setImageResource(R.drawable.ic_my_schedule);
        scheduleLayout.setOnClickListener(this);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both callbacks are keyed by this fragment, which is how onDestroyView removes them
        // again.
        AccountManager.getInstance().addStatusCallback(this, accountListener);
        AccountManager.getInstance().addCompletionCallback(this, statusListener);

        // Flowers and points are fetched only for a logged-in account; a later login triggers them
        // through accountListener.
        if (!AccountManager.getInstance().isNotLoggedIn()) {
            loadFlowerData();
            loadScore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on each resume so the badge reflects schedules changed on other screens.
        refreshScheduleBadge();
    }

    private void refreshScheduleBadge() {
        int scheduleCount = ScheduleHelper.getScheduleCount(getContext());
        // A count of 3 shows "3"; zero or a negative count hides the badge.
        if (scheduleCount > 0) {
            unreadCountView.setText("" + scheduleCount);
            unreadCountView.setVisibility(View.VISIBLE);
        } else {
            unreadCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Taps within 500 ms of the previous one are dropped; the exit call is still needed on
        // this early return to pair the enter call above.
        if (CommonUtils.isFastClick(500)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (v == headerLayout) {
            openPersonProfile();
        } else if (v == qrCodeView) {
            showProfileDialog();
        } else if (v == purseLayout) {
            openMainPage();
        } else if (v == resourceLayout) {
            openResourceTool();
        } else if (v == createSubjectLayout) {
            openResourceToolbar();
        } else if (v == cloudLayout) {
            openCloudDisk();
        } else if (v == settingLayout) {
            openSettings();
        } else if (v == interactToolLayout) {
            openWebPage(ApiUrls.toolsInteractUrl(), getString(R.string.mine_teachtool));
        } else if (v == learnRecordLayout) {
            openUrl(ApiUrls.app1IndexUrl());
        } else if (v == moreToolLayout) {
            openGroupTool();
        } else if (v == videoMeetingLayout) {
            openUrl(ApiUrls.meetUrl());
        } else if (v == moreLayout) {
            openUrl(ApiUrls.toolsMoreUrl());
        } else if (v == scheduleLayout) {
            openSchedule();
        } else if (v == createToolLayout) {
            openWebPage(ApiUrls.toolsCreativeUrl(), getString(R.string.mine_createTool));
        } else if (v == commonToolLayout) {
            openWebPage(ApiUrls.toolsMoreV2Url(), getString(R.string.mine_common_tool));
        } else if (v == noteLayout) {
            openNote();
        } else if (v == subscribeLayout) {
            openResourceActivity();
        } else if (v == groupLayout) {
            openGroup();
        } else if (v == courseLayout) {
            openCourse();
        } else if (v == scoreView) {
            // Uses whatever scoreUrl holds at tap time, the empty string until loadScore has
            // succeeded.
            openUrl(scoreUrl);
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    private void showProfileDialog() {
        // When no profile is cached, the loader is started with ProfileCallback(true), whose
        // success path calls this method again, so the dialog opens after the fetch.
        AccountManager.getInstance().runAfterLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                if (userProfile == null) {
                    profileLoader.loadUserProfile(activity, loaderManager, new ProfileCallback(true));
                    return;
                }
                if (profileDialog == null) {
                    profileDialog = new InviteQrDialog(activity);
                }
                profileDialog.setUserProfile(userProfile);
                // The profile is refreshed on an open dialog, but show is skipped so it is not
                // shown twice.
                if (!profileDialog.isShowing()) {
                    profileDialog.show();
                }
            }
        });
    }


    private void openPersonProfile() {

        // Logged-out users go straight to the login screen instead of through runAfterLogin, so
        // the profile screen does not open after logging in.
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().toLogin();
        } else {

            Intent intent = new Intent();
            intent.setClass(activity, PersonProfileActivity.class);
            // userProfile may still be null here if no profile load has finished.
            intent.putExtra("qrcodeinfo", (android.os.Parcelable) userProfile);
            startActivityForResult(intent, REQUEST_PROFILE_EDIT);
        }
    }

    private void openCourse() {
        AccountManager.getInstance().runAfterLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                // The second argument, 0, is passed through to CourseNavigator unchanged.
                CourseNavigator.openCourseList(PersonCenterFragment.this.getActivity(), 0);
            }
        });
    }

    /**
     * Opens without a login check, unlike most other entries; isShowBackBtn is placed inside an
     * "args" bundle, not as a direct extra.
     */
    private void openResourceActivity() {
        Intent intent = new Intent(activity, ResourceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowBackBtn", true);
        intent.putExtra("args", bundle);
        activity.startActivity(intent);
    }


    private void openMainPage() {
        AccountManager.getInstance().runAfterLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                WalletLauncher.openWallet(activity);
            }
        });
    }

    private void openNote() {
        // A logged-in user opens the list directly; otherwise the list opens only from the login
        // gate's callback.
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().runAfterLogin(this, new DismissCallback() {
                @Override
                public void onDismiss() {
                    startNoteList();
                }
            });
        } else {
            startNoteList();
        }
    }

    private void startNoteList() {
        // The note list is hosted by the swipe-back container, which reads the fragment's class
        // name from the "fragment" extra.
        Intent intent = new Intent(activity, SwipeBackFragmentContainerActivity.class);
        intent.putExtra("fragment", NoteListFragment.class.getName());
        intent.putExtras(new Bundle());
        activity.startActivity(intent);
    }

    private void openResourceTool() {
        AccountManager.getInstance().runAfterLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                // The intent names a fragment class and is handed to
                // ActivityLauncher.launchSwipeBackFragment rather than started as an activity.
                Intent intent = new Intent(getActivity(), ResourceRecordFragment.class);
                ActivityLauncher.launchSwipeBackFragment(getContext(), intent);
            }
        });
    }

    private void openResourceToolbar() {
        AccountManager.getInstance().runAfterLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent(getActivity(), FolderFragment.class);
                Bundle bundle = new Bundle();
                // Sends toolBar = 1 to the folder screen through the intent extras.
                bundle.putInt("toolBar", 1);
                intent.putExtras(bundle);
                ActivityLauncher.launchSwipeBackFragment(getContext(), intent);
            }
        });
    }

    private void openCloudDisk() {
        AccountManager.getInstance().runAfterLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                new ArrayList<>();
                CloudFileListActivity.start(getActivity(), -1);
            }
        });
    }

    private void openBookShelf() {
        BookShelf.launch(activity);
    }

    private void openSettings() {
        AccountManager.getInstance().runAfterLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent(activity, AppSettingActivity.class);
                Bundle bundle = new Bundle();
                // The invite code is sent only when a profile is cached; otherwise the settings
                // screen gets an empty args bundle.
                if (userProfile != null) {
                    bundle.putString("myInviteCode", userProfile.getInviteCode());
                }
                intent.putExtra("args", bundle);
                activity.startActivity(intent);
            }
        });
    }

    private void openGroup() {
        AccountManager.getInstance().runAfterLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                Intent index = new Intent(activity, HomeGroupContainerActivity.class);
                activity.startActivity(index);
            }
        });
    }

    private void openGroupTool() {
        AccountManager.getInstance().runAfterLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                // Empty strings and null are passed for the topic list's remaining arguments.
                GroupNavigator.openTopicList(activity, "", "", null);
            }
        });
    }

    private void openUrl(final String url) {
        // An empty title makes openWebPage leave the viewer's title unset.
        openWebPage(url, "");
    }

    private void openWebPage(final String url, final String title) {
        AccountManager.getInstance().runAfterLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                WebViewerParams params = new WebViewerParams();
                // The title is set only when non-empty; every page uses toolbar type 2 and passes
                // its settings in one WebViewerParams extra.
                if (!StringUtils.isEmpty(title)) {
                    params.setTitle(title);
                }
                params.setToolbarType(2);
                params.setUrl(url);
                Intent intent = new Intent(activity, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                activity.startActivity(intent);
            }
        });
    }

    private void openSchedule() {
        AccountManager.getInstance().runAfterLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                ScheduleHelper.startList(getContext());
            }
        });
    }

    /**
     * 加载用户的花朵统计数据，失败时最多重试三次
     */
    private void loadFlowerData() {

        // Also checked by callers, but repeated here because retries in onError call this method
        // again directly.
        if (AccountManager.getInstance().isNotLoggedIn()) {
            return;
        }
        // 加载解析互动的数据 begin
        flowerManager.loadUserFlowers(
                getActivity(),
                getLoaderManager(),
                AccountManager.getInstance().getAccount().getUid(),
                AccountManager.getInstance().getAccount().getUid(),
                "",
                new FlowerRepository.UserFlowerCallback() {
                    @Override
                    public void onLoaded(List<UserFlower> userFlower) {
                        // A null or empty list leaves the stats view and name layout untouched;
                        // only the first entry's count is shown.
                        if (userFlower == null || userFlower.isEmpty()) {
                            return;
                        }
                        updateStatisView(userFlower.get(0).getCount());
                        // The name row can be rearranged only after bindData has set the stats
                        // content, since its measured width decides the layout.
                        adjustNameLayout();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        StringUtils.isEmpty(errorMsg);
                        // The counter is read before it is incremented: at 0, 1 and 2 a retry is
                        // issued, and from 3 on none is.
                        if (retryCount < 3) {
                            loadFlowerData();
                        }
                        ++retryCount;
                    }
                });
        // 加载解析互动的数据 end
    }

    /**
     * Failure count for loadFlowerData; it is an instance field, so it counts failures across all
     * loads made by this fragment.
     */
    int retryCount = 0;

    /**
     * Null hides the stats view, as does a bindData result of 0; any other count shows it.
     */
    private void updateStatisView(UserFlowerData userFlowerData) {
        if (userFlowerData == null) {
            statisView.setVisibility(View.GONE);
        } else {
            int statisCount = statisView.bindData(userFlowerData, AccountManager.getInstance().getAccount());
            if (statisCount == 0) {
                statisView.setVisibility(View.GONE);
            } else {
                statisView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void adjustNameLayout() {
        int screenWidth = DensityUtils.getScreenWidth(activity);
        // Width left for the name and stats after fixed margins of 52dp, 42dp and two 15dp gaps;
        // on a 1080px screen at density 2 that is 1080 - 104 - 84 - 60 = 832px.
        int freeWidth = screenWidth - DensityUtils.dp2px(activity, 52) - DensityUtils.dp2px(activity, 42) - DensityUtils.dp2px(activity, 15) * 2;
        int nameViewWidth = measureViewWidth(nameView);
        int statisViewWidth = measureViewWidth(statisView);
        // 名字与统计视图放不下一行时，把统计视图放到名字下方
        if (freeWidth < statisViewWidth + nameViewWidth) {
            // New LayoutParams replace every rule the name view had from XML, leaving it
            // wrap-sized with no positioning rules.
            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameView.setLayoutParams(nameParams);

            RelativeLayout.LayoutParams statisParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            statisParams.addRule(RelativeLayout.BELOW, nameView.getId());
            // The small negative margin pulls the stats up toward the name when stacked.
            statisParams.topMargin = -5;
            statisView.setLayoutParams(statisParams);
        } else {
            RelativeLayout.LayoutParams statisParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            statisParams.addRule(RelativeLayout.RIGHT_OF, nameView.getId());
            statisParams.addRule(RelativeLayout.CENTER_VERTICAL, nameView.getId());
            statisParams.topMargin = 0;
            statisView.setLayoutParams(statisParams);
        }
    }

    private int measureViewWidth(View v) {
        // UNSPECIFIED specs give each view its natural content width, ignoring the parent's
        // bounds; this overwrites the measured size until the next layout pass.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return v.getMeasuredWidth();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Skipped while the host is finishing, so no loads start on a closing screen.
        if (isFinishing()) {
            return;
        }
        // Runs for both values of visible: logged-in users get a flower and points reload and
        // everyone gets refreshed header info.
        if (!AccountManager.getInstance().isNotLoggedIn()) {
            loadFlowerData();
            loadScore();
        }
        refreshAccountInfo();
    }


    private void requestProfile() {
        // Loads only when nothing is cached; the false flag means neither a dialog nor an error
        // toast follows.
        if (userProfile == null) {
            profileLoader.loadUserProfile(activity, loaderManager, new ProfileCallback(false));
        }
    }

    private class ProfileCallback implements UserProfileLoader.UserProfileCallback {
        /**
         * True when the load was started by a QR tap, so the result should reopen the dialog or
         * show the error.
         */
        private boolean loadOnShow;

        private ProfileCallback(boolean loadOnShow) {
            this.loadOnShow = loadOnShow;
        }

        @Override
        public void onProfileLoaded(UserProfile userProfile) {
            // A null result keeps any profile loaded earlier.
            if (userProfile != null) {
                PersonCenterFragment.this.userProfile = userProfile;
            }
            // The dialog is reopened only if the fragment is still visible, so a late response
            // does not pop up over another screen.
            if (loadOnShow && isVisible()) {
                showProfileDialog();
            }
        }

        @Override
        public void onProfileFailed(String errorMsg) {
            if (loadOnShow && isVisible()) {
                ToastUtils2.showText(getActivity(), errorMsg);
            }
        }
    }


    @Subscribe
    public void onBackTop(BackTopEvent event) {
        // Type 2 scrolls this tab back to the top; the null check covers events that arrive before
        // the views are bound.
        if (event.getType() == 2 && scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    @Subscribe
    public void onUpdateConfig(ServiceConfigChangedEvent event) {
        // A service config change rebuilds every menu row and the header account info.
        initMenus();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onAttach and both callbacks added in onActivityCreated,
        // so no events or account changes reach the destroyed views.
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().removeStatusCallback(this);
        AccountManager.getInstance().removeCompletionCallback(this);
        super.onDestroyView();
    }

    /**
     * Target of the points label tap; set from the "pageUrl" field of a successful loadScore
     * response.
     */
    private String scoreUrl = "";
    private void loadScore(){

        // The parser keeps the raw response body as a string inside a Result, so JSON parsing
        // happens in onChanged.
        NetworkManager.getInstance().withParser(new ResponseBodyParser(){
            @Override
            public Object parse(ResponseBody body) throws IOException {
                return readResult(body);
            }

            Result readResult(ResponseBody body) throws IOException{
                String json = body.string();
                Result result = new Result();
                result.setRawData(json);
                return result;
            }
        }).baseUrl("https://rec.app.example/").create(PointsApi.class).getPointsInfo().observe(this, new Observer<ApiResponse<Result>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<Result> response) {
                if (response.isSuccessful()) {

                    String json = response.data.getRawData();
                    // An empty body ends the update and keeps the previous points text and URL.
                    if (StringUtils.isEmpty(json)){
                        return;
                    }

                    try {
                        JSONObject object = NBSJSONObjectInstrumentation.init(json);
                        // Only result == 1 updates the view; a points total of 120 shows as the
                        // mine_score label followed by 120.
                        if (object.optInt("result") == 1) {
                            JSONObject dataObject = object.optJSONObject("data");
                            int score = dataObject.optInt("totalPoints");
                            String url = dataObject.optString("pageUrl");
                            scoreView.setText(getString(R.string.mine_score) + score);
                            scoreUrl = url;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * After a successful login the header, flowers and points are all reloaded.
     */
    private StatusCallback accountListener = new EmptyAccountStateListener() {
        @Override
        public void onSuccess() {
            refreshAccountInfo();
            loadFlowerData();
            loadScore();
        }

        @Override
        public void onCancel() {
            // On cancel the header is reset and the stats view is hidden by passing null to
            // updateStatisView.
            CLog.debug("person center logout complete");
            refreshAccountInfo();
            updateStatisView(null);
        }
    };

    private CompletionCallback statusListener = new CompletionCallback() {
        @Override
        public void onComplete() {
            // Only the header text and avatar are refreshed when an account operation completes.
            refreshAccountInfo();
        }
    };
}
