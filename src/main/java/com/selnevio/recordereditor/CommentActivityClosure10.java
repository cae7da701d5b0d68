package com.selnevio.recordereditor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.selnevio.recordereditor.entity.ElnorenPair;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * Click handler for the key-point quick comment, type code 3.
 */
@NBSInstrumented
class CommentActivityClosure10
  implements View.OnClickListener
{
  final CommentActivity activity;

  CommentActivityClosure10(CommentActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    NBSActionInstrumentation.onClickEventEnter(view, this);
    if (this.activity.exportMode)
    {
      // In export mode the comment is queued locally and the screen stays open.
      this.activity.pairs.add(new ElnorenPair(this.activity.author, "此处标注了个重点"));
      this.activity.countView.setText("" + this.activity.pairs.size());
      CommentActivity.access$7500(this.activity, 3);
    }
    else
    {
      // When syncing, the key point is also sent with a null text and type 3.
      if (this.activity.syncing) {
        CommentActivity.access$7600(this.activity, null, 3);
      }
      Intent intent = this.activity.getIntent();
      // Reuses the launching intent's extras, so the caller gets back its own extras plus the
      // "1103" list.
      Bundle extras = intent.getExtras();
      VoiceNoteItem item = new VoiceNoteItem();
      item.setFileType(VoiceNoteItem.Type.KEYPOINT);
      List list = new ArrayList();
      list.add(item);
      Log.i("dianzan", JSON.toJSONString(list));
      // The result is a JSON list holding one KEYPOINT item.
      extras.putString("1103", JSON.toJSONString(list));
      intent.putExtras(extras);
      this.activity.setResult(-1, intent);
      this.activity.finish();
    }
    NBSActionInstrumentation.onClickEventExit();
  }
}
