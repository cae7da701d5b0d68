package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that closes the gesture help screen.
 */
@NBSInstrumented
class GestureHelpActivityClosure
  implements View.OnClickListener
{
  final GestureHelpActivity activity;

  GestureHelpActivityClosure(GestureHelpActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    NBSActionInstrumentation.onClickEventEnter(view, this);
    // No result is set, so the caller only sees that the screen closed.
    this.activity.finish();
    NBSActionInstrumentation.onClickEventExit();
  }
}
