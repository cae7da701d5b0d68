package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that closes the calendar without setting a result.
 */
@NBSInstrumented
class CalendarRangeActivityClosure2
  implements View.OnClickListener
{
  final CalendarRangeActivity activity;

  CalendarRangeActivityClosure2(CalendarRangeActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    NBSActionInstrumentation.onClickEventEnter(view, this);
    // No setResult call, so the caller sees the default canceled result.
    this.activity.finish();
    NBSActionInstrumentation.onClickEventExit();
  }
}
