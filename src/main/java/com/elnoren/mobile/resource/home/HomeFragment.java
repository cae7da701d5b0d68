/*
 * Hosts the home tab: a toolbar above a ViewFlipper whose children hold a web page viewer (child
 * 0), a VR page (1), a native course list (2) and a group list (3). The page shown follows the
 * active invite code. selectActiveInviteCode or refreshInviteCode pick a code, and setupHomepage
 * turns it into a home URL. loadHomeUrl then reads the URL's customizecolor value into
 * toolbarColor and routes the URL to one flipper child by the JSON config after its #.
 * toolbarColor is shared state that every styling method compares with the home_toolbar colour, so
 * setupHomepage loads the URL before it styles the toolbar. onActivityCreated registers the
 * account and invite-code callbacks and posts the EventBus registration, which also does the first
 * refresh; onDestroyView unregisters EventBus and the account listener.
 */
package com.elnoren.mobile.resource.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.log.CLog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.library.util.DensityUtil;
import com.elnoren.library.util.EmptyUtil;
import com.elnoren.library.util.RunUtil;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.library.popup.PopupMenu;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.group.branch.GroupListFragment2;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.NewFeatureGuideManager;
import com.elnoren.mobile.main.Model.BackTopEvent;
import com.elnoren.mobile.main.Model.MainModel;
import com.elnoren.mobile.push.XgNotificationHelper;
import com.elnoren.mobile.rss.database.RssPrefs;
import com.elnoren.mobile.resource.ResourceCourseFragment;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeCallback;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.study.home.InviteCodePopup;
import com.elnoren.mobile.study.home.ToolbarBackground;
import com.elnoren.mobile.study.launcher.WebPageLauncher;
import com.elnoren.mobile.vr.VrFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.scan.QrCodeUtils;
import com.elnoren.scan.ScanOptions;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.DismissCallback;
import com.elnoren.study.account.EmptyAccountStateListener;
import com.elnoren.study.account.StatusCallback;
import com.gartetor.AppConfig;
import com.gartetor.bookstore.util.BookstoreUtil;
import com.gartetor.util.HashUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Annotated for the same instrumentation library whose enter and exit calls wrap each click
 * listener below.
 */
@NBSInstrumented
public class HomeFragment extends ChildFragment {

    /**
     * Takes no arguments; views are built in onCreateView and the callbacks are wired in
     * onActivityCreated.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Passed to the scanner in startScan and matched in onActivityResult; only results carrying
     * this code are treated as scan results.
     */
    private static final int REQUEST_CODE_SCAN = 991;

    private CToolbar toolbar;
    private ViewFlipper viewFlipper;
    /**
     * Opaque ARGB toolbar colour, white until loadHomeUrl sets it to home_toolbar or to the URL's
     * customizecolor value. Every styling branch compares it with home_toolbar: equal picks black
     * text and one icon set, anything else white text and the other set.
     */
    private int toolbarColor = 0xFFFFFFFF;





    /**
     * Web viewer placed in fragment_container; created blank in initViews and reused by
     * loadHomeUrl while it stays added, otherwise replaced by a new instance.
     */
    private WebAppViewerFragment webAppFragment;
    /**
     * Kept across loads, so loadHomeUrl builds a new course list only when this is null or
     * detached; accountListener's onCancel removes it.
     */
    private ResourceCourseFragment courseFragment;

    /**
     * Popup listing invite codes, which also stores the hold code, the default code and per-code
     * toolbar backgrounds. It is created in onActivityCreated; refreshInviteCode, switchInviteCode
     * and setTitleArrowState use it without a null check.
     */
    private InviteCodePopup inviteCodeManager;

    /**
     * Choosing a code clears the saved hold code before reloading, so a later refreshInviteCode no
     * longer sees a held value. Dismissing only turns the title arrow back down and restores the
     * toolbar actions.
     */
    private InviteCodePopup.InviteCodeSelectListener inviteCodeListener = new InviteCodePopup.InviteCodeSelectListener() {
        @Override
        public void onSelected(InviteCode inviteCode) {
            inviteCodeManager.saveHoldCode(null);
            selectActiveInviteCode();
        }

        @Override
        public void onDismiss() {
            setTitleArrowState(false);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views and the blank web viewer exist before any invite code is known; the real URL
        // arrives later through setupHomepage.
        View fragment = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(fragment);

        // isBackEnabled returns false, so the view is returned without the swipe-back wrapper.
        if (isBackEnabled()) {
            SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
            swipeBackLayout.init();
            // Inside HomeActivity the swipe gesture is disabled while the wrapper still hosts the
            // view.
            if (getActivity() instanceof HomeActivity) {
                swipeBackLayout.setEnableGesture(false);
            }
            swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
                @Override
                public void onSwipeBack() {
                    getActivity().onBackPressed();
                }
            });
            return swipeBackLayout.wrap(fragment);
        }
        return fragment;
    }


    private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View v) {
            // The two checks are independent, so this listener reacts only to the left action and
            // the second right action. The first right action gets its own click handler from
            // loadHomeUrl or setRightActionMode.
            if (v == toolbar.getLeftAction()) {
                if (isBackEnabled()) {
                    getActivity().onBackPressed();
                } else {
                    WebPageLauncher.openWebPage(getContext(), "最近使用", "https://home.example/home/recentlyUsed?v=1&incode=public2");
                }
            }

            if (v == toolbar.getRightAction2()) {
                showPopupMenu();
            }
        }
    };

    /**
     * Each click listener wraps its body in the instrumentation enter and exit pair and calls exit
     * on every return path, including the early fast-click return, so no enter is left unmatched.
     */
    private View.OnClickListener newCourseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);

            // Repeated taps within the CommonUtils fast-click window return before the create
            // screen is opened.
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            openCreateCourse();
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private View.OnClickListener newGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);

            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            openCreateGroup();
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * A tap on the title asks AccountManager to check the account; once its dialog is dismissed,
     * setTitleArrowState(true) opens the invite-code popup.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);

            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            v.getId();
            if (v == toolbar.getTitleView()) {
                AccountManager.getInstance().checkAccount(HomeFragment.this, new DismissCallback() {
                    @Override
                    public void onDismiss() {
                        setTitleArrowState(true);
                    }
                });
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Must run before any toolbar method, because toolbar and viewFlipper are read without null
     * checks from then on.
     */
    private void initViews(View fragment) {
        toolbar = fragment.findViewById(R.id.toolbar);
        View leftActionLayout = toolbar.getLeftActionLayout();
        // Adds 10dp to the left action's right padding and keeps its other paddings; dp2px scales
        // by screen density, so on a 3x screen this adds 30px.
        leftActionLayout.setPadding(leftActionLayout.getPaddingLeft(), leftActionLayout.getPaddingTop(), leftActionLayout.getPaddingRight() + DensityUtil.dp2px(getContext(), 10), leftActionLayout.getPaddingBottom());
        toolbar.getBottomLine().setVisibility(View.VISIBLE);
        // A tap on the toolbar background scrolls the web page to the top, but only while the
        // viewer is attached.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (webAppFragment != null && webAppFragment.isAdded()) {
                    webAppFragment.scrollToTop();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        toolbar.setOnActionClickListener(toolbarActionListener);

        if (isBackEnabled()) toolbar.getLeftAction().setVisibility(View.VISIBLE);
        else toolbar.getLeftAction().setVisibility(View.GONE);

        // This first styling pass uses the starting white colour, so the toolbar uses
        // white-variant styling until a URL sets toolbarColor, unless home_toolbar is itself
        // white.
        updateToolbarActions(false);

        viewFlipper = fragment.findViewById(R.id.vf_fragment);

        // A blank viewer fills fragment_container at once; loadHomeUrl later reloads it with the
        // real URL.
        WebViewerParams params = new WebViewerParams();
        params.setUrl("about:blank");
        params.setUseClientTool(0);
        params.setCanPull(true);
        webAppFragment = WebAppViewerFragment.newInstance(params);

        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of the transaction being lost on restore.
        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, webAppFragment).commitAllowingStateLoss();

    }


    /**
     * Re-styles the toolbar actions for the popup's current visibility; a null popup counts as
     * hidden.
     */
    private void refreshInviteAction() {
        boolean isShowingUp = inviteCodeManager != null && inviteCodeManager.isShowing();
        updateToolbarActions(isShowingUp);
    }

    /**
     * getRightAction (held in the local leftAction) only gets its text colour here.
     * getRightAction2 shows the hide label while the popup is open, and the invite-code label with
     * a scan icon when it is closed.
     */
    private void updateToolbarActions(boolean isPanelShowing) {
        ActionView leftAction = toolbar.getRightAction();
        if (toolbarColor == getResources().getColor(R.color.home_toolbar))
            leftAction.setTextColor(Color.BLACK);
        else leftAction.setTextColor(Color.WHITE);

        ActionView rightAction = toolbar.getRightAction2();
        // Popup open: 15dp text with no compound drawable and zero padding, so the label shows
        // alone.
        if (isPanelShowing) {
            rightAction.setActionText(getString(R.string.string_home_toolbar_hide));
            rightAction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            if (toolbarColor == getResources().getColor(R.color.home_toolbar))
                rightAction.setTextColor(Color.BLACK);
            else rightAction.setTextColor(Color.WHITE);
            rightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightAction.setCompoundDrawablePadding(DensityUtil.dp2px(getContext(), 0));
        } else {if (isBackEnabled()) {
                rightAction.clearAction();
            } else {
                rightAction.setActionText(R.string.string_home_toolbar_invite_code);
                rightAction.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
                if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                    rightAction.setTextColor(Color.BLACK);
                    rightAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_invite_scan_black, 0, 0);
                } else {
                    rightAction.setTextColor(Color.WHITE);
                    rightAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_invite_scan, 0, 0);
                }
                rightAction.setCompoundDrawablePadding(DensityUtil.dp2px(getContext(), 2));
            }
        }
    }

    /**
     * After invite-code data loads, the homepage is refreshed and the callback removes itself.
     * Later loads do not refresh the page until accountListener adds it again.
     */
    private InviteCodeCallback homeListener = new InviteCodeCallback() {
        @Override
        public void onDataLoaded() {
            refreshInviteCode();
            InviteCodeManager.getInstance().removeCallback(HomeFragment.this);
        }

        @Override
        public boolean onError(String error) {
            return false;
        }
    };

    /**
     * Returns false, so the back branches are not taken: no swipe wrapper is built and the left
     * action opens the recently used page instead of going back.
     */
    private boolean isBackEnabled() {
        return false;
    }

    /**
     * Order matters here: the popup must exist before homeListener or the posted task can call
     * refreshInviteCode. The posted EventBus step runs on a later turn of the main looper, after
     * this method returns.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AccountManager.getInstance().registerListener(this, accountListener);

        inviteCodeManager = new InviteCodePopup(this);

        // The callback is keyed by this fragment; homeListener and accountListener's onFailure
        // remove it by the same key.
        InviteCodeManager.getInstance().addCallback(this, homeListener);
        inviteCodeManager.setSelectListener(inviteCodeListener);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // registerEventBus ends with refreshInviteCode, so the homepage first loads from
                // this posted task.
                RunUtil.runSafely(new ThrowingRunnable() {
                    @Override
                    public void run() throws Throwable {
                        registerEventBus();
                    }
                });
            }
        });
    }

    /**
     * The isRegistered check stops a second call from registering twice; a failed registration is
     * printed and the refresh still runs.
     */
    private void registerEventBus() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        refreshInviteCode();
    }

    /**
     * The active code is kept only when its dwcode or the saved hold code equals "000000". For
     * example, an active "123456" with hold "000000" is kept, but with a null hold it is dropped
     * and selectActiveInviteCode decides. A kept code lends its display name to the default code,
     * which is what gets loaded, together with the kept code's stored toolbar background.
     */
    private void refreshInviteCode() {
        InviteCode code = inviteCodeManager.getActiveCode();
        if (code != null
                && !Objects.equals(code.getDwcode(), "000000")
                && !Objects.equals(inviteCodeManager.getHoldCode(), "000000")) {
            code = null;
        }
        if (code != null) {
            InviteCode defaultCode = inviteCodeManager.getDefaultCode();
            if (defaultCode != null) {
                defaultCode.setDisplayname(code.getDisplayname());
                setupHomepage(defaultCode, inviteCodeManager.getToolbarBackground(code.getDwcode()));
            } else selectActiveInviteCode();
            // Background loading for the kept code is requested in both sub-branches, after the
            // page has been set up.
            inviteCodeManager.loadToolbarBackground(code.getDwcode());
        } else {
            selectActiveInviteCode();
        }
    }

    /**
     * Menu items come from the home_popupwindow_unit array and are matched by their shown text
     * against to_scan and inviteCode_title. A label changed in one resource but not in the other
     * stops responding.
     */
    private void showPopupMenu() {
        List<String> menuList = new ArrayList<>();
        menuList.addAll(Arrays.asList(getResources().getStringArray(R.array.home_popupwindow_unit)));

        toolbar.showMenu(toolbar.getRightAction2(), menuList, new PopupMenu.ItemClickListener() {
            @Override
            public void onItemClick(String itemString) {
                if (Objects.equals(itemString, getString(R.string.to_scan))) {
                    startScan();
                } else if (StringUtils.isEqual(itemString, getString(R.string.inviteCode_title))) {
                    // Guests are sent to login. Signed-in users open the invitation code screen
                    // with request code 0x379, started from the activity, so the activity's
                    // onActivityResult receives the result, not this fragment's.
                    if (AccountManager.getInstance().isGuest()) {
                        AccountManager.getInstance().showLogin();
                    } else {
                        Intent intent = new Intent(getContext(), InvitationCodeActivity.class);
                        intent.putExtra("fromWhere", "home_update");
                        intent.putExtra("mustBindHome", 0);
                        getActivity().startActivityForResult(intent, 0x379);
                    }
                }
            }
        });
    }

    /**
     * true shows the popup under the toolbar, turns the title arrow up, hides the first right
     * action and shows the hide label. false reverses the arrow and the visibility but does not
     * close the popup, because the popup's own dismiss calls it.
     */
    private void setTitleArrowState(boolean isShowingUp) {
        if (isShowingUp) {
            inviteCodeManager.show(toolbar);
            if (toolbarColor == getResources().getColor(R.color.home_toolbar))
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
            else {
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_up, 0);
            }
            toolbar.getRightAction().setVisibility(View.GONE);
            updateToolbarActions(true);
        } else {
            if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            } else toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_down, 0);
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            updateToolbarActions(false);
        }
    }

    /**
     * Logs a scanner analytics event, then starts the scanner with the builder's input option set;
     * the result returns to onActivityResult under REQUEST_CODE_SCAN.
     */
    protected void startScan() {
        MobclickAgent.onEvent(getActivity(), "scanner");
        ScanOptions options = new ScanOptions.Builder().setInput(true).build();
        QrCodeUtils.startScan(this, REQUEST_CODE_SCAN, options);
    }

    /**
     * Only a successful result with data is handled: the text under the scanner's EXTRA_RESULT key
     * goes to ScanResultHandler. Any other request code gets only the superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == android.app.Activity.RESULT_OK && data != null) {
            new com.elnoren.mobile.main.ScanResultHandler(this).handleScanResult(data.getStringExtra(com.elnoren.scan.ScanActivity.EXTRA_RESULT));
        }
    }

    /**
     * Opens the create-course screen with folderId -1 and mode 30721 as extras; no result is
     * awaited.
     */
    private void openCreateCourse() {
        Intent intents = new Intent(getActivity(), CreateCourseActivity.class);
        intents.putExtra("folderId", -1);
        intents.putExtra("mode", 30721);
        startActivity(intents);
    }

    /**
     * Called by EventBus when a MainModel is posted. It is ignored once the fragment is finishing;
     * otherwise it reloads from the active code without reading the event.
     */
    @Subscribe
    public void refreshHomepage(MainModel mainModel) {
        if (isFinishing()) {
            return;
        }
        selectActiveInviteCode();
    }


    /**
     * Takes the first code with isActive == 1 from InviteCodeManager's loaded list. With no active
     * code, or an empty list, it passes null, which setupHomepage turns into the default home URL
     * and a hidden left action. No toolbar background is passed.
     */
    public void selectActiveInviteCode() {
        InviteCodeManager codeManager = InviteCodeManager.getInstance();
        List<InviteCode> codes = codeManager.loadData(getContext()).getList();

        InviteCode activeCode = null;
        for (InviteCode inviteCode : codes) {
            if (inviteCode.getIsActive() == 1) {
                activeCode = inviteCode;
                break;
            }
        }
        setupHomepage(activeCode, null);
    }

    /**
     * Does nothing unless both this fragment and the web viewer are attached, so callbacks that
     * arrive before attachment or after teardown are ignored.
     */
    public void setupHomepage(InviteCode inviteCode, ToolbarBackground toolbarBackground) {
        if (!isAdded()) return;
        if (webAppFragment == null || !webAppFragment.isAdded()) {
            return;
        }
        CLog.log("setupHomepage");
        // Default URL, replaced only by the rules below; if an exception is thrown, whichever
        // value was set last is kept.
        String homeUrl = ApiUrls.getHomeUrl();
        try {
            if (inviteCode != null) {
                if (toolbarBackground == null) {
                    InviteCodeManager manager = InviteCodeManager.getInstance();
                    InviteCode defaultCode = null;
                    for (InviteCode temp : manager.loadData(getContext()).getList()) {
                        if (temp.getIsActive() == 1) {
                            defaultCode = temp;
                            break;
                        }
                    }
                    if (defaultCode != null && Objects.equals(defaultCode.getDwcode(), "000000"))
                        inviteCodeManager.getToolbarBackground(defaultCode.getDwcode());
                }

                // With a custom home configured and enabled, only the "000000" code switches to
                // customHomeUrl; every other code keeps the default home URL here.
                if (!EmptyUtil.isBlank(AppConfig.customHomeUrl) && AppConfig.useCustomHome) {
                    if (!StringUtils.isBlank(AppConfig.customHomeUrl) && Objects.equals("000000", inviteCode.getDwcode()))
                        homeUrl = AppConfig.customHomeUrl;
                } else {
                    // Otherwise the code's own weburl is used, except that the "000000" code
                    // always takes the default home URL. A blank weburl switches to customHomeUrl
                    // only when one is set.
                    String url = inviteCode.getWeburl();

                    if (Objects.equals(inviteCode.getDwcode(), "000000"))
                        url = ApiUrls.getHomeUrl();


                    //若活动课程的主页链接为空，则使用默认链接
                    if (EmptyUtil.isBlank(url)) {
                        if (!StringUtils.isBlank(AppConfig.customHomeUrl)) homeUrl = AppConfig.customHomeUrl;
                    } else {
                        homeUrl = url;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String title = inviteCode != null ? inviteCode.getDisplayname() : null;
        if (title == null) title = getResources().getString(R.string.tab_home);
        toolbar.setTitle("示例学院移动门户");


        // The URL load comes before the styling below because loadHomeUrl recomputes toolbarColor,
        // which every colour test after it reads.
        loadHomeUrl(homeUrl);

        // The background image is cleared to transparent so the plain toolbarColor shows.
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.getBackgroundView().setImageResource(android.R.color.transparent);
        // Toolbar in the home_toolbar colour: black title and the bottom divider shown. Any custom
        // colour: white title and the divider hidden.
        if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {

            toolbar.getLeftAction().setActionIcon(toolbar.getIconArrowLeft());
            toolbar.getTitleView().setTextColor(Color.BLACK);
            toolbar.getBottomLine().setVisibility(View.VISIBLE);
        } else {
            toolbar.getLeftAction().setActionIcon(toolbar.getIconDarkArrowLeft());
            toolbar.getTitleView().setTextColor(Color.WHITE);
            toolbar.getBottomLine().setVisibility(View.GONE);
        }

        // Re-applies the right actions in the new colour; the first right action's text from
        // loadHomeUrl stays and is only recoloured.
        refreshInviteAction();

        if (!isBackEnabled()) toolbar.getLeftAction().setVisibility(View.GONE);
        // Title arrow: none with a custom home or for guests; otherwise up or down by popup
        // visibility, in the variant that matches toolbarColor.
        if (AppConfig.useCustomHome) {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            if (!AccountManager.getInstance().isGuest()) {
                boolean isShowingUp = inviteCodeManager != null && inviteCodeManager.isShowing();
                if (toolbarColor == getResources().getColor(R.color.home_toolbar)) {
                    if (isShowingUp)
                        toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
                    else
                        toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
                } else if (isShowingUp) {
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_up, 0);
                } else {
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_down, 0);
                }
            } else {
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        // Left action: hidden for no code or for the "000000" code, which also shows the menu
        // action. Other codes get the record icon in the matching colour variant, while the
        // visibility stays as the earlier isBackEnabled check left it.
        if (!isBackEnabled()) {
            if (inviteCode != null) {
                if (Objects.equals(inviteCode.getDwcode(), "000000")) {
                    toolbar.getLeftAction().setVisibility(View.GONE);
                    toolbar.getRightAction2().setVisibility(View.VISIBLE);
                } else {
                    if (isBackEnabled()) {
                        if (toolbarColor == getResources().getColor(R.color.home_toolbar))
                            toolbar.getLeftAction().setActionIcon(toolbar.getIconArrowLeft());
                        else
                            toolbar.getLeftAction().setActionIcon(toolbar.getIconDarkArrowLeft());
                    } else {
                        if (toolbarColor == getResources().getColor(R.color.home_toolbar))
                            toolbar.getLeftAction().setActionIcon(R.drawable.ic_home_toolbar_record_24dp);
                        else
                            toolbar.getLeftAction().setActionIcon(R.drawable.ic_home_toolbar_record_white_24dp);
                    }
                }
            } else {
                toolbar.getLeftAction().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swaps the URL for customHomeUrl when a custom home is enabled and set, or for the default
     * home URL when the URL is empty, before it is parsed.
     */
    private void loadHomeUrl(String url) {

        try {
            if (AppConfig.useCustomHome && !StringUtils.isBlank(AppConfig.customHomeUrl)) url = AppConfig.customHomeUrl;
            else if (StringUtils.isEmpty(url)) url = ApiUrls.getHomeUrl();
            // Parsing goes through java.net.URL, so a malformed URL throws before toolbarColor is
            // reset, and the outer catch leaves the previous page and colour in place.
            Map<String, List<String>> headerFields = NetworkUtils.parseQueryParams(new URL(url));
            Set<Map.Entry<String, List<String>>> entrySet = headerFields.entrySet();
            WebViewerParams params = null;
            // The colour resets on each load, so a page without customizecolor never keeps the
            // previous page's colour.
            toolbarColor = getResources().getColor(R.color.home_toolbar);

            String colorStr = null;
            // Only the first value listed for customizecolor is used; other query keys are
            // ignored.
            for (Map.Entry<String, List<String>> entry : entrySet) {
                if (StringUtils.isEqual(entry.getKey(), "customizecolor")) {
                    List<String> value = entry.getValue();
                    if (value != null && value.isEmpty() == false)
                        colorStr = value.get(0);
                }
            }
            // The value is read as hex with an optional 0x prefix and forced opaque:
            // customizecolor=0x1E88E5 gives 0xFF1E88E5. A value that cannot be parsed is printed,
            // and home_toolbar stays.
            if (EmptyUtil.isNotBlank(colorStr)) {
                try {
                    colorStr = colorStr.replace("0x", "").trim();
                    colorStr = colorStr.toUpperCase();
                    toolbarColor = (0xFF000000 | Integer.parseInt(colorStr, 16));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no colour given, the default is appended so the page receives it as well.
                // For a home_toolbar of 0xFFF5F5F5 this adds customizecolor=0xF5F5F5, after & when
                // the URL already has a ? and after ? otherwise.
                if (!url.contains("customizecolor")) {
                    if (url.contains("?")) {
                        url += "&" + "customizecolor" + "=" + String.format("0x%06X", 0xFFFFFF & toolbarColor);

                    } else {
                        url += "?" + "customizecolor" + "=" + String.format("0x%06X", 0xFFFFFF & toolbarColor);
                    }
                }
            }


            // The first right action is cleared before routing, so only the course and group
            // branches give it a label and a click handler.
            toolbar.getRightAction().clearAction();
            toolbar.getRightAction().setOnClickListener(null);
            //VR页面
            if (isVrUrl(url)) {
                // The VR fragment gets the full URL as vrUrl and replaces whatever
                // fragment_container1 held, on every load.
                VrFragment vrFragment = new VrFragment();
                Bundle args = new Bundle();
                args.putString("vrUrl", url);
                vrFragment.setArguments(args);
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_container1, vrFragment).commitAllowingStateLoss();
                viewFlipper.setDisplayedChild(1);
            } else if (isTeacherUrl(url)) {
                // In web course mode the course list URL is shown in the web viewer instead of the
                // native course list.
                if (AccountManager.getInstance().isWebCourseMode()) {
                    params = new WebViewerParams();
                    params.setUrl(ApiUrls.getCourseListUrl());
                    params.setTitle("课程");
                    params.setUseClientTool(0);
                    params.setCanPull(true);
                } else {
                    toolbar.getRightAction().setActionText(getString(R.string.string_home_toolbar_new_course));
                    toolbar.getRightAction().setOnClickListener(newCourseClickListener);

                    // A course list that is still attached is reused as it is, so its
                    // searchBarBackgroundColor stays the colour it was first built with.
                    if (courseFragment == null || !courseFragment.isAdded()) {
                        courseFragment = new ResourceCourseFragment();
                        Bundle args = new Bundle();
                        args.putInt("toolBar", 2);
                        args.putInt("searchBarBackgroundColor", toolbarColor);

                        courseFragment.setHomeFragment(this);
                        courseFragment.setArguments(args);
                    }
                    if (!courseFragment.isAdded())
                        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container2, courseFragment).commitAllowingStateLoss();

                    viewFlipper.setDisplayedChild(2);
                }
            } else if (isGroupUrl(url)) {
                // The group list is rebuilt on every load with its own toolbar and search bar off
                // and the group market on.
                toolbar.getRightAction().setActionText(getString(R.string.string_home_toolbar_new_group));
                toolbar.getRightAction().setOnClickListener(newGroupClickListener);
                GroupListFragment2 fragment = new GroupListFragment2();
                Bundle args = new Bundle();
                args.putBoolean("toolbarEnable", false);
                args.putBoolean("searchbarEnable", false);
                args.putBoolean("groupMarketEnable",true);
                fragment.setArguments(args);
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_container3, fragment).commitAllowingStateLoss();
                viewFlipper.setDisplayedChild(3);
            }  else {
                params = new WebViewerParams();
                params.setUrl(url);
                params.setUseClientTool(0);
                params.setCanPull(true);
            }

            // When attached, the web viewer is reloaded in place; otherwise a new one built from
            // params replaces fragment_container. The scroll listener is set in both cases before
            // child 0 is shown.
            if (params != null) {
                if (webAppFragment == null || !webAppFragment.isAdded()) {
                    webAppFragment = WebAppViewerFragment.newInstance(params);
                }
                webAppFragment.setOnScrollListener(scrollListener);
                if (webAppFragment.isAdded()) {
                    webAppFragment.reloadWithParams(params);
                } else {
                    getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, webAppFragment).commitAllowingStateLoss();
                }
                viewFlipper.setDisplayedChild(0);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Saves the default code's dwcode as the hold code; when that dwcode is "000000", the next
     * refreshInviteCode keeps the active code. The default code is then shown under the active
     * code's display name and background.
     */
    private void switchInviteCode() {
        InviteCode defaultCode = inviteCodeManager.getDefaultCode();
        if (defaultCode != null) {
            inviteCodeManager.saveHoldCode(defaultCode.getDwcode());
            InviteCode activeCode = inviteCodeManager.getActiveCode();
            if (activeCode != null)
                defaultCode.setDisplayname(activeCode.getDisplayname());
            setupHomepage(defaultCode, activeCode != null ? inviteCodeManager.getToolbarBackground(activeCode.getDwcode()) : null);
        }
    }

    /**
     * Reads the pairs after the first #, or the whole URL when there is none, and returns true
     * when config is JSON whose model is vr. Unlike the teacher and group checks, no enc value is
     * checked. A missing config or one that fails to parse gives false.
     */
    private boolean isVrUrl(String weburl) {
        try {
            Map<String, String> parameters = parseUrlParams(weburl);
            Set<Map.Entry<String, String>> entrySet = parameters.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                if (StringUtils.isEqual(entry.getKey(), "config")) {
                    String configStr = entry.getValue();
                    JSONObject configJO = NBSJSONObjectInstrumentation.init(configStr);
                    String model = configJO.optString("model");
                    if (StringUtils.isEqual(model, "vr")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Accepts the teacher model only when the config's enc, lower-cased, equals the digest of the
     * fixed prefix string followed by everything before the last #. For p?a=1#config={...}, the
     * digested text is the prefix followed by p?a=1. A URL without # never counts as teacher.
     */
    private boolean isTeacherUrl(String weburl) {
        try {
            Map<String, String> parameters = parseUrlQuery(weburl);
            Set<Map.Entry<String, String>> entrySet = parameters.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                if (StringUtils.isEqual(entry.getKey(), "config")) {
                    String configStr = entry.getValue();
                    JSONObject configJO = NBSJSONObjectInstrumentation.init(configStr);
                    String model = configJO.optString("model");
                    String enc = configJO.optString("enc");
                    int index = weburl.lastIndexOf("#");
                    if (index == -1) continue;
                    String html = HashUtils.digest("ENC_SALT_PLACEHOLDER" + weburl.substring(0, index));
                    if (!StringUtils.isEqual(html, enc.toLowerCase())) continue;
                    if (StringUtils.isEqual(model, "teacher")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same enc check as isTeacherUrl, but accepting the model group.
     */
    private boolean isGroupUrl(String weburl) {
        try {
            Map<String, String> parameters = parseUrlQuery(weburl);
            Set<Map.Entry<String, String>> entrySet = parameters.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                if (StringUtils.isEqual(entry.getKey(), "config")) {
                    String configStr = entry.getValue();
                    JSONObject configJO = NBSJSONObjectInstrumentation.init(configStr);
                    String model = configJO.optString("model");
                    String enc = configJO.optString("enc");
                    int index = weburl.lastIndexOf("#");
                    if (index == -1) continue;
                    String html = HashUtils.digest("ENC_SALT_PLACEHOLDER" + weburl.substring(0, index));
                    if (!StringUtils.isEqual(html, enc.toLowerCase())) continue;
                    if (StringUtils.isEqual(model, "group")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Splits the text after the first #, or the whole URL when there is none, on & into an
     * insertion-ordered map, decoding each part as UTF-8. A pair without =, or one starting with
     * =, keeps its raw text as the key with a null value; a trailing = also gives null, and a
     * repeated key keeps its last value. For example, #config=%7B%7D&x gives config mapped to {}
     * and x mapped to null.
     */
    private Map<String, String> parseUrlParams(String url) throws UnsupportedEncodingException {
        int index = url.indexOf("#");
        String body = url.substring(index + 1);
        String[] pairs = body.split("&");
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        if (pairs != null) {
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                query_pairs.put(idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair, idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null);
            }
        }
        return query_pairs;
    }

    /**
     * Parses exactly as parseUrlParams does; the teacher and group checks call this one.
     */
    private Map<String, String> parseUrlQuery(String url) throws UnsupportedEncodingException {
        int index = url.indexOf("#");
        String body = url.substring(index + 1);
        String[] pairs = body.split("&");
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        if (pairs != null) {
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                query_pairs.put(idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair, idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null);
            }
        }
        return query_pairs;
    }

    /**
     * A successful login adds homeListener again, so the next data load refreshes the homepage,
     * and registers push for the activity; a failure drops the callback. A cancel removes the
     * course list if it is attached, ignoring any error, and reloads from the active code.
     */
    private StatusCallback accountListener = new EmptyAccountStateListener() {
        @Override
        public void onSuccess() {
            InviteCodeManager.getInstance().addCallback(HomeFragment.this, homeListener);
            XgNotificationHelper.getInstance().registerPush(getActivity());
        }

        @Override
        public void onFailure() {
            InviteCodeManager.getInstance().removeCallback(HomeFragment.this);
        }

        @Override
        public void onCancel() {
            if (courseFragment != null && courseFragment.isAdded()) {
                try {
                    getChildFragmentManager().beginTransaction().remove(courseFragment).commitAllowingStateLoss();
                } catch (Throwable e) {
                }
            }
            selectActiveInviteCode();
        }
    };

    /**
     * Unread RSS handling runs each time the tab becomes visible; nothing happens when it is
     * hidden.
     */
    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            handleRssUnread();
        }
    }

    private void handleRssUnread() {
        boolean handled = false;
        // An unread count above zero asks the web page in fragment_container to refresh and resets the
        // count only when it was handled. Guests get the refresh without a count reset.
        if (RssPrefs.getUnreadCount(getActivity()) > 0L) {
            // The lookup goes by container, not by the flipper's currently shown child.
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                if (fragment instanceof WebAppViewerFragment) {
                    ((WebAppViewerFragment) fragment).sendRefreshEvent(1);
                    handled = true;
                    RssPrefs.setUnreadCount(getActivity(), 0L);
                }
            }
        }

        if (!handled && AccountManager.getInstance().isGuest()) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                if (fragment instanceof WebAppViewerFragment) {
                    ((WebAppViewerFragment) fragment).sendRefreshEvent(1);
                }
            }
        }
    }

    /**
     * Index 0 reports a scroll position of 0,0 to the attached web viewer; other indexes are
     * ignored here.
     */
    @Subscribe
    public void onBackTop(BackTopEvent backTopEvent) {
        if (backTopEvent.getIndex() == 0) {
            if (webAppFragment != null && webAppFragment.isAdded()) {
                webAppFragment.notifyScrollChanged(0, 0);
            }
        }
    }

    /**
     * Mode 1 gives the first right action the new-course label and click handler, as the native
     * course branch of loadHomeUrl does; any other mode clears both.
     */
    public void setRightActionMode(int mode) {
        if (1 == mode) {   //创建课程
            toolbar.getRightAction().setActionText(getString(R.string.string_home_toolbar_new_course));
            toolbar.getRightAction().setOnClickListener(newCourseClickListener);
        } else {
            toolbar.getRightAction().clearAction();
            toolbar.getRightAction().setOnClickListener(null);
        }
    }

    /**
     * The group screen opens from the account check's dismiss callback, with folderid passed as
     * the string "0".
     */
    public void openCreateGroup() {
        AccountManager.getInstance().checkAccount(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                Intent createNewGroupIntent = new Intent(getActivity(), CreateNewGroupActivity.class);
                createNewGroupIntent.putExtra("folderid", "0");
                startActivity(createNewGroupIntent);
            }
        });
    }

    /**
     * Unregisters the EventBus subscriber and the account listener added in onActivityCreated, and
     * saves two empty strings through BookstoreUtil, all before the superclass tears the view
     * down.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().unregisterListener(this);
        BookstoreUtil.save(getActivity(), "", "");
        super.onDestroyView();
    }

    /**
     * Once the web page scrolls past three screen heights, for example beyond 5760px on a
     * 1920px-tall display, a pending module cover guide is set to page 0 and dismissed.
     */
    WebAppViewerFragment.OnScrollListener scrollListener = new WebAppViewerFragment.OnScrollListener() {
        @Override
        public void onScroll(WebView webView) {
            int scrollY = webView.getScrollY();
            if (scrollY > getResources().getDisplayMetrics().heightPixels * 3) {
                if (NewFeatureGuideManager.getInstance().shouldShowModuleCover(getContext())) {
                    NewFeatureGuideManager.getInstance().setPage(0);
                    NewFeatureGuideManager.getInstance().notifyDismiss();
                }
            }
        }
    };
}
