package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.dao.SubjectResourceDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * The name form for a folder of the subject shelf (FolderFragment). "operation" 0 creates a folder
 * inside the folder whose cfid is "parentFolderId": as the library's folder creator uploads its
 * folder, it is posted to the server (collectResource: uid, cataid, key, cfid, content); once the
 * server keeps it, it is stored in the local subject table and the cached subject tree is rebuilt
 * (a refused post leaves the form open). "operation" 1 renames the folder "folderKey" / "folderId"
 * shown with "folderName"; the result hands "folderKey" and the new "folderName" back, and the
 * caller writes them into its list, its tree and the table. Either way the form closes with
 * RESULT_OK.
 */
public class SubjectFolderCreatorActivity extends Activity {

    public static final String EXTRA_FOLDER_KEY = "folderKey";
    public static final String EXTRA_FOLDER_ID = "folderId";
    public static final String EXTRA_FOLDER_NAME = "folderName";
    public static final String EXTRA_PARENT_FOLDER_ID = "parentFolderId";
    public static final String EXTRA_OPERATION = "operation";

    public static final int OPERATION_CREATE = 0;
    public static final int OPERATION_EDIT = 1;

    private static final int MAX_NAME_LENGTH = 16;

    private EditText nameView;
    private boolean creating;

    public static void startForCreate(Activity activity, long parentFolderId, int requestCode) {
        Intent intent = new Intent(activity, SubjectFolderCreatorActivity.class);
        intent.putExtra(EXTRA_PARENT_FOLDER_ID, parentFolderId);
        intent.putExtra(EXTRA_OPERATION, OPERATION_CREATE);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameView = new EditText(this);
        nameView.setHint(R.string.create_folder);
        nameView.setSingleLine(true);
        nameView.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(MAX_NAME_LENGTH)});
        String folderName = getIntent().getStringExtra(EXTRA_FOLDER_NAME);
        if (folderName != null) {
            nameView.setText(folderName);
        }
        layout.addView(nameView);
        Button saveButton = new Button(this);
        saveButton.setText(android.R.string.ok);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(saveButton);
        setContentView(layout);
    }

    private void save() {
        final String name = nameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.showToast(this, getString(R.string.create_folder));
            return;
        }
        Intent data = new Intent();
        if (getIntent().getIntExtra(EXTRA_OPERATION, OPERATION_CREATE) == OPERATION_EDIT) {
            data.putExtra(EXTRA_FOLDER_KEY, getIntent().getStringExtra(EXTRA_FOLDER_KEY));
            data.putExtra(EXTRA_FOLDER_ID, getIntent().getLongExtra(EXTRA_FOLDER_ID, 0));
            data.putExtra(EXTRA_FOLDER_NAME, name);
        } else {
            if (creating) {
                return;
            }
            creating = true;
            final Account account = AccountManager.getInstance().getCurrentAccount();
            FolderInfo folderInfo = new FolderInfo();
            folderInfo.setCfid(System.currentTimeMillis());
            folderInfo.setFolderName(name);
            folderInfo.setUid(account.getUid());
            final Resource folder = ResourceUtils2.toResource(folderInfo);
            // A resource's cfid is the folder it lies in.
            folder.setCfid(getIntent().getLongExtra(EXTRA_PARENT_FOLDER_ID, -1L));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean kept = upload(account.getUid(), folder);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onCreated(kept, folder, name);
                        }
                    });
                }
            }).start();
            return;
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /** Posts the folder to the server as ResourceManager.collectIntoFolder does; true when the server keeps it. */
    private static boolean upload(String uid, Resource folder) {
        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("uid", new StringBody(uid, Charset.forName("UTF-8")));
            entity.addPart("cataid", new StringBody(folder.getCataid(), Charset.forName("UTF-8")));
            entity.addPart("key", new StringBody(folder.getKey(), Charset.forName("UTF-8")));
            entity.addPart("cfid", new StringBody("" + folder.getCfid(), Charset.forName("UTF-8")));
            entity.addPart("content", new StringBody(folder.getContent(), Charset.forName("UTF-8")));
            String reply = NetworkUtils.postMultipart(ApiUrls.getCollectResourceUrl(), entity);
            return !StringUtils.isEmpty(reply) && new JSONObject(reply).optInt("result") == 1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void onCreated(boolean kept, Resource folder, String name) {
        if (isFinishing()) {
            return;
        }
        if (!kept) {
            creating = false;
            ToastUtils2.showToast(this, getString(R.string.create_folder));
            return;
        }
        SubjectResourceDao.getInstance(this).insertResource(folder);
        ResourceManager2.getInstance().refreshFromLocal(this, true);
        Intent data = new Intent();
        data.putExtra(EXTRA_FOLDER_KEY, folder.getKey());
        data.putExtra(EXTRA_FOLDER_NAME, name);
        setResult(RESULT_OK, data);
        finish();
    }
}
