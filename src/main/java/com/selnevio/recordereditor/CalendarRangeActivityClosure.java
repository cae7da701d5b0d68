package com.selnevio.recordereditor;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Date;

/**
 * Click handler that returns the calendar's selected range to the caller and closes the screen.
 */
@NBSInstrumented
class CalendarRangeActivityClosure
  implements View.OnClickListener
{
  final CalendarRangeActivity activity;

  CalendarRangeActivityClosure(CalendarRangeActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    NBSActionInstrumentation.onClickEventEnter(view, this);
    Intent intent = new Intent();
    // With no dates selected the result still succeeds, but the intent carries no startTime or
    // endTime extras.
    if (this.activity.calendarView.getSelectedDates().size() > 0)
    {
      CalendarRangeActivity rangeActivity = this.activity;
      intent.putExtra("startTime", rangeActivity.formatDate(rangeActivity.calendarView.getSelectedDates().get(0).getDate()));
      rangeActivity = this.activity;
      // The last selected date is the end, so a single-day selection yields equal start and end.
      intent.putExtra("endTime", rangeActivity.formatDate(rangeActivity.calendarView.getSelectedDates().get(this.activity.calendarView.getSelectedDates().size() - 1).getDate()));
    }
    this.activity.setResult(-1, intent);
    this.activity.finish();
    NBSActionInstrumentation.onClickEventExit();
  }
}
