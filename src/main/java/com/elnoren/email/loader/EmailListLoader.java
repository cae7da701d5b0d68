/*
 * Background loader that reads one page of stored mails for an account and folder through
 * EmailDao. It chooses an unread, starred or unfiltered search from two flags, rereads on every
 * start and cancels on stop.
 */
package com.elnoren.email.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.elnoren.email.bean.Email;
import com.elnoren.email.dao.EmailDao;
import com.elnoren.email.utils.LogUtil;

import java.util.List;

public class EmailListLoader extends AsyncTaskLoader {
    private EmailDao mailService;
    private String folderId;
    private boolean unreadOnly;
    private boolean starredOnly;
    private String accountName;
    private int page;

    public EmailListLoader(Context context, String accountName, String folderId, int page, boolean unreadOnly, boolean starredOnly) {
        super(context);
        this.accountName = accountName;
        this.folderId = folderId;
        this.page = page;
        this.unreadOnly = unreadOnly;
        this.starredOnly = starredOnly;
        mailService = new EmailDao(context);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // forceLoad reruns the query on each start, so every start reads the current rows from the
        // database.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    public Object loadInBackground() {
        return loadEmails();
    }

    public List<Email> loadEmails() {
        List<Email> result = null;
        try {
            // unreadOnly is checked first, so with both flags true only unread mails are searched;
            // starredOnly counts only when unreadOnly is false.
            if (unreadOnly) {
                result = mailService.searchUnreadMails(accountName, folderId, page);
            } else if (starredOnly) {
                result = mailService.searchStarredMails(accountName, folderId, page);
            } else {
                result = mailService.searchMails(accountName, folderId, page);
            }
        } catch (Exception e) {
            // The exception is logged and result stays null, so a null return here means the
            // search threw.
            LogUtil.log(getClass().getSimpleName(), Log.getStackTraceString(e));
        }
        return result;
    }
}
