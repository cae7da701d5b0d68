package com.elnoren.reader;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;

import com.elnoren.reader.epub.MarkNoteListener;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.router.reader.bean.CBook;

import java.io.File;
import java.util.List;

/**
 * CReader 设置一些通过回调方式设置进来的东西
 */

public interface CReaderCallback {
    /**
     * 当前登录用户id
     */
    @NonNull
    String getUserId();

    /**
     * Implemented by the host application; the reader reads these values back through
     * CReader.getCallback().
     */
    int getUniqueId();

    File getHomeFolder();

    boolean isOneUserDb();

    String getPackageName();

    /**
     * May throw anything; callers must catch Throwable, not just IOException.
     */
    boolean unzipPdzx(Application application, File pdzxFile, File targetDir) throws Throwable;

    /**
     * 查看笔记
     *
     * @param activity    当前activity
     * @param book        书籍信息
     * @param pageMark     页面标记信息
     * @param requestCode 请求码
     */
    void openNote(Activity activity, CBook book, PageMark pageMark, int requestCode);

    /**
     * 分享
     *
     * @param activity 当前activity
     * @param book     书籍信息
     * @param content  小标题 书名
     * @param requestCode  请求码
     */
    void share(Activity activity, CBook book, String content, int requestCode);

    /**
     * 写笔记
     *
     * @param activity  当前activity
     * @param book      书籍信息
     * @param pageMark   页面标记信息
     * @param requestCode 请求码
     */
    void takeNotes(Activity activity, CBook book, PageMark pageMark, int requestCode);

    /**
     * 编辑笔记
     *
     * @param activity  当前activity
     * @param book      书籍信息
     * @param pageMark   页面标记信息
     * @param requestCode 请求码
     */
    void editNote(Activity activity, CBook book, PageMark pageMark, int requestCode);

    /**
     * 加载笔记中里的某一个笔记, 回调问本地数据或网络数据
     *
     * @param activity    当前activity
     * @param book        书籍信息
     * @param pageMark     页面标记信息
     * @param noteListener 回调监听
     */
    void loadNote(Activity activity, CBook book, PageMark pageMark, MarkNoteListener noteListener);

    /**
     * 加载笔记中里的所有笔记, 回调刷新后的所有笔记
     *
     * @param activity    当前activity
     * @param book        书籍信息
     * @param pageMarks    页面标记信息
     * @param noteListener 回调监听
     */
    void loadNotes(Activity activity, CBook book, List<PageMark> pageMarks, MarkNoteListener noteListener);

    /**
     * 删除笔记
     *
     * @param activity 当前activity
     * @param book     书籍信息
     * @param pageMark   页面标记信息
     */
    void deleteNote(Activity activity, CBook book, PageMark pageMark, NoteDeleteListener listener);

    /**
     * 统计分析
     */
    void statisticalAnalysis();
}
