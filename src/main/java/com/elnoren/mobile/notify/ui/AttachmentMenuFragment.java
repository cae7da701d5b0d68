/*
 * Shows the attachment options as a swipeable set of grid pages. onActivityCreated reads the
 * UI_FLAG argument, builds the option list from it, and then initPages cuts that list into pages
 * of eight grid cells. Each page gets its own grid adapter, and all pages are handed to a
 * PagerAdapter, with a circle indicator bound to the pager. When an option is tapped, its string
 * resource id is passed to the listener given through setListener. Only that id reaches the
 * caller, so the listener tells options apart by it. The views found in onCreateView must exist
 * before onActivityCreated runs initPages.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.AttachItem;
import com.elnoren.mobile.chat.ui.AttachItemAdapter;
import com.elnoren.mobile.chat.ui.ExpressionListener;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.core.util.ViewFinder;
import com.gartetor.AppConfig;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * description： 附件类型选择界面
 */
public class AttachmentMenuFragment extends BaseFragment {


    /**
     * Stays 0 until onActivityCreated copies it from the arguments, and getAttachItems branches on
     * it, so it must be read first.
     */
    private int uiFlag = 0;
    private List<AttachItem> attachItems;
    private CirclePageIndicator pageIndicator;
    /**
     * Every page view is built once in initPages and then reused by the pager adapter, which never
     * inflates views itself.
     */
    private List<View> pages;
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fra_operation, null);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.vIndicator);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must not be null here; if the key is missing, getInt returns 0.
        uiFlag = getArguments().getInt("UI_FLAG");
        // The item list has to exist before initPages, because the page count and each page's
        // slice come from it.
        attachItems = getAttachItems();
        initPages();
    }

    /**
     * With the image-only flag, the list holds two items. Otherwise it holds seventeen fixed
     * items, or eighteen when AppConfig.showRedPacket adds one after the eighth. The order
     * matters: item k goes to page k/8, so inserting an item moves every later item along.
     */
    public List<AttachItem> getAttachItems() {
        List<AttachItem> attachItems = new ArrayList<>();
        if (uiFlag == CommonCodes.UI_FLAG_IMAGE_ONLY) {
            attachItems.add(new AttachItem(R.string.attach_picture, R.drawable.image_icon));
            attachItems.add(new AttachItem(R.string.attach_take_pic, R.drawable.photograph_icon));
        } else {
            attachItems.add(new AttachItem(R.string.attach_picture, R.drawable.image_icon));
            attachItems.add(new AttachItem(R.string.attach_take_pic, R.drawable.photograph_icon));
            attachItems.add(new AttachItem(R.string.attach_voice, R.drawable.item_voice));
            attachItems.add(new AttachItem(R.string.attach_video, R.drawable.item_chat_video));

            attachItems.add(new AttachItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
            attachItems.add(new AttachItem(R.string.attach_local_file, R.drawable.item_att_file));
            attachItems.add(new AttachItem(R.string.attach_qa, R.drawable.item_chat_qa));
            attachItems.add(new AttachItem(R.string.attach_my, R.drawable.item_chat_my));

            if (AppConfig.showRedPacket) {
                attachItems.add(new AttachItem(R.string.attach_red_packet, R.drawable.item_chat_red_packet));
            }

            attachItems.add(new AttachItem(R.string.attach_note, R.drawable.item_chat_note));
            attachItems.add(new AttachItem(R.string.attach_chat_group, R.drawable.item_chat_chat_group)); //聊天组功能
            attachItems.add(new AttachItem(R.string.attach_group, R.drawable.item_chat_group));

            attachItems.add(new AttachItem(R.string.attach_live, R.drawable.item_chat_live));
            attachItems.add(new AttachItem(R.string.attach_sign_in, R.drawable.item_chat_sign_in));
            attachItems.add(new AttachItem(R.string.attach_preemptive_answer, R.drawable.item_chat_preemptive_answer));
            attachItems.add(new AttachItem(R.string.attach_grade, R.drawable.item_chat_grade));
            attachItems.add(new AttachItem(R.string.attach_location, R.drawable.item_chat_location));
            attachItems.add(new AttachItem(R.string.attach_microcourse, R.drawable.item_chat_weike));
        }
        return attachItems;
    }

    /**
     * Stays null until setListener is called; taps that happen before then do nothing.
     */
    private ExpressionListener listener;

    public void setListener(ExpressionListener listener) {
        this.listener = listener;
    }

    private void initPages() {
        pages = new ArrayList();
        // Rounds the division up to whole pages. With 18 items, (17)/8+1 = 3; with 2 items,
        // (1)/8+1 = 1. An empty list still yields one page, because -1/8 truncates to 0.
        int pageCount = (attachItems.size()-1)/8 + 1;
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // the page index is advanced inside the subList bounds below
        for (int i = 0; i < pageCount; ) {
            View contentView = layoutInflater.inflate(R.layout.fra_operation_sub, null);
            GridView gridView = (GridView) ViewFinder.findView(contentView, R.id.gv_operation);
            // The start index i*8 is evaluated before ++i, which then gives the exclusive end and
            // also advances the loop. For the third of 18 items' pages this is subList(16, min(18,
            // 24)), which holds 2 items. subList returns a view backed by attachItems.
            final AttachItemAdapter adapter = new AttachItemAdapter(getActivity(), 1,
                    attachItems.subList(i * 8, Math.min(attachItems.size(), ++i * 8)));
            gridView.setAdapter(adapter);
            // Returning true makes the pager report every drag event as handled. The same kind of
            // listener is set again on each pass, so the last one set is the one in effect.
            viewPager.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View view, DragEvent dragEvent) {
                    return true;
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSActionInstrumentation.onItemClickEnter(view, position, this);
                    // Each listener captures its own page's adapter, so a page-relative position
                    // maps straight to the right item in that page's slice.
                    AttachItem attachItem = adapter.getItem(position);
                    if (listener != null) {
                        listener.onAttachOptionSelected(attachItem.getNameRes());
                    }
                    NBSActionInstrumentation.onItemClickExit();
                }
            });
            pages.add(contentView);
        }
        AttachmentPagerAdapter pagerAdapter = new AttachmentPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        // With only one page the dots add nothing. INVISIBLE hides them but keeps the space they
        // take in the layout.
        if(pageCount == 1){
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Serves the prebuilt page views. Each page's view doubles as its key object, so
     * isViewFromObject only needs an identity check.
     */
    class AttachmentPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View contentView = pages.get(position);
            container.addView(contentView);
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached; it stays in pages, so instantiateItem can add it back
            // later.
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * pageIndicator is null until onCreateView has run, and the call does nothing in that case.
     */
    public void setCurrentPage(int page) {
        if (pageIndicator != null) {
            pageIndicator.setCurrentItem(page);
        }
    }

}
