/*
 * Shows a full-screen popup at the bottom of the anchor's window that lets the user pick one file
 * type: all, picture, music, video or document. Each show call inflates new content and a new
 * PopupWindow, wires each type label to the matching FileTypeListener method and then registers
 * the window with DialogManager. A type tap calls the listener and then dismisses. With no
 * listener set, the tap does nothing and the popup stays open, while the close icon always
 * dismisses.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class FileTypePopup {

    /**
     * Used only to inflate the layout; anchorView only gives showAtLocation the window to attach
     * to.
     */
    private Context context;
    private View anchorView;
    /**
     * Read when a label is tapped, so it may be set after show.
     */
    private FileTypeListener listener;

    public FileTypePopup(Context context, View anchorView) {
        this.anchorView = anchorView;
        this.context = context;
    }

    public void show() {
        View content = LayoutInflater.from(context).inflate(R.layout.cloud_file_type_view, null);
        // Created non-focusable; focus is switched on below, before showing.
        final PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView closeIv = content.findViewById(R.id.close);
        TextView allTv = content.findViewById(R.id.all);
        TextView pictureTv = content.findViewById(R.id.picture);
        TextView musicTv = content.findViewById(R.id.music);
        TextView videoTv = content.findViewById(R.id.video);
        TextView documentTv = content.findViewById(R.id.document);

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                window.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        allTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The dismiss call sits inside the null check, so without a listener the popup
                // stays open after a tap.
                if (listener != null) {
                    listener.onAllSelected();
                    window.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        pictureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onPictureSelected();
                    window.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        musicTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onMusicSelected();
                    window.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        videoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onVideoSelected();
                    window.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        documentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onDocumentSelected();
                    window.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // A background drawable is needed alongside outside touchable for outside taps to close
        // the window. Focusable lets it take back-key presses.
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setFocusable(true);
        // Bottom gravity with zero offsets, and MATCH_PARENT in both directions, make the popup
        // cover the anchor's window.
        window.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);

        // Added only after showAtLocation, so the manager always receives a window that is already
        // showing.
        DialogManager.getInstance().add(window);
    }

    public void setListener(FileTypeListener listener) {
        this.listener = listener;
    }

    /**
     * Each tap calls exactly one of these, matching the label tapped.
     */
    public interface FileTypeListener {
        void onAllSelected();
        void onPictureSelected();
        void onMusicSelected();
        void onVideoSelected();
        void onDocumentSelected();
    }
}
