/*
 * Starts a CMB one-net payment by opening WebViewActivity on the order's pay URL and waiting for a
 * result broadcast. pay3 stores context, appId and accCode, registers a receiver for RESULT_ACTION
 * and saves businessno. If payurl is missing, it unregisters and reports H5PAY_URL_NULL instead of
 * opening the page. The receiver maps codes "1" and "2" to startPay calls with the saved number,
 * differing only in the requery flag, and then unregisters itself.
 */
package net.drarara.pay.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

import net.drarara.pay.PayResultSender;
import net.drarara.pay.webview.WebViewActivity;
import net.drarara.pay.method.AbstractPayMethod;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.util.PayLogger;
import net.drarara.pay.util.PayPrefs;

/**
 * 一网通（招行支付），跳转至app里原生一网通界面，用webview打开招行支付链接
 * @class CmbPayChannel
 */
public class CmbPayChannel extends AbstractPayMethod {
	public static String RESULT_ACTION = "new.drarara.action.cmbpay.broadcast.result";
	public static String RESULT_CODE_EXTRA = "new.drarara.action.cmbpay.broadcast.Extra.code";
	public static String URL_EXTRA_KEY = "xq_payway_cmb_url";
	private final String logTag = getClass().getSimpleName();
	/**
	 * Static, so each pay3 call replaces it with that payment's receiver.
	 */
	public static CmbPayResultReceiver receiver;
	private Context context;
	private String appId;
	private String accCode;
	private boolean requery;
	
	@Override
	public void pay3(Context c, String orderParam, String appId,String accCode) {
		this.appId = appId;
		this.accCode = accCode;
		this.requery = false;
		this.context = c;
		PayLogger.debug("xq_drarara_pay",logTag + ",cmbpay goToPay-->payParamStr:"+orderParam+",appid:"+appId+",acccode:"+accCode);
		
		receiver = new CmbPayResultReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(RESULT_ACTION);
		Activity activity = (Activity) c;
		activity.registerReceiver(receiver, filter);
		PayLogger.debug("xq_drarara_pay",logTag + ",注册一网通支付结果广播");
		
		JSONObject jsonObj = JSONObject.parseObject(orderParam);
		//保存业务单号
		PayPrefs.save(c, "xq_drarara_pay_businessno", jsonObj.getString("businessno"));
		//跳转至webview，使用webview加载h5支付
		String payUrl = jsonObj.getString("payurl");
		// Both null and the empty string are rejected. The receiver is unregistered here because
		// no page is opened to send a result.
		if(payUrl == null || "".equals(payUrl)){
			activity.unregisterReceiver(receiver);
			PayResultSender.sendResult(c, NCPPayResultStatus.H5PAY_URL_NULL,null);
			return;
		}
		Intent intent = new Intent(c,WebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(URL_EXTRA_KEY, payUrl);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent,2);
		
		PayLogger.debug("xq_drarara_pay",logTag+",=========================发起一网通支付=========================");
	}
	
	//一网通原生界面广播接收器
	class CmbPayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			PayLogger.debug("xq_drarara_pay","CMBPayResultBroadcastReceiver,action--->"+action);
		    if (RESULT_ACTION.equals(action)) {
				// The code arrives as a string; null or any value other than "1" or "2" starts no
				// query and only unregisters the receiver.
				String code = intent.getStringExtra(RESULT_CODE_EXTRA);
				PayLogger.debug("xq_drarara_pay",logTag+",一网通支付结果回调code:"+code);
		
				// Code "2" passes false as the last startPay argument and code "1" passes true;
				// both use the order number saved in pay3.
				if("2".equals(code)){
					String businessno = PayPrefs.get(context, "xq_drarara_pay_businessno");
					PayLogger.debug("xq_drarara_pay",logTag+",一网通查询支付结果BUSINESS_NO:"+businessno);
					requery = false;
					startPay(CmbPayChannel.this.context, businessno,appId,accCode,requery);
				}else if("1".equals(code)){
					String businessno = PayPrefs.get(CmbPayChannel.this.context, "xq_drarara_pay_businessno");
					PayLogger.debug("xq_drarara_pay",logTag+",一网通查询支付结果BUSINESS_NO:"+businessno);
					requery = true;
					startPay(CmbPayChannel.this.context, businessno,appId,accCode,requery);
				}
				PayLogger.debug("xq_drarara_pay","CMBPayResultBroadcastReceiver,Activity="+context);
				// Unregistering after any matching broadcast means only the first result of a
				// payment is handled.
				context.unregisterReceiver(this);
				PayLogger.debug("xq_drarara_pay","CMBPayResultBroadcastReceiver,---unregisterReceiver------------");
		    }
		}
	}
}
