package com.selnevio.recordereditor;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

/**
 * Click handler for leaving the comment screen.
 */
@NBSInstrumented
class CommentActivityClosure
  implements View.OnClickListener
{
  final CommentActivity activity;

  CommentActivityClosure(CommentActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    NBSActionInstrumentation.onClickEventEnter(view, this);
    // A result is set only in export mode with at least one comment; otherwise the caller sees the
    // default result.
    if ((this.activity.pairs != null) && (this.activity.pairs.size() > 0) && (this.activity.exportMode))
    {
      Intent intent = new Intent();
      intent.putParcelableArrayListExtra("EXPORT_COMMENT_LIST", (ArrayList)this.activity.pairs);
      this.activity.setResult(-1, intent);
    }
    this.activity.finish();
    NBSActionInstrumentation.onClickEventExit();
  }
}
