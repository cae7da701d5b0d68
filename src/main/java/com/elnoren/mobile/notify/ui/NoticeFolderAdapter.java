/*
 * Lists Folders for choosing a folder; each row shows the folder name, an icon, and a top tag when
 * getTop() is 1. The row matching selectedFolder, or else the folder holding selectedNotice, is
 * drawn grey with no click listener. Every other row is dark and reports its folder to the
 * FolderSelectListener when tapped. The two selection setters only affect rows bound afterwards,
 * so callers set them before the list is shown or refreshed.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * 
 * 文件夹列表adapter
 * 
 */
public class NoticeFolderAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference; a null list shows as no rows.
     */
    private List<Folders> folders;
    private LayoutInflater inflater;
    private FolderSelectListener listener;
    /**
     * When either of these is null, getView skips its check.
     */
    private Folders selectedFolder;
    private NoticeInfo selectedNotice;

    public interface FolderSelectListener {
        public void onFolderSelected(Folders folder);
    }

    public NoticeFolderAdapter(Context context, List<Folders> folders) {
        this.context = context;
        this.folders = folders;
        this.inflater = LayoutInflater.from(context);
    }

    public void setSelectedFolder(Folders folder) {
        selectedFolder = folder;
    }
    
    public void setSelectedNotice(NoticeInfo notice) {
        selectedNotice = notice;
    }

    @Override
    public int getCount() {
        return folders == null ? 0 : folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders == null ? null : folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            holder = new FolderViewHolder();
            // The holder is created with the row, but its views are looked up again below on every
            // bind, whether the row is new or recycled.
            convertView = inflater.inflate(R.layout.move_noticefolder_item_layout, null);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        holder.topTag = (TextView) convertView.findViewById(R.id.tv_top);
        holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
        holder.container = (LinearLayout) convertView.findViewById(R.id.itemContainer);
        final Folders folder = (Folders) getItem(position);

        if (folder != null) {
            holder.nameView.setText(folder.getFolderName());
            holder.icon.setVisibility(View.VISIBLE);
            if (folder.getTop() == 1) {
                holder.topTag.setVisibility(View.VISIBLE);
            } else {
                holder.topTag.setVisibility(View.GONE);
            }
            // Folders are matched by getId with ==. For example, if selectedFolder has id 5, the
            // row for folder 5 is greyed and inert even when selectedNotice points elsewhere.
            if (selectedFolder != null && selectedFolder.getId() == folder.getId()) {
                holder.nameView.setTextColor(Color.parseColor("#808080"));
                // Clearing the listener matters on recycled rows, which may still carry a listener
                // for the folder they showed before.
                holder.container.setOnClickListener(null);
            } else {
                if (selectedNotice != null && selectedNotice.getFolderId() == folder.getId()) {
                    holder.nameView.setTextColor(Color.parseColor("#808080"));
                    holder.container.setOnClickListener(null);
                } else {
                    holder.nameView.setTextColor(Color.parseColor("#333333"));
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            // The listener field is read at tap time, so setListener may be called
                            // after rows are bound.
                            if (listener != null) {
                                listener.onFolderSelected(folder);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            }
        }
        return convertView;
    }

    public void setListener(FolderSelectListener listener) {
        this.listener = listener;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class FolderViewHolder {
        public ImageView icon;
        public TextView topTag;
        public TextView nameView;
        public LinearLayout container;
    }
}
