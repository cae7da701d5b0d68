package com.selnevio.recordereditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.selnevio.recordereditor.entity.ElnorenPair;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * Click handler for the dislike quick comment, type code 2.
 */
@NBSInstrumented
class CommentActivityClosure12
  implements View.OnClickListener
{
  final CommentActivity activity;

  CommentActivityClosure12(CommentActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    NBSActionInstrumentation.onClickEventEnter(view, this);
    if (this.activity.exportMode)
    {
      // In export mode the dislike is queued locally and the count updated without closing.
      this.activity.pairs.add(new ElnorenPair(this.activity.author, "此处点踩"));
      this.activity.countView.setText("" + this.activity.pairs.size());
      CommentActivity.access$7500(this.activity, 2);
    }
    else
    {
      // When syncing, the dislike is also sent with a null text and type 2.
      if (this.activity.syncing) {
        CommentActivity.access$7600(this.activity, null, 2);
      }
      Intent intent = this.activity.getIntent();
      // Builds on the launching intent's extras, so those come back with the result.
      Bundle extras = intent.getExtras();
      VoiceNoteItem item = new VoiceNoteItem();
      item.setFileType(VoiceNoteItem.Type.UNFAVOUR);
      List list = new ArrayList();
      list.add(item);
      // The result is a JSON list with one UNFAVOUR item under key "1103".
      extras.putString("1103", JSON.toJSONString(list));
      intent.putExtras(extras);
      this.activity.setResult(-1, intent);
      this.activity.finish();
    }
    NBSActionInstrumentation.onClickEventExit();
  }
}
