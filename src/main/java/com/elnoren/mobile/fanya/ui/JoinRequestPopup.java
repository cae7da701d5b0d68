/*
 * Shows a full-screen popup with a text field and confirm and cancel controls, and passes the
 * trimmed text to a SubmitListener. Submitting dismisses the popup, shows the progress bar and
 * disables both submit controls until onFinished turns them back on. The host-based constructor
 * registers this object as the MemberAddFragment's callback so the fragment can call onFinished;
 * the Context-only constructor skips that step. The views are only created in showWithText, so
 * submit, submitInput and onFinished need an earlier show call.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.LoaderManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 请求加入的弹窗
 */
public class JoinRequestPopup implements MemberAddFragment.SubmitCallback {

    /**
     * Replaced on each show call, together with the view fields below, so only the latest popup is
     * tracked.
     */
    private PopupWindow popup;
    private Context context;
    private SubmitListener listener;
    private EditText contentInput;

    private ProgressBar progressBar;
    private RelativeLayout submitLayout;
    private Button submitButton;

    private MemberAddFragment host;
    private LoaderManager loaderManager;
    private int loaderId;

    public interface SubmitListener {
        /**
         * Receives the input with leading and trailing whitespace trimmed, which may be an empty
         * string.
         */
        void onSubmit(String content);

        void reset();
    }

    public JoinRequestPopup(MemberAddFragment host, LoaderManager loaderManager, int loaderId) {
        this.host = host;
        this.context = host.getContext();
        // Registering here is what lets the fragment's finish signal reach onFinished.
        this.host.setCallback(this);
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
    }

    public JoinRequestPopup(Context context) {
        this.context = context;
    }

    public void show(View target, final SubmitListener listener) {
        // A null text leaves the input field as it was inflated.
        showWithText(target, listener, null);
    }

    public void showWithText(View target, final SubmitListener listener, String text) {
        setListener(listener);
        View popView = LayoutInflater.from(context).inflate(R.layout.pw_join_group_request, null);
        // The popup is focusable so the EditText can take keyboard input, and it fills the screen
        // in both directions.
        popup = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // Giving a PopupWindow a background drawable is what lets outside touches and the back key
        // dismiss it on older platform versions; transparency keeps it invisible.
        popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popup.setOutsideTouchable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Resizing instead of panning keeps the buttons above the soft keyboard.
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        contentInput = (EditText) popView.findViewById(R.id.etContent);
        // Text that StringUtils reports as empty leaves the field untouched.
        if(!StringUtils.isEmpty(text)){
            contentInput.setText(text);
        }
        TextView joinTip = (TextView) popView.findViewById(R.id.joinTip);
        joinTip.setVisibility(View.GONE);
        Button negativeButton = (Button) popView.findViewById(R.id.btnNegative);
        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The keyboard is hidden before dismissal while the field still has a window
                // token.
                hideKeyboard(contentInput);
                popup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The positive layout and the button inside it have identical handlers, so a tap on either
        // one submits.
        submitLayout = (RelativeLayout) popView.findViewById(R.id.rlPositive);
        submitLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Dismisses only while the popup is showing, so repeated taps don't dismiss twice.
                if (popup != null && popup.isShowing()) {
                    hideKeyboard();
                    popup.dismiss();
                }
                // The text is read after dismissal; the EditText object still holds it.
                submit(contentInput.getText().toString().trim());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        progressBar = (ProgressBar) popView.findViewById(R.id.pbLoading);
        submitButton = (Button) popView.findViewById(R.id.btnPositive);
        submitButton.setText(R.string.sure);
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (popup != null && popup.isShowing()) {
                    hideKeyboard();
                    popup.dismiss();
                }
                submit(contentInput.getText().toString().trim());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        popup.showAtLocation(target, Gravity.CENTER, 0, 0);
        // Passes the popup to DialogManager's register after it is shown.
        DialogManager.getInstance().register(popup);
    }

    /**
     * This puts the controls in their busy state before calling the listener; onFinished undoes
     * it, so the two must be called in pairs. The listener must already be set.
     */
    protected void submit(String content) {
        progressBar.setVisibility(View.VISIBLE);
        submitLayout.setEnabled(false);
        submitButton.setEnabled(false);
        // The disabled text colour, which onFinished swaps back.
        submitButton.setTextColor(Color.parseColor("#FF666666"));
        listener.onSubmit(content);
    }

    public void submitInput() {
        // Lets code submit the current input without a tap, with the same trimming and busy state.
        submit(contentInput.getText().toString().trim());
    }

    @Override
    public void onFinished() {
        // Reverses every change submit made: the progress bar is hidden and the controls are
        // re-enabled and recoloured.
        progressBar.setVisibility(View.INVISIBLE);
        submitLayout.setEnabled(true);
        submitButton.setEnabled(true);
        submitButton.setTextColor(Color.parseColor("#FF0099FF"));
    }

    public void dismiss() {
        // Does nothing if the popup was never shown.
        if (contentInput != null && popup != null) {
            hideKeyboard(contentInput);
            popup.dismiss();
        }
    }

    public void setListener(final SubmitListener listener) {
        this.listener = listener;
    }

    private void hideKeyboard(View etContent) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
    }

    private void hideKeyboard() {
        // Unlike the overload above, this one gets the service from the field's own context and
        // checks it for null.
        InputMethodManager imm = (InputMethodManager) contentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
    }
}
