package com.elnoren.mobile.downloadspecial.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.downloadcenter.DownloadItemActionListener;
import com.elnoren.mobile.downloadcenter.download.DownloadManager2;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.ChapterDownloadAdapter2;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of one special topic in the download centre ("parentId": the topic's enclosure): one row per
 * chapter task with its progress; the state button pauses a running chapter and starts a paused or failed
 * one, the swipe's delete removes the chapter's download.
 */
public class DownloadCenterChapterActivity extends KeyboardAwareActivity {

    private final List<DownloadTask> tasks = new ArrayList<>();
    private DownloadManager2 manager;
    private ChapterDownloadAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = DownloadManager2.getInstance(this);
        String parentId = getIntent().getStringExtra("parentId");
        if (parentId != null) {
            tasks.addAll(manager.getTasksByEnclosure(parentId));
        }
        ListView listView = new ListView(this);
        adapter = new ChapterDownloadAdapter2(this, tasks);
        adapter.setItemActionListener(new DownloadItemActionListener() {
            @Override
            public void onItemClick(View view, DownloadTask task) {
            }

            @Override
            public void onDeleteClick(View view, DownloadTask task) {
                manager.pauseTask(task);
                manager.deleteTask(task);
                tasks.remove(task);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onOptionClick(View view, DownloadTask task) {
                DownloadState state = task.getDownloadState();
                if (state == DownloadState.DOWNLOADING || state == DownloadState.INITIALIZE) {
                    manager.pauseTask(task);
                } else if (state == DownloadState.PAUSE || state == DownloadState.FAILED) {
                    manager.startTask(task);
                }
                adapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);
        setContentView(listView);
    }
}
