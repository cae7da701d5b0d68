/*
 * Builds a paged emoji picker from the shared smile list: 28 items per page, each page a GridView
 * inside a ViewPager with a circle indicator. All pages are built up front in initPages and kept
 * in pageViews. The pager adapter only attaches and detaches those same views. A tapped item is
 * reported to the ExpressionListener if one is set.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.elnoren.core.util.ViewFinder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ExpressionListener;
import com.elnoren.mobile.chat.ui.SmileGridAdapter;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

class SmilePanel extends RelativeLayout {

    /**
     * Refers to the same list object as SmileUtils, so changes made to it after initPages are not
     * split into pages.
     */
    public static final List<SmileUtils.SmileItem> smiles = SmileUtils.listPanelSmile;
    private ExpressionListener selectListener;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private List<View> pageViews;

    public SmilePanel(Context context) {
        super(context);
        initView();
    }

    public SmilePanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SmilePanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_smile, this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.vIndicator);
        initPages();
    }

    private void initPages() {
        pageViews = new ArrayList<>();
        // 每页 28 个表情
        int pageCount = (smiles.size() - 1) / 28 + 1;
        LayoutInflater inflater = LayoutInflater.from(getContext());

        int i = 0;
        while (i < pageCount) {
            View view = inflater.inflate(R.layout.view_smile_sub, null);
            GridView gridView = (GridView) ViewFinder.findView(view, R.id.gv_smile);
            // The ++i inside subList advances the loop, and the end bound uses the new value.
            // Example: the third page of 60 items is subList(56, min(60, 84)), which holds 4
            // items.
            final SmileGridAdapter adapter = new SmileGridAdapter(getContext(), 1,
                    smiles.subList(i * 28,
                            Math.min(smiles.size(), ++i * 28))
            );

            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // Each page's listener captures its own adapter, so position is relative to
                    // that page's sublist.
                    SmileUtils.SmileItem smileItem = (SmileUtils.SmileItem) adapter.getItem
                            (position);
                    if (selectListener != null) {
                        selectListener.onSmileSelected(smileItem);
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pageViews.add(view);
        }

        SmilePagerAdapter viewPagerAdapter = new SmilePagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        pageIndicator.setViewPager(viewPager);

        // INVISIBLE hides the indicator for a single page but keeps its space in the layout.
        if (pageCount == 1) {
            pageIndicator.setVisibility(INVISIBLE);
        }
    }

    private class SmilePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pageViews.get(position);
            // Returns the prebuilt view itself as the page key, which isViewFromObject compares by
            // identity.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pageViews and is reattached by instantiateItem.
            container.removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public void setSelectListener(ExpressionListener listener) {
        selectListener = listener;
    }
}
