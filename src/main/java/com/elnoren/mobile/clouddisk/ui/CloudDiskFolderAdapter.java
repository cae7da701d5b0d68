/*
 * Shows cloud-disk folders and files in one list for choosing a folder, with a separate row layout
 * for each kind. getItemViewType splits items by isIsfile, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder hands the holder to bindFolder or bindFile by its class.
 * File rows show only name and icon and react to long press. Folder rows ask the
 * FolderActionListener whether they are checked, which sets the name color, and whether they are
 * selectable, which for a non-empty folder reveals a next button. The constructor's list is
 * stored, not copied, so count and positions follow later changes to it.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils2;
import com.gartetor.util.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class CloudDiskFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_FILE = 1;
    public static final int REQUEST_CODE_MOVE = 32920;
    public static final int REQUEST_CODE_COPY = 32921;
    public static final int REQUEST_CODE_UPLOAD = 32919;
    public static final int REQUEST_CODE_RENAME = 33024;
    private Context context;
    private List<CloudDiskFile1> files;
    private FileActionListener fileActionListener;
    private FolderActionListener folderActionListener;

    public CloudDiskFolderAdapter(Context context, List<CloudDiskFile1> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A file maps to TYPE_FILE (1) and anything else to TYPE_FOLDER (0), the only two values
        // onCreateViewHolder expects.
        return files.get(position).isIsfile() ? TYPE_FILE : TYPE_FOLDER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any type other than TYPE_FOLDER gets the file layout and a FileViewHolder.
        if (viewType == TYPE_FOLDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_folder_move, parent, false);
            holder = new FolderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file, parent, false);
            holder = new FileViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatching by holder class matches the view type because each type creates exactly one
        // holder class.
        if (holder instanceof FolderViewHolder) {
            FolderViewHolder folderHolder = (FolderViewHolder) holder;
            bindFolder(folderHolder, getItem(position));
        } else {
            FileViewHolder fileHolder = (FileViewHolder) holder;
            bindFile(fileHolder, getItem(position));
        }
    }

    public CloudDiskFile1 getItem(int position) {
        return files.get(position);
    }

    private void bindFile(FileViewHolder holder, final CloudDiskFile1 file) {
        // Clears a listener left on a recycled holder, so state changes during binding can't
        // report for the previous item.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Each bind replaces the listener with one that captures this row's file; returning true
        // consumes the long press so no ordinary click follows.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (fileActionListener != null) {
                    fileActionListener.onLongPress(file);
                }
                return true;
            }
        });

        // The checkbox is always hidden for files here, so nothing in a file row can be checked.
        holder.checkBox.setVisibility(View.GONE);
        holder.nameView.setText(file.getName());
        int iconResId = CloudDiskFileUtils2.getIconResId(context, file);
        holder.iconView.setImageResource(iconResId);
    }

    private void bindFolder(FolderViewHolder holder, final CloudDiskFile1 file) {
        // Folder long presses also go to fileActionListener.onLongPress; the folder listener has
        // no long-press callback.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (fileActionListener != null) {
                    fileActionListener.onLongPress(file);
                }
                return true;
            }
        });
        // Without a folderActionListener, selectable stays false so the next button is hidden, and
        // the name color is not set.
        boolean selectable = false;
        if (null != folderActionListener) {
            boolean checked = folderActionListener.isChecked(file);
            selectable = folderActionListener.isSelectable(file);
            if (checked) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            }
        }
        holder.nameView.setText(file.getName());

        // The restype is compared with the enum constant's name; only a shared read-write folder
        // gets the shared icon, and the subtitle is hidden on both branches.
        if (StringUtils.isEqual(CloudDiskFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), file.getRestype())) {
            holder.iconView.setImageResource(R.drawable.ic_cloud_share_folder);
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.ic_folder_private);
        }
        // Example: a non-empty folder that the listener marks selectable shows the button; an
        // empty folder, or one where isSelectable returns false, hides it.
        if (!file.isIsempty() && selectable) {
            holder.nextButton.setVisibility(View.VISIBLE);
            holder.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The listener is checked again at click time, since it may be replaced or
                    // cleared after the row was bound.
                    if (folderActionListener != null) {
                        folderActionListener.onNextClicked(file);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            holder.nextButton.setVisibility(View.GONE);
        }
    }

    public interface FileActionListener {
        void onLongPress(CloudDiskFile1 file);

        void onCheckChanged(boolean isChecked, CloudDiskFile1 file);

        boolean isChecked(CloudDiskFile1 file);
    }

    /**
     * Answers per folder at bind time whether it is checked and selectable, and receives
     * next-button clicks.
     */
    public interface FolderActionListener {
        void onNextClicked(CloudDiskFile1 file);

        boolean isChecked(CloudDiskFile1 file);

        boolean isSelectable(CloudDiskFile1 file);
    }

    /**
     * iv_icon in item_cloud_file must be a RoundedImageView because of the cast below.
     */
    private class FileViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        RoundedImageView iconView;
        TextView nameView;
        CheckBox checkBox;

        public FileViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (RoundedImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
        }
    }

    public void setFileActionListener(FileActionListener fileActionListener) {
        this.fileActionListener = fileActionListener;
    }

    public void setFolderActionListener(FolderActionListener folderActionListener) {
        this.folderActionListener = folderActionListener;
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView iconView;
        TextView nameView;
        TextView subtitleView;
        Button nextButton;

        public FolderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            nextButton = itemView.findViewById(R.id.btn_next);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
        }
    }
}
