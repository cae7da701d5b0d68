/*
 * Clarity picker: inflates its layout, lists clarity items in a vertical RecyclerView and forwards
 * a tapped item to the ClarityListener set by the caller. The items list is created once and given
 * to the adapter in initView, and later data is copied into that same list.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频清晰度
 */
public class CXClarityView extends RelativeLayout
{
    private RecyclerView recyclerView;
    private ClarityAdapter adapter;
    private ClarityListener listener;
    
    /**
     * Created at declaration so it already exists when the constructors call initView and pass it
     * to the adapter.
     */
    private List<ClarityItem> clarityItems = new ArrayList<>();
    
    public CXClarityView(Context context)
    {
        super(context);
        initView(context);
    }
    
    public CXClarityView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }
    
    public CXClarityView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    private void initView(Context context)
    {
        inflate(context, R.layout.view_video_clarity, this);
        recyclerView = (RecyclerView) findViewById(R.id.rvClarity);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        
        adapter = new ClarityAdapter(context, clarityItems);
        adapter.setListener(new ClarityAdapter.OnClarityClickListener()
        {
            @Override
            public void onClarityClick(ClarityItem item)
            {
                // Taps made before setClarityListener is called, or after it is set to null, are
                // dropped.
                if (listener != null)
                {
                    listener.onClaritySelected(item);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }
    
    /**
     * A null argument leaves the current items unchanged, while an empty list clears them; the
     * list is refilled in place instead of replaced, keeping the instance the adapter was built
     * with.
     */
    public void setClarityData(List<ClarityItem> data)
    {
        if (data != null)
        {
            clarityItems.clear();
            clarityItems.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }
    
    public void setSelectedClarity(ClarityItem clarity)
    {
        // Selection state lives in the adapter; this view only passes the item through.
        adapter.setSelectedClarity(clarity);
    }
    
    public void setClarityListener(ClarityListener listener)
    {
        this.listener = listener;
    }
    
    public interface ClarityListener
    {
        public void onClaritySelected(ClarityItem item);
    }
}
