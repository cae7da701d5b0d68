package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The bar above the course search pages: a one-line keyword box whose keyboard search key hands the
 * trimmed keyword to the listener, and a cancel text that closes the page.
 */
public class CourseSearchBar extends LinearLayout {

    public interface OnSearchListener {
        void onSearch(String keyword);
    }

    public CourseSearchBar(final Activity activity, final OnSearchListener listener) {
        super(activity);
        final EditText keywordView = new EditText(activity);
        keywordView.setSingleLine(true);
        keywordView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    listener.onSearch(keywordView.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        TextView cancelView = new TextView(activity);
        cancelView.setText(R.string.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        addView(keywordView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(cancelView);
    }
}
