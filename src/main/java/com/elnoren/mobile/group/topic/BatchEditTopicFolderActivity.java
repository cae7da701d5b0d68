package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.RequestTask;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits several topic folders of a group at once ("group", "folder" (null for the root),
 * "courseGroupClassInfo"): the folders are checked in a list, then moved into a folder picked in
 * TopicFolderListActivity, or deleted.
 */
public class BatchEditTopicFolderActivity extends FragmentActivity {

    private static final int REQUEST_MOVE = 1;

    private Group group;
    private TopicFolder parentFolder;
    private TopicFolder rootFolder;
    private CourseGroupClassItem classItem;
    private final List<TopicFolder> folders = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    public static void start(Context context, Bundle args) {
        Intent intent = new Intent(context, BatchEditTopicFolderActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        if (args == null || args.getParcelable("group") == null) {
            finish();
            return;
        }
        group = args.getParcelable("group");
        parentFolder = args.getParcelable("folder");
        classItem = args.getParcelable("courseGroupClassInfo");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(this);
        Button moveButton = new Button(this);
        moveButton.setText("移动");
        Button deleteButton = new Button(this);
        deleteButton.setText("删除");
        bar.addView(moveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(deleteButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar);
        setContentView(root);

        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<TopicFolder> selected = getSelected();
                if (!selected.isEmpty()) {
                    TopicFolderManager.openFolderListForResult(BatchEditTopicFolderActivity.this, rootFolder, group,
                            selected, classItem, REQUEST_MOVE);
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        loadFolders();
    }

    private void loadFolders() {
        TopicFolderManager.getInstance().loadFolders(getApplicationContext(), group,
                GroupIdUtil.buildGroupId(classItem, 1), new TopicFolderManager.FolderLoadCallback() {
                    @Override
                    public void onLoadStart() {
                    }

                    @Override
                    public void onLoaded(TopicFolder folder) {
                        rootFolder = folder;
                        showFolders(findFolder(folder, parentFolder));
                    }

                    @Override
                    public void onLoadFailed(TopicFolder rootFolder, String message) {
                        ToastUtils2.showText(BatchEditTopicFolderActivity.this, message);
                    }
                });
    }

    /**
     * The loaded copy of wanted (by id) within the tree, or the root.
     */
    private TopicFolder findFolder(TopicFolder tree, TopicFolder wanted) {
        if (wanted == null || tree == null || tree.getId() == wanted.getId()) {
            return tree;
        }
        if (tree.getFolders() != null) {
            for (TopicFolder child : tree.getFolders()) {
                TopicFolder found = findFolder(child, wanted);
                if (found != null && found.getId() == wanted.getId()) {
                    return found;
                }
            }
        }
        return tree;
    }

    private void showFolders(TopicFolder folder) {
        folders.clear();
        adapter.clear();
        listView.clearChoices();
        if (folder != null && folder.getFolders() != null) {
            for (TopicFolder child : folder.getFolders()) {
                folders.add(child);
                adapter.add(child.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    private ArrayList<TopicFolder> getSelected() {
        ArrayList<TopicFolder> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < folders.size(); i++) {
            if (checked.get(i)) {
                selected.add(folders.get(i));
            }
        }
        return selected;
    }

    private void deleteSelected() {
        final List<TopicFolder> selected = getSelected();
        for (TopicFolder folder : selected) {
            RequestTask task = new RequestTask(this);
            task.setAsyncTaskListener(new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    loadFolders();
                }
            });
            task.start(ApiUrls.deleteTopicFolderUrl(this, group.getId(), String.valueOf(folder.getId()), 0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MOVE && resultCode == Activity.RESULT_OK && data != null) {
            TopicFolder target = data.getParcelableExtra("selectFolder");
            if (target == null) {
                return;
            }
            for (TopicFolder folder : getSelected()) {
                TopicFolderManager.getInstance().moveFolder(this, AccountManager.getInstance().getCurrentAccount(),
                        target, folder, group, new TopicFolderManager.FolderOperationCallback() {
                            @Override
                            public void onOperationStart() {
                            }

                            @Override
                            public void onOperationError(String msg) {
                                ToastUtils2.showText(BatchEditTopicFolderActivity.this, msg);
                            }

                            @Override
                            public void onOperationSuccess(TopicFolder result, String msg) {
                                loadFolders();
                            }
                        });
            }
        }
    }
}
