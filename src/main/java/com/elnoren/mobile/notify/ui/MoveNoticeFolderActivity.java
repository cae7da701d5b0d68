/*
 * Works out which notices are moving and how many of them are unread, then lists the locally
 * stored folders with the current one marked. When a folder is picked, the move is sent to the
 * server. On success, the new counts are written to the stored folder before the result goes back
 * to the caller. The moving flag is shared between the tap handler and the task callback.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.db.FoldersDao;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastUtils2;

import java.util.List;

/**
 * Moves one notice ("noticeInfo", from the notice list) or several ("noticeId", comma-joined ids,
 * with "moveNoticeNumber" and the unread count "eum", from batch editing) into a folder the user
 * picks. The current folder ("folderId") cannot be picked. On success the target folder, with its
 * counts raised by the moved notices, goes back as "folder" (and "folderId"), and the single
 * notice, now in that folder, as "noticeInfo".
 */
public class MoveNoticeFolderActivity extends KeyboardAwareActivity
        implements NoticeFolderAdapter.FolderSelectListener {

    private NoticeInfo notice;
    private String noticeIds;
    private int moveCount;
    private int unreadCount;
    /**
     * True while a move request is in flight, so further taps are ignored; the callback clears it
     * first, whether the move succeeded or not.
     */
    private boolean moving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        notice = intent.getParcelableExtra("noticeInfo");
        int folderId = intent.getIntExtra("folderId", 0);
        if (notice != null) {
            noticeIds = String.valueOf(notice.getId());
            moveCount = 1;
            // Only isread 0 counts as unread; an unread single notice gives moveCount 1 and
            // unreadCount 1.
            unreadCount = notice.getIsread() == 0 ? 1 : 0;
        } else {
            noticeIds = intent.getStringExtra("noticeId");
            // Batch counts are taken as the caller gives them; missing extras default to 0, which
            // leaves the target folder's counts unchanged.
            moveCount = intent.getIntExtra("moveNoticeNumber", 0);
            unreadCount = intent.getIntExtra("eum", 0);
        }

        List<Folders> folders = FoldersDao.getInstance(this).listAll();
        NoticeFolderAdapter adapter = new NoticeFolderAdapter(this, folders);
        // The loop does not stop at a match, so the last folder with that id is marked; if none
        // matches, as with the default 0, none is.
        for (Folders folder : folders) {
            if (folder.getId() == folderId) {
                adapter.setSelectedFolder(folder);
            }
        }
        adapter.setSelectedNotice(notice);
        adapter.setListener(this);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    @Override
    public void onFolderSelected(final Folders folder) {
        if (moving) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils2.showNoNetworkToast(this);
            return;
        }
        moving = true;
        String url = ApiUrls.moveNoticesToFolder(this, folder.getId(), noticeIds);
        new JsonTask<Folders>(this, url, Folders.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object o) {
                moving = false;
                TData result = (TData) o;
                // A null result ends silently, with no toast; moving is already false, so the user
                // can pick again.
                if (result == null || result.getResult() != 1) {
                    if (result != null) {
                        ToastUtils2.showToast(MoveNoticeFolderActivity.this, result.getErrorMsg());
                    }
                    return;
                }
                // Counts are raised locally rather than fetched again: a folder holding 5 notices,
                // 2 unread, that receives 3 notices, 1 unread, becomes 8 and 3.
                folder.setNoticeCount(folder.getNoticeCount() + moveCount);
                folder.setNoReadCount(folder.getNoReadCount() + unreadCount);
                FoldersDao.getInstance(MoveNoticeFolderActivity.this).update(folder);
                Intent data = new Intent();
                data.putExtra("folder", folder);
                data.putExtra("folderId", folder.getId());
                if (notice != null) {
                    // Only the single-notice path carries the notice back, now marked with its new
                    // folder id.
                    notice.setFolderId(folder.getId());
                    data.putExtra("noticeInfo", notice);
                }
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }).execute(new String[0]);
    }
}
