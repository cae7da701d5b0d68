package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;

/**
 * Small popup offering the picture just taken or saved ("do you want to send/insert it?"). The caller loads the
 * picture into imageView and tells the path with setImagePath; a tap on the picture hands that path to the listener
 * and closes the popup.
 */
public class DraftTipPopup extends PopupWindow {

    /** What a tap on the offered picture means to the caller; each caller takes the one it needs. */
    public interface DraftTipListener {
        default void onPictureClick(String url) {
        }

        default void onImageClick(String path) {
        }

        default void onTipSelected(String tip) {
        }
    }

    public ImageView imageView;
    private String imagePath;
    private DraftTipListener listener;

    public DraftTipPopup(Context context) {
        super(context);
        View content = LayoutInflater.from(context).inflate(R.layout.popup_draft_tip, null);
        imageView = (ImageView) content.findViewById(R.id.iv_draft_image);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DraftTipListener l = listener;
                String path = imagePath;
                dismiss();
                if (l != null) {
                    l.onPictureClick(path);
                    l.onImageClick(path);
                    l.onTipSelected(path);
                }
            }
        });
    }

    public void setListener(DraftTipListener listener) {
        this.listener = listener;
    }

    public void setDraftTipListener(DraftTipListener listener) {
        this.listener = listener;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

}
