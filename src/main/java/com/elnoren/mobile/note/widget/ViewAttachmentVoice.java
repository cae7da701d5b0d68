/*
 * Shows a voice attachment as a card with its size and spoken duration, and a tap pauses or starts
 * it in the shared AttachmentAudioPlayer. The play icon follows the player: a state listener is
 * registered while the window is visible and refreshes the icon on each change. The icon is
 * touched only while the view is attached. getPlayState reports the player's state only when the
 * player's current attachment has the same two ids as this view's attachment.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.download.DownloadTask;
import com.elnoren.library.app.AppManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.listener.PlayStateListener;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentAudioPlayer;
import com.elnoren.mobile.callback.TaskCallback;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.bean.AttVoice;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class ViewAttachmentVoice extends ViewAttachment {

    private static final String VOICE_FILE_DIR = "voicefile";
    private Context context;
    private LayoutInflater inflater;
    private ImageView imageView;
    private TextView titleView;
    private TextView sizeView;
    private TextView processView;
    private static Executor executor = ExecutorFactory.newExecutor();

    private Attachment attachment;

    private boolean attached;

    private DownloadTask downloader;//下载任务

    private View container;

    /**
     * Any player state change, for any attachment, re-checks this view's icon. getPlayState
     * decides whether the change concerns this voice.
     */
    private PlayStateListener playListener=new PlayStateListener() {
        @Override
        public void onStateChanged() {
            updateIcon();
        }
    };

    public ViewAttachmentVoice(Context context) {
        super(context);
        inflate(context);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The icon is synced at once on becoming visible, because the player may have changed
        // while the view was hidden. Removing the listener otherwise stops hidden views from
        // receiving updates.
        if(visibility == VISIBLE) {
            AttachmentAudioPlayer.getInstance().addListener(playListener);
            playListener.onStateChanged();
        }else{
            AttachmentAudioPlayer.getInstance().removeListener(playListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // updateIcon reads this flag and does nothing while it is false.
        attached=true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached=false;
    }

    public ViewAttachmentVoice(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public View getRlcontainer() {
        return container;
    }

    private void inflate(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.view_attachment_voice_file, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, layoutParams);

        bindViews(rootView);
    }

    private void bindViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.ivImage);
        sizeView = (TextView) view.findViewById(R.id.tvSize);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        processView = (TextView) view.findViewById(R.id.tvProcess);
        processView.setVisibility(View.GONE);
        container = view.findViewById(R.id.rlcontainer);
    }

    @Override
    public void bindAttachment(Attachment attachment, final boolean isShowLongClickDialog) {
        // The attachment is stored before the type check, so getPlayState compares against it even
        // when the card ends up hidden.
        this.attachment=attachment;
        if (attachment != null && attachment.getAttachmentType() == Attachment.TYPE_VOICE && attachment.getAtt_voice() != null) {
            // Until the view is attached this call has no effect, and the visibility listener
            // refreshes the icon later.
            updateIcon();
            rootView.setVisibility(View.VISIBLE);
            AttVoice attVoice = attachment.getAtt_voice();
            sizeView.setText(formatSize(attVoice.getFileLength()));
            sizeView.setVisibility(View.VISIBLE);
            titleView.setText(formatDuration(attVoice.getVoiceLength()));
            titleView.setVisibility(View.VISIBLE);
            // Unlike the long press, the tap is set whatever the flag says.
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1: this voice is currently playing
                    if(getPlayState() == 1){
                        AttachmentAudioPlayer.getInstance().pausePlayback();
                    }else {
                        // Any state other than 1 starts playback of a one-item list at index 0,
                        // bound to the current top activity.
                        List<Attachment> voiceAtts = new ArrayList<>();
                        voiceAtts.add(attachment);
                        AttachmentAudioPlayer.getInstance().play(AppManager.getInstance().getTopActivity(), voiceAtts, 0);
                    }
                }
            });
            if (isShowLongClickDialog) {
                rootView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (null != longClickListener) {
                            longClickListener.onAttachmentLongClick();
                        }
                        return true;
                    }
                });
            } else {
                rootView.setOnLongClickListener(null);
            }
        } else {
            rootView.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
        }
    }

    private void updateIcon(){
        if(!attached)return;
        int playState=getPlayState();
        // State 1 shows the pause icon, state 2 its own icon, and everything else, including 0 for
        // a different voice, the record icon.
        if(playState == 1){
            imageView.setImageResource(R.drawable.icon_att_record_pause);
        }else if(playState == 2) {
            imageView.setImageResource(R.drawable.icon_att_pause);
        }else{
            imageView.setImageResource(R.drawable.icon_att_record);
        }
    }

    // Player state if this view's voice is the player's current one, else 0
    private int getPlayState(){
        if(attachment != null) {
            AttVoice voice=attachment.getAtt_voice();
            Attachment playingAtt= AttachmentAudioPlayer.getInstance().getCurrentAttachment();
            if(playingAtt != null) {
                AttVoice playingVoice=playingAtt.getAtt_voice();
                // Both the object id and the second object id must match, so voices that share
                // only one id are treated as different.
                if(voice != null && playingVoice != null
                        && StringUtils.isEqual(voice.getObjectId2(),playingVoice.getObjectId2())
                        && StringUtils.isEqual(voice.getObjectId(),playingVoice.getObjectId())) {
                    return AttachmentAudioPlayer.getInstance().getPlayState();
                }
            }
        }
        return 0;
    }

    public String formatDuration(long seconds) {
        // The cast applies before the modulo and division. Example: 125 seconds gives "2分5秒", 120
        // gives "2分" and 0 gives an empty string.
        int second = (int) seconds % 60;
        int minute = (int) seconds / 60;
        String strval = "";
        if (minute > 0) {
            strval = minute + "分";
        }
        if (second > 0) {
            strval += second + "秒";
        }
        return strval;
    }

    public void applyTheme() {
        container.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
        sizeView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
    }

    /**
     * Example: 2,560 bytes gives 2 KB plus 512×10/1024 = 5, so "2.5KB".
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
