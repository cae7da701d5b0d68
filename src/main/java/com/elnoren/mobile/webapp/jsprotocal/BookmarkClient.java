/*
 * Handles a web page's requests about the locally saved bookmark for a course chapter. The JSON
 * payload is turned into a Bookmark, and its "type" picks one of three actions on the bookmark
 * database helper: a status query, an insert or a delete. Each answer goes back to the page
 * through trigger under this protocol's name as a small {"status":n} JSON. Inserts and deletes run
 * only inside the account check's dismiss callback, while the query runs at once. Only a
 * successful insert or delete also shows a toast and sends a refresh broadcast.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.elnoren.mobile.R;
import com.elnoren.mobile.bookmark.Bookmark;
import com.elnoren.mobile.bookmark.LocalBookmarkJson;
import com.elnoren.mobile.bookmark.database.BookmarkDatabaseHelper;
import com.elnoren.mobile.downloadcenter.download.DownloadPaths;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.DismissCallback;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName= "CLIENT_RES_BOOKMARK")
@NBSInstrumented
public class BookmarkClient extends BaseJsProtocol {
    /**
     * Created once in the constructor and shared by the query, insert and delete paths.
     */
    private BookmarkDatabaseHelper bookmarkDao;

    public BookmarkClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
        bookmarkDao = new BookmarkDatabaseHelper(activity);
    }

    @Override
    public void handleProtocol(String data) {
        try {
            JSONObject jsonObject= NBSJSONObjectInstrumentation.init(data);
            // The full bookmark is built for every type, though query and delete use only its id;
            // building also reads the current account's puid.
            Bookmark bookmark = buildBookmark(jsonObject);
            // A payload without "type" counts as 0, a status query; values other than 0, 1 and 2
            // do nothing and send no answer.
            int type = jsonObject.optInt("type", 0);
            if(type == 0) {
                //查询是否收藏
                queryBookmark(bookmark.getId());
            } else if(type == 1) {
                //收藏到本地
                addBookmark(bookmark);
            } else if (type == 2) {
                //取消收藏
                deleteBookmark(bookmark.getId());
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; the page gets no status back.
            e.printStackTrace();
        }
    }

    @NonNull
    private Bookmark buildBookmark(JSONObject jsonObject) {
        // optString gives "" for a missing key, so absent fields are stored as empty strings, not
        // null.
        String courseId = jsonObject.optString("courseId");
        String chapterId = jsonObject.optString("chapterId");
        String courseName = jsonObject.optString("courseName");
        String chapterName = jsonObject.optString("chapterName");
        String content = jsonObject.optString("content");
        String cover = jsonObject.optString("cover");
        String author = jsonObject.optString("author");
        LocalBookmarkJson localBookmarkJson = new LocalBookmarkJson();
        localBookmarkJson.setAuthor(author);
        localBookmarkJson.setCover(cover);
        Gson gson = GsonProvider.getGson();
        // Author and cover travel as a serialized LocalBookmarkJson string in the bookmark's json
        // info, not as separate fields.
        String localBookmarkJsonStr = gson.toJson(localBookmarkJson);
        long insertTime = System.currentTimeMillis();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Bookmark bookmark = new Bookmark();
        bookmark.setChapterId(chapterId);
        bookmark.setChapterName(chapterName);
        bookmark.setCourseId(courseId);
        bookmark.setCourseName(courseName);
        bookmark.setContent(content);
        bookmark.setInsertTime(insertTime);
        bookmark.setPuid(puid);
        // The id is the plain concatenation of the two ids, e.g. courseId "12" and chapterId "34"
        // give "1234"; query and delete look bookmarks up by this same value.
        bookmark.setId(courseId + chapterId);
        bookmark.setJsonInfo(localBookmarkJsonStr);
        bookmark.setSpecialUrl("file://" +DownloadPaths.basePath +courseId+File.separator+"index.html");
        String chapterUrl;
        // The static offline flag is read when the bookmark is built, so it fixes both the stored
        // chapter location and the type. Online gives
        // basePath/courseId/chapters/chapterId/course_detail.html with type 3. Offline gives
        // offlinePath/chapterId/course_detail.html with type 4.
        if (!TopicTurnPageProtocol.offlineMode) {
            chapterUrl = "file://" + DownloadPaths.basePath
                    + courseId + File.separator + "chapters"
                    + File.separator + chapterId
                    + File.separator + "course_detail.html";
            bookmark.setType(3);
        } else {
            chapterUrl = "file://" + DownloadPaths.offlinePath
                    + chapterId
                    + File.separator + "course_detail.html";
            bookmark.setType(4);
        }
        bookmark.setChapterUrl(chapterUrl);
        return bookmark;
    }

    private void deleteBookmark(final String id) {
        // The delete happens only in the check's onDismiss callback, so nothing is removed before
        // that callback fires.
        AccountManager.getInstance().checkAccount(getFragment(), new DismissCallback() {
            @Override
            public void onDismiss() {
                int result = bookmarkDao.deleteById(id);
                // A positive count means a row was removed; status 1 is the same value
                // queryBookmark sends for "not bookmarked". On failure only a toast is shown and
                // the page gets no status.
                if (result > 0) {
                    ToastUtils2.showToast(activity, activity.getString(R.string.bookmark_local_delete_success));
                    trigger(getProtocolName(), "{\"status\":1}");
                    sendRefreshBroadcast();
                } else {
                    ToastUtils2.showToast(activity, activity.getString(R.string.bookmark_local_delete_error));
                }
            }
        });
    }

    private void addBookmark(final Bookmark bookmark) {
        AccountManager.getInstance().checkAccount(getFragment(), new DismissCallback() {
            @Override
            public void onDismiss() {
                // A positive result counts as saved; status 2 matches queryBookmark's "bookmarked"
                // answer.
                int result = bookmarkDao.insertBookmark(bookmark);
                if (result > 0) {
                    ToastUtils2.showToast(activity, activity.getString(R.string.bookmark_local_add_success));
                    trigger(getProtocolName(), "{\"status\":2}");
                    sendRefreshBroadcast();
                } else {
                    ToastUtils2.showToast(activity, activity.getString(R.string.bookmark_local_add_error));
                }
            }
        });
    }

    /**
     * Runs synchronously with no account check; e.g. an existing row for "1234" sends
     * {"status":2}, and no row sends {"status":1}.
     */
    private void queryBookmark(String id) {
        Bookmark bookmark = bookmarkDao.getBookmarkById(id);
        StringBuilder sb = new StringBuilder();
        sb.append("{\"status\":");
        if (bookmark != null) {
            sb.append("2");
        } else {
            sb.append("1");
        }
        sb.append("}");
        trigger(getProtocolName(), sb.toString());
    }


    /**
     * Carries only an action and no extras, so only receivers filtering on this exact string get
     * it.
     */
    public void sendRefreshBroadcast() {
        Intent intent = new Intent("com.elnoren.mobile.bookmark.BookmarkListFragment.OnReflsuLocalMarkDataReceiver");
        activity.sendBroadcast(intent);
    }
}
