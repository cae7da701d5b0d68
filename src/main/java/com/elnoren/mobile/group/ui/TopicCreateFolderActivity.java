/*
 * Reads the mode and the folder's group, class and parent from the extras, then shows a name field
 * and a save button. Save runs on a background thread: it posts a form request for a new folder,
 * or loads the rename url. The answer is turned into a TopicFolder or an error text, and both are
 * handed back on the UI thread to onSaved, which either finishes with the result or shows a toast.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a topic folder ("isCreate" true, under "rootFolderId", 0 for the top level) or renames
 * the "folder" extra, in the group of "groupInfo" (and the class of "courseGroupClassInfo", if
 * any). On success it answers RESULT_OK with "folderType" 1 and the folder as "topicFolder".
 */
public class TopicCreateFolderActivity extends KeyboardAwareActivity {

    /** The group service's create endpoint (form POST: puid, groupId, bbsid, pid, classId, name). */
    static final String CREATE_FOLDER_URL = "http://group.example/apis/group/createTopicFolder";

    /**
     * Defaults to true when the extra is missing, so an intent without "isCreate" creates a
     * folder.
     */
    private boolean isCreate;
    private int rootFolderId;
    private Group group;
    private TopicFolder folder;
    private CourseGroupClassItem classItem;
    private EditText nameEdit;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        if (args == null) {
            args = new Bundle();
        }
        isCreate = args.getBoolean("isCreate", true);
        rootFolderId = args.getInt("rootFolderId", 0);
        group = args.getParcelable("groupInfo");
        folder = args.getParcelable("folder");
        classItem = args.getParcelable("courseGroupClassInfo");
        // Without a group nothing can be saved, and a rename needs the folder it renames, so in
        // either case the screen closes at once.
        if (group == null || (!isCreate && folder == null)) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(this);
        nameEdit.setId(R.id.etName);
        nameEdit.setHint(R.string.topic_folder_name_hint);
        // A rename starts from the folder's current name.
        if (!isCreate) {
            nameEdit.setText(folder.getName());
        }
        saveButton = new Button(this);
        saveButton.setId(R.id.btnRight);
        saveButton.setText(R.string.comment_done);
        root.addView(nameEdit);
        root.addView(saveButton);
        setContentView(root);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                // Whitespace-only names count as empty and only show the hint as a toast.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(TopicCreateFolderActivity.this, R.string.topic_folder_name_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                hideKeyboard();
                save(name);
            }
        });
    }

    private void save(final String name) {
        // The button stays disabled for the whole request, so a second tap cannot send a
        // duplicate. onSaved enables it again.
        saveButton.setEnabled(false);
        final String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result result;
                if (isCreate) {
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("puid", puid));
                    params.add(new BasicNameValuePair("groupId", group.getId()));
                    params.add(new BasicNameValuePair("bbsid", group.getBbsid()));
                    params.add(new BasicNameValuePair("pid", String.valueOf(rootFolderId)));
                    // With no class item, an empty classId is sent. pid is rootFolderId as text,
                    // so "0" means a top-level folder.
                    params.add(new BasicNameValuePair("classId", classItem == null ? "" : classItem.getClassId()));
                    params.add(new BasicNameValuePair("name", name));
                    result = new LoaderHelper().load(getApplicationContext(), CREATE_FOLDER_URL, params, null);
                } else {
                    result = new LoaderHelper().load(getApplicationContext(), ApiUrls.buildUpdateTopicFolderUrl(
                            folder.getFolder_uuid(), folder.getPid(), name, puid, group.getBbsid()));
                }
                // Both parse and errorOf run here, off the UI thread. The error is only worked out
                // when parsing gives no folder.
                final TopicFolder saved = parse(result, name);
                final String error = saved == null ? errorOf(result) : null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSaved(saved, error);
                    }
                });
            }
        }).start();
    }

    /**
     * The saved folder when the server answered result 1: its "data" object for a new folder
     * (the name typed when it sends none), the edited folder with its new name for a rename.
     */
    TopicFolder parse(Result result, String name) {
        try {
            // Any failure, such as raw data that is not JSON or is missing, gives null, the same
            // as a result other than 1.
            JSONObject json = new JSONObject(result.getRawData());
            if (json.optInt("result") != 1) {
                return null;
            }
            // For a rename, the folder object from the extras is changed in place and returned
            // with the new name.
            TopicFolder saved = folder;
            JSONObject data = json.optJSONObject("data");
            if (isCreate) {
                // A created folder takes the server's data, or an empty TopicFolder when data is
                // absent. Its pid is set to the parent the request sent. The name is then always
                // the typed one, overwriting any name in data.
                saved = data == null ? new TopicFolder()
                        : GsonProvider.getGson().fromJson(data.toString(), TopicFolder.class);
                saved.setPid(rootFolderId);
            }
            saved.setName(name);
            return saved;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The reason to show for a failed answer: the server's errorMsg (or msg), else the
     * request's message.
     */
    static String errorOf(Result result) {
        try {
            JSONObject json = new JSONObject(result.getRawData());
            String message = json.optString("errorMsg");
            // Example: {"result":0,"msg":"x"} has no errorMsg, so "x" is returned. With neither
            // key present the result is empty, and onSaved falls back to its default failure text.
            return TextUtils.isEmpty(message) ? json.optString("msg") : message;
        } catch (Exception e) {
            // When the body is not JSON, the request's own message is used, or an empty string
            // when it has none.
            return TextUtils.isEmpty(result.getMessage()) ? "" : result.getMessage();
        }
    }

    private void onSaved(TopicFolder saved, String error) {
        // The answer can arrive after the screen was closed; in that case it is dropped.
        if (isFinishing()) {
            return;
        }
        saveButton.setEnabled(true);
        if (saved != null) {
            Intent data = new Intent();
            // "folderType" 1 is sent for both create and rename.
            data.putExtra("folderType", 1);
            data.putExtra("topicFolder", saved);
            setResult(RESULT_OK, data);
            finish();
        } else {
            Toast.makeText(this, TextUtils.isEmpty(error) ? getString(R.string.topic_folder_save_failed) : error,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
