/*
 * Shows a payment screen for an order passed in the fragment arguments and pays it by one of three
 * types: 1 WeChat, 2 Alipay, 3 wallet balance. Setup reads the last used type from preferences and
 * hides rows ruled out by the type string, category, gift flag or a zero amount. When the wallet
 * may be used, it fetches the balance before showing the form. Pressing OK posts the order to a
 * signing endpoint, then hands the returned data to the WeChat or Alipay SDK or, for the wallet,
 * ends at once. Outcomes from the Alipay task, EventBus success events and red packet status
 * queries are passed to finishWithResult, which closes the activity on success or shows a dialog
 * on failure.
 */
package com.elnoren.mobile.pay.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.RedPacketPayStatusInfo;
import com.elnoren.mobile.pay.AlipayResult;
import com.elnoren.mobile.pay.event.PayResultEvent;
import com.elnoren.mobile.util.PreferenceUtils;
import com.gartetor.AppConfig;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.RequestTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TMsg;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PayFragment extends BaseFragment {
    /**
     * Static single-thread executors shared by every instance. payExecutor runs the balance query,
     * order submission, the blocking Alipay call and the Alipay report one at a time, in
     * submission order. Status queries use statusExecutor so they do not queue behind a pending
     * Alipay call.
     */
    private static ExecutorService payExecutor = Executors.newSingleThreadExecutor();
    private static ExecutorService statusExecutor = Executors.newSingleThreadExecutor();
    private Activity activity;
    private IWXAPI wxApi;
    private Handler handler = new Handler();
    private Button leftButton;
    private TextView titleView;
    private Button rightButton;
    private TextView moneyView;

    private View mainView;
    private LinearLayout walletLayout;
    private CheckBox walletCheckBox;
    private TextView balanceView;
    private View walletMask;
    private LinearLayout wxLayout;
    private CheckBox wxCheckBox;
    private View extraView;
    private TextView extraText;
    private CheckBox extraCheckBox;
    private LinearLayout aliLayout;
    private CheckBox aliCheckBox;
    private Button okButton;

    private View loadingView;
    private TextView loadingText;

    /**
     * Amount in hundredths of the displayed unit, since formatMoney divides it by 100. It is
     * compared directly with the parsed wallet balance, which is in the same units.
     */
    private int money;
    private String orderInfo;
    private int category;
    /**
     * Digits of the allowed pay types; for example "23" allows Alipay and wallet but not WeChat.
     * When empty, category and prizeSign decide which rows are shown instead.
     */
    private String type;
    private String orderTitle;
    /**
     * A value of 1 marks a gift, which can be paid only from the wallet; the value is also sent
     * with the order.
     */
    private int prizeSign;
    private String toUid;
    /**
     * Taken from the "id" argument; when it is empty, queryRedPacketStatus returns without a
     * request.
     */
    private String redPacketId;

    private String actionName;

    /**
     * Pay type codes are 1 WeChat, 2 Alipay and 3 wallet, while -1 means nothing selected. The
     * default of 3 is replaced from preferences in onAttach.
     */
    private int lastPayType = 3;
    /**
     * Set after the WeChat app is launched, so that coming back to this screen triggers one red
     * packet status check in onResume.
     */
    private boolean refreshOnResume = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View v) {
        leftButton = (Button) v.findViewById(R.id.btnLeft);
        titleView = (TextView) v.findViewById(R.id.tvTitle);
        rightButton = (Button) v.findViewById(R.id.btnRight);
        moneyView = (TextView) v.findViewById(R.id.tvMoney);
        mainView = v.findViewById(R.id.vMain);

        walletLayout = (LinearLayout) v.findViewById(R.id.vg_wallet_pay);
        walletCheckBox = (CheckBox) v.findViewById(R.id.cb_wallet_selected);
        balanceView = (TextView) v.findViewById(R.id.tv_balances);
        walletMask = v.findViewById(R.id.vWalletMask);

        wxLayout = (LinearLayout) v.findViewById(R.id.vg_wx_pay);
        wxCheckBox = (CheckBox) wxLayout.findViewById(R.id.cb_wx_selected);

        aliLayout = (LinearLayout) v.findViewById(R.id.vg_ali_pay);
        aliCheckBox = (CheckBox) aliLayout.findViewById(R.id.cb_ali_selected);

        okButton = (Button) v.findViewById(R.id.btnOk);

        loadingView = v.findViewById(R.id.viewLoading);
        loadingText = (TextView) v.findViewById(R.id.tvLoading);

        titleView.setText("支付");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // A global switch that removes the WeChat row regardless of the allowed types.
        if (AppConfig.hideWxPay) {
            wxLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        // Registered here and unregistered in onDetach, so onPayResult only receives events while
        // the fragment is attached.
        EventBus.getDefault().register(this);

        // Falls back to the wallet (3) when no choice has been saved yet.
        lastPayType = Integer.valueOf(PreferenceUtils.getInt(activity, "last_pay_type", 3));

        // Arguments are read during attach, so they are in place before onActivityCreated uses
        // them to lay out the form.
        Bundle args = getArguments();
        if (args != null) {
            money = args.getInt("money");
            orderInfo = args.getString("orderInfo");
            category = args.getInt("category");
            type = args.getString("type");
            orderTitle = args.getString("orderTitle");
            prizeSign = args.getInt("prize_sign");
            toUid = args.getString("toUid");
            redPacketId = args.getString("id");
        }

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        // 将该app注册到微信
        wxApi.registerApp(AppConfig.wxAppId);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after the query, so only the first resume after a WeChat launch
        // checks the status.
        if (refreshOnResume) {
            queryRedPacketStatus();
            refreshOnResume = false;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String moneyStr = formatMoney(money);
        moneyView.setText(moneyStr);

        walletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row click clears all boxes before checking its own, so the three checkboxes
                // act as a single-choice group, and the choice is saved for the next visit.
                clearChecks();
                walletCheckBox.setChecked(true);
                saveLastPayType(3);
            }
        });

        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gift orders ignore taps on this row, leaving the wallet selected.
                if (prizeSign == 1) {//礼物不支持微信支付
                    return;
                }
                clearChecks();
                wxCheckBox.setChecked(true);
                saveLastPayType(1);
            }
        });

        aliLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prizeSign == 1) {//礼物不支持支付宝支付
                    return;
                }
                clearChecks();
                aliCheckBox.setChecked(true);
                saveLastPayType(2);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay2();
            }
        });

        // Each block hides a disallowed row and moves a saved choice for that row to the next
        // allowed type. Trace for type "23" with lastPayType 1: the WeChat row is hidden and
        // lastPayType becomes 2, Alipay stays, and because "3" is present the form waits for
        // queryBalance. The last selectPayType call wins.
        if (!TextUtils.isEmpty(type)) {
            if (!type.contains("1")) {
                wxLayout.setVisibility(View.GONE);
                if (lastPayType == 1) {
                    if (type.contains("2")) {
                        lastPayType = 2;
                    } else if (type.contains("3")) {
                        lastPayType = 3;
                    }
                }
                selectPayType(lastPayType);
            }
            if (!type.contains("2")) {
                aliLayout.setVisibility(View.GONE);
                if (lastPayType == 2) {
                    if (type.contains("1")) {
                        lastPayType = 1;
                    } else if (type.contains("3")) {
                        lastPayType = 3;
                    }
                }
                selectPayType(lastPayType);
            }
            if (!type.contains("3")) {
                walletLayout.setVisibility(View.GONE);
                if (lastPayType == 3) {
                    if (type.contains("1")) {
                        lastPayType = 1;
                    } else if (type.contains("2")) {
                        lastPayType = 2;
                    }
                }
                selectPayType(lastPayType);
            } else {
                loadingView.setVisibility(View.VISIBLE);
                mainView.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);

                queryBalance();
            }
        } else {
            // Category 2 (the top-up case, per actionName) cannot use the wallet, so its row is
            // hidden and a saved wallet choice becomes WeChat.
            if (category == 2) {
                walletLayout.setVisibility(View.GONE);

                if (lastPayType == 3) {
                    lastPayType = 1;
                }
                selectPayType(lastPayType);
            } else {
                // Gift rows are greyed and the wallet is preselected; the click listeners above
                // also block them.
                if (prizeSign == 1) {//礼物不支持微信、支付宝支付
                    wxLayout.setBackgroundColor(0xffdddddd);
                    aliLayout.setBackgroundColor(0xffdddddd);
                    selectPayType(3);
                } else {
                    wxLayout.setBackgroundColor(0xffffffff);
                    aliLayout.setBackgroundColor(0xffffffff);
                }
                loadingView.setVisibility(View.VISIBLE);
                mainView.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);

                queryBalance();
            }
        }

        // Category 3 gets its own title; otherwise a non-empty orderTitle replaces the default set
        // in bindViews.
        if (category == 3) {
            titleView.setText("发红包");
        } else if (!TextUtils.isEmpty(orderTitle)) {
            titleView.setText(orderTitle);
        }
        // Used as the verb in the success toast and the default failure message of
        // finishWithResult.
        actionName = category == 2 ? "充值" : "支付";

        // Runs after all the branches above, so a free order always ends with only the wallet
        // selected, whatever type or category said. queryBalance may still change the selection
        // later.
        if (money == 0) {
            wxLayout.setVisibility(View.GONE);
            aliLayout.setVisibility(View.GONE);
            selectPayType(3);
        }
    }

    private void saveLastPayType(int payType) {
        PreferenceUtils.putInt(activity, "last_pay_type", payType);
    }

    public String formatMoney(int exclusiveAmount) {
        // Divides by 100 and keeps up to two decimals with grouping. For example, 12345 gives
        // "¥123.45", 150 gives "¥1.5" and 1234500 gives "¥12,345".
        String moneyStr = new DecimalFormat("¥,###.##").format(exclusiveAmount * 1.0 / 100);
        return moneyStr;
    }

    private void clearChecks() {
        walletCheckBox.setChecked(false);
        wxCheckBox.setChecked(false);
        aliCheckBox.setChecked(false);
    }

    private void queryBalance() {
        String url = ApiUrls.purseUrl(activity);
        RequestTask<String> task = new RequestTask<>(activity, url, String.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                // The response may arrive after the screen is gone; the views are not touched
                // then.
                if (ActivityUtils.isDestroyed(getActivity())) {
                    return;
                }
                TMsg<String> msg = (TMsg<String>) result;
                loadingView.setVisibility(View.GONE);
                mainView.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.VISIBLE);

                // The balance arrives as a string in msg on result 1. A failed request or an
                // unparsable string leaves it at 0, so the wallet counts as not enough unless
                // money is 0.
                int balances = 0;
                boolean enough = false;
                if (msg.getResult() == 1) {
                    String balancesStr = msg.getMsg();
                    try {
                        balances = Integer.parseInt(balancesStr);
                        if (balances >= money) {
                            enough = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String balancesStr = String.format("当前余额：%s元",
                        formatMoney(balances));
                balanceView.setText(balancesStr);

                // With enough balance, a free order or a gift forces the wallet; otherwise the
                // saved choice is restored.
                if (enough) {
                    if (money == 0 || prizeSign == 1) {
                        selectPayType(3);
                    } else {
                        selectPayType(lastPayType);
                    }
                } else {
                    // Not enough balance: the wallet row is masked and stops taking clicks. A
                    // saved wallet choice moves to WeChat if type is empty or allows 1, else to
                    // Alipay if allowed, else to -1. Example: money 500, balance "300", type "3"
                    // gives -1 and nothing checked.
                    walletLayout.setClickable(false);
                    walletMask.setVisibility(View.VISIBLE);
                    if (lastPayType == 3) {
                        if (TextUtils.isEmpty(type)) {
                            lastPayType = 1;
                        } else if (type.contains("1")) {
                            lastPayType = 1;
                        } else if (type.contains("2")) {
                            lastPayType = 2;
                        } else {
                            clearChecks();
                            lastPayType = -1;
                        }
                    }
                    // Gift payments allow only the wallet, so nothing is selected for them here.
                    selectPayType(prizeSign == 1 ? -1 : lastPayType);
                }
            }
        });
        if (!payExecutor.isShutdown()) {
            task.executeOnExecutor(payExecutor);
        }
    }

    private void selectPayType(int currPayType) {
        // Any code other than 1, 2 or 3, such as -1, leaves every box unchecked, which pay2 later
        // rejects with a toast.
        clearChecks();
        if (currPayType == 1) {
            wxCheckBox.setChecked(true);
        } else if (currPayType == 2) {
            aliCheckBox.setChecked(true);
        } else if (currPayType == 3) {
            walletCheckBox.setChecked(true);
        }
    }

    public void pay2() {
        if (!walletCheckBox.isChecked() && !wxCheckBox.isChecked() && !aliCheckBox.isChecked()) {
            ToastUtils2.showText(activity, "请选中支付方式");
            return;
        }
        // Starts as WeChat, because once the empty case has returned, a checked box that is
        // neither Alipay nor wallet must be WeChat.
        int currPayType = 1;
        if (aliCheckBox.isChecked()) {
            currPayType = 2;
        } else if (walletCheckBox.isChecked()) {
            // Wallet payments need a confirmation first; submitOrder(3) runs only from the
            // positive button, and cancelling does nothing.
            new ConfirmDialog(activity).setMessage("您确定要使用钱包进行支付吗？")
                    .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitOrder(3);
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
            return;
        }
        submitOrder(currPayType);
    }

    public void submitOrder(final int payType) {
        // For WeChat, the app check runs before the loading view appears, so a missing or outdated
        // client only shows a toast.
        if (payType == 1 && !checkWxAvailable()) {
            return;
        }
        loadingText.setText(R.string.common_please_wait);
        loadingView.setVisibility(View.VISIBLE);

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String url = ApiUrls.signatureUrl();
                if (TextUtils.isEmpty(url)) {
                    return null;
                }
                try {
                    // A fresh UUID is generated on every submission and sent with the order.
                    String uuid = UUID.randomUUID().toString();
                    // orderInfo must be a JSON string carrying the params, chparams and their
                    // signatures. If it is null or invalid, the exception yields a null result and
                    // onPostExecute just hides the loading view.
                    JSONObject json = new JSONObject(orderInfo);
                    ArrayList paramList = ApiUrls.buildParams(
                            new String[]{"versionType", "type", "params", "chparams", "params_sign", "chparams_sign", "uuid", "prize_sign", "toUid"},
                            new String[]{"1", payType + "", json.optString("params"), json.optString("chparams"), json.optString("params_sign"), json.optString("chparams_sign"), uuid, prizeSign + "", toUid});
                    return NetworkUtils.post(url, paramList);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                if (ActivityUtils.isDestroyed(getActivity())) {
                    return;
                }
                // The loading view is hidden 1.5 seconds later on every path, including the early
                // returns below.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                    }
                }, 1500);

                // An empty response, or any failure in doInBackground, ends silently with no
                // dialog.
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                try {
                    JSONObject dataJson = new JSONObject(result);
                    int ret = dataJson.optInt("result");
                    // Any result other than 1 is shown as a failure with the server's errorMsg.
                    if (ret != 1) {
                        String tips = dataJson.optString("errorMsg");
                        finishWithResult(false, tips);
                        return;
                    }
                    Object obj = dataJson.optJSONObject("msg");
                    if (obj == null) {
                        return;
                    }

                    if (payType == 1) {
                        // The WeChat outcome does not come back through this task; it arrives as a
                        // PayResultEvent or through the status query on resume.
                        startWxPay((JSONObject) obj);
                        refreshOnResume = true;
                    } else if (payType == 2) {
                        Type typeOfT = new TypeToken<HashMap<String, String>>() {}.getType();
                        Gson gson = GsonProvider.getGson();
                        // Converts the msg object to a string-to-string map with Gson, so
                        // startAliPay can read the "sa" entry.
                        String json = obj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString((JSONObject) obj) : obj.toString();
                        Map<String, String> map = gson.fromJson(json, typeOfT);
                        startAliPay(map);
                        // Alipay reports back through its own task, so no resume check is needed.
                        refreshOnResume = false;
                    } else if (payType == 3) {
                        // The wallet is charged by the server call itself, so success is reported
                        // right away. The status query's callback returns early if the host is
                        // already destroyed by then.
                        queryRedPacketStatus();
                        finishWithResult(true, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finishWithResult(false, null);
                }
            }
        };
        if (!payExecutor.isShutdown()) {
            task.executeOnExecutor(payExecutor);
        }
    }

    public boolean checkWxAvailable() {
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils2.showText(activity, "您还未安装微信");
            return false;
        }
        // Checks that the installed WeChat supports the pay API level the SDK requires.
        if (wxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            ToastUtils2.showText(activity, "微信版本过低，请升级微信客户端");
            return false;
        }
        return true;
    }

    public void startWxPay(JSONObject objData) {
        try {
            PayReq req = new PayReq();
            // getString throws if any key is missing; the request is then not sent and only a
            // stack trace is printed, leaving the screen open.
            req.appId = objData.getString("appid");
            req.partnerId = objData.getString("partnerid");
            req.prepayId = objData.getString("prepayid");
            req.nonceStr = objData.getString("noncestr");
            req.timeStamp = objData.getString("timestamp");
            req.packageValue = objData.getString("package");
            req.sign = objData.getString("sign");
            req.extData = "app data"; // optional
            wxApi.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startAliPay(final Map<String, String> params) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... v) {
                // The server's "sa" entry is the order string handed to the Alipay SDK, whose pay
                // call blocks until the user finishes, which is why it runs in doInBackground.
                String orderInfo = params.get("sa");
                String payResult = new PayTask(activity).pay(orderInfo, true);
                return payResult;
            }

            @Override
            protected void onPostExecute(String result) {
                AlipayResult resultInfo = new AlipayResult(result);
                String resultStatus = resultInfo.getResultStatus();
                String resultString = resultInfo.getResult();
                // Only the status "9000" is treated as success: the result is forwarded to the
                // server and the screen closes. Any other status falls back to asking the server
                // for the red packet status.
                if (TextUtils.equals(resultStatus, "9000")) {
                    reportAliResult(resultString);
                    finishWithResult(true, null);
                    return;
                }

                queryRedPacketStatus();
            }
        };
        if (!payExecutor.isShutdown()) {
            task.executeOnExecutor(payExecutor);
        }
    }

    /**
     * Sends the Alipay result string to the server; the response is ignored.
     */
    private void reportAliResult(String resultString) {
        String url = ApiUrls.alipayNotifyUrl();
        ArrayList paramList = ApiUrls.buildParams(new String[]{"resultString"},
                new String[]{resultString});
        RequestTask<String> task = new RequestTask<>(activity, url,
                paramList, String.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
            }
        });
        if (!payExecutor.isShutdown()) {
            task.executeOnExecutor(payExecutor);
        }
    }

    private void queryRedPacketStatus() {
        if (TextUtils.isEmpty(redPacketId)) {
            return;
        }
        String url = ApiUrls.redPacketPayStatusUrl(redPacketId);
        RequestTask<RedPacketPayStatusInfo> task = new RequestTask<>(activity, url, RedPacketPayStatusInfo.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isDestroyed(getContext())) {
                    return;
                }
                TMsg<RedPacketPayStatusInfo> msg = (TMsg<RedPacketPayStatusInfo>) result;
                // Result 1 with pay status 1 counts as paid. Any other pay status is a failure
                // with the default message, and a failed request shows the server's errorMsg.
                if (msg.getResult() == 1) {
                    RedPacketPayStatusInfo statusInfo = msg.getMsg();
                    if (statusInfo.getPayStatus() == 1) {
                        finishWithResult(true, null);
                    } else {
                        finishWithResult(false, null);
                    }
                } else {
                    String errorMsg = msg.getErrorMsg();
                    finishWithResult(false, errorMsg);
                }
            }
        });
        if (!statusExecutor.isShutdown()) {
            task.executeOnExecutor(statusExecutor);
        }
    }

    @Subscribe
    public void onPayResult(PayResultEvent event) {
        // Only success events act; failure events are ignored, so a failed WeChat payment is
        // reported by the resume status check instead, when a red packet id is present.
        if (event.isSuccess()) {
            finishWithResult(event.isSuccess(), null);
        }
    }

    /**
     * Does nothing once the activity is destroyed. On success it shows a toast, sets RESULT_OK and
     * finishes the host activity.
     */
    private void finishWithResult(boolean success, String errorMsg) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity);
        if (success) {
            ToastUtils2.showText(activity, actionName + "成功！");
            activity.setResult(Activity.RESULT_OK, null);
            activity.finish();
        } else {
            // On failure the dialog shows the given message, or "<actionName> failed" when it is
            // empty. Its button only dismisses the dialog, so the user stays on the form and can
            // pay again.
            dialog.setMessage(TextUtils.isEmpty(errorMsg) ? actionName + "失败！" : errorMsg)
                    .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
