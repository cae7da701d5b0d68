/*
 * Shows the editor's attachment tools as a paged grid of up to 8 buttons per page with a circle
 * indicator, and reports the chosen tool's title resource id to an ExpressionListener. The tool
 * set comes from the "list_tools" argument in onActivityCreated. It can later be replaced by a
 * ContextAndStrings event on the default EventBus for the same activity, and both paths run
 * createItems and then setupPages. The fragment stays registered on the bus from onCreate to
 * onDestroy. setupPages needs the views found in onCreateView, and each call rebuilds every page
 * and a new pager adapter.
 */
package com.elnoren.libhtmleditor.editor;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.core.util.ViewFinder;
import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.event.ContextAndStrings;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.AttachItem;
import com.elnoren.mobile.chat.ui.AttachItemAdapter;
import com.elnoren.mobile.chat.ui.ExpressionListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ToolPanelFragment extends BaseFragment {

    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private ExpressionListener listener;
    /**
     * Starts empty. While it is null or empty, createItems falls back to the default tool set.
     */
    private List<String> toolNames = new ArrayList<String>();
    /**
     * Full ordered tool list; each grid page shows a subList view of it.
     */
    private List<AttachItem> items;
    private OperationPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fra_operation, null);
        viewPager = (ViewPager) ViewFinder.findView(root, R.id.viewPager);
        indicator = (CirclePageIndicator) ViewFinder.findView(root, R.id.vIndicator);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // getStringArrayList returns null when the key is absent, and createItems treats that
            // like an empty list.
            toolNames = b.getStringArrayList("list_tools");
        }
        items = createItems();
        setupPages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setListener(ExpressionListener l) {
        this.listener = l;
    }


    // Event Handle Methods
    // ------------------------------------------------------------------------------------------------------------------------------
    @Subscribe
    public void updateOperationRes(ContextAndStrings event) {
        // Reference comparison, so each instance reacts only to events carrying its own activity.
        if (getActivity() != event.getContext()) {
            return;
        }

        // The event's strings replace the current list wholesale, and the pages are rebuilt from
        // scratch.
        toolNames = event.getStrings();
        items = createItems();
        setupPages();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Maps tool names to AttachItems, each a title string id plus an icon. Null or empty toolNames
     * yields the 13 default tools in a fixed order. Otherwise each name is compared with the
     * resolved text of each known string resource, so names must equal the localized display
     * strings. Output follows the order of toolNames, unmatched names are skipped, and a repeated
     * name adds a repeated item. The resource-library tool appears only through a named list,
     * never among the defaults.
     */
    public List<AttachItem> createItems() {
        List<AttachItem> reslist = new ArrayList<AttachItem>();
        if (toolNames == null || toolNames.size() == 0) {
            reslist.add(new AttachItem(R.string.attach_picture, R.drawable.image_icon));
            reslist.add(new AttachItem(R.string.attach_take_pic, R.drawable.photograph_icon));
            reslist.add(new AttachItem(R.string.attach_voice, R.drawable.item_voice));
            reslist.add(new AttachItem(R.string.attach_video, R.drawable.item_chat_video));
            reslist.add(new AttachItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
            reslist.add(new AttachItem(R.string.attach_file, R.drawable.item_att_file));
            reslist.add(new AttachItem(R.string.attach_my, R.drawable.item_chat_my));
            reslist.add(new AttachItem(R.string.attach_test, R.drawable.item_cy_tools));
            reslist.add(new AttachItem(R.string.attach_qa, R.drawable.item_chat_qa));
            reslist.add(new AttachItem(R.string.attach_note, R.drawable.item_chat_note));
            reslist.add(new AttachItem(R.string.attach_topic, R.drawable.item_chat_topic));
            reslist.add(new AttachItem(R.string.attach_select_chapter, R.drawable.item_zj_tools));
            reslist.add(new AttachItem(R.string.attach_microcourse, R.drawable.item_chat_weike));
        } else {
            for (int i = 0; i < toolNames.size(); i++) {
                if (toolNames.get(i).equals(getResources().getString(R.string.attach_picture))) {
                    reslist.add(new AttachItem(R.string.attach_picture, R.drawable.image_icon));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_take_pic))) {
                    reslist.add(new AttachItem(R.string.attach_take_pic, R.drawable.photograph_icon));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_voice))) {
                    reslist.add(new AttachItem(R.string.attach_voice, R.drawable.item_voice));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_video))) {
                    reslist.add(new AttachItem(R.string.attach_video, R.drawable.item_chat_video));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_yun_pan))) {
                    reslist.add(new AttachItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_file))) {
                    reslist.add(new AttachItem(R.string.attach_file, R.drawable.item_att_file));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_my))) {
                    reslist.add(new AttachItem(R.string.attach_my, R.drawable.item_chat_my));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_test))) {
                    reslist.add(new AttachItem(R.string.attach_test, R.drawable.item_cy_tools));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_select_chapter))) {
                    reslist.add(new AttachItem(R.string.attach_select_chapter, R.drawable.item_zj_tools));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_note))) {
                    reslist.add(new AttachItem(R.string.attach_note, R.drawable.item_chat_note));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_qa))) {
                    reslist.add(new AttachItem(R.string.attach_qa, R.drawable.item_chat_qa));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_topic))) {
                    reslist.add(new AttachItem(R.string.attach_topic, R.drawable.item_chat_topic));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_resoure_ku))) {
                    reslist.add(new AttachItem(R.string.attach_resoure_ku, R.drawable.item_att_reslib));
                } else if (toolNames.get(i).equals(getResources().getString(R.string.attach_microcourse))) {
                    reslist.add(new AttachItem(R.string.attach_microcourse, R.drawable.item_chat_weike));
                }

            }
        }
        Log.e("TTA", "***********reslist:************" + reslist.size());
        return reslist;
    }

    private void setupPages() {//填充数据
        List<View> pages = new ArrayList<View>();
        // Ceiling division by 8 on the item count: 13 items give 12/8+1 = 2 pages, 8 give 1 and 9
        // give 2. An empty list gives (-1)/8+1 = 1, because Java division truncates toward zero,
        // so one empty page is still shown.
        int pageCount = (items.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < pageCount; i++) {
            View page = inflater.inflate(R.layout.fra_operation_sub, null);            //载入子布局,每页8个按钮
            GridView gvPage = (GridView) ViewFinder.findView(page, R.id.gv_operation);                //寻找页布局下的GridView
            // Page i covers items [i*8, min(size, i*8+8)); with 13 items, page 1 gets indices 8 to
            // 12. subList returns a view backed by items, so all page adapters share that list.
            final AttachItemAdapter gridAdapter = new AttachItemAdapter(getActivity(), 1, items.subList(i * 8, Math.min(items.size(), (i + 1) * 8)));    //每页适配8个按钮
            gvPage.setAdapter(gridAdapter);
            // position is relative to this page's grid, so the item is looked up through this
            // page's own adapter rather than through items.
            gvPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    AttachItem item = gridAdapter.getItem(position);
                    if (listener != null) {
                        // Sends the title string resource id, which identifies the tool. With no
                        // listener set, the tap is ignored.
                        listener.onPageSelected(item.getTitleId());
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pages.add(page);
        }
        // A new adapter on each rebuild replaces all earlier pages.
        OperationPagerAdapter pagerAdapter = new OperationPagerAdapter(pages);    //页布局集成适配器创建
        viewPager.setAdapter(pagerAdapter);    //将#页布局集成添加到#VP中.
        // Must follow setAdapter, because the indicator reads the pager's adapter when it is
        // bound.
        indicator.setViewPager(viewPager);
        // Visibility is set on every rebuild, so the indicator shows again when the panel grows
        // from 1 page to several.
        if (pageCount == 1) {    //当#按钮数不超过8个,无需页布局指示器出现
            indicator.setVisibility(View.INVISIBLE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Before onCreateView the indicator is null and the call is ignored. Afterwards the page
     * change goes through the indicator bound to viewPager in setupPages.
     */
    public void setCurrentPage(int currentItem) {
        if (indicator != null) {
            indicator.setCurrentItem(currentItem);
        }
    }

    /**
     * Pages are built up front and kept in memory; the adapter only attaches and detaches those
     * same views.
     */
    class OperationPagerAdapter extends PagerAdapter {

        private List<View> pages;

        public OperationPagerAdapter(List<View> views) {
            pages = views;
        }

        @Override
        public int getCount() {
            return pages.size();                 //返回子布局数
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is the key object, which is why isViewFromObject compares
            // identities.
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view so it can be attached again when the pager brings this position
            // back.
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
