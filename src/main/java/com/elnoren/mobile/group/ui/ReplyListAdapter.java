/*
 * Binds each row from a recycled ViewHolder. Positions below the pinned count map into topReplies
 * and the rest into replies. Click handlers are rebound on every getView so they capture the row's
 * current reply and position. A long press shows a dialog whose entries are built as a label list
 * from the current account, OperationAuth and superMan. The chosen label is then matched by text
 * to a callback step. Several callback steps default to forwarding to an older-named step, so a
 * screen can override either name.
 */
package com.elnoren.mobile.group.ui;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies of a topic (or a notice): the pinned replies first, then the others in the order
 * given. A row shows the author, floor, text, time and praise count; a tap answers the reply, a long
 * press opens its menu (copy, reply, pin for a manager, and edit/delete for the author or a
 * manager allowed by OperationAuth). Actions go to the ReplyActionCallback; the screen hosting the list is the
 * ReplyActionListener.
 */
public class ReplyListAdapter extends BaseAdapter {

    /**
     * The screen that hosts the list.
     */
    public interface ReplyActionListener {
        /**
         * Pins the reply, or unpins a pinned one.
         */
        void toggleReplyTop(TopicReply reply);
    }

    /**
     * Actions on one reply. Every step is optional; a screen overrides the ones it handles.
     */
    public interface ReplyActionCallback {
        /**
         * Ids arrive as strings made by concatenating the creator's id and puid with "".
         */
        default void onUserClick(String uid, String puid) {
        }

        default void onReply(TopicReply reply) {
        }

        default void onDelete(TopicReply reply) {
        }

        default void onEdit(TopicReply reply, TopicReply parent) {
        }

        default void onReport(TopicReply reply) {
        }

        default void onPraise(TopicReply reply) {
        }

        /**
         * Defaults to no flower; getUserFlower forwards here.
         */
        default UserFlower getFlower(TopicReply reply) {
            return null;
        }

        /**
         * Same as getFlower.
         */
        default UserFlower getUserFlower(TopicReply reply) {
            return getFlower(reply);
        }

        default void onAddFriend(TopicReply reply) {
        }

        default void onScore(TopicReply reply, int from) {
        }

        default View getRootView() {
            return null;
        }

        default void onReplyListChanged() {
        }

        default void onReplyClick(TopicReply reply, int position) {
        }

        /**
         * Forwards to the single-argument form, so overriding either one is enough.
         */
        default void onReplyLongClick(TopicReply reply, int position) {
            onReplyLongClick(reply);
        }

        default void onReplyLongClick(TopicReply reply) {
        }

        default void onSubReplyClick(TopicReply reply, TopicReply subReply) {
        }

        default void onTopReply(TopicReply reply, int index) {
        }

        default void onMoreClick() {
        }

        default void onReplyContentClick(TopicReply reply) {
        }

        /**
         * The adapter calls this name; it forwards to onDelete, so screens overriding only
         * onDelete still receive deletes.
         */
        default void onDeleteReply(TopicReply reply) {
            onDelete(reply);
        }

        /**
         * editId is the id of the reply being edited, -1 for none.
         */
        default void onEditReply(TopicReply reply, int editId) {
            // The default drops editId and passes a null parent to onEdit.
            onEdit(reply, null);
        }

        /**
         * The praise count tap arrives here and is forwarded to onPraise.
         */
        default void onPraiseReply(TopicReply reply) {
            onPraise(reply);
        }
    }

    /**
     * Stored as the row's tag; reply is the reply bound to the row most recently.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView floorView;
        public TextView contentView;
        public TextView timeView;
        public TextView praiseView;
        public TextView topView;
        public View indicator;
        public TopicReply reply;
    }

    protected final Context context;
    protected final LayoutInflater inflater;
    /**
     * Kept as given, not copied; the owner must call notifyDataSetChanged after changing it.
     */
    protected final List<TopicReply> replies;
    /**
     * Drawn before every entry of replies.
     */
    protected final List<TopicReply> topReplies;
    protected OperationAuth operationAuth;
    protected ReplyActionCallback listener;
    protected ReplyActionListener actionListener;
    protected Topic topic;
    protected String keyword;
    /**
     * Grants the delete entry in the menu; it does not grant edit or pin.
     */
    protected boolean superMan;
    /**
     * A value of 0 or below highlights nothing.
     */
    protected int targetReplyId;
    /**
     * While true, taps on names are ignored.
     */
    protected boolean openingUserInfo;
    /**
     * When true, a tap on a reply's name opens nothing more until setOpeningUserInfo(false).
     */
    protected boolean guardUserInfo;
    /**
     * Only stored and returned here; the adapter itself never reads it.
     */
    protected boolean needRefresh = true;

    public ReplyListAdapter(Context context, List<TopicReply> replies, OperationAuth operationAuth) {
        this(context, replies, null, operationAuth);
    }

    public ReplyListAdapter(Context context, List<TopicReply> replies, List<TopicReply> topReplies, OperationAuth operationAuth) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Null lists become empty ones, so getCount and getItem work without checks.
        this.replies = replies != null ? replies : new ArrayList<TopicReply>();
        this.topReplies = topReplies != null ? topReplies : new ArrayList<TopicReply>();
        this.operationAuth = operationAuth;
    }

    public void setReplyActionListener(ReplyActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setReplyActionCallback(ReplyActionCallback listener) {
        this.listener = listener;
    }

    /**
     * Same as setReplyActionCallback.
     */
    public void setReplyCallback(ReplyActionCallback listener) {
        setReplyActionCallback(listener);
    }

    /**
     * Set back to false when the user page opened from a name has returned.
     */
    public void setOpeningUserInfo(boolean openingUserInfo) {
        this.openingUserInfo = openingUserInfo;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    public void setSuperMan(boolean superMan) {
        // No redraw is needed; the value is read when the next menu opens.
        this.superMan = superMan;
    }

    /**
     * The reply to point out (drawn highlighted).
     */
    public void setTargetReplyId(int targetReplyId) {
        // Does not redraw; setHighlightReplyId below does.
        this.targetReplyId = targetReplyId;
    }

    public void setHighlightReplyId(int replyId) {
        setTargetReplyId(replyId);
        notifyDataSetChanged();
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    @Override
    public int getCount() {
        // For example, 2 pinned and 5 other replies give 7 rows.
        return topReplies.size() + replies.size();
    }

    @Override
    public Object getItem(int position) {
        // With 2 pinned replies, position 1 is topReplies.get(1) and position 3 is replies.get(1).
        if (position < topReplies.size()) {
            return topReplies.get(position);
        }
        return replies.get(position - topReplies.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is built only when no recycled view is offered; otherwise its cached holder is
        // reused.
        if (convertView == null) {
            convertView = createRow(holder = new ViewHolder());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TopicReply reply = (TopicReply) getItem(position);
        holder.reply = reply;
        holder.nameView.setText(reply.getCreater_name());
        holder.floorView.setText(TextUtils.isEmpty(reply.getFloor()) ? "" : reply.getFloor());
        String content = reply.getContent() == null ? "" : reply.getContent();
        // The "回复 name：" prefix is added only when the reply targets someone and that name is
        // non-empty.
        if (reply.getReplyTo() != null && !TextUtils.isEmpty(reply.getReplyToName())) {
            content = "回复 " + reply.getReplyToName() + "：" + content;
        }
        holder.contentView.setText(content);
        // create_time is formatted as milliseconds; a time of 0 or below shows blank.
        holder.timeView.setText(reply.getCreate_time() > 0 ? DateFormat.format("yyyy-MM-dd HH:mm", reply.getCreate_time()) : "");
        // A praise count of zero shows nothing instead of "0".
        holder.praiseView.setText(reply.getPraiseCount() > 0 ? String.valueOf(reply.getPraiseCount()) : "");
        bindTopState(holder, reply);
        // Every row sets its background, so a recycled highlighted row is reset to transparent.
        convertView.setBackgroundColor(reply.getId() == targetReplyId && targetReplyId > 0 ? 0x1A0099FF : Color.TRANSPARENT);

        // Rebound on every bind because rows are recycled; each listener captures this row's reply
        // and position.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !openingUserInfo) {
                    // With guardUserInfo true, this tap blocks later name taps until
                    // setOpeningUserInfo(false); with it false, every tap goes through.
                    openingUserInfo = guardUserInfo;
                    listener.onUserClick("" + reply.getCreater_id(), "" + reply.getCreaterPuid());
                }
            }
        });
        holder.praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPraiseReply(reply);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // One tap fires three steps in this order; a screen normally overrides only
                    // one of them.
                    listener.onReplyClick(reply, position);
                    listener.onReplyContentClick(reply);
                    listener.onReply(reply);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    // The menu opens even with no callback set, and returning true keeps the long
                    // press from also firing the tap.
                    listener.onReplyLongClick(reply, position);
                }
                // The reply is passed as its own edit target, so an edit reports this reply's id.
                showReplyMenu(reply, reply, v, holder.contentView, holder.indicator);
                return true;
            }
        });
        return convertView;
    }

    private View createRow(ViewHolder holder) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // 12 dp in pixels; for example, at density 2.0 this gives 24 px at the sides and 12 px
        // above and below.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        LinearLayout head = new LinearLayout(context);
        holder.nameView = new TextView(context);
        holder.floorView = new TextView(context);
        holder.topView = new TextView(context);
        holder.topView.setText("置顶");
        // Weight 1 with zero width lets the name fill the spare space, pushing the pinned tag and
        // floor to the right edge.
        head.addView(holder.nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        head.addView(holder.topView);
        head.addView(holder.floorView);
        row.addView(head);
        holder.contentView = new TextView(context);
        row.addView(holder.contentView);
        LinearLayout foot = new LinearLayout(context);
        holder.timeView = new TextView(context);
        holder.praiseView = new TextView(context);
        foot.addView(holder.timeView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        foot.addView(holder.praiseView);
        row.addView(foot);
        holder.indicator = new View(context);
        holder.indicator.setVisibility(View.GONE);
        // A 2 px bar under the row, shown only while this row's menu is open.
        row.addView(holder.indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        return row;
    }

    /**
     * Shows the pinned tag of a pinned reply of the topic (one from the pinned list).
     */
    protected void bindTopState(ViewHolder holder, TopicReply reply) {
        // A reply counts as pinned if the pinned list contains it (by equals) or its own top flag
        // is 1.
        holder.topView.setVisibility(topReplies.contains(reply) || reply.getTop() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The menu of a long-pressed reply: copy and reply for everyone; pin or unpin, edit and delete
     * for its author or for a manager whose OperationAuth allows it.
     */
    protected void showReplyMenu(final TopicReply item, final TopicReply editReply, View anchor, TextView contentView, final View indicator) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The creator's puid is turned into a string so it can be compared with the account's
        // string puid.
        boolean own = TextUtils.equals(item.getCreaterPuid() + "", puid);
        // Editing needs authorship or update permission; superMan alone does not allow it.
        final boolean canEdit = own || (operationAuth != null && operationAuth.getUpdate() == 1);
        final boolean canDelete = own || superMan || (operationAuth != null && operationAuth.getDelete() == 1);
        final List<String> items = new ArrayList<>();
        items.add("复制");
        items.add("回复");
        // The pin entry appears only with an action listener, so the later toggleReplyTop call
        // never has a null listener.
        if (actionListener != null && operationAuth != null && operationAuth.getTopSet() == 1) {
            items.add(item.getTop() == 1 ? "取消置顶" : "置顶");
        }
        if (canEdit) {
            items.add("编辑");
        }
        if (canDelete) {
            items.add("删除");
        }
        // Marks the long-pressed row while the dialog is up; the dismiss listener hides the mark
        // again.
        if (indicator != null) {
            indicator.setVisibility(View.VISIBLE);
        }
        new AlertDialog.Builder(context)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Actions are matched by label text, so these strings must stay equal to
                        // the ones added above.
                        String action = items.get(which);
                        if ("复制".equals(action)) {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies the raw content, without the reply prefix shown on screen.
                            clipboard.setText(item.getContent());
                        } else if ("回复".equals(action)) {
                            if (listener != null) {
                                listener.onReply(item);
                            }
                        } else if ("置顶".equals(action) || "取消置顶".equals(action)) {
                            actionListener.toggleReplyTop(item);
                        } else if ("编辑".equals(action)) {
                            if (listener != null) {
                                // editReply is the same reply here, so its id is what gets passed;
                                // -1 is used only when it is null.
                                listener.onEditReply(item, editReply != null ? editReply.getId() : -1);
                            }
                        } else if ("删除".equals(action)) {
                            deleteReply(item);
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (indicator != null) {
                            indicator.setVisibility(View.GONE);
                        }
                    }
                })
                .show();
    }

    /**
     * Asks the screen to delete the reply.
     */
    protected void deleteReply(TopicReply reply) {
        // Left overridable so a subclass can confirm or handle deletion before or instead of
        // telling the screen.
        if (listener != null) {
            listener.onDeleteReply(reply);
        }
    }
}
