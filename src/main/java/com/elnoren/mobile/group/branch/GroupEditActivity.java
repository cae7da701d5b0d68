/*
 * Runs two flows. Given the move extra, it skips the list and shows the folder picker at once,
 * closing when the picker does. Otherwise it lists the folder's items from GroupManager (the root
 * if the folder isn't found), keeping only items with getTop() 1 when the mode is 1, and the
 * button sends the checked non-folder rows to the picker. Picking a folder posts the move on a
 * background thread. Back on the UI thread it removes the moved rows when they left the listed
 * folder, then reloads GroupManager's group list. The items list mirrors the adapter's rows, and
 * the moved flag is what finish reports.
 */
package com.elnoren.mobile.group.branch;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The group list's editor and move screen (started by GroupActions). The editor lists the items of
 * the "folder" extra (only the pinned ones in "mode" 1); the groups checked there move into a
 * folder the user picks. Given "groups" (GroupActions.startMove), it asks for the folder at once.
 * It answers RESULT_OK with a "result" bundle: "changed" and "moved" (whether a move succeeded) and
 * "newFolderList" (folders made here: none).
 */
public class GroupEditActivity extends AppCompatActivity {

    /**
     * Package-private so GroupActions can put the extras under the same keys.
     */
    static final String EXTRA_FOLDER = "folder";
    static final String EXTRA_MODE = "mode";
    static final String EXTRA_MOVE_GROUPS = "groups";

    /** The group service's move endpoint (form POST: puid, groupIds joined by commas, folderId; 0 is the top level). */
    static final String MOVE_URL = "http://group.example/apis/group/moveCircleToFolder";

    /**
     * Parallel to the adapter's rows, so row i is items.get(i); checkedGroups depends on this, and
     * removeMoved rebuilds the rows to keep it true.
     */
    private final List<Group> items = new ArrayList<>();
    /**
     * Set to "0" for the root and otherwise to the folder's id; it is compared with a move's
     * target to tell whether the moved rows leave this list.
     */
    private String listedFolderId;
    private ListView listView;
    private Button moveButton;
    /**
     * Set once any move succeeds; finish reports it as both "changed" and "moved".
     */
    private boolean moved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the move extra is present it wins, and the folder and mode extras are ignored.
        ArrayList<GroupId> toMove = getIntent().getParcelableArrayListExtra(EXTRA_MOVE_GROUPS);
        if (toMove != null) {
            pickFolder(toMove, true);
            // Returns before setContentView, so the move flow shows only the dialog.
            return;
        }
        GroupId folderId = getIntent().getParcelableExtra(EXTRA_FOLDER);
        int mode = getIntent().getIntExtra(EXTRA_MODE, 0);
        GroupManager manager = GroupManager.getInstance(this);
        // A missing extra or an unknown id falls back to the root.
        Group folder = folderId == null ? null : manager.findFolderGroup(folderId.getId());
        if (folder == null) {
            folder = manager.getGroupRoot();
        }
        // The root is detected by identity with getGroupRoot() and sent as "0", the server's top
        // level.
        listedFolderId = folder == manager.getGroupRoot() ? "0" : folder.getId();
        for (Group item : folder.getList()) {
            // For example, with tops [1,0,1] mode 1 keeps rows 0 and 2, while any other mode keeps
            // all three.
            if (mode != 1 || item.getTop() == 1) {
                items.add(item);
            }
        }
        List<String> names = new ArrayList<>();
        for (Group item : items) {
            names.add(item.getName());
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        moveButton = new Button(this);
        moveButton.setId(R.id.btnRight);
        moveButton.setText(R.string.common_move_to);
        listView = new ListView(this);
        listView.setId(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        root.addView(moveButton);
        // A height of 0 with weight 1 lets the list fill whatever space the button leaves.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<GroupId> checked = checkedGroups();
                // When nothing, or only folders, is checked, the list is empty and no dialog
                // opens.
                if (!checked.isEmpty()) {
                    pickFolder(checked, false);
                }
            }
        });
    }

    /**
     * The checked rows that are groups (folders do not move into folders).
     */
    private ArrayList<GroupId> checkedGroups() {
        ArrayList<GroupId> checked = new ArrayList<>();
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < items.size(); i++) {
            Group item = items.get(i);
            // get returns false for positions never checked, and folder rows are skipped even when
            // checked.
            if (positions.get(i) && item.getIsFolder() == 0) {
                // Copies the id, bbs id, folder flag and folder id, though the move request sends
                // only the id.
                GroupId id = new GroupId();
                id.setId(item.getId());
                id.setBbsId(item.getBbsid());
                id.setIsFolder(item.getIsFolder());
                id.setFolderId(item.getFolderId());
                checked.add(id);
            }
        }
        return checked;
    }

    /**
     * Offers the top level and every folder of the group list. With finishAfter the screen closes
     * when the dialog does (the move screen has nothing else to show).
     */
    private void pickFolder(final ArrayList<GroupId> groups, final boolean finishAfter) {
        final List<Group> folders = GroupManager.getInstance(this).getFolders();
        // Entry 0 is the top level, so folder i sits at i+1; for example, picking entry 2 targets
        // folders.get(1).
        String[] names = new String[folders.size() + 1];
        names[0] = getString(R.string.comment_root_folder);
        for (int i = 0; i < folders.size(); i++) {
            names[i + 1] = folders.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.common_move_to)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String target = which == 0 ? "0" : folders.get(which - 1).getId();
                        move(groups, target, finishAfter);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling in the editor leaves the screen open; in the move flow it
                        // closes the screen and reports moved as false.
                        if (finishAfter) {
                            finish();
                        }
                    }
                })
                .show();
    }

    private void move(final List<GroupId> groups, final String folderId, final boolean finishAfter) {
        // The account and the joined ids are read on the UI thread before the worker starts; ids
        // 12 and 15 become "12,15".
        final String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        StringBuilder ids = new StringBuilder();
        for (GroupId group : groups) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(group.getId());
        }
        final String groupIds = ids.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("puid", puid));
                params.add(new BasicNameValuePair("groupIds", groupIds));
                params.add(new BasicNameValuePair("folderId", folderId));
                // A blocking network call, made on this worker thread and kept off the UI thread.
                final Result result = new LoaderHelper().load(getApplicationContext(), MOVE_URL, params, null);
                final String error = errorOf(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rows are dropped only on success, only in the editor flow, only when the
                        // target differs from the listed folder (a move into the same folder keeps
                        // them), and only while the screen is still open.
                        if (error == null && !finishAfter && !folderId.equals(listedFolderId) && !isFinishing()) {
                            removeMoved(groups);
                        }
                        onMoved(error, finishAfter);
                    }
                });
            }
        }).start();
    }

    /**
     * Takes the moved groups out of the editor's list.
     */
    @SuppressWarnings("unchecked")
    private void removeMoved(List<GroupId> groups) {
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) listView.getAdapter();
        // Walks backwards so that removing index i doesn't shift the indices still to be visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            Group item = items.get(i);
            for (GroupId group : groups) {
                // Ids are compared as text through String.valueOf, and folder rows are never
                // removed.
                if (item.getIsFolder() == 0 && String.valueOf(item.getId()).equals(String.valueOf(group.getId()))) {
                    items.remove(i);
                    break;
                }
            }
        }
        // Names can repeat, so the rows are rebuilt from items rather than removed by name.
        adapter.clear();
        for (Group item : items) {
            adapter.add(item.getName());
        }
    }

    /**
     * Null when the server answered result 1, else the reason to show: its errorMsg (or msg), or
     * the request's message.
     */
    static String errorOf(Result result) {
        try {
            // Any exception while parsing the raw answer falls through to the catch below.
            JSONObject json = new JSONObject(result.getRawData());
            if (json.optInt("result") == 1) {
                return null;
            }
            String message = json.optString("errorMsg");
            // An empty errorMsg falls back to msg; if both are missing the result is "", and
            // onMoved shows its generic failure text for that.
            return TextUtils.isEmpty(message) ? json.optString("msg") : message;
        } catch (Exception e) {
            // Returns "" rather than null, because null here means success.
            return result.getMessage() == null ? "" : result.getMessage();
        }
    }

    private void onMoved(String error, boolean finishAfter) {
        // The worker can finish after the user has closed the screen, and in that case nothing is
        // touched.
        if (isFinishing()) {
            return;
        }
        if (error == null) {
            moved = true;
            // Reloads the group list so other screens see the new folder placement.
            GroupManager.getInstance(this).loadGroupList(this, GroupManager.LoadMode.REFRESH);
            if (!finishAfter) {
                // Clears the old checks; the moved rows are already gone through removeMoved.
                listView.clearChoices();
                ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
            }
        } else {
            Toast.makeText(this, TextUtils.isEmpty(error) ? getString(R.string.topic_folder_save_failed) : error,
                    Toast.LENGTH_SHORT).show();
        }
        // The move flow closes on failure as well as on success.
        if (finishAfter) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Every close, including back and cancel, answers RESULT_OK, so callers read "moved" to
        // learn whether anything changed; "newFolderList" is always empty because this screen
        // creates no folders.
        Bundle result = new Bundle();
        result.putBoolean("changed", moved);
        result.putBoolean("moved", moved);
        result.putParcelableArrayList("newFolderList", new ArrayList<Group>());
        Intent data = new Intent();
        data.putExtra("result", result);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
