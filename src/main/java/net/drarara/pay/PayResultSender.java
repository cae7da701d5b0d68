/*
 * Ends the payment flow. It packs a status and payment info into a PayResult and serializes that
 * to JSON with fastjson under PaySdk.resultKey. It then sets this as the hosting activity's
 * RESULT_OK result and finishes the activity. The two methods differ only in where errStr comes
 * from: the status itself or the caller. Both cast the Context to Activity, so it must be one.
 */
package net.drarara.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.common.PayResult;
import net.drarara.pay.util.PayLogger;

public abstract class PayResultSender {
	static private String tag = "SendPayResult";

	public static void sendResult(Context context, NCPPayResultStatus status, String paymentInfo) {
		Intent intent = new Intent();

		// errStr is taken from the status here; paymentInfo may be null, as the pay channels pass
		// it.
		PayResult result = new PayResult(status.errCode(), status.errMsg(), status.errStr(), paymentInfo);
		intent.putExtra(PaySdk.resultKey, JSONObject.toJSONString(result));

		PayLogger.debug("xq_drarara_pay", tag + ",返回支付结果。{errCode=" + status.errCode() + ", errMsg=" + status.errMsg()
				+ ", errStr=" + status.errStr() + "}, result=" + paymentInfo);
		PayLogger.debug("xq_drarara_pay", tag + ",Activity=" + context);
		Activity activity = (Activity) context;
		// The code is always RESULT_OK, even for a failure or a cancel; the outcome is carried
		// only inside the JSON extra. A non-Activity context has already thrown ClassCastException
		// on the cast above.
		activity.setResult(Activity.RESULT_OK, intent);
		PayLogger.debug("xq_drarara_pay", tag + ",activity setResult 执行完毕");
		activity.finish();
		PayLogger.debug("xq_drarara_pay", tag + ",<---------------离开支付SDK--------------->");
	}

	public static void sendResultWithData(Context context, NCPPayResultStatus status, String errStr, String paymentInfo) {
		Intent intent = new Intent();

		// Same as sendResult except that the caller supplies errStr instead of the status.
		PayResult result = new PayResult(status.errCode(), status.errMsg(), errStr, paymentInfo);
		intent.putExtra(PaySdk.resultKey, JSONObject.toJSONString(result));

		PayLogger.debug("xq_drarara_pay", tag + ",返回支付结果。{errCode=" + status.errCode() + ", errMsg=" + status.errMsg()
				+ ", errStr=" + errStr + "}, result=" + paymentInfo);
		PayLogger.debug("xq_drarara_pay", tag + ",Activity=" + context);
		Activity activity = (Activity) context;
		activity.setResult(Activity.RESULT_OK, intent);
		PayLogger.debug("xq_drarara_pay", tag + ",activity setResult 执行完毕");
		activity.finish();
		PayLogger.debug("xq_drarara_pay", tag + ",<---------------离开支付SDK--------------->");
	}
}
