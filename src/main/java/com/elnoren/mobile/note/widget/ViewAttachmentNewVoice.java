/*
 * Shows one voice attachment as a row with a play icon, a title, a size or upload-status line, and
 * optional delete and rename controls. bindData fills the row from the inherited attachment;
 * tapping the row pauses it or hands a playlist to the shared AttachmentAudioPlayer singleton, and
 * the row's icon follows that player's state. While the window is visible the view listens to the
 * player and to VoiceUploadManager. Upload events pass through a chain of filters (from, note id,
 * type, local path) before they redraw the progress area. setFrom and setCurrentId should run
 * before binding or upload events, since status lookups and id matching read them. Renaming writes
 * the new title into the stored note through NoteDao.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.AppManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentAudioPlayer;
import com.elnoren.mobile.attachment.AttachmentListener;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.listener.PlayStateListener;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.ui.NoteEditFragment2;
import com.elnoren.record.view.VoicePlayProgressView;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener only for processLayout (retry or start an upload) and modifyIcon
 * (rename); whole-row and delete clicks use their own listeners set in bindData.
 */
public class ViewAttachmentNewVoice extends AttachmentView implements View.OnClickListener {

    /**
     * Supplies the ordered voice list for playback; when null, playVoice plays this attachment
     * alone and syncVoiceAttachments does nothing.
     */
    private PlaylistProvider playlistCallback;

    public interface PlaylistProvider {
        List<Attachment> getPlaylist();
    }

    public ViewAttachmentNewVoice(Context context) {
        super(context);
        initViews(context);
    }
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; refreshPlayState returns early
     * while it is false, so bindData before attachment leaves the play icon untouched.
     */
    private boolean attached;
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            AttachmentAudioPlayer.getInstance().addListener(playStateListener);
            VoiceUploadManager.getInstance(getContext()).addListener(uploadListener);
            // Calling onStateChanged at once catches up with any playback change that happened
            // while the listener was unregistered.
            playStateListener.onStateChanged();
        } else {
            AttachmentAudioPlayer.getInstance().removeListener(playStateListener);
            VoiceUploadManager.getInstance(getContext()).removeListener(uploadListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    public ViewAttachmentNewVoice(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    protected View rootView;//资源的根view
    private LayoutInflater inflater;
    private Context context;
    private ImageView playIcon;
    private ImageView removeIcon;
    private TextView titleText;
    private TextView sizeText;
    private TextView processText;
    /**
     * Source code passed to VoiceUploadManager and compared with UploadAttachment.getFrom() so
     * that events from another source are ignored.
     */
    private int from;
    /**
     * Id passed to getUploadStatus, enqueueVoice and getNoteByCid; it may carry
     * NoteEditFragment2.draftPrefix, which matchesAttachment allows for.
     */
    private String currentId;
    private boolean canEdit;
    private TextView processTipText;
    private View processLayout;
    private View rlContainer;
    private ImageView modifyIcon;
    /**
     * Created on the first rename and reused afterwards, so every opening resets its title, input
     * and buttons.
     */
    private ConfirmDialog titleDialog;
    /**
     * Kept so the next opening can remove it before adding a new one, leaving a single watcher on
     * the edit text.
     */
    private TextWatcher titleWatcher;
    /**
     * Set only while playing, from the animated background; later states stop it before switching
     * to the static icon.
     */
    private AnimationDrawable playAnimation;
    private VoicePlayProgressView progressView;

    @Override
    public void bindData() {
        // Binding requires a voice-type attachment with voice info; anything else hides the
        // inflated root view.
        if (attachment != null && attachment.getAttachmentType() == Attachment.TYPE_VOICE && attachment.getAtt_voice() != null) {
            refreshPlayState();
            AttVoice voiceInfo = attachment.getAtt_voice();
            // The size line is written here first and may be overwritten straight away by
            // updateUploadState when the voice has no object ids yet.
            sizeText.setText(formatSize(voiceInfo.getFileLength()));
            sizeText.setVisibility(View.VISIBLE);
            sizeText.setTextColor(0xFF999999);
            // A title edited by the user (flag 1) is shown as is; otherwise the voice length is
            // shown via formatDuration, for example 75 becomes 1分15秒.
            if (voiceInfo.getTitleEdited() == 1) {
                titleText.setText(voiceInfo.getFileTitle());
            } else {
                titleText.setText(formatDuration(voiceInfo.getVoiceLength()));
            }
            titleText.setVisibility(View.VISIBLE);
            // The row toggles playback: state 1 (playing) pauses the player, and any other state
            // calls playVoice to start the playlist at this item.
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getPlayState() == 1) {
                        AttachmentAudioPlayer.getInstance().pausePlayback();
                    } else {
                        playVoice();
                    }
                }
            });
            updateUploadState();
            // status is not a local here but the field inherited from AttachmentView; only the
            // value 1 shows the delete icon and wires it to the confirm dialog.
            if (status == 1) {
                removeIcon.setVisibility(View.VISIBLE);
                removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDeleteDialog();
                    }
                });
            } else {
                removeIcon.setVisibility(View.GONE);
                removeIcon.setOnClickListener(null);
            }
        }else{
            rootView.setVisibility(View.GONE);
        }
    }

    private void showDeleteDialog() {
        new ConfirmDialog(context).setMessage(R.string.delete_attachemt_message)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If this row's voice is playing when deletion is confirmed, the player is
                        // told to play the previous audio before the removal is reported through
                        // notifyRemove.
                        if (getPlayState() == 1) {
                            AttachmentAudioPlayer.getInstance().playPreviousAudio();
                        }
                        notifyRemove();
                    }
                }).show();
    }

    /**
     * Finds this attachment's position in the provider's playlist and starts the player there.
     * Entries must share its sourceId, and the key used is the first non-empty of objectId2,
     * objectId and local path on this attachment; if that key does not match, the loop moves on
     * without trying the other keys. Example: a list of three where only the third shares sourceId
     * and objectId2 gives index 2. With no match index stays 0, so the whole list starts from its
     * first item.
     */
    private void playVoice() {
        List<Attachment> attachments = null;
        int index = 0;
        PlaylistProvider callback = playlistCallback;
        if (callback != null) {
            attachments = callback.getPlaylist();
            if (attachments != null && !attachments.isEmpty()) {
                AttVoice targetVoice = attachment.getAtt_voice();
                for (int i = 0; i < attachments.size(); i++) {
                    AttVoice voice = attachments.get(i).getAtt_voice();
                    if (!StringUtils.isEqual(targetVoice.getSourceId(), voice.getSourceId())) {
                        continue;
                    }
                    if (!StringUtils.isEmpty(targetVoice.getObjectId2())) {
                        if (StringUtils.isEqual(targetVoice.getObjectId2(), voice.getObjectId2())) {
                            index = i;
                            break;
                        }
                    } else if (!StringUtils.isEmpty(targetVoice.getObjectId())) {
                        if (StringUtils.isEqual(targetVoice.getObjectId(), voice.getObjectId())) {
                            index = i;
                            break;
                        }
                    } else if (!StringUtils.isEmpty(targetVoice.getLocal_Path())) {
                        if (StringUtils.isEqual(targetVoice.getLocal_Path(), voice.getLocal_Path())) {
                            index = i;
                            break;
                        }
                    }
                }
            }
        }
        // Only a null provider or a null playlist falls back to a one-item list holding this
        // attachment; an empty list from the provider is passed on as it is.
        if (attachments == null) {
            attachments = new ArrayList<>();
            attachments.add(attachment);
        }
        // The player receives the current top activity from AppManager rather than this view's
        // context.
        AttachmentAudioPlayer.getInstance().play(AppManager.getInstance().getTopActivity(), attachments, index);
    }

    /**
     * A voice is treated as not uploaded only when both objectId2 and objectId are blank; the
     * manager then reports a status for this attachment, source and note id. 1 shows the failed
     * text with the refresh image and a clickable retry area, 0 shows waiting text with the area
     * hidden, and any other value shows not-uploaded text with a clickable retry area. The local
     * status shadows the inherited field tested in bindData.
     */
    private void updateUploadState() {
        AttVoice voiceInfo = attachment.getAtt_voice();
        if (StringUtils.isBlank(voiceInfo.getObjectId2()) && StringUtils.isBlank(voiceInfo.getObjectId())) {
            int status = VoiceUploadManager.getInstance(context).getUploadStatus(attachment, from, currentId);
            if (status == 1) {
                progressView.setImageResource(R.drawable.voice_upload_refresh_bg);
                sizeText.setText(R.string.voiceattachment_upload_failed);
                sizeText.setTextColor(0xFFFF3B30);
                processLayout.setVisibility(View.VISIBLE);
                processTipText.setVisibility(View.GONE);
                processLayout.setClickable(true);
            } else if (status == 0) {
                processLayout.setVisibility(View.GONE);
                processTipText.setVisibility(View.GONE);
                sizeText.setText(R.string.voiceattachment_wait_upload);
                sizeText.setTextColor(0xFF999999);
                processLayout.setClickable(false);
            } else {
                sizeText.setText(R.string.voiceattachment_unupload);
                sizeText.setTextColor(0xFFFF3B30);
                processTipText.setVisibility(View.GONE);
                progressView.setImageResource(R.drawable.voice_upload_refresh_bg);
                processLayout.setVisibility(View.VISIBLE);
                processLayout.setClickable(true);
            }
        } else {
            // With either object id present the upload is done, so only the formatted file size is
            // shown and the progress area stays hidden.
            processLayout.setVisibility(View.GONE);
            processLayout.setClickable(false);
            sizeText.setText(formatSize(voiceInfo.getFileLength()));
            sizeText.setVisibility(View.VISIBLE);
            sizeText.setTextColor(0xFF999999);
        }
    }

    public View getRlcontainer() {
        return rlContainer;
    }

    /**
     * Forwards every player state change to refreshPlayState, which redraws only this row's icon.
     */
    private PlayStateListener playStateListener = new PlayStateListener() {//音频播放状态监听

        @Override
        public void onStateChanged() {
            refreshPlayState();
        }
    };
    /**
     * Each callback applies the same filters in order: a non-null event, the same from value, a
     * note id that matchesAttachment accepts, and the same attachment type. After that the
     * uploaded voice's local path must equal this one's before the UI changes.
     */
    private AttachmentListener uploadListener = new AttachmentListener() {
        @Override
        public void onItemClick(UploadAttachment attachment) {
            if (attachment == null) {
                return;
            }
            if (attachment.getFrom() != from) {
                return;
            }
            if (!matchesAttachment(attachment)) {
                return;
            }
            if (attachment.getAttachmentType() != ViewAttachmentNewVoice.this.attachment.getAttachmentType()) {
                return;
            }
            if (attachment.getAttachment() == null) {
                return;
            }
            AttVoice voiceInfo = attachment.getAttachment().getAtt_voice();
            if (voiceInfo != null && StringUtils.isEqual(voiceInfo.getLocal_Path(), ViewAttachmentNewVoice.this.attachment.getAtt_voice().getLocal_Path())) {
                showUploading();
            }
        }

        @Override
        public void onCancel(UploadAttachment attachment) {

        }

        @Override
        public void onRemove(UploadAttachment attachment) {
            if (attachment == null) {
                return;
            }
            if (attachment.getFrom() != from) {
                return;
            }
            if (!matchesAttachment(attachment)) {
                return;
            }
            if (attachment.getAttachmentType() != ViewAttachmentNewVoice.this.attachment.getAttachmentType()) {
                return;
            }
            if (!StringUtils.isBlank(ViewAttachmentNewVoice.this.attachment.getAtt_voice().getObjectId())) {
                return;
            }

            if (StringUtils.isBlank(ViewAttachmentNewVoice.this.attachment.getAtt_voice().getLocal_Path())) {
                return;
            }

            if (attachment.getAttachment() == null) {
                return;
            }
            AttVoice voiceInfo = attachment.getAttachment().getAtt_voice();
            if (voiceInfo != null && StringUtils.isEqual(voiceInfo.getLocal_Path(), ViewAttachmentNewVoice.this.attachment.getAtt_voice().getLocal_Path())) {
                // Order matters: showUploadComplete reads this attachment's file length, and
                // syncVoiceAttachments finds playlist entries by this attachment's local path, so
                // both run before setAtt_voice swaps in the uploaded voice info with its local
                // path cleared.
                showUploadComplete();
                syncVoiceAttachments(attachment.getAttachment());
                voiceInfo.setLocal_Path(null);
                ViewAttachmentNewVoice.this.attachment.setAtt_voice(voiceInfo);
            }
        }

        // Updates the provider's playlist entries in place: each entry with no object ids and the
        // same local path as this attachment loses its local path and takes both object ids from
        // the uploaded attachment. playVoice and getPlayState then match those entries by object
        // id as well.
        private void syncVoiceAttachments(Attachment attachment) {
            PlaylistProvider callback = playlistCallback;
            if (callback != null) {
                List<Attachment> attachments = callback.getPlaylist();
                if (attachments == null || attachments.isEmpty()) {
                    return;
                }
                AttVoice targetVoice = ViewAttachmentNewVoice.this.attachment.getAtt_voice();
                for (int i = 0; i < attachments.size(); i++) {
                    AttVoice voice = attachments.get(i).getAtt_voice();
                    if (StringUtils.isEmpty(voice.getObjectId2()) && StringUtils.isEmpty(voice.getObjectId())) {
                        if (StringUtils.isEqual(targetVoice.getLocal_Path(), voice.getLocal_Path())) {
                            voice.setLocal_Path(null);
                            voice.setObjectId(attachment.getAtt_voice().getObjectId());
                            voice.setObjectId2(attachment.getAtt_voice().getObjectId2());
                        }
                    }
                }
            }
        }

        @Override
        public void onRetry(UploadAttachment attachment) {
            if (attachment == null) {
                return;
            }
            if (attachment.getFrom() != from) {
                return;
            }
            if (!matchesAttachment(attachment)) {
                return;
            }
            if (attachment.getAttachmentType() != ViewAttachmentNewVoice.this.attachment.getAttachmentType()) {
                return;
            }
            if (!StringUtils.isBlank(ViewAttachmentNewVoice.this.attachment.getAtt_voice().getObjectId())) {
                return;
            }

            if (!StringUtils.isBlank(ViewAttachmentNewVoice.this.attachment.getAtt_voice().getObjectId2())) {
                return;
            }

            if (attachment.getAttachment() == null) {
                return;
            }
            AttVoice voiceInfo = attachment.getAttachment().getAtt_voice();
            if (voiceInfo != null && StringUtils.isEqual(voiceInfo.getLocal_Path(), ViewAttachmentNewVoice.this.attachment.getAtt_voice().getLocal_Path())) {
                showUploadFailed();
            }
        }

        @Override
        public void onProgressChanged(UploadAttachment attachment, int cur, int total) {
            if (attachment == null) {
                return;
            }
            if (attachment.getFrom() != from) {
                return;
            }
            if (!matchesAttachment(attachment)) {
                return;
            }
            if (attachment.getAttachmentType() != ViewAttachmentNewVoice.this.attachment.getAttachmentType()) {
                return;
            }
            if (!StringUtils.isBlank(ViewAttachmentNewVoice.this.attachment.getAtt_voice().getObjectId())) {
                return;
            }

            if (!StringUtils.isBlank(ViewAttachmentNewVoice.this.attachment.getAtt_voice().getObjectId2())) {
                return;
            }

            if (attachment.getAttachment() == null) {
                return;
            }
            AttVoice voiceInfo = attachment.getAttachment().getAtt_voice();
            if (voiceInfo != null && StringUtils.isEqual(voiceInfo.getLocal_Path(), ViewAttachmentNewVoice.this.attachment.getAtt_voice().getLocal_Path())) {
                showUploadProgress(cur, total);
            }
        }
    };

    /**
     * The layout is inflated with a null parent, so its root layout_ attributes are not applied;
     * it is then added with full width and wrapped height.
     */
    private void initViews(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.view_attachment_newvoice_file, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        playIcon = (ImageView) rootView.findViewById(R.id.ivImage);
        // This lookup searches from this view rather than rootView, which still finds the icon
        // because rootView was added as a child just before.
        removeIcon = (ImageView) findViewById(R.id.iv_remove);
        sizeText = (TextView) rootView.findViewById(R.id.tvSize);
        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        processText = (TextView) rootView.findViewById(R.id.tvProcess);
        processText.setVisibility(View.GONE);
        processTipText = (TextView) rootView.findViewById(R.id.tv_process);
        processLayout = rootView.findViewById(R.id.rl_process);
        // The progress area starts hidden and not clickable; only the failed and not-uploaded
        // states make it clickable for retry.
        processLayout.setVisibility(View.GONE);
        progressView = (VoicePlayProgressView) rootView.findViewById(R.id.vPlayProgressView);
        rlContainer = rootView.findViewById(R.id.rlcontainer);
        modifyIcon = (ImageView) rootView.findViewById(R.id.iv_modify);
        modifyIcon.setVisibility(View.GONE);
        processLayout.setOnClickListener(this);
        processLayout.setClickable(false);
        modifyIcon.setOnClickListener(this);
    }

    /**
     * State 1 sets the animated background and starts it looping. State 2 and every other value
     * stop any running animation and show the static icon.
     */
    private void refreshPlayState() {
        if(!attached){
            return;
        }
        int status = getPlayState();
        if (status == 1) {
            playIcon.setBackgroundResource(R.drawable.voice_play_anim);
            playAnimation = (AnimationDrawable) playIcon.getBackground();
            playAnimation.setOneShot(false);
            playAnimation.start();
        } else if (status == 2) {
            if (playAnimation != null) {
                playAnimation.stop();
            }
            playIcon.setBackgroundResource(R.drawable.icon_att_voice_3);
        } else {
            if (playAnimation != null) {
                playAnimation.stop();
            }
            playIcon.setBackgroundResource(R.drawable.icon_att_voice_3);
        }
    }

    // 当前状态：0未选中，1播放中，2暂停中
    private int getPlayState() {
        if (attachment != null) {
            AttVoice voice = attachment.getAtt_voice();
            Attachment current = AttachmentAudioPlayer.getInstance().getCurrentAttachment();
            if (current != null) {
                AttVoice curVoice = current.getAtt_voice();
                if (curVoice != null && voice != null) {
                    if (StringUtils.isEqual(curVoice.getSourceId(), voice.getSourceId())) {
                        if (StringUtils.isBlank(voice.getObjectId2()) && StringUtils.isBlank(voice.getObjectId())) {
                            if (StringUtils.isEqual(voice.getLocal_Path(), curVoice.getLocal_Path())) {
                                return AttachmentAudioPlayer.getInstance().getPlayState();
                            }
                        } else if (StringUtils.isEqual(voice.getObjectId2(), curVoice.getObjectId2())) {
                            if (StringUtils.isEqual(voice.getObjectId(), curVoice.getObjectId())) {
                                return AttachmentAudioPlayer.getInstance().getPlayState();
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * time is taken as seconds, and parts equal to zero are left out. Example: 3725 gives 1时2分5秒,
     * 3605 gives 1时5秒, and 0 gives an empty string.
     */
    public String formatDuration(long time) {
        int hours = (int) time / 3600;
        int minutes = (int) (time % 3600) / 60;
        int seconds = (int) (time % 3600) % 60;
        //根据时分秒设置显示格式
        String format = "";
        if (hours > 0) {
            format = hours + "时";
        }
        if (minutes > 0) {
            format += minutes + "分";
        }
        if (seconds > 0) {
            format += seconds + "秒";
        }
        return format;
    }

    public  void refreshSkin() {
        // Colors and backgrounds are looked up through NightModeHelper for the current skin;
        // bindData and the upload states later set sizeText colors directly and override the color
        // set here.
        rlContainer.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.bg_circle_border_ff0099ff));
        titleText.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
        sizeText.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
    }

    // 格式化大小显示
    protected String formatSize(long size) {
        // Uses integer arithmetic with one truncated decimal digit. Example: 1572864 bytes gives
        // mb 1 and rem 524288*10/1048576 = 5, so 1.5MB. 1500 bytes gives kb 1 and rem 476*10/1024
        // = 4, so 1.4KB. Anything under 1024 prints as whole bytes.
        long kb = size / 1024;
        if (kb > 0) {
            long mb = size / (1024 * 1024);
            if (mb > 0) {
                long rem = (((size % (1024 * 1024))) * 10) / (1024 * 1024);
                return mb + "." + rem + "MB";
            } else {
                long rem = (((size % 1024)) * 10) / 1024;
                return kb + "." + rem + "KB";
            }
        }
        return size + "B";
    }

    // 草稿id带前缀，只有一方带前缀时去掉前缀再比较
    private boolean matchesAttachment(UploadAttachment attachment) {
        // Returns true when neither id or both ids carry the prefix and they are equal. When only
        // one carries it, it is stripped from that one before comparing, so a prefixed draft id
        // matches the same id without the prefix. replaceFirst interprets draftPrefix as a regular
        // expression.
        if (attachment == null) {
            return false;
        }

        if (!currentId.startsWith(NoteEditFragment2.draftPrefix)
                && !attachment.getId().startsWith(NoteEditFragment2.draftPrefix)) {
            return StringUtils.isEqual(currentId, attachment.getId());
        }

        if (currentId.startsWith(NoteEditFragment2.draftPrefix)
                && attachment.getId().startsWith(NoteEditFragment2.draftPrefix)) {
            return StringUtils.isEqual(currentId, attachment.getId());
        }

        if (currentId.startsWith(NoteEditFragment2.draftPrefix)) {
            return StringUtils.isEqual(currentId.replaceFirst(NoteEditFragment2.draftPrefix, ""), attachment.getId());
        }

        if (attachment.getId().startsWith(NoteEditFragment2.draftPrefix)) {
            return StringUtils.isEqual(attachment.getId().replaceFirst(NoteEditFragment2.draftPrefix, ""), currentId);
        }

        return false;
    }

    /**
     * The area is made unclickable while uploading so a tap cannot enqueue the same voice again
     * through onClick.
     */
    public void showUploading() {
        progressView.setShowProgress(true);
        progressView.setImageResource(R.drawable.voice_upload_bg);
        processLayout.setVisibility(View.VISIBLE);
        processTipText.setVisibility(View.VISIBLE);
        processLayout.setClickable(false);
    }

    /**
     * Reads the file length from the current attachment, so within onRemove it shows the size from
     * before the voice info is replaced.
     */
    public void showUploadComplete() {
        progressView.setShowProgress(false);
        sizeText.setText(formatSize(attachment.getAtt_voice().getFileLength()));
        sizeText.setTextColor(0xFF999999);
        processLayout.setVisibility(View.GONE);
        processLayout.setClickable(false);
    }

    /**
     * Leaves the area clickable, so a tap retries the upload through onClick.
     */
    public void showUploadFailed() {
        progressView.setShowProgress(false);
        progressView.setImageResource(R.drawable.voice_upload_refresh_bg);
        sizeText.setText(R.string.voiceattachment_upload_failed);
        sizeText.setTextColor(0xFFFF3434);
        processLayout.setVisibility(View.VISIBLE);
        processTipText.setVisibility(View.GONE);
        processLayout.setClickable(true);
    }

    /**
     * Example: cur 512000 and total 1024000 give 500.0KB/1000.0KB and 50%. The percentage is
     * computed in floating point, so a total of 0 raises no exception; casting NaN to int gives 0
     * and casting positive infinity gives Integer.MAX_VALUE.
     */
    public void showUploadProgress(int cur, int total) {
        progressView.setShowProgress(true);
        progressView.setImageResource(R.drawable.voice_upload_bg);
        progressView.setMaxLength(total);
        progressView.setCurLength(cur);
        sizeText.setText(formatSize(cur) + "/" + formatSize(total));
        sizeText.setTextColor(0xFF999999);
        processLayout.setVisibility(View.VISIBLE);
        processTipText.setVisibility(View.VISIBLE);
        int percent = (int) (1.0 * cur / total * 100);
        processTipText.setText(percent + "%");
        processLayout.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        if (v == processLayout) {
            // Queues this voice with its note id and source, then updateUploadState asks the
            // manager again so the row reflects the new status at once.
            VoiceUploadManager.getInstance(context).enqueueVoice(attachment, currentId, from);
            updateUploadState();
        } else if (v == modifyIcon) {
            showTitleEditDialog();
        }
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    /**
     * Only the rename icon's visibility follows this flag.
     */
    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        if (canEdit)
            modifyIcon.setVisibility(View.VISIBLE);
        else
            modifyIcon.setVisibility(View.GONE);
    }


    /**
     * The input starts with the current title only if it was edited before, otherwise empty. OK
     * compares against the title captured when the dialog opens. On a change it updates the
     * in-memory attachment and the title view, then the first matching attachment (by compareTo)
     * in the stored note for currentId, and saves that note once.
     */
    private void showTitleEditDialog() {
        final String fileTitle = attachment.getAtt_voice().getFileTitle();
        String defaultTitle = "";
        if (attachment.getAtt_voice().getTitleEdited() != 0) {
            defaultTitle = fileTitle;
        }
        // The dialog is reused across openings, so the buttons and input are set again on every
        // call. The previous text watcher is replaced by a new one each time as well.
        if (titleDialog == null) {
            titleDialog = new ConfirmDialog(context);
        }
        titleDialog.setDialogCancelable(false);
        titleDialog.setTitleRes(R.string.voiceattachment_update_title).setInputText(defaultTitle)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String title = titleDialog.getInputText();
                        if (!StringUtils.isEqual(title, fileTitle)) {
                            attachment.getAtt_voice().setFileTitle(title);
                            attachment.getAtt_voice().setTitleEdited(1);
                            titleText.setText(title);
                            Note note = NoteDao.getInstance(context).getNoteByCid(currentId);
                            if (note != null) {
                                ArrayList<Attachment> attachments = note.getAttachment();
                                for (Attachment attachment : attachments) {
                                    if (ViewAttachmentNewVoice.this.attachment.compareTo(attachment)) {
                                        attachment.getAtt_voice().setFileTitle(title);
                                        attachment.getAtt_voice().setTitleEdited(1);
                                        note.setAttachment(attachments);
                                        NoteDao.getInstance(context).saveNoteDefault(note);
                                        break;
                                    }
                                }
                            }
                        }
                        titleDialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        // A never-edited title starts with empty input, so OK is disabled until the watcher sees
        // non-blank text.
        if (attachment.getAtt_voice().getTitleEdited() == 0) {
            titleDialog.getPositiveButton().setClickable(false);
            titleDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.normal_gray));
        }
        if (titleWatcher != null) {
            titleDialog.getEditText().removeTextChangedListener(titleWatcher);
        }
        // onTextChanged records where the last insertion began and its length; afterTextChanged
        // trims the text to 16 characters by cutting the end of that insertion. Example: 15
        // characters with a three-character paste at position 5 give 18 characters. remain is the
        // 10 characters after the paste, and head is the first 6, so the result is 16 characters
        // with the cursor after the single kept pasted character.
        titleWatcher = new TextWatcher() {
            private static final int MAX_LENGTH = 16; //设置字符上限为16
            private int start;
            private int count;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String text = s.toString();
                if (s != null && !StringUtils.isBlank(s.toString())) {
                    titleDialog.getPositiveButton().setClickable(true);
                    titleDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.normal_blue));
                    if (text.length() > MAX_LENGTH) {
                        String remain = "";
                        // An insertion starting at or after position 16 leaves remain empty, so
                        // plain truncation to the first 16 characters applies.
                        if (start < MAX_LENGTH) {
                            remain = text.substring(start + count);
                        }
                        String head = text.substring(0, MAX_LENGTH - remain.length());
                        // setText runs afterTextChanged again, but the text is then exactly 16
                        // characters long and is not trimmed a second time.
                        titleDialog.getEditText().setText(head + remain);
                        titleDialog.getEditText().setSelection(head.length());
                        Toast toast = makeToast(context, "最多输入16个字");

            /** 设置Toast显示的位置 ***/
                        toast.setGravity(Gravity.CENTER, 0, 0);

            /*** 显示Toast ****/
                        toast.show();
                    }
                } else {
                    // Blank or empty input disables and greys OK, so a title cannot be cleared to
                    // whitespace.
                    titleDialog.getPositiveButton().setClickable(false);
                    titleDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.normal_gray));
                }
            }
        };
        titleDialog.getEditText().addTextChangedListener(titleWatcher);
        titleDialog.show();
    }

    /**
     * Builds a toast around a custom TextView with a background looked up by name, padding in dp,
     * and a maximum width of the screen width less 40dp. The caller above replaces the bottom
     * gravity set here with center.
     */
    private Toast makeToast(Context context, String msg) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        TextView tv = new TextView(context);
        tv.setText(msg);
        tv.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "bg_toast"));
        tv.setTextSize(14);
        tv.setPadding(DensityUtils.dp2px(context, 12), DensityUtils.dp2px(context, 10),
                DensityUtils.dp2px(context, 12), DensityUtils.dp2px(context, 10));
        tv.setTextColor(0xFFFFFFFF);
        tv.setMaxWidth(DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 40));
        tv.setGravity(Gravity.CENTER);
        toast.setView(tv);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

    /**
     * Can be replaced at any time; playVoice and syncVoiceAttachments read the field once per
     * call.
     */
    public void setPlaylistCallback(PlaylistProvider callback) {
        this.playlistCallback = callback;
    }

}
