/*
 * Hosts a RecordPanelView in a full-screen dialog pinned to the bottom, and closes itself when the
 * panel reports a finished action. setRecognizerListener wraps the caller's callback. A cancel
 * (reported as onStart) or a confirm (onResult) is passed on to the caller and then dismisses the
 * dialog. Errors are passed on but leave the dialog open. The first back key press is swallowed,
 * so it does not close the dialog.
 */
package com.elnoren.libspeechrecognizer.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.elnoren.libspeechrecognizer.R;
import com.elnoren.libspeechrecognizer.ResultCallback;

import java.io.File;

/**
 * 录音控制窗口
 */
public class RecordPanelDialog extends Dialog {
    private RecordPanelView panel;

    public RecordPanelDialog(Context context) {
        super(context, R.style.record_recognizer_dialog);
        panel = new RecordPanelView(context);
        // The panel is built and set in the constructor, so getPanel returns it before the dialog
        // is first shown.
        setContentView(panel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // 屏蔽返回按钮。
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        keyEvent.getRepeatCount() == 0) {
                    // Consumes only the first back event. Repeated events return false and fall
                    // through to default handling.
                    return true;
                }
                return false;
            }
        });
    }

    public RecordPanelView getPanel() {
        return panel;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // Returns early when the dialog is not showing, so a second dismiss from the wrapped
        // callbacks does nothing.
        if (!isShowing()) {
            return;
        }
        super.dismiss();
    }

    public void setRecognizerListener(final ResultCallback listener) {
        if (listener != null) {
            panel.setOnRecognizerListener(new ResultCallback() {
                @Override
                public void onStart() {
                    listener.onStart();
                    dismiss();
                }

                @Override
                public void onResult(File voiceFile, String text, long recordedDuration) {
                    listener.onResult(voiceFile, text, recordedDuration);
                    dismiss();
                }

                @Override
                public void onError(Throwable throwable) {
                    // No dismiss here. After an error the panel either resets or finishes, and
                    // stays open for the user.
                    listener.onError(throwable);
                }
            });
        } else {
            panel.setOnRecognizerListener(null);
        }
    }
}
