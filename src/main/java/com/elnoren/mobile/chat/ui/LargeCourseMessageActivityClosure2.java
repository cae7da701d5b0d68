package com.elnoren.mobile.chat.ui;

class LargeCourseMessageActivityClosure2 implements Runnable {
    final LargeCourseMessageActivity outer;
    final ChatFooterFragment footer;

    LargeCourseMessageActivityClosure2(LargeCourseMessageActivity largeCourseMessageActivity, ChatFooterFragment chatFooterFragment) {
        outer = largeCourseMessageActivity;
        footer = chatFooterFragment;
    }

    @Override
    public void run() {
        // Clears the footer text and then disables input.
        footer.setSmileyText("");
        footer.setInputEnabled(false);
    }
}
