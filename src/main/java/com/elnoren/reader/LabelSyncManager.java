/*
 * Synchronises a book's labels (page marks) in both directions between the local database and a
 * remote label service. pullLabelVersions fetches one page of remote version entries after the
 * cursor lastValue. reconcile compares those entries by uuid with the local marks, deletes the
 * ones removed remotely, uploads locally changed marks through uploadMark, and asks fetchLabels
 * for the full records of new or newer entries, which are then written to the database. The
 * label-list response either ends the sync (progress saved, handler told with arg1 3) or starts
 * another versions round. The fields remoteVersions, lastValue, lastPage and failed are shared
 * across these asynchronous network callbacks.
 */
package com.elnoren.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.reader.epub.db.EpubDataManager;
import com.elnoren.reader.epub.mark.LabelVersions;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.util.CollectionUtils;
import com.elnoren.reader.util.ProgressStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elnoren.reader.epub.api.ApiClient;
import com.elnoren.reader.epub.api.ApiRequests;

public class LabelSyncManager {
    private static final String LOG_TAG = "";

    private static final int PAGE_SIZE = 100;

    private static final int FIRST_PAGE = 1;

    /**
     * Holds the version entries from the latest versions response; cleared at the start of each
     * pullLabelVersions call, so reconcile only ever sees that one page.
     */
    private List<LabelVersions> remoteVersions = new ArrayList<>();
    private EpubDataManager database;

    /**
     * Set by any transport failure or parse exception in the sync callbacks and read only by
     * saveProgress; nothing in this class sets it back to false, so after one failure this
     * instance never saves progress again.
     */
    private boolean failed;

    /**
     * Gets the database through the application context rather than the caller's context.
     */
    private LabelSyncManager(Context context) {
        database = EpubDataManager.getInstance(context.getApplicationContext());
    }

    public static LabelSyncManager create(Context context) {
        return new LabelSyncManager(context);
    }

    /**
     * Joins the update ids and posts the label-list request; an exception thrown while building or
     * sending it is recorded in failed and logged, and then neither completion nor a further round
     * follows.
     */
    private void fetchLabels(final Context context, final List<String> ids, final String bookId, final Handler callback) {
        try {
            String idList = joinIds(ids);
            requestLabelList(context, idList, bookId, callback);
        } catch (Exception e) {
            failed = true;
            Log.e(LOG_TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Posts the comma-joined id string for the current user and parses the returned full label
     * records inside the HTTP client's callback.
     */
    private void requestLabelList(final Context context, final String ids, final String bookId, final Handler callback) {
        String url = "https://bookyd.elnoren.com/apis/label/getLabelList";
        ApiClient apiClient = ApiClient.getInstance();
        apiClient.post(url, ApiRequests.buildLabelListRequest(CReader.get().getUserPuid(), ids, ""), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure only sets failed; no completion message is sent and no
                // further round starts.
                failed = true;
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Nothing past this check runs for an unsuccessful status or a null body,
                // including the finally block, so the sync stops silently there.
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            String res = body.string();
                            JSONObject json = new JSONObject(res);
                            // Only result 1 counts as success; any other value skips parsing but
                            // still reaches the finally block.
                            if (json.getInt("result") == 1) {
                                List<PageMark> temp = new ArrayList<PageMark>();
                                JSONObject objData = new JSONObject(json.getString("data"));
                                String dataList = objData.getString("list");
                                JSONArray array = new JSONArray(dataList);
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        PageMark mark = new PageMark();
                                        // A record is kept only when it has a non-empty bookId and
                                        // puid that match, ignoring case, the requested book and
                                        // the current user; any other record is skipped before its
                                        // other fields are read.
                                        if (!jsonObject.has("bookId")) {
                                            continue;
                                        }
                                        String rBookId = jsonObject.getString("bookId");
                                        String puid = jsonObject.getString("puid");
                                        if (TextUtils.isEmpty(rBookId) || TextUtils.isEmpty(puid)) {
                                            continue;
                                        }
                                        if (rBookId.equalsIgnoreCase(bookId)) {
                                            CReader reader = CReader.get();
                                            if (puid.equalsIgnoreCase(reader.getUserPuid())) {
                                                mark.setBookId(rBookId);
                                            } else {
                                                continue;
                                            }
                                        } else {
                                            continue;
                                        }

                                        // These getters throw when a key is absent, so one record
                                        // without them sends the whole list to the catch block,
                                        // and no mark from this response is stored.
                                        mark.setCreateTime(jsonObject.getLong("createTime"));
                                        mark.setModifyTime(jsonObject.getLong("modifyTime"));
                                        // The server's deleted flag is stored as the mark's
                                        // operation value.
                                        mark.setOperation(jsonObject.getInt("deleted"));
                                        mark.setUuid(jsonObject.getString("uuid"));
                                        mark.setVersion(jsonObject.getInt("version"));
                                        mark.setPuid(puid);
                                        if (jsonObject.has("type")) {
                                            mark.setType(jsonObject.getInt("type"));
                                        }
                                        if (jsonObject.has("")) {
                                            mark.setNoteCid(jsonObject.getString(""));
                                        }
                                        if (jsonObject.has("mark")) {
                                            mark.setMark(jsonObject.getString("mark"));
                                        }
                                        // Each end-position key (contentId2, fileId2, offset2)
                                        // decides whether both it and its start counterpart are
                                        // read.
                                        if (jsonObject.has("contentId2")) {
                                            mark.setContentId2(jsonObject.getInt("contentId2"));
                                            mark.setContentId(jsonObject.getInt("contentId"));
                                        }

                                        if (jsonObject.has("fileId2")) {
                                            mark.setFileId2(jsonObject.getInt("fileId2"));
                                            mark.setFileId(jsonObject.getInt("fileId"));
                                        }

                                        if (jsonObject.has("offset2")) {
                                            mark.setOffset2(jsonObject.getInt("offset2"));
                                            mark.setOffset(jsonObject.getInt("offset"));
                                        }

                                        // When all three end keys exist, the start and end
                                        // positions become native Bookmarks and the open document
                                        // is asked for the text between them; an empty result
                                        // leaves the mark's content unset.
                                        if (jsonObject.has("contentId2") &&
                                                jsonObject.has("offset2") &&
                                                jsonObject.has("fileId2")) {
                                            Bookmark start = new Bookmark();
                                            start.fileId = mark.getFileId();
                                            start.contentId = mark.getContentId();
                                            start.offset = mark.getOffset();

                                            Bookmark end = new Bookmark();
                                            end.fileId = mark.getFileId2();
                                            end.contentId = mark.getContentId2();
                                            end.offset = mark.getOffset2();
                                            String abstractText = EpubDocument.get().nativeGetTextByBookmark(start, end);
                                            if (!TextUtils.isEmpty(abstractText)) {
                                                mark.setContent(abstractText);
                                            }
                                        }
                                        temp.add(mark);
                                    }
                                    // Each collected mark is written to the database with
                                    // replacePageMark inside removeMarks.
                                    if (!CollectionUtils.isEmpty(temp)) {
                                        removeMarks(temp);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            failed = true;
                            Log.e(LOG_TAG, Log.getStackTraceString(e));
                        } finally {
                            // lastPage comes from the last versions response. If it equals
                            // FIRST_PAGE, the sync ends: progress is saved, the handler gets arg1
                            // 3, and lastPage is reset to 0. Any other value starts another
                            // versions round from the updated lastValue cursor, with bookId passed
                            // as both the book id and the key.
                            if (lastPage == FIRST_PAGE) {
                                saveProgress(context, bookId);
                                notifySyncDone(callback);
                                lastPage = 0;
                                Log.i(LOG_TAG, "async complete");
                            } else {
                                Log.i(LOG_TAG, "continue async");
                                pullLabelVersions(context, bookId, bookId, callback);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Signals completion with arg1 3 and a new, empty PageMark as obj; uploadMarkAndNotify sends
     * 1, 2 and 0 through the same kind of handler, so receivers tell the messages apart by arg1. A
     * null handler gets nothing.
     */
    private void notifySyncDone(Handler callback) {
        if (callback != null) {
            Message message = callback.obtainMessage();
            message.arg1 = 3;
            message.obj = new PageMark();
            message.sendToTarget();
        }
    }

    /**
     * Server cursor from the latest versions response. The value -1 means none has been received
     * yet: the request then sends an empty string, and saveProgress does not store it.
     */
    private long lastValue = -1;
    /**
     * Page indicator from the versions response; set to FIRST_PAGE before each request, so a
     * response that never sets it ends the sync.
     */
    private int lastPage;

    /**
     * Starts a sync round. It requests one PAGE_SIZE page of version entries for the current user
     * and book after lastValue, then goes on to reconcile with whatever remoteVersions holds.
     * bookKey, not bookId, is the key used for the local database and for the rest of the round.
     */
    public void pullLabelVersions(final Context context, final String bookId, final String bookKey, final Handler callback) {
        remoteVersions.clear();
        lastPage = FIRST_PAGE;
        ApiClient apiClient = ApiClient.getInstance();
        apiClient.get(ApiRequests.buildLabelVersionsRequest(CReader.get().getUserPuid(), bookId, lastValue == -1 ? "" : String.valueOf(lastValue), PAGE_SIZE, FIRST_PAGE), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure here ends the sync silently, with failed set.
                failed = true;
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            String res = body.string();
                            JSONObject json = new JSONObject(res);
                            if (json.getInt("result") == 1) {
                                JSONObject objData = new JSONObject(json.getString("data"));
                                JSONArray array = new JSONArray(objData.getString("list"));
                                // If the key is absent, the previous lastValue is kept, so the
                                // next request reuses the old cursor.
                                if (objData.has("lastValue")) {
                                    lastValue = objData.getLong("lastValue");
                                }
                                // getInt throws if lastPage is missing, which skips the list and
                                // reconcile by going straight to the catch block.
                                lastPage = objData.getInt("lastPage");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj4Version = array.getJSONObject(i);
                                    LabelVersions version = new LabelVersions();
                                    version.setDeleted(obj4Version.getInt("deleted"));
                                    version.setId(obj4Version.getInt(""));
                                    version.setModifyTime(obj4Version.getLong("modifyTime"));
                                    version.setVersion(obj4Version.getInt("version"));
                                    version.setUuid(obj4Version.getString("uuid"));
                                    remoteVersions.add(version);
                                }
                            }
                            // Also runs when result is not 1; remoteVersions was cleared before
                            // the request, so reconcile then sees an empty list.
                            reconcile(remoteVersions, context, bookKey, callback);
                        } catch (Exception e) {
                            failed = true;
                            Log.e(LOG_TAG, Log.getStackTraceString(e));
                        }
                    }
                }
            }
        });
    }

    private List<PageMark> loadMarks(String bookId) {
        return database.getPageMarks(bookId);
    }

    /**
     * Matches each remote version with the local marks by uuid, ignoring case. A match deleted
     * remotely goes to deletes, a match with a higher remote version adds its remote id to
     * updates, and a non-deleted version with no local match is added once the scan reaches the
     * last local mark. Example: local a and b at versions 1 and 2; remote a deleted, b at version
     * 3 with id 7, c with id 9 gives deletes [a] and updates [7, 9]. With no local marks, every
     * non-deleted id goes to updates.
     */
    private void reconcile(List<LabelVersions> remoteVersions, Context context, String bookId, Handler callback) {
        List<PageMark> localMarks = loadMarks(bookId);
        List<String> updates = new ArrayList<>();
        List<String> deletes = new ArrayList<>();
        if (!CollectionUtils.isEmpty(remoteVersions) && !CollectionUtils.isEmpty(localMarks)) {
            for (int i = 0; i < remoteVersions.size(); i++) {
                LabelVersions version = remoteVersions.get(i);
                for (int ii = 0; ii < localMarks.size(); ii++) {
                    PageMark mark = localMarks.get(ii);
                    if (mark.getUuid().equalsIgnoreCase(version.getUuid())) {
                        if (version.getDeleted() == 1) {
                            deletes.add(version.getUuid());
                        } else if (version.getVersion() > mark.getVersion()) {
                            updates.add(String.valueOf(version.getId()));
                        }
                        break;
                    } else {
                        // The no-match case is decided only at the last local index, so each
                        // version is added at most once.
                        if (version.getDeleted() != 1 && ii == localMarks.size() - 1) {
                            updates.add(String.valueOf(version.getId()));
                            break;
                        }
                    }
                }
            }
        } else if (!CollectionUtils.isEmpty(remoteVersions) && CollectionUtils.isEmpty(localMarks)) {
            for (int i = 0; i < remoteVersions.size(); i++) {
                LabelVersions version = remoteVersions.get(i);
                if (version.getDeleted() != 1) {
                    updates.add(String.valueOf(version.getId()));
                }
            }
        }



        // Remote deletions go first, then each local change is uploaded (asynchronously and not
        // awaited), then the label fetch. fetchLabels runs even with no updates, so completion or
        // the next round always passes through the label-list response.
        deleteMarks(bookId, deletes);
        uploadPendingMarks(bookId);
        fetchLabels(context, updates, bookId, callback);
    }

    /**
     * Stores the cursor only when no failure has been recorded and a cursor was received; for
     * example, lastValue 1520 after a run without failures is saved, while any earlier failure on
     * this instance saves nothing.
     */
    private void saveProgress(Context context, String bookId) {
        if (!failed) {
            if (lastValue != -1) {
                ProgressStore.save(context, bookId, lastValue);
            }
        }
    }

    /**
     * Returns the book's marks whose operation is not DEFAULT, that is, local changes the server
     * has not yet confirmed; returns null when the book has no marks at all and an empty list when
     * none are changed.
     */
    private ArrayList<PageMark> loadModifiedMarks(String bookId) {
        List<PageMark> marks = database.getPageMarks(bookId);
        if (CollectionUtils.isEmpty(marks)) {
            return null;
        }
        ArrayList<PageMark> operatedMarks = new ArrayList<>();
        for (PageMark mark : marks) {
            int operation = mark.getOperation();
            if (operation != PageMark.OPERATION.DEFAULT.ordinal()) {
                operatedMarks.add(mark);
            }
        }
        return operatedMarks;
    }


    /**
     * Joins the ids with commas and no trailing separator: ids 7, 9 and 12 give "7,9,12", and an
     * empty list gives an empty string.
     */
    private String joinIds(List<String> updates) {
        if (CollectionUtils.isEmpty(updates)) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < updates.size(); i++) {
            if (i != updates.size() - 1) {
                buffer.append(updates.get(i));
                buffer.append(",");
            } else {
                buffer.append(updates.get(i));
            }
        }
        return buffer.toString();
    }

    /**
     * Makes one deleteBookMarkByUuid call per uuid.
     */
    private void deleteMarks(String bookId, List<String> deletes) {
        if (CollectionUtils.isEmpty(deletes)) {
            return;
        }
        for (String uuid : deletes) {
            database.deleteBookMarkByUuid(bookId, uuid);
        }
    }

    //上传修改过的本地记录
    private void uploadPendingMarks(String bookId) {
        // Each changed mark gets its own upload request; the results arrive later in uploadMark's
        // callback, after reconcile has already moved on to fetchLabels.
        ArrayList<PageMark> localMarks = loadModifiedMarks(bookId);
        if (CollectionUtils.isEmpty(localMarks)) {
            return;
        }
        for (PageMark mark : localMarks) {
            uploadMark(bookId, mark);
        }
    }

    /**
     * Writes each mark with replacePageMark; used for the records parsed from the label-list
     * response.
     */
    private void removeMarks(List<PageMark> marks) {
        if (CollectionUtils.isEmpty(marks)) {
            return;
        }
        for (PageMark mark : marks) {
            database.replacePageMark(mark);
        }
    }

    /**
     * Uploads one changed mark. On result 1, a DELETE mark's local row is removed by uuid, and a
     * MODIFY mark is reset to DEFAULT and rewritten; marks with other operation values are left as
     * they are. Failures only set failed.
     */
    private void uploadMark(final String bookId, final PageMark mark) {
        if (mark == null) {
            return;
        }
        String url = "https://bookyd.elnoren.com/apis/label/uploadLabel";
        ApiClient apiClient = ApiClient.getInstance();
        apiClient.post(url, ApiRequests.buildUploadRequest(mark, CReader.get().getUserPuid()), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed = true;
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            String res = body.string();
                            JSONObject json = new JSONObject(res);
                            if (json.getInt("result") == 1) {
                                if (mark.getOperation() == PageMark.OPERATION.DELETE.ordinal()) {
                                    removeLocalMark(bookId, mark);
                                } else if (mark.getOperation() == PageMark.OPERATION.MODIFY.ordinal()) {
                                    mark.setOperation(PageMark.OPERATION.DEFAULT.ordinal());
                                    database.updatePageMark(mark);
                                }
                            }
                        } catch (Exception e) {
                            failed = true;
                            Log.e(LOG_TAG, Log.getStackTraceString(e));
                        }
                    }
                }
            }
        });
    }

    /**
     * Deletes by uuid through deletePageMarkByUuid, whereas purgeMark passes the whole mark to
     * deletePageMark.
     */
    private void removeLocalMark(String bookId, PageMark mark) {
        database.deletePageMarkByUuid(bookId, mark.getUuid());
    }

    private void purgeMark(PageMark mark) {
        database.deletePageMark(mark);
    }

    /**
     * Uploads one mark and reports to the handler: arg1 1 for an accepted DEFAULT mark, now
     * updated from the server's data; 2 for an accepted DELETE mark, now purged locally; and 0 for
     * a rejected or unparsable reply. A transport failure, an unsuccessful status or a null body
     * sends no message, and a null mark returns at once.
     */
    public void uploadMarkAndNotify(final PageMark mark, final Handler handler) {
        if (mark == null) {
            return;
        }
        String url = "https://bookyd.elnoren.com/apis/label/uploadLabel";
        ApiClient apiClient = ApiClient.getInstance();
        apiClient.post(url, ApiRequests.buildUploadRequest(mark, CReader.get().getUserPuid()), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    // The body is read and parsed on the handler's thread, so the database work in
                    // handleUploadResponse runs there rather than in the HTTP callback.
                    handler.post(() -> handleUploadResponse(body, handler, mark));
                }
            }

            private void handleUploadResponse(ResponseBody body, Handler handler, PageMark mark) {
                if (body != null) {
                    try {
                        String res = body.string();
                        JSONObject json = new JSONObject(res);
                        Message message = handler.obtainMessage();
                        if (json.getInt("result") == 1) {
                            // Only DEFAULT and DELETE operations are handled here; for any other
                            // accepted operation the message is sent with arg1 left at 0, as
                            // obtainMessage gave it.
                            if (mark.getOperation() == PageMark.OPERATION.DEFAULT.ordinal()) {
                                JSONObject obj4Data = new JSONObject(json.getString("data"));
                                long modifyTime = obj4Data.getLong("modifyTime");
                                int version = obj4Data.getInt("version");
                                int delete = obj4Data.getInt("deleted");
                                String uuid = obj4Data.getString("uuid");

                                mark.setModifyTime(modifyTime);
                                mark.setVersion(version);
                                // The server's deleted flag can turn the mark into a DELETE
                                // operation, and the uuid from the server replaces the local one.
                                mark.setOperation(delete == 1 ? PageMark.OPERATION.DELETE.ordinal() : PageMark.OPERATION.DEFAULT.ordinal());
                                mark.setUuid(uuid);

                                message.arg1 = 1;  //上传成功
                            } else if (mark.getOperation() == PageMark.OPERATION.DELETE.ordinal()) {
                                purgeMark(mark);
                                message.arg1 = 2;  //删除成功
                            }

                            message.obj = mark;
                            message.sendToTarget();
                        } else {
                            message.arg1 = 0;
                            message.obj = mark;
                            message.sendToTarget();
                        }
                    } catch (Exception e) {
                        Message message = handler.obtainMessage();
                        message.arg1 = 0;
                        message.obj = mark;
                        message.sendToTarget();
                        Log.e(LOG_TAG, Log.getStackTraceString(e));
                    }
                }
            }
        });
    }
}
