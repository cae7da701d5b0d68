/*
 * Reads the person and the direction from the intent, asks the user to confirm in a dialog, then
 * calls ContactManager to follow or unfollow and finishes with the outcome. The many static
 * starters all route through launch, which starts the activity for a result. A saved confirming
 * flag decides whether a re-created activity shows the dialog again. Missing ids, the negative
 * button, cancelling the dialog and the server's reply each end in finish.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ToastUtils2;

/**
 * Follows a person (add) or stops following them, after the user confirms. The person is given by
 * uid or by puid. Ends with RESULT_OK when the server accepted the change, else RESULT_CANCELED.
 */
public class ValidateFriendActivity extends BaseActivity {

    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_PUID = "puid";
    public static final String EXTRA_ADD = "isAdd";

    private String uid;
    private String puid;
    private boolean add;
    /**
     * True from the moment the dialog is shown until the user confirms. onSaveInstanceState keeps
     * it, so a re-created activity knows whether the dialog was still pending.
     */
    private boolean confirming;

    private static final String STATE_CONFIRMING = "confirming";

    /** uid names the person; add true follows them, false stops following. */
    public static void startForResult(Activity activity, int requestCode, String uid, boolean add) {
        launch(activity, requestCode, uid, null, add);
    }

    public static void start(Activity activity, int requestCode, String uid, boolean add) {
        launch(activity, requestCode, uid, null, add);
    }

    public static void start(Activity activity, int requestCode, String uid, String puid, boolean add) {
        launch(activity, requestCode, uid, puid, add);
    }

    public static void open(Activity activity, int requestCode, String uid, boolean add) {
        launch(activity, requestCode, uid, null, add);
    }

    public static void startValidate(Activity activity, int requestCode, String uid, boolean add) {
        launch(activity, requestCode, uid, null, add);
    }

    public static void startByUid(Activity activity, int requestCode, String uid, boolean add) {
        launch(activity, requestCode, uid, null, add);
    }

    public static void startForUid(Activity activity, int requestCode, String uid, boolean add) {
        launch(activity, requestCode, uid, null, add);
    }

    /** puid names the person. */
    public static void startByPuid(Activity activity, int requestCode, String puid, boolean add) {
        launch(activity, requestCode, null, puid, add);
    }

    public static void startForPuid(Activity activity, int requestCode, String puid, boolean add) {
        launch(activity, requestCode, null, puid, add);
    }

    /**
     * A null activity starts nothing. Both ids are put even when null, and onCreate works out
     * which one is usable.
     */
    private static void launch(Activity activity, int requestCode, String uid, String puid, boolean add) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ValidateFriendActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_PUID, puid);
        intent.putExtra(EXTRA_ADD, add);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        uid = getIntent().getStringExtra(EXTRA_UID);
        puid = getIntent().getStringExtra(EXTRA_PUID);
        // Defaults to true, so an intent without "isAdd" follows the person.
        add = getIntent().getBooleanExtra(EXTRA_ADD, true);
        // When only puid is given, the local ContactPersonInfoDao fills in uid. If the person is
        // not stored locally, the request goes on with puid alone.
        if (TextUtils.isEmpty(uid) && !TextUtils.isEmpty(puid)) {
            ContactPersonInfo person = ContactPersonInfoDao.getInstance(this).getPersonByPuid(puid);
            if (person != null) {
                uid = person.getUid();
            }
        }
        // Nothing names the person, so the screen ends with RESULT_CANCELED without asking.
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(puid)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Shows the dialog on a fresh start, or after re-creation when it was still open. Once the
        // user has confirmed, confirming is false, so a re-created activity shows no dialog.
        if (savedInstanceState == null || savedInstanceState.getBoolean(STATE_CONFIRMING)) {
            confirm();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_CONFIRMING, confirming);
    }

    private void confirm() {
        confirming = true;
        ConfirmDialog dialog = new ConfirmDialog(this)
                .setMessageText(add ? "确定关注此人吗？" : "确定不再关注此人吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirming = false;
                        submit();
                    }
                });
        // Cancelling the dialog without pressing a button, for example with the back key, ends the
        // screen the same way as the negative button, so it does not stay on the progress bar
        // alone.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        dialog.show();
    }

    private void submit() {
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // A reply that arrives after the activity has begun finishing is ignored.
                if (isFinishing()) {
                    return;
                }
                TData<?> response = (TData<?>) result;
                // Only result 1 gives RESULT_OK. A null reply or any other result gives
                // RESULT_CANCELED, with the server's message shown when it has one.
                if (response != null && response.getResult() == 1) {
                    setResult(RESULT_OK);
                } else {
                    if (response != null) {
                        ToastUtils2.showToastIfNotEmpty(ValidateFriendActivity.this, response.getErrorMsg());
                    }
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        };
        if (add) {
            // Both ids are passed; either may be null or empty, depending on how the screen was
            // started.
            ContactManager.getInstance(this).follow(uid, puid, callback);
        } else {
            ContactManager.getInstance(this).unfollow(uid, puid, callback);
        }
    }
}
