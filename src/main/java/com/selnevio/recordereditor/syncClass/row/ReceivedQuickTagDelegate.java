/*
 * Renders quick tags placed by other users as an avatar, a username and a fixed label with an icon
 * for the tag. isForPosition claims an entry whose userid differs from the current user and that
 * has at least one of sign, like, unlike, doubt or task set to 1. This is the complement of the
 * received plain-comment row. onBindViewHolder loads the poster's avatar and then sets the label
 * and icon from the first flag it finds set.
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

public class ReceivedQuickTagDelegate implements RowDelegate {
    private Context context;

    private String userId;

    /**
     * View type 3, distinct from the values used by the other row delegates.
     */
    public static int viewType = 3;

    public ReceivedQuickTagDelegate(Context context, String userId) {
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
        // This five-flag test must stay identical across the delegates, or an entry could be
        // claimed by two row types or by none. Example: {"userid":"u7","like":1} with current user
        // "u9" passes here and fails ReceivedMessageDelegate's not-a-tag test.
        boolean isChatType = data.containsKey("sign") && 1 == data.getInteger("sign") ||
                data.containsKey("like") && 1 == data.getInteger("like") ||
                data.containsKey("unlike") && 1 == data.getInteger("unlike") ||
                data.containsKey("doubt") && 1 == data.getInteger("doubt") ||
                data.containsKey("task") && 1 == data.getInteger("task");
        // Quick tags set by other users
        return listOfChats != null && data.containsKey("userid") &&
                !userId.equals(listOfChats.getJSONObject(position).getString("userid")) & isChatType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new QuickTagViewHolder(LayoutInflater.from(context).inflate(R.layout.ease_row_received_quick_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(final JSONArray jsonArray, final int position, RecyclerView.ViewHolder holder) {
        final JSONObject data = jsonArray.getJSONObject(position);

        QuickTagViewHolder quickTagViewHolder = (QuickTagViewHolder) holder;

        if (data != null) {
            // The avatar is the poster's, built from the entry's userid rather than from the
            // current-user field.
            String userId = data.getString("userid");
            String profileUrl = "http://photo.example/p/" + userId + "_50";
            GlideUrl glideUrl2 = new GlideUrl(profileUrl, new LazyHeaders.Builder()
                    .addHeader("User-Agent", "ExampleApp").addHeader("Referer", "notes.example").build());
            Glide.with(context).load(glideUrl2)
                    .bitmapTransform(new RoundedCornersTransformation(context,2))
                    .into(quickTagViewHolder.userHead);
            // contentText does not come from a comment field here; the label is chosen below from
            // the tag type. For example, an entry with like 1 and task 1 shows the like label and
            // thumb-up icon, because like is tested before task.
            quickTagViewHolder.userIdText.setText(data.getString("username"));


            // Checks each flag with containsKey first, as isForPosition does, so absent keys are
            // skipped.
            if (data.containsKey("sign") && 1 == data.getInteger("sign")){
                quickTagViewHolder.contentText.setText("此处标记为重点");
                quickTagViewHolder.imageItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.star_icon));
            }else if (data.containsKey("like") && 1 == data.getInteger("like")){
                quickTagViewHolder.contentText.setText("此处点赞");
                quickTagViewHolder.imageItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.thumb_up_icon));
            }else if (data.containsKey("unlike") && 1 == data.getInteger("unlike")){
                quickTagViewHolder.contentText.setText("此处点踩");
                quickTagViewHolder.imageItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.thumb_down));
            } else if (data.containsKey("doubt") && 1 == data.getInteger("doubt")){
                quickTagViewHolder.contentText.setText("此处有疑问");
                quickTagViewHolder.imageItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.question_icon));
            }else if (data.containsKey("task") && 1 == data.getInteger("task")){
                quickTagViewHolder.contentText.setText("此处有任务");
                quickTagViewHolder.imageItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.task_icon));
            }
        }
    }

    /**
     * Caches the views of the received quick-tag layout; imageItem holds the tag icon.
     */
    public class QuickTagViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView userHead;
        TextView contentText;
        TextView userIdText;
        ImageView imageItem;
        public QuickTagViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.root_view);
            userHead = view.findViewById(R.id.iv_userhead);
            contentText = view.findViewById(R.id.tv_chatcontent);
            userIdText = view.findViewById(R.id.tv_userid);
            imageItem = view.findViewById(R.id.image_item);

        }
    }
}
