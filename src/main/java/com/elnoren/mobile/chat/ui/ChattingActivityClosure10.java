package com.elnoren.mobile.chat.ui;

/**
 * Posted runnable that resumes the chat's message controller by clearing its paused flag.
 */
class ChattingActivityClosure10 implements Runnable {
    final ChattingActivity outer;

    ChattingActivityClosure10(ChattingActivity chattingActivity) {
        outer = chattingActivity;
    }

    @Override
    public void run() {
        outer.messageController.setOnPause(false);
    }
}
