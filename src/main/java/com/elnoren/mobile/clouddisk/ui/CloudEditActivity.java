/*
 * Creates a named folder or renames a file through the cloud disk API, then closes with the
 * changed item as the result. onCreate fixes the mode, target disk and token once from the intent.
 * save trims the name and passes it to createFolder or rename. Each of these builds its own API
 * client with a matching response parser and watches the returned LiveData for the final answer. A
 * failure from either call goes to failed, which enables the button again so the user can retry.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.clouddisk.CloudSelection;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Creates a folder in "folder" ("mode" 0) or renames "editItem" ("mode" 1), on the personal disk (inside a
 * share when the folder carries share info) or on the unit disk ("yunPanType"). A new folder comes back as
 * the result's "editItem"; a renamed file is posted as a {@link CloudSelection} so open lists rename it.
 */
public class CloudEditActivity extends KeyboardAwareActivity {

    public static final int MODE_CREATE = 0;
    public static final int MODE_RENAME = 1;

    private static final String CLOUD_BASE_URL = "https://pan.cloud.example/";

    private CloudDiskFile1 folder;
    private CloudDiskFile1 editItem;
    private String token;
    private int mode;
    private boolean unitCloud;
    private EditText nameView;
    private Button saveView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        folder = intent.getParcelableExtra("folder");
        editItem = intent.getParcelableExtra("editItem");
        token = intent.getStringExtra("token");
        // An explicit "mode" wins. Otherwise the presence of "editItem" decides: an item alone
        // gives rename, and a folder alone gives create.
        mode = intent.getIntExtra("mode", editItem == null ? MODE_CREATE : MODE_RENAME);
        // Any cloud type other than personal counts as the unit disk; a missing extra means
        // personal.
        unitCloud = intent.getIntExtra(CloudFragment.EXTRA_YUN_PAN_TYPE,
                CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal()) != CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameView = new EditText(this);
        nameView.setSingleLine(true);
        if (mode == MODE_RENAME && editItem != null) {
            nameView.setText(editItem.getName());
        }
        root.addView(nameView);
        saveView = new Button(this);
        saveView.setText(R.string.ok);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(saveView);
        setContentView(root);
    }

    private void save() {
        String name = nameView.getText().toString().trim();
        // A blank or all-space name is ignored silently, and the button stays enabled.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Disabled until the call ends so repeated taps don't send duplicate requests; success
        // closes the screen, and failure enables the button again.
        saveView.setEnabled(false);
        // Rename also needs an item; in rename mode without "editItem", the name creates a folder
        // instead.
        if (mode == MODE_RENAME && editItem != null) {
            rename(name);
        } else {
            createFolder(name);
        }
    }

    private String puid() {
        return AccountManager.getInstance().getCurrentAccount().getPuid();
    }

    private String shareId(CloudDiskFile1 file) {
        return file != null && file.getShareInfo() != null ? file.getShareInfo().getShareid() : null;
    }

    private void createFolder(final String name) {
        // The parent id is the folder's resid when it has one. With no folder or no resid, the
        // root is addressed as "0" on the unit disk and as an empty string on the personal disk.
        String parentId = folder == null || folder.getResid() == null ? (unitCloud ? "0" : "") : folder.getResid();
        // The parser is set on the shared network manager before create, so this client turns
        // replies into the new folder through parseFolder.
        CloudDiskApi api = NetworkManager.getInstance()
                .setResponseParser(new ResponseBodyParser<CloudDiskFile1>() {
                    @Override
                    public CloudDiskFile1 parse(ResponseBody responseBody) throws IOException {
                        return parseFolder(responseBody.string());
                    }
                })
                .setBaseUrl(CLOUD_BASE_URL)
                .create(CloudDiskApi.class);
        // The unit disk call takes no share id; the personal call passes the folder's share id, or
        // null outside a share.
        LiveData<ApiResponse<CloudDiskFile1>> call = unitCloud
                ? api.createSarepanFolder(puid(), parentId, name, token)
                : api.createFolder(puid(), parentId, name, shareId(folder), token);
        // With this activity as the owner, updates stop once it is destroyed; loading states are
        // skipped, so only the final answer acts.
        call.observe(this, new Observer<ApiResponse<CloudDiskFile1>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<CloudDiskFile1> response) {
                if (response == null || response.isLoading()) {
                    return;
                }
                if (response.isSuccess() && response.data != null) {
                    Intent data = new Intent();
                    data.putExtra("editItem", response.data);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    failed(response.error != null ? response.error.getMessage() : null);
                }
            }
        });
    }

    private void rename(final String name) {
        CloudDiskApi api = NetworkManager.getInstance()
                .setResponseParser(new ResponseBodyParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody responseBody) throws IOException {
                        return GsonProvider.getGson().fromJson(responseBody.string(), CloudBaseResponse.class);
                    }
                })
                .setBaseUrl(CLOUD_BASE_URL)
                .create(CloudDiskApi.class);
        // Same split as folder creation, but the share id comes from the item being renamed, not
        // from the folder.
        LiveData<ApiResponse<CloudBaseResponse>> call = unitCloud
                ? api.renameSarepan(puid(), editItem.getResid(), name, token)
                : api.rename(puid(), editItem.getResid(), name, shareId(editItem), token);
        call.observe(this, new Observer<ApiResponse<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<CloudBaseResponse> response) {
                if (response == null || response.isLoading()) {
                    return;
                }
                // The rename counts as done only when the reply parsed and its result flag is
                // true. The new name is then set on the local copy, which is posted and returned.
                if (response.isSuccess() && response.data != null && response.data.getResult()) {
                    editItem.setName(name);
                    EventBus.getDefault().post(new CloudSelection(editItem));
                    Intent data = new Intent();
                    data.putExtra("editItem", editItem);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // When a reply parsed, the server's own message is used; the transport error's
                    // message is used only when no reply parsed.
                    failed(response.data != null ? response.data.getMsg() : (response.error != null ? response.error.getMessage() : null));
                }
            }
        });
    }

    private void failed(String message) {
        saveView.setEnabled(true);
        // An empty or null message still enables the button again, but shows no toast.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * {"result":true,"data":{the new folder}}; a refusal throws the server's message ("msg"), which the call hands
     * on as its error, as the rename shows its refusal's message; an unreadable answer is a failure (null).
     */
    private CloudDiskFile1 parseFolder(String json) throws IOException {
        try {
            JSONObject object = new JSONObject(json);
            JSONObject data = object.optJSONObject("data");
            // A true result without a "data" object is also treated as a refusal. With no "msg"
            // the message is empty, so failed shows no toast.
            if (!object.optBoolean("result") || data == null) {
                throw new IOException(object.optString("msg"));
            }
            return GsonProvider.getGson().fromJson(data.toString(), CloudDiskFile1.class);
        } catch (JSONException e) {
            return null;
        }
    }
}
