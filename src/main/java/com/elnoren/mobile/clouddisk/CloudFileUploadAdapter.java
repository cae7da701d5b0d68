/*
 * Adapter for a RecyclerView of files being uploaded. Each row shows an icon, the name, progress
 * text and an action button whose look depends on the file's upload value. Live progress comes
 * from UploadStatusProvider, but only for the row whose path matches selectedFile; other rows show
 * zero out of the file size. Row and button clicks go to UploadItemListener. The caller's list is
 * used directly, so changes to it need the usual RecyclerView notify calls to show.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.ResourceUtil;
import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;

import java.util.List;

public class CloudFileUploadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference and not copied; getItemCount reads it on every call.
     */
    private List<ImportFileInfo> files;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Matched to rows by absolute path, not by object identity.
     */
    private ImportFileInfo selectedFile;
    private UploadItemListener itemListener;
    private UploadStatusProvider statusProvider;

    public CloudFileUploadAdapter(Context context, List<ImportFileInfo> files){
        this.files = files;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_cloud_file_upload, viewGroup, false);
        return new UploadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if(viewHolder instanceof UploadViewHolder){
            UploadViewHolder holder = (UploadViewHolder)viewHolder;
            final ImportFileInfo file = files.get(i);
            // Each bind installs a new listener that captures the file at this position, replacing
            // the one left from the holder's previous item.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemListener != null){
                        itemListener.onItemClick(file);
                    }
                }
            });
            bindItem(holder, file);
        }
    }

    //绑定数据项
    private void bindItem(UploadViewHolder holder, final ImportFileInfo file){
        // Picture files load a 100x100 thumbnail from their own path, with the picture icon as
        // placeholder and error image; other types get a static icon.
        int resId = CloudDiskFileUtils2.getIconResId(context, file);
        if(resId == ResourceUtil.getDrawableId(context, "ic_picture_file")){
            ActivityUtils.loadImage(context, file.getAbsolutePath(), holder.icon, resId, resId, 100, 100);
        }else{
            holder.icon.setImageResource(resId);
        }
        holder.nameText.setText(file.getName());
        String uploadText = "", speedText = "";
        int progress = 0;
        // A null provider gives progress 0 and empty texts.
        UploadStatusProvider provider = statusProvider;
        progress = provider == null ? 0 : provider.getProgress(file);
        uploadText = provider == null ? "" : provider.getUploadText(file);
        speedText = provider == null ? "" : provider.getSpeedText(file);
        if(selectedFile != null && StringUtils.isEqual(file.getAbsolutePath(), selectedFile.getAbsolutePath())){
            // The progress bar shows live progress only for the selected row. Other rows reset
            // it to 0.
            holder.progressBar.setProgress(progress);
            holder.uploadText.setText(uploadText);
            holder.speedText.setText(speedText);
            holder.speedText.setVisibility(View.VISIBLE);
        }else{
            holder.progressBar.setProgress(0);
            // Unselected rows show zero bytes uploaded; for a 1,048,576-byte file this is "0/"
            // followed by the formatted size.
            uploadText = "0" + "/" + FileSizeFormatter.format(file.length());
            holder.uploadText.setText(uploadText);
            holder.speedText.setVisibility(View.GONE);
        }
        // Value 1 hides the progress details and shows the file size in the button with no
        // background.
        if(file.getUpload() == 1){  //上传成功
            holder.detailLayout.setVisibility(View.GONE);
            // The uploaded row clears the click listener, so a recycled holder drops the delete or
            // retry listener from its previous item.
            holder.actionButton.setOnClickListener(null);
            holder.actionButton.setBackgroundDrawable(null);
            uploadText = FileSizeFormatter.format(file.length());
            holder.actionButton.setText(uploadText);
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.gray_999999));
        }else if(file.getUpload() == 0){
            holder.detailLayout.setVisibility(View.VISIBLE);
            holder.actionButton.setBackgroundResource(R.drawable.border_radius_blue);
            holder.actionButton.setText("删除");
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemListener != null){
                        itemListener.onDelete(file);
                    }
                }
            });
        }else{
            holder.detailLayout.setVisibility(View.VISIBLE);
            holder.actionButton.setBackgroundResource(R.drawable.border_radius_blue);
            holder.actionButton.setText("重试");
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemListener != null){
                        itemListener.onRetry(file);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return files == null ? 0 : files.size();
    }

    /**
     * Looks up each child view once per holder so binds reuse the references.
     */
    static class UploadViewHolder extends RecyclerView.ViewHolder{
        CircleImageView icon;
        TextView nameText;
        View detailLayout;
        ProgressBar progressBar;
        TextView uploadText;
        TextView speedText;
        TextView actionButton;
        final View rootView;
        public UploadViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            icon = (CircleImageView) itemView.findViewById(R.id.iv_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            detailLayout = itemView.findViewById(R.id.up_detail);
            progressBar = (ProgressBar) itemView.findViewById(R.id.process_bar);
            uploadText = (TextView) itemView.findViewById(R.id.tv_upload);
            speedText = (TextView) itemView.findViewById(R.id.tv_speed);
            actionButton = (TextView) itemView.findViewById(R.id.tvOptioin);
        }

    }

    /**
     * Does not refresh any rows; the caller has to notify the adapter for the highlight to move.
     */
    public void setSelectedFile(ImportFileInfo f){
        this.selectedFile = f;
    }

    public void setItemListener(UploadItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setStatusProvider(UploadStatusProvider statusProvider) {
        this.statusProvider = statusProvider;
    }

    public static interface UploadItemListener{
        void onItemClick(ImportFileInfo file);
        void onDelete(ImportFileInfo file);
        void onRetry(ImportFileInfo file);
    }

    //上传进度状态提供接口
    public static interface UploadStatusProvider{
        int getProgress(ImportFileInfo file);
        String getUploadText(ImportFileInfo file);
        String getSpeedText(ImportFileInfo file);
    }
}
