/*
 * Feeds a ListView with file entries from chat history, one row per MessageFileInfo. getView
 * reuses recycled rows through a FileViewHolder stored in the row's tag. Each bind fills title,
 * logo, size, sender and time and attaches click handlers. Taps on the delete text and on the
 * sender name go to the FileActionListener, which may be unset.
 */
package com.elnoren.mobile.chat.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.MessageFileInfo;
import com.elnoren.mobile.chat.util.TimeFormatUtil;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.group.ImageSrc;
import com.gartetor.util.ActivityUtils;
import com.gartetor.widget.CircleImageView;

import java.util.List;

public class MessageFileAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so edits to the caller's list show once the adapter is told
     * the data changed.
     */
    private List<MessageFileInfo> files;
    private FileActionListener listener;

    public MessageFileAdapter(List<MessageFileInfo> files) {
        this.files = files;
    }

    public void setListener(FileActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder holder;
        // A row is inflated and given a holder only when no recycled view is offered; a recycled
        // row keeps its holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_history_file, null);
            holder = new FileViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }
        holder.bind(files.get(position));
        return convertView;
    }

    public class FileViewHolder {
        private View itemView;
        private TextView titleText;
        private TextView sizeText;
        private TextView fromUserText;
        private TextView timeText;
        private TextView deleteText;
        private CircleImageView logoImage;

        public FileViewHolder(View itemView) {
            this.itemView = itemView;
            logoImage = (CircleImageView) itemView.findViewById(R.id.ivLogo);
            titleText = (TextView) itemView.findViewById(R.id.tvTitle);
            sizeText = (TextView) itemView.findViewById(R.id.tvFileSize);
            fromUserText = (TextView) itemView.findViewById(R.id.tvFromUser);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            deleteText = (TextView) itemView.findViewById(R.id.tvDelete);
        }

        public void bind(final MessageFileInfo info) {
            titleText.setText(info.getTitle());
            bindLogo(info);
            bindSize(info);
            bindTime(info);
            fromUserText.setText(info.getName());
            // New click listeners are attached on every bind and capture this row's info, so a
            // recycled row reports the item it now shows, not an earlier one.
            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored while no listener is set.
                    if (listener != null) {
                        listener.onFileDelete(info);
                    }
                }
            });
            fromUserText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserClick(info.getTuid());
                    }
                }
            });
        }

        private void bindLogo(MessageFileInfo info) {
            // Sources are tried in order: no ImageSrc gives the default drawable, then a non-empty
            // URL is loaded with the default as placeholder, then a non-zero resource id, then a
            // bitmap, else the default. Example: a source with both a URL and a resource id uses
            // the URL.
            ImageSrc imageSrc = info.getAttachment().getImageSrc(itemView.getContext());
            if (imageSrc == null) {
                logoImage.setImageResource(R.drawable.ic_resource_default);
            } else if (!TextUtils.isEmpty(imageSrc.getUrl())) {
                ActivityUtils.loadImage(itemView.getContext(), imageSrc.getUrl(), logoImage, R.drawable.ic_resource_default);
            } else if (imageSrc.getResouceId() != 0) {
                logoImage.setImageResource(imageSrc.getResouceId());
            } else if (imageSrc.getImage() != null) {
                logoImage.setImageBitmap(imageSrc.getImage());
            } else {
                logoImage.setImageResource(R.drawable.ic_resource_default);
            }
        }

        private void bindSize(MessageFileInfo info) {
            AttCloudDiskFile atDisk = info.getAttachment().getAtt_clouddisk();
            // Only cloud-disk attachments show a size. Visibility is set in both branches because
            // a recycled row may carry the other state.
            if (atDisk == null) {
                sizeText.setVisibility(View.GONE);
            } else {
                String size = atDisk.getFileSize();
                sizeText.setVisibility(View.VISIBLE);
                sizeText.setText(size);
            }
        }

        private void bindTime(MessageFileInfo info) {
            String time = TimeFormatUtil.formatTime(info.getSend_time(), itemView.getContext());
            // An empty formatted time hides the field rather than showing a blank.
            if (!TextUtils.isEmpty(time)) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(time);
            } else {
                timeText.setVisibility(View.GONE);
            }
        }
    }

    public interface FileActionListener {
        void onFileDelete(MessageFileInfo file);

        /**
         * Receives the entry's getTuid value.
         */
        void onUserClick(String uid);
    }
}
