/*
 * Exposed to pages as "wanxiao_pay". checkUsable and getSdkInfo answer the given callback right
 * away. pay remembers its callback and starts the payment activity with PAY_REQUEST_CODE. When
 * that activity returns RESULT_OK, the raw "data" string extra is forwarded to that callback
 * unchanged.
 */
package net.drarara.pay.webview.handler;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.drarara.pay.DraraRaPayActivity;
import net.drarara.pay.PaySdk;

public class PayHandler extends BaseHandler {

    /**
     * Written only by pay. It is the target of every later PAY_REQUEST_CODE result until pay runs
     * again.
     */
    private String callbackName;

    public PayHandler(Activity activity, WebView webView) {
        super(activity, webView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.PAY_REQUEST_CODE) {
            //支付返回
            if (resultCode == Activity.RESULT_OK) {
                logMessage("支付返回-------------");
                // Unlike CampusCardHandler, the result string is not parsed or wrapped. The page
                // receives it as returned.
                String resultValue = data.getStringExtra("data");
                logMessage("支付返回结果：" + resultValue);
                callJs(callbackName, resultValue);
            }
        }
    }

    @Override
    public String getInterfaceName() {
        return "wanxiao_pay";
    }

    /**
     * 校验各支付方式是否可用
     *
     * @param params   支付参数
     * @param callback 网页回调方法
     */
    @JavascriptInterface
    public void checkUsable(String params, final String callback) {
        logMessage("进入校验支付方式是否可用方法: H5传入回调方法名 " + callback);
        logMessage("H5传入参数：" + params);
        JSONObject jsonObject = JSON.parseObject(params);
        // Only gateway_type is read. The list from getUsableGateways is serialized to JSON for the
        // callback.
        String gatewayType = jsonObject.getString("gateway_type");
        String usableRes = JSON.toJSONString(DraraRaPayActivity.getUsableGateways(getActivity(), gatewayType));
        logMessage("校验支付方式是否可用结果：" + usableRes);
        callJs(callback, usableRes);
    }


    /**
     * 获取sdk信息
     *
     * @param payParam H5传入的回调方法名
     */
    @JavascriptInterface
    public void getSdkInfo(final String payParam) {
        // The callback name is used directly and not stored, because the answer is sent within
        // this call.
        logMessage("进入获取sdk信息方法:" + " H5传入回调方法名 " + payParam);
        String version = PaySdk.getVersion();
        String service_url = PaySdk.getDomain();
        JSONObject command = new JSONObject();
        command.put("version", version);
        command.put("service_url", service_url);
        logMessage("获取sdk信息回调结果：" + command.toJSONString());
        callJs(payParam, command.toJSONString());
    }


    /**
     * 支付
     *
     * @param params   支付参数
     * @param callback 网页回调方法
     */
    @JavascriptInterface
    public void pay(String params, final String callback) {
        this.callbackName = callback;
        logMessage("进入支付方法: H5传入回调方法名：" + this.callbackName);
        logMessage("H5传入参数：" + params);
        DraraRaPayActivity.startPay(getActivity(), params, RequestCodes.PAY_REQUEST_CODE);
    }
}
