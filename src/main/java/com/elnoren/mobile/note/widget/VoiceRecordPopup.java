/*
 * Builds a full-screen popup offering record-voice, voice-file and cancel. The first two report
 * through VoiceRecordPopupListener without closing the popup, and cancel dismisses it.
 * onPopupShown runs inside createPopup right before the popup is returned, so it fires before the
 * caller shows the popup.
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

public class VoiceRecordPopup {
    private Context context;
    private VoiceRecordPopupListener listener;
    private View container;

    public PopupWindow createPopup(Context context) {
        this.context = context;

        View v = LayoutInflater.from(context).inflate(R.layout.show_voice_popwindow_view, null);
        container = v.findViewById(R.id.container);


        // All three options are looked up inside the container view rather than the inflated root.
        TextView tvRecordVoice = (TextView) ViewFinder.findView(container, R.id.tvRecordVoice);
        TextView tvVoiceFile = (TextView) ViewFinder.findView(container, R.id.tvVoiceFile);
        TextView tvCancel = (TextView) ViewFinder.findView(container, R.id.tvCancel);

        // 录语音
        tvRecordVoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap with no listener set does nothing.
                if (listener != null) {
                    listener.onRecordVoice();
                }
            }
        });

        // 语音文件
        tvVoiceFile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPickVoiceFile();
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
    public void setListener(VoiceRecordPopupListener listener) {
        this.listener = listener;
    }

    public interface VoiceRecordPopupListener {
        public void onRecordVoice();

        public void onPickVoiceFile();
    }

    /**
     * Empty here, so a subclass override runs during createPopup.
     */
    public void onPopupShown() {
    }
}
