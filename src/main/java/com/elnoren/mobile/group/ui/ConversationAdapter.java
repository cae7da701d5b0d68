/*
 * Binds a list of Topic objects to list rows, each built in code and recycled through a ViewHolder
 * stored as the row's tag. getView builds a row only when no convertView is given, then rebinds
 * every text, visibility and click handler on each call, because a recycled row may still show an
 * earlier topic. Clicks on the author, praise and edit views go to the one OnTopicActionListener,
 * which is read at click time, so a listener set after binding still receives them. The edit view
 * shows only on topics whose creator id matches the current account's uid.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.Topic;
import com.elnoren.study.account.AccountManager;

import java.util.List;

/**
 * The topics of one person (MyTopicListFragment): author, title, text, time, and the praise and
 * reply counts. The author opens the person, the praise count toggles praise, and the owner's own
 * topics offer edit.
 */
public class ConversationAdapter extends BaseAdapter {

    /**
     * Receives row clicks; the adapter changes no data itself, so updating the praise state or the
     * list is left to the implementer.
     */
    public interface OnTopicActionListener {
        void onPraiseClick(Topic topic);

        void onEditClick(Topic topic);

        /**
         * Gets only the creator id of the clicked row's topic, not the topic itself.
         */
        void onAvatarClick(int uid);
    }

    /**
     * Keeps the row's seven text views so a recycled row is rebound without searching its
     * children.
     */
    private static class ViewHolder {
        TextView authorView;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView praiseView;
        TextView replyView;
        TextView editView;
    }

    private final Context context;
    /**
     * Kept as given; getCount returns 0 while it is null, and the other methods index into it
     * directly.
     */
    private final List<Topic> topics;
    private OnTopicActionListener listener;

    public ConversationAdapter(Context context, List<Topic> topics) {
        this.context = context;
        this.topics = topics;
    }

    public void setOnTopicActionListener(OnTopicActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it follows the slot and not the topic: after an insert
        // above it, the same topic reports a different id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // Converts 12 dp to pixels; at density 2.0 pad is 24, giving 24 px left and right and
            // 12 px top and bottom.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            holder.authorView = new TextView(context);
            holder.titleView = new TextView(context);
            holder.contentView = new TextView(context);
            // Long text is cut to three lines so rows stay short.
            holder.contentView.setMaxLines(3);
            row.addView(holder.authorView);
            row.addView(holder.titleView);
            row.addView(holder.contentView);
            LinearLayout foot = new LinearLayout(context);
            holder.timeView = new TextView(context);
            holder.praiseView = new TextView(context);
            holder.replyView = new TextView(context);
            holder.editView = new TextView(context);
            holder.editView.setText("编辑");
            // Width 0 with weight 1 makes the time view take all spare width in the footer,
            // pushing edit, praise and reply to its right end in that order.
            foot.addView(holder.timeView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            foot.addView(holder.editView);
            foot.addView(holder.praiseView);
            foot.addView(holder.replyView);
            row.addView(foot);
            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Topic topic = topics.get(position);
        holder.authorView.setText(topic.getCreaterName());
        holder.titleView.setText(topic.getTitle());
        // Empty or null titles hide the view so no blank line is left; both states are set because
        // the row may be recycled.
        holder.titleView.setVisibility(TextUtils.isEmpty(topic.getTitle()) ? View.GONE : View.VISIBLE);
        holder.contentView.setText(topic.getContent());
        // A time of 0 or less shows nothing; any other value is read as milliseconds since the
        // epoch and formatted in the device's time zone.
        holder.timeView.setText(topic.getCreate_time() > 0 ? DateFormat.format("yyyy-MM-dd HH:mm", topic.getCreate_time()) : "");
        // isPraise 1 picks the praised prefix and any other value the plain one, followed by the
        // count; with isPraise 1 and a count of 5, the praised prefix is followed by 5.
        holder.praiseView.setText((topic.getIsPraise() == 1 ? "已赞 " : "赞 ") + topic.getPraise_count());
        holder.replyView.setText("  回复 " + topic.getReply_count());
        // The int creator id becomes a string to compare with the account's string uid: creator id
        // 42 matches only uid "42".
        boolean own = TextUtils.equals(String.valueOf(topic.getCreaterId()), AccountManager.getInstance().getCurrentAccount().getUid());
        holder.editView.setVisibility(own ? View.VISIBLE : View.GONE);
        // Handlers are replaced on every bind so each one holds this position's topic; keeping the
        // old ones would act on whatever topic a recycled row showed first.
        holder.authorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(topic.getCreaterId());
                }
            }
        });
        holder.praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPraiseClick(topic);
                }
            }
        });
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditClick(topic);
                }
            }
        });
        return convertView;
    }
}
