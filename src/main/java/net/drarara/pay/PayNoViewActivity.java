package net.drarara.pay;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

import net.drarara.pay.common.NCPPayResultStatus;

/**
 * Pays an order whose gateway is already chosen (its "gateway_type") through that channel, with
 * no pay-way page; the channel sends the result back to the caller.
 */
public class PayNoViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        JSONObject order = null;
        try {
            order = JSONObject.parseObject(getIntent().getStringExtra(PaySdk.orderParamKey));
        } catch (Exception e) {
            // an order that is not JSON fails below
        }
        if (order == null) {
            PayResultSender.sendResult(this, NCPPayResultStatus.PAYFAIL, null);
            return;
        }
        PayChannels.pay(this, order, order.getString("gateway_type"));
    }
}
