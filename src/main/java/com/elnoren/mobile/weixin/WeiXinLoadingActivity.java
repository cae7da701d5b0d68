package com.elnoren.mobile.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gartetor.scholarship.ui.BookDetailActivity;

/**
 * A loading step in front of a target screen: with "_key_WeiXinLoading_type" 1 it opens the book
 * detail with the extras it was given, then closes.
 */
public class WeiXinLoadingActivity extends Activity {

    public static final String KEY_TYPE = "_key_WeiXinLoading_type";
    public static final int TYPE_BOOK_DETAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getInt(KEY_TYPE) == TYPE_BOOK_DETAIL) {
            Intent intent = new Intent(this, BookDetailActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
        }
        finish();
    }
}
