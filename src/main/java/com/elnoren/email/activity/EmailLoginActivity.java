/*
 * Collects a mail address and password and, on the bind button, runs BindAccountLoader with them.
 * A non-null session from the loader closes the screen with RESULT_OK. A null one shows a failure
 * toast and keeps the screen open for another try. The loader is destroyed as soon as it delivers,
 * so each tap starts a fresh login instead of seeing the last result again.
 */
package com.elnoren.email.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elnoren.email.R;
import com.elnoren.email.loader.BindAccountLoader;
import com.elnoren.email.utils.ToastUtil;

/**
 * The mail login that LoginRouter opens (through the app's RecipientProvider) when the mail home
 * has no bound account: it logs in with the typed address and password and binds the account to
 * the app user (BindAccountLoader); RESULT_OK once the server accepted the login.
 */
public class EmailLoginActivity extends BaseActionBarActivity implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * Id of the one loader here; onLoadFinished destroys it, so it never outlives a single
     * attempt.
     */
    private static final int LOADER_BIND = 0;

    private EditText etAddress;
    private EditText etPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.email_activity_login;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Views are looked up before the listeners are set, since the click handler reads
        // etAddress and etPassword.
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        setBarTitle(getString(R.string.email_login_title));
        etAddress = (EditText) findViewById(R.id.et_address);
        etPassword = (EditText) findViewById(R.id.et_password);
    }

    @Override
    protected void initListener() {
        setBackClickListener();
        findViewById(R.id.btn_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must hold text; only the address is trimmed later, so the password
                // is sent exactly as typed.
                if (TextUtils.isEmpty(etAddress.getText()) || TextUtils.isEmpty(etPassword.getText())) {
                    ToastUtil.show(EmailLoginActivity.this, R.string.email_login_empty);
                    return;
                }
                // restartLoader rather than initLoader, so a second tap builds a new
                // BindAccountLoader from the current field values.
                getSupportLoaderManager().restartLoader(LOADER_BIND, null, EmailLoginActivity.this);
            }
        });
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return new BindAccountLoader(this, etAddress.getText().toString().trim(), etPassword.getText().toString(), true);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object session) {
        // Destroyed before acting, so the same result is not delivered to this activity a second
        // time.
        getSupportLoaderManager().destroyLoader(LOADER_BIND);
        if (session == null) {
            ToastUtil.show(this, R.string.email_login_failed);
            return;
        }
        // A caller waiting on this screen sees RESULT_OK only on this path, after a non-null
        // session.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }
}
