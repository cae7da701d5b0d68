/*
 * Pays through the bank's own app when BankABCCaller finds it installed, and otherwise through a
 * web page opened in WebViewActivity. pay3 stores the context and account values, then registers a
 * local receiver for two actions: the bank app result and the web page result. The receiver
 * unregisters itself and either reports an outcome through PayResultSender or calls the inherited
 * startPay. For startPay it uses the business number read from PayPrefs. Because the receiver
 * reads fields of the channel instance, a second pay3 on the same instance changes what an earlier
 * receiver uses.
 */
package net.drarara.pay.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.example.caller.BankABCCaller;

import net.drarara.pay.PayResultSender;
import net.drarara.pay.method.AbstractPayMethod;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.util.PayLogger;
import net.drarara.pay.util.PayPrefs;
import net.drarara.pay.webview.WebViewActivity;

/**
 * 农行支付
 */
public class AbcPayChannel extends AbstractPayMethod {
	/**
	 * Saved by pay3 so the receiver can pass them to startPay later.
	 */
	private String appId;
	private String accountCode;
	private Context context;

	/**
	 * 调用农行APP支付
	 * 
	 * @param context 上下文
	 * @param payParamStr 支付参数
	 * @param appId 应用ID
	 * @param accountCode 账号编码
	 */
	@Override
	public void pay3(Context context, String payParamStr, String appId, String accountCode) {
		PayLogger.debug("调起农行支付 payParamStr = " + payParamStr);

		this.appId = appId;
		this.accountCode = accountCode;
		this.context = context;

		// A new receiver is registered on every pay3 call and is unregistered when one of the two
		// actions arrives, or at once when there is no page to open.
		AbcResultReceiver r = new AbcResultReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("net.drarara.pay.abc.pay.action");
		filter.addAction(WebViewActivity.ACTION_PAY_RESULT);

		// 使用v4包中的本地广播进行广播的接收
		LocalBroadcastManager.getInstance(context).registerReceiver(r, filter);

		PayLogger.debug("注册农行支付结果广播");

		// TOKEN is handed to the bank app and request_content is used as the web page URL.
		// fastjson returns null for a missing key.
		JSONObject jsonObj = JSONObject.parseObject(payParamStr);
		String tokenId = jsonObj.getString("TOKEN");
		String requestContent = jsonObj.getString("request_content");
		PayLogger.debug("activity name ：" + "net.drarara.pay.ABCPayResultActivity");

		Activity currentActivity = (Activity) context;

		if (BankABCCaller.isBankABCAvaiable(currentActivity)) {
			PayLogger.debug("已安装农行掌银客户端，调起农行掌银 TokenID=" + tokenId);

			// pay3 returns right away; the outcome is handled only when the receiver gets a
			// broadcast.
			BankABCCaller.startBankABC(currentActivity, context.getPackageName(), "net.drarara.pay.ABCPayResultActivity",
					"pay", tokenId);
		} else {
			if (TextUtils.isEmpty(requestContent)) {
				// Without a URL no result can ever arrive, so the receiver is removed before the
				// URL error is reported.
				LocalBroadcastManager.getInstance(context).unregisterReceiver(r);
				PayResultSender.sendResult(context, NCPPayResultStatus.ABCPAY_URL_ERROR, null);
				return;
			}
			PayLogger.debug("打开农行wap支付页面");
			Intent intent = WebViewActivity.createIntent(context, requestContent);
			currentActivity.startActivityForResult(intent, 3333);
		}
	}

	class AbcResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			PayLogger.debug("收到支付结果广播 action=" + action);
			String stt = "";
			String msg = "";
			String businessNo = "";

			if ("net.drarara.pay.abc.pay.action".equals(action)) {
				// 注销广播
				LocalBroadcastManager.getInstance(AbcPayChannel.this.context).unregisterReceiver(this);

				String result = intent.getStringExtra("abc_pay_extra_data");
				PayLogger.debug("收到农行支付结果广播数据：Result=" + result);

				if (!TextUtils.isEmpty(result)) {
					// The result is an &-separated list: "STT=0000&Msg=ok" yields stt "0000" and
					// msg "ok". Keys match by substring, so an item containing "STT" is never
					// checked for "Msg". If a key repeats, the later item overwrites the earlier
					// one.
					String[] items = result.trim().split("&");

					for (int i = 0; i < items.length; i++) {
						if (items[i].contains("STT")) {
							stt = items[i].replace("STT=", "").trim();
						} else if (items[i].contains("Msg")) {
							msg = items[i].replace("Msg=", "").trim();
						}
					}
				}

				PayLogger.debug("STT=" + stt + " Msg=" + msg);

				// An empty or unparsed STT falls into the last else and reports PAYFAIL.
				if ("9999".equals(stt)) {
					// 结果为用户中途取消
					PayLogger.debug("9999--支付取消");
					PayResultSender.sendResult(AbcPayChannel.this.context, NCPPayResultStatus.PAYERROR_BYCANCEL, null);
					return;
				} else if ("PA500401".equals(stt)) {
					PayLogger.debug("PA500401---" + msg);
					PayResultSender.sendResult(AbcPayChannel.this.context, NCPPayResultStatus.ABCPAY_AGAIN_ERROR, null);
					return;
				} else if ("0000".equals(stt)) {
					// 结果为支付成功
					PayLogger.debug("0000--支付成功");
					// Only this branch falls through to the startPay call after the if chain,
					// which passes true as its last argument.
					businessNo = PayPrefs.getString(AbcPayChannel.this.context, "xq_drarara_pay_businessno");
				} else {
					// Any other code is a failed pay.
					PayResultSender.sendResult(AbcPayChannel.this.context, NCPPayResultStatus.PAYFAIL, null);
					return;
				}

			} else if (WebViewActivity.ACTION_PAY_RESULT.equals(action)) {
				// 注销广播
				LocalBroadcastManager.getInstance(AbcPayChannel.this.context).unregisterReceiver(this);
				String rs = intent.getStringExtra(WebViewActivity.EXTRA_RESULT_FLAG);

				// This branch reads through the receiver's own context argument, unlike the stored
				// context used elsewhere.
				businessNo = PayPrefs.getString(context, "xq_drarara_pay_businessno");

				// Web flag "1" reaches the shared startPay call with true, and "2" calls startPay
				// with false. Any other flag ends after unregistering, with no result sent.
				if ("1".equals(rs))
				{
					PayLogger.debug("ABCPay", ",查询支付结果BUSINESS_NO:" + businessNo);

				} else if ("2".equals(rs)) {

					AbcPayChannel.this.startPay(AbcPayChannel.this.context, businessNo, AbcPayChannel.this.appId,
							AbcPayChannel.this.accountCode, false);

					return;

				} else {
					return;
				}
			} else {
				return;
			}

			AbcPayChannel.this.startPay(AbcPayChannel.this.context, businessNo, AbcPayChannel.this.appId,
					AbcPayChannel.this.accountCode, true);

		}
	}
}
