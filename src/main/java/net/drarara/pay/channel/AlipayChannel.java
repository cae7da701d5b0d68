/*
 * Runs an Alipay payment. pay3 stores the business number in PayPrefs and calls PayTask.pay on a
 * new thread, because that call blocks until the payment ends. The raw result string goes back as
 * message 1 to resultHandler's thread. There the status code decides between the inherited
 * startPay with the stored business number and a PayResultSender outcome that finishes the
 * activity. The Context given to pay3 must be an Activity.
 */
package net.drarara.pay.channel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;

import com.elnoren.mobile.pay.AlipayResult;

import net.drarara.pay.PayResultSender;
import net.drarara.pay.method.AbstractPayMethod;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.util.PayLogger;
import net.drarara.pay.util.PayPrefs;

/**
 * 支付宝支付
 */
public class AlipayChannel extends AbstractPayMethod {
	public Context context;

	private String appId;
	private String accountCode;
	private final String tag = getClass().getSimpleName();

	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * creates the channel. The channel must therefore be created on a looper thread such as the
	 * main thread.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Only what 1 is handled; any other message is ignored.
			if (msg.what == 1) {
				String code = null;
				AlipayResult payResult = new AlipayResult((String) msg.obj);
				code = payResult.getResultStatus();
				PayLogger.debug("xq_drarara_pay",
						tag + ",支付宝支付结果code=" + code + ",支付宝支付memo=" + payResult.getMemo() + ",支付宝支付result="
								+ payResult.getResult());

				// Status mapping, as the logs state: 9000 queries the result by business number,
				// 8000 reports in process and 6001 reports a cancel. Any other code, null
				// included, reports ALIPAY_ERROR.
				if (TextUtils.equals(code, "9000")) {
					PayLogger.debug("xq_drarara_pay",
							tag + ",支付宝支付成功");

					// 支付成功，根据业务单号查询支付结果
					String businessNo = PayPrefs.getString(context, "xq_drarara_pay_businessno");
					AlipayChannel.this.startPay(context, businessNo, AlipayChannel.this.appId,
							AlipayChannel.this.accountCode, false);

				} else {
					if (TextUtils.equals(code, "8000")) {
						PayLogger.debug("xq_drarara_pay",
								tag
										+ ",支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）");
						PayResultSender.sendResult(AlipayChannel.this.context, NCPPayResultStatus.ALIPAY_INPROCESS,
								null);
						return;
					} else if (TextUtils.equals(code, "6001")) {
						PayLogger.debug("xq_drarara_pay",
								tag + ",用户取消支付宝支付");
						PayResultSender.sendResult(AlipayChannel.this.context, NCPPayResultStatus.PAYERROR_BYCANCEL,
								null);
					} else {
						PayLogger.debug("xq_drarara_pay",
								tag + ",支付宝支付失败");
						PayResultSender.sendResult(AlipayChannel.this.context, NCPPayResultStatus.ALIPAY_ERROR, null);
					}

				}

			}
		};
	};

	/**
	 * 发起支付
	 * 
	 * @param context 上下文
	 * @param payParam 支付参数
	 * @param appId 应用ID
	 * @param accountCode 账号编码
	 */
	@Override
	public void pay3(Context context, String payParam, String appId, String accountCode) {
		this.context = context;
		this.appId = appId;
		this.accountCode = accountCode;

		JSONObject zhifubaoJO = JSONObject.parseObject(payParam);
		final String alipayParam = zhifubaoJO.getString("alipayparam");
		PayLogger.debug("xq_drarara_pay",
				tag + ",发起支付宝参数--->" + alipayParam);
		// Stored before the thread starts so the handler can read it once the payment returns.
		PayPrefs.putString(context, "xq_drarara_pay_businessno", zhifubaoJO.getString("businessno"));
		Thread payThread = new Thread() {
			@Override
			public void run() {
				// 将alipayParam传递给支付宝，获得支付结果
				PayTask alipay = new PayTask((Activity) context);
				
				// Blocks this background thread until Alipay returns its result string.
				String result = alipay.pay(alipayParam, true);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;

				AlipayChannel.this.resultHandler.sendMessage(msg);
			}
		};

		// 启动线程
		payThread.start();

	}

}
