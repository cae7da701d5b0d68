package com.selnevio.recordereditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.selnevio.recordereditor.entity.NetResource;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * Confirm handler that returns the selected resources as JSON.
 */
@NBSInstrumented
class NetResourceActivityClosure9 implements View.OnClickListener {
    final NetResourceActivity this$0;
    
    NetResourceActivityClosure9(NetResourceActivity netResourceActivity) {
        this$0 = netResourceActivity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        List data = new ArrayList<>();
        int i = 0;
        while (i < this$0.resourceList.size()) {
            if (((NetResource)this$0.resourceList.get(i)).isSelected()) {
                // Each selected entry is rebuilt from its stored JSON string before being
                // returned.
                data.add(NetResource.makeBean(((NetResource)this$0.resourceList.get(i)).getJsonStr()));
            }
            i++;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The result is under key "1101". With nothing selected it is the JSON of an empty list,
        // "[]".
        bundle.putString("1101", JSON.toJSONString(data));
        intent.putExtras(bundle);
        // -1 is Activity.RESULT_OK.
        this$0.setResult(-1, intent);
        this$0.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
