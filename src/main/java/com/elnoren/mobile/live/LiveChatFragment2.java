/*
 * Hosts a live room's tabbed pager. The first page is always the chat page. A courseware web page
 * follows only for source "19", mode type 1, and a live not owned by the signed-in account. An
 * introduction page is added when a title or intro exists. onCreateView runs initParams, initViews
 * and initClickListeners in that order, because the pages depend on the flags and the listeners
 * depend on the views. Tab labels show only when there is more than one page. An underline slides
 * between slots one screen-width-divided-by-page-count wide, with currentTab recording where it
 * last stopped. Requests for the danmaku time from the chat page go to an outside
 * DanmuTimeProvider.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment : 聊天、课件、介绍
 */

public class LiveChatFragment2 extends BaseFragment {

    /**
     * Implemented by the host, which supplies the current video time as a string for the chat
     * page's danmaku.
     */
    public interface DanmuTimeProvider {
        /**
         * 获取当前视频时间
         */
        String getDanmuTime();
    }


    private int screenWidth;
    private RelativeLayout headView;
    private TextView cximTab;
    private TextView courseWareTab;
    private TextView introTab;
    private ImageView underline;
    private LiveChatViewPager viewPager;
    private View rootView;
    private InputMethodManager inputMethodManager;

    /**
     * With hasTitleOrIntro, fixes the page order: chat at 0, courseware at 1 when shown,
     * introduction last.
     */
    private boolean showWebTab;
    private boolean hasTitleOrIntro;

    private int type = 0;
    /**
     * Index of the page onPageSelected last handled; it starts at 0 because the chat page is
     * selected first.
     */
    private int currentTab = 0;
    private LiveParams liveParams;
    /**
     * Shared with TabPagerAdapter and the underline maths, so the page count used for slot width
     * matches the pager.
     */
    private final List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * May stay null, in which case the chat page is given an empty string.
     */
    private DanmuTimeProvider danmuTimeProvider;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView                                                                                                = inflater.inflate(R.layout.fragment_live_chat, container, false);
        initParams();
        initViews();
        initClickListeners();
        return rootView;
    }

    private void initParams() {
        // The arguments bundle must hold "liveParams"; the following reads use it without a null
        // check.
        this.liveParams = getArguments().getParcelable("liveParams");
        this.type = getArguments().getInt("type");
        String title = liveParams.getLiveTitle();
        String intro = liveParams.getLiveIntroduce();
        this.hasTitleOrIntro = !TextUtils.isEmpty(title) || !TextUtils.isEmpty(intro);
        // Example: source "19", mode type 1 and a puid different from the account's gives true;
        // any other source gives false.
        this.showWebTab = "19".equals(liveParams.getSource()) && liveParams.getModeType() == 1 && !isOwnLive(liveParams);
        this.inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 初始化视图
     * Tab栏的显隐,取决于 headView
     */
    private void initViews() {
        this.viewPager = rootView.findViewById(R.id.live_viewpager);

        // Cleared first so recreating the view does not append duplicate pages to the kept list.
        fragments.clear();
        final LiveChatFragment chatFragment = new LiveChatFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("liveParams", liveParams);
        bundle.putInt("type", type);
        chatFragment.setArguments(bundle);
        fragments.add(chatFragment);

        if (showWebTab) {
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setUseClientTool(0);
            webViewerParams.setUrl(ApiUrls.liveCoursewareUrl(liveParams.getStreamName()));
            WebAppViewerFragment webAppViewerFragment = WebAppViewerFragment.newInstance(webViewerParams);
            fragments.add(webAppViewerFragment);
        }

        if (hasTitleOrIntro) {
            LiveIntroductionFragment fragment = new LiveIntroductionFragment();
            Bundle data = new Bundle();
            data.putParcelable("liveParams", liveParams);
            fragment.setArguments(data);
            fragments.add(fragment);
        }

        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), fragments));
        // The selection listener is added only when the header with the underline is shown.
        if (showWebTab || hasTitleOrIntro) {
            viewPager.addOnPageChangeListener(new PageChangeListener());
        } else {
            viewPager.addOnPageChangeListener(null);
        }


        headView = rootView.findViewById(R.id.rlo_head_view);
        cximTab = rootView.findViewById(R.id.tv_live_cxim);
        courseWareTab = rootView.findViewById(R.id.tv_live_course_ware);
        introTab = rootView.findViewById(R.id.tv_live_introduction);
        underline = rootView.findViewById(R.id.underline);
        // Hidden until the posted runnable below has positioned it, so it never flashes at the
        // left edge.
        underline.setVisibility(View.INVISIBLE);

        boolean show = showWebTab || hasTitleOrIntro;
        int headViewVisibility = show ? View.VISIBLE : View.GONE;
        headView.setVisibility(headViewVisibility);
        // The chat tab is always visible; the other two follow their flags.
        if (show) {
            int courseWareVisibility = showWebTab ? View.VISIBLE : View.GONE;

            courseWareTab.setVisibility(courseWareVisibility);
            int introVisiblity = hasTitleOrIntro ? View.VISIBLE : View.GONE;
            introTab.setVisibility(introVisiblity);
        }

        // Adapts the chat page's callback to this fragment's provider. The field is read on each
        // call, so a provider set after this still takes effect.
        chatFragment.setDanMuTimeProvider(new LiveChatFragment.DanMuTimeProvider() {
            @Override
            public String getDanMuTime() {
                if (danmuTimeProvider != null) {
                    return danmuTimeProvider.getDanmuTime();
                }
                return "";
            }
        });

        // Posted so it runs after layout, when underline.getWidth() is measured. Example: width
        // 1080 and 3 pages give a slot of 360. With an underline 60 wide, it moves to 180 - 30 =
        // 150, the middle of the first slot.
        headView.post(new Runnable() {
            @Override
            public void run() {
                float single8 = (float) screenWidth / fragments.size();
                float moveEnd = single8 / 2 - underline.getWidth() / 2f;
                Animation animation = new TranslateAnimation(0, moveEnd, 0, 0);
                animation.setFillAfter(true);
                // The 50 ms duration makes the first placement look like a jump, not a slide.
                animation.setDuration(50);
                underline.startAnimation(animation);
                underline.setVisibility(View.VISIBLE);
                setTabColors(R.color.tab_live_chat, R.color.color_333333, R.color.color_333333);
            }
        });
    }

    private void initClickListeners() {
        cximTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                viewPager.setCurrentItem(0, true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        courseWareTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                hideKeyboard();
                // The courseware tab is visible only with showWebTab, so index 1 is then the web
                // page.
                viewPager.setCurrentItem(1, true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        introTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                hideKeyboard();
                // The introduction page is index 2 behind the courseware page, otherwise index 1.
                if (showWebTab) {
                    viewPager.setCurrentItem(2, true);
                } else {
                    viewPager.setCurrentItem(1, true);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void hideKeyboard() {
        // Any view in this window can supply the token; the intro tab is used here.
        inputMethodManager.hideSoftInputFromWindow(introTab.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void setTabColors(int cximColor, int courseWareColor, int introColor) {
        cximTab.setTextColor(getResources().getColor(cximColor));
        courseWareTab.setTextColor(getResources().getColor(courseWareColor));
        introTab.setTextColor(getResources().getColor(introColor));
    }

    /**
     * Offsets are relative to the underline's laid-out position, and fillAfter keeps it at the end
     * point after the 200 ms slide.
     */
    private void moveUnderline(float fromXDelta, float toXDelta) {
        Animation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(200);
        underline.startAnimation(animation);
    }

    /**
     * 是否是自己的直播.
     */
    private boolean isOwnLive(LiveParams liveParams) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The puid is turned into text with "" + so it compares against the account's string, for
        // example 123 against "123".
        return liveParams != null && TextUtils.equals("" + liveParams.getPuid(), puid);
    }

    public void setDanmuTimeProvider(DanmuTimeProvider provider) {
        danmuTimeProvider = provider;
    }

    @NBSInstrumented
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            // The start is the middle of the currentTab slot and the end is the middle of the
            // selected slot. Example with 3 pages on 1080 px and a 60 px underline: moving from 0
            // to 2 slides from 150 to 870.
            float moveSingle = (float) screenWidth / fragments.size();
            float moveMiddle = moveSingle / 2 - underline.getWidth() / 2f;
            float fromX = 0;
            float toX = 0
;            switch (position) {
                case 0:
                    switch (currentTab) {
                        case 1:
                            fromX = moveMiddle + moveSingle;
                            toX = moveMiddle;
                            break;
                        case 2:
                            fromX = moveMiddle + 2 * moveSingle;
                            toX = moveMiddle;
                            break;
                    }
                    moveUnderline(fromX, toX);
                    setTabColors(R.color.tab_live_chat, R.color.color_333333, R.color.color_333333);
                    currentTab = 0;
                    break;
                case 1:
                    switch (currentTab) {
                        case 0:
                            fromX = moveMiddle;
                            toX = moveMiddle + moveSingle;
                            break;
                        case 2:
                            fromX = moveMiddle + 2 * moveSingle;
                            toX = moveMiddle + moveSingle;
                            break;
                    }
                    moveUnderline(fromX, toX);
                    // Page 1 is courseware when the web tab exists, otherwise the introduction, so
                    // the highlight goes to whichever it is.
                    setTabColors(R.color.color_333333, showWebTab ? R.color.tab_live_chat : R.color.color_333333,
                            showWebTab ? R.color.color_333333 : R.color.tab_live_chat);
                    hideKeyboard();
                    currentTab = 1;
                    break;
                // Index 2 exists only with all three pages, and there it is always the
                // introduction.
                case 2:
                    switch (currentTab) {
                        case 0:
                            fromX = moveMiddle;
                            toX = moveMiddle + 2 * moveSingle;
                            break;
                        case 1:
                            fromX = moveMiddle + moveSingle;
                            toX = moveMiddle + 2 * moveSingle;
                            break;
                    }
                    moveUnderline(fromX, toX);
                    setTabColors(R.color.color_333333, R.color.color_333333, R.color.tab_live_chat);
                    hideKeyboard();
                    currentTab = 2;
                    break;
            }
            NBSActionInstrumentation.onPageSelectedExit();
        }
    }

    /**
     * Keeps the outer page list by reference. The empty destroyItem overrides the base class, so
     * pages moving out of the offscreen range are not removed.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

}
