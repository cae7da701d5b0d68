/*
 * Reads a list of files from the intent, as image paths in mode 1 and File objects otherwise. It
 * shows one row per file and uploads the files strictly one at a time. uploadNext starts a
 * CloudUploadTask for the item at next, and that task's onResult records the answer and calls
 * uploadNext again, so the chain ends in finishWithResult once next passes the last file. The
 * counters and collected results survive recreation through onSaveInstanceState, and the destroyed
 * flag stops a gone instance's late answers from touching its state.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.gartetor.common.ImageItem;
import com.gartetor.loader.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads a batch to the cloud one item after another, showing each item's state, and closes
 * with the result when the last one has answered:
 * <ul>
 * <li>mode 1, images under "selectImage": each through {@link CloudUploadTask}; the result's
 * "images" is the JSON array of the upload server's answers;</li>
 * <li>otherwise, files under "selectFile": each through {@link CloudUploadTask} as well; the
 * result's "data" is the list of uploaded {@link CloudDiskFile1}.</li>
 * </ul>
 */
public class UploadListActivity extends KeyboardAwareActivity {

    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_SELECT_IMAGE = "selectImage";
    public static final String EXTRA_SELECT_FILE = "selectFile";

    static final int MODE_IMAGES = 1;

    /**
     * Files to upload, in intent order; rows holds the text shown for each one, at the same index.
     */
    private final List<File> files = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int mode;
    /**
     * next is the index of the item to start next; done counts items whose answer has arrived, so
     * done trails next by one while an upload runs.
     */
    private int next;
    private int done;
    private boolean destroyed;

    private final JSONArray imageResults = new JSONArray();
    private final ArrayList<CloudDiskFile1> uploadedFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra(EXTRA_MODE, 0);
        if (mode == MODE_IMAGES) {
            ArrayList<ImageItem> images = getIntent().getParcelableArrayListExtra(EXTRA_SELECT_IMAGE);
            if (images != null) {
                for (ImageItem image : images) {
                    files.add(new File(image.getImagePath()));
                }
            }
        } else {
            // Entries that are not File objects are skipped, so rows and files match one to one.
            Serializable list = getIntent().getSerializableExtra(EXTRA_SELECT_FILE);
            if (list instanceof List) {
                for (Object item : (List<?>) list) {
                    if (item instanceof File) {
                        files.add((File) item);
                    }
                }
            }
        }
        for (File file : files) {
            rows.add(file.getName());
        }
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        setContentView(listView);
        // Resumes from done rather than next: an upload still running when the old instance went
        // away starts again here, and the old instance drops its answer through the destroyed
        // check.
        if (savedInstanceState != null) {
            next = savedInstanceState.getInt("done");
            ArrayList<CloudDiskFile1> savedFiles = savedInstanceState.getParcelableArrayList("uploadedFiles");
            if (savedFiles != null) {
                uploadedFiles.addAll(savedFiles);
            }
            try {
                JSONArray savedImages = new JSONArray(savedInstanceState.getString("imageResults", "[]"));
                for (int i = 0; i < savedImages.length(); i++) {
                    imageResults.put(savedImages.opt(i));
                }
            } catch (JSONException e) {
                // Saved image results that can't be parsed restart the batch from the first file.
                next = 0;
            }
            done = next;
        }
        // With no files, or with every item answered before recreation, this goes straight to
        // finishWithResult.
        uploadNext();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("done", done);
        outState.putString("imageResults", imageResults.toString());
        outState.putParcelableArrayList("uploadedFiles", uploadedFiles);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private void showState(int index, String state) {
        // Each row is rebuilt from the file name, so a new state replaces the previous one instead
        // of piling up.
        rows.set(index, files.get(index).getName() + "  " + state);
        adapter.notifyDataSetChanged();
    }

    private void uploadNext() {
        if (next >= files.size()) {
            finishWithResult();
            return;
        }
        // Post-increment: index is the current item, and next already points past it.
        final int index = next++;
        final File file = files.get(index);
        showState(index, "…");
        CloudUploadTask task = new CloudUploadTask(file, this);
        task.setCallback(new CloudUploadTask.UploadCallback() {
            @Override
            public void onProgress(int progress, int max) {
                // The 100L makes the product a long, so large byte counts don't overflow int: 512
                // of 2048 gives 51200 / 2048 = 25, shown as "25%". A max of 0 shows no percentage.
                showState(index, max > 0 ? (progress * 100L / max) + "%" : "");
            }

            @Override
            public void onResult(Result result) {
                if (destroyed) {
                    return;
                }
                // Status 1 counts as success. In image mode the raw answer must also parse as a
                // JSON object, and in file mode the data must be a CloudDiskFile1; otherwise the
                // row is marked failed and the batch goes on.
                boolean ok = result != null && result.getStatus() == 1;
                if (ok && mode == MODE_IMAGES) {
                    try {
                        imageResults.put(new JSONObject(result.getRawData()));
                    } catch (JSONException e) {
                        ok = false;
                    }
                } else if (ok) {
                    ok = result.getData() instanceof CloudDiskFile1;
                    if (ok) {
                        uploadedFiles.add((CloudDiskFile1) result.getData());
                    }
                }
                showState(index, ok ? "✓" : "✗");
                // Recorded before the next start, so a save between items resumes after this one.
                done = index + 1;
                uploadNext();
            }
        });
        // Only one task is in flight at a time, because the next one starts from this one's
        // result.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void finishWithResult() {
        Intent data = new Intent();
        boolean any;
        if (mode == MODE_IMAGES) {
            data.putExtra("images", imageResults.toString());
            any = imageResults.length() > 0;
        } else {
            data.putParcelableArrayListExtra("data", uploadedFiles);
            any = !uploadedFiles.isEmpty();
        }
        // RESULT_OK needs at least one success. With three files of which one fails, the caller
        // gets OK and two results; if all fail it gets RESULT_CANCELED, still carrying the empty
        // list or array.
        setResult(any ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        finish();
    }
}
