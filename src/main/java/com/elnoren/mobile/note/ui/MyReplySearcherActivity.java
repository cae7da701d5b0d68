package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Searches the replies addressed to the user (ReplyMeFragment in its search form).
 */
public class MyReplySearcherActivity extends NoteHostActivity {

    @Override
    protected Fragment createFragment(Bundle args) {
        return ReplyMeFragment.newInstance(withFrom(args));
    }

    private static Bundle withFrom(Bundle args) {
        args.putInt("from", ReplyMeFragment.FROM_SEARCH);
        return args;
    }
}
