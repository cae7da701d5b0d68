/*
 * Builds a chat creation dialog whose title, content, notice and buttons are set by chained
 * setters that also make each view visible. Views are looked up by resource name in initViews, and
 * a single DialogButtonListener sends clicks on the OK, cancel and close views to the positive,
 * negative and neutral listeners. setPwdMode switches between a plain content message and a
 * password entry view with notice and input field. show also registers the dialog with
 * DialogManager.
 */
package com.elnoren.mobile.chat.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.widget.VerifyPwdInputView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 聊天创建对话框
 */
public class CreateChatDialog extends Dialog {

    private Context context;
    private TextView contentView;
    private VerifyPwdInputView pwdInputView;
    private EditText inputView;
    private TextView titleView;
    private TextView noticeView;
    private ImageView closeView;
    private Button cancelButton;
    private Button okButton;
    private View dividerView;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;
    private boolean dismissOnClick = true;

    /**
     * Uses the dialog style found by name through ResourceUtil; the other constructor keeps the
     * default theme and takes a cancel listener.
     */
    public CreateChatDialog(Context context) {
        super(context, ResourceUtil.getResourceId(context, "style", "customer_dialog"));
        this.context = context;
        initViews();
    }

    public CreateChatDialog(Context context, boolean cancelable,
                                DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    @Override
    public void show() {
        super.show();
        // Registers with DialogManager only after the dialog has been shown.
        DialogManager.getInstance().addDialog(this);
    }

    private void initViews() {
        // Every view except etInput is found by resource name at run time; etInput uses the
        // generated R id.
        super.setContentView(ResourceUtil.getResourceId(context, "layout", "create_chat_dialog"));
        titleView = (TextView) this.findViewById(ResourceUtil.getResourceId(context, "id", "tvTitle"));
        closeView = (ImageView) this.findViewById(ResourceUtil.getResourceId(context, "id", "ivRight"));
        contentView = (TextView) this.findViewById(ResourceUtil.getResourceId(context, "id", "tvContent"));
        inputView = (EditText) this.findViewById(R.id.etInput);
        pwdInputView = (VerifyPwdInputView) this.findViewById(ResourceUtil.getResourceId(context, "id", "view_input"));
        noticeView = (TextView) this.findViewById(ResourceUtil.getResourceId(context, "id", "tvNotice"));
        cancelButton = (Button) this.findViewById(ResourceUtil.getResourceId(context, "id", "btnCancel"));
        okButton = (Button) this.findViewById(ResourceUtil.getResourceId(context, "id", "btnOk"));
        dividerView = this.findViewById(ResourceUtil.getResourceId(context, "id", "vDividerLine1"));

        // One shared listener tells the three clickable views apart by identity in its onClick.
        DialogButtonListener listener = new DialogButtonListener();
        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        closeView.setOnClickListener(listener);
    }

    public CreateChatDialog setTitleText(String titleText) {
        titleView.setText(titleText);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CreateChatDialog setTitleText(int resId) {
        titleView.setText(resId);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CreateChatDialog setContentText(String contentText) {
        contentView.setText(contentText);
        contentView.setVisibility(View.VISIBLE);
        return this;
    }

    public CreateChatDialog setContentText(int resId) {
        contentView.setText(resId);
        contentView.setVisibility(View.VISIBLE);
        return this;
    }

    public CreateChatDialog setNoticeText(String noticeText) {
        noticeView.setText(noticeText);
        noticeView.setVisibility(View.VISIBLE);
        return this;
    }

    public CreateChatDialog setNoticeText(int resId) {
        noticeView.setText(resId);
        noticeView.setVisibility(View.VISIBLE);
        return this;
    }
    
    /**
     * Reads the text from the password input view, not from the EditText returned by getInputView.
     */
    public String getInputText() {
    		return pwdInputView.getInputText();
    }

    public TextView getContentView() {
        return contentView;
    }

    public VerifyPwdInputView getPwdInputView() {
        return pwdInputView;
    }

    public EditText getInputView() {
        return inputView;
    }

    public TextView getNoticeView() {
        return noticeView;
    }

    /**
     * 输入密码模式
     */
    public void setPwdMode(boolean passwordTheme) {
        if (passwordTheme) {
            contentView.setVisibility(View.GONE);
            pwdInputView.setVisibility(View.VISIBLE);
            noticeView.setVisibility(View.VISIBLE);
            inputView.setVisibility(View.VISIBLE);
            closeView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            pwdInputView.setVisibility(View.GONE);
            noticeView.setVisibility(View.GONE);
            inputView.setVisibility(View.GONE);
            closeView.setVisibility(View.VISIBLE);
        }
    }

    public CreateChatDialog setPositiveButton(String okText, DialogInterface.OnClickListener ok_listener) {
        return setPositive(okText, 0, ok_listener);
    }

    public CreateChatDialog setPositiveButton(int okResId, DialogInterface.OnClickListener ok_listener) {
        return setPositive(null, okResId, ok_listener);
    }

    public void setNeutralListener(DialogInterface.OnClickListener listener) {
        neutralListener = listener;
    }

    /**
     * okText is used when it is not null, otherwise okResId; the public overloads pass 0 or null
     * for the unused one.
     */
    private CreateChatDialog setPositive(String okText, int okResId, DialogInterface.OnClickListener ok_listener) {
        okButton.setVisibility(View.VISIBLE);
        // The divider appears only if the cancel button is already visible, so setNegativeButton
        // must be called before setPositiveButton for it to show; setNegative never touches the
        // divider.
        if (cancelButton.getVisibility() == View.VISIBLE) {
            dividerView.setVisibility(View.VISIBLE);
        }
        if (okText != null) {
            okButton.setText(okText);
        } else {
            okButton.setText(okResId);
        }
        this.positiveListener = ok_listener;
        return this;
    }

    public CreateChatDialog setNegativeButton(String cancelText, DialogInterface.OnClickListener cancel_listener) {
        return setNegative(cancelText, 0, cancel_listener);
    }

    public CreateChatDialog setNegativeButton(int cancelResId, DialogInterface.OnClickListener cancel_listener) {
        return setNegative(null, cancelResId, cancel_listener);
    }

    private CreateChatDialog setNegative(String cancelText, int cancelResId, DialogInterface.OnClickListener cancel_listener) {
        cancelButton.setVisibility(View.VISIBLE);
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        } else {
            cancelButton.setText(cancelResId);
        }
        this.negativeListener = cancel_listener;
        return this;
    }

    /**
     * 点击确定按钮后是否自动关闭窗口，默认为true
     */
    public void setDismissOnClick(boolean dismiss) {
        dismissOnClick = dismiss;
    }

    @NBSInstrumented
    class DialogButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v.equals(okButton)) {
                if (positiveListener != null) {
                    // The positive listener runs before dismiss, so it can still read the input
                    // views.
                    positiveListener.onClick(CreateChatDialog.this, Dialog.BUTTON_POSITIVE);
                }
                if (dismissOnClick) {
                    dismiss();
                }
            } else if (v.equals(cancelButton)) {
                if (negativeListener != null) {
                    negativeListener.onClick(CreateChatDialog.this, Dialog.BUTTON_NEGATIVE);
                }
                dismiss();
            } else if (v.equals(closeView)) {
                if (neutralListener != null) {
                    neutralListener.onClick(CreateChatDialog.this, Dialog.BUTTON_NEUTRAL);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }

    }


}
