/*
 * Builds a full-screen popup with record-video, video-file and cancel options, reusing the voice
 * popup layout and relabelling its first two options. Those two options report through
 * VideoRecordPopupListener and leave the popup open, while cancel dismisses it. onPopupShown runs
 * once inside createPopup, just before the popup is returned and so before the caller shows it.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.ViewFinder;
import com.elnoren.mobile.R;

public class VideoRecordPopup {
    private Context context;
    private VideoRecordPopupListener listener;
    private View container;

    public PopupWindow createPopup(Context context) {
        this.context = context;

        View v = LayoutInflater.from(context).inflate(R.layout.show_voice_popwindow_view, null);
        container = v.findViewById(R.id.container);

        // 复用语音弹窗布局中的控件，改为视频相关文字

        TextView tvRecordVideo = (TextView) ViewFinder.findView(container, R.id.tvRecordVoice);
        tvRecordVideo.setText("录视频");
        TextView tvVideoFile = (TextView) ViewFinder.findView(container, R.id.tvVoiceFile);
        tvVideoFile.setText("视频文件");
        TextView tvCancel = (TextView) ViewFinder.findView(container, R.id.tvCancel);

        // 录视频
        tvRecordVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap with no listener set does nothing.
                if (listener != null) {
                    listener.onRecordVideo();
                }
            }
        });

        // 视频文件
        tvVideoFile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPickVideoFile();
                }
            }
        });


        // Created before the cancel listener, because that listener closes over this popup.
        final PopupWindow popup = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // 取消
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        popup.setContentView(v);
        // With setOutsideTouchable, a background lets an outside touch dismiss the popup.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        onPopupShown();
        return popup;
    }

    /**
     * Works before or after createPopup, because the click handlers read the field at tap time.
     */
    public void setListener(VideoRecordPopupListener listener) {
        this.listener = listener;
    }

    public interface VideoRecordPopupListener {
        public void onRecordVideo();

        public void onPickVideoFile();
    }

    /**
     * Empty here, so a subclass override runs during createPopup.
     */
    public void onPopupShown() {
    }
}
