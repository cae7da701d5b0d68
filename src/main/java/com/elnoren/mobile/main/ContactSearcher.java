/*
 * Searches contacts through a local DAO on a background thread and posts the combined list to a
 * ListCallback through a Handler. That Handler is bound to the looper of the thread that built the
 * object. search merges overlapping calls: while a search runs it only records the newest keyword,
 * and when the result arrives it searches again if the keyword has changed. A loader path fetches
 * up to MAX_RECENT remote entries, removes duplicates by uid into recentContacts and then starts
 * another local search, whose results come before those entries. contacts, searchResults and
 * recentContacts are shared by the worker thread and the handler thread.
 */
package com.elnoren.mobile.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;

import java.util.ArrayList;
import java.util.List;

public class ContactSearcher {

    /**
     * The loader is destroyed before each init, so every load creates a fresh loader with the new
     * arguments.
     */
    private static final int LOADER_ID = 0x45;

    /**
     * Caps both the remote page size and the number of entries mergeRecent keeps.
     */
    private static final int MAX_RECENT = 4;

    private Context context;
    private ListCallback<ContactPersonInfo> resultCallback;

    private List<ContactPersonInfo> contacts = new ArrayList<>();
    private List<ContactPersonInfo> searchResults = new ArrayList<>();
    private List<ContactPersonInfo> recentContacts = new ArrayList<>();
    private ContactPersonInfoDao contactManager;

    private Handler uiHandler = new Handler();

    private LoaderManager loaderManager;

    public ContactSearcher(final Context context, ListCallback resultCallback, LoaderManager loaderManager) {
        this.context = context.getApplicationContext();
        this.resultCallback = resultCallback;
        contactManager = ContactPersonInfoDao.getInstance(context);
        this.loaderManager = loaderManager;
    }

    /**
     * The newest keyword asked for; the delivery step compares it with the keyword it actually
     * searched.
     */
    private String keyword = "";
    private boolean searching = false;

    /**
     * A call made while a search runs only updates keyword; the latest keyword is searched once
     * the running search delivers its result.
     */
    public void search(final String keyword) {
        this.keyword = keyword;
        if (searching) {
            return;
        }
        searching = true;
        // Clearing here means a search started by the user shows only local results.
        recentContacts.clear();
        searchRemote(keyword);
    }

    private void searchRemote(final String keyword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The DAO query runs off the main thread; its list is stored in a field and read
                // by the posted runnable.
                searchResults = contactManager.searchVisiblePersons(keyword);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        contacts.clear();
                        contacts.addAll(searchResults);
                        // The flag is cleared before the callback, so a search() called from the
                        // callback starts a new run instead of being dropped.
                        searching = false;
                        // Recent entries follow the local results. The same list instance goes to
                        // the callback every time and is cleared at the next delivery.
                        contacts.addAll(recentContacts);
                        resultCallback.onListLoaded(contacts);
                        // Example: search("a") runs, then search("ab") and search("abc") arrive,
                        // leaving keyword "abc". On delivery "a" differs from "abc", so
                        // search("abc") runs once, and "ab" is never searched.
                        if (!TextUtils.equals(keyword, ContactSearcher.this.keyword)) {
                            search(ContactSearcher.this.keyword);
                        }
                    }
                });
            }
        }).start();
    }

    private void loadRecent(String keyword) {
        // Destroying first makes initLoader build a new loader with these arguments instead of
        // reusing a finished one.
        loaderManager.destroyLoader(LOADER_ID);
        final String recentUrl = ApiUrls.searchUserWithCntUrl(keyword, 1, MAX_RECENT);
        Bundle args = new Bundle();
        args.putString("url", recentUrl);
        loaderManager.initLoader(LOADER_ID, args, new ContactLoaderCallbacks());
    }

    /**
     * Duplicates are removed by uid while input order is kept. For example, uids [1,1,2,3,4,5]
     * give [1,2,3,4], and the loop stops at MAX_RECENT.
     */
    private void mergeRecent(List<ContactPersonInfo> persons) {
        recentContacts.clear();
        for (ContactPersonInfo p : persons) {
            boolean find = false;
            for (ContactPersonInfo p2 : recentContacts) {
                if (p.getUid().equals(p2.getUid())) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                recentContacts.add(p);
                if (recentContacts.size() >= MAX_RECENT) {
                    break;
                }
            }
        }
        // Searches the current keyword again without changing the searching flag, so the new list
        // carries the merged recent entries.
        searchRemote(keyword);
    }


    private final class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {

        @SuppressWarnings("unchecked")
        @Override
        public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> data) {
            onDataLoaded(loader, data);
        }

        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID) {
                return new DataListLoader<ContactPersonInfo>(context, args, ContactPersonInfo.class, false);
            }
            // Any other id gets no loader.
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {

        }

        public void onDataLoaded(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> data) {
            // Destroyed after each delivery, so the next loadRecent starts from scratch.
            loaderManager.destroyLoader(LOADER_ID);
            // Any result code other than 1 is ignored, leaving recentContacts and the list shown
            // unchanged.
            if (data.getResult() != 1) {
                return;
            }
            mergeRecent(data.getData().getList());
        }
    }
}
