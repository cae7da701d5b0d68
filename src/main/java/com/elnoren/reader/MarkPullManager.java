/*
 * Pulls a book's marks from the remote service page by page and mirrors them into the local
 * database. pullMarks requests one page after a cursor, keeps the marks whose puid differs from
 * the current user in remoteMarks, and passes the whole page to syncDeletions. syncDeletions
 * deletes every deleted-flagged mark and saves the rest of remoteMarks with replacePageMark. The
 * finally block then either stores lastValue as remote progress or requests the next page with
 * lastValue as the cursor, and the fields are shared across these callbacks.
 */
package com.elnoren.reader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.reader.epub.db.EpubDataManager;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.util.CollectionUtils;
import com.elnoren.reader.util.ProgressStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import com.elnoren.reader.epub.api.ApiClient;
import com.elnoren.reader.epub.api.ApiRequests;

public class MarkPullManager {
    private static final String LOG_TAG = "";

    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 100;

    /**
     * Stays -1 until a response supplies a cursor; after that it serves both as stored progress
     * and as the next page's cursor.
     */
    private long lastValue = -1;
    private int lastPage;
    private boolean failed;
    private Context context;

    private List<PageMark> remoteMarks = new ArrayList<>();
    private EpubDataManager database;

    private MarkPullManager(Context context) {
        this.context = context.getApplicationContext();
        database = EpubDataManager.getInstance(context.getApplicationContext());
    }

    /**
     * Deleted-flagged marks are taken from the whole page, including the current user's own marks,
     * while the saved marks come only from remoteMarks. Entries are removed from remoteMarks only
     * when it holds at least as many as needDelete: with 3 kept marks and 1 deletion the deleted
     * one is dropped before saving, but with 1 kept mark and 2 deletions nothing is removed.
     */
    private void syncDeletions(List<PageMark> newRemotePageMarks) {
        if (CollectionUtils.isEmpty(newRemotePageMarks)) {
            return;
        }
        List<PageMark> needDelete = new ArrayList<>();
        for (PageMark mark : newRemotePageMarks) {
            if (mark.getDeleted() == 1) {
                needDelete.add(mark);
            }
        }

        deleteMarks(needDelete);

        if (!CollectionUtils.isEmpty(needDelete)) {
            if (remoteMarks.size() >= needDelete.size()) {
                remoteMarks.removeAll(needDelete);
            }
        }
        saveMarks(remoteMarks);
    }

    private void deleteMarks(List<PageMark> needDelete) {
        if (CollectionUtils.isEmpty(needDelete)) {
            return;
        }
        for (PageMark mark : needDelete) {
            database.deletePageMark(mark);
        }
    }

    private void saveMarks(List<PageMark> marks) {
        if (CollectionUtils.isEmpty(marks)){
            return;
        }
        for (PageMark mark : marks) {
            database.replacePageMark(mark);
        }
    }

    public static MarkPullManager create(Context context) {
        return new MarkPullManager(context);
    }

    /**
     * last is the cursor sent to the server. lastPage is reset to FIRST_PAGE first, so a response
     * that fails before lastPage is read ends the loop instead of repeating it.
     */
    public void pullMarks(final String bookId, String last) {
        lastPage = FIRST_PAGE;
        ApiClient apiClient = ApiClient.getInstance();
        apiClient.get(ApiRequests.buildMarkPullRequest(CReader.get().getUserPuid(), bookId, last, PAGE_SIZE), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure sets failed but runs no finally block, so no progress is
                // saved and no further page is requested.
                failed = true;
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            String res = body.string();
                            if (!TextUtils.isEmpty(res)) {
                                JSONObject json = new JSONObject(res);
                                if (json.getInt("result") == 1) {
                                    // remoteMarks is cleared for each page, so each page saves
                                    // only its own marks.
                                    remoteMarks.clear();
                                    JSONObject objData = new JSONObject(json.getString("data"));
                                    if (objData.has("lastValue")) {
                                        lastValue = objData.getLong("lastValue");
                                    }
                                    lastPage = objData.getInt("lastPage");
                                    Gson gson = new Gson();
                                    String markList = objData.getString("list");
                                    Type type = new TypeToken<List<PageMark>>() {
                                    }.getType();
                                    List<PageMark> newRemotePageMarks = gson.fromJson(markList, type);
                                    if (!CollectionUtils.isEmpty(newRemotePageMarks)) {
                                        for (PageMark mark : newRemotePageMarks) {
                                            // A null puid makes this call throw, which ends the
                                            // pull through the catch block with failed set.
                                            if (!mark.getPuid().equalsIgnoreCase(CReader.get().getUserPuid())) {
                                                remoteMarks.add(mark);
                                            }
                                        }
                                    }
                                    syncDeletions(newRemotePageMarks);
                                }
                            }
                        } catch (Exception e) {
                            failed = true;
                            Log.e(LOG_TAG, Log.getStackTraceString(e));
                        } finally {
                            // A failed page, or lastPage equal to FIRST_PAGE, ends the pull; the
                            // cursor is stored with saveRemote only when nothing failed and a
                            // lastValue was received. Otherwise the next page is requested with
                            // lastValue as a string cursor, for example "1520".
                            if (lastPage == FIRST_PAGE || failed) {
                                if (!failed && lastValue != -1) {
                                    ProgressStore.saveRemote(context, bookId, lastValue);
                                    Log.i(LOG_TAG, "async complete");
                                } else {
                                    Log.i(LOG_TAG, "async complete");
                                }

                            } else {
                                Log.i(LOG_TAG, "continue async");
                                failed = false;
                                pullMarks(bookId, String.valueOf(lastValue));
                            }
                        }
                    }
                }
            }
        });
    }
}
