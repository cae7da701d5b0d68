package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.dao.SubjectResourceDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.ToastUtils2;

/**
 * The name form for a folder of the subject shelf (FolderFragment). "operation" 0 creates a folder
 * inside the folder whose cfid is "parentFolderId": it is stored in the local subject table and
 * the cached subject tree is rebuilt. "operation" 1 renames the folder "folderKey" / "folderId"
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
        String name = nameView.getText().toString().trim();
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
            Account account = AccountManager.getInstance().getCurrentAccount();
            FolderInfo folderInfo = new FolderInfo();
            folderInfo.setCfid(System.currentTimeMillis());
            folderInfo.setFolderName(name);
            folderInfo.setUid(account.getUid());
            Resource folder = ResourceUtils2.toResource(folderInfo);
            // A resource's cfid is the folder it lies in.
            folder.setCfid(getIntent().getLongExtra(EXTRA_PARENT_FOLDER_ID, -1L));
            SubjectResourceDao.getInstance(this).insertResource(folder);
            ResourceManager2.getInstance().refreshFromLocal(this, true);
            data.putExtra(EXTRA_FOLDER_KEY, folder.getKey());
            data.putExtra(EXTRA_FOLDER_NAME, name);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
