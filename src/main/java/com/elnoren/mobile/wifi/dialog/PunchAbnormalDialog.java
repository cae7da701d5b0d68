/*
 * Shows a bottom sheet for reporting an abnormal punch, with a remark field and an optional photo.
 * One caller listener receives clicks on cancel, confirm, take-photo, delete and the photo
 * thumbnail. The caller switches the photo area with showImage and resetPhotoState, and reads the
 * result with getRemark and hasImage. These methods use views bound in initView during onCreate,
 * so they work only after the dialog has been created. previewImage opens a full-screen viewer for
 * a local file.
 */
package com.elnoren.mobile.wifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.email.view.AutoClearEditText;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;

import java.util.ArrayList;
import java.util.List;

public class PunchAbnormalDialog extends Dialog {
    private String title;
    /**
     * Typed as Object, but initView displays it only when it is a SpannableString.
     */
    private Object message;
    private View.OnClickListener clickListener;

    private ImageView takePhotoView;
    private ImageView deleteView;
    private ImageView headIconView;

    private AutoClearEditText remarkEdit;

    private PunchAbnormalDialog(@NonNull Context context, PunchAbnormalBuilder builder) {
        super(context, R.style.bottom_dialog_style);
        title = builder.title;
        clickListener = builder.clickListener;
        message = builder.message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_punch_abnormal_dialog);
        initView();
    }

    /**
     * The photo area is in one of two states: the take-photo button alone, or the thumbnail with
     * its delete icon. This switches to the second state.
     */
    public void showImage(Bitmap bitmap) {
        takePhotoView.setVisibility(View.GONE);
        headIconView.setVisibility(View.VISIBLE);
        deleteView.setVisibility(View.VISIBLE);
        headIconView.setImageBitmap(bitmap);
    }

    public void resetPhotoState() {
        takePhotoView.setVisibility(View.VISIBLE);
        headIconView.setVisibility(View.GONE);
        deleteView.setVisibility(View.GONE);
    }

    private void initView() {
        // Docks the window at the bottom at full width. ADJUST_PAN pans the window when the
        // keyboard opens, rather than resizing it, so the remark field stays in view.
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            dialogWindow.setAttributes(lp);
        }

        TextView cancelTV = (TextView) findViewById(R.id.tv_cancel);
        TextView tvMessage = (TextView) findViewById(R.id.tv_message);
        TextView confirmTV = (TextView) findViewById(R.id.tv_confirm);

        takePhotoView = (ImageView) findViewById(R.id.take_photo_iv);
        deleteView = (ImageView) findViewById(R.id.delete_iv);
        headIconView = (ImageView) findViewById(R.id.show_head_icon_iv);

        remarkEdit = (AutoClearEditText) findViewById(R.id.et_remark);
        remarkEdit.setClearIconVisible(false);

        // Every interactive view shares the caller's listener, which has to switch on view id.
        if (null != clickListener) {
            cancelTV.setOnClickListener(clickListener);
            confirmTV.setOnClickListener(clickListener);
            deleteView.setOnClickListener(clickListener);
            takePhotoView.setOnClickListener(clickListener);
            headIconView.setOnClickListener(clickListener);
        }

        // A plain String message is not displayed; the layout's text stays.
        if (null != message && message instanceof SpannableString) {
            tvMessage.setText((SpannableString) message);
        }
    }

    /**
     * Builds a one-item image list with position 0 and the given local path, then opens the viewer
     * at index 0. It does not read any dialog state.
     */
    public void previewImage(Context context, String path) {
        List<TopicImage> images = new ArrayList<>();
        TopicImage topicImage = new TopicImage();
        topicImage.setPosition(0);
        topicImage.setLocalPath(path);
        images.add(topicImage);
        TopicImageViewerActivity.startImageViewer(context, images, 0, false);
    }

    public String getRemark() {
        return remarkEdit.getText().toString();
    }

    /**
     * Photo presence is inferred from the delete icon's visibility, so this stays correct only
     * while showImage and resetPhotoState are the only code that toggles it.
     */
    public boolean hasImage() {
        return deleteView.getVisibility() == View.VISIBLE;
    }

    public static class PunchAbnormalBuilder {
        private Context context;
        private String title;
        private Object message;
        private View.OnClickListener clickListener;

        public PunchAbnormalBuilder(Context context, View.OnClickListener listener) {
            this.context = context;
            this.clickListener = listener;
        }

        public PunchAbnormalBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PunchAbnormalBuilder setMessage(Object message) {
            this.message = message;
            return this;
        }

        public PunchAbnormalDialog build() {
            return new PunchAbnormalDialog(context, this);
        }
    }
}
