package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.gartetor.loader.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The local file picker: browses the device storage, lets the user tick up to "maxCount" files,
 * uploads them to the cloud disk through {@link CloudUploadTask} and returns the uploaded files as
 * an ArrayList of {@link CloudDiskFile1} under "data". Callers also pass "mode", "destination",
 * "folderId", "shareId" and the cloud type; the uploader puts every file in the user's upload
 * folder.
 */
public class FileManagerActivity extends KeyboardAwareActivity {

    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_DESTINATION = "destination";
    public static final String EXTRA_MAX_COUNT = "maxCount";
    public static final String EXTRA_DATA = "data";

    static final int DEFAULT_MAX_COUNT = 9;

    private File currentDir;
    private File rootDir;
    private final List<File> entries = new ArrayList<>();
    private final List<File> selected = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private TextView pathView;
    private Button confirmButton;
    private int maxCount;

    private final ArrayList<CloudDiskFile1> uploaded = new ArrayList<>();
    private int pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, DEFAULT_MAX_COUNT);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        root.addView(pathView);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        confirmButton = new Button(this);
        confirmButton.setText(R.string.comment_done);
        root.addView(confirmButton);
        setContentView(root);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(position);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadSelected();
            }
        });

        rootDir = Environment.getExternalStorageDirectory();
        showDir(rootDir);
    }

    private void showDir(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());
        entries.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : files) {
                if (!file.isHidden()) {
                    entries.add(file);
                }
            }
        }
        adapter.clear();
        for (int i = 0; i < entries.size(); i++) {
            File file = entries.get(i);
            adapter.add(file.isDirectory() ? file.getName() + File.separator : file.getName());
        }
        adapter.notifyDataSetChanged();
        for (int i = 0; i < entries.size(); i++) {
            listView.setItemChecked(i, selected.contains(entries.get(i)));
        }
    }

    private void onEntryClick(int position) {
        File file = entries.get(position);
        if (file.isDirectory()) {
            listView.setItemChecked(position, false);
            showDir(file);
            return;
        }
        if (selected.contains(file)) {
            selected.remove(file);
        } else if (selected.size() >= maxCount) {
            listView.setItemChecked(position, false);
            Toast.makeText(this, String.valueOf(maxCount), Toast.LENGTH_SHORT).show();
        } else {
            selected.add(file);
        }
    }

    @Override
    public void onBackPressed() {
        if (currentDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
            showDir(currentDir.getParentFile());
            return;
        }
        super.onBackPressed();
    }

    /** Uploads every ticked file; the screen closes with the result when the last one answers. */
    private void uploadSelected() {
        if (selected.isEmpty() || pending > 0) {
            return;
        }
        confirmButton.setEnabled(false);
        pending = selected.size();
        uploaded.clear();
        for (File file : selected) {
            CloudUploadTask task = new CloudUploadTask(file, this);
            task.setCallback(new CloudUploadTask.UploadCallback() {
                @Override
                public void onResult(Result result) {
                    onUploaded(result);
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void onUploaded(Result result) {
        if (result != null && result.getStatus() == 1 && result.getData() instanceof CloudDiskFile1) {
            uploaded.add((CloudDiskFile1) result.getData());
        }
        pending--;
        if (pending > 0) {
            return;
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_DATA, uploaded);
        setResult(uploaded.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        finish();
    }
}
