/*
 * Starts an H5 payment. pay3 registers WapResultReceiver for the action WebViewActivity.a, builds
 * a signed, URL-encoded query string from business_no, request_type and request_content, and saves
 * business_no in PayPrefs. It then starts the Intent from WebViewActivity.b for a result. When the
 * broadcast arrives, the receiver reads the saved business number for code "1" or "2" and calls
 * startPay, with resultFlag true or false. State passes from pay3 to the receiver through the
 * instance fields context, appId and accCode.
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

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.drarara.pay.PayResultSender;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.method.AbstractPayMethod;
import net.drarara.pay.util.PayLogger;
import net.drarara.pay.util.PayPrefs;
import net.drarara.pay.util.ResourceUtils;
import net.drarara.pay.util.SignUtils;
import net.drarara.pay.webview.WebViewActivity;

/**
 * H5支付渠道管理器
 */
public class WapPayChannel extends AbstractPayMethod {
    /**
     * The field is static, so each pay3 call replaces the reference. An earlier receiver stays
     * registered until it gets its own broadcast.
     */
    public static WapResultReceiver receiver;
    private final String tag = this.getClass().getSimpleName();// 获得TAG


	private String appId;
	private String accCode;

	private Context context ;// 环境变量
	/**
	 * pay3 resets this flag to false; only a code of "1" sets it to true.
	 */
	private boolean resultFlag;// H5页面回调结果标识，code为1时为true，code为2时为false
	// 获取密钥
	protected String getPayKey(Context main) {
		// The signing key is the string resource named xq_drarara_pay_key, resolved by name
		// through ResourceUtils.
		return main.getResources().getString(
                ResourceUtils.getStringId(main, "xq_drarara_pay_key"));
	}

	/**
	 * 调取支付接口
	 * @param context
	 * @param payParamStr 支付参数：business_no,request_type,request_content,wappay_url
	 */
	@Override
	public void pay3(Context context, String payParamStr, String appId, String accCode) {

		this.appId = appId;
		this.accCode = accCode;
		this.context = context;
		// The flag is cleared so a value from an earlier payment does not carry into this one.
		this.resultFlag = false;

		PayLogger.debug(tag,",WapPay goToPay-->payParamStr:" + payParamStr
                + ",appid:" + appId + ",acccode:" + accCode);
		//注册广播
		receiver = new WapResultReceiver();
		// The receiver is registered before the URL is checked, which is why the empty-URL branch
		// below unregisters it again.
		IntentFilter filter = new IntentFilter();
		filter.addAction(WebViewActivity.a);
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		manager.registerReceiver(receiver, filter);// 注册Broadcast Receiver
		PayLogger.debug("xq_drarara_pay",tag+ ",注册WapPay支付结果广播");

		//重新组装参数
		JSONObject jsonobject = JSONObject.parseObject(payParamStr);
		String business_no = jsonobject.getString("business_no");
		String request_type = jsonobject.getString("request_type");
		String request_content = jsonobject.getString("request_content");
		String wapPayUrl = jsonobject.getString("wappay_url");
		PayLogger.debug(tag, "--WapPay请求地址：" + wapPayUrl);

		// The sign is computed over the three request fields before "sign" itself is added, so it
		// is not part of its own input.
		java.util.Map<String, String> signmap = new HashMap<String, String>();
		signmap.put("business_no", business_no);
		signmap.put("request_type", request_type);
		signmap.put("request_content", request_content);
		// 签名
		String sign = SignUtils.signParams(signmap, getPayKey(context));
		signmap.put("sign", sign);

		StringBuilder sb = new StringBuilder();
		int i = 0;
		// The counter puts "&" only between pairs, giving for example
		// business_no=B&request_type=T&request_content=C&sign=S. The order follows HashMap
		// iteration, and only values are URL-encoded, not keys.
		for (String key : signmap.keySet()) {
			if (i > 0)
				sb.append("&");
			sb.append(key + "=" + URLEncoder.encode(signmap.get(key)));
			i++;
		}
		PayLogger.debug(tag, "--WapPay请求参数：" + sb.toString());

		//保存商务流水号busiess_no
		PayPrefs.put(context,
				"xq_drarara_pay_businessno", business_no);
		//调转页面
		if (TextUtils.isEmpty(wapPayUrl)) {
			manager.unregisterReceiver(receiver);
			PayResultSender.sendResult(context, NCPPayResultStatus.H5PAY_URL_NULL, null);
			return;
		}
		// The cast requires the context to be an Activity; the query string built above goes in as
		// the second argument.
		Intent intent = WebViewActivity.b(context, wapPayUrl, sb.toString());
		((Activity) context).startActivityForResult(intent, 2);
		PayLogger.debug(tag, ",===========发起wap支付============");

	}

    // 网页类应答
    class WapResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            PayLogger.debug(tag, "WapPayResultBroadcastReceiver,action--->"
                    + action);

            // The filter registers only this action, and a broadcast with any other action returns
            // without unregistering.
            if (WebViewActivity.a.equals(action)) {
                String code = intent
                        .getStringExtra(WebViewActivity.b);
                PayLogger.debug(tag,",WapPay支付结果回调code:"+code);
                String businessno = "";

                // Codes other than "1" and "2", including null, call neither branch, but the
                // receiver still unregisters below.
                if("2".equals(code)){
                	businessno = PayPrefs.get(context,"xq_drarara_pay_businessno");
                    PayLogger.debug(tag,",WapPay查询支付结果BUSINESS_NO:"+businessno);
                	resultFlag = false;
                	startPay(WapPayChannel.this.context,businessno,appId,accCode,resultFlag);
                }else if("1".equals(code)){
                	businessno = PayPrefs.get(context,"xq_drarara_pay_businessno");
                    PayLogger.debug(tag,",WapPay查询支付结果BUSINESS_NO:"+businessno);
                	resultFlag = true;
                	startPay(WapPayChannel.this.context,businessno,appId,accCode,resultFlag);
                }

                PayLogger.debug(tag,"WapPayResultBroadcastReceiver,Activity="
                        + context);
                // The outer context from pay3 is used here, not the context handed to onReceive.
                LocalBroadcastManager lBroadcastManager = LocalBroadcastManager
                        .getInstance(WapPayChannel.this.context);

                lBroadcastManager.unregisterReceiver(this);// 当接收到网页的结果广播后取消注册广播接收器
                PayLogger.debug(tag,
                        "WapPayResultBroadcastReceiver,---unregisterReceiver----");

            }
        }
    }
}
