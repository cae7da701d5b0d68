/*
 * Shows a full-screen, transparent popup that offers ways to be reminded of unread messages:
 * email, SMS, voice call or in-app, plus cancel. The constructor inflates the menu, routes every
 * click to onClick, and reveals only the options that the notice-send permission info allows.
 * Picking an option dismisses the popup and then calls the matching RemindListener method. Cancel,
 * the no-permission text and taps on the content root only dismiss it.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.NoticeSendAuthManager;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 获取未读消息的提醒方式
 */
@NBSInstrumented
public class RemindMenuPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    public Button emailButton; // 通过电子邮件提醒
    public Button smsButton; // 通过短消息提醒
    public Button phoneButton; // 通过语音电话提醒
    public Button inAppButton; // 通过未读消息
    private Button cancelButton;
    private TextView noRightText;

    private View menuView;

    public RemindMenuPopup(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        menuView = inflater.inflate(R.layout.menu_unread_remind, null);
        emailButton = (Button) menuView.findViewById(R.id.btn_remind_email);
        smsButton = (Button) menuView.findViewById(R.id.btn_remind_sms);
        phoneButton = (Button) menuView.findViewById(R.id.btn_remind_phone);
        inAppButton = (Button) menuView.findViewById(R.id.btn_remind_in_app);
        cancelButton = (Button) menuView.findViewById(R.id.btnCancel);
        noRightText = (TextView) menuView.findViewById(R.id.tv_no_right);
        emailButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        inAppButton.setOnClickListener(this);
        noRightText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        menuView.setOnClickListener(this);
        // 按权限设置提醒项
        refreshRemindOptions();

        this.setContentView(menuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // A background drawable, even a transparent one, is needed for PopupWindow to dismiss on
        // outside touches and the back key on older Android versions.
        ColorDrawable dw = new ColorDrawable(
                context.getResources().getColor(android.R.color.transparent));
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
    }


    /**
     * 按通知发送权限设置提醒项
     */
    private void refreshRemindOptions() {
        Context ctx = context;
        // With no network, or when login is required, it returns before touching any view, so
        // every option keeps the visibility from the layout. The login branch also starts the
        // login flow.
        if (!NetworkUtils.isNetworkAvailable(ctx)) {
            ToastUtils2.showNoNetwork(ctx);
            return;
        }
        if (AccountManager.getInstance().isLoginRequired()) {
            AccountManager.getInstance().toLogin();
            return;
        }

        NoticeSendAuthInfo authInfo = NoticeSendAuthManager.getInstance(ctx).getAuthInfo();

        // Each flag must equal 1 to show its button. Only VISIBLE is ever set here, so an option
        // hidden in the layout stays hidden for any other value or a null info.
        if(null != authInfo){
            if(authInfo.getShowEmailRemindSet()==1) {
                emailButton.setVisibility(View.VISIBLE);
            }
            if(authInfo.getShowSmsRemindSet()==1) {
                smsButton.setVisibility(View.VISIBLE);
            }
            if(authInfo.getShowVoiceRemindSet()==1) {
                phoneButton.setVisibility(View.VISIBLE);
            }
            if(authInfo.getShowAppRemindSet()==1) {
                inAppButton.setVisibility(View.VISIBLE);
            }
            // The no-permission text depends only on isShowRemindSet, not on the four per-channel
            // flags.
            if(!authInfo.isShowRemindSet()){
                noRightText.setVisibility(View.VISIBLE);
            }
        }
    }

    public RemindListener listener;

    public void setListener(RemindListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each option dismisses before notifying, so the popup is already closed when the callback
        // runs. With no listener set, it just closes.
        if (v.equals(emailButton)) {
            dismiss();
            if (listener != null) {
                listener.onEmailRemind();
            }
        } else if (v.equals(smsButton)) {
            dismiss();
            if (listener != null) {
                listener.onSmsRemind();
            }
        } else if (v.equals(phoneButton)) { // 语音电话提醒
            dismiss();
            if (listener != null) {
                listener.onPhoneRemind();
            }
        } else if (v.equals(inAppButton)) { // 通过未读消息
            dismiss();
            if (listener != null) {
                listener.onInAppRemind();
            }
        }else if (v.equals(noRightText)) {
            dismiss();
        } else if (v.equals(cancelButton)) {
            dismiss();
        } else if (v.equals(menuView)) {
            dismiss();
        }
    }

    /**
     * One method per remind option. Cancel and other dismissals have no callback.
     */
    public interface RemindListener {
        void onEmailRemind();
        void onSmsRemind();
        void onPhoneRemind();
        //提醒：通过未读消息
        void onInAppRemind();
    }

}
