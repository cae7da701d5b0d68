package net.drarara.pay;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.method.PayMethod;
import net.drarara.pay.method.PayMethodFactory;
import net.drarara.pay.util.PayLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay screens' way from an order to a channel. The order (PaySdk.orderParamKey) is the JSON
 * the pay page got from the pay server: "app_id", "acccode", the chosen "gateway_type", the
 * gateways it offers ("gateways", each a ThirdPayWayRes) and each gateway's parameters as the
 * server gave them ("pay_params": {gateway_type: {...}}). The channel confirms every pay with the
 * server; an unknown gateway or one without parameters ends as PAYFAIL.
 */
final class PayChannels {

    private static final Map<String, String> CHANNELS = new HashMap<>();

    static {
        CHANNELS.put("alipay", "net.drarara.pay.channel.AlipayChannel");
        CHANNELS.put("wxpay", "net.drarara.pay.channel.WxPayChannel");
        CHANNELS.put("wallet", "net.drarara.pay.channel.WalletPayChannel");
        CHANNELS.put("wap", "net.drarara.pay.channel.WapPayChannel");
        CHANNELS.put("abc", "net.drarara.pay.channel.AbcPayChannel");
        CHANNELS.put("bank", "net.drarara.pay.channel.BankPayChannel");
        CHANNELS.put("bestpay", "net.drarara.pay.channel.BestPayChannel");
        CHANNELS.put("ccb", "net.drarara.pay.channel.CcbPayChannel");
        CHANNELS.put("cmb", "net.drarara.pay.channel.CmbPayChannel");
    }

    private PayChannels() {
    }

    /** Whether the gateway has a channel here and, for WeChat, whether WeChat can pay. */
    static boolean isUsable(Context context, String gatewayType) {
        if (!CHANNELS.containsKey(gatewayType)) {
            return false;
        }
        if ("wxpay".equals(gatewayType)) {
            IWXAPI api = WXAPIFactory.createWXAPI(context, null);
            return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
        }
        return true;
    }

    static void pay(Activity activity, JSONObject order, String gatewayType) {
        JSONObject payParams = order.getJSONObject("pay_params");
        JSONObject payParam = payParams == null ? null : payParams.getJSONObject(gatewayType);
        String className = CHANNELS.get(gatewayType);
        if (className == null || payParam == null) {
            PayLogger.debug("xq_drarara_pay", "no channel or parameters for gateway " + gatewayType);
            PayResultSender.sendResult(activity, NCPPayResultStatus.PAYFAIL, null);
            return;
        }
        try {
            PayMethod method = PayMethodFactory.createPayMethod(className);
            method.pay3(activity, payParam.toJSONString(), order.getString("app_id"), order.getString("acccode"));
        } catch (Exception e) {
            PayLogger.debug("xq_drarara_pay", "channel failed: " + e);
            PayResultSender.sendResult(activity, NCPPayResultStatus.PAYFAIL, null);
        }
    }
}
