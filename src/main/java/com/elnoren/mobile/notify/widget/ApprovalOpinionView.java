/*
 * Groups the approval input controls but has no layout of its own, so its children must come from
 * XML inflation. onFinishInflate then binds the agree and reject radios, the opinion text box and
 * the agree, refuse and forward buttons to public fields for callers to wire up.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.elnoren.mobile.R;

public class ApprovalOpinionView extends LinearLayout {

    public EditText opinionInput;
    public Button agreeButton;
    public Button refuseButton;
    public RadioButton agreeRadio, rejectRadio;
    public Button forwardButton;

    public ApprovalOpinionView(Context context) {
        super(context);
    }

    public ApprovalOpinionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ApprovalOpinionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The fields stay null until inflation finishes. They also stay null when built with the
     * code-only constructor, or for any id the inflated children lack.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        agreeRadio = (RadioButton) findViewById(R.id.rbAgree);
        rejectRadio = (RadioButton) findViewById(R.id.rbReject);
        opinionInput = (EditText) findViewById(R.id.et_approval_text);
        agreeButton = (Button) findViewById(R.id.bt_agree);
        refuseButton = (Button) findViewById(R.id.bt_refuse);
        forwardButton = (Button) findViewById(R.id.tvForwardOther);
    }


}
