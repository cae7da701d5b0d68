/*
 * Lists the videos of one folder in a three-column grid, fills in missing durations in the
 * background, and sends a tapped video file to a compression screen. The folder is found through
 * VideoDirLoader from the "dirPath" argument; if none matches, the activity closes. A successful
 * compression result is handed back to the host activity, which then finishes.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.common.SearchableRecyclerFragment;
import com.elnoren.mobile.note.bean.VideoDirBean;
import com.elnoren.mobile.note.bean.VideoFileBean;
import com.elnoren.mobile.note.player.VideoDirLoader;
import com.gartetor.util.ContextUtil;
import com.gartetor.util.ToastUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.concurrent.Executor;

public class VideoDirFragment extends SearchableRecyclerFragment implements VideoListAdapter.OnVideoClickListener {

    private static final int REQUEST_COMPRESS = 100;

    private VideoListAdapter adapter;
    private VideoDirBean dirBean;

    private Executor executor = ExecutorFactory.newExecutor();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String path = getArguments().getString("dirPath");
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // A path with no known folder gives null, and the activity finishes before any view setup.
        dirBean = VideoDirLoader.getInstance(getContext()).findDirByPath(path);
        if (dirBean == null) {
            getActivity().finish();
            return;
        }
        titleBar.tvTitle.setText(dirBean.getDir().getName());
        titleBar.btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                getActivity().finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        adapter = new VideoListAdapter(dirBean.getVideoList());
        recyclerView.setAdapter(adapter);
        // Runs on this fragment's own executor; until it completes, rows show whatever lengths the
        // beans already hold.
        loadDurations();
        adapter.setListener(this);
    }

    private void loadDurations() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Fills lengths into the same bean objects the adapter shows, so one
                // notifyDataSetChanged afterwards refreshes every row.
                for (VideoFileBean bean : dirBean.getVideoList()) {
                    loadDuration(bean);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The context may be gone by the time the retriever finishes; in that case the
                // views are not touched.
                if (ContextUtil.isInvalid(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(executor);
    }

    private void loadDuration(VideoFileBean bean) {
        // Lengths already known are kept, so only beans at 0 or below are probed.
        if (bean.getVideoLength() > 0) {
            return;
        }
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(bean.getPath());
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A file without duration metadata yields null and parseInt throws; the catch leaves
            // that bean's length unchanged.
            int videoLength = Integer.parseInt(duration);
            bean.setVideoLength(videoLength);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Released in finally so the retriever is freed whether or not reading succeeded; a
            // failing release is only logged.
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onVideoClick(VideoFileBean video) {
        if (video == null) {
            return;
        }
        // Only entries that are regular files open compression; a tap on anything else does
        // nothing.
        if (video.isFile()) {
            //开启视频压缩
            if (video.length() > 200L * 1024 * 1024) {
                ToastUtil.show(getContext(), "视频文件需要小于200M");
                return;
            }

            Intent intent = new Intent(getContext(), CompressActivity.class);
            intent.putExtra("video_path", video.getPath());
            startActivityForResult(intent, REQUEST_COMPRESS);
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Any successful result, whatever the request code, becomes the activity's result and the
        // activity closes; other results leave the screen open.
        if (result == Activity.RESULT_OK) {
            getActivity().setResult(result, data);
            getActivity().finish();
        }
    }
}
