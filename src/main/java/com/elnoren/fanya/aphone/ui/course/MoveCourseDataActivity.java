/*
 * Lets the user pick one of a course's data folders and then either moves one data item there or
 * hands the chosen folder back. onCreate loads the folder tree once, and only the top level is
 * shown at first. Entering a folder pushes the shown list and its name onto two stacks, and back
 * pops both together. Selecting a folder goes through folderListener: in choose mode the folder
 * goes straight to CourseMoveHelper.deliverResult; otherwise a move request runs, and only when it
 * succeeds is the folder delivered, RESULT_OK set and the page finished. Both requests share
 * loaderCallbacks and are told apart by loader id.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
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
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Picks a folder among the course's data folders ("courseId"), level by level (a folder's next
 * button shows its sub-folders, back goes up a level). Moving one item ("dataId", now in the
 * "folderId" folder) asks the server to move it there and ends with RESULT_OK; with "mode" 8744
 * (CourseMoveHelper) any folder may be chosen and is handed to CourseMoveHelper.deliverResult.
 */
public class MoveCourseDataActivity extends KeyboardAwareActivity {

    /**
     * Value of the "mode" extra under which any folder may be picked and no move request is sent.
     */
    public static final int MODE_CHOOSE_FOLDER = 8744;

    /**
     * Loader ids, which onCompleteInBackground and onLoadFinished branch on to tell the folder
     * request from the move request.
     */
    private static final int LOADER_FOLDERS = 1;
    private static final int LOADER_MOVE = 2;

    private String courseId;
    private String dataId;
    /**
     * Cfid of the folder the item is in now, or -1 when the extra is absent; together with
     * parentFolderId it rules out move targets in isFolderMovable.
     */
    private long currentFolderId;
    private long parentFolderId;
    private int mode;

    private ListView listView;
    private TextView titleView;
    /**
     * The adapter's backing list. showLevel clears and refills it in place, so the adapter keeps
     * the same instance and only needs notifyDataSetChanged.
     */
    private final List<Resource> shownFolders = new ArrayList<>();
    /**
     * Earlier levels' folder lists. levelNames always holds one entry more than levels (the root
     * title pushed in onCreate), so peek gives the name of the level on screen.
     */
    private final Deque<List<Resource>> levels = new ArrayDeque<>();
    private final Deque<String> levelNames = new ArrayDeque<>();
    private FolderMoveAdapter adapter;
    /**
     * Target of the pending move, kept until the move request succeeds.
     */
    private Resource chosenFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = getIntent().getStringExtra("courseId");
        dataId = getIntent().getStringExtra("dataId");
        currentFolderId = getIntent().getLongExtra("folderId", -1);
        parentFolderId = getIntent().getLongExtra("parentFolderId", -1);
        mode = getIntent().getIntExtra("mode", 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        // 12dp converted to pixels, e.g. 24px at density 2.0.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        root.addView(titleView);
        listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        adapter = new FolderMoveAdapter(this, shownFolders, currentFolderId, parentFolderId, mode);
        adapter.setListener(folderListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps go through onFolderSelected, whose null check covers a Resource that
                // converts to no FolderInfo.
                folderListener.onFolderSelected(ResourceUtils2.toFolderInfo(shownFolders.get(position)));
            }
        });
        String title = getIntent().getStringExtra("courseName");
        levelNames.push(title == null ? getString(R.string.comment_root_folder) : title);
        titleView.setText(levelNames.peek());
        loadFolders();
    }

    private void loadFolders() {
        Bundle args = new Bundle();
        // Only this request loads folders; deeper levels are read from each Resource's subResource
        // list.
        args.putString("apiUrl", FanyaUrls.allFolderUrl(courseId));
        getSupportLoaderManager().restartLoader(LOADER_FOLDERS, args, loaderCallbacks);
    }

    /**
     * Finds the shown Resource with the same cfid, or returns null when none of the folders on
     * this level matches.
     */
    private Resource findFolder(FolderInfo folder) {
        for (Resource resource : shownFolders) {
            FolderInfo info = ResourceUtils2.toFolderInfo(resource);
            if (info != null && info.getCfid() == folder.getCfid()) {
                return resource;
            }
        }
        return null;
    }

    /**
     * Copies into shownFolders because the adapter holds that list; null shows an empty level. The
     * title follows levelNames, so callers push or pop the name first.
     */
    private void showLevel(List<Resource> folders) {
        shownFolders.clear();
        if (folders != null) {
            shownFolders.addAll(folders);
        }
        adapter.notifyDataSetChanged();
        titleView.setText(levelNames.peek());
    }

    private final FolderMoveAdapter.FolderActionListener folderListener = new FolderMoveAdapter.FolderActionListener() {
        @Override
        public void onFolderSelected(FolderInfo folder) {
            if (folder == null || !isFolderMovable(folder)) {
                return;
            }
            Resource resource = findFolder(folder);
            if (mode == MODE_CHOOSE_FOLDER) {
                CourseMoveHelper.deliverResult(resource);
                finish();
                return;
            }
            chosenFolder = resource;
            Bundle args = new Bundle();
            // The request carries only the item id and the target cfid; its answer is parsed in
            // completeListener and acted on in onLoadFinished.
            args.putString("apiUrl", FanyaUrls.moveDataUrl(dataId, folder.getCfid()));
            getSupportLoaderManager().restartLoader(LOADER_MOVE, args, loaderCallbacks);
        }

        @Override
        public boolean isFolderMovable(FolderInfo folder) {
            // Any folder may be chosen as a target; a move may not go to where the item already is.
            return mode == MODE_CHOOSE_FOLDER
                    || (folder.getCfid() != currentFolderId && folder.getCfid() != parentFolderId);
        }

        @Override
        public boolean onFolderNext(FolderInfo folder) {
            Resource resource = findFolder(folder);
            // Stays on the current level and returns false when the folder is not shown or its
            // subResource list is null or empty.
            if (resource == null || resource.getSubResource() == null || resource.getSubResource().isEmpty()) {
                return false;
            }
            // A copy is pushed because showLevel clears shownFolders in place; pushing the list
            // itself would bring back an empty level.
            levels.push(new ArrayList<>(shownFolders));
            levelNames.push(folder.getFolderName());
            showLevel(resource.getSubResource());
            return true;
        }
    };

    @Override
    public void onBackPressed() {
        // Back first climbs one level, name and list together, and leaves the page only from the
        // top level.
        if (!levels.isEmpty()) {
            levelNames.pop();
            showLevel(levels.pop());
            return;
        }
        super.onBackPressed();
    }

    private final DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            // Runs on the loader's background thread; an empty body is left unparsed.
            if (StringUtils.isEmpty(result.getRawData())) {
                return;
            }
            if (loaderId == LOADER_FOLDERS) {
                // The folder answer becomes a list of Resource read through getData; the move
                // answer needs only its status and message.
                DataParser.parseArray(context, result, Resource.class);
            } else {
                DataParser.parseResultStatus(context, result);
            }
        }
    };

    private final LoaderManager.LoaderCallbacks<Result> loaderCallbacks = new LoaderManager.LoaderCallbacks<Result>() {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(MoveCourseDataActivity.this, args);
            loader.setOnCompleteListener(completeListener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroying the loader once it reports means a later restartLoader with the same id
            // starts a new request instead of redelivering this result.
            getSupportLoaderManager().destroyLoader(loader.getId());
            if (isFinishing()) {
                return;
            }
            if (loader.getId() == LOADER_FOLDERS) {
                // Status 1 counts as success; any other status shows the server's message.
                if (result.getStatus() == 1) {
                    showLevel((List<Resource>) result.getData());
                } else {
                    ToastUtils2.showText(MoveCourseDataActivity.this, result.getMessage());
                }
            } else if (loader.getId() == LOADER_MOVE) {
                if (result.getStatus() == 1) {
                    CourseMoveHelper.deliverResult(chosenFolder);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils2.showText(MoveCourseDataActivity.this, result.getMessage());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    };
}
