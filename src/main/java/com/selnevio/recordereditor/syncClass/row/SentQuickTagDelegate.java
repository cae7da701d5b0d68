/*
 * Renders quick tags placed by the current user as an avatar, a username and a fixed label with an
 * icon for the tag. isForPosition claims an entry whose userid equals the user id given at
 * construction and that has at least one of the five quick-tag flags set to 1. onBindViewHolder
 * loads the avatar from the entry's userid and then picks the label and icon from the flags. It
 * mirrors the received quick-tag row, differing only in the sender test and the inflated layout.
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

public class SentQuickTagDelegate implements RowDelegate {
    private Context context;

    private String userId;

    /**
     * View type 4, distinct from the values used by the other row delegates.
     */
    public static int viewType = 4;

    public SentQuickTagDelegate(Context context, String userId) {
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
        // Must match the flag test in the other three delegates so each entry with userid is
        // claimed exactly once. Example: {"userid":"u9","doubt":1} with current user "u9" passes
        // here and fails SentMessageDelegate's not-a-tag test.
        boolean isChatType = data.containsKey("sign") && 1 == data.getInteger("sign") ||
                data.containsKey("like") && 1 == data.getInteger("like") ||
                data.containsKey("unlike") && 1 == data.getInteger("unlike") ||
                data.containsKey("doubt") && 1 == data.getInteger("doubt") ||
                data.containsKey("task") && 1 == data.getInteger("task");
        // Quick tags set by the current user
        return  listOfChats != null && data.containsKey("userid") &&
                userId.equals(listOfChats.getJSONObject(position).getString("userid")) & isChatType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new SentQuickTagViewHolder(LayoutInflater.from(context).inflate(R.layout.ease_row_sent_quick_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(final JSONArray jsonArray, final int position, RecyclerView.ViewHolder holder) {
        final JSONObject data = jsonArray.getJSONObject(position);

        SentQuickTagViewHolder sentQuickTagViewHolder = (SentQuickTagViewHolder) holder;

        // A null entry binds nothing, leaving the recycled holder with its earlier content.
        if (data != null) {
            // The local userId comes from the entry; it equals the constructor's user id here
            // because isForPosition required a match.
            String userId = data.getString("userid");
            String profileUrl = "http://photo.example/p/" + userId + "_50";
            GlideUrl glideUrl2 = new GlideUrl(profileUrl, new LazyHeaders.Builder()
                    .addHeader("User-Agent", "ExampleApp").addHeader("Referer", "notes.example").build());
            Glide.with(context).load(glideUrl2)
                    .bitmapTransform(new RoundedCornersTransformation(context,2))
                    .into(sentQuickTagViewHolder.userHead);
            // contentText gets no comment text for this row kind; it receives a fixed label chosen
            // from the set flag. Because isForPosition required a flag at 1, one of the branches
            // always runs.
            sentQuickTagViewHolder.userIdText.setText(data.getString("username"));

            // Flags are checked with containsKey first, so a missing key is skipped; the first set
            // flag wins in the order sign, like, unlike, doubt, task.
            if (data.containsKey("sign") && 1 == data.getInteger("sign")){
                sentQuickTagViewHolder.contentText.setText("此处标记为重点");
                sentQuickTagViewHolder.imageItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.star_icon));
            }else if (data.containsKey("like") && 1 == data.getInteger("like")){
                sentQuickTagViewHolder.contentText.setText("此处点赞");
                sentQuickTagViewHolder.imageItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.thumb_up_icon));
            }else if (data.containsKey("unlike") && 1 == data.getInteger("unlike")){
                sentQuickTagViewHolder.contentText.setText("此处点踩");
                sentQuickTagViewHolder.imageItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.thumb_down));
            } else if (data.containsKey("doubt") && 1 == data.getInteger("doubt")){
                sentQuickTagViewHolder.contentText.setText("此处有疑问");
                sentQuickTagViewHolder.imageItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.question_icon));
            }else if (data.containsKey("task") && 1 == data.getInteger("task")){
                sentQuickTagViewHolder.contentText.setText("此处有任务");
                sentQuickTagViewHolder.imageItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.task_icon));
            }
        }
    }

    /**
     * Caches the views of the sent quick-tag layout; imageItem holds the tag icon.
     */
    public class SentQuickTagViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView userHead;
        TextView contentText;
        TextView userIdText;
        ImageView imageItem;

        public SentQuickTagViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.root_view);
            userHead = view.findViewById(R.id.iv_userhead);
            contentText = view.findViewById(R.id.tv_chatcontent);
            userIdText = view.findViewById(R.id.tv_userid);
            imageItem = view.findViewById(R.id.image_item);

        }
    }
}
