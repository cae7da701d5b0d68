package com.elnoren.mobile.account;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.study.account.AccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in through a third-party account. The third-party service is a plain stand-in: the user
 * gives that account's name and password and the passport decides (the login check stays with it).
 * Closes when the login ends (ThirdPartyLoginActivityClosure2); once the account is applied the
 * main screen opens (ThirdPartyLoginActivityClosure).
 */
public class ThirdPartyLoginActivity extends BaseActivity {

    /** Which third-party service the user signs in with; sent to the passport as "loginType". */
    public static final String EXTRA_LOGIN_TYPE = "loginType";

    private EditText nameEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager.getInstance().addAuthListener(this, new ThirdPartyLoginActivityClosure(this));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(this);
        passwordEdit = new EditText(this);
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
        params.put("username", nameEdit.getText().toString().trim());
        params.put("password", passwordEdit.getText().toString());
        String loginType = getIntent().getStringExtra(EXTRA_LOGIN_TYPE);
        if (loginType != null) {
            params.put("loginType", loginType);
        }
        AccountManager.getInstance().loginFanya(this, params, new ThirdPartyLoginActivityClosure2(this));
    }
}
