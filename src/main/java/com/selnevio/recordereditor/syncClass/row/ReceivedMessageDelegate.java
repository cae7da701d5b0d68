/*
 * Renders plain comments posted by other users as an avatar, a username and the comment text.
 * isForPosition claims an entry whose userid differs from the current user and that has none of
 * the five quick-tag flags set to 1. onBindViewHolder then loads the poster's avatar and fills
 * both text fields from the entry.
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

public class ReceivedMessageDelegate implements RowDelegate {
    private Context context;
    /**
     * View type 1, distinct from the values used by the other row delegates.
     */
    public static int viewType = 1;

    private String userId;

    public ReceivedMessageDelegate(Context context, String userId) {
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
        // True when any of sign, like, unlike, doubt or task equals 1. containsKey is tested first
        // so an absent flag is never unboxed from a null Integer.
        boolean isChatType = data.containsKey("sign") && 1 == data.getInteger("sign") ||
                data.containsKey("like") && 1 == data.getInteger("like") ||
                data.containsKey("unlike") && 1 == data.getInteger("unlike") ||
                data.containsKey("doubt") && 1 == data.getInteger("doubt") ||
                data.containsKey("task") && 1 == data.getInteger("task");
        // Comments from other users that carry no quick tag
        return listOfChats != null && data.containsKey("userid") &&
                !userId.equals(listOfChats.getJSONObject(position).getString("userid")) & !isChatType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.ease_row_received_message, parent, false));
    }

    @Override
    public void onBindViewHolder(final JSONArray jsonArray, final int position, RecyclerView.ViewHolder holder) {
        final JSONObject data = jsonArray.getJSONObject(position);

        MessageViewHolder messageViewHolder = (MessageViewHolder) holder;

        // A null entry binds nothing, leaving the recycled holder with its earlier content.
        if (data != null) {
            // This local userId is the poster's, taken from the entry and shadowing the field, so
            // the avatar shows whoever wrote the comment. For example, userid "u7" gives a URL
            // ending in "u7_50".
            String userId = data.getString("userid");
            String profileUrl = "http://photo.example/p/" + userId + "_50";
            // The avatar request carries User-Agent and Referer headers, and the rounded-corner
            // transform is applied before the image reaches userHead.
            GlideUrl glideUrl = new GlideUrl(profileUrl, new LazyHeaders.Builder()
                    .addHeader("User-Agent", "ExampleApp").addHeader("Referer", "notes.example").build());
            Glide.with(context).load(glideUrl)
                    .bitmapTransform(new RoundedCornersTransformation(context,2))
                    .into(messageViewHolder.userHead);
            messageViewHolder.contentText.setText(data.getString("comment"));
            messageViewHolder.userIdText.setText(data.getString("username"));


        }
    }

    /**
     * Caches the views of the received-message layout so each bind reuses them.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView userHead;
        TextView contentText;
        TextView userIdText;

        public MessageViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.root_view);
            userHead = view.findViewById(R.id.iv_userhead);
            contentText = view.findViewById(R.id.tv_chatcontent);
            userIdText = view.findViewById(R.id.tv_userid);

        }
    }
}
