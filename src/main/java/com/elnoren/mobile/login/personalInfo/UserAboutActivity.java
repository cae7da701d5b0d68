/*
 * Screen that shows the user-about layout and listens for clicks on three rows. onClick matches
 * each row but does nothing for any of them, only wrapping the call in the instrumentation enter
 * and exit hooks.
 */
package com.elnoren.mobile.login.personalInfo;

import android.os.Bundle;
import android.view.View;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class UserAboutActivity extends BaseActivity implements View.OnClickListener {
    private View addedGroupRow;
    private View activesRow;
    private View manageGroupRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_about_new);
        bindViews();
    }

    private void bindViews() {

        // The lookups must follow setContentView in onCreate, or findViewById returns null and
        // setOnClickListener throws.
        activesRow = findViewById(R.id.rlHisActives);
        manageGroupRow = findViewById(R.id.rlHisManageGroup);
        addedGroupRow = findViewById(R.id.rlHisAddedGroup);
        activesRow.setOnClickListener(this);
        manageGroupRow.setOnClickListener(this);
        addedGroupRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // 各行点击无操作
        if (v == activesRow) {
        } else if (v == manageGroupRow) {
        } else if (v == addedGroupRow) {
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
