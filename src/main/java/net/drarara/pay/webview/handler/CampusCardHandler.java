/*
 * Exposed to pages as "wanxiao_ecard_pay". pay reads "order_param" and "type" from the page's
 * JSON, remembers the callback name and starts PaySdk with CAMPUS_CARD_REQUEST_CODE. When that
 * activity returns RESULT_OK, onActivityResult parses the result extra into a PayResponse and
 * sends {errCode, errStr, result} to the remembered callback. getSdkInfo answers at once with the
 * SDK version and domain.
 */
package net.drarara.pay.webview.handler;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.drarara.pay.PaySdk;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.common.PayResponse;

public class CampusCardHandler extends BaseHandler {

    /**
     * Set by pay and read later in onActivityResult. A second pay call before the first result
     * returns sends that result to the newer callback.
     */
    private String payCallbackName;
    private String sdkCallbackName;

    public CampusCardHandler(Activity activity, WebView webView) {
        super(activity, webView);
    }

    /**
     * errStr carries the response's sign field, not a message text.
     */
    private void sendPayResult(int errCode, String errStr, JSONObject result) {
        JSONObject command = new JSONObject();
        command.put("errCode", errCode);
        command.put("errStr", errStr);
        command.put("result", result);
        logMessage("一卡通充值回调：" + command.toJSONString());
        callJs(payCallbackName, command.toJSONString());
    }

    private void sendSdkInfo(String version, String service_url) {
        JSONObject command = new JSONObject();
        command.put("version", version);
        command.put("service_url", service_url);
        logMessage("获取sdk信息回调结果：" + command.toJSONString());
        callJs(sdkCallbackName, command.toJSONString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes are ignored, so results meant for PayHandler or the JsApis are not
        // answered here.
        if (requestCode == RequestCodes.CAMPUS_CARD_REQUEST_CODE) {
            //支付返回
            if (resultCode == Activity.RESULT_OK) {
                logMessage("支付返回-------------");
                String resultValue = data.getStringExtra(PaySdk.resultKey);
                logMessage("支付返回结果：" + resultValue);
                PayResponse payResponse = JSON.parseObject(resultValue, PayResponse.class);
                if (payResponse != null) {
                    // On success, code 0 is sent and the message is parsed as a JSON object into
                    // result. For any other code, that code is passed through and result is null.
                    if (payResponse.code == NCPPayResultStatus.SUCCESS.errCode()) {
                        JSONObject rechargeInfo = JSONObject.parseObject(payResponse.message);
                        sendPayResult(0, payResponse.sign, rechargeInfo);
                    } else {
                        sendPayResult(payResponse.code, payResponse.sign, null);
                    }
                } else {
                    // When parsing yields null, nothing is sent and the page's callback is never
                    // called.
                    logMessage("支付结果解析失败-------------");
                }
            }
        }
    }

    @Override
    public String getInterfaceName() {
        return "wanxiao_ecard_pay";
    }

    /**
     * 获取sdk信息
     *
     * @param payParam H5传入的回调方法名
     */
    @JavascriptInterface
    public void getSdkInfo(final String payParam) {
        // Stored in a field because sendSdkInfo reads the callback name from the field rather than
        // from a parameter.
        this.sdkCallbackName = payParam;
        logMessage("进入获取sdk信息方法:" + " H5传入回调方法名 " + this.sdkCallbackName);
        String version = PaySdk.getVersion();
        String service_url = PaySdk.getDomain();
        sendSdkInfo(version, service_url);
    }

    /**
     * 支付
     *
     * @param params   支付参数
     * @param callback 网页回调方法
     */
    @JavascriptInterface
    public void pay(String params, final String callback) {
        this.payCallbackName = callback;
        logMessage("进入一卡通充值方法: H5传入回调方法名：" + this.payCallbackName);
        logMessage("H5传入参数：" + params);
        JSONObject jsonObject = JSONObject.parseObject(params);
        JSONObject orderInfo = jsonObject.getJSONObject("order_param");
        String type = jsonObject.getString("type");
        // Only the order_param object is re-serialized and handed to the SDK. type is passed on
        // separately.
        String orderStr = orderInfo.toJSONString();
        logMessage(TextUtils.isEmpty(orderStr) ? "订单信息为空" : "订单信息" + orderStr);
        PaySdk.startPayByType(getActivity(), orderStr, type, RequestCodes.CAMPUS_CARD_REQUEST_CODE);
    }
}
