package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.common.BaseDataListFragment;

/**
 * Searches the notice list: a search box over the list fragment, which is created with the
 * intent's extras plus the keyword ("kw") on the first search and asked to search on each one.
 * A list fragment has this screen as its search host, so it loads nothing before a keyword.
 * Subclasses search other lists (sent notices, drafts, readers) by naming their fragment.
 */
public class NoticeSearchActivity extends KeyboardAwareActivity implements com.elnoren.mobile.search.SearchCallback {

    protected Fragment fragment;

    protected Fragment createFragment() {
        return new NoticeListFragment2();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText keywordView = new EditText(this);
        keywordView.setSingleLine(true);
        keywordView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        root.addView(keywordView);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        keywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(v.getText().toString().trim());
                return true;
            }
        });
    }

    private void search(String keyword) {
        if (keyword.length() == 0) {
            return;
        }
        if (fragment == null) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            args.putString("kw", keyword);
            fragment = createFragment();
            fragment.setArguments(args);
            if (fragment instanceof BaseDataListFragment) {
                ((BaseDataListFragment<?>) fragment).setCallback(this);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        }
        if (fragment instanceof BaseDataListFragment) {
            ((BaseDataListFragment<?>) fragment).search(keyword);
        } else if (fragment instanceof NoticeReadersFragment2) {
            ((NoticeReadersFragment2) fragment).search(keyword);
        }
    }

    @Override
    public void onResultClicked() {
    }

    @Override
    public void onSearchCleared() {
    }

    @Override
    public void onTypeChanged(int type) {
    }
}
