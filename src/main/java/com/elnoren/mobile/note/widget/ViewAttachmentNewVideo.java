/*
 * Shows one video attachment of a note as a card that is either collapsed (icon, title, size) or
 * expanded (cover sized from the cover URL, duration, size), and mirrors that video's upload
 * state. bindData draws the card from the inherited attachment and then calls refreshUploadState,
 * which asks VideoUploadManager2 for a status unless the video already has an object id. While the
 * view's window is visible, an AttachmentListener registered with the manager receives upload
 * events. After filtering them by origin, note id, type and local file path, it switches the card
 * between uploading, progress, complete, failed and hidden. Tapping the card plays the video,
 * tapping the progress area toggles the upload, and the remove button asks for confirmation before
 * notifyRemove. Callers set currentId and from, and call setExpend before bindData.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentListener;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.manager.VideoUploadManager2;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.ui.NoteEditFragment2;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.record.view.VoicePlayProgressView;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * attachment, status and notifyRemove are not declared here; they come from the superclass.
 */
public class ViewAttachmentNewVideo extends AttachmentView implements View.OnClickListener {


    /**
     * Inflated card. bindData or a matching cancel hides it, and refreshUploadState shows it
     * again.
     */
    protected View rootView;

    View processLayout;
    VoicePlayProgressView voiceProgressView;
    TextView processText;
    private View processLayoutExpend;
    VoicePlayProgressView voiceProgressExpend;
    private TextView processTextExpend;
    private View rightLayout;
    private View expendLayout;
    private View container;
    private ImageView coverView;
    private TextView timeText;
    /**
     * Chooses which of the paired views, plain or _expend, every show and refresh method updates.
     * Only setExpend changes it.
     */
    private boolean expanded = false;
    /**
     * Set in bindViews to the screen width minus 30dp; coverHeight keeps the 690:460 ratio.
     * Example: a 1080 px screen at density 3 gives 990 by 660.
     */
    private int coverWidth;
    private int coverHeight;
    /**
     * Only their ratio sets the landscape cover height, while designWidth plus 120, that is 810,
     * is the fixed portrait cover height in computeCoverSize.
     */
    private static float designWidth = 690;
    private static float designHeight = 460;
    private ImageView coverImage;
    private TextView titleText;
    private TextView progressTextHidden;
    private Context context;
    private LayoutInflater inflater;
    private TextView sizeText;
    private TextView sizeTextExpend;
    /**
     * Note id compared by isCurrentAttachment, which dereferences it, so it must be set before any
     * upload event arrives. It is also passed to the manager for status and toggling.
     */
    private String currentId;
    /**
     * Origin value that an upload event's getFrom must equal; also passed to the manager.
     */
    private int from;
    private ImageView removeButton;

    public ViewAttachmentNewVideo(Context context) {
        super(context);
        init(context);
    }

    /**
     * Registered and removed by onWindowVisibilityChanged. The callbacks dereference this view's
     * video through getAtt_video(), so the inherited attachment must hold one.
     */
    private AttachmentListener uploadListener = new AttachmentListener() {

        @Override
        public void onItemClick(UploadAttachment attachment) {
            // Every callback applies the same filters in the same order before touching the view.
            // The event must come from the same origin and the same note, and be of the same
            // attachment type. It must also carry a video whose local file path matches this
            // view's file path. A matching onCancel hides the view.
            if (isThisUpload(attachment)) {
                showUploading();
            }
        }

        /** onItemClick's and onCancel's filters: this view's note, origin and type, and a video at its file path. */
        private boolean isThisUpload(UploadAttachment attachment) {
            if (attachment == null || attachment.getFrom() != from || !isCurrentAttachment(attachment)
                    || attachment.getAttachmentType() != ViewAttachmentNewVideo.this.attachment.getAttachmentType()
                    || attachment.getAttachment() == null) {
                return false;
            }
            AttVideo m = attachment.getAttachment().getAtt_video();
            return m != null && !StringUtils.isEmpty(m.getFile_path())
                    && StringUtils.isEqual(m.getFile_path(), ViewAttachmentNewVideo.this.attachment.getAtt_video().getFile_path());
        }

        @Override
        public void onRemove(UploadAttachment attachment) {
            // Treated as the end of this video's upload. It acts only while this view's video has
            // no objectId and still has a local path, then shows the complete state.
            if (attachment == null || attachment.getFrom() != from || !isCurrentAttachment(attachment)) {
                return;
            }
            if (attachment.getAttachmentType() != ViewAttachmentNewVideo.this.attachment.getAttachmentType()) {
                return;
            }
            if (!StringUtils.isEmpty(ViewAttachmentNewVideo.this.attachment.getAtt_video().getObjectId())) {
                return;
            }
            if (ViewAttachmentNewVideo.this.attachment.getAtt_video().getFile_path() == null) {
                return;
            }
            if (attachment.getAttachment() == null) {
                return;
            }
            AttVideo m = attachment.getAttachment().getAtt_video();
            if (m == null || StringUtils.isEmpty(m.getFile_path())) {
                return;
            }
            if (StringUtils.isEqual(m.getFile_path(), ViewAttachmentNewVideo.this.attachment.getAtt_video().getFile_path())) {
                showUploadComplete();
                // The incoming video, with its path cleared, replaces this view's one. From then
                // on the null path check above returns early, so a repeated event does nothing.
                m.setFile_path(null);
                ViewAttachmentNewVideo.this.attachment.setAtt_video(m);
            }
        }


        @Override
        public void onRetry(UploadAttachment attachment) {
            if (attachment == null || attachment.getFrom() != from || !isCurrentAttachment(attachment)) {
                return;
            }
            // A video that already has either object id counts as uploaded, so retry events for it
            // are ignored.
            if (attachment.getAttachmentType() != ViewAttachmentNewVideo.this.attachment.getAttachmentType()
                    || !StringUtils.isEmpty(ViewAttachmentNewVideo.this.attachment.getAtt_video().getObjectId())
                    || !StringUtils.isEmpty(ViewAttachmentNewVideo.this.attachment.getAtt_video().getObjectId2())) {
                return;
            }
            if (attachment.getAttachment() == null) {
                return;
            }
            AttVideo m = attachment.getAttachment().getAtt_video();
            if (m == null || StringUtils.isEmpty(m.getFile_path())) {
                return;
            }
            if (StringUtils.isEqual(m.getFile_path(), ViewAttachmentNewVideo.this.attachment.getAtt_video().getFile_path())) {
                showUploadFailed();
            }
        }

        @Override
        public void onCancel(UploadAttachment attachment) {
            if (isThisUpload(attachment)) {
                rootView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onProgressChanged(UploadAttachment attachment, int current, int total) {
            if (attachment == null || attachment.getFrom() != from || !isCurrentAttachment(attachment)) {
                return;
            }
            // Same filters as onRetry, so progress is drawn only for a matching video not yet
            // uploaded.
            if (attachment.getAttachmentType() != ViewAttachmentNewVideo.this.attachment.getAttachmentType()
                    || !StringUtils.isEmpty(ViewAttachmentNewVideo.this.attachment.getAtt_video().getObjectId())
                    || !StringUtils.isEmpty(ViewAttachmentNewVideo.this.attachment.getAtt_video().getObjectId2())) {
                return;
            }
            if (attachment.getAttachment() == null) {
                return;
            }
            AttVideo m = attachment.getAttachment().getAtt_video();
            if (m == null || StringUtils.isEmpty(m.getFile_path())) {
                return;
            }
            if (StringUtils.isEqual(m.getFile_path(), ViewAttachmentNewVideo.this.attachment.getAtt_video().getFile_path())) {
                updateUploadProgress(current, total);
            }
        }
    };

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Listening only while the window is visible means a card off screen gets no events.
        // refreshUploadState, called from bindData and onClick, redraws from the manager's stored
        // status instead.
        if (visibility == View.VISIBLE) {
            VideoUploadManager2.getInstance(getContext()).addListener(uploadListener);
        } else {
            VideoUploadManager2.getInstance(getContext()).removeListener(uploadListener);
        }
    }

    /**
     * Ids match when they are equal after removing NoteEditFragment2.draftPrefix from at most one
     * side, so a draft id and its saved id count as the same note. Example: currentId draftPrefix
     * + "42" and an event id "42" match. Both currentId and the event id are dereferenced.
     */
    private boolean isCurrentAttachment(UploadAttachment attachment) {
        if (attachment == null) {
            return false;
        }
        if (!currentId.startsWith(NoteEditFragment2.draftPrefix)
                && !attachment.getId().startsWith(NoteEditFragment2.draftPrefix)) {
            return StringUtils.isEqual(currentId, attachment.getId());
        } else if (currentId.startsWith(NoteEditFragment2.draftPrefix)
                && attachment.getId().startsWith(NoteEditFragment2.draftPrefix)) {
            return StringUtils.isEqual(currentId, attachment.getId());
        } else if (currentId.startsWith(NoteEditFragment2.draftPrefix)) {
            return StringUtils.isEqual(
                    currentId.replaceFirst(NoteEditFragment2.draftPrefix, ""),
                    attachment.getId()
            );
        } else if (attachment.getId().startsWith(NoteEditFragment2.draftPrefix)) {
            return StringUtils.isEqual(
                    attachment.getId().replaceFirst(NoteEditFragment2.draftPrefix, ""),
                    currentId
            );
        } else {
            return false;
        }
    }

    public ViewAttachmentNewVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void bindData() {
        // Anything other than a video attachment of either type, or one without video data, hides
        // the card. It also skips the rest, including the click listener and remove button setup.
        if (attachment == null || !((attachment.getAttachmentType() == Attachment.TYPE_VIDEO) || attachment.getAttachmentType() == Attachment.TYPE_VIDEO_OLD) ||
                attachment.getAtt_video() == null) {
            rootView.setVisibility(GONE);
            return;
        }

        final AttVideo attVideo = attachment.getAtt_video();

        if (!expanded) {
            // The collapsed card starts with a generic video icon; a non-empty cover URL further
            // down replaces it.
            coverImage.setImageResource(R.drawable.icon_att_video);

            if (StringUtils.isBlank(attVideo.getFileTitle())) {
                titleText.setVisibility(GONE);
            } else {
                titleText.setText(attVideo.getFileTitle());
                titleText.setVisibility(VISIBLE);
            }
        }
        // sizeText is filled in either state; refreshUploadState may recolour or rewrite it
        // afterwards.
        sizeText.setText(formatSize(attVideo.getFileLength()));
        sizeText.setVisibility(VISIBLE);

        if (expanded) {

            timeText.setText(formatDuration(attVideo));
            sizeTextExpend.setText(formatSize(attVideo.getFileLength()));

            // computeCoverSize also sets the container's height to p.y.
            Point p = computeCoverSize(attachment.getAtt_video());
            // The same cover-loading setup is repeated in showUploadComplete. Keep both in step so
            // the expanded cover looks the same before and after an upload.
            // The override size is applied only when the screen-based cover size is positive. On
            // very narrow screens coverWidth can be zero or negative.
            Point coverSize = coverWidth > 0 && coverHeight > 0 ? p : new Point(0, 0);
            ViewGroup.LayoutParams lp = coverView.getLayoutParams();
            lp.height = p.y;
            lp.width = p.x;
            ActivityUtils.loadImage(getContext(), attachment.getAtt_video().getCoverUrl(), coverView, R.drawable.bg_img_default, R.drawable.bg_img_default, coverSize.x, coverSize.y);
        } else {
            if (!TextUtils.isEmpty(attVideo.getCoverUrl())) {
                ActivityUtils.loadImage(context, attVideo.getCoverUrl(), coverImage, R.drawable.bg_circle_border_f4f5f6);
            }
        }

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap that CommonUtils.isFastClick(1000) flags is dropped, so the player is not
                // started twice.
                if (CommonUtils.isFastClick(1000)) {
                    return;
                }
                // Plays at once unless the device is on a mobile network and the video is uploaded
                // (either object id set) and larger than 2097152 bytes, that is 2 MB. In that case
                // showWifiDialog asks first. A local-only video never triggers the dialog.
                if (!NetworkUtils.isMobileNetwork(context) || ((StringUtils.isEmpty(attVideo.getObjectId()) && StringUtils.isEmpty(attVideo.getObjectId2()))
                        || attVideo.getFileLength() <=  2097152)) {
                    playVideo();

                } else {
                    showWifiDialog();
                }
            }
        });

        // Runs after the fixed fields so the upload state can override the size text colour and
        // the progress area visibility.
        refreshUploadState();
        //video 移除按钮
        if (status == 1) {
            removeButton.setVisibility(VISIBLE);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete();
                }
            });
        } else {
            removeButton.setVisibility(GONE);
            removeButton.setOnClickListener(null);
        }
    }

    private String formatDuration(AttVideo attVideo) {
        long videoLength = attVideo.getVideoLength();
        float bitrate = attVideo.getFileLength() / 1024f/ 1024f;
        //兼容异常数据
        if (!(videoLength / bitrate > 200)) {
            videoLength = videoLength * 1000;
        }

        SimpleDateFormat formatTest = null;
        // One hour, 3600000 ms, or more adds the hour field.
        if (videoLength >= 1000 * 60 * 60) {
            formatTest = new SimpleDateFormat("HH:mm:ss");
        } else {
            formatTest = new SimpleDateFormat("mm:ss");
        }
        // Formatting the duration as a time in UTC makes the clock fields read as elapsed time
        // instead of being shifted by the device's zone.
        formatTest.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatTest.format(videoLength);
    }

    private void confirmDelete() {
        // Removal goes through the inherited notifyRemove only after the positive button; the
        // negative button has no listener.
        new ConfirmDialog(context).setMessage(R.string.delete_attachemt_message).setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        notifyRemove();
                    }
                }).show();
    }

    /**
     * Exposes the container whose height and gravity computeCoverSize rewrites.
     */
    public View getRlcontainer() {
        return container;
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout root's own params are dropped; addView then
        // supplies full width and wrap-content height.
        rootView = inflater.inflate(R.layout.view_attachment_newvideo_file, null);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, p);
        bindViews(rootView);
    }

    private void bindViews(View v) {
        removeButton = v.findViewById(R.id.iv_remove);
        sizeText = v.findViewById(R.id.tvSize);
        sizeTextExpend = v.findViewById(R.id.tvSize_expend);
        container = v.findViewById(R.id.rlcontainer);
        rightLayout = v.findViewById(R.id.rlRight);
        expendLayout = v.findViewById(R.id.rl_expend);
        voiceProgressView = v.findViewById(R.id.vPlayProgressView);
        voiceProgressExpend = v.findViewById(R.id.vPlayProgressView_expend);
        processText = v.findViewById(R.id.tv_process);
        processTextExpend = v.findViewById(R.id.tv_process_expend);
        processLayout = v.findViewById(R.id.rl_process);
        processLayoutExpend = v.findViewById(R.id.rl_process_expend);
        // Both progress areas start not clickable. Only the failed and not-uploaded states make
        // them clickable, which routes taps to onClick.
        processLayout.setVisibility(GONE);
        processLayout.setOnClickListener(this);
        processLayout.setClickable(false);
        processLayoutExpend.setOnClickListener(this);
        processLayoutExpend.setClickable(false);
        processLayoutExpend.setVisibility(GONE);
        coverView = v.findViewById(R.id.videoCover);
        timeText = v.findViewById(R.id.tvTime);

        coverImage = v.findViewById(R.id.ivImage);
        titleText = v.findViewById(R.id.tvTitle);
        progressTextHidden = v.findViewById(R.id.tvProcess);
        progressTextHidden.setVisibility(GONE);

        coverWidth = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 30f);
        coverHeight = (int) (coverWidth / designWidth * designHeight);
        // At construction expanded is still false, so this always takes the collapsed branch;
        // setExpend repeats the same branches later.
        if (expanded) {
            expendLayout.setVisibility(VISIBLE);
            rightLayout.setVisibility(GONE);
            processLayout.setVisibility(GONE);
            container.setBackgroundColor(Color.TRANSPARENT);
        } else {
            expendLayout.setVisibility(GONE);
            rightLayout.setVisibility(VISIBLE);
            processLayout.setVisibility(VISIBLE);
            container.setBackgroundResource(R.drawable.bg_circle_border_f4f5f6);
        }
    }

    /**
     * Works in steps of 1024 and truncates to one decimal digit. Example: 1572864 gives 1 MB plus
     * 524288*10/1048576 = 5, so 1.5MB. Likewise 1536 gives 1.5KB and 500 gives 500B.
     */
    protected String formatSize(long l) {

        if (l / 1024 > 0) {
            if (l / 1024 / 1024 > 0) {
                return l / 1024 / 1024 + "." + (l % (1024 * 1024)) * 10 / (1024 * 1024) + "MB";
            } else
                return l / 1024 + "." + ((l % 1024) * 10) / 1024 + "KB";
        }

        return l + "B";
    }

    private void showWifiDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setMessage(R.string.comment_no_wifi_message_without_size);
        confirmDialog.setNegativeButton(R.string.cancel, null);
        // Continue plays the video just as a direct tap would; cancel has no listener.
        confirmDialog.setPositiveButton(R.string.continuation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playVideo();
            }
        });
        confirmDialog.show();
    }

    private void playVideo() {
        Intent intent = new Intent(getContext(), AttachmentVideoActivity.class);
        // The whole attachment travels in the intent under the key videoAttachment.
        intent.putExtra("videoAttachment", attachment);
        getContext().startActivity(intent);
    }


    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onClick(View v) {
        if (v == processLayout) {
            VideoUploadManager2.getInstance(context).toggleAttachmentUpload(attachment, currentId, from);
            refreshUploadState();
        } else if (v == processLayoutExpend) {
            VideoUploadManager2.getInstance(context).toggleAttachmentUpload(attachment, currentId, from);
            refreshUploadState();
        }
    }

    public void showUploading() {
        // Shows the progress ring with the upload icon, and keeps the area not clickable while
        // uploading.
        if (expanded) {
            voiceProgressExpend.setShowProgress(true);
            voiceProgressExpend.setImageResource(R.drawable.voice_upload_bg);
            processLayoutExpend.setVisibility(VISIBLE);
            processTextExpend.setVisibility(VISIBLE);
            processLayoutExpend.setClickable(false);
        } else {
            voiceProgressView.setShowProgress(true);
            voiceProgressView.setImageResource(R.drawable.voice_upload_bg);
            processLayout.setVisibility(VISIBLE);
            processText.setVisibility(VISIBLE);
            processLayout.setClickable(false);
        }
    }


    public void showUploadComplete() {
        // Hides the progress area and restores the grey size text. The expanded branch repeats
        // bindData's duration, cover sizing and loading from this view's video as it stands when
        // called. onRemove calls it before adopting the incoming video.
        if (expanded) {
            voiceProgressExpend.setShowProgress(false);
            sizeTextExpend.setText(formatSize(attachment.getAtt_video().getFileLength()));
            sizeTextExpend.setTextColor(0xff999999);
            processTextExpend.setVisibility(INVISIBLE);
            processLayoutExpend.setVisibility(GONE);
            processLayoutExpend.setClickable(false);

            timeText.setText(formatDuration(attachment.getAtt_video()));
            Point p = computeCoverSize(attachment.getAtt_video());
            Point coverSize = coverWidth > 0 && coverHeight > 0 ? p : new Point(0, 0);
            ViewGroup.LayoutParams lp = coverView.getLayoutParams();
            lp.height = p.y;
            lp.width = p.x;
            ActivityUtils.loadImage(getContext(), attachment.getAtt_video().getCoverUrl(), coverView, R.drawable.bg_img_default, R.drawable.bg_img_default, coverSize.x, coverSize.y);
        } else {
            voiceProgressView.setShowProgress(false);
            sizeText.setText(formatSize(attachment.getAtt_video().getFileLength()));
            sizeText.setTextColor(0xff999999);
            processLayout.setVisibility(GONE);
            processLayout.setClickable(false);

            if (!TextUtils.isEmpty(attachment.getAtt_video().getCoverUrl())) {
                ActivityUtils.loadImage(context, attachment.getAtt_video().getCoverUrl(), coverImage, R.drawable.bg_circle_border_f4f5f6);
            }
        }
    }

    /**
     * Uses a cover URL without rw and rh, or with either equal to 0, as a square of coverWidth.
     * Landscape or square covers get coverWidth by coverHeight whatever their exact ratio.
     * Portrait covers get a height of 810 and a proportional width. Besides returning the size, it
     * sets the container's height to p.y and centres it horizontally.
     */
    public Point computeCoverSize(AttVideo attVideo) {
        Point p = new Point();
        if (attVideo == null || StringUtils.isEmpty(attVideo.getCoverUrl())) {
            p.x = coverWidth;
            p.y = coverHeight;
        } else {
            String url = attVideo.getCoverUrl();
            String rw = Uri.parse(url).getQueryParameter("rw");
            String rh = Uri.parse(url).getQueryParameter("rh");
            int width = 0;
            int height = 0;
            if (!TextUtils.isEmpty(rw) && !TextUtils.isEmpty(rh)) {
                // A non-numeric rw or rh throws NumberFormatException, which is not caught here.
                width = Integer.parseInt(rw);
                height = Integer.parseInt(rh);
            }
            if (width == 0 || height == 0) {
                p.x = p.y = coverWidth;
            } else if (width >= height) {
                p.x = coverWidth;
                p.y = coverHeight;
            } else if (width < height) {
                // Example: rw=720 and rh=1280 give a height of 810 and a width of 810/1280*720 =
                // 455.
                p.y = (int) (designWidth + 120);
                p.x = (int) (p.y / (float) height * width);
            }
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        lp.height = p.y;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        return p;
    }


    public void showUploadFailed() {
        // Swaps the ring for the retry icon, shows red text and makes the area clickable, so a tap
        // reaches onClick and toggles the upload again.
        if (expanded) {
            voiceProgressExpend.setShowProgress(false);
            voiceProgressExpend.setImageResource(R.drawable.voice_upload_refresh_bg);
            processTextExpend.setText(R.string.voiceattachment_upload_failed);
            processTextExpend.setTextColor(0xffff3b30);
            processLayoutExpend.setVisibility(VISIBLE);
            processTextExpend.setVisibility(VISIBLE);
            processLayoutExpend.setClickable(true);
        } else {
            voiceProgressView.setShowProgress(false);
            voiceProgressView.setImageResource(R.drawable.voice_upload_refresh_bg);
            processTextExpend.setText(R.string.voiceattachment_upload_failed);
            sizeText.setTextColor(0xffff3b30);
            processLayout.setVisibility(VISIBLE);
            processText.setVisibility(GONE);
            processLayout.setClickable(true);
        }
    }


    /**
     * The percentage is truncated: current 512 of total 2048 gives 25%. A total of 0 divides by
     * zero in floating point; after the int cast this gives Integer.MAX_VALUE for a positive
     * current and 0 when current is also 0.
     */
    public void updateUploadProgress(int current, int total) {
        if (expanded) {
            voiceProgressExpend.setShowProgress(true);
            voiceProgressExpend.setImageResource(R.drawable.voice_upload_bg);
            voiceProgressExpend.setMaxLength(total);
            voiceProgressExpend.setCurLength(current);
            processTextExpend.setText(formatSize(current) + "/" + formatSize(total));
            processTextExpend.setTextColor(0xff999999);
            processTextExpend.setVisibility(VISIBLE);
            processLayoutExpend.setVisibility(VISIBLE);
            // This replaces the byte counts set above on the same view, so the expanded label ends
            // up showing the percentage.
            processTextExpend.setText((int) (1.0 * current / total * 100) + "%");
            processLayoutExpend.setClickable(false);
        } else {
            voiceProgressView.setShowProgress(true);
            voiceProgressView.setImageResource(R.drawable.voice_upload_bg);
            voiceProgressView.setMaxLength(total);
            voiceProgressView.setCurLength(current);
            // In the collapsed state the byte counts go to sizeText and the percentage to
            // processText.
            sizeText.setText(formatSize(current) + "/" + formatSize(total));
            sizeText.setTextColor(0xff999999);
            processLayout.setVisibility(VISIBLE);
            processText.setVisibility(VISIBLE);
            processText.setText((int) (1.0 * current / total * 100) + "%");
            processLayout.setClickable(false);
        }
    }

    private void refreshUploadState() {
        // Showing the card first undoes a hide from onCancel. A video with either object id counts
        // as uploaded; otherwise the manager's status decides: 1 means failed, 0 means waiting and
        // anything else means not uploaded.
        rootView.setVisibility(VISIBLE);
        AttVideo m = attachment.getAtt_video();
        if (expanded) {
            if (!StringUtils.isEmpty(m.getObjectId2()) || !StringUtils.isEmpty(m.getObjectId())) {
                processLayoutExpend.setVisibility(GONE);
                processLayoutExpend.setClickable(false);
                sizeTextExpend.setText(formatSize(m.getFileLength()));
                sizeTextExpend.setVisibility(VISIBLE);
                sizeTextExpend.setTextColor(0xff999999);
            } else {
                // The waiting state keeps the area hidden and not clickable. The failed and
                // not-uploaded states show it and make it clickable for onClick.
                int status = VideoUploadManager2.getInstance(context).getUploadStatus(attachment, from, currentId);
                if (status == 1) {
                    //上传错误，点击重试
                    voiceProgressExpend.setImageResource(R.drawable.voice_upload_refresh_bg);
                    processTextExpend.setText(R.string.voiceattachment_upload_failed);
                    processTextExpend.setTextColor(0xffff3b30);
                    processLayoutExpend.setVisibility(VISIBLE);
                    processLayoutExpend.setClickable(true);
                } else if (status == 0) {
                    //等待上传
                    processLayoutExpend.setVisibility(GONE);
                    processTextExpend.setVisibility(INVISIBLE);
                    processTextExpend.setText(R.string.voiceattachment_wait_upload);
                    processTextExpend.setTextColor(0xff999999);
                    processLayoutExpend.setClickable(false);

                } else {
                    //未上传
                    processTextExpend.setText(R.string.voiceattachment_unupload);
                    processTextExpend.setTextColor(0xffff3b30);
                    processTextExpend.setVisibility(INVISIBLE);
                    voiceProgressExpend.setImageResource(R.drawable.voice_upload_refresh_bg);
                    processLayoutExpend.setVisibility(VISIBLE);
                    processLayoutExpend.setClickable(true);

                }
            }
        } else {
            if (!StringUtils.isEmpty(m.getObjectId2()) || !StringUtils.isEmpty(m.getObjectId())) {
                // 已经存在objectId,说明已经上传成功
                processLayout.setVisibility(GONE);
                processLayout.setClickable(false);
                sizeText.setText(formatSize(m.getFileLength()));
                sizeText.setVisibility(VISIBLE);
                sizeText.setTextColor(0xff999999);
            } else {
                // Same three states as the expanded branch, drawn on the collapsed views.
                int status = VideoUploadManager2.getInstance(context).getUploadStatus(attachment, from, currentId);
                if (status == 1) {
                    //上传错误，点击重试
                    voiceProgressView.setImageResource(R.drawable.voice_upload_refresh_bg);
                    processTextExpend.setText(R.string.voiceattachment_upload_failed);
                    sizeText.setTextColor(0xffff3b30);
                    processLayout.setVisibility(VISIBLE);
                    processText.setVisibility(GONE);
                    processLayout.setClickable(true);
                } else if (status == 0) {
                    //等待上传
                    processLayout.setVisibility(GONE);
                    processText.setVisibility(GONE);
                    processTextExpend.setText(R.string.voiceattachment_wait_upload);
                    sizeText.setTextColor(0xff999999);
                    processLayout.setClickable(false);
                } else {
                    //未上传
                    processTextExpend.setText(R.string.voiceattachment_unupload);
                    sizeText.setTextColor(0xffff3b30);
                    processText.setVisibility(GONE);
                    voiceProgressView.setImageResource(R.drawable.voice_upload_refresh_bg);
                    processLayout.setVisibility(VISIBLE);
                    processLayout.setClickable(true);
                }
            }
        }
    }

    /**
     * Only switches which layout is visible and does not redraw data, so bindData must run
     * afterwards to fill the chosen state's views.
     */
    public void setExpend(boolean expend) {
        expanded = expend;
        if (expanded) {
            expendLayout.setVisibility(VISIBLE);
            rightLayout.setVisibility(GONE);
            processLayout.setVisibility(GONE);
            container.setBackgroundColor(Color.TRANSPARENT);
        } else {
            expendLayout.setVisibility(GONE);
            rightLayout.setVisibility(VISIBLE);
            processLayout.setVisibility(VISIBLE);
            container.setBackgroundResource(R.drawable.bg_circle_border_f4f5f6);
        }
    }
}
