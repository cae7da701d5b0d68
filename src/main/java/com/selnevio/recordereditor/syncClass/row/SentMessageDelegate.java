/*
 * Renders plain comments written by the current user as an avatar, a username and the comment
 * text. isForPosition claims an entry whose userid equals the user id given at construction and
 * that has none of the five quick-tag flags set to 1. Together with the received and quick-tag
 * delegates, each entry carrying userid falls to exactly one of the four, split by sender and flag
 * state.
 */
package com.selnevio.recordereditor.syncClass.row;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.selnevio.util.RoundedCornersTransformation;
import com.selnevio.recordereditor.R;

public class SentMessageDelegate implements RowDelegate {
    private Context context;
    /**
     * View type 2, distinct from the values used by the other row delegates.
     */
    public static int viewType = 2;

    private String userId;

    public SentMessageDelegate(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public boolean isForPosition(JSONArray listOfChats, int position) {
        final JSONObject data = listOfChats.getJSONObject(position);
        // Example: {"userid":"u9","comment":"ok"} with current user "u9" has no flag at 1, so
        // isChatType is false and this delegate claims the entry.
        boolean isChatType = data.containsKey("sign") && 1 == data.getInteger("sign") ||
                data.containsKey("like") && 1 == data.getInteger("like") ||
                data.containsKey("unlike") && 1 == data.getInteger("unlike") ||
                data.containsKey("doubt") && 1 == data.getInteger("doubt") ||
                data.containsKey("task") && 1 == data.getInteger("task");
        // Own comments that carry no quick tag
        return listOfChats != null && data.containsKey("userid") &&
                userId.equals(listOfChats.getJSONObject(position).getString("userid")) & !isChatType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new SentMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.ease_row_sent_message, parent, false));
    }

    @Override
    public void onBindViewHolder(final JSONArray jsonArray, final int position, RecyclerView.ViewHolder holder) {
        final JSONObject data = jsonArray.getJSONObject(position);

        SentMessageViewHolder sentMessageViewHolder = (SentMessageViewHolder) holder;

        // A null entry binds nothing, leaving the recycled holder with its earlier content.
        if (data != null) {
            // The local userId comes from the entry and shadows the field; for this row kind both
            // hold the same value, because isForPosition required them to match.
            String userId = data.getString("userid");
            String profileUrl = "http://photo.example/p/" + userId + "_50";
            // The avatar request carries User-Agent and Referer headers, and the rounded-corner
            // transform is applied before display.
            GlideUrl glideUrl = new GlideUrl(profileUrl, new LazyHeaders.Builder()
                    .addHeader("User-Agent", "ExampleApp").addHeader("Referer", "notes.example").build());
            Glide.with(context).load(glideUrl)
                    .bitmapTransform(new RoundedCornersTransformation(context,2))
                    .into(sentMessageViewHolder.userHead);
            sentMessageViewHolder.contentText.setText(data.getString("comment"));
            sentMessageViewHolder.userIdText.setText(data.getString("username"));
        }
    }

    /**
     * Caches the views of the sent-message layout so each bind reuses them.
     */
    public class SentMessageViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView userHead;
        TextView contentText;
        TextView userIdText;

        public SentMessageViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.root_view);
            userHead = view.findViewById(R.id.iv_userhead);
            contentText = view.findViewById(R.id.tv_chatcontent);
            userIdText = view.findViewById(R.id.tv_userid);

        }
    }
}
