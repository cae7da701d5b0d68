package com.selnevio.recordereditor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selnevio.recordereditor.adapter.PhraseAdapter;
import com.selnevio.recordereditor.entity.ElnorenPair;
import com.selnevio.recordereditor.entity.PhraseBean;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

/**
 * Click handler that submits the selected phrases and the typed comment.
 */
@NBSInstrumented
class CommentActivityClosure16
  implements View.OnClickListener
{
  final CommentActivity activity;

  CommentActivityClosure16(CommentActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    NBSActionInstrumentation.onClickEventEnter(view, this);
    String str = this.activity.inputItem.getContent();
    int i;
    // Typed text over 100 characters is rejected and nothing is submitted; exactly 100 is allowed.
    if ((str != null) && (str.length() > 100))
    {
      Toast.makeText(this.activity, "评论字数不能超过100", 0).show();
      NBSActionInstrumentation.onClickEventExit();
      return;
    }
    // reject a comment that is already one of the saved phrases
    for (i = 0; i < this.activity.phrases.size(); i++)
    {
      if (((PhraseBean)this.activity.phrases.get(i)).getContent().equals(str))
      {
        Toast.makeText(this.activity, "评论不可重复！", 0).show();
        NBSActionInstrumentation.onClickEventExit();
        return;
      }
    }
    if (this.activity.exportMode)
    {
      // The return value is ignored here; the loop below reads selectedItems.
      this.activity.collectItems(this.activity.sourceId);
      for (i = 0; i < this.activity.selectedItems.size(); i++)
      {
        if ((this.activity.selectedItems.get(i) instanceof PhraseBean))
        {
          this.activity.pairs.add(new ElnorenPair(this.activity.author, ((PhraseBean)this.activity.selectedItems.get(i)).getContent()));
          this.activity.recordText(((PhraseBean)this.activity.selectedItems.get(i)).getContent());
        }
        // The input row adds the typed text only when it is non-empty, so a blank entry adds
        // nothing.
        if (((this.activity.selectedItems.get(i) instanceof PhraseAdapter.PhraseItem)) && (!TextUtils.isEmpty(this.activity.inputItem.getContent())))
        {
          this.activity.pairs.add(new ElnorenPair(this.activity.author, this.activity.inputItem.getContent()));
          this.activity.recordText(this.activity.inputItem.getContent());
        }
      }
      this.activity.countView.setText("" + this.activity.pairs.size());
      // Resets the selection to just the empty input row and unselects every phrase, ready for the
      // next comment.
      this.activity.selectedItems.clear();
      this.activity.inputItem.setContent("");
      this.activity.selectedItems.add(this.activity.inputItem);
      for (i = 0; i < this.activity.phrases.size(); i++)
      {
        PhraseBean phrase = (PhraseBean)this.activity.phrases.get(i);
        phrase.setSelected(false);
        this.activity.phrases.set(i, phrase);
      }
      this.activity.phraseAdapter.notifyDataSetChanged();
      this.activity.selectedAdapter.notifyDataSetChanged();
    }
    else
    {
      for (i = 0; i < this.activity.selectedItems.size(); i++)
      {
        // Outside export mode, each selected phrase and non-empty typed text is sent with type -1,
        // but only while syncing.
        if ((this.activity.selectedItems.get(i) instanceof PhraseBean) && (this.activity.syncing)) {
          CommentActivity.access$7600(this.activity, ((PhraseBean)this.activity.selectedItems.get(i)).getContent(), -1);
        }
        if (((this.activity.selectedItems.get(i) instanceof PhraseAdapter.PhraseItem)) && (!TextUtils.isEmpty(this.activity.inputItem.getContent())) && (this.activity.syncing)) {
          CommentActivity.access$7600(this.activity, this.activity.inputItem.getContent(), -1);
        }
      }
      // Unlike the quick-comment handlers, this result uses a new intent, so the caller's original
      // extras are not returned.
      List list = this.activity.collectItems(this.activity.sourceId);
      Intent intent = new Intent();
      Bundle bundle = new Bundle();
      VoiceNoteItem item = new VoiceNoteItem();
      // This item is never added to the bundle; only the collected list is returned.
      item.setFileType(VoiceNoteItem.Type.DOUBT);
      bundle.putString("1103", JSON.toJSONString(list));
      intent.putExtras(bundle);
      this.activity.setResult(-1, intent);
      this.activity.finish();
    }
    NBSActionInstrumentation.onClickEventExit();
  }
}
