/*
 * Lets a teacher tick several items of a folder and then delete them or move them into one folder.
 * The list is built once from the resourceList extra, and selected() reads the ticked rows back by
 * position, so rows and resources must stay in the same order. Move first asks CourseMoveHelper
 * for a target folder and then calls submit with it; delete calls submit with null. submit sends
 * one request per item on a background thread, stops at the first refused item, and either
 * finishes with RESULT_OK or shows that item's message.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits several data items of a course folder at once: the "resourceList" rows of the course
 * "courseId" are ticked, then deleted or moved to a folder picked with CourseMoveHelper. Each item
 * goes to the server in turn; the page ends with RESULT_OK when all were accepted.
 */
public class TeacherBatchEditDataActivity extends KeyboardAwareActivity {

    private String courseId;
    private String courseName;
    /**
     * Rows in the same order as the adapter's names; never null after onCreate.
     */
    private List<Resource> resources;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = getIntent().getStringExtra("courseId");
        courseName = getIntent().getStringExtra("courseName");
        resources = getIntent().getParcelableArrayListExtra("resourceList");
        // A missing extra gives an empty list, so the page shows no rows and resources.size()
        // stays safe to call.
        if (resources == null) {
            resources = new ArrayList<>();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setText(getIntent().getStringExtra("currentFolderName"));
        root.addView(titleView);

        listView = new ListView(this);
        // Multiple-choice mode keeps a checked state per row, which selected() reads.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<String> names = new ArrayList<>();
        for (Resource resource : resources) {
            names.add(nameOf(resource));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout toolbar = new LinearLayout(this);
        TextView moveView = new TextView(this);
        moveView.setText(R.string.common_move);
        moveView.setPadding(padding, padding, padding, padding);
        moveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFolderAndMove();
            }
        });
        TextView deleteView = new TextView(this);
        deleteView.setText(R.string.common_delete);
        deleteView.setPadding(padding, padding, padding, padding);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(null);
            }
        });
        // Zero width and weight 1 each split the bar into two equal halves.
        toolbar.addView(moveView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        toolbar.addView(deleteView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(toolbar);
        setContentView(root);
    }

    /**
     * Shows a folder's name when parseContent returns a FolderInfo, and the data name for anything
     * else.
     */
    private static String nameOf(Resource resource) {
        Object contents = ResourceUtils2.parseContent(resource);
        if (contents instanceof FolderInfo) {
            return ((FolderInfo) contents).getFolderName();
        }
        return resource.getDataName();
    }

    /**
     * Returns the ticked resources in list order by position, e.g. with rows 0 and 2 checked it
     * returns resources 0 and 2.
     */
    private List<Resource> selected() {
        List<Resource> result = new ArrayList<>();
        for (int i = 0; i < resources.size(); i++) {
            if (listView.isItemChecked(i)) {
                result.add(resources.get(i));
            }
        }
        return result;
    }

    private void chooseFolderAndMove() {
        if (selected().isEmpty()) {
            return;
        }
        CourseMoveHelper.startMoveCourse(this, courseId, courseName, new CourseMoveHelper.ResourceCallback() {
            @Override
            public void onResult(Resource folder) {
                // A null folder, or a page that is already closing, ends the flow without any
                // request.
                if (folder != null && !isFinishing()) {
                    submit(folder);
                }
            }
        });
    }

    /**
     * Deletes the ticked items (folder null) or moves them into folder, one request per item.
     */
    private void submit(final Resource folder) {
        // The selection is taken here on the main thread, so taps made during the upload do not
        // change the batch.
        final List<Resource> items = selected();
        if (items.isEmpty()) {
            return;
        }
        final Context context = getApplicationContext();
        // -1 means no target and is never sent, since the move URL is built only when folder is
        // non-null.
        final long folderId = folder == null ? -1 : ResourceUtils2.toFolderInfo(folder).getCfid();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Items go in list order. Items before a refused one stay deleted or moved, and
                // the ones after it are not sent.
                for (Resource item : items) {
                    String url = folder == null ? FanyaUrls.deleteDataUrl(courseId, item.getDataId())
                            : FanyaUrls.moveDataUrl(item.getDataId(), folderId);
                    Result result = new LoaderHelper().load(context, url);
                    DataParser.parseResultStatus(context, result);
                    if (result.getStatus() != 1) {
                        // Returns the first refused item's message; an empty string still counts
                        // as an error, because only null means every item succeeded.
                        return result.getMessage() == null ? "" : result.getMessage();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String error) {
                if (isFinishing()) {
                    return;
                }
                if (error == null) {
                    // Reached only when every item was accepted.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils2.showText(TeacherBatchEditDataActivity.this, error);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
