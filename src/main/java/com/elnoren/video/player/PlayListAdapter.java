/*
 * Adapter that shows each playlist entry as one numbered button and tracks a single selected row.
 * getView reuses rows through a ViewHolder kept in the view tag, then styles the button as
 * selected or normal and sets its label from displayMode. A click asks the SelectionListener, and
 * only a true answer moves selectedPosition and redraws the list; with no listener, clicks change
 * nothing. The list is held by reference, so changes to it appear after notifyDataSetChanged.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.gartetor.R;

import java.util.List;

public class PlayListAdapter extends BaseAdapter {

    private List<SSVideoPlayListBean> items;
    private Context context;

    private LayoutInflater inflater;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    public SelectionListener selectionListener;
    private int layoutRes;

    public PlayListAdapter(Context context, List<SSVideoPlayListBean> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = R.layout.audio_play_list_item;
    }

    public PlayListAdapter(Context context, List<SSVideoPlayListBean> items, int layoutRes) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
    }

    interface SelectionListener {
        boolean onItemSelected(int position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            view = inflater.inflate(layoutRes, null);

            holder.numberView = (TextView) view.findViewById(R.id.tvNum);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Both branches set the background and the text color, so a recycled row never keeps the
        // previous row's highlight.
        if (selectedPosition == position) {
            holder.numberView.setBackgroundResource(R.drawable.video_list_btn_selected_bg);
            holder.numberView.setTextColor(context.getResources().getColor(R.color.normal_blue));
        } else {
            holder.numberView.setBackgroundResource(R.drawable.video_list_btn_normal_bg);
            holder.numberView.setTextColor(Color.WHITE);
        }

        SSVideoPlayListBean bean = items.get(position);
        // Mode 2 numbers rows by position, so row 0 shows 1. Mode 1 parses the video name as an
        // integer and throws on non-numeric text. Any other mode leaves a recycled row's old text
        // in place.
        if(displayMode == 2) {
            holder.numberView.setText(String.format("第%d集", position + 1));
        } else if(displayMode == 1) {
            holder.numberView.setText(String.format("第%d集", Integer.parseInt(bean.getStrVideoName())));
        }

        // Set on every bind, so the captured position follows the row the view now shows.
        holder.numberView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectionListener != null) {
                    boolean changed = selectionListener.onItemSelected(position);
                    if(changed) {
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                }
            }
        });

        return view;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public SelectionListener getSelectionListener() {
        return selectionListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * 1 is the default; getView gives each value its meaning.
     */
    private int displayMode = 1;


    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }


    public class ViewHolder {
        public TextView numberView;
    }
}
