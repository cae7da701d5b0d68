package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import java.util.ArrayList;

/**
 * Searches the cloud disk by name: a search field over the cloud list in search mode (the extras of
 * {@code CloudFragment.openSearch} are its arguments). In select mode the picked files go back as the result,
 * in the shape the list returns them ("data" bundle, "selectedCloudList").
 */
public class CloudSearchActivity extends KeyboardAwareActivity {

    private CloudDiskSelectFragment fragment;
    private EditText searchView;
    private Button doneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        searchView = new EditText(this);
        searchView.setSingleLine(true);
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(v.getText().toString().trim());
                return true;
            }
        });
        bar.addView(searchView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        doneView = new Button(this);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        bar.addView(doneView);
        root.addView(bar);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        Fragment present = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (present instanceof CloudDiskSelectFragment) {
            fragment = (CloudDiskSelectFragment) present;
        } else {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            fragment = CloudDiskSelectFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        }
        refreshSelectState();
    }

    /** Runs the search; an empty keyword sends nothing. */
    public void search(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            fragment.setKeyword(keyword);
        }
    }

    /** Shows how many files are picked; the button is only there in select mode. */
    public void refreshSelectState() {
        boolean selecting = getIntent().getIntExtra("editMode", 0) == 1;
        doneView.setVisibility(selecting ? View.VISIBLE : View.GONE);
        int count = fragment == null ? 0 : fragment.getSelectedFiles().size();
        doneView.setText(getString(R.string.ok) + (count > 0 ? "(" + count + ")" : ""));
        doneView.setEnabled(count > 0);
    }

    private void finishWithSelection() {
        ArrayList<CloudDiskFile1> list = new ArrayList<>(fragment.getSelectedFiles());
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedCloudList", list);
        Intent data = new Intent();
        data.putExtra("data", bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
