package com.gartetor.bookstore.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Detail page of a book of a book store, opened with its id under {@link #EXTRA_BOOK_ID} or its uid under
 * {@link #EXTRA_BOOK_UID} (the KEY_ names are the same keys).
 */
public class OpdsBookDetailActivity extends Activity {

    public static final String EXTRA_BOOK_ID = "bookId";
    public static final String KEY_BOOK_ID = EXTRA_BOOK_ID;
    public static final String EXTRA_BOOK_UID = "bookUid";
    public static final String KEY_BOOK_UID = EXTRA_BOOK_UID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra(EXTRA_BOOK_ID);
        if (id == null) {
            id = getIntent().getStringExtra(EXTRA_BOOK_UID);
        }
        if (id == null) {
            finish();
            return;
        }
        TextView idView = new TextView(this);
        idView.setText(id);
        setContentView(idView);
    }
}
