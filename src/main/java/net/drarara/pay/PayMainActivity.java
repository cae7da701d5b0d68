/*
 * Builds a single ListView in code from the order's gateway list and hands the tapped gateway,
 * together with the whole order, to PayChannels.pay. The order comes from the intent extra
 * PaySdk.orderParamKey; if it is missing or not JSON, PAYFAIL is sent and no list is shown.
 */
package net.drarara.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.drarara.pay.adapter.ThirdPayWayAdapter;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.model.ThirdPayWayRes;

import java.util.List;

/**
 * The pay-way page: lists the order's gateways ("gateways"); a tap on one that is not disabled
 * pays through its channel. Back sends PAYERROR_BYCANCEL.
 */
public class PayMainActivity extends Activity {

    private JSONObject order;
    private ThirdPayWayAdapter adapter;
    /**
     * Set on the first accepted tap and never cleared here, so further taps on this page are
     * ignored once one pay has started.
     */
    private boolean paying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            order = JSONObject.parseObject(getIntent().getStringExtra(PaySdk.orderParamKey));
        } catch (Exception e) {
            order = null;
        }
        if (order == null) {
            PayResultSender.sendResult(this, NCPPayResultStatus.PAYFAIL, null);
            return;
        }
        ListView listView = new ListView(this);
        adapter = new ThirdPayWayAdapter(this);
        JSONArray gateways = order.getJSONArray("gateways");
        List<ThirdPayWayRes> payWays = gateways == null ? null : gateways.toJavaList(ThirdPayWayRes.class);
        adapter.setData(payWays);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThirdPayWayRes payWay = adapter.getItem(position);
                // Only the exact string "true" disables a row; null, "false" or "TRUE" all let it
                // pay.
                if (paying || "true".equals(payWay.getGateway_disable())) {
                    return;
                }
                paying = true;
                PayChannels.pay(PayMainActivity.this, order, payWay.getGateway_type());
            }
        });
        setContentView(listView);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default finish of the page does not run from
        // here.
        PayResultSender.sendResult(this, NCPPayResultStatus.PAYERROR_BYCANCEL, null);
    }
}
