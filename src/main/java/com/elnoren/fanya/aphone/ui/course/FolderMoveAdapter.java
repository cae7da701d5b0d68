/*
 * Lists folder resources for a move-destination picker. It greys out folders that cannot be chosen
 * and shows a next button on folders that can be opened further. Each row converts its Resource to
 * a FolderInfo and compares that cfid with the current folder and the excluded folder. Once
 * setChildResources supplies children, it also compares against the folders among them. Tapping
 * next hands the row's FolderInfo to the registered FolderActionListener.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.util.CollectionUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * 课程中心-资源管理文件夹移动
 */
public class FolderMoveAdapter extends BaseAdapter {

    /**
     * True only when setChildResources got a non-empty list. It switches bindFolder to the rules
     * that also check the child folders.
     */
    private boolean hasChildResources;
    private Context context;
    private List<Resource> resources;
    private List<Resource> childResources;
    private LayoutInflater inflater;
    private FolderActionListener listener;
    /**
     * Any row whose cfid equals this id or currentFolderId is greyed, unless moveType is
     * MODE_CHOOSE_FOLDER.
     */
    private long excludedFolderId;
    private long currentFolderId;
    /**
     * Compared only against MoveCourseDataActivity.MODE_CHOOSE_FOLDER.
     */
    private int moveType;

    public FolderMoveAdapter(Context context, List<Resource> resources, long currentFolderId, long excludedFolderId,
                             int moveType) {
        this.context = context;
        this.resources = resources;
        inflater = LayoutInflater.from(context);
        this.excludedFolderId = excludedFolderId;
        this.currentFolderId = currentFolderId;
        this.moveType = moveType;
    }

    /**
     * This does not refresh the list, so call it before the list is drawn or follow it with
     * notifyDataSetChanged.
     */
    public void setChildResources(List<Resource> childResources) {
        hasChildResources = !CollectionUtils.isEmpty(childResources);
        this.childResources = childResources;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getItem is never reached for it.
        return CollectionUtils.isEmpty(resources) ? 0 : resources.size();
    }

    @Override
    public Object getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder = null;
        // The first use of a row view inflates it and caches its child views in a holder stored as
        // the tag. Recycled views reuse that holder.
        if (convertView == null) {
            holder = new FolderViewHolder();
            convertView = inflater.inflate(R.layout.move_data_folder_item_layout, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.nextButton = (Button) convertView.findViewById(com.gartetor.R.id.btnNext);
            holder.iconView = (ImageView) convertView.findViewById(com.gartetor.R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        // getItem and resources.get(position) return the same Resource. The FolderInfo drives
        // colour and id checks, while the Resource supplies the sub-resource list.
        FolderInfo folder = ResourceUtils2.toFolderInfo((Resource) getItem(position));
        bindFolder(holder, folder, resources.get(position));
        return convertView;
    }

    private void bindFolder(FolderViewHolder holder, final FolderInfo folder, final Resource resource) {
        // Without child resources only the current and excluded folders are greyed; with them, any
        // folder among the children is greyed too, unless moveType is MODE_CHOOSE_FOLDER.
        if (!hasChildResources) {
            if (moveType == MoveCourseDataActivity.MODE_CHOOSE_FOLDER) {
                holder.nameView.setTextColor(context.getResources().getColor(com.gartetor.R.color.color_333333));
            } else {
                if (currentFolderId != folder.getCfid() && excludedFolderId != folder.getCfid()) {
                    holder.nameView.setTextColor(context.getResources().getColor(com.gartetor.R.color.color_333333));
                } else {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                }
            }
            // Without children, next is hidden for folders with no sub-resources and for the
            // excluded folder, but the current folder can still be opened. Example, with current 5
            // and excluded 7 outside folder-choosing mode: row 5 with sub-resources is greyed but
            // shows next. Row 7 is greyed and hides next.
            if (CollectionUtils.isEmpty(resource.getSubResource()) || excludedFolderId == folder.getCfid()) {
                holder.nextButton.setVisibility(View.GONE);
            } else {
                holder.nextButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (moveType == MoveCourseDataActivity.MODE_CHOOSE_FOLDER) {
                holder.nameView.setTextColor(context.getResources().getColor(com.gartetor.R.color.color_333333));
            } else {
                if (excludedFolderId == folder.getCfid() || currentFolderId == folder.getCfid()
                        || containsFolder(folder.getCfid())) {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                } else {
                    holder.nameView.setTextColor(context.getResources().getColor(com.gartetor.R.color.color_333333));
                }
            }
            // With children, next is hidden on every row once the current folder is among them,
            // whatever moveType is. It is also hidden for cfid -1, for folders among the children,
            // and for folders without sub-resources.
            if (containsFolder(currentFolderId) || folder.getCfid() == -1 || containsFolder(folder.getCfid())
                    || CollectionUtils.isEmpty(resource.getSubResource())) {
                holder.nextButton.setVisibility(View.GONE);
            } else {
                holder.nextButton.setVisibility(View.VISIBLE);
            }
        }

        // A new listener is set on every bind, so a recycled button reports the folder its row now
        // shows. The listener field is read at click time, so setListener may come after binding.
        holder.nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onFolderNext(folder);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.nameView.setText(folder.getFolderName());
    }

    /**
     * Only children whose cataid equals the fixed code, ignoring case, are converted to FolderInfo
     * and compared. The first cfid match ends the scan, and a null or empty child list gives
     * false.
     */
    private boolean containsFolder(long cfid) {
        boolean contains = false;
        if (!CollectionUtils.isEmpty(childResources)) {
            for (int i = 0; i < childResources.size(); i++) {
                Resource resource = childResources.get(i);
                if (resource.getCataid().equalsIgnoreCase("100000017")) {
                    FolderInfo childFolder = ResourceUtils2.toFolderInfo(resource);
                    if (childFolder.getCfid() == cfid) {
                        contains = true;
                        break;
                    }
                }
            }
        }
        return contains;
    }

    public void setListener(FolderActionListener listener) {
        this.listener = listener;
    }

    /**
     * This adapter calls only onFolderNext and does not read its return value.
     */
    public interface FolderActionListener {
        public void onFolderSelected(FolderInfo folder);

        public boolean isFolderMovable(FolderInfo folder);

        public boolean onFolderNext(FolderInfo folder);
    }

    static class FolderViewHolder {
        TextView nameView;
        ImageView iconView;
        Button nextButton;
    }
}
