/*
 * Starts a CCB Dragon Pay payment and routes its callback. pay3 keeps the context, appId and
 * accCode in fields and saves business_no when present. It then reads DragonPayParam from the
 * nested ccb_params JSON string and passes it to CcbMorePay with resultListener. On success the
 * listener calls startPay with the saved number; on failure it shows a toast and reports PAYFAIL.
 */
package net.drarara.pay.channel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ccb.ccbnetpay.CcbMorePay;
import com.ccb.ccbnetpay.message.CcbPayResultListener;

import java.util.Map;

import net.drarara.pay.PayResultSender;
import net.drarara.pay.method.AbstractPayMethod;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.util.PayLogger;
import net.drarara.pay.util.PayPrefs;

public class CcbPayChannel extends AbstractPayMethod {
	
	protected final String logTag = getClass().getSimpleName();
	private Context context;
	private String appId;
	private String accCode;
	
	@Override
	public void pay3(Context c,String orderParam, String appId,String accCode) {
		this.context = c;
		this.appId = appId;
		this.accCode = accCode;
		PayLogger.debug("xq_drarara_pay",logTag+",CCBDragon goToPay-->payParamStr:"+orderParam+",appid:"+appId+",acccode:"+accCode);
		JSONObject jsonObj = JSONObject.parseObject(orderParam);
		// An empty or absent business_no leaves any earlier saved number in place, and onSuccess
		// would then read that older one.
		if(!TextUtils.isEmpty(jsonObj.getString("business_no"))){
			PayPrefs.save(c, "xq_drarara_pay_businessno", jsonObj.getString("business_no"));
		}
		// ccb_params holds JSON as a string, so it is parsed a second time.
		JSONObject ccbPayParamJsonobj = JSONObject.parseObject(jsonObj.getString("ccb_params"));
		String DragonPayParam = ccbPayParamJsonobj.getString("DragonPayParam");
		
		PayLogger.debug(logTag,"调起建行龙支付，参数："+DragonPayParam);
		CcbMorePay.getInstance().pay((Activity)context, DragonPayParam,resultListener);
		PayLogger.debug(logTag,"调起建行支付界面，结束");
	}
	
	/**建行龙支付结果回调*/
	CcbPayResultListener resultListener = new CcbPayResultListener() {		
		@Override
		public void onSuccess(Map<String, String> result) {
			PayLogger.debug(logTag,"建行龙支付 成功 --" + result);
			for(Map.Entry<String, String> entry:result.entrySet()){
				PayLogger.debug(logTag,"key --" + entry.getKey()+"  value --" + entry.getValue());
			}
			// The listener reads the context, appId and accCode fields that pay3 sets, so it
			// depends on pay3 having run first.
			String businessno = PayPrefs.get(context, "xq_drarara_pay_businessno");
			startPay(context,businessno,appId,accCode,false);
		}
		
		@Override
		public void onFailed(String result) {
			PayLogger.debug(logTag,"建行龙支付 失败 --" + result);
			Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			PayResultSender.sendResultWithData(context, NCPPayResultStatus.PAYFAIL,result,null);
		}
	};
}
