/*
 * Runs a wallet payment. pay3 reads needalert, alertmsg and redirecturl from the JSON parameters,
 * optionally asks the user to confirm in a dialog, then calls launchPayUrl. launchPayUrl registers
 * a one-shot local receiver for walletResultAction and hands the URL to WebViewActivity.a. The
 * static sendResult turns an activity result into that broadcast, carrying either the returned
 * "data" string or a {"code":"CANCEL"} JSON. pay3 stores context, appId and accCode, which the
 * receiver reads later, so pay3 must run before any result is broadcast.
 */
package net.drarara.pay.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import net.drarara.pay.PayResultSender;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.method.AbstractPayMethod;
import net.drarara.pay.util.PayLogger;
import net.drarara.pay.util.PayPrefs;
import net.drarara.pay.webview.WebViewActivity;

/**
 * 钱包支付渠道管理器
 */
public class WalletPayChannel extends AbstractPayMethod {
    private static final String tag = "m";// 日志TAG
    public static final String walletResultAction = "walletPayResultAction";
    public static final String walletResultExtra = "walletPayResultData";

    public static void sendResult(Context context, int resultCode, Intent data){
        PayLogger.debug(tag, "钱包支付结果：resultCode=" + resultCode);
        Intent resultdata = new Intent(walletResultAction);
        String resultExtra = "";
        // Every result code other than RESULT_OK, such as RESULT_CANCELED (0), is reported as a
        // cancel.
        if(Activity.RESULT_OK == resultCode){//成功
            resultExtra = data.getStringExtra("data");
        }else{//取消支付
            JSONObject returnJson = new JSONObject();
            returnJson.put("code", "CANCEL");
            resultExtra = returnJson.toJSONString();
        }
        // This literal key is the same string as walletResultExtra, which the receiver in
        // launchPayUrl reads back.
        resultdata.putExtra("walletPayResultData", resultExtra);
        // The broadcast stays inside this process and reaches the receiver registered by
        // launchPayUrl, if one is still registered.
        LocalBroadcastManager.getInstance(context).sendBroadcast(resultdata);
    }

    /**
     * This field holds the context given to pay3. It is used for the dialog, the receiver and
     * PayResultSender, and it is cast to Activity in launchPayUrl, so it must be an Activity.
     */
    public Context context;
    private String appId;
    private String accCode;

    @Override
	public void pay3(Context context, String payParamStr, String appId,String accCode) {
        this.context = context;
        this.appId = appId;
        this.accCode = accCode;

        PayLogger.debug("xq_drarara_pay",
                tag + ",WalletPay goToPay-->payParamStr:" + payParamStr
                        + ",appid:" + appId + ",acccode:" + accCode);
        // getString returns null for a missing key. A missing needalert launches directly, and a
        // missing redirecturl ends in launchPayUrl's empty-URL branch.
        JSONObject jsonobject = JSONObject.parseObject(payParamStr);
        String needalert = jsonobject.getString("needalert");
        String alertmsg = jsonobject.getString("alertmsg");
        final String redirecturl = jsonobject.getString("redirecturl");
        // Only the exact string "Y" shows the dialog; "y" or any other value skips straight to the
        // URL.
        if("Y".equals(needalert)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setMessage(alertmsg);
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    launchPayUrl(redirecturl);
                }
            });
            builder.setNeutralButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PayResultSender.sendResult(WalletPayChannel.this.context, NCPPayResultStatus.PAYERROR_BYCANCEL, null);
                }
            });
            builder.show();
        }else{
            launchPayUrl(redirecturl);
        }
    }

    private void launchPayUrl(final String url){
        // The URL is checked before the receiver is registered, so an empty or null URL leaves no
        // receiver behind.
        if (TextUtils.isEmpty(url)) {
            PayResultSender.sendResult(context, NCPPayResultStatus.WALLETPAY_URL_NULL, null);
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(walletResultAction);
        LocalBroadcastManager lBroadcastManager = LocalBroadcastManager
                .getInstance(context);
        // Each call registers a new anonymous receiver, and that receiver unregisters itself on
        // its first broadcast, so one launch is handled at most once.
        lBroadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context anotherContext, Intent intent) {
                LocalBroadcastManager nLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
                nLocalBroadcastManager.unregisterReceiver(this);// 当接收到钱包页面的结果广播后取消注册广播接收器
                String returnStr = intent.getStringExtra(walletResultExtra);
                PayLogger.debug(tag, "钱包支付结果：" + returnStr);
                // The string comes from sendResult, for example {"code":"CANCEL"} when the page
                // was not finished with RESULT_OK.
                JSONObject resultObj = JSONObject.parseObject(returnStr);
                String code = resultObj.getString("code");
                String orderNo = resultObj.getString("orderNo");//订单id

                if("CANCEL".equals(code)){//支付取消
                    PayResultSender.sendResult(context, NCPPayResultStatus.PAYERROR_BYCANCEL, null);
                }else if("BALANCE_NOT_ENOUGH".equals(code)){//余额不足
                    // BALANCE_NOT_ENOUGH is reported with an empty errStr.
                    PayResultSender.sendResultWithData(context, NCPPayResultStatus.BALANCE_NOT_ENOUGH, "", null);
                }else{//其他情况查询支付结果
                    // WapPayChannel and WxPayChannel store the business number under this same
                    // key.
                    final String businessno = PayPrefs.get(context,
                            "xq_drarara_pay_businessno");
                    // Any code other than CANCEL or BALANCE_NOT_ENOUGH, including a missing one,
                    // reaches this call, with false as the last argument.
                    startPay(context, businessno, appId, accCode, false);
                }

            }
        }, filter);

        //调用钱包支付
        PayLogger.debug(tag, "打开url：" + url);
        // The cast requires the context passed to pay3 to be an Activity.
        WebViewActivity.a((Activity)context, "", url, 4);
    }
}
