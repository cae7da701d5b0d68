/*
 * Binds ReplyMe messages to rows of item_reply_me, reusing row views through a ViewHolder kept in
 * each view's tag. getView fills one row from one message, and highlight colours the search text
 * in the reply. Taps on the avatar, the group name and the reply button go to one
 * OnReplyActionListener, read at tap time, so it can be set or replaced after rows are drawn.
 * showDivider and the search fields are only read inside getView, so changing them shows after the
 * list redraws, for example after notifyDataSetChanged.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;

import java.util.List;

/**
 * Rows of the reply-to-me list: the replier's avatar, name and time, the reply and where it was
 * made (the group name). Unread rows show a red dot. In search mode the search text is
 * highlighted in the reply.
 */
public class ReplyMeAdapter extends BaseAdapter {

    /**
     * onAvatarClick gets the replier's creater_id; the other two callbacks get the whole message.
     */
    public interface OnReplyActionListener {
        void onAvatarClick(int creatorUid);

        void onContentClick(ReplyMe message);

        void onActionClick(ReplyMe message);
    }

    private final Context context;
    /**
     * Held by reference, not copied, so the owner's later changes to the list appear on the next
     * redraw.
     */
    private final List<ReplyMe> list;
    private OnReplyActionListener listener;
    /**
     * Dividers are shown unless turned off.
     */
    private boolean showDivider = true;
    private boolean searchMode;
    private String searchContent;

    public ReplyMeAdapter(Context context, List<ReplyMe> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnReplyActionListener(OnReplyActionListener listener) {
        this.listener = listener;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    /**
     * Same as setSearchContent, turning search mode on.
     */
    public void setSearchKeyword(String keyword) {
        this.searchMode = true;
        this.searchContent = keyword;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView and getItem are never asked for a position.
        return list == null ? 0 : list.size();
    }

    @Override
    public ReplyMe getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false so the parent's layout params apply while the list itself adds
            // the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reply_me, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listeners below capture this row's message; they are set again on
        // every bind, so a reused row never reports a message it showed before.
        final ReplyMe message = getItem(position);
        ActivityUtils.loadImage(context, message.getPhoto(), holder.avatar, R.drawable.icon_user_head_portrait);
        holder.name.setText(message.getCreater_name());
        holder.time.setText(ActivityUtils.formatTime(message.getCreate_time()));
        holder.content.setText(highlight(message.getContent()));
        // A message without a circle shows an empty source text, which still takes taps.
        holder.from.setText(message.getCircle() == null ? "" : message.getCircle().getcName());
        // Only isRead 0 shows the red dot; any other value hides it.
        holder.unread.setVisibility(message.getIsRead() == 0 ? View.VISIBLE : View.GONE);
        holder.divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(message.getCreater_id());
                }
            }
        });
        // Tapping the group name, not the reply text, reports onContentClick.
        holder.from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContentClick(message);
                }
            }
        });
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionClick(message);
                }
            }
        });
        return convertView;
    }

    /**
     * The text with every occurrence of the search text coloured, in search mode.
     */
    CharSequence highlight(String text) {
        // A null reply shows as empty text.
        if (text == null) {
            return "";
        }
        // Outside search mode, or with no search text, the plain string is returned with no spans.
        if (!searchMode || TextUtils.isEmpty(searchContent)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        int from = 0;
        int index;
        // Each search starts after the previous match, so matches never overlap: "aa" in "aaaa"
        // colours 0 to 2 and 2 to 4, two spans. The empty check above matters, since an empty
        // search text would never advance from and the loop would not end. Matching is
        // case-sensitive, as String.indexOf is.
        while ((index = text.indexOf(searchContent, from)) >= 0) {
            // A new span object for each match, because setting the same span instance again moves
            // it instead of adding a second one.
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")), index,
                    index + searchContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = index + searchContent.length();
        }
        return spannable;
    }

    /**
     * Caches the row's child views, found once when the row is inflated, so rebinding a reused row
     * skips findViewById.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView time;
        TextView content;
        TextView from;
        View action;
        View unread;
        View divider;

        ViewHolder(View v) {
            avatar = (ImageView) v.findViewById(R.id.ivAvatar);
            name = (TextView) v.findViewById(R.id.tvName);
            time = (TextView) v.findViewById(R.id.tvTime);
            content = (TextView) v.findViewById(R.id.tvContent);
            from = (TextView) v.findViewById(R.id.tvFrom);
            // The tvReply view is kept as a plain View, since it is only given a click listener.
            action = v.findViewById(R.id.tvReply);
            unread = v.findViewById(R.id.ivRedTag);
            divider = v.findViewById(R.id.line);
        }
    }
}
