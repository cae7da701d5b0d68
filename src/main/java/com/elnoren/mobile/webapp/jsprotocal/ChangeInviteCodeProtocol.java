/*
 * Handles the page's request to change the account's invite code. The incoming string is JSON with
 * incode, type and showInput. showInput 1 opens the invitation page; otherwise a non-blank code is
 * sent to InviteCodeManager, and only a successful response reaches handleInviteResult.
 * handleInviteResult branches on the result and error codes to validate, log out, update the
 * stored code, refresh the main screen or collect more details. refreshAndFinish is shared by
 * result 2 and the later activity result, and it closes the host activity unless that activity is
 * MainTabActivity.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.util.EmptyUtil;
import com.elnoren.library.util.RunUtil;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.library.widget.Toaster;
import com.elnoren.mobile.main.Model.MainModel;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountFilter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * @description 更换邀请码
 */
@JsProtocol(name = "CLIENT_CHANGE_CODE")
public class ChangeInviteCodeProtocol extends BaseJsProtocol {
    private Activity hostActivity;

    public ChangeInviteCodeProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        hostActivity = activity;
    }

    @Override
    public void handleProtocol(String protocol) {

        RunUtil.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // The protocol string is the JSON payload. Missing keys fall back to "" for incode
                // and 0 for type and showInput.
                JSONObject jsonobject = NBSJSONObjectInstrumentation.init(protocol);
                String incode = jsonobject.optString("incode");
                int type = jsonobject.optInt("type");
                if (jsonobject.optInt("showInput") == 1) {
                    InviteCodeManager.getInstance().openInvitationPage(getActivity());
                } else if (EmptyUtil.isNotBlank(incode)) {
                    // The observer acts only on successful responses. A failed request shows
                    // nothing.
                    InviteCodeManager.getInstance().requestInviteCodePage(getFragment(), incode, -1, type, 0, new Observer<ApiResponse<InviteCodeResult>>() {
                        @Override
                        public void onChanged(@Nullable ApiResponse<InviteCodeResult> response) {
                            if (response.isSuccessful()) {
                                handleInviteResult(incode, response.data);
                            }
                        }
                    });
                } else {
                    ToastUtils2.showToast(hostActivity, "邀请码为空");
                }

            }
        });

    }

    private void handleInviteResult(String incode, InviteCodeResult inviteCodeResult) {
        int result = inviteCodeResult.getResult();
        // Result 0 is a failure whose handling depends on errorCode. Codes -2, -3 and -4 have
        // their own branches, and any other code shows the server message.
        if (result == 0) {
            int errorCode = inviteCodeResult.getErrorCode();
            // For -2 an Account is built from the response's new fid, dxfid and school name. It is
            // passed to the validation page with the login id and the entered code.
            if (errorCode == -2) {
                Account account = new Account();
                account.setUid("" + inviteCodeResult.getData().getNewfid());
                account.setDxfid(inviteCodeResult.getData().getNewdxfid());
                account.setSchoolname(inviteCodeResult.getData().getNewfname());
                InviteCodeManager.getInstance().openValidation(getActivity(), account, inviteCodeResult.getData().getLoginid(), incode);
            } else if (errorCode == -3) {
                Toaster.showText(getFragment().getContext(), inviteCodeResult.getErrorMsg());
                // For -3 the server message is shown and then the current account is logged out.
                AccountManager.getInstance().logout();
            } else if (errorCode == -4) {
                Toaster.showText(getFragment().getContext(), inviteCodeResult.getErrorMsg());
            } else {
                String error = inviteCodeResult.getErrorMsg();
                if (error == null) {
                    // Fallback text when the server sends no error message.
                    error = "邀请码验证失败";
                }
                Toaster.showText(getFragment().getContext(), error);
            }
        } else if (result == 1) {
            final InviteCode homeConfig = inviteCodeResult.getData().getHomeConfig();
            // The filter sets the new dwcode as the invite code on every account it is given and
            // accepts each one.
            AccountManager.getInstance().update(new AccountFilter() {
                @Override
                public boolean isAllowed(Account account) {
                    account.setInvitecode(homeConfig.getDwcode());
                    return true;
                }
            });
            Toaster.showText(getFragment().getContext(), inviteCodeResult.getMsg());
        } else if (result == 2) {
            InviteCode homeConfig = inviteCodeResult.getData().getHomeConfig();
            // Only an active home config is saved and triggers the refresh. An inactive one is
            // ignored.
            if (homeConfig.getIsActive() == 1) {
                InviteCodeManager.getInstance().updateInviteCode(getFragment().getContext(), homeConfig);
                refreshAndFinish();
            }
        } else if (result == 3) {
            AccountManager.getInstance().onLoginCancelled();
        } else if (result == 4) {
            InviteCodeManager.getInstance().openCompleteInfoPage(getActivity(), inviteCodeResult.getData());
        }
    }


    private void refreshAndFinish() {
        EventBus.getDefault().post(new MainModel());
        finishHostActivity();
    }

    private void finishHostActivity() {
        // MainTabActivity is never finished here. Other hosts close after the refresh event is
        // posted.
        if (!(hostActivity instanceof MainTabActivity)) {
            hostActivity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 889 triggers the same refresh and close as result 2.
        if (requestCode == 889
                && resultCode == Activity.RESULT_OK) {
            refreshAndFinish();
        }
    }
}
