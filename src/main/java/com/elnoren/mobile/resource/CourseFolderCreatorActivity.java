/*
 * A single-field form for naming a course folder. onCreate reads the operation, key and id from
 * the intent and prefills the old name for a rename. save trims the name, builds the request
 * fields and sends either the rename or the create call. onSaved handles both the server's answer
 * and a network failure through a common Result. The save button is disabled while a request is in
 * flight so the same folder is not submitted twice.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.library.network.NetworkManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ServerUrls;
import com.elnoren.mobile.study.api.CourseApi;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Creates a folder of my courses (extra "operation" 0) or renames one (operation 1, with extras
 * "folderKey", "folderId" and "folderName"), through the mycourse createCataLog / cataLogReName
 * requests. On success the screen ends with RESULT_OK and hands back "folderKey" and "folderName".
 */
public class CourseFolderCreatorActivity extends Activity {

    public static final int OPERATION_CREATE = 0;
    public static final int OPERATION_RENAME = 1;

    /**
     * The length filter on the field caps names at 16 characters as they are typed or pasted, so
     * save never sees a longer one.
     */
    private static final int MAX_NAME_LENGTH = 16;

    private EditText nameView;
    private Button saveButton;
    private int operation;
    private String folderKey;
    private long folderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        operation = getIntent().getIntExtra("operation", OPERATION_CREATE);
        folderKey = getIntent().getStringExtra("folderKey");
        // -1 when no id was passed; only the rename request sends it.
        folderId = getIntent().getLongExtra("folderId", -1);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameView = new EditText(this);
        nameView.setHint(R.string.create_folder);
        nameView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NAME_LENGTH)});
        if (operation == OPERATION_RENAME) {
            nameView.setText(getIntent().getStringExtra("folderName"));
        }
        layout.addView(nameView);
        saveButton = new Button(this);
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
        // A name of only whitespace becomes empty after trim and is rejected with a hint toast, so
        // no request is sent.
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.showToast(this, getString(R.string.create_folder));
            return;
        }
        Map<String, String> fields = new HashMap<>();
        fields.put("catalogName", name);
        CourseApi api = NetworkManager.getInstance().getRetrofit(ServerUrls.learnUrl).create(CourseApi.class);
        Call<String> call;
        if (operation == OPERATION_RENAME) {
            // The id is sent as text; with no folderId extra it is "-1".
            fields.put("catalogId", "" + folderId);
            call = api.renameCatalog(fields);
        } else {
            call = api.createCatalog(fields);
        }
        saveButton.setEnabled(false);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Result result = new Result();
                // The raw body goes to the parser, which sets the status and message that onSaved
                // checks.
                result.setRawData(response.body());
                DataParser.parseResultStatus(getApplicationContext(), result);
                onSaved(result, name);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Result result = new Result();
                // A transport failure is turned into the same Result shape so that onSaved handles
                // both paths alike.
                DataParser.processError(getApplicationContext(), result, new Exception(t), null);
                onSaved(result, name);
            }
        });
    }

    private void onSaved(Result result, String name) {
        // The reply can arrive after the screen was closed, and the views are then left alone.
        if (isFinishing()) {
            return;
        }
        saveButton.setEnabled(true);
        if (result.getStatus() != 1) {
            ToastUtils2.showToast(this, result.getMessage());
            return;
        }
        Intent data = new Intent();
        // folderKey is returned unchanged from the intent (null when none was passed), together
        // with the new name, so the caller can update or add its entry.
        data.putExtra("folderKey", folderKey);
        data.putExtra("folderName", name);
        setResult(RESULT_OK, data);
        finish();
    }
}
