/*
 * Contract each pay method implements; instances are built by name in PayMethodFactory.
 */
package net.drarara.pay.method;

import android.content.Context;

public interface PayMethod {
    /**
     * 支付方式
     */
    void pay3(Context context,String businessNo, String appId, String accountCode);
}
