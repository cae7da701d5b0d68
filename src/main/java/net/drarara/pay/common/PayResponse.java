package net.drarara.pay.common;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A PayResult read back by the campus-card page handler: code is its errCode, sign its errStr and
 * message its paymentInfo (the order's JSON).
 */
public class PayResponse {

    @JSONField(name = "errCode")
    public int code;

    @JSONField(name = "paymentInfo")
    public String message;

    @JSONField(name = "errStr")
    public String sign;
}
