/*
 * Queries the pay server for an order by order number and partner id on a worker thread and
 * reports the outcome through PayResultSender. start hands checkPayStatus to ThreadUtils.
 * checkPayStatus signs the query, calls query_order_by_newpayment, verifies the reply's sign, and
 * maps returncode to a NCPPayResultStatus. The reply's JSON is forwarded unchanged on success. An
 * adapter_close code switches PaySdk's domain for later requests. Every branch, including a thrown
 * exception, ends in a send call.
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

public class PayResultNewChecker {
    private final String tag;
    private Context context;
    private String orderNo;
    private String appId;
    private String partnerId;
    /*
    是否为H5支付
     */
    private boolean isH5Pay;

    public PayResultNewChecker(Context context, String orderNo, String appId, String partnerId, boolean isH5Pay) {
        tag = "PayResultBusinessNew";
        this.context = context;
        this.orderNo = orderNo;
        this.appId = appId;
        this.partnerId = partnerId;
        this.isH5Pay = isH5Pay;
    }

    /**
     * 支付状态查询
     */
    private void checkPayStatus(){
        try{
            String nocerStr =NonceUtils.createNonce();
            Map<String, String> params = new HashMap<>();
            params.put("partnerid", partnerId);
            params.put("orderno",orderNo);
            // ordernotype is fixed at 2 for every query.
            params.put("ordernotype","2");
            params.put("norce_str", nocerStr);
            // Signs partnerid, orderno, ordernotype and norce_str with the pay key; unlike the
            // business-number query, no ver is sent.
            String sign = SignUtils.signParams(params, PaySdk.getPayKey());
            params.put("sign", sign);
            PayLogger.debug("xq_drarara_pay",tag+",核对支付状态接口url--->" + PaySdk.getDomain() +
                    "/query_order_by_businessno" +"参数-->"+ MapUtils.toParamString(params));
            Map<String, String> resultMap = HttpUtils2.get(PaySdk.getDomain() + "/query_order_by_newpayment",
                    params);
            // A null map from HttpUtils2 is reported as CHECKBUSINESS_ERROR.
            if (resultMap != null) {
                String respSign = resultMap.get("sign");
                String result = resultMap.get("result");

                // The raw result string signed with the pay key must equal the server's sign;
                // otherwise CHECKBUSINESS_FORBIDDEN is reported and the body is ignored.
                boolean valid = false;
                if (respSign != null && result != null) {
                    String appSign = SignUtils.sign(result, PaySdk.getPayKey());
                    valid = respSign.equals(appSign);
                }
                PayLogger.debug("xq_drarara_pay",tag + ",核对支付状态接口result--->" + result);
                // Parsed before the sign check, so malformed JSON throws here and ends in the
                // catch as CHECKBUSINESS_EXCEPTION.
                JSONObject object = JSONObject.parseObject(result);
                if (valid) {
                    if (object != null) {
                        //降级管理，有异常降级到老平台
                        if("adapter_close".equals(object.getString("returncode"))){
                            // Later requests go to the domain from the app resources, and this
                            // query reports PAY_HAS_PROBLEM with returnmsg.
                            PaySdk.setDomain(context.getResources().getString(R.string.xq_drarara_pay_domain));
                            PayLogger.debugNoTag("新平台服务器出现异常，切换回老平台:" + PaySdk.getDomain());
                            PayResultSender.sendResultWithData(context,NCPPayResultStatus.PAY_HAS_PROBLEM,object.getString("returnmsg"),null);
                        }else if("SUCCESS".equalsIgnoreCase(object.getString("returncode"))){
                            //表示查询业务接口成功，不代表支付结果内容
                            if(isH5Pay){
                                // For H5 payments only a tradestatus of SUCCESS, in any letter
                                // case, counts as paid; anything else, including a missing value,
                                // gives H5PAY_ERROR with the body as data.
                                if ("SUCCESS".equalsIgnoreCase(object.getString("tradestatus"))) {
	                                PayResultSender.sendResult(context, NCPPayResultStatus.SUCCESS, object.toJSONString());
                                }else{
                                    PayResultSender.sendResult(context,NCPPayResultStatus.H5PAY_ERROR,object.toJSONString());
                                }
                            }else{
                                // Non-H5 payments report SUCCESS on any successful returncode,
                                // whatever tradestatus holds.
                                PayResultSender.sendResult(context,NCPPayResultStatus.SUCCESS,object.toJSONString());
                            }
                        } else {
                            // Any other returncode reports CHECKBUSINESS_ERROR_SERVER with
                            // returnmsg and no data.
                            PayResultSender.sendResultWithData(context,NCPPayResultStatus.CHECKBUSINESS_ERROR_SERVER,object.getString("returnmsg"),null);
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
            PayLogger.debug("xq_drarara_pay",tag+",核对支付状态接口发生异常--->" + e.getMessage());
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
