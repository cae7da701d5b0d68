/*
 * Builds its form in code: a radio group with one button per entry in REASONS, a note field and a
 * submit button. submit checks that a reason is chosen, turns the "args" bundle and the form into
 * POST parameters, disables the button and loads REPORT_URL on a new thread. The Result is reduced
 * to an error string by CreateNewGroupActivity.errorOf, and onReported handles it on the UI
 * thread. A null error closes the screen with RESULT_OK; anything else re-enables the button so
 * the user can retry.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports a topic, note, reply, live or danmaku to the service: the bundle under "args" names what
 * is reported ("type", "sourceId" or "sourceIdstr") and who reports it ("uid", "puid"). The user
 * picks a reason and may add a note.
 */
public class GroupReportActivity extends KeyboardAwareActivity {

    /** The group service's report endpoint (form POST). */
    static final String REPORT_URL = "http://group.example/apis/group/report";

    /**
     * The order matters: the radio button at index i gets id i + 1, and submit maps the checked id
     * back to REASONS[id - 1].
     */
    private static final int[] REASONS = {R.string.report_reason_spam, R.string.report_reason_porn,
            R.string.report_reason_abuse, R.string.report_reason_other};

    private Bundle args;
    private RadioGroup reasonGroup;
    private EditText noteEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getIntent().getBundleExtra("args");
        // Every parameter comes from this bundle, so the screen closes without it.
        if (args == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        reasonGroup = new RadioGroup(this);
        for (int i = 0; i < REASONS.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids start at 1 because RadioGroup reports -1 when nothing is checked. For example,
            // the third button gets id 3 and maps to REASONS[2], the abuse reason.
            button.setId(i + 1);
            button.setText(REASONS[i]);
            reasonGroup.addView(button);
        }
        noteEdit = new EditText(this);
        noteEdit.setId(R.id.etContent);
        noteEdit.setHint(R.string.report_note_hint);
        submitButton = new Button(this);
        submitButton.setId(R.id.btnRight);
        submitButton.setText(R.string.report_submit);
        root.addView(reasonGroup);
        root.addView(noteEdit);
        root.addView(submitButton);
        setContentView(root);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        int checked = reasonGroup.getCheckedRadioButtonId();
        // Catches the -1 that means no reason is checked, so the REASONS index is never negative.
        if (checked <= 0) {
            Toast.makeText(this, R.string.report_choose_reason, Toast.LENGTH_SHORT).show();
            return;
        }
        // The string id wins when it is present. Otherwise the long is used, which Bundle returns
        // as 0 when absent; sourceId 42 is sent as "42".
        String sourceId = args.getString("sourceIdstr");
        if (TextUtils.isEmpty(sourceId)) {
            sourceId = String.valueOf(args.getLong("sourceId"));
        }
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", args.getString("uid")));
        params.add(new BasicNameValuePair("puid", args.getString("puid")));
        params.add(new BasicNameValuePair("type", args.getString("type")));
        params.add(new BasicNameValuePair("sourceId", sourceId));
        // The reason is sent as the text of its string resource, so it is in the device's
        // language.
        params.add(new BasicNameValuePair("reason", getString(REASONS[checked - 1])));
        params.add(new BasicNameValuePair("content", noteEdit.getText().toString().trim()));
        // Kept disabled while the request runs so a second tap cannot send the report twice.
        submitButton.setEnabled(false);
        // The load runs off the main thread, and the result is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result result = new LoaderHelper().load(getApplicationContext(), REPORT_URL, params, null);
                final String error = CreateNewGroupActivity.errorOf(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onReported(error);
                    }
                });
            }
        }).start();
    }

    private void onReported(String error) {
        // The reply can arrive after the user has left the screen; the views are then left
        // untouched.
        if (isFinishing()) {
            return;
        }
        // Re-enabled before the outcome check; this matters only on failure, where the screen
        // stays open for another try.
        submitButton.setEnabled(true);
        if (error == null) {
            Toast.makeText(this, R.string.report_done, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else {
            // An empty error string falls back to the generic failure text.
            Toast.makeText(this, TextUtils.isEmpty(error) ? getString(R.string.report_failed) : error,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
