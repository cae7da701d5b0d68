/*
 * Shows each task's title in a multiple-choice list. The Delete button returns the tasks at the
 * checked positions. The task list and the adapter rows are filled in the same order, so a row's
 * position is also the task's index.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import java.util.ArrayList;

/**
 * Edits the download centre's list: the tasks come under "lists", the user ticks those to delete, and the
 * ticked ones go back under "select" (RESULT_OK); the download centre deletes them.
 */
public class DownloadCenterEditorActivity extends KeyboardAwareActivity {

    /**
     * Parallel to the adapter's rows: row i shows tasks.get(i).
     */
    private final ArrayList<DownloadTask> tasks = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, the list stays empty, and Delete then returns RESULT_CANCELED.
        ArrayList<DownloadTask> list = getIntent().getParcelableArrayListExtra("lists");
        if (list != null) {
            tasks.addAll(list);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice,
                new ArrayList<String>());
        for (DownloadTask task : tasks) {
            adapter.add(task.getTitle());
        }
        listView.setAdapter(adapter);
        // Zero height with weight 1 lets the list take all the space above the button.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button deleteView = new Button(this);
        deleteView.setText(R.string.downloadres_chapterDownload_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        root.addView(deleteView);
        setContentView(root);
    }

    /**
     * Walks the positions in task order; for example, checked rows 0 and 2 return the first and
     * third tasks.
     */
    private void finishWithSelection() {
        ArrayList<DownloadTask> selected = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            if (listView.isItemChecked(i)) {
                selected.add(tasks.get(i));
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("select", selected);
        // With nothing checked the result is RESULT_CANCELED, though an empty "select" list is
        // still attached.
        setResult(selected.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
        finish();
    }
}
