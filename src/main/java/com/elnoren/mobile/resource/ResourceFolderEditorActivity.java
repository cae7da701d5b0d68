/*
 * Builds a one-field form in code, works out on start which folder a new folder would go under,
 * and on OK either rewrites an existing folder's stored name or hands a fresh folder to
 * ResourceManager. The edit target and parentCfid are both fixed in onCreate and then read by
 * save, so save relies on onCreate having run first. Renaming writes straight to ResourceDao and
 * finishes at once. Creating finishes only when the collect call reports success, so a failure
 * leaves the form open for another try.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.ToastUtils2;

import java.util.List;

/**
 * Creates a folder in the account's resource library, inside the folder whose key the caller
 * names (extra "parentKey"; none or an unknown key means the root, cfid -1), or, given a folder resource
 * (extra "resFolder"), renames it. Names are at most 16 characters. A new folder is a resource of
 * catalogue 100000017 whose key is its cfid; ResourceManager saves it locally and uploads it.
 */
public class ResourceFolderEditorActivity extends Activity {

    public static final String EXTRA_PARENT_KEY = "parentKey";
    public static final String EXTRA_FOLDER = "resFolder";
    /**
     * Carries a Bundle whose ARG_PARENT_FOLDER entry may be a FolderInfo or a Resource;
     * resolveParentCfid checks it before it looks at EXTRA_PARENT_KEY.
     */
    public static final String EXTRA_ARGS = "args";
    public static final String ARG_PARENT_FOLDER = "parentFolder";

    private static final int MAX_NAME_LENGTH = 16;

    /** The cfid the library's root folder has. */
    private static final long ROOT_CFID = -1;

    private EditText nameView;
    /**
     * Non-null only when the intent carries EXTRA_FOLDER, as editFolder's does; its presence
     * switches save from creating to renaming.
     */
    private Resource editedFolder;
    /**
     * Set once in onCreate and only read when creating; renaming leaves the folder where it is.
     */
    private long parentCfid;

    /**
     * Opens the form in create mode; a null or empty key falls back to the root in
     * resolveParentCfid.
     */
    public static void start(Context context, String parentKey) {
        Intent intent = new Intent(context, ResourceFolderEditorActivity.class);
        intent.putExtra(EXTRA_PARENT_KEY, parentKey);
        context.startActivity(intent);
    }

    /** Renames the folder of the account's library whose key is given; an unknown key opens nothing. */
    public static void editFolder(Context context, String folderKey) {
        // Searches catalogue CATA_17 resources under the library root; the match is sent as a
        // Parcelable so onCreate can read it back with getParcelableExtra.
        Resource folder = ResourceManager.getInstance().findInRoot(ResourceCata.CATA_17, folderKey);
        if (folder == null) {
            return;
        }
        Intent intent = new Intent(context, ResourceFolderEditorActivity.class);
        intent.putExtra(EXTRA_FOLDER, (Parcelable) folder);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editedFolder = getIntent().getParcelableExtra(EXTRA_FOLDER);
        parentCfid = resolveParentCfid();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameView = new EditText(this);
        nameView.setHint(R.string.create_folder);
        // Input past 16 characters is cut and a toast is shown; see NameLengthFilter.
        nameView.setFilters(new InputFilter[]{new NameLengthFilter(this, MAX_NAME_LENGTH)});
        // In rename mode the field starts with the current name; a folder whose content does not
        // parse to a FolderInfo starts with an empty field.
        if (editedFolder != null) {
            FolderInfo folderInfo = ResourceUtils2.getFolderInfo(editedFolder);
            if (folderInfo != null) {
                nameView.setText(folderInfo.getFolderName());
            }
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

    /** The cfid of the parent folder: from "args"/"parentFolder", else "parentKey", else the root. */
    private long resolveParentCfid() {
        Bundle args = getIntent().getBundleExtra(EXTRA_ARGS);
        // The folder shelf hands its folder over as a FolderInfo.
        if (args != null && args.getParcelable(ARG_PARENT_FOLDER) instanceof FolderInfo) {
            return ((FolderInfo) args.getParcelable(ARG_PARENT_FOLDER)).getCfid();
        }
        // Any other entry under that name is read as a Resource.
        Resource parent = args != null ? (Resource) args.getParcelable(ARG_PARENT_FOLDER) : null;
        if (parent == null) {
            String parentKey = getIntent().getStringExtra(EXTRA_PARENT_KEY);
            Resource root = ResourceManager.getInstance().getRootResource();
            // The key lookup needs both a non-empty key and a loaded root; missing either one
            // leaves parent null, which means the root.
            parent = TextUtils.isEmpty(parentKey) || root == null ? null
                    : ResourceManager.findResource(root, ResourceCata.CATA_17, parentKey);
        }
        // Only a CATA_17 resource counts as a folder; anything else, and a folder whose content
        // does not parse, falls back to ROOT_CFID (-1).
        if (parent == null || !ResourceCata.CATA_17.equals(parent.getCataid())) {
            return ROOT_CFID;
        }
        FolderInfo folderInfo = ResourceUtils2.getFolderInfo(parent);
        return folderInfo != null ? folderInfo.getCfid() : ROOT_CFID;
    }

    private void save() {
        String name = nameView.getText().toString().trim();
        // The name was trimmed, so one made only of spaces counts as empty and the hint text is
        // toasted instead of saving.
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.showToast(this, getString(R.string.create_folder));
            return;
        }
        // Only the create branch uses the account, to stamp the owner's uid; with no signed-in
        // account the uid is left unset.
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (editedFolder != null) {
            rename(editedFolder, name);
            finish();
            return;
        }
        FolderInfo folderInfo = new FolderInfo();
        // The current time in milliseconds becomes the new folder's cfid.
        folderInfo.setCfid(System.currentTimeMillis());
        folderInfo.setFolderName(name);
        if (account != null) {
            folderInfo.setUid(account.getUid());
        }
        Resource folder = ResourceUtils2.toResource(folderInfo);
        // The folder is saved and uploaded under parentCfid; the activity stays open until
        // onSuccess closes it.
        ResourceManager.getInstance().collectIntoFolder(this, folder, parentCfid, new ResourceManager.CollectCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Context appContext, List<Resource> items, boolean succeed, String msg) {
                finish();
            }

            @Override
            public void onFailure(Context appContext, List<Resource> items, boolean succeed, String msg) {
            }
        });
    }

    /** Writes the new name into the folder's stored content and tells the library screens. */
    private void rename(Resource folder, String name) {
        FolderInfo folderInfo = ResourceUtils2.getFolderInfo(folder);
        if (folderInfo == null) {
            return;
        }
        folderInfo.setFolderName(name);
        // toResource serializes the updated FolderInfo; only its content text is copied back, so
        // the folder keeps its own id, key and other fields.
        Resource renamed = ResourceUtils2.toResource(folderInfo);
        folder.setContent(renamed.getContent());
        // Both the JSON text and the parsed object are updated, so a later read of either one sees
        // the new name.
        folder.setContents(folderInfo);
        // The stored row is updated before notifyDataChanged, so the notification only comes after
        // the new name has been saved.
        ResourceDao.getInstance(this).updateContent(folder);
        ResourceManager.getInstance().notifyDataChanged(this);
    }

    /**
     * A LengthFilter that also shows a toast when it cuts input; it keeps the activity for use as
     * the toast's context.
     */
    static class NameLengthFilter extends InputFilter.LengthFilter {
        final ResourceFolderEditorActivity activity;

        NameLengthFilter(ResourceFolderEditorActivity resourceFolderEditorActivity, int max) {
            super(max);
            this.activity = resourceFolderEditorActivity;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // LengthFilter returns null when the edit fits unchanged, the part that still fits
            // when it had to cut, and an empty string when nothing fits.
            CharSequence filter = super.filter(source, start, end, dest, dstart, dend);
            if (filter == null) {
                return null;
            }
            // 输入被截断时提示长度上限
            if (!TextUtils.equals(filter, source)) {
                ToastUtils2.showToast(this.activity, "最多输入16个字哦");
            }
            return filter;
        }
    }
}
