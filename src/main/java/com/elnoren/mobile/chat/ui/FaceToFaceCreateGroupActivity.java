package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.chat.widget.FaceToFaceInputView;
import com.elnoren.mobile.notify.widget.KeyboardView;

/**
 * Face-to-face group chat, first step: the people together key in the same four-digit code; once the code is full
 * the next step (FaceToFaceCreateGroupNewActivity) takes it and makes the group. Delete clears the whole code.
 */
public class FaceToFaceCreateGroupActivity extends SwipeBackActivity {
    public static final String EXTRA_CODE = "code";

    FaceToFaceInputView inputHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        inputHandler = new FaceToFaceInputView(this);
        root.addView(inputHandler);
        // The keys are set up only by the constructor taking attributes.
        KeyboardView keyboard = new KeyboardView(this, null);
        keyboard.setOnInputChanged(new DigitInputListener(this));
        root.addView(keyboard);
        setContentView(root);
    }

    /** The code is full: the next step takes it. */
    void onComplete() {
        startActivity(new Intent(this, FaceToFaceCreateGroupNewActivity.class)
                .putExtra(EXTRA_CODE, inputHandler.getInputText()));
        finish();
    }

    /**
     * Keypad listener for face-to-face group creation.
     */
    static class DigitInputListener implements KeyboardView.InputListener {
        final FaceToFaceCreateGroupActivity outer;

        DigitInputListener(FaceToFaceCreateGroupActivity faceToFaceCreateGroupActivity) {
            outer = faceToFaceCreateGroupActivity;
        }

        @Override
        public void onInput(String input) {
            // The group is completed only once the input handler reports the entry as accepted.
            if (outer.inputHandler.appendDigit(input)) {
                outer.onComplete();
            }
        }

        @Override
        public void onDelete() {
            // Delete clears the whole entry rather than one character.
            outer.inputHandler.clearInput();
        }
    }
}
