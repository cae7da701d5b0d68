/*
 * Splits the first expression group's items into pages of ten, shows each page as a GridView, and
 * puts the pages in a ViewPager with a circle indicator. onCreateView inflates the layout and
 * loads the expressions. onActivityCreated then picks up the listener and calls buildPages, so the
 * list is filled before paging starts. A tap on a grid cell goes to the selection listener, and
 * selectPage moves the indicator to a given page.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.core.util.ViewFinder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.bean.ExpressionGroup;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.manager.ExpressionManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情的pager controller，将表情分页显示
 */
public class ExpressionPagerFragment extends BaseFragment {

    /**
     * 表情分页展示view
     */
    private ViewPager viewPager;
    /**
     * 表情页的索引示意view
     */
    private CirclePageIndicator pageIndicator;
    /**
     * 表情的分页展示view集合
     */
    private List<View> pages;
    /**
     * 全部可用的表情
     */
    public List<ExpressionInfo> expressions;

    /**
     * 表情选择监听器
     */
    private ExpressionListener selectListener;
    /**
     * 表情管理器
     */
    private ExpressionManager expressionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fra_elnoren_smile, null);
        viewPager = (ViewPager) ViewFinder.find(rootView, R.id.viewPager);
        pageIndicator = (CirclePageIndicator) ViewFinder.find(rootView, R.id.vIndicator);
        expressionManager = ExpressionManager.getInstance(getActivity());
        List<ExpressionGroup> groups = expressionManager.getExpressionGroups();
        // Assumes the manager returns at least one group; only the first group's expressions are
        // ever shown.
        ExpressionGroup group = groups.get(0);
        expressions = group.getExpressions();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An activity that implements the listener replaces any listener set through
        // setSelectListener before this point.
        if (getActivity() instanceof ExpressionListener) {
            this.selectListener = (ExpressionListener) getActivity();
        }

        buildPages();
    }

    /**
     * 将表情分页显示，每页10个表情
     */
    private void buildPages() {
        pages = new ArrayList<View>();
        int emojiSize = expressions.size();
        int pageRows = 5;
        // Ceiling division by ten. 23 expressions give 22 / 10 + 1 = 3 pages. An empty list gives
        // -1 / 10 + 1 = 1, because Java integer division truncates toward zero, so one empty page
        // is built.
        int pageCount = (emojiSize - 1) / (pageRows * 2) + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < pageCount; i++) {
            // 创建各个表情显示页,每页10个表情
            View pageView = inflater.inflate(R.layout.fra_elnoren_smile_sub, null);
            GridView page = (GridView) ViewFinder.find(pageView, R.id.gv_smile);
            // Each page gets a subList view of expressions from i*10 up to the smaller of the list
            // size and (i+1)*10. For 23 items the third page covers indices 20 to 22.
            final ExpressionAdapter adapter = new ExpressionAdapter(getActivity(), 1, expressions.subList(i * pageRows * 2, Math.min(expressions.size(), (1 + i) * (pageRows * 2))));
            page.setAdapter(adapter);
            page.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from this page's own adapter, so position counts within the
                    // page, not within the full list.
                    ExpressionInfo item = (ExpressionInfo) parent.getItemAtPosition(position);
                    if (item == null) {
                        return;
                    }
                    if (selectListener != null) {
                        selectListener.onExpressionSelected(item);
                    }
                }
            });
            pages.add(pageView);
        }

        // The pager adapter reads pages, so it is attached only after every page has been built.
        SmilePagerAdapter pagerAdapter = new SmilePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);

        // INVISIBLE rather than GONE, so the hidden indicator still keeps its space in the layout.
        if (pageCount == 1) {
            // 只有一个页面的情况下无需显示表情页索引
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }


    public void setSelectListener(ExpressionListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * sliding controller.
     */
    class SmilePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built once and reused. The prebuilt view is added and returned as its own
            // key, which is why isViewFromObject compares by identity and destroyItem just removes
            // that same view.
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 选中切换到指定的表情页
     *
     * @param position 表情页位置的
     */
    public void selectPage(int position) {
        // Before onCreateView has run, the indicator is null and the call does nothing.
        if (pageIndicator != null) {
            pageIndicator.setCurrentItem(position);
        }
    }
}
