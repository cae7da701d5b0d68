package com.elnoren.mobile.fanya.ui;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class PersonalMissionSearchActivity$1 implements View.OnClickListener {
   final PersonalMissionSearchActivity activity;

   PersonalMissionSearchActivity$1(PersonalMissionSearchActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      // The click is wrapped in enter and exit calls so the instrumentation can time the handler;
      // exit must run after handleClick.
      NBSActionInstrumentation.onClickEventEnter(v, this);
      this.activity.handleClick();
      NBSActionInstrumentation.onClickEventExit();
   }
}
