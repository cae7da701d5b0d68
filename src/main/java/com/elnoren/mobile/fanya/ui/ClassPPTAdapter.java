/*
 * Lists ClassPPT items in a RecyclerView as folder rows for type 4 and task rows for every other
 * type, each with a pinned tag when topsign is 1. getItemViewType picks one of four ItemType
 * ordinals, onCreateViewHolder maps them to one of two layouts, and onBindViewHolder dispatches to
 * the matching bind method. Task rows can show checkboxes in selection mode. Their checked state
 * lives outside the adapter and is read and updated through SelectionListener.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;
import com.gartetor.util.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ClassPPTAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The caller's list itself, read on every count, type and bind; it must not be null, since
     * getItemCount and getItemViewType dereference it.
     */
    private List<ClassPPT> pptList;
    private boolean selectionMode = false;
    private SelectionListener selectionListener;

    public ClassPPTAdapter(Context ctx, List<ClassPPT> pptList) {
        this.context = ctx;
        this.pptList = pptList;
    }

    @Override
    public int getItemViewType(int position) {
        ClassPPT item = getItem(position);
        // Example: a type 4 item with topsign 1 gives ITEM_TYPE_FOLDER_UN_TOP, ordinal 2, and a
        // type 1 item with topsign 0 gives ITEM_TYPE_PPT, ordinal 1.
        if (item.getType() == 4) {
            if (item.getTopsign() == 1) {
                return ItemType.ITEM_TYPE_FOLDER_UN_TOP.ordinal();
            }
            return ItemType.ITEM_TYPE_FOLDER.ordinal();
        } else {
            if (item.getTopsign() == 1) {
                return ItemType.ITEM_TYPE_PPT_UN_TOP.ordinal();
            }
            return ItemType.ITEM_TYPE_PPT.ordinal();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View root;
        // Pinned and unpinned variants share a layout; their distinct view types just keep their
        // holders in separate recycle pools.
        if (viewType == ItemType.ITEM_TYPE_FOLDER.ordinal() || viewType == ItemType.ITEM_TYPE_FOLDER_UN_TOP.ordinal()) {
            // Inflated against the parent without attaching, so the item root's layout params from XML apply.
            root = LayoutInflater.from(context).inflate(R.layout.class_ppt_folder_item, parent, false);
            vh = new FolderViewHolder(root);
        } else {
            root = LayoutInflater.from(context).inflate(R.layout.class_ppt_item, parent, false);
            vh = new PptViewHolder(root);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ClassPPT ppt = pptList.get(position);
        // The holder class, not the item, decides the bind, and the two agree because
        // onCreateViewHolder chose the holder from the same item's type.
        if (holder instanceof PptViewHolder) {
            bindPptViewHolder((PptViewHolder) holder, ppt);
        } else if (holder instanceof FolderViewHolder) {
            bindFolderViewHolder((FolderViewHolder) holder, ppt);
        }

    }

    private void bindFolderViewHolder(FolderViewHolder holder, ClassPPT ppt) {
        // Share type 2 gets the private icon and label; any other value gets the
        // shared-with-teachers ones.
        if (ppt.getShareType() == 2) {
            holder.logoView.setImageResource(R.drawable.ic_folder_private);
            holder.subtitleView.setText(context.getResources().getString(R.string.cloud_private));
        } else {
            holder.logoView.setImageResource(R.drawable.ic_cloud_share_folder);
            holder.subtitleView.setText(context.getResources().getString(R.string.share_to_teacher));
        }
        holder.subtitleView.setVisibility(View.VISIBLE);
        // Folders never show a checkbox, even in selection mode, and their count is cleared.
        holder.selectBox.setVisibility(View.GONE);
        holder.titleView.setText(ppt.getTitle());
        holder.countView.setText("");
        // Both branches set visibility because recycled holders keep whatever a previous item
        // left.
        if (ppt.getTopsign() == 1) {
            holder.topTagView.setVisibility(View.VISIBLE);
        } else {
            holder.topTagView.setVisibility(View.GONE);
        }
    }

    private void bindPptViewHolder(PptViewHolder holder, ClassPPT ppt) {
        String title = ppt.getTitle();
        if (StringUtils.isEmpty(title)) {
            // An empty title falls back to the type title in brackets, so a typeTitle of Quiz
            // gives [Quiz].
            title = "[" + ppt.getTypeTitle() + "]";
        }
        holder.titleView.setText(title);
        if (!StringUtils.isBlank(ppt.getSubtitle())) {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(ppt.getSubtitle());
        } else {
            holder.contentView.setVisibility(View.GONE);
        }
        if (ppt.getTopsign() == 1) {
            holder.topTagView.setVisibility(View.VISIBLE);
        } else {
            holder.topTagView.setVisibility(View.GONE);
        }
        bindIcon(holder, ppt);
        bindSelection(holder, ppt);
    }

    private void bindSelection(PptViewHolder holder,final ClassPPT ppt) {
        // The old listener is removed before setChecked; otherwise restoring state on a recycled
        // holder would report a change for the item it showed before.
        holder.selectBox.setOnCheckedChangeListener(null);
        if (selectionMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
            if (selectionListener != null) {
                // Checked state comes from the listener on each bind, since holders are reused
                // across items.
                boolean checked = selectionListener.isItemChecked(ppt);
                holder.selectBox.setEnabled(true);
                holder.selectBox.setChecked(checked);
                holder.selectBox.setButtonDrawable(R.drawable.checkbox_group_member);
                holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The final ppt captured here ties each callback to the item bound at this
                        // moment.
                        selectionListener.onItemChecked(isChecked, ppt);
                    }
                });
            }
        } else {
            holder.selectBox.setVisibility(View.GONE);
        }
    }

    private void bindIcon(PptViewHolder holder, final ClassPPT ppt) {
        int imageID;
        // Type 1 gets the PPT icon; every other non-folder type gets the default one.
        if (ppt.getType() == 1) {
            imageID = R.drawable.course_task_pptactive_normal;
        } else {
            imageID = R.drawable.course_task_default_normal;
        }
        holder.taskImage.setImageResource(imageID);
    }

    @Override
    public int getItemCount() {
        return pptList.size();
    }

    public ClassPPT getItem(int position) {
        return pptList == null ? null : pptList.get(position);
    }


    /**
     * Read only while binding, so rows already on screen change only after they are rebound.
     */
    public void setSelectionMode(boolean selectMode) {
        this.selectionMode = selectMode;
    }

    public SelectionListener getSelectionListener() {
        return selectionListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public static class PptViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView taskImage;
        TextView titleView;
        TextView contentView;
        TextView topTagView;
        CheckBox selectBox;

        public PptViewHolder(View itemView) {
            super(itemView);
            taskImage = (RoundedImageView) itemView.findViewById(R.id.iv_task);
            titleView = itemView.findViewById(R.id.tv_task_title);
            contentView = itemView.findViewById(R.id.tv_task_content);
            topTagView = itemView.findViewById(R.id.tv_top_tag);
            selectBox = itemView.findViewById(R.id.cb_selector);
        }
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        TextView titleView;
        TextView countView;
        TextView topTagView;
        TextView subtitleView;
        CheckBox selectBox;

        public FolderViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_logo);
            selectBox = itemView.findViewById(R.id.cb_selector);
            topTagView = itemView.findViewById(R.id.tv_top_tag);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            countView = itemView.findViewById(R.id.tv_count);
        }
    }

    /**
     * Owns the record of checked items; the adapter asks it for state and reports each toggle made
     * after binding.
     */
    public interface SelectionListener {
        boolean isItemChecked(ClassPPT ppt);

        void onItemChecked(boolean isChecked, ClassPPT ppt);
    }

    /**
     * Ordinals serve as view type ids, so the order of the constants fixes the ints that
     * getItemViewType returns and onCreateViewHolder compares.
     */
    public enum ItemType {
        ITEM_TYPE_FOLDER,
        ITEM_TYPE_PPT,
        ITEM_TYPE_FOLDER_UN_TOP,
        ITEM_TYPE_PPT_UN_TOP
    }
}
