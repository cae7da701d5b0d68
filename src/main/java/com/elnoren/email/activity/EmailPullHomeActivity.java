/*
 * Shows the subjects of the first page of one folder's cached mails for the account name kept in
 * spConfig, and keeps that page in step with a background sync. loadMails either opens the login
 * screen and resumes through onActivityResult, or restarts the list loader and, once per activity,
 * registers syncedReceiver and starts SyncStarter. Each ACTION_SYNCED broadcast then reloads the
 * page. onLoadFinished refills mails and the adapter together, so list positions match indices in
 * mails for the tap handler.
 */
package com.elnoren.email.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.email.R;
import com.elnoren.email.bean.Email;
import com.elnoren.email.config.Constants;
import com.elnoren.email.loader.EmailListLoader;
import com.elnoren.email.manager.LoginRouter;
import com.elnoren.email.utils.SyncStarter;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail home: the first page of a folder's mails of the bound mail account, the inbox unless
 * EXTRA_OPEN_FOLDER names another folder. Without a bound account it opens the mail login first.
 * It shows the cached mails at once and again after the inbox sync it starts; a tap on a mail shows
 * its body.
 */
public class EmailPullHomeActivity extends BaseActionBarActivity implements LoaderManager.LoaderCallbacks<Object> {

    public static final String EXTRA_OPEN_FOLDER = "open_folder";
    public static final String DEFAULT_INBOX = "INBOX";
    /**
     * Request code for the login screen; only RESULT_OK with this code runs loadMails again.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int LOADER_MAILS = 0;

    private String accountName;
    /**
     * True once syncedReceiver is registered. It stops a second registration and sync when
     * loadMails runs again after login, and tells onDestroy whether there is a receiver to
     * unregister.
     */
    private boolean syncing;
    private String folderName;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Kept parallel to the adapter's rows: row i of the list is mails.get(i), which onItemClick
     * relies on.
     */
    private final List<Email> mails = new ArrayList<>();
    private final BroadcastReceiver syncedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread; re-querying the cache after a sync shows the mails the sync
            // stored.
            getSupportLoaderManager().restartLoader(LOADER_MAILS, null, EmailPullHomeActivity.this);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.email_activity_pull_home;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Folder precedence is the intent extra, then Constants.SP_INBOX_FOLDER_NAME from
        // spConfig, then DEFAULT_INBOX; with no extra and no stored name the folder is "INBOX".
        folderName = getIntent().getStringExtra(EXTRA_OPEN_FOLDER);
        if (TextUtils.isEmpty(folderName)) {
            folderName = spConfig.getString(Constants.SP_INBOX_FOLDER_NAME);
        }
        if (TextUtils.isEmpty(folderName)) {
            folderName = DEFAULT_INBOX;
        }
        initView();
        initListener();
        loadMails();
    }

    @Override
    protected void initView() {
        setBarTitle(folderName);
        listView = (ListView) findViewById(R.id.lv_mail);
        // The empty view shows whenever the adapter has no rows, including before login and while
        // the first load is pending.
        listView.setEmptyView(findViewById(R.id.tv_empty));
        // Backed by a new modifiable ArrayList, since clear and addAll change the adapter's list
        // in place.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        setBackClickListener();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMail(mails.get(position));
            }
        });
    }

    private void showMail(Email mail) {
        // A null body becomes an empty message; HTML bodies go through Html.fromHtml, other bodies
        // are shown as plain text.
        String body = mail.getContent() == null ? "" : mail.getContent();
        new AlertDialog.Builder(this)
                .setTitle(mail.getSubject())
                .setMessage(mail.isHtml() ? Html.fromHtml(body) : body)
                .show();
    }

    private void loadMails() {
        // Read on every call, so a retry after login uses the stored value at that time; an empty
        // name opens the login screen and loads nothing.
        accountName = spConfig.getString(Constants.SP_USER_NAME);
        if (TextUtils.isEmpty(accountName)) {
            LoginRouter.getInstance().openActivity(this, REQUEST_LOGIN);
            return;
        }
        // The cached page is shown at once, before any sync result arrives.
        getSupportLoaderManager().restartLoader(LOADER_MAILS, null, this);
        // Only the first call that gets this far registers the receiver and starts the sync.
        if (syncing) {
            return;
        }
        syncing = true;
        registerReceiver(syncedReceiver, new IntentFilter(SyncStarter.ACTION_SYNCED));
        new SyncStarter(this).start();
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if registered, since unregisterReceiver throws IllegalArgumentException
        // for a receiver that was never registered.
        if (syncing) {
            unregisterReceiver(syncedReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed login leaves the list empty and the screen open.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            loadMails();
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Always page 1 of folderName for accountName; the two false flags are passed to
        // EmailListLoader as they stand.
        return new EmailListLoader(this, accountName, folderName, 1, false, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader<Object> loader, Object data) {
        mails.clear();
        // Any result that is not a List, such as null, leaves the list empty.
        if (data instanceof List) {
            mails.addAll((List<Email>) data);
        }
        List<String> subjects = new ArrayList<>();
        for (Email mail : mails) {
            subjects.add(mail.getSubject());
        }
        adapter.clear();
        adapter.addAll(subjects);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        // Both are cleared together, so no row is left pointing at a mail that is gone.
        mails.clear();
        adapter.clear();
    }
}
