/*
 * Binds an account to a unit: the user enters a login name and password, and these are sent
 * together with an invite code. onCreate reads the account type, unit Account, invite code and
 * origin from the arguments. It also registers a listener with AccountManager that finishes the
 * activity with RESULT_OK when binding succeeds. The view takes its hints from the
 * AccountInfoMerge for that type, or from default strings if there is none. submitVerify checks
 * the inputs, fills the type's bind URL template and passes it to AccountManager.bindAccount, and
 * the outcome comes back through the registered listener. Back finishes with RESULT_CANCELED.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.BaseFragment2;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.EmptyAccountStateListener;
import com.elnoren.study.account.StatusCallback;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.AccountInfoMerge;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/*验证邀请码界面*/
@NBSInstrumented
public class InviteVerifyFragment extends BaseFragment2 implements View.OnClickListener {
	private TextView titleView;
	private EditText accountInput, passwordInput;
	private Button verifyButton, backButton;
	private ImageView doneButton;
	private TextView successView;
	private View waitView;
	private TextView schoolNameView;
	/**
	 * Key for looking up AccountInfoMerge, which supplies both the hints and the bind URL
	 * template.
	 */
	private int accountType;
	/**
	 * Read from the "unitInfo" argument. bindViews and buildInviteUrl dereference it, so the
	 * fragment expects it to be set.
	 */
	private Account unitAccount;
	private String inviteCode;
	/**
	 * getString can replace the "" default with null when the key is absent; showHints tests it
	 * with StringUtils.isEmpty before calling equals.
	 */
	private String fromWhere="";

	/**
	 * Only onSuccess is overridden; all other account callbacks keep the empty behaviour of
	 * EmptyAccountStateListener.
	 */
	private StatusCallback accountListener = new EmptyAccountStateListener() {
		@Override
		public void onSuccess() {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no arguments, accountType stays 0 and unitAccount stays null.
		if (getArguments() != null) {
			accountType = getArguments().getInt("accountType");
			unitAccount = getArguments().getParcelable("unitInfo");
			inviteCode=getArguments().getString("inviteCode");
			fromWhere=getArguments().getString("fromWhere");
		}

		// Registered with this fragment as the key, and removed by that key in onDestroyView.
		AccountManager.getInstance().addAccountListener(this, accountListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.verify_invitation_layout, null);
		bindViews(view);
		showHints();
		return view;
	}

	private void bindViews(View view) {
		titleView = view.findViewById(R.id.tvTitle);
		accountInput = view.findViewById(R.id.etAccount);
		passwordInput = view.findViewById(R.id.etPassword);
		verifyButton = view.findViewById(R.id.btnVerify);
		doneButton = view.findViewById(R.id.btnDone);
		waitView = view.findViewById(R.id.pbValidWait);
		backButton = view.findViewById(R.id.btnBack);
		schoolNameView = view.findViewById(R.id.tvInviteCodeUnit);
		successView = view.findViewById(R.id.tvLoginSuccess);
		doneButton.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText(R.string.valid_inviteCode_title);
		schoolNameView.setText(unitAccount.getSchoolname());
		// NEXT moves focus from the name field to the password field, and DONE on the password
		// field submits.
		accountInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				// DONE takes the same path as tapping the verify button: submit, then hide the
				// keyboard.
				case EditorInfo.IME_ACTION_DONE:
					submitVerify();
					hideKeyboard(v);
					return true;
				default:
					return false;
				}
			}
		});
		verifyButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/*隐藏键盘*/
	protected void hideKeyboard(View v) {
		// The window token comes from the view that was acted on, either the password field or the
		// verify button.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void showHints() {
		AccountInfoMerge accountInfo = AccountManager.getInstance().getAccountInfoByType(accountType);
		if (accountInfo != null) {
			if (!StringUtils.isEmpty(accountInfo.getTipUname())) {
				accountInput.setHint(accountInfo.getTipUname());
			}
			if (!StringUtils.isEmpty(accountInfo.getTipPwd())) {
				passwordInput.setHint(accountInfo.getTipPwd());
			}
			// For the "home_update" origin, the first four characters of the formatted prompt are
			// dropped; every other origin shows the whole prompt.
			if (!StringUtils.isEmpty(fromWhere) && fromWhere.equals("home_update")) {
				String promptStr=String.format(getString(R.string.valid_inviteCode_input_tip),
						accountInfo.getTipUname());
				promptStr=promptStr.substring(4);
				successView.setText(promptStr);
			} else {
				successView.setText(String.format(getString(R.string.valid_inviteCode_input_tip),
						accountInfo.getTipUname()));
			}

		} else {
			// With no account info for this type, default string resources fill the hints and the
			// prompt.
			accountInput.setHint(R.string.account_hint);
			passwordInput.setHint(R.string.passwd_lend);
			if (!StringUtils.isEmpty(fromWhere) && fromWhere.equals("home_update")) {
				String promptStr=String.format(getString(R.string.valid_inviteCode_input_tip),
						getString(R.string.account_hint));
				promptStr=promptStr.substring(4);
				successView.setText(promptStr);
			} else {
				successView.setText(String.format(getString(R.string.valid_inviteCode_input_tip),
						getString(R.string.account_hint)));
			}

		}
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Buttons are matched by identity against the stored references; any other view is
		// ignored.
		if (v == backButton) {
			goBack();
		}
		else if (v == verifyButton) {
			submitVerify();
			hideKeyboard(v);
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	//验证 的动作
	protected void submitVerify() {
		// 校验
		String accountName = accountInput.getText().toString().trim();
		// Unlike the name, the password is not trimmed, so leading and trailing spaces are kept.
		String accountPasswd = passwordInput.getText().toString();

		if (StringUtils.isBlank(accountName)) {
			// The toast names the field by its current hint, so a hint taken from account info
			// shows up in the message.
			ToastUtils2.showToast(getActivity(), String.format(getString(R.string.account_cannot_empty), accountInput.getHint()));
			return;
		}
		if (StringUtils.isBlank(accountPasswd)) {
			ToastUtils2.showToast(getActivity(), R.string.password_cannot_empty);
			return;
		}
		// boundAccount is filled but only its unit and type reach the URL; the login name used
		// there is read from this input.
		Account boundAccount = new Account();
		boundAccount.setFid(unitAccount.getFid());
		boundAccount.setName(accountName);
		boundAccount.setLoginId(accountType);

		// If the type has no bind URL template, buildInviteUrl returns an empty string and that
		// string is passed on unchanged.
		String url=buildInviteUrl(unitAccount, boundAccount, accountType);
		AccountManager.getInstance().bindAccount(url);
	}
	
	// 用登录名和单位信息填充绑定地址
	private String buildInviteUrl(Account unitAccount, Account boundAccount, int accountType) {
		String url="";
		AccountInfoMerge accountInfo = AccountManager.getInstance().getAccountInfoByType(accountType);
		if (accountInfo != null) {
			url = accountInfo.getBoundUrl();
		}
		
		// The placeholders ${uname}, ${pwd}, ${ppfid} and ${dxfid} are replaced, then the invite
		// code and encrypted are appended after '&'. For example, template
		// "bind?u=${uname}&p=${pwd}" with name "a b" and password "x&y" becomes
		// "bind?u=a+b&p=x%26y", followed by the fid parts and the appended pair.
		if (!StringUtils.isBlank(url)) {
			String encodedCode="", encodedPwd="";
			try {
				// If encoding fails the uname and pwd placeholders are replaced with empty strings.
				encodedCode=URLEncoder.encode(accountInput.getText().toString().trim(),"UTF-8");
				encodedPwd=URLEncoder.encode(passwordInput.getText().toString(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The password entered fills the pwd placeholder, sent as typed (encrypted=0).
			url=url.replace("${uname}", encodedCode).replace("${pwd}", encodedPwd);
			
			// The fids come from the unit passed in arguments, not from boundAccount.
			url=url.replace("${ppfid}", unitAccount.getFid()).replace("${dxfid}", unitAccount.getDxfid());
			// inviteCode is appended as stored, without URL encoding, unlike the name and
			// password.
			url=url+"&invitecode="+inviteCode+"&encrypted=0";
		}
		return url;
	}

	public void goBack() {
		// The cancelled result lets the caller tell a back press from a successful bind.
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
	}

	@Override
	public void onDestroyView() {
		// Removes the listener registered in onCreate, so a later success no longer finishes the
		// activity.
		AccountManager.getInstance().removeAccountListener(this);
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
