package com.elnoren.fanya.aphone.ui.webapp;

import android.content.Intent;
import android.view.View;

import com.elnoren.fanya.common.AppConfig;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class WebAppActivityClosure3 implements View.OnClickListener {
    final WebAppActivity activity;

    WebAppActivityClosure3(WebAppActivity webAppActivity) {
        this.activity = webAppActivity;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        Intent intent = new Intent(this.activity.context, WebAppActivity.class);
        intent.putExtra("title", this.activity.getString(R.string.contact_customer_service));
        // AppConfig.primaryServiceChat chooses which of the two chat pages opens in a new
        // WebAppActivity.
        intent.putExtra("url", AppConfig.primaryServiceChat ? "http://www2.53kf.com/webCompany.php?arg=YOUR_53KF_COMPANY_ID&style=1" : "http://www15.53kf.com/webCompany.php?arg=YOUR_53KF_COMPANY_ID_2");
        this.activity.startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }
}
