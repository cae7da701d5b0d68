/*
 * Builds a small login form in code, with a name field, a password field and an OK button. The
 * typed credentials go to AccountManager.loginFanya. The listener closes the screen on success and
 * shows the failure message as a toast; progress callbacks are ignored.
 */
package com.elnoren.mobile.study.account;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.Toaster;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in another way than the default login page: by name and password through the account
 * manager's course login; the passport decides. Closes once the user is logged in.
 */
public class OtherLoginActivity extends BaseActivity {

    private EditText nameEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(this);
        passwordEdit = new EditText(this);
        // The password variation masks input only when combined with TYPE_CLASS_TEXT.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button loginButton = new Button(this);
        loginButton.setText(android.R.string.ok);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        layout.addView(nameEdit);
        layout.addView(passwordEdit);
        layout.addView(loginButton);
        setContentView(layout);
    }

    private void login() {
        Map<String, String> params = new HashMap<>();
        // The name is trimmed, but the password is sent exactly as typed, so leading or trailing
        // spaces in it are kept.
        params.put("username", nameEdit.getText().toString().trim());
        params.put("password", passwordEdit.getText().toString());
        // Nothing here checks for empty fields, so a blank name or password still goes out as a
        // request.
        AccountManager.getInstance().loginFanya(this, params, new LoginListener() {
            @Override
            public void onLoginProgress(String loginName) {
            }

            @Override
            public void onLoginSuccess() {
                finish();
            }

            @Override
            public void onLoginFailure(String message) {
                // On failure the form stays open with its input intact, so the user can correct it
                // and press OK again.
                Toaster.showText(OtherLoginActivity.this, message);
            }
        });
    }
}
