/*
 * Static entry point for the payment flow. startPay inspects the order JSON and opens one of two
 * payment activities for result. startPayByType adds a route to a third activity when payType is
 * "1". Static fields remember the last Context, the chosen platform and whether payByChannel ran.
 * getDomain, setDomain and getPayKey read resources through that stored Context whenever they need
 * a resource value, so a start method or payByChannel must have stored a Context first; otherwise
 * they throw NullPointerException.
 */
package net.drarara.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import net.drarara.pay.business.PayBusiness;
import net.drarara.pay.lib.R;
import net.drarara.pay.util.PayLogger;
import net.drarara.pay.webview.WebViewActivity;

import org.json.JSONObject;

@NBSInstrumented
public class PaySdk {
	/**
	 * Last Context given to a start method or payByChannel; null until one of them has stored it,
	 * and used only for resource lookups.
	 */
	private static Context appContext;
	private static String domain;
	private static String payKey;
	private static String logTag = "NewCapPay";
	/**
	 * Reset to false by startPay and set true only by startPayByType with payType "1";
	 * isNewPlatform reports it.
	 */
	private static boolean newPlatform = false;
	/**
	 * Set true by payByChannel and never reset in this class.
	 */
	private static boolean sdkCalled = false;

	public static String orderParamKey = "xq_pay_order_param_json";
	public static String resultKey = "xq_drarara_payresult";

	/**
	 * 获取当前SDK的版本号
	 * 
	 * @return
	 */
	public static String getVersion() {
		return "v1.16";
	}

	public static void initBusiness(Context context) {
		PayBusiness.clearUserCache(context);
	}

	public static void startWebPay(Context context, String url) {
		// An empty or null url does nothing: no activity opens and appContext keeps its earlier
		// value.
		if (!TextUtils.isEmpty(url)) {
			appContext = context;
			WebViewActivity.start(context, "", url);
		}
	}

	/**
	 * 获得支付的参数信息，启动支付
	 * 
	 * @param context
	 * @param payParamDate
	 * @param requestCode
	 */
	public static void startPay(Context context, String payParamDate,
			int requestCode) {
		PayLogger.debug(logTag, "<---------------进入支付SDK--------------->");

		appContext = context;

		// Cleared because an earlier startPayByType call may have set it.
		newPlatform = false;

		// 默认有页面方式
		boolean toEmpty = false;

		// 判断支付模式
		try {
			JSONObject orderParamObj = NBSJSONObjectInstrumentation.init(payParamDate);
			// The page-less activity is chosen only when both gateway_id and gateway_type exist
			// and are non-empty. For example, {"gateway_id":"x","gateway_type":""} still opens the
			// page with the pay-way list.
			if (orderParamObj.has("gateway_id")
					&& orderParamObj
							.getString("gateway_id") != null
					&& !orderParamObj.getString("gateway_id")
							.equals("")
					&& orderParamObj.has("gateway_type")
					&& orderParamObj.getString("gateway_type") != null
					&& !orderParamObj.getString("gateway_type")
							.equals("")) {
				toEmpty = true;
			}
		} catch (Exception e) {
			PayLogger.debug("xq_drarara_pay", logTag
					+ ",判断支付模式发生异常--->" + e.getMessage());
			e.printStackTrace();
		}

		// 跳转页面
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(orderParamKey, payParamDate);
		intent.putExtras(bundle);

		Class<?> toActivity = null;
		// 支付页面
		if (toEmpty) {
			PayLogger.debug("xq_drarara_pay", logTag
					+ ",支付模式判断结束--->无支付方式页面");
			toActivity = PayNoViewActivity.class;
		} else {
			PayLogger.debug("xq_drarara_pay", logTag
					+ ",支付模式判断结束--->有支付方式页面");
			toActivity = PayMainActivity.class;
		}

		intent.setClass(context, toActivity);

		PayLogger.debug("xq_drarara_pay", logTag
				+ ",开始启动支付页面--->");
		// The context must be an Activity so the opened page can return its result under
		// requestCode.
		Activity currentActivity = (Activity) context;
		currentActivity.startActivityForResult(intent, requestCode);
	}

	public static void startPayByType(Context context, String payParamDate,
			String payType, int requestCode) {
		PayLogger.debug(logTag, "<---------------进入支付SDK--------------->");

		appContext = context;

		// An empty or null payType falls back to startPay's JSON check; any value other than "1"
		// does nothing at all.
		if (TextUtils.isEmpty(payType)) {
			startPay(context, payParamDate, requestCode);
		} else if ("1".equals(payType)) {
			newPlatform = true;
			// 跳转页面
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(orderParamKey, payParamDate);
			intent.putExtras(bundle);
			intent.setClass(context, PayNewActivity.class);
			PayLogger.debug("xq_drarara_pay", "开始启动支付页面-新支付平台------>");
			Activity currentActivity = (Activity) context;
			currentActivity.startActivityForResult(intent, requestCode);
			// Turns off the open animation for the new platform page.
			currentActivity.overridePendingTransition(0, 0);
		}
	}

	/**
	 * 设置域名，为空时使用默认域名
	 * 
	 * @param _domain
	 */
	public static void setDomain(String _domain) {
		// Empty input falls back to the resource default, which needs appContext to be set
		// already.
		if (TextUtils.isEmpty(_domain)) {
			_domain = appContext.getResources().getString(
					R.string.xq_drarara_pay_domain);
		}
		domain = _domain;
	}

	/**
	 * @param isLogEnabled
	 *            设置是否打印log
	 */
	public static void setLogEnabled(boolean isLogEnabled) {
		PayLogger.setEnabled(isLogEnabled);
	}

	/**
	 * 返回当前是否是新支付平台
	 * 
	 * @return true - 新支付平台
	 */
	public static boolean isNewPlatform() {
		return newPlatform;
	}

	/**
	 * 缓存第三方传入的支付参数，并标记为由SDK调用
	 * 
	 * @param context
	 * @param payParamDate
	 *            第三方接入时获得的参数
	 * @return 参数缓存的结果
	 */
	public static boolean payByChannel(Context context, String payParamDate) {

		appContext = context;

		sdkCalled = true;

		// Returns whatever PayBusiness reports for caching; sdkCalled is set even when caching
		// fails.
		boolean result = PayBusiness.cacheUserInfo(context, payParamDate);

		return result;
	}

	/**
	 * 判断是否已通过 payByChannel 调用SDK
	 * 
	 * @return true - 由SDK 唤起
	 */
	public static boolean isSdkCalled() {
		return sdkCalled;
	}

	public static String getDomain() {
		// A domain given through setDomain wins; otherwise the resource default is read again on
		// each call.
		if (TextUtils.isEmpty(domain))
			return appContext.getResources().getString(
					R.string.xq_drarara_pay_domain);
		else
			return domain;
	}

	public static String getPayKey() {
		return appContext.getResources().getString(R.string.xq_drarara_pay_key);
	}

}
