/*
 * Binds a list of Resources to picker rows and decides for each row whether a check box is shown,
 * whether it can be ticked, and whether a collect button appears. The adapter keeps no selection
 * of its own: selection state, limits and changes go through SelectionCallback, while folder rules
 * and collect actions go through OnResourceActionListener, and either may be unset. getView fills
 * recycled rows through ViewHolder, which also records the bound Resource so toggleItem can act on
 * a tapped row's view. The list is kept by reference, so the host changes it and then calls
 * notifyDataSetChanged.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCata;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.gartetor.util.ActivityUtils;

import java.util.List;

/**
 * The rows of the resource picker (ResourceSelectorFragment): folders and resources with icon,
 * title and author. When the list is checkable every row has a check box (when only folders are
 * checkable, only folders that the host allows); the host keeps the selection and the limits
 * through SelectionCallback. Outside the local select mode, resources carry a collect / cancel
 * collect button for the host's OnResourceActionListener.
 */
public class ResourceSelectorAdapter extends BaseAdapter {

    /**
     * isFolderSelectable decides whether folder rows get a check box, isLocalSelectMode hides the
     * collect button, and collect/cancelCollect are called from that button.
     */
    public interface OnResourceActionListener {
        void collect(Resource resource);

        void cancelCollect(Resource resource);

        boolean isFolderSelectable();

        boolean isLocalSelectMode();
    }

    /**
     * The host owns the selection; this adapter only queries it and reports each toggle through
     * onSelectChanged.
     */
    public interface SelectionCallback {
        boolean isSelected(Resource resource);

        void onSelectChanged(boolean newSelected, Resource resource);

        /**
         * type 1: this screen's limit (1 full, 2 only the folder limit reached, 0 free); type 2:
         * the selection shared by all screens (1 full, 0 free).
         */
        int selectionState(int type);

        int maxSelectCount();

        int folderSelectLimit();
    }

    private final Context context;
    private final List<Resource> resources;
    /**
     * checkable gives every row a check box (folders only when allowed) and hides the collect
     * button; folderCheckable on its own gives check boxes to folder rows only.
     */
    private boolean checkable;
    private boolean folderCheckable;
    private SelectionCallback selectionCallback;
    private OnResourceActionListener actionListener;

    public ResourceSelectorAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setFolderCheckable(boolean folderCheckable) {
        this.folderCheckable = folderCheckable;
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public void setOnResourceActionListener(OnResourceActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list content changes.
        return position;
    }

    private static boolean isFolder(Resource resource) {
        // Folders are the resources in category CATA_17; every other category is treated as a
        // resource row.
        return ResourceCata.CATA_17.equals(resource.getCataid());
    }

    private boolean isSelected(Resource resource) {
        return selectionCallback != null && selectionCallback.isSelected(resource);
    }

    /**
     * Example: with checkable true, a folder row and no actionListener, the box is shown. With
     * checkable false and folderCheckable true, a non-folder row gets no box.
     */
    private boolean hasCheckBox(Resource resource) {
        if (checkable) {
            return !isFolder(resource) || actionListener == null || actionListener.isFolderSelectable();
        }
        return folderCheckable && isFolder(resource) && actionListener != null && actionListener.isFolderSelectable();
    }

    /** A row not yet selected can be selected only while neither limit is reached. */
    private boolean canSelect(Resource resource) {
        if (selectionCallback == null) {
            return true;
        }
        // Trace: state 1 blocks every row; state 2 blocks folders, but a non-folder then falls
        // through to the shared check; state 0 with shared state 1 still blocks.
        int state = selectionCallback.selectionState(1);
        if (state == 1 || (state == 2 && isFolder(resource))) {
            return false;
        }
        return selectionCallback.selectionState(2) != 1;
    }

    /** Selects or deselects the row shown by view (the position is the list's, headers included). */
    public void toggleItem(View view, int position) {
        // The row is found from the view's tag rather than the position, so views whose tag is not
        // a ViewHolder, such as headers, are ignored.
        ViewHolder holder = view != null && view.getTag() instanceof ViewHolder ? (ViewHolder) view.getTag() : null;
        if (holder == null || holder.resource == null || selectionCallback == null || !hasCheckBox(holder.resource)) {
            return;
        }
        boolean selected = isSelected(holder.resource);
        // Deselecting is always allowed; only selecting is subject to the limits.
        if (!selected && !canSelect(holder.resource)) {
            return;
        }
        // The box is updated directly so the change shows without a rebind; the host is told
        // afterwards.
        holder.checkBox.setChecked(!selected);
        selectionCallback.onSelectChanged(!selected, holder.resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_resource_list2, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.btnCollect = (TextView) convertView.findViewById(R.id.btn_collect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Resource resource = getItem(position);
        // Reset on every bind because a recycled view may have shown a different item.
        holder.resource = resource;
        boolean folder = isFolder(resource);
        // A folder whose content does not parse to FolderInfo falls back to the category name as
        // its title.
        Object contents = ResourceUtils2.parseContent(resource);
        if (folder) {
            FolderInfo folderInfo = contents instanceof FolderInfo ? (FolderInfo) contents : null;
            holder.icon.setImageResource(R.drawable.ic_folder_private);
            holder.title.setText(folderInfo != null ? folderInfo.getFolderName() : resource.getCataName());
            // Cleared so a recycled row does not keep the author text of an app row.
            holder.content.setText("");
        } else if (contents instanceof AppInfo) {
            AppInfo app = (AppInfo) contents;
            ActivityUtils.loadImage(context, app.getLogoUrl(), holder.icon, R.drawable.ic_resource_default);
            holder.title.setText(app.getName());
            holder.content.setText(app.getAuthor());
        } else {
            holder.icon.setImageResource(R.drawable.ic_resource_default);
            holder.title.setText(resource.getCataName());
            holder.content.setText("");
        }

        boolean showCheckBox = hasCheckBox(resource);
        boolean selected = isSelected(resource);
        holder.checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        // The box takes no clicks or focus, so taps reach the list row and are handled through
        // toggleItem; a focusable child would stop the row's item clicks.
        holder.checkBox.setClickable(false);
        holder.checkBox.setFocusable(false);
        holder.checkBox.setChecked(selected);
        // Enabled when already selected, so it can be cleared, or when canSelect allows more.
        // Example: with state 1 reached, only selected rows stay enabled.
        holder.checkBox.setEnabled(selected || canSelect(resource));

        // Shown only for non-folder rows in a list that is not checkable, and only when a listener
        // exists and is not in local select mode.
        boolean showCollect = !folder && !checkable && actionListener != null && !actionListener.isLocalSelectMode();
        holder.btnCollect.setVisibility(showCollect ? View.VISIBLE : View.GONE);
        if (showCollect) {
            // Collected state is read once per bind and captured by the click listener, so the
            // label and action only flip after the host refreshes the list.
            final boolean collected = ResourceManager.getInstance().findInRoot(resource.getCataid(), resource.getKey()) != null;
            holder.btnCollect.setText(collected ? "取消收藏" : "收藏");
            // A new listener on each bind replaces the one a recycled button held for its previous
            // item.
            holder.btnCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (collected) {
                        actionListener.cancelCollect(resource);
                    } else {
                        actionListener.collect(resource);
                    }
                }
            });
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView content;
        CheckBox checkBox;
        TextView btnCollect;
        Resource resource;
    }
}
