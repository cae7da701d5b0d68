package com.elnoren.mobile.main.branch;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

/**
 * The app's settings, opened from the "me" tab with the user's invite code in its "args" bundle:
 * shows the code and logs out.
 */
public class AppSettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        Bundle args = getIntent().getBundleExtra("args");
        String inviteCode = args != null ? args.getString("myInviteCode") : null;
        ((TextView) findViewById(R.id.tvInviteCode)).setText(inviteCode != null ? inviteCode : "");
        findViewById(R.id.btnLogout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogout) {
            AccountManager.getInstance().logout();
            finish();
        }
    }
}
