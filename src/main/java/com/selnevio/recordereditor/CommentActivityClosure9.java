package com.selnevio.recordereditor;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.entity.ElnorenPair;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that packs all queued comments into a note and opens it in a web page.
 */
@NBSInstrumented
class CommentActivityClosure9
  implements View.OnClickListener
{
  final CommentActivity activity;

  CommentActivityClosure9(CommentActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view)
  {
    NBSActionInstrumentation.onClickEventEnter(view, this);
    StringBuffer buffer = new StringBuffer();
    JSONObject json = new JSONObject();
    String previous = null;
    // "@author" starts a group, followed by one "#comment" line per comment of that author
    int i = 0;
    while (i < this.activity.pairs.size())
    {
      ElnorenPair pair = (ElnorenPair)this.activity.pairs.get(i);
      // Consecutive comments by the same author share one "@" header; if the author changes and
      // later returns, a new header starts.
      if (pair.first.equals(previous))
      {
        buffer.append("#");
        buffer.append(pair.second);
        buffer.append("<br/>");
      }
      else
      {
        buffer.append("@");
        buffer.append(pair.first);
        buffer.append("<br/>");
        buffer.append("#");
        buffer.append(pair.second);
        buffer.append("<br/>");
      }
      previous = pair.first;
      i += 1;
    }
    JSONArray array = new JSONArray();
    // All comments go into one string, so the array always has exactly one element, even if empty.
    array.add(buffer.toString());
    json.put("comments", array);
    json.put("title", this.activity.title);
    json.put("noteId", this.activity.noteId);
    json.put("from", this.activity.preferences.getString("login_user_personal_name", ""));
    json.put("notetype", Integer.valueOf(4));
    // The JSON is Base64 encoded and then URI encoded because Base64 can contain '+', '/' and '=',
    // which are unsafe in a query value.
    String encoded = Uri.encode(Base64.encodeToString(json.toJSONString().getBytes(), 0));
    Intent intent = new Intent(this.activity, WebPageActivity.class);
    intent.putExtra("title", this.activity.title);
    intent.putExtra("url", "http://notes.example/addNote?comments=" + encoded);
    this.activity.startActivity(intent);
    NBSActionInstrumentation.onClickEventExit();
  }
}
