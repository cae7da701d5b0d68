/*
 * Gets the three DAO singletons for the activity and publishes them in static fields so other code
 * can share them. It then empties the stored folders, the sent and received list notices, and the
 * unsent and sent notices, so every call to init starts from empty tables.
 */
package com.elnoren.mobile.notify.helper;

import android.app.Activity;

import com.elnoren.mobile.notify.db.FoldersDao;
import com.elnoren.mobile.notify.db.NoticeDao;
import com.elnoren.mobile.notify.db.ListNoticeDao;

public class NoticeDaoInitializer {
    public static NoticeDao noticeDao;
    public static FoldersDao foldersDao;
    public static ListNoticeDao listNoticeDao;

    public static void init(Activity activity) {
        foldersDao = FoldersDao.getInstance(activity);
        listNoticeDao = ListNoticeDao.getInstance(activity);
        noticeDao = NoticeDao.getInstance(activity);
        // The deletes run only after all three fields are assigned, so the static references are
        // in place even while the data is being cleared.
        foldersDao.deleteAll();
        listNoticeDao.deleteSentNotices();
        listNoticeDao.deleteReceivedNotices();
        noticeDao.deleteUnsent();
        noticeDao.deleteSent();
    }
}
