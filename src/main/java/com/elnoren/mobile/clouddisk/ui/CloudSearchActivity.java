package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.app.SearchBar;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import java.util.ArrayList;

/**
 * Searches the cloud disk by name: a search field over the cloud list in search mode (the extras of
 * {@code CloudFragment.openSearch} are its arguments). In select mode the picked files go back as the result,
 * in the shape the list returns them ("data" bundle, "selectedCloudList").
 */
public class CloudSearchActivity extends FragmentContainerActivity {

    private Button doneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", CloudDiskSelectFragment.class.getName());
        super.onCreate(savedInstanceState);
        SearchBar bar = new SearchBar(this, new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                search(keyword);
            }
        });
        doneView = new Button(this);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        bar.addView(doneView);
        showAboveFragment(bar);
        refreshSelectState();
    }

    /** Runs the search; an empty keyword sends nothing. */
    public void search(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            ((CloudDiskSelectFragment) fragment).setKeyword(keyword);
        }
    }

    /** Shows how many files are picked; the button is only there in select mode. */
    public void refreshSelectState() {
        boolean selecting = getIntent().getIntExtra("editMode", 0) == 1;
        doneView.setVisibility(selecting ? View.VISIBLE : View.GONE);
        int count = fragment == null ? 0 : ((CloudDiskSelectFragment) fragment).getSelectedFiles().size();
        doneView.setText(getString(R.string.ok) + (count > 0 ? "(" + count + ")" : ""));
        doneView.setEnabled(count > 0);
    }

    private void finishWithSelection() {
        ArrayList<CloudDiskFile1> list = new ArrayList<>(((CloudDiskSelectFragment) fragment).getSelectedFiles());
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedCloudList", list);
        Intent data = new Intent();
        data.putExtra("data", bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
