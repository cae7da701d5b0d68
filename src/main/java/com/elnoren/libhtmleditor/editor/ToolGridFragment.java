/*
 * Lays tool items out as ViewPager pages of 8-cell grids with a circle page indicator.
 * onActivityCreated reads the int ids under "list_tools", builds the items through
 * AttachMenuProvider, then builds the pages at width 0 with default spacing. relayoutPages later
 * rebuilds every page with spacing derived from a given width. A tap on any cell sends that item's
 * type to the ExpressionListener through onPageSelected, and onDestroy clears any rebuild still
 * queued on the handler.
 */
package com.elnoren.libhtmleditor.editor;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.core.AppContextHolder;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.ViewFinder;
import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.helper.AttachMenuProvider;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.AttachItem;
import com.elnoren.mobile.chat.ui.AttachItemAdapter;
import com.elnoren.mobile.chat.ui.ExpressionListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ToolGridFragment extends BaseFragment {

    private List<AttachItem> toolItems;
    private int[] toolIds;

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private ExpressionListener listener;

    private boolean notifyOnToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fra_editor_operation, null);

        viewPager = ViewFinder.findView(root, R.id.viewPager);
        pageIndicator = ViewFinder.findView(root, R.id.vIndicator);

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arg = getArguments();
        if (null != arg) {
            // Without arguments toolIds stays null and is still passed to buildItems.
            toolIds = arg.getIntArray("list_tools");
        }

        toolItems = loadTools();

        showFirstPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    public void setItemListener(ExpressionListener listener) {
        this.listener = listener;
    }

    public void setNotifyOnToggle(boolean val) {
        this.notifyOnToggle = val;
    }

    public List<AttachItem> loadTools() {
        toolItems = AttachMenuProvider.getInstance().buildItems(toolIds);
        return toolItems;
    }

    private void showFirstPage() {
        buildPages(0);
    }

    private void buildPages(int width) {
        final List<View> allViews = new ArrayList<>();
        final int pageSize = 8;

        // Ceiling division: 17 items give 16/8+1 = 3 pages, 8 give 1, and 0 items give 1 empty
        // page because -1/8 truncates to 0.
        int totalPages = (toolItems.size() - 1) / pageSize + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        int pad = 0;
        int verticalSpace = 0;

        // 增加间距
        if (width > 0) {
            // If dp2px returns 231 for 77 dp and 21 for 7 dp, a width of 1080 leaves 1080 -
            // (231+42)*2 = 534, so verticalSpace is 89; a width too narrow makes it zero or
            // negative and the spacing step below is skipped.
            int size = DensityUtil.dp2px(getContext(), 77);
            pad = DensityUtil.dp2px(getContext(), 7);
            int usableWidth = width - (size + pad * 2) * 2; // 左右 padding
            verticalSpace = usableWidth / 6; // 上下 padding
        }

        for (int index = 0; index < totalPages; index++) {
            View layout = inflater.inflate(R.layout.fra_operation_sub, null);

            GridView grid = ViewFinder.findView(layout, R.id.gv_operation);

            if (verticalSpace > 0) {
                // Continuing that example, vertical spacing becomes 89+42 = 131 and the top and
                // bottom paddings 21+178 = 199 and 21+267 = 288.
                grid.setVerticalSpacing(verticalSpace + pad * 2);
                grid.setPadding(grid.getLeft(), pad + verticalSpace * 2,
                        grid.getRight(), pad + verticalSpace * 3);
            }

            // Each page takes a subList view from index*8 to the end of that page, cut at the
            // list's size; with 17 items the third page holds item 16 only.
            final AttachItemAdapter adapter = new AttachItemAdapter(getActivity(), 1,
                    toolItems.subList(index * pageSize, Math.min(toolItems.size(), (index + 1) * pageSize)));

            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, pos, this);
                    AttachItem item = adapter.getItem(pos);
                    if (null != listener) {
                        listener.onPageSelected(item.getType());
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });

            allViews.add(layout);
        }

        // A rebuild swaps in a new adapter holding freshly inflated pages.
        final ToolPagerAdapter vpAdapter = new ToolPagerAdapter(allViews);
        viewPager.setAdapter(vpAdapter);
        pageIndicator.setViewPager(viewPager);

        // The indicator is hidden when everything fits on one page.
        if (totalPages == 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    public void setCurrentPage(int page) {
        // pageIndicator is null until onCreateView runs, so earlier calls do nothing.
        if (null != pageIndicator) {
            pageIndicator.setCurrentItem(page);
        }
    }

    /**
     * Shared by relayoutPages and emptied in onDestroy, so a queued rebuild does not run after the
     * fragment is destroyed.
     */
    private Handler handler = new Handler();

    public void relayoutPages(final int width) {
        // The rebuild runs 100 ms later with 20 dp taken off the width, e.g. 1080 - 60 = 1020 if
        // 20 dp is 60 px; toolItems must already be loaded by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int pad = DensityUtil.dp2px(AppContextHolder.getContext(), 20);
                int newWidth = width - pad;
                buildPages(newWidth);
            }
        }, 100);
    }

    /**
     * Pager adapter holding the tool grid pages.
     */
    class ToolPagerAdapter extends PagerAdapter {

        private List<View> pages;

        public ToolPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built up front: instantiateItem attaches the stored view and destroyItem
            // detaches it, so views are reused. isViewFromObject can compare identity because the
            // view itself is the key.
            View root = pages.get(position);
            container.addView(root);

            return root;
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

}
