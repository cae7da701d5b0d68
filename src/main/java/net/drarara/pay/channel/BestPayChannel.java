/*
 * Starts a BestPay payment and waits for its result broadcast. pay3 stores the caller's context,
 * appId and accCode, registers a receiver for RESULT_ACTION, saves ORDERSEQ in preferences and
 * hands the JSON parameters to PaymentTask as a key=value string. On the first result, the
 * receiver unregisters itself. It then either reports a cancel for code 0 or calls startPay with
 * the saved order number.
 */
package net.drarara.pay.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSONObject;
import com.bestpay.app.PaymentTask;

import java.util.Set;

import net.drarara.pay.PayResultSender;
import net.drarara.pay.method.AbstractPayMethod;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.util.PayLogger;
import net.drarara.pay.util.PayPrefs;

/**
 * 翼支付
 * @class BestPayChannel
 */
public class BestPayChannel extends AbstractPayMethod{
	public static String RESULT_ACTION = "new.drarara.action.bestpay.broadcast.result";
	public static String RESULT_CODE_EXTRA = "new.drarara.action.bestpay.broadcast.Extra.code";
	
	private final String logTag = getClass().getSimpleName();
	private Context context;
	private String appId;
	private String accCode;
	/**
	 * Static, so each pay3 call replaces it; it holds only the receiver of the most recent
	 * payment.
	 */
	public static BestPayResultReceiver receiver;
	
	@Override
	public void pay3(Context c, String payParamStr, String appId,String accCode) {
		this.appId = appId;
		this.accCode = accCode;
		this.context = c;
		PayLogger.debug("xq_drarara_pay",logTag + ",bestpay goToPay-->payParamStr:"+payParamStr+",appid:"+appId+",acccode:"+accCode);
		
		receiver = new BestPayResultReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(RESULT_ACTION);
		Activity activity = (Activity) c;
		activity.registerReceiver(receiver, filter);
		PayLogger.debug("xq_drarara_pay",logTag + ",注册翼支付结果广播");
		PaymentTask paymentTask = new PaymentTask(activity);
		StringBuffer sb = new StringBuffer();
		com.alibaba.fastjson.JSONObject jsonObj = JSONObject.parseObject(payParamStr);
		PayPrefs.save(c, "xq_drarara_pay_businessno", jsonObj.getString("ORDERSEQ"));
		Set<String> cmbKeys = jsonObj.keySet();
		for(String key:cmbKeys){
			sb.append(key);
			sb.append("=");
			sb.append(jsonObj.get(key));
			sb.append("&");
		}
		// Each pair is followed by &, so the last character is trimmed. In the key set's iteration
		// order, {"A":"1","B":"2"} gives A=1&B=2& and then A=1&B=2.
		paymentTask.pay(sb.deleteCharAt(sb.length()-1).toString());
		PayLogger.debug("xq_drarara_pay",logTag+",请求参数："+sb.toString());
		PayLogger.debug("xq_drarara_pay",logTag+",=========================发起翼支付=========================");
	}
	
	class BestPayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			   String action = intent.getAction();
			   PayLogger.debug("xq_drarara_pay","BestPayResultBroadcastReceiver,action--->"+action);
			   if (RESULT_ACTION.equals(action)) {
				   PayLogger.debug("xq_drarara_pay","BestPayResultBroadcastReceiver,Activity="+context);
				   context.unregisterReceiver(this);
				   PayLogger.debug("xq_drarara_pay","BestPayResultBroadcastReceiver,---unregisterReceiver------------");
				   // A missing extra yields -99999. That is not 0, so it takes the query branch
				   // like any other nonzero code.
				   int code = intent.getIntExtra(RESULT_CODE_EXTRA, -99999);
				   
				   PayLogger.debug("xq_drarara_pay",logTag+",翼支付结果回调code:"+code);
				   if(code == 0){	
					   PayResultSender.sendResult(BestPayChannel.this.context, NCPPayResultStatus.PAYERROR_BYCANCEL,null);
				   }else{
					   // The outer context is used because the onReceive parameter shadows the
					   // field of the same name.
					   String businessno = PayPrefs.get(BestPayChannel.this.context, "xq_drarara_pay_businessno");
					   startPay(BestPayChannel.this.context,businessno,appId,accCode,true);
				   }
			   }
		}
	}
}
