/*
 * Shows the direct children of one folder of the resource tree as a multiple-choice list and lets
 * the user delete the checked items or move them to another folder. showResources copies the
 * folder's children into the resources field and builds an adapter of their titles in the same
 * order, so checkedResources can map checked list positions back to Resource objects. Delete and
 * move each pass the checked items to the account's ResourceManager; on success they clear the
 * checks and rebuild the list, and on failure they show the message as a toast.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCata;
import com.elnoren.mobile.resource.ResourceFolderChooser;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.gartetor.loader.Result;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Batch edit of one folder of the account's resource library (extra "folderKey"; none means the
 * root): the folder's items with a check box each, and buttons that delete the checked items or
 * move them to a folder picked with ResourceFolderChooser.
 */
public class ResourceListEditorActivity extends Activity {

    /**
     * Written by start and read back in onCreate; a null value makes showResources list the root's
     * children.
     */
    public static final String EXTRA_FOLDER_KEY = "folderKey";

    /**
     * Row i of the list shows resources.get(i), which checkedResources relies on; showResources
     * refills this list in place before it sets each new adapter.
     */
    private final List<Resource> resources = new ArrayList<>();
    private ListView listView;
    /**
     * Null means the root folder; the same value is passed on to ResourceFolderChooser.start when
     * moving.
     */
    private String folderKey;

    public static void start(Context context, String folderKey) {
        Intent intent = new Intent(context, ResourceListEditorActivity.class);
        intent.putExtra(EXTRA_FOLDER_KEY, folderKey);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folderKey = getIntent().getStringExtra(EXTRA_FOLDER_KEY);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Zero height with weight 1 gives the list all the space left over, so the button row
        // below it stays on screen however many rows there are.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        Button deleteButton = new Button(this);
        deleteButton.setText(R.string.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChecked();
            }
        });
        buttons.addView(deleteButton);
        Button moveButton = new Button(this);
        moveButton.setText(R.string.common_move);
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveChecked();
            }
        });
        buttons.addView(moveButton);
        layout.addView(buttons);
        setContentView(layout);
        // Must run after listView is assigned, because showResources sets the adapter on it.
        showResources();
    }

    private void showResources() {
        resources.clear();
        Resource root = ResourceManager.getInstance().getRootResource();
        // The folder is looked up by key under category CATA_17; if none is found, folder is null
        // and the list stays empty.
        Resource folder = folderKey == null ? root : ResourceManager.findResource(root, ResourceCata.CATA_17, folderKey);
        if (folder != null && folder.getSubResource() != null) {
            resources.addAll(folder.getSubResource());
        }
        List<String> titles = new ArrayList<>();
        for (Resource resource : resources) {
            titles.add(titleOf(resource));
        }
        // A fresh adapter on each call; its titles follow the order of resources, so positions
        // match.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, titles));
    }

    /**
     * Title rule: the folder name when the content parses to FolderInfo, the app name for AppInfo,
     * otherwise the category name.
     */
    static String titleOf(Resource resource) {
        Object contents = ResourceUtils2.parseContent(resource);
        if (contents instanceof FolderInfo) {
            return ((FolderInfo) contents).getFolderName();
        }
        if (contents instanceof AppInfo) {
            return ((AppInfo) contents).getName();
        }
        return resource.getCataName();
    }

    private ArrayList<Resource> checkedResources() {
        ArrayList<Resource> checked = new ArrayList<>();
        // Can be null, which is checked below; the loop stops at resources.size(), so checked
        // positions past the end of the list are ignored.
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < resources.size(); i++) {
            if (positions != null && positions.get(i)) {
                checked.add(resources.get(i));
            }
        }
        return checked;
    }

    private void deleteChecked() {
        List<Resource> checked = checkedResources();
        // With nothing checked, no delete request is made.
        if (checked.isEmpty()) {
            return;
        }
        ResourceManager.getInstanceForAccount(this).deleteResources(this, checked, new ResourceManager.OperationCallback() {
            @Override
            public void onPrepare(List<Resource> items) {
            }

            @Override
            public void onSuccess(boolean all, String message, String account, List<Resource> items) {
                // The callback can arrive after the screen has started closing; the views are then
                // left alone.
                if (!isFinishing()) {
                    // Checked positions would otherwise survive the rebuild and mark whatever
                    // items now occupy those rows.
                    listView.clearChoices();
                    showResources();
                }
            }

            @Override
            public void onFailure(boolean all, String message, String account, List<Resource> items) {
                // On failure the list is not rebuilt, so the checked rows stay checked.
                ToastUtils2.showToast(getApplicationContext(), message);
            }
        });
    }

    private void moveChecked() {
        // Final so the nested chooser and sync callbacks can read it.
        final ArrayList<Resource> checked = checkedResources();
        if (checked.isEmpty()) {
            return;
        }
        ResourceFolderChooser.start(this, folderKey, checked, new ResourceFolderChooser.OnResourceChosenListener() {
            @Override
            public void onResourceChosen(Resource target) {
                ResourceManager.getInstanceForAccount(ResourceListEditorActivity.this).uploadToFolder(
                        ResourceListEditorActivity.this, checked, target, new ResourceManager.SyncCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onResult(Result result) {
                                // A status of 1 counts as success; any other status shows the
                                // result's message and leaves the list untouched.
                                if (result.getStatus() != 1) {
                                    ToastUtils2.showToast(getApplicationContext(), result.getMessage());
                                } else if (!isFinishing()) {
                                    listView.clearChoices();
                                    showResources();
                                }
                            }
                        });
            }
        });
    }
}
