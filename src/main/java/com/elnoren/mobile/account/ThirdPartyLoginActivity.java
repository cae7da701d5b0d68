/*
 * Builds a small vertical form in code (name, masked password, OK button) and sends its values to
 * AccountManager.loginFanya. OpenMainAuthListener is registered in onCreate, before any login can
 * run, and each press of OK passes a new CloseOnLoginListener. Both listeners keep a direct
 * reference to the activity and end it.
 */
package com.elnoren.mobile.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.EmptyAccountStateListener;
import com.elnoren.study.account.EmptyLoginListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in through a third-party account. The third-party service is a plain stand-in: the user
 * gives that account's name and password and the passport decides (the login check stays with it).
 * Closes when the login ends (CloseOnLoginListener); once the account is applied the
 * main screen opens (OpenMainAuthListener).
 */
public class ThirdPartyLoginActivity extends BaseActivity {

    /** Which third-party service the user signs in with; sent to the passport as "loginType". */
    public static final String EXTRA_LOGIN_TYPE = "loginType";

    private EditText nameEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with this activity alongside the listener before the form is built, so it is
        // in place before the button can start a login.
        AccountManager.getInstance().addAuthListener(this, new OpenMainAuthListener(this));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(this);
        passwordEdit = new EditText(this);
        // The password variation takes effect together with the text class; with both set, the
        // typed characters are masked.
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
        // The name is trimmed but the password is sent exactly as typed, so spaces at either end
        // of the password count.
        params.put("username", nameEdit.getText().toString().trim());
        params.put("password", passwordEdit.getText().toString());
        String loginType = getIntent().getStringExtra(EXTRA_LOGIN_TYPE);
        // Without the extra, only username and password are sent.
        if (loginType != null) {
            params.put("loginType", loginType);
        }
        // Both callbacks of this listener finish the activity, so a failed login also closes the
        // screen instead of leaving the form open for another try.
        AccountManager.getInstance().loginFanya(this, params, new CloseOnLoginListener(this));
    }

    static class OpenMainAuthListener extends EmptyAccountStateListener {
        final ThirdPartyLoginActivity activity;

        OpenMainAuthListener(ThirdPartyLoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess() {
            Intent intent = new Intent(this.activity, MainTabActivity.class);
            // The main screen is started before this one finishes, so back from the main screen
            // does not return to the form.
            this.activity.startActivity(intent);
            this.activity.finish();
        }

        @Override
        public void onCancel() {
            // A cancel ends the screen without opening the main screen.
            this.activity.finish();
        }
    }

    static class CloseOnLoginListener extends EmptyLoginListener {
        final ThirdPartyLoginActivity activity;

        CloseOnLoginListener(ThirdPartyLoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoginFailure(String message) {
            this.activity.finish();
        }

        @Override
        public void onLoginSuccess() {
            this.activity.finish();
        }
    }
}
