/*
 * Shows a video attachment as a card with an icon, a size and an optional title, and opens
 * VideoViewActivity with a playable path when the card is tapped. A tap goes through playVideo.
 * When the video has an object id and a url, it looks up or builds a FileRelation and prefers a
 * local copy. Otherwise a VideoUrlTask first resolves the url and then runs the same steps.
 * Without a local copy it needs a network. It fills in a missing play url through
 * downloadRelation, which stores it in FileRelationDao, and on mobile data it may ask before
 * calling playRelation.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.VideoUrlTask;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.data.FileRelationDao;
import com.elnoren.mobile.note.ui.VideoViewActivity;
import com.gartetor.cache.CachePaths;
import com.gartetor.loader.Result;
import com.gartetor.task.ObjectRequestTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TMsg;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Executor;

public class ViewAttachmentVideo extends ViewAttachment {

    private Context context;
    private LayoutInflater inflater;
    private ImageView imageView;
    private TextView titleView;
    private TextView sizeView;
    private TextView processView;
    private TextView timeView;
    /**
     * One executor is shared by every instance and used only for the media-url requests in
     * downloadRelation.
     */
    private static Executor executor = ExecutorFactory.newExecutor();
    private View container;

    /**
     * Each play request that goes through the cloud disk replaces this with a new task.
     */
    private VideoUrlTask cloudDiskTask;

    public ViewAttachmentVideo(Context context) {
        super(context);
        inflate(context);
    }

    public ViewAttachmentVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public View getRlcontainer() {
        return container;
    }

    private void inflate(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so addView passes its layout params explicitly.
        rootView = inflater.inflate(R.layout.view_attachment_video_file, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, layoutParams);

        bindViews(rootView);
    }

    private void bindViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.ivImage);
        sizeView = (TextView) view.findViewById(R.id.tvSize);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        timeView = (TextView) view.findViewById(R.id.tvTime);
        processView = (TextView) view.findViewById(R.id.tvProcess);
        processView.setVisibility(View.GONE);
        container = view.findViewById(R.id.rlcontainer);
    }

    @Override
    public void bindAttachment(Attachment attachment, final boolean isShowLongClickDialog) {
        // Both video attachment types are accepted. Any other attachment, or one without video
        // data, hides the card and clears both listeners so a reused view cannot act on an earlier
        // attachment.
        if (attachment != null && (attachment.getAttachmentType() == Attachment.TYPE_VIDEO
                || attachment.getAttachmentType() == Attachment.TYPE_VIDEO_OLD) && attachment.getAtt_video() != null) {
            final AttVideo video = attachment.getAtt_video();
            rootView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.icon_att_video);
            sizeView.setText(formatSize(video.getFileLength()));
            sizeView.setVisibility(View.VISIBLE);
            if (StringUtils.isBlank(video.getFileTitle())) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(video.getFileTitle());
                titleView.setVisibility(View.VISIBLE);
            }
            // The flag controls the tap as well as the long press, so with false the card does not
            // respond to either.
            if (isShowLongClickDialog) {
                rootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that the guard reports as too close together, with a 1000 ms window
                        // passed in, are dropped before any lookup or request starts.
                        if (CommonUtils.isFastClick(1000L)) {
                            return;
                        }
                        playVideo(video);
                    }
                });

                rootView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (null != longClickListener) {
                            longClickListener.onAttachmentLongClick();
                        }
                        // Returning true consumes the long press, so Android does not deliver a
                        // click after it.
                        return true;
                    }
                });
            } else {
                rootView.setOnClickListener(null);
                rootView.setOnLongClickListener(null);
            }

        } else {
            rootView.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
        }
    }

    private void playVideo(final AttVideo video) {
        String objectId = video.getObjectId();
        String relationUrl = video.getUrl();
        // Both the object id and the url must be non-empty to take this branch.
        if (!TextUtils.isEmpty(objectId) && !TextUtils.isEmpty(relationUrl)) {
            final FileRelation relation = getRelation(objectId, relationUrl);
            File localFile = getLocalFile(relation);
            // A local file is opened straight away and needs no network.
            if (localFile != null && localFile.exists()) {
                openVideoPath(localFile.getAbsolutePath());
            } else {
                // With no local copy and no connection, the user only gets a toast and nothing
                // plays.
                if (!NetworkUtils.isNetworkConnected(context)) {
                    ToastUtils2.showToast(context, "网络已断开");
                    return;
                }
                // An empty url on the relation means the play url must be fetched first. Playback
                // continues only when the fetch reports result 1, and otherwise nothing is shown.
                if (StringUtils.isEmpty(relation.getUrl())) {
                    downloadRelation(relation, new TaskCallbackAdapter() {
                        @Override
                        public void onPostExecute(Object msg) {
                            if (((TMsg) msg).getResult() == 1) {
                                playWithNetworkCheck(video, relation);
                            }
                        }
                    });
                } else {
                    playWithNetworkCheck(video, relation);
                }
            }
        } else {
            // No direct url: resolve the play url through the cloud disk first
            final String noterId = video.getObjectId2();
            // Here the relation is keyed by the second object id, captured above for the callback.
            cloudDiskTask = new VideoUrlTask(context, video);
            cloudDiskTask.setListener(new VideoUrlTask.VideoUrlListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int totalLength, int current) {

                }

                @Override
                public void onResult(Result result) {
                    // Status 1 with data plays. Status 1 without data shows a "try later" toast,
                    // and any other status shows the task's own message.
                    if (result.getStatus() == 1) {
                        if (result.getData() != null) {
                            String relationUrl = (String) result.getData();
                            final FileRelation relation = getRelation(noterId, relationUrl);
                            File localFile = getLocalFile(relation);
                            if (localFile != null && localFile.exists()) {
                                // As in the direct branch, this passes the local file's path.
                                openVideoPath(localFile.getAbsolutePath());
                            } else {
                                if (!NetworkUtils.isNetworkConnected(context)) {
                                    ToastUtils2.showToast(context, "网络已断开");
                                    return;
                                }
                                if (StringUtils.isEmpty(relation.getUrl())) {
                                    downloadRelation(relation, new TaskCallbackAdapter() {
                                        @Override
                                        public void onPostExecute(Object msg) {
                                            if (((TMsg) msg).getResult() == 1) {
                                                playWithNetworkCheck(video, relation);
                                            }
                                        }
                                    });
                                } else {
                                    playWithNetworkCheck(video, relation);
                                }
                            }
                        } else {
                            ToastUtils2.showToastLong(context, "暂时无法播放，请稍后再试…");
                        }
                    } else {
                        ToastUtils2.showToast(context, result.getMessage());
                    }
                }
            });
            cloudDiskTask.execute();
        }
    }

    // On mobile data, ask before playing anything of at least 1 KB
    private void playWithNetworkCheck(AttVideo video, final FileRelation relation) {
        // Example: on mobile data a 512-byte file plays at once and a 2048-byte file opens the
        // dialog. A length of 0 never prompts.
        if (NetworkUtils.isMobileNetwork(context)
                && video.getFileLength() >= 1024) {
            showMobileDataDialog(relation);
        } else {
            playRelation(relation);
        }
    }

    /**
     * Cancel only closes the dialog, and OK plays the relation.
     */
    private void showMobileDataDialog(final FileRelation relation) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setMessage("当前为2G/3G/4G网络,\n是否仍要播放视频?");
        confirmDialog.setNegativeButton(R.string.cancel, null);
        confirmDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playRelation(relation);
                    }
                });
        confirmDialog.show();
    }

    public void playRelation(FileRelation relation) {
        // The relation's url, a remote location, goes through the same extra as a local file path.
        openVideoPath(relation.getUrl());
    }

    // Fetches the play url for the relation's crc and stores it before calling back
    private void downloadRelation(final FileRelation relation, final TaskCallback callback) {
        // The media url is built from the relation's crc, which getRelation sets to the object id
        // or to a random UUID.
        String url = ApiUrls.mediaUrl(relation.getCrc());
        new ObjectRequestTask<String>(getContext(), url, String.class,
                new TaskCallbackAdapter() {
                    @Override
                    public void onPostExecute(Object msg) {
                        TMsg tMsg = (TMsg) msg;
                        if (tMsg.getResult() == 1) {
                            FileRelationDao relationDao = FileRelationDao.getInstance(context);
                            FileRelation localRelation = relationDao.queryByLocalPath(relation.getCrc());
                            // The fetched url is set on the relation the caller holds, so the
                            // callback's playWithNetworkCheck plays that url.
                            relation.setUrl((String) tMsg.getMsg());
                            if (localRelation != null) {
                                // An existing row is updated by object id, and otherwise the
                                // relation is inserted as a new row.
                                relationDao.updateByObjectId(relation);
                            } else {
                                relationDao.insert(relation);
                            }
                        }
                        // The callback runs whatever the result, so each caller checks result 1
                        // itself.
                        if (callback != null) {
                            callback.onPostExecute(msg);
                        }
                    }
                }).executeOnExecutor(executor);
    }

    /**
     * An empty id gives a new, unsaved relation with the given url and a random UUID as crc.
     * Otherwise the stored relation for the id is returned as it is, and the url argument is
     * ignored. Only when nothing is stored is a new relation built with the url and the id as crc.
     */
    private FileRelation getRelation(String noterId, String url) {
        FileRelation relation = null;
        if (StringUtils.isEmpty(noterId)) {
            relation = new FileRelation();
            relation.setUrl(url);
            relation.setCrc(UUID.randomUUID().toString());
        } else {
            FileRelationDao relationDao = FileRelationDao.getInstance(context);
            relation = relationDao.queryByObjectId(noterId);
            if (relation == null) {
                relation = new FileRelation();
                relation.setUrl(url);
                relation.setCrc(noterId);
            }
        }

        return relation;
    }

    /**
     * Lookup order: an existing file at the stored local path, then the cache file that CachePaths
     * derives from the url, and otherwise null. A null relation or an empty url with no local file
     * also gives null.
     */
    private File getLocalFile(FileRelation relation) {
        if (relation == null)
            return null;

        String localPath = relation.getLocalPath();
        if (!StringUtils.isEmpty(localPath)) {
            File localFile = new File(localPath);
            if (localFile.exists()) {
                return localFile;
            }
        }

        if (StringUtils.isEmpty(relation.getUrl())) {
            return null;
        }

        String path = CachePaths.getVideoPath(relation.getUrl());
        File f = new File(path);
        if (f.exists()) {
            return f;
        }

        return null;
    }

    private void openVideoPath(String videoPath) {
        // VideoViewActivity gets only a path string under "attVideo_path", which is a local file
        // path or a remote url.
        Intent intent = new Intent(context, VideoViewActivity.class);
        intent.putExtra("attVideo_path", videoPath);
        context.startActivity(intent);
    }

    private void openVideoActivity(AttVideo video) {
        Intent intent = new Intent(context, VideoViewActivity.class);
        intent.putExtra("attVideo", video);
        context.startActivity(intent);
    }

    public void applyTheme() {
        // Each colour and background is resolved through NightModeHelper, so calling this again
        // after a theme switch repaints the card.
        container.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
        sizeView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
    }

    /**
     * Gives one truncated decimal. Example: 1,572,864 bytes is 1 whole MB with a 524,288-byte
     * remainder, and 524,288×10/1,048,576 = 5 gives "1.5MB". 1,536 bytes gives "1.5KB" and 500
     * gives "500B".
     */
    protected String formatSize(long length) {
        long length1 = length / 1024;
        if (length1 > 0) {
            long length2 = length / 1024 / 1024;
            if (length2 > 0) {
                return length2 + "." + (((length % (1024 * 1024)) * 10) / (1024 * 1024)) + "MB";
            } else {
                return length1 + "." + (((length % 1024) * 10) / 1024) + "KB";
            }
        } else {
            return length + "B";
        }
    }
}
