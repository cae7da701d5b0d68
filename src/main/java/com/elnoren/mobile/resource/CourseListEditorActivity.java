/*
 * Runs in one of two modes chosen in onCreate from the "operation" extra. Move mode reads its
 * resources and tree once from the manager's provider and lists folders; batch mode registers
 * listListener, asks the manager to load, and fills the checkable list in onLoaded. Both modes end
 * in moveTo or deleteChecked, which wait for the manager's server callback, update
 * CourseResourceDao only on status 1, notify the lists and finish. The resources and folders
 * fields stay index-aligned with the rows on screen, so list positions map straight back to them.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.dao.CourseResourceDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * Edits my courses. Extra "operation" 1 moves the resources the manager's ResourceProvider holds
 * (the list sets it before it starts this screen) into the folder the user taps. Operation 0 lists
 * the courses of the folder whose key is extra "folderKey" (none: the root), to move or delete the
 * checked ones. A move is told to the lists by notifyResourceReplaced(destination, resource), a
 * delete by notifyResourceUpdated(resource), after the local rows follow the server.
 */
public class CourseListEditorActivity extends Activity {

    /**
     * Values of the "operation" extra; onCreate tests only for OPERATION_MOVE, so any other value,
     * or no extra, takes the batch path.
     */
    public static final int OPERATION_BATCH = 0;
    public static final int OPERATION_MOVE = 1;

    private int operation;
    private ListView listView;
    /**
     * In move mode this comes from the provider; in batch mode it is rebuilt on every onLoaded and
     * stays null until the first load, which pickFolderForChecked checks for.
     */
    private Resource rootResource;
    /**
     * Set only in batch mode; deleteChecked passes it to the manager as the parent of the courses
     * being deleted.
     */
    private Resource folder;
    /** The resources to move (operation 1) or the folder's courses (operation 0). */
    private final List<Resource> resources = new ArrayList<>();
    /** The folders a move can go to (operation 1). */
    private final List<Resource> folders = new ArrayList<>();

    /**
     * Each delivery rebuilds the tree and the rows from scratch, so a second load replaces the
     * list instead of adding to it.
     */
    private MyCourseResourceManager.ResourceListListener listListener = new MyCourseResourceManager.ResourceListListener() {
        @Override
        public void onLoadStart() {
        }

        @Override
        public void onLoaded(List<Resource> list) {
            // A load that completes after finish() has been called is ignored, so a closing screen
            // does not rebuild its rows.
            if (isFinishing()) {
                return;
            }
            rootResource = MyCourseResourceManager.createRootResource();
            MyCourseResourceManager.buildResourceTree(rootResource, list);
            String folderKey = getIntent().getStringExtra("folderKey");
            // If no folder matches the key, or the key is missing, the lookup yields null and the
            // root is used instead.
            folder = MyCourseResourceManager.findResource(rootResource, "100000017", folderKey);
            if (folder == null) {
                folder = rootResource;
            }
            // Clearing first keeps resources the same length as the adapter rows. checkedResources
            // depends on this because it maps checked positions back by index.
            resources.clear();
            for (Resource resource : folder.getSubResource()) {
                // Sub-folders, the children whose cataid is 100000017, are left out, so only
                // courses can be checked here.
                if (!StringUtils.isEqual(resource.getCataid(), "100000017")) {
                    resources.add(resource);
                }
            }
            showCourses();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        operation = getIntent().getIntExtra("operation", OPERATION_BATCH);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        // A height of 0 with weight 1 makes the list take all the space left above the button bar.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        if (operation == OPERATION_MOVE) {
            MyCourseResourceManager.ResourceProvider provider = MyCourseResourceManager.getInstance().getResourceProvider();
            // Without a provider there is nothing to move, so the screen closes at once.
            if (provider == null) {
                finish();
                return;
            }
            resources.addAll(provider.getSelectedResources());
            rootResource = provider.getRootResource();
            showFolders();
        } else {
            LinearLayout buttons = new LinearLayout(this);
            Button moveButton = new Button(this);
            moveButton.setText(R.string.move_resource);
            moveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickFolderForChecked();
                }
            });
            Button deleteButton = new Button(this);
            deleteButton.setText(R.string.delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteChecked();
                }
            });
            buttons.addView(moveButton);
            buttons.addView(deleteButton);
            layout.addView(buttons);
            // The listener is registered before the load starts so that the loaded list reaches
            // onLoaded.
            MyCourseResourceManager.getInstance().addListListener(listListener);
            MyCourseResourceManager.getInstance().loadResources(this);
        }
    }

    /** Operation 1: the folders of the tree; a tap moves the resources there. */
    private void showFolders() {
        folders.clear();
        folders.addAll(collectFolders(rootResource));
        // The rows follow the order of folders, so a tapped position indexes straight into that
        // list.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folderNames()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In move mode every resource from the provider is moved; nothing is checked
                // first.
                moveTo(folders.get(position), resources);
            }
        });
    }

    /** Operation 0: the folder's courses, to be checked. */
    private void showCourses() {
        List<String> names = new ArrayList<>();
        for (Resource resource : resources) {
            names.add(nameOf(resource));
        }
        // Multiple-choice mode is what lets checkedResources read isItemChecked for each position.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    private List<Resource> checkedResources() {
        List<Resource> checked = new ArrayList<>();
        for (int i = 0; i < resources.size(); i++) {
            if (listView.isItemChecked(i)) {
                checked.add(resources.get(i));
            }
        }
        return checked;
    }

    private void pickFolderForChecked() {
        final List<Resource> checked = checkedResources();
        // Returns silently when nothing is checked or the tree has not loaded yet, since there
        // would be no folders to offer.
        if (checked.isEmpty() || rootResource == null) {
            return;
        }
        // Rebuilt from the current tree each time the dialog opens, so the dialog's which index
        // matches folders.
        folders.clear();
        folders.addAll(collectFolders(rootResource));
        new AlertDialog.Builder(this)
                .setItems(folderNames().toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        moveTo(folders.get(which), checked);
                    }
                })
                .show();
    }

    private void deleteChecked() {
        final List<Resource> checked = checkedResources();
        if (checked.isEmpty()) {
            return;
        }
        MyCourseResourceManager.getInstance().deleteMyCourses(this, folder, checked, new MyCourseResourceManager.ResourceCallback() {
            @Override
            public void onStart(Resource resource) {
            }

            @Override
            public void onComplete(Resource resource, Result result) {
                // Only status 1 counts as success. Any other status shows the server's message and
                // keeps the screen open, with the local rows untouched.
                if (result.getStatus() != 1) {
                    ToastUtils2.showToast(CourseListEditorActivity.this, result.getMessage());
                    return;
                }
                CourseResourceDao dao = CourseResourceDao.getInstance(CourseListEditorActivity.this);
                String uid = AccountManager.getInstance().getCurrentAccount().getUid();
                // Local rows are deleted only after the server has accepted the delete. Each
                // course is announced to the lists one by one.
                for (Resource course : checked) {
                    dao.deleteOne(uid, course.getCataid(), course.getKey());
                    MyCourseResourceManager.getInstance().notifyResourceUpdated(course);
                }
                finish();
            }
        });
    }

    private void moveTo(final Resource destination, final List<Resource> moved) {
        if (moved.isEmpty()) {
            return;
        }
        MyCourseResourceManager.getInstance().updateCatalogCourses(this, destination, moved, new MyCourseResourceManager.ResourceCallback() {
            @Override
            public void onStart(Resource resource) {
            }

            @Override
            public void onComplete(Resource resource, Result result) {
                if (result.getStatus() != 1) {
                    ToastUtils2.showToast(CourseListEditorActivity.this, result.getMessage());
                    return;
                }
                // The destination's folder id is written into each moved course before its row is
                // saved. This keeps the local rows in step with the server's new placement.
                long cfid = ResourceUtils.getFolderInfo(destination).getCfid();
                CourseResourceDao dao = CourseResourceDao.getInstance(CourseListEditorActivity.this);
                // A copy is walked, so changes to moved made during the notifications below cannot
                // disturb the loop. In move mode, moved is this activity's own resources list.
                for (Resource course : new ArrayList<>(moved)) {
                    course.setCfid(cfid);
                    dao.updateResource(course);
                    MyCourseResourceManager.getInstance().notifyResourceReplaced(destination, course);
                }
                finish();
            }
        });
    }

    /** The root and every folder below it, breadth first. */
    private static List<Resource> collectFolders(Resource root) {
        List<Resource> result = new ArrayList<>();
        // Breadth-first walk with the root added first. Only children whose cataid is 100000017
        // are queued, so courses never appear. Example: a root holding folders A and B, where A
        // holds folder C, gives root, A, B, C.
        Queue<Resource> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            Resource resource = queue.poll();
            result.add(resource);
            // A node without a sub-list is still added to the result; it simply has no children to
            // queue.
            if (resource.getSubResource() == null) {
                continue;
            }
            for (Resource sub : resource.getSubResource()) {
                if (StringUtils.isEqual(sub.getCataid(), "100000017")) {
                    queue.add(sub);
                }
            }
        }
        return result;
    }

    private List<String> folderNames() {
        List<String> names = new ArrayList<>();
        for (Resource resource : folders) {
            // Each name comes from the folder's parsed FolderInfo, the root's included.
            names.add(ResourceUtils.getFolderInfo(resource).getFolderName());
        }
        return names;
    }

    private static String nameOf(Resource resource) {
        // A Course gives its own name. A Clazz gives its course's name, or its own name when it
        // has no course. Anything else falls back to the resource's data name.
        Object contents = ResourceUtils2.parseContent(resource);
        if (contents instanceof Course) {
            return ((Course) contents).name;
        } else if (contents instanceof Clazz) {
            Clazz clazz = (Clazz) contents;
            return clazz.course != null ? clazz.course.name : clazz.name;
        }
        return resource.getDataName();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the manager from calling onLoaded on a destroyed activity. The
        // provider is cleared only in move mode, the only mode that read it.
        MyCourseResourceManager.getInstance().removeListListener(listListener);
        if (operation == OPERATION_MOVE) {
            MyCourseResourceManager.getInstance().clearResourceProvider();
        }
        super.onDestroy();
    }
}
