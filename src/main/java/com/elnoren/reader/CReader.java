/*
 * Process-wide entry point of the reader module: a lazily created singleton that holds the host's
 * CReaderCallback, its HTTP settings and a list of read-event listeners. Hosts call init and
 * initHTTP before use. Until init runs, a DefaultReaderCallback answers the forwarded calls.
 * Static helpers map a CBook's format to the activity that can display it. Note and share actions
 * are passed unchanged to the callback, and page flips go out to each non-null registered
 * listener.
 */
package com.elnoren.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.elnoren.reader.epub.EpubActivity;
import com.elnoren.reader.epub.MarkNoteListener;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.net.CookieStore;
import com.elnoren.reader.pdz.PdgActivity;
import com.elnoren.router.reader.bean.CBook;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * CReader 对外开放的API
 */

public class CReader {
    public static boolean DEVELOP = false;

    // epub 书笔记记录码码
    public static final int TAKE_NOTE_REQUEST_CODE = 0;
    public static final int SHARE_REQUEST_CODE = 1;
    // epub 书笔记变更记录码
    public static final int OPEN_NOTE_CODE = 2;
    public static final int EDIT_NOTE_CODE = 3;

    /**
     * Extra key under which getOpenBookIntent stores the CBook for both reader activities.
     */
    public static final String ARGS_CBOOK = "cBook"; //打开书籍的参数名称
    public static final String ARGS_PAGE_MARK = "pageMark"; //打开笔记的参数名称

    public static final String ARGS_NOTE_ID = "noteId"; //打开笔记的参数名称


    //单例
    private static CReader sInstance;

    /**
     * Double-checked locking creates the instance once even when several threads race on the first
     * call; later calls skip the lock.
     */
    public static CReader get() {
        if (sInstance == null) {
            synchronized (CReader.class) {
                if (sInstance == null) {
                    sInstance = new CReader();
                }
            }
        }
        return sInstance;
    }

    /**
     * Set only by initHTTP and null until then, so users of getUserAgent and getCookieHandler must
     * handle null.
     */
    private String userAgent;
    private CookieStore cookieHandler;
    private CReaderCallback callback;
    private List<CReadEventListener> readEventListenerList;


    /**
     * Starts with a default callback so the forwarding methods work before init is called; the
     * listener list starts empty.
     */
    private CReader() {
        callback = new DefaultReaderCallback();
        readEventListenerList = new ArrayList<>();
    }


    /**
     * Replaces the current callback, so a later call overrides an earlier one.
     */
    public void init(@NonNull CReaderCallback readConfig) {
        this.callback = readConfig;
    }

    public void initHTTP(String userAgent, CookieStore cookieHandler) {
        this.userAgent = userAgent;
        this.cookieHandler = cookieHandler;
    }

    public CReaderCallback getCallback() {
        return callback;
    }


    public String getUserAgent() {
        return userAgent;
    }

    public CookieStore getCookieHandler() {
        return cookieHandler;
    }

    /**
     * Picks the activity by format: EPUB, TXT and PDZX open in EpubActivity, and PDZ, PDG and PDF
     * open in PdgActivity, each with the book as the ARGS_CBOOK extra. Any other format returns
     * null, so callers must check the result before starting it.
     */
    public static Intent getOpenBookIntent(Context context, CBook book) {
        Intent intent = null;
        if (book.getFormat().isEpub() || book.getFormat().isTxt() || book.getFormat().isPdzx()) {
            intent = new Intent(context, EpubActivity.class);
            intent.putExtra(ARGS_CBOOK, book);
        } else if (book.getFormat().isPdz() || book.getFormat().isPdg()|| book.getFormat().isPdf()) {
            intent = new Intent(context, PdgActivity.class);
            intent.putExtra(ARGS_CBOOK, book);
        }

        return intent;
    }

    /**
     * Shows a short toast instead of starting anything when the format has no matching activity.
     */
    public static void openBook(Context context, CBook book) {
        Intent intent = getOpenBookIntent(context, book);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "该格式暂不支持", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 查看笔记
     *
     * @param activity   当前activity
     * @param book       书籍信息
     * @param pageMark   书笔记页面标记信息
     * @param requestCode 请求码
     */
    public void openNote(Activity activity, CBook book, PageMark pageMark, int requestCode) {
        // Each forwarding method below does nothing if callback is null, which can only happen
        // when init was given null.
        if (callback != null) {
            callback.openNote(activity, book, pageMark, requestCode);
        }
    }

    /**
     * 分享
     *
     * @param activity 当前activity
     * @param book     书籍信息
     * @param content  小标题,书名
     * @param requestCode  请求码
     */
    public void share(Activity activity, CBook book, String content, int requestCode) {
        if (callback != null) {
            callback.share(activity, book, content, requestCode);
        }
    }

    /**
     * 写笔记
     *
     * @param activity  当前activity
     * @param book      书籍信息
     * @param pageMark  书笔记页面标记信息
     * @param requestCode 请求码
     */
    public void takeNotes(Activity activity, CBook book, PageMark pageMark, int requestCode) {
        if (callback != null) {
            callback.takeNotes(activity, book, pageMark, requestCode);
        }
    }

    /**
     * 编辑笔记
     *
     * @param activity  当前activity
     * @param book      书籍信息
     * @param pageMark  书笔记页面标记信息
     * @param requestCode 请求码
     */
    public void editNote(Activity activity, CBook book, PageMark pageMark, int requestCode) {
        if (callback != null) {
            callback.editNote(activity, book, pageMark, requestCode);
        }
    }

    /**
     * 加载笔记中里的某一个笔记, 回调问本地数据或网络数据
     *
     * @param activity    当前activity
     * @param book        书籍信息
     * @param pageMark    页面标记信息
     * @param noteListener 回调监听
     */
    public void loadNote(Activity activity, CBook book, PageMark pageMark, MarkNoteListener noteListener) {
        if (callback != null) {
            callback.loadNote(activity, book, pageMark, noteListener);
        }
    }

    /**
     * 加载笔记中里的所有笔记, 回调刷新后的所有笔记
     *
     * @param activity    当前activity
     * @param book        书籍信息
     * @param noteMarks    所有的笔记NoteMark
     * @param noteListener 回调监听
     */
    public void loadNotes(Activity activity, CBook book, List<PageMark> noteMarks, MarkNoteListener noteListener) {
        if (callback != null) {
            callback.loadNotes(activity, book, noteMarks, noteListener);
        }
    }
    /**
     * 删除笔记
     *
     * @param activity 当前activity
     * @param book     书籍信息
     * @param pageMark 笔记页面标记信息
     */
    public void deleteNote(Activity activity, CBook book, PageMark pageMark) {
        if (callback != null) {
            // No NoteDeleteListener is passed, so this caller gets no report of whether the
            // deletion succeeded.
            callback.deleteNote(activity, book, pageMark,null);
        }
    }

    /*获取用户ID*/
    public String getUserPuid() {
        if (callback != null) {
            return callback.getUserId();
        }
        // Null only when no callback is set.
        return null;
    }

    public void addReadEventListener(CReadEventListener listener) {
        // contains compares with equals, so adding the same listener twice keeps a single entry.
        if (!readEventListenerList.contains(listener)) {
            readEventListenerList.add(listener);
        }
    }

    public void removeReadEventListener(CReadEventListener listener) {
        readEventListenerList.remove(listener);
    }

    /**
     * pdp文档翻页事件
     *
     * @param book     书籍信息
     * @param position 当前页
     * @param count    总页数
     */
    public void sendFlipPageEvent(CBook book, int position, int count) {
        // Dispatches on the caller's thread in registration order. A listener must not add or
        // remove listeners inside onFlipPage, because the ArrayList iterator would then throw
        // ConcurrentModificationException.
        Iterator<CReadEventListener> itr = readEventListenerList.iterator();
        while (itr.hasNext()) {
            CReadEventListener listener = itr.next();
            // Skips a null entry, which addReadEventListener will accept once.
            if (listener !=null){
                listener.onFlipPage(book, position, count);
            }
        }
    }
}
