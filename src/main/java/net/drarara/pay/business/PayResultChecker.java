/*
 * Queries the pay server for an order by business number on a worker thread and reports the
 * outcome through PayResultSender. start hands checkPayStatus to ThreadUtils. checkPayStatus
 * builds a signed GET to query_order_by_businessno, verifies the reply's sign, and maps the JSON
 * code to a NCPPayResultStatus. Every branch, including a thrown exception, ends in a send call,
 * so the caller learns the result only through PayResultSender. An adapter_close code also
 * switches PaySdk's domain for later requests.
 */
package net.drarara.pay.business;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import net.drarara.pay.PaySdk;
import net.drarara.pay.PayResultSender;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.lib.R;
import net.drarara.pay.util.HttpUtils2;
import net.drarara.pay.util.MapUtils;
import net.drarara.pay.util.NonceUtils;
import net.drarara.pay.util.PayLogger;
import net.drarara.pay.util.SignUtils;
import net.drarara.pay.util.ThreadUtils;

public class PayResultChecker {
    private final String tag;
    private Context context;
    private String businessNo;
    private String appId;
    private String accountCode;
    /*
    是否为H5支付
     */
    private boolean isH5Pay;

    public PayResultChecker(Context context, String buisnessNo, String appId, String accountCode, boolean isH5Pay) {
        tag = "PayResult";
        this.context = context;
        this.businessNo = buisnessNo;
        this.appId = appId;
        // accountCode is echoed back in the reported JSON under the key acccode.
        this.accountCode = accountCode;
        this.isH5Pay = isH5Pay;
    }

    /**
     * 支付状态查询
     */
    private void checkPayStatus(){
        try{
            // A fresh nonce is made for each query, so two queries for the same order carry
            // different signs.
            String nocerStr =NonceUtils.createNonce();
            Map<String, String> params = new HashMap<>();
            params.put("ver", "12.0");
            params.put("business_no", businessNo);
            params.put("norce_str", nocerStr);
            // Signs ver, business_no and norce_str with the pay key; sign is added after so it is
            // not part of its own input.
            String sign = SignUtils.signParams(params, PaySdk.getPayKey());
            params.put("sign", sign);
            PayLogger.debug("xq_drarara_pay","PayResult,核对支付状态接口url--->" + PaySdk.getDomain() +
                    "/query_order_by_businessno" + MapUtils.toParamString(params));
            Map<String, String> resultMap = HttpUtils2.get(PaySdk.getDomain() + "/query_order_by_businessno",
                    params);
            // A null map from HttpUtils2 is reported as CHECKBUSINESS_ERROR.
            if (resultMap != null) {
                String respSign = resultMap.get("sign");
                String result = resultMap.get("result");

                // The raw result string signed with the pay key must equal the server's sign;
                // otherwise CHECKBUSINESS_FORBIDDEN is reported and the parsed body is ignored.
                boolean valid = false;
                if (respSign != null && result != null) {
                    String appSign = SignUtils.sign(result, PaySdk.getPayKey());
                    valid = respSign.equals(appSign);
                }
                PayLogger.debug("xq_drarara_pay","PayResult,核对支付状态接口result--->" + result);
                // Parsed before the sign check, so malformed JSON throws here and ends in the
                // catch as CHECKBUSINESS_EXCEPTION.
                JSONObject object = JSONObject.parseObject(result);
                if (valid) {
                    if (object != null) {
                        //降级管理，有异常降级到老平台
                        if("adapter_close".equals(object.getString("code"))){
                            // Later requests go to the domain from the app resources, and this
                            // query reports PAY_HAS_PROBLEM with the server's msg.
                            PaySdk.setDomain(context.getResources().getString(R.string.xq_drarara_pay_domain));
                            PayLogger.debugNoTag("新平台服务器出现异常，切换回老平台:" + PaySdk.getDomain());
                            PayResultSender.sendResultWithData(context,NCPPayResultStatus.PAY_HAS_PROBLEM,object.getString("msg"),null);
                        }else if("success".equals(object.getString("code"))){
                            // The success body gains ver, app_id and acccode before it is
                            // forwarded as the result data.
                            object.put("ver", "12.0");
                            object.put("app_id", appId);
                            object.put("acccode", accountCode);
                            // For H5 payments a successful query is not enough: order_status 1 or
                            // 2 counts as paid, and any other value, including a missing one,
                            // gives H5PAY_ERROR; other payments report SUCCESS on any success
                            // code.
                            if(isH5Pay){
                                String order_status = object.getString("order_status");
                                if("1".equals(order_status) || "2".equals(order_status)){
                                    PayResultSender.sendResult(context,NCPPayResultStatus.SUCCESS,object.toJSONString());
                                }else{
                                    PayResultSender.sendResult(context,NCPPayResultStatus.H5PAY_ERROR,object.toJSONString());
                                }
                            }else{
                                PayResultSender.sendResult(context,NCPPayResultStatus.SUCCESS,object.toJSONString());
                            }
                        } else {
                            // Any other code reports CHECKBUSINESS_ERROR_SERVER with the server's
                            // msg and no data.
                            PayResultSender.sendResultWithData(context,NCPPayResultStatus.CHECKBUSINESS_ERROR_SERVER,object.getString("msg"),null);
                        }
                    } else {
                        PayResultSender.sendResult(context,NCPPayResultStatus.CHECKBUSINESS_ERROR,null);
                    }
                } else {
                    PayResultSender.sendResult(context,NCPPayResultStatus.CHECKBUSINESS_FORBIDDEN,null);
                }
            } else {
                PayResultSender.sendResult(context,NCPPayResultStatus.CHECKBUSINESS_ERROR,null);
            }
        }catch (Exception e){
            PayLogger.debug("xq_drarara_pay","PayResult,核对支付状态接口发生异常--->" + e.getMessage());
            e.printStackTrace();
            PayResultSender.sendResult(context,NCPPayResultStatus.CHECKBUSINESS_EXCEPTION,null);
        }
    }


    /**
     * Returns at once; the result arrives later through PayResultSender from the ThreadUtils
     * thread.
     */
    public void start() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                checkPayStatus();
            }
        });
    }
}
