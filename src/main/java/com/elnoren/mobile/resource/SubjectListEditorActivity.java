/*
 * Two modes of one screen edit the cached subject tree from ResourceManager2. Edit mode shows one
 * folder's children as checkable rows. Its delete button sends the checked rows to
 * ResourceManager2.deleteResources. Its move button stores them as ResourceManager2's resource
 * provider, then restarts this activity in move mode and closes itself. Move mode lists folders
 * and, on a tap, reads the provider's resources and asks ResourceManager2 to move them. The rows
 * list backs both modes, and its positions match the adapter's. Any successful request finishes
 * the screen after notifying ResourceManager2; a failed one shows the result's message and stays
 * open.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * The editor of the subject shelf (FolderFragment), by extra "operation":
 * FolderFragment.OPERATION_EDIT lists the items of the folder "folderKey" (none: the root) with a
 * check box each, with buttons that delete the checked items or move them;
 * FolderFragment.OPERATION_MOVE lists the folders of the cached subject tree and moves the items
 * ResourceManager2's resource provider gives into the tapped folder. Both go through
 * ResourceManager2, which tells the shelf screens of the change.
 */
public class SubjectListEditorActivity extends Activity {

    /**
     * Holds the resource behind each list position, so a tapped or checked position maps straight
     * to its resource.
     */
    private final List<Resource> rows = new ArrayList<>();
    private ListView listView;
    private int operation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra means edit mode.
        operation = getIntent().getIntExtra("operation", FolderFragment.OPERATION_EDIT);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        // A null cached root leaves both modes with an empty list.
        Resource root = ResourceManager2.getInstance().getCachedRoot();
        List<String> titles = new ArrayList<>();
        if (operation == FolderFragment.OPERATION_MOVE) {
            // The root and every folder below it, breadth first.
            Queue<Resource> queue = new ArrayDeque<>();
            if (root != null) {
                queue.add(root);
            }
            while (!queue.isEmpty()) {
                Resource folder = queue.poll();
                rows.add(folder);
                titles.add(titleOf(folder));
                if (folder.getSubResource() != null) {
                    for (Resource r : folder.getSubResource()) {
                        // Only child folders are queued, so plain items never become move targets,
                        // while each folder still appears once as its own row.
                        if (StringUtils.isEqual(r.getCataid(), "100000017")) {
                            queue.add(r);
                        }
                    }
                }
            }
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Without a provider the tap does nothing; in the usual path the edit screen's
                    // move button set it before opening this screen.
                    ResourceManager2.ResourceProvider provider = ResourceManager2.getInstance().getResourceProvider();
                    if (provider != null) {
                        move(rows.get(position), provider.getResources());
                    }
                }
            });
            return;
        }
        String folderKey = getIntent().getStringExtra("folderKey");
        // A key with no matching folder in the tree gives an empty list.
        Resource folder = folderKey == null ? root : ResourceManager2.findResourceIn(root, "100000017", folderKey);
        if (folder != null && folder.getSubResource() != null) {
            rows.addAll(folder.getSubResource());
        }
        for (Resource r : rows) {
            titles.add(titleOf(r));
        }
        // Multiple choice mode is what lets getCheckedItemPositions in checkedRows report the
        // ticked rows.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, titles));
        LinearLayout buttons = new LinearLayout(this);
        Button deleteButton = new Button(this);
        deleteButton.setText(R.string.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(checkedRows());
            }
        });
        buttons.addView(deleteButton);
        Button moveButton = new Button(this);
        moveButton.setText(R.string.common_move);
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured once, so the provider hands the move screen exactly the rows ticked at
                // the time of this tap.
                final List<Resource> checked = checkedRows();
                if (checked.isEmpty()) {
                    return;
                }
                ResourceManager2.getInstance().setResourceProvider(new ResourceManager2.ResourceProvider() {
                    @Override
                    public Resource getRootResource() {
                        return ResourceManager2.getInstance().getCachedRoot();
                    }

                    @Override
                    public List<Resource> getResources() {
                        return checked;
                    }
                });
                Intent intent = new Intent(SubjectListEditorActivity.this, SubjectListEditorActivity.class);
                intent.putExtra("operation", FolderFragment.OPERATION_MOVE);
                startActivity(intent);
                // Closing the editor leaves only the move screen on the stack.
                finish();
            }
        });
        buttons.addView(moveButton);
        layout.addView(buttons);
    }

    /**
     * Uses the parsed content cached on the resource. A folder shows its folder name, an app shows
     * its app name, and anything else falls back to the catalogue name.
     */
    private static String titleOf(Resource resource) {
        Object contents = ResourceUtils2.parseContent(resource);
        if (contents instanceof FolderInfo) {
            return ((FolderInfo) contents).getFolderName();
        }
        if (contents instanceof AppInfo) {
            return ((AppInfo) contents).getName();
        }
        return resource.getCataName();
    }

    /**
     * Walks rows in list order, so the result keeps display order. A null positions array yields
     * an empty list.
     */
    private List<Resource> checkedRows() {
        List<Resource> checked = new ArrayList<>();
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < rows.size(); i++) {
            if (positions != null && positions.get(i)) {
                checked.add(rows.get(i));
            }
        }
        return checked;
    }

    /**
     * No request is sent for an empty selection.
     */
    private void delete(final List<Resource> targets) {
        if (targets.isEmpty()) {
            return;
        }
        ResourceManager2.getInstance().deleteResources(this, targets, new ResourceManager2.OperationCallback() {
            @Override
            public void onRequestStarted(Resource target) {
            }

            @Override
            public void onRequestFinished(Resource target, Result result) {
                // Status 1 means success. Only then are the shelf screens told of the whole
                // deleted list and the editor closed.
                if (result.getStatus() == 1) {
                    ResourceManager2.getInstance().notifyResourcesDeleted(targets);
                    finish();
                } else {
                    ToastUtils2.showToast(getApplicationContext(), result.getMessage());
                }
            }
        });
    }

    private void move(final Resource targetFolder, final List<Resource> targets) {
        // A provider returning null or nothing leaves the screen open with no request.
        if (targets == null || targets.isEmpty()) {
            return;
        }
        ResourceManager2.getInstance().moveResourcesTo(this, targetFolder, targets, new ResourceManager2.OperationCallback() {
            @Override
            public void onRequestStarted(Resource target) {
            }

            @Override
            public void onRequestFinished(Resource target, Result result) {
                if (result.getStatus() == 1) {
                    if (getIntent().getIntExtra("moveMethod", 0) == 1) {
                        // One row's move (FolderFragment.onMove): the shelf moves it in its tree by its new cfid.
                        targets.get(0).setCfid(ResourceUtils.getFolderInfo(targetFolder).getCfid());
                        // Passes only the first target, whose cfid was just set to the target
                        // folder's.
                        ResourceManager2.getInstance().notifyResourceMoved(targetFolder, targets.get(0));
                    } else {
                        // Any other caller gets the full list of moved targets.
                        ResourceManager2.getInstance().notifyResourcesMoved(targetFolder, targets);
                    }
                    finish();
                } else {
                    ToastUtils2.showToast(getApplicationContext(), result.getMessage());
                }
            }
        });
    }
}
