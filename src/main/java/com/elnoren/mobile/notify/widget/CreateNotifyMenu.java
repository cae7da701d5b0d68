/*
 * A full-screen, transparent popup that offers reminder options for a notice: email, SMS (the
 * saveButton), voice call, app, plus a cancel button. When it is built, it asks the server which
 * options this notice may use. The answer's flags decide which buttons and dividers become
 * visible. If every flag is 0, all four option buttons are hidden and only the explanatory text is
 * shown. Each tap dismisses the popup first and then forwards the choice to the
 * NotifyMenuListener, if one is set. A tap on the empty background only dismisses.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class CreateNotifyMenu extends PopupWindow implements View.OnClickListener {
	private View contentView;
	private Context context;
	/**
	 * Normally set through setListener. It can still be null when a click arrives, so every
	 * callback is null-checked.
	 */
	public NotifyMenuListener listener;

	public TextView saveButton;
	public TextView emailButton;
	public TextView cancelButton;
	public TextView callButton;
	public TextView appButton;
	//图标对应的三句话
	private TextView testView;
	/**
	 * Each divider is shown together with its button. The app button has no divider.
	 */
	private View emailDivider, smsDivider, callDivider;

	/**
	 * Inflates the menu, wires every button and the root view to onClick, and starts the
	 * permission query. Only then is the window itself set up. The query's result is applied later
	 * in the task callback, so a listener set after construction still receives every click.
	 */
	public CreateNotifyMenu(Context context) {
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(
				R.layout.create_notify_menu, null);
		emailButton = (TextView) contentView.findViewById(R.id.btn_save_email);
		saveButton = (TextView) contentView.findViewById(R.id.btnSave);
		callButton = (TextView) contentView.findViewById(R.id.btnSave_call);
		appButton = (TextView) contentView.findViewById(R.id.btnSave_app);
		cancelButton = (TextView) contentView
				.findViewById(R.id.btnCancel);
		testView = (TextView) contentView.findViewById(R.id.tv_test);
		emailDivider = contentView.findViewById(R.id.divider_email);
		smsDivider = contentView.findViewById(R.id.divider_sms);
		callDivider = contentView.findViewById(R.id.divider_call);

		emailButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		appButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		contentView.setOnClickListener(this);
		// Runs before setListener can be called, but it only changes view visibility, so it does
		// not need the listener.
		loadAuthInfo();
		setContentView(contentView);
		// Sets both sizes to MATCH_PARENT, so the popup covers the whole window and the root view
		// catches taps around the buttons.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// A transparent background drawable lets outside touches and the back key dismiss the
		// popup without drawing any visible frame.
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
		setOutsideTouchable(true);
	}

	private void loadAuthInfo() {
		String type = null;
		String ds_cpi = PreferenceUtils.getString(context, "ds", null);
		String cpiId = PreferenceUtils.getString(context, "noticeId_s", null);
		// Both early returns skip the request. The buttons then keep whatever visibility the
		// layout gives them.
		if(!NetworkUtils.isNetworkAvailable(context)){
            ToastUtils2.showNoNetwork(context);
            return;
        }
		if(AccountManager.getInstance().isAccountIncomplete()){
			AccountManager.getInstance().onLoginCancelled();
            return;
		}
		// The type stays null unless the "ds" preference holds a non-empty string. In that case
		// "14" is sent along with the stored notice id.
		if (!TextUtils.isEmpty(ds_cpi)) type = "14";
		String url = ApiUrls.getNoticeSendAuth(context, type, cpiId);
		JsonTask<NoticeSendAuthInfo> jsonTaskqueryAuth = new JsonTask<NoticeSendAuthInfo>(context, url, NoticeSendAuthInfo.class, new TaskCallbackAdapter() {
			@Override
			public void onPostExecute(Object msg) {
				TData<NoticeSendAuthInfo> data = (TData<NoticeSendAuthInfo>) msg;
				// A result of 1 means the flags are usable. Any other result only shows the
				// server's error message.
				if (data.getResult() == 1) {
					NoticeSendAuthInfo info = data.getData();

					// A flag equal to 1 shows its button. Any other value leaves the layout's
					// visibility in place, so these checks never hide anything by themselves.
					if (1 == info.getShowEmailRemindSet()) {
						emailButton.setVisibility(View.VISIBLE);
						emailDivider.setVisibility(View.VISIBLE);

					}
					
					if(1 == info.getShowSmsRemindSet()){
						saveButton.setVisibility(View.VISIBLE);
						smsDivider.setVisibility(View.VISIBLE);
					}

					if (1 == info.getShowVoiceRemindSet()) {
						callButton.setVisibility(View.VISIBLE);
						callDivider.setVisibility(View.VISIBLE);
					}
					
					if(1 == info.getShowAppRemindSet()){
						appButton.setVisibility(View.VISIBLE);
					}

					// Only this case, all four flags equal to 0, hides the buttons. It then
					// reveals the explanatory text instead of leaving an empty menu.
					if (0 == info.getShowEmailRemindSet() && 0 == info.getShowSmsRemindSet() && 0 == info
							.getShowVoiceRemindSet() && 0 == info.getShowAppRemindSet()) {
						//若是都不设置就显示三句话
						emailButton.setVisibility(View.GONE);
						saveButton.setVisibility(View.GONE);
						callButton.setVisibility(View.GONE);
						appButton.setVisibility(View.GONE);
						testView.setVisibility(View.VISIBLE);

					}
				} else {
					ToastUtils2.show(context, data.getErrorMsg());
				}
			}
		});
		jsonTaskqueryAuth.execute();
	}


	public void setListener(NotifyMenuListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Each option dismisses before calling the listener. A listener that opens another window
		// therefore does not run while this popup is still showing.
		if (v.equals(emailButton)) {
			dismiss();
			if (null != listener) {
				listener.onSaveEmail();
			}
		} else if (v.equals(saveButton)) {
			dismiss();
			if (null != listener) {
				listener.onSave();
			}
		} else if (v.equals(cancelButton)) {
			dismiss();
			if (null != listener) {
				listener.onCancel();
			}
		} else if (v.equals(callButton)) {
			dismiss();
			if (null != listener) {
				listener.onSaveCall();
			}
		} else if (v.equals(appButton)) {
			dismiss();
			if (null != listener) {
				listener.onSaveApp();
			}
		} else if (v.equals(contentView)) {
			dismiss();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Every method is called after the popup is already dismissed, and only for a button tap.
	 */
	public interface NotifyMenuListener {
		/**
		 * 保存邮件
		 */
		void onSaveEmail();

		/**
		 * 保存短信
		 */
		void onSave();

		/**
		 * 保存电话
		 */
		void onSaveCall();
		
		/**
		 * 保存客户端
		 */
		void onSaveApp();

		/**
		 * 取消
		 */
		void onCancel();
	}
}
