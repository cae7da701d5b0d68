/*
 * Shows a list of Resource rows followed by GroupFolder rows in one adapter, so a user can pick a
 * folder. getCount and getItem treat the two lists as one run of positions, with resources first.
 * getView binds each row by the runtime type of its item. It hands row clicks, the more button,
 * greying and the current-folder check to the OnFolderActionListener given to setListener. With no
 * listener, rows still bind, but clicks do nothing, no more button appears and the name colour is
 * not set.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.gartetor.ui.BaseListAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class FolderListAdapter extends BaseListAdapter<Resource> {
    private OnFolderActionListener listener;
    /**
     * Never null after construction; its entries take the positions after all of items.
     */
    private List<GroupFolder> groupFolders;
    private int selectedPosition;

    public FolderListAdapter(Context context, List<Resource> items) {
        this(context, items, null);
    }

    /**
     * A null gfs becomes an empty list, so getCount and getItem need no null check. A non-null
     * list is kept by reference, so later changes to it show up on the next getCount.
     */
    public FolderListAdapter(Context context, List<Resource> items, List<GroupFolder> gfs) {
        super(context, items);
        if (gfs == null) {
            groupFolders = new ArrayList<>();
        } else {
            groupFolders = gfs;
        }
    }

    @Override
    public int getCount() {
        // Example: 3 resources and 2 group folders give 5 rows.
        return items.size() + groupFolders.size();
    }

    @Override
    public Object getItem(int position) {
        // With 3 resources, positions 0 to 2 return items.get(0..2), and positions 3 and 4 return
        // groupFolders.get(0) and get(1). A position past the end throws from List.get.
        if (position < items.size()) {
            return items.get(position);
        } else {
            return groupFolders.get(position - items.size());
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FolderViewHolder holder;
        // Views are looked up once per inflated row and cached in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.move_folder_item_layout, null);
            holder = new FolderViewHolder();
            holder.iconContainer = convertView.findViewById(R.id.icon);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.nextButton = (Button) convertView.findViewById(R.id.btnNext);
            holder.topView = (TextView) convertView.findViewById(R.id.tv_top);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        final Object item = getItem(position);
        // Reset on every bind because a recycled view may still show the button from an earlier
        // resource row. GroupFolder rows never show it.
        holder.nextButton.setVisibility(View.GONE);

        if (item instanceof Resource) {
            Resource resource = (Resource) item;
            bindResourceItem(holder, resource);

            // The listener decides per resource. The click passes the item captured at this bind,
            // not whatever the view shows later.
            if (listener != null && listener.shouldShowMoreButton(resource)) {
                holder.nextButton.setVisibility(View.VISIBLE);
                holder.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        listener.onMoreClick((Resource) item);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            // Only topsign 1 shows the top marker. Both branches set visibility because a recycled
            // row may carry the other state.
            if (resource.getTopsign() == 1) {
                holder.topView.setVisibility(View.VISIBLE);
            } else {
                holder.topView.setVisibility(View.GONE);
            }

        } else if (item instanceof GroupFolder) {
            GroupFolder gf = (GroupFolder) item;
            // Group rows never show the top marker.
            holder.topView.setVisibility(View.GONE);
            bindGroupItem(holder, gf.getId(), gf.getName());
        }

        // Replaced on each bind so position and item match this binding. The listener field is
        // read at click time, so a listener set after binding still gets clicks.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        return convertView;
    }

    private void bindResourceItem(FolderViewHolder holder, Resource resource) {
        // The FolderInfo from ResourceUtils2 gives the name, cfid and share type. The drawable is
        // cleared because a recycled group row may have set one.
        FolderInfo folder = ResourceUtils2.toFolderInfo(resource);
        holder.nameView.setText(folder.getFolderName());
        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        long cfid = folder.getCfid();
        // The icon is hidden for the listener's current folder or a cfid of 0. Otherwise share
        // types 0 and 3 use the cloud-share icon, and 2 or any other value uses the private icon.
        if ((listener != null && cfid == listener.getCurrentFolderId())
                || cfid == 0) {
            holder.iconContainer.setVisibility(View.GONE);

        } else {
            int imageRes;
            if (folder.getShareType() == 0) {
                imageRes = R.drawable.ic_cloud_share_folder;
            } else if (folder.getShareType() == 2) {
                imageRes = R.drawable.ic_folder_private;
            } else if (folder.getShareType() == 3) {
                imageRes = R.drawable.ic_cloud_share_folder;
            } else {
                imageRes = R.drawable.ic_folder_private;
            }
            holder.icon.setImageResource(imageRes);
            holder.iconContainer.setVisibility(View.VISIBLE);
        }

        // Greyed resources get #999999 and others #333333. With no listener the colour is left as
        // it is.
        if (listener != null) {
            if (listener.isGreyed(resource)) {
                holder.nameView.setTextColor(Color.parseColor("#999999"));
            } else {
                holder.nameView.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    /**
     * Group rows always hide the icon container and instead draw the private-folder drawable left
     * of the name. That drawable is cleared for the current folder or an id of 0.
     */
    private void bindGroupItem(FolderViewHolder holder, long gfid, String name) {
        holder.nameView.setText(name);
        holder.iconContainer.setVisibility(View.GONE);
        if ((listener != null && gfid == listener.getCurrentFolderId()) || gfid == 0) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder_private, 0, 0, 0);
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setListener(OnFolderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks the adapter relies on. Each one is called only if a listener is set.
     */
    public interface OnFolderActionListener {
        void onItemClick(int position, Object item);

        boolean shouldShowMoreButton(Resource resource);

        void onMoreClick(Resource resource);

        boolean isGreyed(Resource resource);

        /**
         * Used by both bind methods to mark the current folder by hiding its icon.
         */
        long getCurrentFolderId();
    }

    public class FolderViewHolder {
        public View iconContainer;
        public ImageView icon;
        public TextView topView;
        public TextView nameView;
        public Button nextButton;
    }
}
