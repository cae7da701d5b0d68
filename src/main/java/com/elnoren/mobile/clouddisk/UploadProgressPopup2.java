package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.view.View;

/**
 * The video upload's progress window: {@link UploadProgressPopup} shown in its default colour, with a
 * close button whose tap is reported to an {@link OnCloseListener} (the caller stops the upload).
 */
public class UploadProgressPopup2 extends UploadProgressPopup {

    public interface OnCloseListener {
        void onClose();
    }

    private boolean shown;

    public UploadProgressPopup2(Context context, View anchorView) {
        super(context, anchorView);
    }

    public void show() {
        showDefault();
        shown = true;
    }

    /** Shows the window at the progress an upload reached before it was reopened. */
    public void showProgress(int current, int total) {
        if (total > 0) {
            updateProgress(current, total);
            shown = true;
        }
    }

    @Override
    public void updateProgress(int current, int total) {
        super.updateProgress(current, total);
        shown = true;
    }

    @Override
    public void dismiss() {
        if (shown) {
            super.dismiss();
        }
    }

    public void setCloseListener(final OnCloseListener closeListener) {
        setListener(new UploadActionListener() {
            @Override
            public void onCancel() {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }

            @Override
            public void onRetry() {
            }
        });
    }
}
