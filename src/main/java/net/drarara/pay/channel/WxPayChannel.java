/*
 * Starts a WeChat app payment. pay3 rejects a null or empty appId, creates an IWXAPI, and if
 * WeChat is installed parses the JSON parameters into a PayReq. It then saves businessno,
 * registers the app id and WxResultReceiver, and sends the request. The receiver unregisters
 * itself on delivery and reads a string code from the extra extraCode. It maps "0" to startPay
 * with the saved business number, "-2" to a cancel result, and anything else to
 * WXPAY_PAYERROR_OTHER.
 */
package net.drarara.pay.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.drarara.pay.PayResultSender;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.method.AbstractPayMethod;
import net.drarara.pay.util.PayLogger;
import net.drarara.pay.util.PayPrefs;

/**
 * 微信支付渠道管理器
 */
public class WxPayChannel  extends AbstractPayMethod{
	private final String tag = this.getClass().getSimpleName();// 获得TAG


	private Context context;
	private String appId;
	private String accCode;
	public static WxResultReceiver receiver;
	/**
	 * Result broadcasts must use exactly this action, and carry the code under extraCode, for the
	 * receiver to act on them.
	 */
	public static String resultAction = "new.drarara.action.wxpay.broadcast.result";
	public static String extraCode = "new.drarara.action.wxpay.broadcast.Extra.code";



	private IWXAPI api;
	/**
	 * 调取支付接口
	 * @param context
	 * @param payParamStr 支付参数：businessno及微信支付参数appid,partnerid,prepayid,package,noncestr,timestamp,sign
	 */
	@Override
	public void pay3(Context context, String payParamStr,String appId,String accCode){

		PayLogger.debug("--调起微信："+payParamStr);
		this.context = context;
		this.appId = appId;
		this.accCode = accCode;
		// 初始化接口变量
		PayLogger.debug("xq_drarara_pay", tag+",appid:"+appId+",acccode:"+accCode);
		// The appId parameter is only checked here and passed on to startPay; the id registered
		// with WeChat comes from the JSON field "appid".
		if(appId==null ||"".equals(appId)){
			PayResultSender.sendResult(context, NCPPayResultStatus.WXPAY_APPID_NULL, null);
			return;
		}
    	// No app id is given at creation; it is registered at the call below, once the request has
    	// been parsed.
    	api = WXAPIFactory.createWXAPI(context, null);
		if(api.isWXAppInstalled()){

			JSONObject jsonobject = JSONObject.parseObject(payParamStr);

			//保存商务流水号businessno
			PayPrefs.put(context, "xq_drarara_pay_businessno", jsonobject.getString("businessno"));

			PayReq req = new PayReq();
			req.appId		= jsonobject.getString("appid");
			req.partnerId	= jsonobject.getString("partnerid");
			req.prepayId	= jsonobject.getString("prepayid");
			req.packageValue= jsonobject.getString("package");
			req.nonceStr	= jsonobject.getString("noncestr");
			req.timeStamp	= jsonobject.getString("timestamp");
			req.sign		= jsonobject.getString("sign");
			//1、向微信注册appid
			api.registerApp(req.appId);
			//2、微信支付结果监听
			receiver = new WxResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(resultAction);
			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
			manager.registerReceiver(receiver, filter);// 注册Broadcast Receiver
			PayLogger.debug("xq_drarara_pay", tag+",注册微信APP支付结果广播");
			//3、调用微信SDK
			api.sendReq(req);
			PayLogger.debug("xq_drarara_pay", tag+",=========================调起微信=========================");

		}else{
			PayResultSender.sendResult(context, NCPPayResultStatus.WXPAY_UNINSTALL, null);
		}
	}


	public class WxResultReceiver extends BroadcastReceiver {
		WxResultReceiver() {}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			PayLogger.debug("xq_drarara_pay","WXResultBroadcastReceiver,action--->"+action);
			LocalBroadcastManager lBroadcastManager = LocalBroadcastManager.getInstance(context);
			lBroadcastManager.unregisterReceiver(this);// 当接收到微信页面的结果广播后取消注册广播接收器
			// The receiver is already unregistered at this point, so a broadcast is handled at
			// most once whatever its action.
			if (resultAction.equals(action)) {
				PayLogger.debug("xq_drarara_pay","WXResultBroadcastReceiver,Activity="+WxPayChannel.this.context);
				PayLogger.debug("xq_drarara_pay","WXResultBroadcastReceiver,---unregisterReceiver------------");
				String code = intent.getStringExtra(extraCode);
				// In the WeChat SDK, 0 means success and -2 means the user cancelled. A null or
				// any other code falls to the final branch.
				if("0".equals(code)){
					PayLogger.debug("xq_drarara_pay","WXResultBroadcastReceiver,收到微信支付结果广播,微信返回code=0,支付成功");
					String businessno = PayPrefs.get(WxPayChannel.this.context,"xq_drarara_pay_businessno");
					startPay(WxPayChannel.this.context,businessno,appId,accCode,false);
				}else if("-2".equals(code)){
					PayLogger.debug("xq_drarara_pay","WXResultBroadcastReceiver,收到微信支付结果广播,微信返回code=-2,用户取消支付");
					PayResultSender.sendResult(WxPayChannel.this.context, NCPPayResultStatus.PAYERROR_BYCANCEL, null);
				} else{
					PayLogger.debug("xq_drarara_pay","WXResultBroadcastReceiver,收到微信支付结果广播,微信返回code="+code+",支付失败");

					PayResultSender.sendResult(WxPayChannel.this.context, NCPPayResultStatus.WXPAY_PAYERROR_OTHER, null);
				}
			}
		}
	}
}
