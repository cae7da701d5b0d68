/*
 * Builds its form in code, with a name field, a visibility box shown only for folders, and a
 * "done" text that calls save(). save() checks the name, URL-encodes it and asks FanyaUrls for a
 * rename or mkdir address. It then runs that address through a DataLoader whose background step
 * parses the status. onLoadFinished drops the loader and either closes the page or shows the
 * server's message.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import java.net.URLEncoder;

/**
 * Names a course data item: with "isRename" it renames the item "dataId" (a folder keeps its
 * "isOpen" state, which the box may change), otherwise it creates a folder under "rootId" of the
 * course "courseId". The page ends with RESULT_OK once the server accepts the name.
 */
public class TeacherDataFolderActivity extends KeyboardAwareActivity {

    private static final int LOADER_SAVE = 1;

    private boolean rename;
    private boolean folder;
    private EditText nameView;
    private CheckBox openView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rename = getIntent().getBooleanExtra("isRename", false);
        // A missing "isFolder" extra counts as a folder, so the visibility box appears unless the
        // caller passes false.
        folder = getIntent().getBooleanExtra("isFolder", true);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 12 dp to pixels for the padding; at a density of 2.0 that is 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        nameView = new EditText(this);
        nameView.setSingleLine(true);
        nameView.setText(getIntent().getStringExtra("name"));
        root.addView(nameView);
        if (folder) {
            openView = new CheckBox(this);
            openView.setText("学生可见");
            // The box is checked unless "isOpen" is exactly "0", so a missing extra (null) also
            // shows it checked.
            openView.setChecked(!"0".equals(getIntent().getStringExtra("isOpen")));
            root.addView(openView);
        }
        TextView saveView = new TextView(this);
        saveView.setText(R.string.done);
        saveView.setPadding(0, padding, 0, padding);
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
        // Trimming first means a name of only spaces counts as empty and is refused.
        String name = nameView.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            ToastUtils2.showText(this, "请输入名称");
            return;
        }
        // isOpen is "" when no box was built (not a folder), otherwise "1" for checked and "0" for
        // unchecked.
        String isOpen = openView == null ? "" : (openView.isChecked() ? "1" : "0");
        String url;
        try {
            String encodedName = URLEncoder.encode(name, "utf-8");
            if (rename) {
                url = FanyaUrls.renameDataUrl(getIntent().getStringExtra("dataId"), encodedName, isOpen, folder);
            } else {
                String courseName = getIntent().getStringExtra("courseName");
                url = FanyaUrls.mkdirUrl(getIntent().getStringExtra("courseId"), encodedName,
                        URLEncoder.encode(courseName == null ? "" : courseName, "utf-8"),
                        getIntent().getStringExtra("rootId"), isOpen);
            }
        } catch (Exception e) {
            // If encoding fails, nothing is sent and the user sees no message.
            e.printStackTrace();
            return;
        }
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        // restartLoader rather than initLoader, so a tap after a failed save sends a new request
        // built from the current name instead of getting the earlier result back.
        getSupportLoaderManager().restartLoader(LOADER_SAVE, args, loaderCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<Result> loaderCallbacks = new LoaderManager.LoaderCallbacks<Result>() {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(TeacherDataFolderActivity.this, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int loaderId, Result result) {
                    // Runs on the loader's background thread and fills in the result's status and
                    // message before onLoadFinished reads them.
                    DataParser.parseResultStatus(context, result);
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroying the loader as soon as it delivers keeps an old result from being
            // delivered again to this page.
            getSupportLoaderManager().destroyLoader(loader.getId());
            // A page already closing gets no toast or result.
            if (isFinishing()) {
                return;
            }
            // Status 1 is the only success; any other status shows the server's message and leaves
            // the form open for another try.
            if (result.getStatus() == 1) {
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtils2.showText(TeacherDataFolderActivity.this, result.getMessage());
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    };
}
