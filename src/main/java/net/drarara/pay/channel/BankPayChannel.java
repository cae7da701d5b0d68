/*
 * Bank payment channel that opens no external app. pay3 keeps the context and account values and
 * stores the order's businessno in PayPrefs for later lookups. It then hands straight to the
 * inherited startPay with false as its last argument.
 */
package net.drarara.pay.channel;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import net.drarara.pay.method.AbstractPayMethod;
import net.drarara.pay.util.PayLogger;
import net.drarara.pay.util.PayPrefs;

public class BankPayChannel extends AbstractPayMethod {

	public Context context;

	private String appId;
	private String accountCode;
	private final String tag = getClass().getSimpleName();

	@Override
	public void pay3(Context context, String payParam, String appId, String accountCode) {
		this.context = context;
		this.appId = appId;
		this.accountCode = accountCode;
		PayLogger.debug("xq_drarara_pay",
				tag + ",BankPay goToPay-->payParamStr:" + payParam + ",appid:" + appId + ",acccode:" + accountCode);

		JSONObject jsonObj = JSONObject.parseObject(payParam);
		// A missing businessno gives null, which is both stored and passed on to startPay.
		String businessNo = jsonObj.getString("businessno");
		PayPrefs.putString(context, "xq_drarara_pay_businessno", businessNo);

		startPay(context, businessNo, appId, accountCode, false);

	}

}
