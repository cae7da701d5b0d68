/*
 * Shows the panel smileys as pages of 4-by-7 grids in a ViewPager with a circle indicator.
 * onActivityCreated copies SmileUtils.listPanelSmile into smiles, drops the "[del]" item when the
 * noDel argument is 1, and then builds every page view up front. Each grid tap is forwarded to the
 * listener's onSmileSelected. An activity implementing ExpressionListener replaces any listener
 * set earlier.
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
import com.elnoren.mobile.chat.util.SmileUtils;
import com.gartetor.util.StringUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SmileGridPagerFragment extends BaseFragment {

    /**
     * Argument key: an int value of 1 removes the delete item, while any other value or no
     * arguments keeps it.
     */
    public static final String NO_DEL_KEY = "noDel";
    public List<SmileUtils.SmileItem> smiles = new ArrayList<>();

    private List<View> pages;
    private ExpressionListener listener;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;

    public static SmileGridPagerFragment newInstance(Bundle args) {
        SmileGridPagerFragment pager = new SmileGridPagerFragment();
        pager.setArguments(args);
        return pager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fra_smile, null);
        viewPager = ViewFinder.findView(rootView, R.id.viewPager);
        indicator = ViewFinder.findView(rootView, R.id.vIndicator);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof ExpressionListener) {
            listener = (ExpressionListener) getActivity();
        }
        // Cleared first, so a repeated activity creation does not duplicate the list.
        smiles.clear();
        smiles.addAll(SmileUtils.listPanelSmile);
        removeDeleteKeyIfDisabled();
        buildPages();
    }

    private void removeDeleteKeyIfDisabled() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.getInt(NO_DEL_KEY, 0) == 1) {
                removeSmileByCode("[del]");
            }
        }
    }

    private void removeSmileByCode(String delete) {
        for (int i = 0; i < smiles.size(); i++) {
            SmileUtils.SmileItem item = smiles.get(i);
            if (item == null) {
                continue;
            }

            if (StringUtils.isEqual(delete, item.text)) {
                smiles.remove(i);
            }
        }
    }

    public void setCurrentPage(int index) {
        // Does nothing before onCreateView has bound the indicator.
        if (indicator != null) {
            indicator.setCurrentItem(index);
        }
    }

    private void buildPages() {
        pages = new ArrayList<>();
        int maxRowCount = 4;
        int maxColumnCount = 7;
        // This is the number of items per page, 4 times 7 = 28, not a count of pages.
        int pageCount = maxRowCount * maxColumnCount;
        // Ceiling division: 60 smileys give (59 / 28) + 1 = 3 pages holding 28, 28 and 4. An empty
        // list gives -1 / 28 = 0 in Java integer division, so one empty page.
        int totalPageCount = (smiles.size() - 1) / pageCount + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // the page index is advanced inside the subList bounds
        for (int i = 0; i < totalPageCount; ) {
            View pageView = inflater.inflate(R.layout.fra_smile_sub, null);
            GridView gridView = ViewFinder.findView(pageView, R.id.gv_smile);
            final SmileGridAdapter adapter = new SmileGridAdapter(getActivity()
                    , 1
                    , smiles.subList(i * pageCount, Math.min(smiles.size(), ++i * pageCount)));
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from this page's own adapter, so the position counts from the
                    // start of the page.
                    SmileUtils.SmileItem smile = (SmileUtils.SmileItem) adapter.getItem(position);
                    if (listener != null) {
                        listener.onSmileSelected(smile);
                    }
                }
            });
            pages.add(pageView);
        }
        SmilePagerAdapter pagerAdapter = new SmilePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // INVISIBLE rather than GONE keeps the indicator's space in the layout when there is only
        // one page.
        if (totalPageCount == 1) {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pages are built once in buildPages, and the adapter only adds and removes those same views.
     * The page view itself is the key that isViewFromObject checks.
     */
    class SmilePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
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

    public void setListener(ExpressionListener listener) {
        this.listener = listener;
    }

}
