/*
 * Lists local files offered for import, one checkbox per row, with each row's icon chosen by the
 * category string fixed at construction. onBindViewHolder passes each ImportFileInfo to bindItem,
 * which sets name and icon by category. It then takes the checked state from the
 * ImportSelectListener and reports toggles back to it. The selection lives with the listener; the
 * adapter holds only the list, the category and the listener.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;

import java.util.List;

public class ImportFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ImportFileInfo> files;
    /**
     * Compared exactly with "music", "video", "document" and "image"; any other value sets neither
     * name nor icon in bindItem.
     */
    private String category;
    private ImportSelectListener selectListener;

    public ImportFileAdapter(Context context, List<ImportFileInfo> files, String category) {
        this.context = context;
        this.files = files;
        this.category = category;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses category_documents_item, inflated with the constructor's context.
        View view = LayoutInflater.from(context).inflate(R.layout.category_documents_item, parent, false);
        return new ImportFileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ImportFileInfo info = files.get(position);
        if (holder instanceof ImportFileViewHolder){
            bindItem(info,(ImportFileViewHolder) holder);
        }
    }

    private void bindItem(final ImportFileInfo file, final ImportFileViewHolder holder) {
        // Clears a listener from a recycled holder so setChecked below can't report a change for
        // the previous file.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (StringUtils.isEqual(category, "music")) {
            holder.nameView.setText(file.getName());
            // Music, video and document rows pass an empty address with a fixed icon; documents
            // take theirs from CloudDiskFileUtils.getFileIcon for the file.
            ActivityUtils.loadImage(context, "", holder.iconView, R.drawable.ic_audio_file);
        } else if (StringUtils.isEqual(category, "video")) {
            holder.nameView.setText(file.getName());
            ActivityUtils.loadImage(context, "", holder.iconView, R.drawable.ic_video_file);
        } else if (StringUtils.isEqual(category, "document")) {
            holder.nameView.setText(file.getName());
            int iconResId = CloudDiskFileUtils.getFileIcon(context, file);
            ActivityUtils.loadImage(context, "", holder.iconView, iconResId);
        } else if (StringUtils.isEqual(category, "image")) {
            holder.nameView.setText(file.getName());
            // Images load from the file's local absolute path at 100 by 100, with the default
            // resource as both placeholder and error image.
            ActivityUtils.loadImageSized(context, file.getAbsolutePath(),
                    holder.iconView, R.drawable.ic_resource_default, R.drawable.ic_resource_default, 100, 100);
        }

        // The box is always visible; its state and listener are set only when a selectListener
        // exists.
        holder.checkBox.setVisibility(View.VISIBLE);
        if (null != selectListener) {
            boolean selected = selectListener.isSelected(file);
            holder.checkBox.setEnabled(true);
            // The state is restored before the new listener is attached, so binding itself reports
            // no change.
            holder.checkBox.setChecked(selected);
            holder.checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectListener.onSelectChanged(file, isChecked);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }


    private class ImportFileViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        CircleImageView iconView;
        TextView nameView;
        CheckBox checkBox;

        public ImportFileViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = itemView.findViewById(R.id.iv_logo);
            nameView = itemView.findViewById(R.id.tv_name);
            checkBox = itemView.findViewById(R.id.cb_selector);
        }
    }

    /**
     * isSelected answers per row at bind time; onSelectChanged receives each toggle with the new
     * checked state.
     */
    public interface ImportSelectListener {
        void onSelectChanged(ImportFileInfo file, boolean isChecked);
        boolean isSelected(ImportFileInfo file);
    }

    public void setSelectListener(ImportSelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
