/*
 * Base for PayMethod implementations. startPay starts a background order-status check and picks
 * the checker with PaySdk's platform switch.
 */
package net.drarara.pay.method;

import android.content.Context;

import net.drarara.pay.PaySdk;
import net.drarara.pay.business.PayResultChecker;
import net.drarara.pay.business.PayResultNewChecker;

public abstract class AbstractPayMethod implements PayMethod {

    private final String name = "AbstractPayMethod";

    /**
     * 之前订单业务号：businessno
     * 新订单号：orderno
     * 通过判断开关判断传入的是businessno还是orderno
     * @param businessNo 订单号
     * @param appId app的id
     * @param accountCode 账号code
     * @param isH5Pay 是否为H5支付
     */
    public void startPay(Context context, String businessNo, String appId, String accountCode,boolean isH5Pay){
        // On the new platform the same argument is sent as orderno and accountCode as partnerid;
        // otherwise they are sent as business_no and echoed back as acccode.
        if(PaySdk.isNewPlatform()){
            //新平台
            new PayResultNewChecker(context,businessNo,appId,accountCode,isH5Pay).start();
        }else{
            new PayResultChecker(context,businessNo,appId,accountCode,isH5Pay).start();
        }

    }
}
