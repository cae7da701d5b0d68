/*
 * Builds its form in code, a vertical column of name field, masked password field and button, with
 * no layout file. A tap checks both fields, then hands a two-entry map to loginFanya with this
 * activity as context; the listener's answer decides whether the form is used again or the screen
 * goes away.
 */
package com.elnoren.study.account.sample;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginListener;
import com.elnoren.study.account.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The default login screen: name and password, sent through AccountManager.loginFanya. It closes
 * once the account is loaded and saved.
 */
public class SampleLoginActivity extends AppCompatActivity {
    private EditText nameInput;
    private EditText passwordInput;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameInput = new EditText(this);
        nameInput.setHint(R.string.study_account_login_name);
        passwordInput = new EditText(this);
        passwordInput.setHint(R.string.study_account_login_password);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        loginButton = new Button(this);
        loginButton.setText(R.string.study_account_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        layout.addView(nameInput);
        layout.addView(passwordInput);
        layout.addView(loginButton);
        setContentView(layout);
    }

    private void login() {
        // Only the name is trimmed: a name of spaces alone counts as empty, while a password's
        // spaces are sent as typed.
        String name = nameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (name.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.study_account_login_input_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", name);
        params.put("password", password);
        // Disabled before the request so repeated taps start no second login; only onLoginFailure
        // enables it again, because success finishes the activity.
        loginButton.setEnabled(false);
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
                // The message shown is whatever the login path passed on, such as the server's
                // refusal text.
                loginButton.setEnabled(true);
                Toast.makeText(SampleLoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
