package com.selnevio.recordereditor;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that clears the range: it returns success with empty start and end times.
 */
@NBSInstrumented
class CalendarRangeActivityClosure3
  implements View.OnClickListener
{
  final CalendarRangeActivity activity;

  CalendarRangeActivityClosure3(CalendarRangeActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    NBSActionInstrumentation.onClickEventEnter(view, this);
    Intent intent = new Intent();
    // Empty strings, not missing extras, tell the caller the range was cleared rather than left
    // unset.
    intent.putExtra("startTime", "");
    intent.putExtra("endTime", "");
    this.activity.setResult(-1, intent);
    this.activity.finish();
    NBSActionInstrumentation.onClickEventExit();
  }
}
