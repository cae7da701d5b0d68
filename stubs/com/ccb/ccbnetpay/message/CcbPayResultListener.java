/* Stand-in for the CCB pay SDK (not served): the pay result listener. */
package com.ccb.ccbnetpay.message;

import java.util.Map;

public interface CcbPayResultListener {
    void onSuccess(Map<String, String> result);

    void onFailed(String result);
}
