/*
 * Lets the user type a folder name and save it to the group service, either creating a new folder
 * or renaming the folder passed in. onCreate reads the args bundle, settles the option and builds
 * the name field and save button in code. The button checks the name and calls save, which posts
 * form fields on a worker thread, turns the answer into a Group with parse and hands it to onSaved
 * on the UI thread. The option and folder fields are set once in onCreate and then read by the
 * worker thread and parse.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.group.Group;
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
 * Creates a folder of the group list ("args" bundle: "option" "create") or renames the "folder"
 * of the bundle ("option" "edit"). On success it answers RESULT_OK with a "result" bundle holding
 * the "option" and the saved "folder".
 */
public class GroupFolderEditorActivity extends KeyboardAwareActivity {

    /**
     * Values of the "option" key in both the args and the result bundle; createIntent picks one
     * from whether a folder is given.
     */
    public static final String OPTION_CREATE = "create";
    public static final String OPTION_EDIT = "edit";

    /** The group service's endpoints (form POST: puid, name; the rename also folderId). */
    static final String CREATE_FOLDER_URL = "http://group.example/apis/group/createCircleFolder";
    static final String RENAME_FOLDER_URL = "http://group.example/apis/group/renameCircleFolder";

    /**
     * Edit only when the bundle says edit and also carries a folder, so later code may call folder
     * methods whenever option is edit.
     */
    private String option;
    private Group folder;
    private EditText nameEdit;
    private Button saveButton;

    /**
     * A null folder creates a new one; a folder is renamed.
     */
    public static Intent createIntent(Context context, Group folder) {
        Bundle args = new Bundle();
        // The folder is stored even when null, so onCreate reads back null and takes the create
        // path.
        args.putString("option", folder == null ? OPTION_CREATE : OPTION_EDIT);
        args.putParcelable("folder", folder);
        Intent intent = new Intent(context, GroupFolderEditorActivity.class);
        intent.putExtra("args", args);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        // A missing bundle becomes an empty one: getParcelable then yields null and the screen
        // opens in create mode.
        if (args == null) {
            args = new Bundle();
        }
        folder = args.getParcelable("folder");
        // For example, option "edit" with no folder gives create, and so does any other or missing
        // option.
        option = OPTION_EDIT.equals(args.getString("option")) && folder != null ? OPTION_EDIT : OPTION_CREATE;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(this);
        nameEdit.setId(R.id.etName);
        nameEdit.setHint(R.string.menu_group_list_new_folder);
        if (OPTION_EDIT.equals(option)) {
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
                // Trimmed, so a name of only spaces counts as empty and shows the hint text as a
                // toast instead of saving.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(GroupFolderEditorActivity.this, R.string.menu_group_list_new_folder, Toast.LENGTH_SHORT).show();
                    return;
                }
                hideKeyboard();
                save(name);
            }
        });
    }

    private void save(final String name) {
        // Stays disabled until onSaved runs, so repeated taps cannot send a second request while
        // one is under way.
        saveButton.setEnabled(false);
        final String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("puid", puid));
                params.add(new BasicNameValuePair("name", name));
                // A create sends puid and name; a rename adds folderId and switches to the rename
                // endpoint.
                String url = CREATE_FOLDER_URL;
                if (OPTION_EDIT.equals(option)) {
                    params.add(new BasicNameValuePair("folderId", folder.getId()));
                    url = RENAME_FOLDER_URL;
                }
                // The blocking load, the parse and the error lookup all run on this worker thread;
                // only the UI update is posted back.
                Result result = new LoaderHelper().load(getApplicationContext(), url, params, null);
                final Group saved = parse(result, name);
                final String error = saved == null ? GroupEditActivity.errorOf(result) : null;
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
     * (marked a folder, with the name typed), the edited folder with its new name for a rename.
     */
    Group parse(Result result, String name) {
        // Any failure here, such as raw data that is not JSON, is caught and returns null, which
        // onSaved treats as a failed save.
        try {
            JSONObject json = new JSONObject(result.getRawData());
            // optInt gives 0 when "result" is missing, so only an explicit 1 counts as success.
            if (json.optInt("result") != 1) {
                return null;
            }
            Group saved = folder;
            if (OPTION_CREATE.equals(option)) {
                JSONObject data = json.optJSONObject("data");
                // With no "data" object a bare Group is used, still marked a folder and named
                // below, so the caller always gets a folder on success.
                saved = data == null ? new Group() : GsonProvider.getGson().fromJson(data.toString(), Group.class);
                saved.setIsFolder(1);
            }
            // The typed name is used in both modes rather than any name from the server; for a
            // rename this changes the folder object itself.
            saved.setName(name);
            return saved;
        } catch (Exception e) {
            return null;
        }
    }

    private void onSaved(Group saved, String error) {
        // The answer can arrive after the screen was left, and then no UI work is done.
        if (isFinishing()) {
            return;
        }
        // Re-enabled on both paths so the user can retry after a failure.
        saveButton.setEnabled(true);
        if (saved != null) {
            Bundle result = new Bundle();
            result.putString("option", option);
            result.putParcelable("folder", saved);
            Intent data = new Intent();
            data.putExtra("result", result);
            setResult(RESULT_OK, data);
            finish();
        } else {
            // Falls back to the generic failure text when errorOf gave null or empty.
            Toast.makeText(this, TextUtils.isEmpty(error) ? getString(R.string.topic_folder_save_failed) : error,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
