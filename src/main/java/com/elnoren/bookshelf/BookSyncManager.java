package com.elnoren.bookshelf;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.bookshelf.dao.BookSyncDao;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * The user's changes of the cloud shelf (a book removed, operate 0): they wait in tb_book_sync
 * until the shelf server takes them, so a change made offline is sent on a later sync.
 */
public class BookSyncManager {

    /** Takes one change of a user's cloud shelf; answers {"result":1} when it is stored. */
    public static final String SYNC_URL = "http://apps.bookcloud.example/apis/app/syncUserBooks.jspx";

    private static final BookSyncManager INSTANCE = new BookSyncManager();

    public static BookSyncManager getInstance() {
        return INSTANCE;
    }

    private BookSyncManager() {
    }

    /**
     * Queues the changes. A change of a book that already waits replaces the waiting one, so only
     * the last change of each book is sent.
     */
    public synchronized void pushBookSync(Context context, List<BookSync> syncs) {
        if (syncs == null || syncs.isEmpty()) {
            return;
        }
        BookSyncDao dao = new BookSyncDao(context.getApplicationContext());
        for (BookSync sync : syncs) {
            if (dao.querySync(sync.getUid(), sync.getSource(), sync.getKey()) != null) {
                dao.updateSync(sync);
            } else {
                dao.insertSync(sync);
            }
        }
    }

    /**
     * Sends the current user's waiting changes, one request each, and drops those the server
     * took. Does network work: call it off the main thread. Nothing is sent without a user.
     */
    public synchronized void syncBooks(Context context) {
        String uid = BookSourceHelper.getInstance().getUserName(context);
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        BookSyncDao dao = new BookSyncDao(context.getApplicationContext());
        for (BookSync sync : dao.querySyncsByUid(uid)) {
            String url = SYNC_URL + "?" + ActivityUtils.buildQuery(
                    new String[]{"uid", "source", "key", "operate", "content"},
                    new String[]{sync.getUid(), String.valueOf(sync.getSource()), sync.getKey(),
                            String.valueOf(sync.getOperate()), sync.getContent()});
            if (isTaken(NetworkUtils.httpGet(url))) {
                dao.deleteSync(sync);
            }
        }
    }

    static boolean isTaken(String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            return new JSONObject(response).optInt("result") == 1;
        } catch (Exception e) {
            return false;
        }
    }
}
