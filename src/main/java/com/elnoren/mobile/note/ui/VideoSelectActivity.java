/*
 * Shows the device's video folders in a list that sits inside the same frame used as the fragment
 * container. Choosing a folder puts a VideoDirFragment into that frame on the back stack, and a
 * back stack listener hides the list while any entry is present and shows it again when the stack
 * empties. The folders arrive asynchronously from VideoDirLoader, whose callback refills
 * videoDirs, the list object the adapter was given, and then refreshes the adapter.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.note.bean.VideoDirBean;
import com.elnoren.mobile.note.player.VideoDirLoader;
import com.gartetor.task.TaskCallbackAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a video from the device: lists the folders that hold videos (scanned by VideoDirLoader);
 * a folder opens {@link VideoDirFragment}, which returns the chosen (compressed) video as this
 * activity's result. The intent's extras (compress, limitVideoSize...) reach the fragment.
 */
public class VideoSelectActivity extends KeyboardAwareActivity {

    /**
     * Final and shared with the adapter: it is cleared and refilled, never replaced, so the
     * adapter keeps seeing the current folders.
     */
    private final List<VideoDirBean> videoDirs = new ArrayList<>();
    private VideoDirAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // replace only swaps fragments, so the ListView stays a child of this frame under the
        // fragment's view and is hidden by the back stack listener instead.
        container.setId(R.id.fragment_container);
        final ListView listView = new ListView(this);
        container.addView(listView);
        setContentView(container);
        adapter = new VideoDirAdapter(videoDirs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no headers, so the clicked position indexes videoDirs directly.
                openDir(videoDirs.get(position));
            }
        });
        // The folder list hides while a folder's videos are shown.
        getSupportFragmentManager().addOnBackStackChangedListener(new android.support.v4.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // A count of zero means no folder is open, for example after back pops the one
                // VideoDirFragment.
                listView.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        VideoDirLoader.getInstance(this).requestVideoDirs(new TaskCallbackAdapter() {
            @Override
            @SuppressWarnings("unchecked")
            public void onPostExecute(Object result) {
                videoDirs.clear();
                if (result != null) {
                    // The result is cast to a list of folders; a null result leaves the list empty
                    // and the adapter still refreshes.
                    videoDirs.addAll((List<VideoDirBean>) result);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void openDir(VideoDirBean dir) {
        // A copy of the extras, so adding dirPath does not change the activity's intent; with no
        // extras an empty bundle is used.
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        args.putString("dirPath", dir.getDir().getPath());
        Fragment fragment = new VideoDirFragment();
        fragment.setArguments(args);
        // The back stack entry lets back return to the folder list, and its count drives the
        // list's visibility.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                .addToBackStack(null).commit();
    }
}
