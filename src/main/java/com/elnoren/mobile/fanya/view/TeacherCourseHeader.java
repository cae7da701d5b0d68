/*
 * Header for a teacher's course list, inflated from a single layout, with separate show and hide
 * calls for the content area, cover, search bar, mission tabs, "all mission" label and class
 * label. setUp fills a grid of HeaderItem entries, with the column count taken from the item
 * count. Three radio tabs recolor themselves and slide an indicator image whenever the checked tab
 * changes, whether by user tap or through setCheck. Search, tab, item, label and video-play
 * actions all go to one ItemOperationListener, and each one is dropped while that listener is
 * null.
 */
package com.elnoren.mobile.fanya.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.HeaderItem;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TeacherCourseHeader extends RelativeLayout {
    private StiffSearchBar searchBar;
    private ImageView coverImage;
    private ImageView videoPlay;
    private RelativeLayout classLabelLayout;
    private View missionTabs;
    private View coverLayout;
    private RadioGroup tabGroup;
    private RadioButton beginTab;
    private RadioButton startTab;
    private RadioButton endTab;
    private TextView allMissionLabel;
    private TextView clazzLabel;
    private ImageView indicator;
    /**
     * Single receiver for all header events; may be null, in which case events are ignored.
     */
    private ItemOperationListener itemListener;
    /**
     * Shared click handler. The constructor attaches it to the "all mission" label, and setCover
     * attaches it to the video-play button only when a video exists. It matches the search bar by
     * reference and the other views by id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (v == searchBar) {
                if (itemListener != null) {
                    itemListener.onSearchClick();
                }
            } else if (id == R.id.tv_label_all_mission) {
                if (itemListener != null) {
                    itemListener.onMissionLabelClick();
                }
            } else if (id == R.id.video_play) {
                if (itemListener != null) {
                    itemListener.onVideoPlayClick();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    private SwipeRecyclerView recyclerView;
    /**
     * setUp clears and refills this list in place; the item-click handler indexes the same list by
     * adapter position.
     */
    private List<HeaderItem> headerItems = new ArrayList<>();
    private HeaderItemAdapter adapter;
    private View contentView;

    public TeacherCourseHeader(Context context) {
        this(context, null);
    }

    public TeacherCourseHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeacherCourseHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Initial state after inflating: cover image, play button, mission tabs and "all mission"
        // label hidden, class label visible.
        inflate(getContext(), R.layout.header_teacher_course_new, this);
        contentView = findViewById(R.id.content_view);
        searchBar = (StiffSearchBar) findViewById(R.id.search_bar);
        searchBar.setHint(getContext().getString(R.string.search_clazz));
        searchBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (itemListener != null) {
                    itemListener.onSearchClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        coverLayout = findViewById(R.id.rl_cover);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        videoPlay = (ImageView) findViewById(R.id.video_play);
        videoPlay.setVisibility(GONE);
        coverImage.setVisibility(GONE);
        clazzLabel = (TextView) findViewById(R.id.tv_label_clazz);
        missionTabs = findViewById(R.id.tabs_mission);
        missionTabs.setVisibility(GONE);
        tabGroup = (RadioGroup) findViewById(R.id.rg_tabs);
        // checkedListener is a field initializer, so it is already assigned here. It reads the tab
        // buttons only when a later check change happens, after they have been looked up below.
        tabGroup.setOnCheckedChangeListener(checkedListener);
        beginTab = (RadioButton) findViewById(R.id.rb_begin);
        startTab = (RadioButton) findViewById(R.id.rb_start);
        endTab = (RadioButton) findViewById(R.id.rb_end);
        indicator = (ImageView) findViewById(R.id.iv_indicator);
        allMissionLabel = (TextView) findViewById(R.id.tv_label_all_mission);
        allMissionLabel.setVisibility(GONE);
        allMissionLabel.setOnClickListener(clickListener);
        classLabelLayout = (RelativeLayout) findViewById(R.id.rl_class_label);
        classLabelLayout.setVisibility(VISIBLE);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_header);
        adapter = new HeaderItemAdapter(getContext(), headerItems);
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes headerItems directly, so the list must stay in the order
                // the adapter displays.
                HeaderItem item = headerItems.get(position);
                if (itemListener != null) {
                    itemListener.onItemClick(item);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * The play button gets its click handler only on the video path. The cover image is made
     * visible in both cases before the url is loaded into it.
     */
    public void setCover(String url, boolean hasVideo) {
        if (hasVideo) {
            videoPlay.setVisibility(VISIBLE);
            videoPlay.setOnClickListener(clickListener);
        } else {
            videoPlay.setVisibility(GONE);
        }
        coverImage.setVisibility(VISIBLE);
        ActivityUtils.loadImage(getContext(), url, coverImage, R.drawable.ic_default_image_bg);
    }

    /**
     * The column count is the item count, capped at 4 and at least 1. So 0 items give 1 column, 3
     * give 3, and 7 give 4 columns across two rows. A new GridLayoutManager is set on every call,
     * before the adapter is notified.
     */
    public void setUp(List<HeaderItem> items) {
        headerItems.clear();
        headerItems.addAll(items);
        if (items.size() < 4) {
            // 列数至少为 1，否则 GridLayoutManager 会抛异常
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), Math.max(items.size(), 1)));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        }
        adapter.notifyDataSetChanged();
    }

    public void showContent() {
        contentView.setVisibility(VISIBLE);
    }

    public void hideContent() {
        contentView.setVisibility(GONE);
    }

    /**
     * Toggles only the cover container; setCover controls the image and play-button visibility
     * separately.
     */
    public void showCover() {
        coverLayout.setVisibility(VISIBLE);
    }

    public void hideCover() {
        coverLayout.setVisibility(GONE);
    }

    /**
     * 隐藏任务Tab栏
     */
    public void hideMissionTabs() {
        missionTabs.setVisibility(GONE);
    }

    /**
     * 显示任务Tab栏
     */
    public void showMissionTabs() {
        missionTabs.setVisibility(VISIBLE);
    }

    /**
     * 隐藏“全部任务”标签
     */
    public void hideAllMissionLabel() {
        allMissionLabel.setVisibility(GONE);
    }

    /**
     * 显示“全部任务”标签
     */
    public void showAllMissionLabel() {
        allMissionLabel.setVisibility(VISIBLE);
    }

    /**
     * 隐藏搜索框
     */
    public void hideSearchBar() {
        if (null != searchBar) {
            searchBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示搜索框
     */
    public void showSearchBar() {
        searchBar.setVisibility(View.VISIBLE);
    }

    public void hideClassLabel() {
        classLabelLayout.setVisibility(GONE);
    }

    public void showClassLabel() {
        classLabelLayout.setVisibility(VISIBLE);
    }

    /**
     * Puts the drawable on the label's left side and clears the other three sides; passing 0
     * removes it.
     */
    public void setMissionCompoundDrawablesWithIntrinsicBounds(int resid) {
        allMissionLabel.setCompoundDrawablesWithIntrinsicBounds(resid, 0, 0, 0);
    }

    public void setTabLabel(String label) {
        clazzLabel.setText(label);
    }

    /**
     * Index (0, 1 or 2) of the tab the indicator currently sits over. animateIndicator animates
     * from it and then stores the new target.
     */
    private int currentTab = 0;

    private void switchTab(int tab) {
        // Fixed 300 ms slide used when the checked tab changes.
        animateIndicator(tab, 300);
    }

    /**
     * Public so callers can move the indicator with any duration in ms. Each tab is one third of
     * the screen width: on a 1080 px screen tabWidth is 360, and moving from tab 0 to tab 2
     * translates from 0 to 720 px.
     */
    public void animateIndicator(int tab, int time) {
        int width = DensityUtils.getScreenWidth(getContext());
        int tabWidth = width / 3;
        int froX = currentTab*tabWidth;
        TranslateAnimation translateAnimation = new TranslateAnimation(froX, tab * tabWidth, 0, 0);
        // fillAfter keeps the indicator at its end offset. Because the translation is relative to
        // the view's laid-out position, the next animation has to start from currentTab's offset,
        // which is why currentTab is stored below.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(time);
        indicator.startAnimation(translateAnimation);
        currentTab = tab;
    }

    private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // The listener is notified before colors and indicator change. Ids other than the
            // three tabs still reach it but change nothing here.
            if (itemListener != null) {
                itemListener.onTabChecked(group, checkedId);
            }
            // The checked tab turns blue_0099ff and the other two color_808080, overwriting any
            // colors set through setTabTextColor.
            if (checkedId == R.id.rb_begin) {
                beginTab.setTextColor(getResources().getColor(R.color.blue_0099ff));
                startTab.setTextColor(getResources().getColor(R.color.color_808080));
                endTab.setTextColor(getResources().getColor(R.color.color_808080));
                switchTab(0);
            } else if (checkedId == R.id.rb_start) {
                beginTab.setTextColor(getResources().getColor(R.color.color_808080));
                startTab.setTextColor(getResources().getColor(R.color.blue_0099ff));
                endTab.setTextColor(getResources().getColor(R.color.color_808080));
                switchTab(1);
            } else if (checkedId == R.id.rb_end) {
                beginTab.setTextColor(getResources().getColor(R.color.color_808080));
                startTab.setTextColor(getResources().getColor(R.color.color_808080));
                endTab.setTextColor(getResources().getColor(R.color.blue_0099ff));
                switchTab(2);
            }
        }
    };

    /**
     * Checking a button in the group goes through checkedListener when the checked button changes,
     * so this recolors, animates and notifies the listener just like a user tap. Types outside 0
     * to 2 do nothing.
     */
    public void setCheck(int type) {
        switch (type) {
            case 0:
                beginTab.setChecked(true);
                break;
            case 1:
                startTab.setChecked(true);
                break;
            case 2:
                endTab.setChecked(true);
                break;
        }
    }

    /**
     * Uses the same 0, 1, 2 mapping to the begin, start and end tabs as setCheck; other values are
     * ignored.
     */
    public void setTabText(int type, String text) {
        switch (type) {
            case 0:
                beginTab.setText(text);
                break;
            case 1:
                startTab.setText(text);
                break;
            case 2:
                endTab.setText(text);
                break;
        }
    }

    /**
     * A color set here lasts only until the next check change, which resets all three tab colors.
     */
    public void setTabTextColor(int type, int color) {
        switch (type) {
            case 0:
                beginTab.setTextColor(color);
                break;
            case 1:
                startTab.setTextColor(color);
                break;
            case 2:
                endTab.setTextColor(color);
                break;
        }
    }

    /**
     * Callbacks for header actions. onTabChecked receives the group and the checked view id
     * exactly as the RadioGroup delivers them.
     */
    public interface ItemOperationListener {
        void onSearchClick();

        void onTabChecked(RadioGroup group, int checkedId);

        void onItemClick(HeaderItem item);

        void onMissionLabelClick();

        void onVideoPlayClick();
    }

    public ItemOperationListener getOnItemOprationListener() {
        return itemListener;
    }

    public void setOnItemOperationListener(ItemOperationListener onItemOperationListener) {
        this.itemListener = onItemOperationListener;
    }
}
