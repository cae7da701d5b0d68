/*
 * Shows a user's invite code and a QR image of the invite URL in a dialog with a custom style. The
 * constructor inflates the layout and wires the user-info text and the share icon. setUserProfile
 * stores the profile, and refreshQrCode then fills in the code, draws the QR bitmap and only after
 * that attaches the share button, scan-hint and long-press copy handlers through bindActions. The
 * owner learns of taps on the user-info text through the ActionCallback given to
 * setActionCallback.
 */
package com.elnoren.mobile.login.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.util.QrCodeUtils;
import com.elnoren.mobile.group.ui.GroupScanInstructionsActivity;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.gartetor.R;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 显示用户邀请码的二维码
 */
public class InviteQrDialog extends Dialog {
	
	/**
	 * Used to start the scan-instructions activity, copy to the clipboard, show toasts and share
	 * the profile.
	 */
	private Context context;
	/**
	 * Stays null until setUserProfile runs, so each handler that reads it checks for null first.
	 */
	private UserProfile userProfile;
	
	/**
	 * May stay null; taps on the user-info text then do nothing.
	 */
	private ActionCallback listener;
	private TextView inviteCodeView;
	private ImageView qrCodeView;
	private CircleProgressBar loadingView;
	private TextView userInfoView;
	
	public InviteQrDialog(Context context) {
		super(context, R.style.customer_dialog);
		this.context = context;
		initViews();
	}
	
	/**
	 * Runs from the constructor, so every view is looked up before setUserProfile or
	 * setUserInfoVisible touch it.
	 */
	private void initViews() {
		super.setContentView(R.layout.dialog_user_qrcode_view);
		inviteCodeView = findViewById(R.id.tvInvitCode);
		qrCodeView = findViewById(R.id.ivQRCode);
		loadingView = findViewById(R.id.pbLoading);
		userInfoView = findViewById(R.id.tvShowUserInfo);
		userInfoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click body sits between an instrumentation enter call and an exit call.
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if (listener != null) {
					listener.onComplete();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		findViewById(R.id.ivShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if (userProfile != null) {
					shareInviteCode();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}
	
	/**
	 * Runs only from refreshQrCode when an invite URL is present, so without one the share button,
	 * scan hint and copy gesture stay unwired. Calling it again replaces the earlier listeners.
	 */
	private void bindActions() {
		findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				shareInviteCode();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		TextView tvScanHint = findViewById(R.id.tvScanHint);
		tvScanHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				openScanInstructions();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// 长按复制
		inviteCodeView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// userProfile may have been set to null since bindActions ran from refreshQrCode.
				if (userProfile == null) {
					return false;
				}
				StringUtils.copyToClipboard(context, userProfile.getInviteCode());
				ToastUtils2.showToastLong(context, "邀请码已复制到粘贴板");
				return true;
			}
		});
	}
	
	/**
	 * Calling it again with a new profile redraws the dialog. A null profile leaves the old text
	 * and image in place and shows the failure toast.
	 */
	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
		refreshQrCode();
	}
	
	private void refreshQrCode() {
		// The code text changes only when the code is non-empty; otherwise whatever was shown
		// before stays.
		if (userProfile != null && !StringUtils.isEmpty(userProfile.getInviteCode())) {
			inviteCodeView.setText(userProfile.getInviteCode());
		}
		if (userProfile != null && !StringUtils.isEmpty(userProfile.getInviteCodeUrl())) {
			loadingView.setVisibility(View.VISIBLE);
			// The QR is square with a side of 182 dp, turned into pixels for the screen's density
			// before drawing.
			Bitmap codeBitmap = QrCodeUtils.createSquareQr(userProfile.getInviteCodeUrl(), DensityUtils.dp2px(getContext(), 182));
			// A null bitmap leaves the previous image on screen.
			if (codeBitmap != null) {
				qrCodeView.setImageBitmap(codeBitmap);
			}
			bindActions();
			// The loading view is shown and hidden within the same synchronous call.
			loadingView.setVisibility(View.GONE);
		} else {
			// This fires whenever the URL is empty, even if the code text above was set.
			ToastUtils2.showToast(getContext(), "邀请码获取失败了");
		}
	}
	
	private void openScanInstructions() {
		Intent intent = new Intent(context, GroupScanInstructionsActivity.class);
		context.startActivity(intent);
	}
	
	private void shareInviteCode() {
		if (userProfile != null) {
			CallbackRegistry.getAttachmentFactory().shareUserProfile(context, userProfile);
		}
	}
	
	/**
	 * GONE also takes the view out of the layout, so it leaves no blank space.
	 */
	public void setUserInfoVisible(boolean visible) {
		if (visible) {
			userInfoView.setVisibility(View.VISIBLE);
		} else {
			userInfoView.setVisibility(View.GONE);
		}
	}
	
	public void setActionCallback(ActionCallback listener) {
		this.listener = listener;
	}

	/**
	 * Implemented by the dialog's owner; onComplete runs when the user-info text is tapped.
	 */
	public interface ActionCallback {
		public void onComplete();
	}
}
