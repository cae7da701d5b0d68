/*
 * Lets the user type an invite code, submits it through InviteCodeManager, and routes the user
 * onward according to the reply. Launch arguments supply the account type and must-bind flag sent
 * with the request, an optional prefilled code, and the fromWhere value that decides whether a
 * back button appears. The validate button runs validateInviteCode, whose observer receives a
 * loading state and then either success or error. On success the numeric result field chooses
 * between closing the host activity, opening another page, or showing a message. Activities
 * started for a result report back through onActivityResult, which passes an OK result on to the
 * host through finishWithResult.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.elnoren.mobile.login.ValidateCodeParams;
import com.elnoren.mobile.login.LoginHelper;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.study.home.InviteCodePopup;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.home.InviteCodeResultData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountFilter;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.CodeInfo;
import com.elnoren.study.contacts.ContactsHelper;
import com.elnoren.library.json.JsonUtils;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.util.ErrorMessageUtil;
import com.elnoren.library.widget.Toaster;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

@NBSInstrumented
public class InviteCodeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Single loader slot; destroying it before initLoader makes each request start fresh instead
     * of redelivering an earlier result.
     */
    private static final int LOADER_ID = 1;

    private Button backButton;
    private TextView titleView;
    private EditText inviteCodeInput;
    private ImageView clearButton;
    private Button validateButton;
    private TextView bottomTipView;
    private View progressView;
    private TextView quitView;
    /**
     * Stays -1 only when no arguments bundle is given; with a bundle that lacks the key,
     * Bundle.getInt yields 0 instead.
     */
    private int accountType = -1;
    /**
     * Overwritten by the argument value, which may be null; initViews checks it with
     * StringUtils.isEmpty before comparing.
     */
    private String fromWhere = "";

    /**
     * Only this exact fromWhere value shows the back button, which lets the user leave with
     * RESULT_CANCELED.
     */
    private static final String HOME_UPDATE_FROM = "home_update";

    /**
     * Host activity captured in onAttach, before any view exists; used to start the viewer and
     * login-info activities.
     */
    private Activity activity;

    /**
     * Forwarded unchanged to the invite-code request; 0 unless the launch arguments supply it.
     */
    private int mustBindHome;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read here in onCreate so that initViews, which runs later from onCreateView, already
            // sees the final fromWhere.
            fromWhere = getArguments().getString("fromWhere");
            accountType = getArguments().getInt("accountType");
            mustBindHome = getArguments().getInt("mustBindHome");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params declared on the XML root are not applied.
        View view = inflater.inflate(R.layout.invitation_layout, null);
        initViews(view);
        // A scanned code (ValidateUserCodeActivity) is filled in; the user still submits it.
        if (getArguments() != null && getArguments().getString("inviteCode") != null) {
            inviteCodeInput.setText(getArguments().getString("inviteCode"));
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        inviteCodeInput = (EditText) view.findViewById(R.id.etInvitationCode);
        // Shows the clear icon only while the field has text; the prefilled setText in
        // onCreateView runs after initViews, so clearButton is assigned before this watcher first
        // fires.
        inviteCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        clearButton = (ImageView) view.findViewById(R.id.iv_clear_code);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Emptying the field triggers the watcher above, which hides this icon again.
                inviteCodeInput.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        validateButton = (Button) view.findViewById(R.id.btnValidInviteCode);
        // The layout's done button has no role on this screen and stays hidden.
        view.findViewById(R.id.btnDone).setVisibility(View.GONE);
        bottomTipView = (TextView) view.findViewById(R.id.tvBottomTip);
        progressView = view.findViewById(R.id.pbWait);
        // Hidden until a request reports its loading state.
        progressView.setVisibility(View.GONE);
        backButton = (Button) view.findViewById(R.id.btnBack);
        quitView = (TextView) view.findViewById(R.id.tvQuite);
        quitView.setVisibility(View.GONE);
        titleView.setText(R.string.inviteCode_title);
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.invitation_code_tipe));
        bottomTipView.setText(ssb);

        // Back button shows only when fromWhere equals HOME_UPDATE_FROM; a null, empty or
        // different value hides it and leaves it without a listener.
        if (StringUtils.isEmpty(fromWhere) || !fromWhere.equals(HOME_UPDATE_FROM)) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
        }
        // The validate button always gets this fragment as its listener, whatever fromWhere holds.
        validateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Reference comparison works because each button field holds the single view instance
        // found in initViews.
        if (view == backButton) {
            // Cancels: the host receives RESULT_CANCELED with no data.
            finishWithResult(Activity.RESULT_CANCELED, null);
        } else if (view == validateButton) {
            // Analytics event recorded before validation starts, so it counts empty submissions
            // too.
            MobclickAgent.onEvent(getActivity(),"inviteCode");
            validateInviteCode();
            // Uses the tapped button's window token, which belongs to the same window as the input
            // field.
            hideKeyboard(view);
        } else if (view.equals(quitView)) {
            getLoaderManager().destroyLoader(LOADER_ID);
            Bundle args = new Bundle();
            args.putString("url", ApiUrls.quitGridCode(
                    AccountManager.getInstance().getCurrentAccount().getUid()));
            progressView.setVisibility(View.VISIBLE);
            getLoaderManager().initLoader(LOADER_ID, args, new LoaderManager
                    .LoaderCallbacks<TData<JSONObject>>() {
                @Override
                public Loader<TData<JSONObject>> onCreateLoader(int id, Bundle args) {
                    return new DepDataLoader<>(InviteCodeFragment.this.getActivity(), args,
                            JSONObject.class, true);
                }

                @Override
                public void onLoadFinished(Loader<TData<JSONObject>> loader, TData<JSONObject> response) {
                    onDataLoaded(loader, response);
                }

                @Override
                public void onLoaderReset(Loader<TData<JSONObject>> loader) {
                }

                public void onDataLoaded(Loader<TData<JSONObject>> loader, final TData<JSONObject> response) {
                    getLoaderManager().destroyLoader(LOADER_ID);
                    progressView.setVisibility(View.GONE);
                    if (response.getResult() == 1) {
                        AccountManager.getInstance().applyFilter(new AccountFilter() {
                            @Override
                            public boolean isAllowed(Account account) {
                                JSONObject json = response.getData();
                                CodeInfo codeInfo = JsonUtils.fromJson((!(json instanceof JSONObject)?json.toString():NBSJSONObjectInstrumentation.toString(json)), CodeInfo.class);
                                account.setCodeInfo(codeInfo);
                                return true;
                            }
                        });
                        Intent intent = new Intent();
                        intent.putExtra("isQuiteInviteCode", true);
                        finishWithResult(Activity.RESULT_OK, intent);
                    } else {
                        ToastUtils2.showToast(InviteCodeFragment.this.getActivity(), response.getErrorMsg());
                    }
                }
            });
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    protected void hideKeyboard(View view) {
        // Needs the fragment to be attached, since getActivity supplies the system service.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void validateInviteCode() {
        final String inviteCode = inviteCodeInput.getText().toString();
        // An empty field shows a toast and sends nothing, so no observer callbacks follow.
        if (StringUtils.isEmpty(inviteCode)) {
            ToastUtils2.showToast(getActivity(), R.string.inviteCode_cannot_empty);
            return;
        }
        // Submits the code with the launch-supplied account type and must-bind flag; each state of
        // the reply arrives in the observer's onChanged.
        InviteCodeManager.getInstance().requestInviteCodePage(this,inviteCode,accountType,
                0,mustBindHome, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                       // The observer is raw, so the payload is cast to ApiResponse;
                       // handleResponse then reads its data as InviteCodeResult.
                       handleResponse((ApiResponse) o);
                    }

                    public void handleResponse(@Nullable ApiResponse<InviteCodeResult> response){
                        // Loading reuses the progress view with the validating label; both the
                        // success and error branches hide it again.
                        if (response.isLoading()) {
                            // 开始了
                            ((TextView)progressView.findViewById(R.id.tvLoading)).setText(R.string.validating);
                            progressView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            progressView.setVisibility(View.GONE);
                            final InviteCodeResult inviteCodeResult = response.data;
                            // result picks the outcome: 0 is a failure refined by errorCode, 1 to
                            // 6 lead onward, and any other value only hides the progress view and
                            // leaves the screen open.
                            int result = response.data.getResult();
                            if(result == 0){
                                int errorCode = inviteCodeResult.getErrorCode();
                                // -2: builds a minimal Account from the reply's new ids and school
                                // name, hands it with the login id and the typed code to the
                                // validation page, then closes this screen.
                                if(errorCode==-2){
                                    Account account = new Account();
                                    account.setUid(""+inviteCodeResult.getData().getNewfid());
                                    account.setDxfid(inviteCodeResult.getData().getNewdxfid());
                                    account.setSchoolname(inviteCodeResult.getData().getNewfname());
                                    InviteCodeManager.getInstance().openValidation(getActivity(), account, inviteCodeResult.getData().getLoginid(), inviteCode);
                                    getActivity().finish();
                                }else if(errorCode==-3){
                                    Toaster.showText(getContext(), inviteCodeResult.getErrorMsg());
                                    getActivity().finish();
                                    AccountManager.getInstance().logout();
                                } else if (errorCode == -4){
                                    Toaster.showText(getContext(), inviteCodeResult.getErrorMsg());
                                    getActivity().finish();
                                } else {
                                    // Any other error code keeps the screen open so the user can
                                    // retry; a null server message falls back to a fixed default
                                    // text.
                                    String msg = inviteCodeResult.getErrorMsg();
                                    if (msg == null) {
                                        msg = "邀请码验证失败";
                                    }
                                    Toaster.showText(getContext(), msg);
                                }
                            }else if (result == 1){
                                // Result 1: with a home config, an AccountFilter stores its dwcode
                                // on the account and returns true, then the reply message is
                                // shown; the screen closes even when the config is null.
                                InviteCode inviteCode = inviteCodeResult.getData().getHomeConfig();
                                if (inviteCode != null){
                                    AccountManager.getInstance().applyFilter(new AccountFilter() {
                                        @Override
                                        public boolean isAllowed(Account account) {
                                            account.setInvitecode(inviteCode.getDwcode());
                                           return true;
                                        }
                                    });
                                    Toaster.showText(getContext(),response.data.getMsg());
                                }
                                getActivity().finish();
                            }else if (result == 2){
                                // Result 2: an active home config clears the held code and saves
                                // the new one; the host always gets RESULT_OK with a
                                // refreshTabHost extra before this screen closes.
                                InviteCode inviteCode = inviteCodeResult.getData().getHomeConfig();
                                if (inviteCode != null){
                                    if (inviteCode.getIsActive()==1){
                                        new InviteCodePopup(InviteCodeFragment.this).saveHoldCode(null);
                                        InviteCodeManager.getInstance().updateInviteCode(getContext(),inviteCode);
                                    }
                                    Toaster.showText(getContext(),inviteCodeResult.getMsg());
                                }
                                Intent data  = new Intent();
                                data.putExtra("refreshTabHost", true);
                                getActivity().setResult(Activity.RESULT_OK, data);
                                getActivity().finish();
                            }else if (result == 3){
                                 // Result 3 cancels the login and leaves this screen open.
                                 AccountManager.getInstance().onLoginCancelled();
                            }else if (result == 4){
                                // Result 4 hands the whole data block to the complete-info page
                                // and closes this screen.
                                InviteCodeManager.getInstance().openCompleteInfoPage(getActivity(), inviteCodeResult.getData());
                                getActivity().finish();
                            }else if (result == 5){
                                // Result 5 opens a web viewer; openToolbarViewer decides whether
                                // this screen also closes.
                                openToolbarViewer(inviteCodeResult.getData());
                            }else if (result == 6){
                                // Result 6 acts only when bizType is 1; any other type does
                                // nothing beyond hiding the progress view.
                                if (inviteCodeResult.getData().getBizType()==1){
                                    openLoginInfo(inviteCodeResult.getData().getParams());
                                }
                            }
                        } else if (response.isError()) {
                            // Network or parse failures keep the screen open and show a message
                            // that ErrorMessageUtil derives from the error.
                            progressView.setVisibility(View.GONE);
                            Toaster.showText(getContext(),
                                    ErrorMessageUtil.getErrorMessage(getContext(),response.error));
                        }
                    }
                });
    }

    private void openToolbarViewer(InviteCodeResultData data){
        // A missing data block opens nothing and keeps this screen open.
        if (data==null){
            return;
        }
        int shareType = data.getToolbarType();
        Intent intent = new Intent();
        // toolbarType 2 picks WebAppCommonViewer and any other value WebAppViewerActivity; the
        // same number is also passed on as the client-tool setting.
        if (shareType==2){
            intent.setClass(activity, WebAppCommonViewer.class);
        }else {
            intent.setClass(activity, WebAppViewerActivity.class);
        }
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(shareType);
        params.setUrl(data.getUrl());
        intent.putExtra("webViewerParams", params);
        params.setShowCloseBtnOnForwardPage(1);
        activity.startActivity(intent);
        // abandonFlag 1 closes this screen once the viewer has started; any other value leaves it
        // in the back stack to return to.
        if (data.getAbandonFlag()==1){
            getActivity().finish();
        }
    }

    private void openCompleteInfo(ValidInvitationCodeResult result){
        if (result==null){
            return;
        }
        String title = result.getDes();
        title = StringUtils.isBlank(title)?"请完善信息":title;
        String hint = result.getField();
        Intent intent = new Intent(getActivity(), CompleteValueActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("hint",hint);
        intent.putExtra("inviteCode",result.getInvitecode());
        intent.putExtra("accountType",accountType);
        getActivity().startActivityForResult(intent,885);
    }

    private void logoutAccount() {
        AccountManager.getInstance().onLoginCancelled();
    }

    private void openValidateCode(Account account,int type,String inviteCode) {
        Intent intent = new Intent(getActivity(), ValidInvitationCodeActivity.class);
        intent.putExtra("accountType", type);
        intent.putExtra("unitInfo", account);
        intent.putExtra("inviteCode", inviteCode);
        if(!StringUtils.isEmpty(fromWhere)){
            intent.putExtra("fromWhere",fromWhere);
        }
        getActivity().startActivityForResult(intent, 886);
    }

    /**
     * params must be non-null; uid is sent when non-zero, otherwise puid when non-zero, both as
     * strings, and with both zero the page opens with no id.
     */
    private void openLoginInfo(ValidateCodeParams params){
        Intent intent = new Intent(activity,LoginInfoActivity.class);
        if (params.getUid()!=0){
            intent.putExtra("uid",""+params.getUid());
        }else if (params.getPuid()!=0){
            intent.putExtra("puid",""+params.getPuid());
        }
        activity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are acted on; for 886 and 885 the child's data is passed to the
        // host unchanged.
        if (requestCode == 886
                && resultCode == Activity.RESULT_OK) {
            finishWithResult(Activity.RESULT_OK, data);
        } else if (requestCode == 884
                && resultCode == Activity.RESULT_OK) {
            // For 884 the stored login state and contacts are reset before the host is told the
            // account was switched.
            LoginHelper.clearLoginState(getActivity());
            new ContactsHelper(getActivity()).update(null);
            Intent resultData = new Intent();
            resultData.putExtra("isSwitchAccount", true);
            finishWithResult(Activity.RESULT_OK, resultData);
        } else if (requestCode == 885 && resultCode == Activity.RESULT_OK) {
            finishWithResult(Activity.RESULT_OK, data);
        }
    }

    private void finishWithResult(int resultCode, Intent data) {
        // Does nothing once isFinishing is true, so the result is not set a second time.
        if (!isFinishing()) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Closes the keyboard first so it does not remain open after the base class handles back.
        ActivityUtils.hideSoftInput(activity, inviteCodeInput);
        return super.onBackPressed();
    }
}
