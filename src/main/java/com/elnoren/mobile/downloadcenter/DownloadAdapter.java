/*
 * Fills a list with one swipe-to-delete row per DownloadTask, choosing an in-progress layout or a
 * finished-resource layout from the task's category id. getView reuses rows through a ViewHolder
 * kept under one tag and stamps each row with its task id under a second tag. The bind methods
 * fill the widgets and forward taps, long presses and deletes to the DownloadActionListener. For
 * in-progress rows, observeDownload registers a DownloadCallback2 with the shared
 * DownloadManager2, and each callback acts only while the row's tag still holds that task's id,
 * because rows are recycled. The swipeItems list is shared by every row's swipe listener, and
 * setListener must be called before binding, since rows bound while it is null get no click
 * handlers.
 */
package com.elnoren.mobile.downloadcenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.util.ToastHelper;
import com.elnoren.mobile.downloadcenter.util.DownloadSizeFormatter;
import com.elnoren.mobile.downloadcenter.download.DownloadCallback2;
import com.elnoren.mobile.downloadcenter.download.DownloadManager2;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.util.FileSizeUtil;
import com.elnoren.util.AppConfig;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.DisplayOptions;
import com.gartetor.image.loader.ImageLoadCallback;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {

    /**
     * Directory that onFinished joins with the task's file name; it ends with a separator so a
     * bare file name can be appended directly.
     */
    public static final String TEMP_DIR = AppConfig.baseDir + File.separator +
            "subscript" + File.separator + "temp" + File.separator;

    private final LayoutInflater inflater;
    private Activity activity;
    private List<DownloadTask> downloadTasks;
    private DownloadActionListener listener;
    private final DownloadManager2 downloadManager;
    /**
     * Adapter-wide override read in onProgress: when true, downloads keep running off Wi-Fi even
     * if the task itself does not allow mobile data.
     */
    private boolean allowNoWifi;

    /**
     * Drawable set on every thumbnail before a cover loads, and left in place when the cover URL
     * is empty.
     */
    private int placeholderResId = R.drawable.ic_elnoren_default;
    /**
     * Substituted for the {WIDTH} and {HEIGHT} placeholders in cover URLs; nothing in this class
     * assigns the two sizes, so both are 0 as written.
     */
    private int thumbWidth;
    private int thumbHeight;

    // 已滑开的条目，用于统一关闭
    private ArrayList<SwipeLeftDeleteItem> swipeItems = new ArrayList<>();

    /**
     * The task list reference is stored as given, so the caller's later changes to it appear after
     * notifyDataSetChanged.
     */
    public DownloadAdapter(Activity activity, List<DownloadTask> taskList) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        downloadTasks = taskList;
        // One manager instance per adapter; every in-progress row registers its callback with it.
        downloadManager = DownloadManager2.getInstance(activity);
    }

    public void setListener(DownloadActionListener actionListener) {
        listener = actionListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView and getItem are never reached with it.
        return downloadTasks == null ? 0 : downloadTasks.size();
    }

    @Override
    public Object getItem(int position) {
        return downloadTasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids shift when tasks are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DownloadTask task = downloadTasks.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_downloadcenter, parent, false);
            viewHolder = new ViewHolder(convertView);

            // The holder goes under R.id.tag_view instead of the plain tag, leaving a separate key
            // for the task id set below.
            convertView.setTag(R.id.tag_view, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.tag_view);
        }

        final View view = convertView;
        // Re-stamped on every bind, recycled rows included; callbacks registered for an earlier
        // task compare against this tag and do nothing once the row shows another task.
        convertView.setTag(R.id.tag_task, task.getId());
        final ViewHolder holder = viewHolder;

        // Category 0 gets the live download layout and 1 the finished layout; any other value
        // leaves a recycled row showing whatever it was last bound to.
        if (task.getCateId() == 0) {
            bindDownloadingView(view, holder, task);
        } else if (task.getCateId() == 1) {
            bindFinishedView(view, holder, task);
        }

        return convertView;
    }

    /**
     * Lays out a completed resource: the name from getEnclosure1 as title, the cover, and the
     * total size on the right tag, with progress, speed and action buttons hidden. No download
     * callback is registered for these rows.
     */
    private void bindFinishedView(View convertView, ViewHolder viewHolder, final DownloadTask task) {
        String title = task.getTitle();
        String coverUrl = task.getThumbnail();
        String bookName = task.getEnclosure1();
        // The row's root view must be a SwipeLeftDeleteItem, because setSwipeListener casts it;
        // the swipe listener is replaced on each bind.
        setSwipeListener(convertView);
        viewHolder.titleView.setText(bookName);
        loadThumbnail(viewHolder.thumbView, coverUrl);
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.optionView.setVisibility(View.GONE);
        viewHolder.downloadedIcon.setVisibility(View.GONE);
        viewHolder.speedView.setVisibility(View.GONE);
        viewHolder.thumbView.setVisibility(View.VISIBLE);
        viewHolder.sizeView.setText("下载章节");
        viewHolder.sizeView.setTextSize(14);

        viewHolder.rightTagView.setText(DownloadSizeFormatter.format(task.getTotalSize()));
        viewHolder.rightTagView.setVisibility(View.VISIBLE);
        viewHolder.buttonContainer.setVisibility(View.GONE);

        // Click, long-press and delete handlers are attached only when a listener has been set.
        if (listener != null) {
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, task);
                }
            });

            viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(view, task);
                    // Returning true consumes the long press, so Android does not also deliver a
                    // click.
                    return true;
                }
            });

            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDeleteClick(view, task);
                    // After the listener handles the delete, every row recorded in swipeItems gets
                    // setExpanded(true), the same call onSwipeEnded makes.
                    for (SwipeLeftDeleteItem item : swipeItems)
                        item.setExpanded(true);
                }
            });
        }
    }

    /**
     * Resets every widget a finished-layout bind may have hidden, then styles the row by the
     * task's DownloadState and registers for live updates. DOWNLOADING fills the primary progress,
     * while INITIALIZE, FAILED and PAUSE show the finished part only as secondary progress;
     * FINISHED hides the bar.
     */
    private void bindDownloadingView(View convertView, ViewHolder viewHolder, final DownloadTask task) {
        String title = task.getTitle();
        DownloadState state = task.getDownloadState();
        String coverUrl = task.getThumbnail();
        long finishedSize = task.getFinishedSize();
        long totalSize = task.getTotalSize();
        int speed = task.getSpeed();

        setSwipeListener(convertView);

        String sizeString = formatProgress(finishedSize, totalSize);
        viewHolder.optionView.setVisibility(View.VISIBLE);
        viewHolder.downloadedIcon.setVisibility(View.GONE);
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        // Both progress values are cleared first so a recycled row does not keep the previous
        // task's bar.
        viewHolder.progressBar.setProgress(0);
        viewHolder.progressBar.setSecondaryProgress(0);
        viewHolder.sizeView.setVisibility(View.VISIBLE);
        viewHolder.speedView.setTextSize(12);
        // Cleared so a handler from a recycled row cannot fire if no listener is attached below.
        viewHolder.optionView.setOnClickListener(null);
        viewHolder.buttonContainer.setVisibility(View.VISIBLE);
        viewHolder.thumbView.setVisibility(View.VISIBLE);
        viewHolder.rightTagView.setVisibility(View.GONE);

        viewHolder.titleView.setText(title);
        loadThumbnail(viewHolder.thumbView, coverUrl);
        // 已下载
        viewHolder.sizeView.setText(sizeString);
        viewHolder.speedView.setText(speed + "k/s");

        switch (state) {
            case INITIALIZE:
                viewHolder.progressBar.setIndeterminate(false);
                // Sizes are cast to int for the ProgressBar; for example totalSize 5,000,000 and
                // finishedSize 1,200,000 draw 24 percent as secondary progress.
                viewHolder.progressBar.setMax((int) totalSize);
                viewHolder.progressBar.setSecondaryProgress((int) finishedSize);
                viewHolder.optionView.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                viewHolder.optionView.setText(activity.getString(R.string.downloadres_chapterDownload_waitsomeone));
                viewHolder.optionView.setTextColor(Color.parseColor("#FF999999"));
                viewHolder.speedView.setText("0kb/s");
                break;
            case DOWNLOADING:
                viewHolder.progressBar.setMax((int) task.getTotalSize());
                viewHolder.progressBar.setProgress((int) task.getFinishedSize());
                viewHolder.optionView.setBackgroundResource(R.drawable.bg_btn_common_border_blue);
                viewHolder.optionView.setText(activity.getString(R.string.downloadres_chapterDownload_pause));
                viewHolder.optionView.setTextColor(Color.parseColor("#FF0099FF"));
                break;
            case FAILED:
                viewHolder.progressBar.setMax((int) task.getTotalSize());
                viewHolder.progressBar.setSecondaryProgress((int) task.getFinishedSize());
                viewHolder.optionView.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                viewHolder.optionView.setText(activity.getString(R.string.downloadres_chapterDownload_tryagain));
                viewHolder.optionView.setTextColor(Color.parseColor("#FF999999"));
                viewHolder.sizeView.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));
                break;
            case PAUSE:
                viewHolder.progressBar.setMax((int) totalSize);
                viewHolder.progressBar.setSecondaryProgress((int) finishedSize);
                viewHolder.optionView.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                viewHolder.optionView.setText(activity.getString(R.string.downloadres_chapterDownload_continue));
                viewHolder.optionView.setTextColor(Color.parseColor("#FF999999"));
                viewHolder.sizeView.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));
                break;
            // A task that completed while still in category 0 shows the downloaded icon, the
            // enclosure text or a fixed fallback when it is null, and the total size.
            case FINISHED:
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.optionView.setVisibility(View.GONE);
                viewHolder.downloadedIcon.setVisibility(View.VISIBLE);
                viewHolder.speedView.setVisibility(View.GONE);
                String enclosure = task.getEnclosure() == null ? "未知" : task.getEnclosure();
                viewHolder.sizeView.setText(enclosure);
                viewHolder.buttonContainer.setVisibility(View.GONE);

                viewHolder.rightTagView.setText(DownloadSizeFormatter.format(task.getTotalSize()));
                viewHolder.rightTagView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Called on every bind, so a recycled row registers again for its new task; the tag check
        // inside each callback keeps older registrations from drawing on it.
        observeDownload(task, viewHolder, convertView);

        if (listener != null) {
            viewHolder.optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onOptionClick(view, task);
                }
            });

            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, task);
                }
            });

            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDeleteClick(view, task);
                    for (SwipeLeftDeleteItem item : swipeItems)
                        item.setExpanded(true);
                }
            });


            viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(view, task);
                    // Consuming the long press here also keeps a click from following it.
                    return true;
                }
            });
        }
    }

    /**
     * 左滑删除监听
     */
    private void setSwipeListener(View convertView) {
        ((SwipeLeftDeleteItem) convertView).
                setOnSwipeListener(new SwipeLeftDeleteItem.OnSwipeListener() {
                    // Nothing happens while a swipe is still moving.
                    @Override
                    public void onSwipeMoved(SwipeLeftDeleteItem swipeLeftHorizontal) {
                    }

                    @Override
                    public void onSwipeEnded(SwipeLeftDeleteItem swipeLeftHorizontal) {
                        // When any swipe ends, setExpanded(true) is applied to every recorded row,
                        // not only the one that moved.
                        for (SwipeLeftDeleteItem item : swipeItems)
                            item.setExpanded(true);
                    }

                    @Override
                    public void onSwipeAdded(SwipeLeftDeleteItem swipeLeftHorizontal) {
                        // Rows reported here stay recorded until onSwipeRemoved; the ArrayList
                        // accepts the same row twice, and remove drops only the first copy.
                        swipeItems.add(swipeLeftHorizontal);
                    }

                    @Override
                    public void onSwipeRemoved(SwipeLeftDeleteItem swipeLeftHorizontal) {
                        swipeItems.remove(swipeLeftHorizontal);
                    }
                });
    }

    /**
     * Prepares the task in the shared manager and registers a callback that updates both the
     * DownloadTask and the row's widgets. Each handler first compares the row's tag_task, read as
     * a String, with the event's task id; on a mismatch the row now shows another task and the
     * event changes neither the model nor the widgets.
     */
    private void observeDownload(DownloadTask task, final ViewHolder holder,
                                 final View convertView) {

        final DownloadTask currentTask = task;
        downloadManager.prepareTask(task);
        downloadManager.registerCallback(task,
                new DownloadCallback2() {


                    @Override
                    public void onFinished(String urlStr, String taskId) {
                        // 下载完成
                        if (((String) convertView.getTag(R.id.tag_task)).equals(taskId)) {
                            // The model is updated before notifyDataSetChanged so the rebind takes
                            // the FINISHED branch of bindDownloadingView.
                            currentTask.setDownloadState(DownloadState.FINISHED);
                            currentTask.setPercent(100);
                            String fileName = currentTask.getFileName();
                            String fullPath = TEMP_DIR + fileName;

                            MyAndFriendsSubDataFragment.refreshResource(activity);
                            holder.buttonContainer.setVisibility(View.GONE);

                            holder.rightTagView.setText(DownloadSizeFormatter.format(task.getTotalSize()));
                            holder.rightTagView.setVisibility(View.VISIBLE);
                            // Rebinds the visible rows, replacing the progress layout with the
                            // finished one.
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onWaiting(String taskId) {
                        if (((String) convertView.getTag(R.id.tag_task)).equals(taskId)) {
                            currentTask.setDownloadState(DownloadState.INITIALIZE);
                            // Mirrors the INITIALIZE branch of bindDownloadingView, but also
                            // clears the primary progress left by earlier DOWNLOADING updates.
                            holder.progressBar.setMax((int) task.getTotalSize());
                            holder.progressBar.setProgress(0);
                            holder.progressBar.setSecondaryProgress((int) task.getFinishedSize());
                            holder.optionView.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                            holder.optionView.setText(activity.getString(R.string.downloadres_chapterDownload_waitsomeone));
                            holder.optionView.setTextColor(Color.parseColor("#FF999999"));
                            holder.speedView.setText("0kb/s");
                        }
                    }

                    @Override
                    public void onPaused(String taskId) {
                        if (((String) convertView.getTag(R.id.tag_task)).equals(taskId)) {
                            // Mirrors the PAUSE branch, clearing the primary progress so only the
                            // finished part remains as secondary progress.
                            currentTask.setDownloadState(DownloadState.PAUSE);
                            holder.progressBar.setMax((int) task.getTotalSize());
                            holder.progressBar.setProgress(0);
                            holder.progressBar.setSecondaryProgress((int) task.getFinishedSize());
                            holder.optionView.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                            holder.optionView.setText(activity.getString(R.string.downloadres_chapterDownload_continue));
                            holder.optionView.setTextColor(Color.parseColor("#FF999999"));
                            holder.sizeView.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));
                        }
                    }

                    @Override
                    public void onPauseState(String taskId) {
                        if (((String) convertView.getTag(R.id.tag_task)).equals(taskId)) {
                            // Records PAUSE on the task only; the widgets keep their look until
                            // the row is bound again.
                            currentTask.setDownloadState(DownloadState.PAUSE);
                        }
                    }

                    @Override
                    public void onFailed(String taskId) {
                        // 下载出错
                        if (((String) convertView.getTag(R.id.tag_task)).equals(taskId)) {
                            // Matches the FAILED branch and adds a network-error toast, shown once
                            // for each failure event that reaches the currently shown row.
                            currentTask.setDownloadState(DownloadState.FAILED);
                            holder.progressBar.setMax((int) task.getTotalSize());
                            holder.progressBar.setSecondaryProgress((int) task.getFinishedSize());
                            holder.progressBar.setProgress(0);
                            holder.optionView.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                            holder.optionView.setText(activity.getString(R.string.downloadres_chapterDownload_tryagain));
                            holder.optionView.setTextColor(Color.parseColor("#FF999999"));
                            holder.sizeView.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));
                            ToastHelper.showToast((Context) activity, activity.getString(R.string.downloadres_chapterDownload_networkError));
                        }
                    }

                    @Override
                    public void onProgress(long finished, long total, int speed, String taskId) {
                        // 更新进度信息
                        if (((String) convertView.getTag(R.id.tag_task)).equals(taskId)) {
                            // Pauses when not on Wi-Fi, the task itself does not allow mobile
                            // data, and the adapter-wide allowNoWifi flag is false. The state is
                            // still set to DOWNLOADING below; a later onPaused changes it.
                            if (!NetworkUtils.isWifi(activity) && !task.isAllowDownOnNoWifi() && !allowNoWifi) {
                                downloadManager.pauseTask(task);
                                ToastHelper.showToast((Context) activity, activity.getString(R.string.downloadres_chapterDownload_downloadOnNowifi));
                            }
                            currentTask.setDownloadState(DownloadState.DOWNLOADING);
                            // The task keeps the latest sizes and speed so a rebind after
                            // scrolling shows the same numbers instead of stale ones.
                            currentTask.setFinishedSize(finished);
                            currentTask.setTotalSize(total);
                            currentTask.setSpeed(speed);

                            // A size of -1 in either argument turns this into the not-known text.
                            String sizeString = formatProgress(finished, total);
                            holder.sizeView.setText(sizeString);
                            holder.speedView.setText(speed + "kb/s");
                            holder.progressBar.setMax((int) total);
                            holder.progressBar.setProgress((int) finished);
                            holder.optionView.setBackgroundResource(R.drawable.bg_btn_common_border_blue);
                            holder.optionView.setText(activity.getString(R.string.downloadres_chapterDownload_pause));
                            holder.optionView.setTextColor(Color.parseColor("#FF0099FF"));
                        }
                    }
                });
    }

    public void setAllowNoWifi(boolean isAllowNoWifi) {
        // Takes effect at the next onProgress event; tasks already paused are not resumed by this
        // setter.
        allowNoWifi = isAllowNoWifi;
    }

    /**
     * -1 marks an unknown size: finished 1,048,576 with total -1 gives the not-known string rather
     * than a half-known fraction. Otherwise both sizes are formatted by FileSizeUtil and joined
     * with a slash.
     */
    private String formatProgress(long finished, long total) {
        if (finished != -1 && total != -1) {
            return FileSizeUtil.formatSize(finished) + "/" + FileSizeUtil.formatSize(total);
        } else {
            return activity.getString(R.string.downloadres_chapterDownload_notKnow);
        }
    }

    /**
     * Substitutes the size placeholders, then derives a cache path from the resulting URL. If a
     * file exists there, the loader is given its file URI; otherwise the remote URL is loaded and
     * the bitmap saved to that path once it arrives. With both sizes 0, a URL ending
     * cover_{WIDTH}x{HEIGHT}.jpg becomes cover_0x0.jpg.
     */
    private void loadThumbnail(ImageView imageView, String coverUrl) {
        // The placeholder is set first so a recycled row never shows the previous task's cover
        // while the new one loads.
        imageView.setImageResource(placeholderResId);
        if (!StringUtils.isEmpty(coverUrl)) {
            coverUrl = coverUrl.replace("{WIDTH}", "" + thumbWidth);
            coverUrl = coverUrl.replace("{HEIGHT}", "" + thumbHeight);
            // The cache path is taken from the remote URL before any swap to a file URI, so the
            // same path is checked and later written.
            final String cachePath = CachePaths.getImagePath(coverUrl);
            File file = new File(cachePath);
            final boolean isCached;
            if (file.exists()) {
                coverUrl = Uri.fromFile(file).toString();
                isCached = true;
            } else {
                isCached = false;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888 and drops transparency.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            DisplayOptions displayOptions = new DisplayOptions.Builder()
                    .bitmapOptions(options)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader2.getInstance().display(coverUrl, imageView, displayOptions, new ImageLoadCallback() {
                @Override
                public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only a freshly downloaded bitmap is saved; an image read back from the
                    // cached file is not written again.
                    if (loadedImage != null && !isCached) {
                        ActivityUtils.saveBitmap(loadedImage, cachePath);
                    }
                }
            }, null);
        }
    }

    /**
     * Holds a row's child views, looked up once when the row is inflated; the label field is not
     * assigned by this adapter.
     */
    protected class ViewHolder {

        public ImageView thumbView;
        public TextView titleView;
        public TextView sizeView;
        public TextView speedView;
        public TextView optionView;
        public ProgressBar progressBar;
        public TextView downloadedIcon;
        public RelativeLayout container;
        public TextView deleteView;
        public RelativeLayout buttonContainer;
        public TextView rightTagView;
        public String label;

        public ViewHolder(View convertView) {

            thumbView = (ImageView) convertView.findViewById(R.id.img_icon);
            downloadedIcon = (TextView) convertView.findViewById(R.id.ivDownloaded);
            titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            speedView = (TextView) convertView.findViewById(R.id.tvSpeed);
            sizeView = (TextView) convertView.findViewById(R.id.tvSize);
            optionView = (TextView) convertView.findViewById(R.id.tvOptioin);
            progressBar = (ProgressBar) convertView.findViewById(R.id.pbProgress);
            container = (RelativeLayout) convertView.findViewById(R.id.rlContainer);
            deleteView = (TextView) convertView.findViewById(R.id.tvDelete);
            buttonContainer = (RelativeLayout) convertView.findViewById(R.id.rlBtnContaioner);
            rightTagView = (TextView) convertView.findViewById(R.id.rlRightTag);
        }
    }
}
