/*
 * Starts an in-app payment and handles its result. startPay copies the order fields from the JSON
 * payload into a bundle and launches PayFragment for a result, and it keeps callback, returnType,
 * category and payType in fields. When onActivityResult sees the pay request code with RESULT_OK,
 * those fields decide whether to call a page function, reload the page, send an event or close the
 * host activity.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.pay.fragment.PayFragment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开支付
 */
@JsProtocol(value = "CLIENT_OPEN_PAY")
@NBSInstrumented
public class OpenPayExecutor extends BaseJsProtocol {

    /**
     * String.hashCode is fixed, so this value is the same on every run. The arithmetic shift by 17
     * keeps it between -16384 and 16383.
     */
    public static final int REQUEST_CODE_PAY = "OpenPayJsProtocalExecutor".hashCode() >> 17;

    /**
     * These fields are written by startPay and read in onActivityResult, so a second payment
     * started before the first returns overwrites them.
     */
    private String callback;
    private int returnType;
    private int category;
    private String payType;

    public OpenPayExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handleProtocol(String jsonStr) {
        startPay(jsonStr);
    }

    private void startPay(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(jsonStr);
            int money = jsonObject.optInt("money");
            String orderInfo = jsonObject.optString("orderInfo");
            String orderTitle = jsonObject.optString("orderTitle");
            category = jsonObject.optInt("category");
            returnType = jsonObject.optInt("returntype");
            payType = jsonObject.optString("type");
            callback = jsonObject.optString("callback");

            Intent intent = new Intent(activity, PayFragment.class);
            Bundle bundle = new Bundle();
            bundle.putInt("money", money);
            bundle.putString("orderInfo", orderInfo);
            bundle.putString("orderTitle", orderTitle);
            bundle.putInt("category", category);
            bundle.putString("type", payType);
            intent.putExtras(bundle);
            launchFragmentForResult(intent, REQUEST_CODE_PAY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PAY && resultCode == Activity.RESULT_OK) {
            // 执行回调函数
            if (!TextUtils.isEmpty(callback) && isFunctionName(callback)) {
                webClient.executeJs(callback + "()");
            }

            // Returntype 1 keeps the page open: category 100 reloads it, and any other category
            // sends a CLIENT_OPEN_PAY event. Any other returntype closes the activity, and it
            // first reports paySuccess unless the category is 3.
            if (returnType == 1) {
                if (category == 100) {
                    // 执行刷新
                    webClient.executeJs("reload()");
                } else {
                    webClient.sendEvent("CLIENT_OPEN_PAY");
                }
            } else {
                if (category != 3) {
                    // 返回支付成功
                    Intent intent = new Intent();
                    intent.putExtra("paySuccess", true);
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                activity.finish();
            }
        }
    }

    /**
     * Accepts identifier segments joined by dots. Each segment starts with a letter, underscore or
     * dollar sign and goes on with letters, digits, underscores or dollars, so "a.b" passes while
     * "a()" and "1x" fail.
     */
    private static boolean isFunctionName(String name) {
        return name.matches("[\\p{L}_$][\\p{L}\\p{N}_$]*(\\.[\\p{L}_$][\\p{L}\\p{N}_$]*)*");
    }
}
