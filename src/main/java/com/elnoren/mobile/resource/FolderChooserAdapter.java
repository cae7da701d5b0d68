/*
 * Binds a list of Resource rows, whose contents are cast to FolderInfo, into a destination-folder
 * picker list. How each row looks comes from its FolderInfo and from an optional
 * OnFolderActionListener that the host sets through setListener. isMoveBlocked greys the name,
 * isSelectable decides whether the trailing next view is shown and clickable, and a click on that
 * view calls openSubFolder. The list passed to the constructor is read directly, so the host
 * changes it in place and then calls notifyDataSetChanged.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

public class FolderChooserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied, so getItem and getItemCount read the host's list directly and
     * it must match what the last notify reported.
     */
    private List<Resource> resources;
    /**
     * May stay null, and every use checks for it; without a listener names use the 0xff333333
     * colour and no row is selectable.
     */
    private OnFolderActionListener listener;

    public FolderChooserAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }   
    
    @Override
    public int getItemCount() {
        return resources.size();
    }

    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource_folder_chooser_adapter, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Resource res = getItem(position);
        bindFolder((FolderViewHolder) holder, res);
    }

    private void bindFolder(FolderViewHolder holder, final Resource res) {
        // A cfid of -1 gets a bare row: the name only, with the icon and share text hidden and no
        // next view. Both branches set the visibility of every child view because holders are
        // recycled; otherwise a bare row bound after a normal folder row would keep that row's
        // icon and text.
        if (((FolderInfo) res.getContents()).getCfid() == -1) {
            holder.nameView.setText(((FolderInfo) res.getContents()).getFolderName());
            if (listener != null) {
                if (listener.isMoveBlocked(res)) {
                    holder.nameView.setTextColor(0xff999999);
                } else {
                    holder.nameView.setTextColor(0xff333333);
                }
            } else {
                holder.nameView.setTextColor(0xff333333);
            }
            holder.iconView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);
            holder.nextView.setVisibility(View.INVISIBLE);
        } else {
            // Maps shareType to a label and an icon. Values 0 and 3 keep the share-folder icon
            // with their own labels, and 2 gets the private icon and label. Any other value gets
            // the private icon and a null label, which leaves the content view empty.
            int shareType = ((FolderInfo) res.getContents()).getShareType();
            String shareDesc = null;
            //0：公开 2：保密 3：好友可见
            int iconRes = R.drawable.ic_cloud_share_folder;
            if (shareType == 0) {
                shareDesc = context.getString(R.string.note_SharewithPublic);
            } else if (shareType == 2) {
                shareDesc = context.getString(R.string.bookCollections_Private);
                iconRes = R.drawable.ic_folder_private;
            } else if (shareType == 3) {
                shareDesc = context.getString(R.string.note_SharewithFriends);
            } else {
                iconRes = R.drawable.ic_folder_private;
            }
            holder.nameView.setText(((FolderInfo) res.getContents()).getFolderName());
            if (listener != null) {
                if (listener.isMoveBlocked(res)) {
                    holder.nameView.setTextColor(0xff999999);
                } else {
                    holder.nameView.setTextColor(0xff333333);
                }
            } else {
                holder.nameView.setTextColor(0xff333333);
            }
            holder.iconView.setImageResource(iconRes);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.contentView.setText(shareDesc);
            holder.contentView.setVisibility(View.VISIBLE);

            // Without a listener nothing is selectable, so the next view stays hidden.
            boolean selectable = listener != null ? listener.isSelectable(res) : false;
            if (selectable) {
                holder.nextView.setVisibility(View.VISIBLE);
                // A new click listener is set on every bind so it captures this row's resource.
                // The else branch clears it, so a recycled holder cannot open the previous row's
                // folder.
                holder.nextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.openSubFolder(res);
                        }
                    }
                });
            } else {
                holder.nextView.setVisibility(View.INVISIBLE);
                holder.nextView.setOnClickListener(null);
            }
        }
    }

    /**
     * Caches the four child views, which are looked up once per inflated row; rootView is the row
     * view itself.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView iconView;
        TextView nameView;
        TextView contentView;
        TextView nextView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            contentView = itemView.findViewById(R.id.tv_content);
            nextView = itemView.findViewById(R.id.tv_next);
        }
    }

    public void setListener(OnFolderActionListener listener) {
        this.listener = listener;
    }

    /**
     * 向选择我文件夹的界面(FolderChooserFragment)回调的接口, 以传递资源选择的信息.
     * */
    public interface OnFolderActionListener {
        /**
         * 是否可以选择此文件夹
         */
        boolean isSelectable(Resource resource);

        /**
         * 打开对应的子文件夹
         */
        void openSubFolder(Resource resource);

        /**
         * 是否不能移动到此资源
         * */
        boolean isMoveBlocked(Resource resource);
    }
}
