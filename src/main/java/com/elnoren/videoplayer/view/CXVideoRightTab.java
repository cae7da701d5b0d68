/*
 * Right-hand panel with two tabs: a collection list of videos and a text introduction. Tab taps
 * restyle the two headers and show one content view while hiding the other. Picking a video in the
 * adapter updates the introduction and tells the TabChangeListener which item and index were
 * chosen; items is the shared list that index refers to.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.VideoItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 右侧tab控件，包括视频的选集和介绍
 */
public class CXVideoRightTab extends RelativeLayout
{
    // 1.合集菜单
    private TextView collectionTab;
    
    // 2.视频简介
    private TextView introductionTab;
    
    // 合集适配器
    private CollectionAdapter collectionAdapter;
    private RecyclerView collectionList;
    private TextView introductionText;
    
    private TabChangeListener changedListener;
    /**
     * Indexes passed to setSelectedPosition and read from the adapter refer to positions in this
     * list.
     */
    private List<VideoItem> items = new ArrayList<>();
    
    public CXVideoRightTab(Context context)
    {
        super(context);
        initView(context);
    }
    
    public CXVideoRightTab(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }
    
    public CXVideoRightTab(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    private void initView(Context context)
    {
        inflate(context, R.layout.view_video_right_tab, this);
        collectionTab = (TextView) findViewById(R.id.menu_collection);
        introductionTab = (TextView) findViewById(R.id.menu_introduction);
        collectionList = (RecyclerView) findViewById(R.id.rv_collection);
        collectionList.setLayoutManager(new LinearLayoutManager(context));
        introductionText = (TextView) findViewById(R.id.tv_introduction);
        
        // adapterListener is declared below but, as a field initializer, is already set when the
        // constructor calls this method after super.
        collectionAdapter = new CollectionAdapter(context);
        collectionAdapter.setListener(adapterListener);
        collectionList.setAdapter(collectionAdapter);
        
        collectionTab.setOnClickListener(new TabClickListener());
        introductionTab.setOnClickListener(new TabClickListener());
    }
    
    /**
     * Positions outside the list are ignored; with 3 items, 3 or -1 do nothing. It moves the
     * highlight and introduction directly and does not call changedListener itself.
     */
    public void setSelectedPosition(int position)
    {
        if (position < 0 || position >= items.size())
        {
            return;
        }
        if (collectionAdapter != null)
        {
            collectionAdapter.setSelectedIndex(position);
        }
        
        if (items != null && !items.isEmpty())
        {
            setIntroductionText(items.get(position));
        }
    }
    
    // 设置选集列表
    public void setDataList(List<VideoItem> list)
    {
        // A null list leaves the current items and text unchanged.
        if (list != null)
        {
            items.clear();
            items.addAll(list);
            // The adapter copies the items, so it shows this list as it is now.
            collectionAdapter.setItems(items);
            
            if (!items.isEmpty())
            {
                // The introduction shows the item at the adapter's current selected index, not
                // always the first one.
                setIntroductionText(items.get(collectionAdapter.getSelectedIndex()));
            }
        }
    }
    
    public void setIntroductionText(VideoItem videoItem)
    {
        // A null item leaves the previous text in place.
        if (videoItem != null)
        {
            introductionText.setText(videoItem.getIntroduction());
        }
    }
    
    private CollectionAdapter.OnVideoSelectListener adapterListener = new CollectionAdapter.OnVideoSelectListener()
    {
        @Override
        public void onVideoSelected(VideoItem item)
        {
            setIntroductionText(item);
            if(changedListener!=null){
                // The index is read back from the adapter, which is why it is reported alongside
                // the item.
                changedListener.onItemChanged(item,collectionAdapter.getSelectedIndex());
            }
        }
    };
    
    /**
     * 列表选项改变监听
     * @param changedListener 选项改变时的回调
     */
    public void setChangedListener(TabChangeListener changedListener)
    {
        this.changedListener = changedListener;
    }
    
    public interface TabChangeListener
    {
        
        public void onItemChanged(VideoItem videoItem,int position);
    }
    
    /**
     * Each click is wrapped in enter and exit calls of the NBS instrumentation agent.
     */
    @NBSInstrumented
    private class TabClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // One shared handler serves both tabs; the view reference decides which tab was
            // tapped.
            if (v == collectionTab)
            {
                // The selected tab gets white bold text and the other grey normal text.
                collectionTab.setTextColor(0xffffffff);
                collectionTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                
                introductionTab.setTextColor(Color.parseColor("#999999"));
                introductionTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                
                // GONE also removes the hidden view from layout, so the shown one can take its
                // space.
                collectionList.setVisibility(View.VISIBLE);
                introductionText.setVisibility(View.GONE);
            }
            else if (v == introductionTab)
            {
                collectionTab.setTextColor(Color.parseColor("#999999"));
                collectionTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                
                introductionTab.setTextColor(0xffffffff);
                introductionTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                
                collectionList.setVisibility(View.GONE);
                introductionText.setVisibility(View.VISIBLE);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
