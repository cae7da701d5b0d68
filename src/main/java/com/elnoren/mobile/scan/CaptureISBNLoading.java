package com.elnoren.mobile.scan;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ToastUtils2;

/**
 * The loading page after a scan: sends the scanned code ("CaptureIsbn": an ISBN, or a borrow
 * machine or GEDE code) to the server, which adds the book it names to the user's bookshelf.
 * Shows the server's message and ends with result 1 when the book was added, else 0.
 */
public class CaptureISBNLoading extends BaseActivity {

    public static final String EXTRA_CODE = "CaptureIsbn";
    public static final int RESULT_ADDED = 1;
    public static final int RESULT_NOT_ADDED = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        String code = getIntent().getStringExtra(EXTRA_CODE);
        if (TextUtils.isEmpty(code)) {
            setResult(RESULT_NOT_ADDED);
            finish();
            return;
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        String url = ApiUrls.getScanCodeUrl(account.getUid(), account.getPuid(), code.trim());
        new JsonTask<String>(this, url, String.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (isFinishing()) {
                    return;
                }
                TData<String> response = (TData<String>) result;
                boolean added = response != null && response.getResult() == 1;
                if (response != null) {
                    ToastUtils2.showToastIfNotEmpty(CaptureISBNLoading.this, added ? response.getMsg() : response.getErrorMsg());
                }
                setResult(added ? RESULT_ADDED : RESULT_NOT_ADDED);
                finish();
            }
        }).execute();
    }
}
