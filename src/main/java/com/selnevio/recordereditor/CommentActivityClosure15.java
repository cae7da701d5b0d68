package com.selnevio.recordereditor;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that opens phrase management.
 */
@NBSInstrumented
class CommentActivityClosure15
  implements View.OnClickListener
{
  final CommentActivity activity;

  CommentActivityClosure15(CommentActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    NBSActionInstrumentation.onClickEventEnter(view, this);
    Intent intent = new Intent(this.activity, WordManageActivity.class);
    // Request code 3001 must match the code this activity checks when the result comes back.
    this.activity.startActivityForResult(intent, 3001);
    NBSActionInstrumentation.onClickEventExit();
  }
}
