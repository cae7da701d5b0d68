package com.elnoren.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;

/**
 * Asks for the value the unit wants completed before an invite code binds (extras "title" shown on
 * top, "hint" in the input, "inviteCode", "accountType"). An empty value is not accepted; the value
 * goes back to the caller as the result ("completeValue", with "inviteCode").
 */
public class CompleteValueActivity extends BaseActivity {

    private EditText valueInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        valueInput = new EditText(this);
        valueInput.setHint(getIntent().getStringExtra("hint"));
        Button submit = new Button(this);
        submit.setText(android.R.string.ok);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        content.addView(title);
        content.addView(valueInput);
        content.addView(submit);
        setContentView(content);
    }

    private void submit() {
        String value = valueInput.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            valueInput.setError(getIntent().getStringExtra("hint"));
            return;
        }
        Intent data = new Intent();
        data.putExtra("completeValue", value);
        data.putExtra("inviteCode", getIntent().getStringExtra("inviteCode"));
        data.putExtra("accountType", getIntent().getIntExtra("accountType", 0));
        setResult(RESULT_OK, data);
        finish();
    }
}
