/*
 * Shows the downloadable fonts in a RecyclerView, one row per BookFont with a preview image, size
 * text and a download or pause icon, and runs font downloads from those rows. bindFont sets each
 * row's look from three things: the selected position, the font's in-memory download state, and
 * whether EpubDataManager has a saved record whose file is at least the expected size. Taps on the
 * icon go through onDownloadClick to startDownload or cancelDownload, which share the
 * downloadTasks list with removeDownloadTask. A finished download of the right size is saved
 * through EpubDataManager, so later binds hide its icon.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.reader.R;
import com.elnoren.reader.ReaderCacheDirs;
import com.elnoren.reader.epub.db.EpubDataManager;
import com.elnoren.reader.util.CollectionUtils;
import com.elnoren.reader.util.CommonUtil;
import com.elnoren.reader.util.DownloadCallback2;
import com.elnoren.reader.util.DownloadTask2;
import com.elnoren.reader.util.FontUtil;
import com.elnoren.reader.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontAdapter extends RecyclerView.Adapter {

    /**
     * Font rows in list order; every position used in this adapter is an index into this list, and
     * the constructor replaces this initial empty list with the caller's list.
     */
    private List<BookFont> fonts = new ArrayList<>();
    /**
     * Running downloads, each stored as a one-entry map from the position as a string to its task.
     * Example: starting rows 3 and 5 gives [{"3": t3}, {"5": t5}], and removeDownloadTask(5)
     * cancels t5 and leaves [{"3": t3}].
     */
    private List<Map<String, FontDownloadTask>> downloadTasks = new ArrayList<>();
    private OnFontClickListener itemClickListener;
    /**
     * Chooses the preview image: a value of 2 or less uses getImage_2x and anything above uses
     * getImage_3x, so 2.0 gives the 2x image and 2.75 the 3x image.
     */
    private float scale;

    /**
     * Row shown as chosen; it starts at 0, so the first row counts as selected until
     * setSelectedPosition is called.
     */
    private int selectedPosition;
    public FontAdapter(List<BookFont> fonts, float scale) {
        this.fonts = fonts;
        this.scale = scale;
    }

    /**
     * Only stores the value; rows change their look on their next bind, so the caller has to
     * refresh the list for the change to show.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createFontViewHolder(parent, viewType);
    }

    /**
     * Inflates the font row layout; viewType is ignored because every row uses the same layout.
     */
    @NonNull
    public FontViewHolder createFontViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_reader_item_font_download, parent, false);
        return new FontViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        FontViewHolder viewHolder = (FontViewHolder) holder;
        bindFont(viewHolder, position);
    }

    /**
     * Sets every row view on each bind because holders are reused, and a view left untouched would
     * keep the state of the font it showed before.
     */
    public void bindFont(@NonNull final FontViewHolder holder, final int position) {
        // An empty list binds nothing and leaves the row as it was.
        if (CollectionUtils.isEmpty(fonts)) {
            return;
        }
        BookFont font = fonts.get(position);
        holder.nameText.setText(font.getName());
        holder.sizeText.setText(CommonUtil.formatFileSize(font.getFileSize(), 2));

        // Row 0 shows its name as text; every other row shows the name as a preview image instead.
        if (position == 0) {
            holder.fontNameImage.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.VISIBLE);
        } else {
            holder.fontNameImage.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.GONE);
        }

        // The selected row is tinted in the primary colour and hides size and icon; image tinting
        // needs API 21, so older devices show the preview untinted.
        if (position == selectedPosition) {
            holder.nameText.setTextColor(holder.root.getContext().getResources().getColor(R.color.lib_reader_colorPrimary));
            holder.selectIcon.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.fontNameImage.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(holder.root.getContext(), R.color.lib_reader_colorPrimary)));
                holder.fontNameImage.setImageTintMode(PorterDuff.Mode.SRC_IN);
            }
            holder.sizeText.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            holder.nameText.setTextColor(holder.root.getContext().getResources().getColor(R.color.lib_reader_color_333333));
            holder.selectIcon.setVisibility(View.GONE);
            // Row 0 never offers a download, so its size and icon stay hidden when it is not
            // selected.
            if (position != 0) {
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.VISIBLE);
            } else {
                holder.sizeText.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
            }
        }
        // The tag records which position this row now shows; download callbacks compare it with
        // their own position before they touch the views.
        holder.downloadIcon.setTag(position);
        // For rows past 0, the visibility set above is overridden by whether the font is on disk,
        // so even the selected row shows its icon when its file is missing.
        if (position > 0) {
            String imageUrl = scale <= 2 ? font.getImage_2x() : font.getImage_3x();
            Glide.with(holder.itemView.getContext()).load(CommonUtil.trimQuotes(imageUrl)).into(holder.fontNameImage);
            // The icon shows pause while the in-memory state is DownLoading, and download
            // otherwise.
            holder.downloadIcon.setImageResource(font.getDownLoadState() == BookFont.DownLoadState.DownLoading.ordinal()
                    ? R.mipmap.lib_reader_font_pause : R.mipmap.lib_reader_font_download);
            BookFont bookFont = EpubDataManager.getInstance(holder.itemView.getContext()).getBookFont(font.getObjectId());
            if (bookFont != null) {
                File fontFile = FontUtil.getFontFile(holder.itemView.getContext(), bookFont.getObjectId() + "." + bookFont.getSuffix());
                // A saved record counts as downloaded only when its file exists and is at least
                // the recorded size; for example, a 1,048,576-byte font with a 500,000-byte file
                // keeps its icon and size shown.
                if (fontFile != null && fontFile.exists() && fontFile.length() >= bookFont.getFileSize()) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.sizeText.setVisibility(View.GONE);
                } else {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.sizeText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.sizeText.setVisibility(View.VISIBLE);
            }
        }
        // Listeners are set again on each bind so that they capture this bind's holder and
        // position.
        holder.downloadIcon.setOnClickListener(view -> {
            onDownloadClick(holder, position, view);
        });
        holder.root.setOnClickListener(view -> {
            onFontItemClick(position, holder, view);
        });

    }

    /**
     * A network connection is checked first, and without one only a toast is shown. A Normal font
     * starts downloading, a DownLoading one is cancelled, and a Complete one ignores the tap.
     */
    private void onDownloadClick(FontViewHolder holder, final int position, View view) {
        if (CommonUtil.isNetworkAvailable(holder.itemView.getContext())) {
            int downLoadState = fonts.get(position).getDownLoadState();
            if (downLoadState == BookFont.DownLoadState.Normal.ordinal()) {
                startDownload(position, holder.downloadIcon, holder.sizeText, holder.itemView.getContext());
            } else if (downLoadState == BookFont.DownLoadState.DownLoading.ordinal()) {
                cancelDownload(position, holder.downloadIcon, holder.sizeText);
            }
        } else {
            ToastUtil.show(holder.itemView.getContext(), holder.itemView.getContext().getResources().getString(R.string.lib_reader_network_unconnected));
        }
    }

    private void onFontItemClick(int position, FontViewHolder holder, View view) {
        // A visible download icon means the font is missing or still downloading, so such rows
        // cannot be chosen; tapping the row that is already selected also does nothing.
        if (position != selectedPosition && holder.downloadIcon.getVisibility() != View.VISIBLE) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        }
    }

    /**
     * The callbacks capture the views and position from this bind. If the row is recycled
     * mid-download, the icon's tag no longer names this position and the views are left alone.
     */
    private void startDownload(final int position, final ImageView downloadIc, final TextView sizeText, final Context context) {
        // Checks the state again, so a repeated start for a font that is downloading or complete
        // adds no second task.
        if (fonts.get(position).getDownLoadState() == BookFont.DownLoadState.Normal.ordinal()) {
            // Marking the font DownLoading before the task starts makes the next icon tap cancel
            // it.
            fonts.get(position).setDownLoadState(BookFont.DownLoadState.DownLoading.ordinal());
            downloadIc.setImageResource(R.mipmap.lib_reader_font_pause);
            // Shows 0 at once, before the first progress callback arrives.
            sizeText.setText(String.format(context.getResources().getString(R.string.lib_reader_font_downloading), 0) + "%");
            FontDownloadTask task = new FontDownloadTask(context, new DownloadCallback2() {
                @Override
                public void onProgress(final int progress) {
                    // Progress is dropped once the download has been cancelled or reset, because
                    // the state is then no longer DownLoading, and also when the row now shows
                    // another font.
                    if (fonts.get(position).getDownLoadState() == BookFont.DownLoadState.DownLoading.ordinal()
                            && Integer.valueOf(position).equals(downloadIc.getTag())) {
                        sizeText.setText(String.format(context.getResources().getString(R.string.lib_reader_font_downloading), progress) + "%");
                    }
                }

                @Override
                public void onPaused() {
                    // A paused download drops its task and goes back to Normal, so the next tap
                    // starts it again; the views are not changed here.
                    removeDownloadTask(position);
                    fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());
                }

                @Override
                public void onFailed() {
                    // A failure drops the task, and it restores the size text and download icon
                    // only if this row still shows the font.
                    removeDownloadTask(position);
                    fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());
                    if (Integer.valueOf(position).equals(downloadIc.getTag())) {
                        downloadIc.setImageResource(R.mipmap.lib_reader_font_download);
                        sizeText.setText(CommonUtil.formatFileSize(fonts.get(position).getFileSize(), 2));
                    }
                }

                @Override
                public void onDone() {
                    BookFont font = fonts.get(position);
                    // The expected file is in the EPUB font directory and is named from the same
                    // objectId and suffix that were passed to the task.
                    String fontPath = ReaderCacheDirs.getEpubFontDir(context) + File.separator + font.getObjectId() + "." + font.getSuffix();
                    font.setFontPath(fontPath);
                    File file = new File(fontPath);
                    if (file.exists()) {
                        // 判断文件完整性,如果大小不对视为异常提示用户重新下载
                        boolean bound = Integer.valueOf(position).equals(downloadIc.getTag());
                        // Only an exact size match counts as complete: the font is marked Complete
                        // and saved through EpubDataManager, and bindFont later finds that record
                        // and keeps the icon hidden.
                        if (file.length() == font.getFileSize()) {
                            if (bound) {
                                sizeText.setVisibility(View.GONE);
                                downloadIc.setVisibility(View.GONE);
                            }
                            removeDownloadTask(position);
                            fonts.get(position).setDownLoadState(BookFont.DownLoadState.Complete.ordinal());
                            EpubDataManager.getInstance(context).saveBookFont(font);
                        } else {
                            //异常处理
                            fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());
                            if (bound) {
                                sizeText.setVisibility(View.VISIBLE);
                                sizeText.setText(CommonUtil.formatFileSize(font.getFileSize(), 2));
                                downloadIc.setImageResource(R.mipmap.lib_reader_font_download);
                                downloadIc.setVisibility(View.VISIBLE);
                            }
                            // A file of the wrong size is deleted so that it is not taken for a
                            // complete font; the state is already back to Normal, so the next tap
                            // downloads it again.
                            file.delete();
                        }
                    }
                }

                @Override
                public void onCancelled() {
                    // Cancellation returns the font to Normal and drops its task entry if it is
                    // still listed.
                    fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());
                    removeDownloadTask(position);
                }
            });
            // The thread-pool executor lets several fonts download at the same time instead of
            // queuing on AsyncTask's serial default; the parameters are the download link, object
            // id and suffix.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fonts.get(position).getDownloadLink(), fonts.get(position).getObjectId(), fonts.get(position).getSuffix());

            // The task is stored under its position so that cancelDownload and removeDownloadTask
            // can find it later.
            Map<String, FontDownloadTask> taskMap = new HashMap<>();
            taskMap.put(String.valueOf(position), task);
            downloadTasks.add(taskMap);
        }
    }

    private void cancelDownload(final int position, ImageView downloadIc, TextView sizeText) {
        // The row and the state are reset first, so the row looks idle even when no task is found
        // below; any late progress callback is then ignored because the state is no longer
        // DownLoading.
        downloadIc.setImageResource(R.mipmap.lib_reader_font_download);
        sizeText.setVisibility(View.VISIBLE);
        sizeText.setText(CommonUtil.formatFileSize(fonts.get(position).getFileSize(), 2));
        fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());
        if (CollectionUtils.isEmpty(downloadTasks)) {
            return;
        }
        for (Map<String, FontDownloadTask> taskMap : downloadTasks) {
            // Every map in the list is checked for the task of this position.
            FontDownloadTask task = taskMap.get(String.valueOf(position));
            if (task != null) {
                // setCancelled(true) is called here, and removeDownloadTask then also calls
                // cancel(true) and drops the entry.
                task.setCancelled(true);
                removeDownloadTask(position);
                break;
            }
        }
    }

    /**
     * Cancels the task stored for position, if any, and drops the map that holds it.
     */
    private void removeDownloadTask(int position) {
        if (CollectionUtils.isEmpty(downloadTasks)) {
            return;
        }
        // Only the first map holding the position is handled; the removal by index is followed at
        // once by break, so the loop never continues over the shifted list.
        for (int i = 0; i < downloadTasks.size(); i++) {
            FontDownloadTask task = downloadTasks.get(i).get(String.valueOf(position));
            if (task != null) {
                task.cancel(true);
                downloadTasks.remove(i);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public void setOnItemClickListener(OnFontClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnFontClickListener {
        void onItemClick(int position);
    }

    /**
     * Holds the row's views, which are looked up once when the row is created.
     */
    static class FontViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private TextView sizeText;
        private TextView nameText;
        private ImageView downloadIcon;
        private ImageView selectIcon;
        private AppCompatImageView fontNameImage;

        public FontViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            sizeText = itemView.findViewById(R.id.fontSizeTv);
            nameText = itemView.findViewById(R.id.fontNameTv);
            downloadIcon = itemView.findViewById(R.id.downloadIv);
            selectIcon = itemView.findViewById(R.id.selectIv);
            fontNameImage = itemView.findViewById(R.id.fontNameIv);
        }
    }

    /**
     * Adds nothing to DownloadTask2; it is the type stored in downloadTasks.
     */
    private static class FontDownloadTask extends DownloadTask2 {
        public FontDownloadTask(Context context, DownloadCallback2 callback) {
            super(context, callback);
        }
    }
}
