/*
 * Builds the attachment options panel. A fixed list of items, including the red-packet item only
 * when AppConfig enables it, is split into grid pages of up to eight. The pages are shown in a
 * ViewPager with a circle indicator. Tapping an item passes its title resource id to the listener.
 * Views are found in onCreateView and pages are built in onActivityCreated, so the pager and
 * indicator exist before initPages runs.
 */
package com.elnoren.mobile.note.ui;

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
import com.elnoren.mobile.chat.AttachItem;
import com.elnoren.mobile.chat.ui.AttachItemAdapter;
import com.elnoren.mobile.chat.ui.ExpressionListener;
import com.gartetor.AppConfig;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class OperationFragment extends BaseFragment {

    private ViewPager viewPager;
    private CirclePageIndicator indicator;

    /**
     * Read at click time, so it can be set after the pages are built; while it is null, clicks do
     * nothing.
     */
    private ExpressionListener listener;
    private List<AttachItem> attachItems;
    /**
     * Pre-built page views, one per grid of eight. The pager adapter adds and removes these same
     * instances.
     */
    private List<View> pages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.fra_operation, null);
        viewPager = (ViewPager) ViewFinder.findView(view, R.id.viewPager);
        indicator = (CirclePageIndicator) ViewFinder.findView(view, R.id.vIndicator);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        attachItems = createAttachItems();
        initPages();
    }

    public void setListener(ExpressionListener listener) {
        this.listener = listener;
    }

    /**
     * The title resource id is what the listener receives, so it identifies each option. The list
     * holds 16 items, or 17 with red packets enabled.
     */
    public List<AttachItem> createAttachItems() {
        List<AttachItem> attachItems = new ArrayList<>();
        attachItems.add(new AttachItem(R.string.attach_picture, R.drawable.image_icon));
        attachItems.add(new AttachItem(R.string.attach_take_pic, R.drawable.photograph_icon));
        attachItems.add(new AttachItem(R.string.attach_voice, R.drawable.item_voice));
        attachItems.add(new AttachItem(R.string.attach_video, R.drawable.item_chat_video));
        attachItems.add(new AttachItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
        attachItems.add(new AttachItem(R.string.attach_local_file, R.drawable.item_att_file));
        attachItems.add(new AttachItem(R.string.attach_qa, R.drawable.item_chat_qa));
        attachItems.add(new AttachItem(R.string.attach_my, R.drawable.item_chat_my));
        if (AppConfig.redPacketEnabled) {
            attachItems.add(new AttachItem(R.string.attach_red_packet, R.drawable.item_chat_red_packet));
        }
        attachItems.add(new AttachItem(R.string.attach_note, R.drawable.item_chat_note));
        attachItems.add(new AttachItem(R.string.attach_chat_group, R.drawable.item_chat_chat_group));
        attachItems.add(new AttachItem(R.string.attach_group, R.drawable.item_chat_group));
        attachItems.add(new AttachItem(R.string.attach_live, R.drawable.item_chat_live));
        attachItems.add(new AttachItem(R.string.attach_location, R.drawable.item_chat_location));
        attachItems.add(new AttachItem(R.string.attach_linker, R.drawable.item_chat_linkers));
        attachItems.add(new AttachItem(R.string.attach_grade, R.drawable.item_chat_grade));
        attachItems.add(new AttachItem(R.string.attach_microcourse, R.drawable.item_chat_weike));
        return attachItems;
    }

    private void initPages() {
        pages = new ArrayList<>();
        // one grid page per 8 items
        int count = ((attachItems.size() - 1) / 8) + 1;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int i = 0;
        while (i < count) {
            View view = inflater.inflate(R.layout.fra_operation_sub, null);
            final GridView gvOperation = (GridView) ViewFinder.findView(view, R.id.gv_operation);
            // i is advanced inside the second subList argument after the first argument has used
            // the old value, so this is also the loop step. For i = 2 with 17 items it takes
            // subList(16, min(17, 24)), the single item at index 16. The adapter is final so this
            // page's listener reads from its own page, where position is page-relative.
            final AttachItemAdapter adapter = new AttachItemAdapter(getActivity(), 1, attachItems.subList(i *  8, Math.min(attachItems.size(), ++i * 8)));
            gvOperation.setAdapter(adapter);
            gvOperation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    AttachItem attachItem = adapter.getItem(position);
                    if (listener != null) {
                        listener.onAttachOptionSelected(attachItem.getTitleResId());
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pages.add(view);
        }
        OperationPagerAdapter pagerAdapter = new OperationPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // A single page needs no indicator; INVISIBLE keeps its space in the layout instead of
        // collapsing it.
        if (count == 1) {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    public void setCurrentPage(int first) {
        // indicator is null before onCreateView, so earlier calls are ignored.
        if (indicator != null) {
            indicator.setCurrentItem(first);
        }
    }

    /**
     * Serves the pre-built pages instead of creating views on demand.
     */
    class OperationPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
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
            // instantiateItem returns the page view itself, so an identity check is enough.
            return view == object;
        }

    }
}
