/*
 * Runs a ResourceSelector folder chooser over the one resource passed in, starting at its current
 * folder. The chosen flag links the two listeners: a valid pick sets it, puts the updated resource
 * in the result and finishes, so a dismiss that follows does nothing. A dismiss without a pick
 * finishes with no result set, which the caller receives as RESULT_CANCELED.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves one of the shelf's built-in apps (extra "resource") into a folder the user picks; the app
 * with its new folder goes back as "resource" in the result's "data" bundle.
 */
public class SystemAppEditActivity extends Activity {

    private boolean chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Resource resource = getIntent().getParcelableExtra("resource");
        // Without the extra there is nothing to move, so the screen closes at once.
        if (resource == null) {
            finish();
            return;
        }
        ResourceSelector selector = new ResourceSelector(this);
        selector.setTitleRes(R.string.sub_moveToFolder);
        selector.setFolderSelectedListener(new FolderChooser.OnFolderSelectedListener() {
            @Override
            public void onFolderSelected(long cfid, Resource folder) {
                // -1 is no folder, and the current folder would be no move, so both return early
                // without setting a result.
                if (cfid == -1 || cfid == resource.getCfid()) {
                    return;
                }
                chosen = true;
                resource.setCfid(cfid);
                Bundle data = new Bundle();
                data.putParcelable("resource", resource);
                setResult(RESULT_OK, new Intent().putExtra("data", data));
                finish();
            }
        });
        selector.setDismissListener(new FolderChooser.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!chosen) {
                    finish();
                }
            }
        });
        List<Resource> moving = new ArrayList<>();
        moving.add(resource);
        selector.showChooser(resource.getCfid(), -1, false, true, moving);
    }
}
