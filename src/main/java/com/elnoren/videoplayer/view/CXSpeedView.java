/*
 * Playback-speed picker: builds speed items from two parallel string-array resources, shows them
 * in a vertical RecyclerView and reports the chosen speed's float value to a SpeedListener. The
 * list is filled before the adapter is built, so the adapter starts with the resource speeds, and
 * setSpeedList later swaps them in place.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.SpeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频倍速选择控件
 */
public class CXSpeedView extends RelativeLayout
{
    private RecyclerView recyclerView;
    private SpeedAdapter adapter;
    private SpeedListener listener;
    
    private List<SpeedItem> speedItems = new ArrayList<>();
    
    public CXSpeedView(Context context)
    {
        super(context);
        init(context);
    }
    
    public CXSpeedView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    
    public CXSpeedView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Public, though every constructor already calls it once; the order matters because the
     * adapter is built from speedItems after loadSpeeds has filled it.
     */
    public void init(Context context)
    {
        inflate(context, R.layout.view_video_speed, this);
        recyclerView = (RecyclerView) findViewById(R.id.rvSpeed);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        
        loadSpeeds();
        adapter = new SpeedAdapter(context, speedItems);
        adapter.setListener(new SpeedAdapter.OnSpeedSelectListener()
        {
            @Override
            public void onSpeedSelected(int position, SpeedItem item)
            {
                // Only the speed value is forwarded; the position and title are not passed on.
                if (item == null)
                {
                    return;
                }
                
                float speed = item.getSpeed();
                if (listener != null)
                {
                    listener.onSpeedChanged(speed);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }
    
    /**
     * Entries are paired by index, the numeric array giving the speed and the other its label; for
     * example "1.5" with "1.5X" becomes one item with speed 1.5.
     */
    private void loadSpeeds()
    {
        String[] speeds = getResources().getStringArray(
                R.array.video_speed_float);
        String[] speedStrings = getResources().getStringArray(
                R.array.video_speed_string);
        if (speeds == null) return;
        if (speedStrings == null) return;
        // If the arrays differ in length nothing is loaded and the list stays empty.
        if (speeds.length != speedStrings.length) return;
        for (int i = 0; i < speeds.length; i++)
        {
            // A non-numeric entry makes parseFloat throw NumberFormatException during
            // construction.
            float speed = Float.parseFloat(speeds[i]);
            String title = speedStrings[i];
            SpeedItem item = new SpeedItem(title, speed);
            speedItems.add(item);
        }
    }
    
    /**
     * Unlike the clarity view, a null or empty argument still clears the list, leaving no speeds
     * shown.
     */
    public void setSpeedList(List<SpeedItem> items)
    {
        speedItems.clear();
        if (items != null && !items.isEmpty())
        {
            speedItems.addAll(items);
        }
        adapter.notifyDataSetChanged();
    }
    
    public void setSpeedListener(SpeedListener listener)
    {
        this.listener = listener;
    }
    
    public interface SpeedListener
    {
        
        /**
         * 选中的倍速
         * @param speed 选中的倍速值
         */
        public void onSpeedChanged(float speed);
    }
    
}
