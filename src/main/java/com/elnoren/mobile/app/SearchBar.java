package com.elnoren.mobile.app;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The bar above a search page's fragment (FragmentContainerActivity.showAboveFragment): a one-line
 * keyword box whose keyboard search key hands the trimmed keyword to the listener; a page may add
 * its own views after the box (a done button).
 */
public class SearchBar extends LinearLayout {

    public interface OnSearchListener {
        void onSearch(String keyword);
    }

    public final EditText keywordView;
    private final OnSearchListener listener;

    public SearchBar(Activity activity, OnSearchListener listener) {
        super(activity);
        this.listener = listener;
        keywordView = new EditText(activity);
        keywordView.setSingleLine(true);
        keywordView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        addView(keywordView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private void search() {
        listener.onSearch(keywordView.getText().toString().trim());
    }

    /** The keyword also goes to the listener at each change of the text. */
    public SearchBar searchAsTyped() {
        keywordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search();
            }
        });
        return this;
    }

    /** Adds a cancel text that closes the page. */
    public SearchBar withCancel() {
        TextView cancelView = new TextView(getContext());
        cancelView.setText(R.string.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        addView(cancelView);
        return this;
    }
}
