package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.notify.widget.KeyboardView;

/**
 * Keypad listener for face-to-face group creation.
 */
class FaceToFaceCreateGroupActivityClosure2 implements KeyboardView.InputListener {
    final FaceToFaceCreateGroupActivity outer;

    FaceToFaceCreateGroupActivityClosure2(FaceToFaceCreateGroupActivity faceToFaceCreateGroupActivity) {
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
