/*
 * Creates a courseware folder or renames one, by the "mode" extra, on a screen built in code from
 * a name field and an OK button. save() builds a CourseApi whose parser reads each body into a
 * CreatePptFolderResponse. It then observes either the rename call or the create call.
 * FolderObserver waits for a final response and either returns the folder and finishes, or shows
 * the server's error.
 */
package com.elnoren.mobile.fanya.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.model.CreatePptFolderResponse;
import com.elnoren.mobile.study.api.CourseApi;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.ToastUtils2;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Creates ("mode" 0) a courseware folder inside "folder" of "course", or renames ("mode" 1) the
 * "editItem" folder. The saved folder goes back under "folder" with RESULT_OK.
 */
public class CreatePptFolderActivity extends KeyboardAwareActivity {

    public static final int MODE_CREATE = 0;
    public static final int MODE_EDIT = 1;

    private int mode;
    private Course course;
    private ClassPPT parentFolder;
    private ClassPPT editItem;
    private EditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra means create mode.
        mode = intent.getIntExtra("mode", MODE_CREATE);
        course = intent.getParcelableExtra("course");
        parentFolder = intent.getParcelableExtra("folder");
        editItem = intent.getParcelableExtra("editItem");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameInput = new EditText(this);
        nameInput.setSingleLine(true);
        // The field is filled in only when there is an item to rename.
        if (mode == MODE_EDIT && editItem != null) {
            nameInput.setText(editItem.getTitle());
        }
        Button saveButton = new Button(this);
        saveButton.setText(android.R.string.ok);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(nameInput);
        root.addView(saveButton);
        setContentView(root);
    }

    private void save() {
        String name = nameInput.getText().toString().trim();
        // An empty name is ignored without a message.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Without a parent folder extra, the id "0" is sent; otherwise the parent's aid, as in 12
        // giving "12".
        String parentId = parentFolder == null ? "0" : parentFolder.getAid() + "";
        // The parser turns the body into CreatePptFolderResponse through Gson, so ApiResponse.data
        // has that type.
        CourseApi api = NetworkManager.getInstance().setParser(new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody responseBody) throws IOException {
                return GsonProvider.getGson().fromJson(responseBody.string(), CreatePptFolderResponse.class);
            }
        }).setBaseUrl("https://api.example/").create(CourseApi.class);
        // Rename needs both the mode and the item; edit mode without an item falls through to
        // create. A missing course sends an empty course id.
        if (mode == MODE_EDIT && editItem != null) {
            api.updatePptFolderStatus(editItem.getAid() + "", editItem.getShareType(), parentId, name)
                    .observe(this, new FolderObserver());
        } else {
            api.createPptFolder(course == null ? "" : course.id, name, 0, parentId)
                    .observe(this, new FolderObserver());
        }
    }

    private class FolderObserver implements Observer<ApiResponse<CreatePptFolderResponse>> {
        @Override
        public void onChanged(@Nullable ApiResponse<CreatePptFolderResponse> response) {
            // The LiveData reports loading first, so only a final, non-null response is handled.
            if (response == null || response.isLoading()) {
                return;
            }
            // Success needs three things: the call succeeded, a body was parsed, and that body's
            // result is 1.
            if (response.isSuccess() && response.data != null && response.data.getResult() == 1) {
                ClassPPT folder = response.data.getData();
                // If a rename reply carries no folder, the edited item is returned with the new
                // title. A create reply without one returns a null folder.
                if (folder == null && editItem != null) {
                    folder = editItem;
                    folder.setTitle(nameInput.getText().toString().trim());
                }
                Intent data = new Intent();
                data.putExtra("folder", folder);
                setResult(RESULT_OK, data);
                finish();
            } else if (response.data != null) {
                ToastUtils2.showText(CreatePptFolderActivity.this, response.data.getErrorMsg());
            }
        }
    }
}
