/*
 * Opens books requested by the page under CLIENT_READ_BOOK and, for students, checks a reading job
 * once the last page is reached. readBook calls parseBook, which builds a Book and also replaces
 * the shared jobInfo field; the book is then opened through the book protocol, a cached file, or a
 * cache download. Progress arrives as JobBookEvent through the EventBus subscription made in the
 * constructor; onFinishReadBookJob matches it against currentSsid and calls verifyJobStatus, which
 * queries the job URL on a worker thread and posts the result back through handler. onDismiss ends
 * the subscription.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.elnoren.document.Book;
import com.elnoren.fanya.aphone.ui.chapter.CardContentFragment;
import com.elnoren.fanya.aphone.view.CardWebView;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.widget.ReaderEx4Phone;
import com.elnoren.widget.readerex.JobBookEvent;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.HashUtils;
import com.gartetor.util.NetworkUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ReadBookHandler extends WebAppBookHandler {
    private static final String INSERT_BOOK_TAG = "insertbook";
    //任务周期结束需要校验章节是否完成
    private JobInfo jobInfo;
    /**
     * Created on the constructing thread, so the runnables posted from the worker thread update
     * jobPassed on that thread's looper.
     */
    protected Handler handler = new Handler();
    /**
     * Guards verifyJobStatus: true while a check is pending or after it passed, and false again
     * after a negative or failed check.
     */
    private boolean jobPassed = false;
    private WebView webView3;
    private String userRole;

    /**
     * Registers with the default EventBus at once; onDismiss holds the matching unregister.
     */
    public ReadBookHandler(CardContentFragment fragment, WebView webView, String userRole) {
        super(fragment, webView);
        EventBus.getDefault().register(this);
        handlerName = "CLIENT_READ_BOOK";
        webView3 = webView;
        this.userRole = userRole;
    }

    @Override
    public void onMessage(String data) {
        readBook(data);
    }

    public boolean readBook(String data) {

        Book book = parseBook(data);

        if (book != null && book.getBookType() >= 0) {
            if (book.getBookType() > 5) {
                showUnsupportedResourceDialog();
                return false;
            }
            // A missing field stays -1; with both missing the book opens normally.
            int startPage = -1;
            int lastPage = -1;
            try {
                JSONObject json = NBSJSONObjectInstrumentation.init(data);
                startPage = json.optInt("startPage", -1);
                lastPage = json.optInt("lastPage", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(book.bookProtocol) && book.bookProtocol.startsWith("book://")) {
                book.bookProtocol = encodeCoverUrl(book.bookProtocol);
                // Either page field being present selects the chapter view. lastPage is passed
                // before startPage: startPage 3 alone gives openCourseChapterBook(protocol, 0, -1,
                // 3).
                if (startPage == -1 && lastPage == -1) {
                    openBook(book.bookProtocol, 0, 0);
                } else {
                    openCourseChapterBook(book.bookProtocol, 0, lastPage, startPage);
                }
                return true;
            } else if (!TextUtils.isEmpty(book.bookProtocol) && book.bookProtocol.startsWith("http://")) {
                book.bookProtocol = encodeCoverUrl(book.bookProtocol);
                // The encoded http URL is also stored as pdzUrl for the download path.
                book.pdzUrl = book.bookProtocol;

                File parent = activity.getExternalCacheDir();
                // Book.exts is indexed by bookType, which the earlier checks hold to 0 through 5;
                // the file name is ssid plus that extension.
                String fileName = book.ssid + Book.exts[book.bookType];
                File cache = new File(parent, fileName);
                // Rejects names whose canonical path leaves the cache directory, such as an ssid
                // containing ../.
                if (!isInsideDir(parent, cache)) {
                    return false;
                }
                // A cached copy opens directly in ReaderEx4Phone through a VIEW intent on its file
                // URI; otherwise downloadManager.downloadToCache is asked for the book.
                if (cache.exists()) {
                    Intent intent = new Intent(activity, ReaderEx4Phone.class);
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.fromFile(cache));
                    activity.startActivity(intent);
                } else {
                    downloadManager.downloadToCache(book);
                }

                return true;
            }

        }

        return false;
    }

    /**
     * Compares canonical paths, so .. segments are resolved first, and the trailing separator
     * stops a sibling such as /cache2/x from matching /cache. A null dir falls back to the
     * canonical path of an empty name, and any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = (dir != null ? dir : new File("")).getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns null when the JSON init throws JSONException. Each payload that parses resets
     * jobInfo, so a job never carries over from an earlier book.
     */
    private Book parseBook(String data) {
        Book book = null;
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            book = new Book();
            String type = json.optString("type");
            String bookSsid = json.optString("uniqueID");
            String url = json.optString("remoteUrl");
            String title = json.optString("bookName");
            json.optString("message");
            String cover = json.optString("coverUrl");

            //解析任务信息 jobInfo
            JSONObject job = json.optJSONObject("jobInfor");
            jobInfo = null;
            if (job != null) {
                Gson gson = GsonProvider.getGson();
                String jobInfoStr = job instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(job): job.toString();
                // jobInfo is cleared above, so a book without jobInfor has no job.
                jobInfo = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson,jobInfoStr,JobInfo.class) : gson.fromJson(jobInfoStr,JobInfo.class);
            }

            if (type != null) {
                if (type.contains("/path")) {
                    type = type.replace("/path", "");
                    if (url.startsWith("http://")) {
                        url = url.replaceFirst("http://", "book://");
                    }
                }
                book.bookType = Book.getBookType("." + type);
            }
            book.cover = cover;
            book.title = title;
            book.bookProtocol = url;

            book.ssid = TextUtils.isEmpty(bookSsid) ? HashUtils.hash(url) : bookSsid;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return book;
    }

    /**
     * 校验 学生 阅读书籍的 任务
     */
    @Subscribe
    public void onFinishReadBookJob(JobBookEvent readerEx) {
        // Events are ignored for any other role, or when the role is null.
        if (!TextUtils.equals("student", userRole)) {
            return;
        }
        if (jobInfo == null || TextUtils.isEmpty(jobInfo.getJobid()) || jobInfo.isPass())
            return;
        BookReaderInfo bookReaderInfo = readerEx.getBookReaderInfo();
        // currentSsid is inherited; without it the event cannot be tied to a book.
        if (TextUtils.isEmpty(currentSsid)) return;
        int page = 0;
        int lastPage = -1;
        // If the event is for another book, page stays 0 and lastPage stays -1, so the equality
        // check below fails.
        if (bookReaderInfo != null && TextUtils.equals(currentSsid, bookReaderInfo.ssid)) {
            if (bookReaderInfo.currentPage != null) {
                page = bookReaderInfo.currentPage.pageNo;
            }
            lastPage = bookReaderInfo.pageCount;
        }
        //阅读到最后一页才验证结果
        if (page == lastPage) {
            verifyJobStatus(readerEx);
        }
    }

    private void verifyJobStatus(JobBookEvent readerEx) {
        // Set before any network work, so repeated last-page events start at most one request
        // until a result clears the guard. The early returns below leave it true, so a view that
        // is not a CardWebView, or a job without jobid or jtoken, is not retried.
        if (jobPassed) return;
        jobPassed = true;
        if (!(webView3 instanceof CardWebView)) {
            return;
        }
        CardWebView cardWebView = (CardWebView) webView3;
        if (TextUtils.isEmpty(jobInfo.getJobid())) {
            return;
        }
        if (TextUtils.isEmpty(jobInfo.getJtoken())) {
            return;
        }
        // The knowledge, course and class ids come from the CardWebView, and the job id and token
        // come from jobInfo; FanyaUrls builds the request URL from them.
        final String url = FanyaUrls.jobUrl(jobInfo.getJobid(),
                cardWebView.getKnowledgeId(),
                cardWebView.getCourseId(),
                cardWebView.getClazzId(),
                jobInfo.getJtoken());

        // The GET runs off the calling thread; its outcome is applied only through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A network or parse failure clears jobPassed, which allows a later check.
                    JSONObject json = NBSJSONObjectInstrumentation.init(NetworkUtils.httpGet(url));
                    final boolean status = json.optBoolean("status");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A false status resets the guard, so the next last-page event checks
                            // again.
                            if (status) {
                                jobPassed = true;
                            } else {
                                jobPassed = false;
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            jobPassed = false;
                        }
                    });
                }

            }
        }).start();
    }

    @Override
    public void onDismiss() {
        //解除订阅
        EventBus.getDefault().unregister(this);
        // Without the unregister above, EventBus keeps a reference to this handler and still
        // delivers events to it.
        super.onDismiss();
    }
}
