package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.util.TimeFormatUtil;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.contacts.loader.ContactInfoLoader;

import java.util.List;

/**
 * The rows of the messages tab: a conversation's avatar, title, last message, time and unread count, pinned mark,
 * and for a folder its folded conversations. Subclasses add a check box (edit) or a sort handle (sort) through the
 * row's {@link ViewHolder}.
 */
public class BaseConversationAdapter extends BaseAdapter {

    /** What the messages list does with a row's avatar, its actions and its folder. */
    public interface OnConversationClickListener {
        /** The row's avatar was tapped. */
        void onItemClicked(ConversationInfo conversationInfo);

        /** Move the conversation into a folder, or edit the folder. */
        void onMoveRequested(ConversationInfo conversationInfo);

        /** Open the pinned conversations. */
        void onTopRequested(ConversationInfo conversationInfo);

        /** The conversation was pinned or unpinned. */
        void onTopChanged(ConversationInfo conversationInfo);

        /** Delete the conversation (or the folder). */
        void onDeleteRequested(ConversationInfo conversationInfo);

        /** Accept (remove false) or drop (remove true) a friend request. */
        void onApproveRequested(ConversationInfo contact, boolean remove);

        /** The row was long-pressed. */
        void onLongClicked(ConversationInfo conversation);

        void onFolderClicked(ConversationFolder folder);

        void onSelectionCleared(ConversationInfo conversationInfo);
    }

    /** Hears a tap on a row itself where the list gives no item click (the edit list's rows). */
    public interface ConversationRowListener {
        void onConversationClick(ConversationInfo conversationInfo);
    }

    /** What the batch-edit list does with its rows; a ticked check box selects the row. */
    public interface ConversationSelectListener extends ConversationCheckAdapter.OnItemSelectListener {
        void onOpenFolder(ConversationFolder folder);

        void onOpenConversation(ConversationInfo conversation);

        void onToggleTop(ConversationInfo conversation, boolean top);

        void onDeleteConversation(ConversationInfo conversation);

        void onMoveConversation(ConversationInfo conversationInfo);

        void onMarkRead(ConversationInfo conversationInfo);

        void onLongClickConversation(ConversationInfo conversationInfo);

        void onAvatarClick(ConversationInfo conversationInfo);

        void onSelectConversation(ConversationInfo conversation);

        @Override
        default void onConversationSelected(ConversationInfo data) {
            onSelectConversation(data);
        }
    }

    protected final Context context;
    protected final List<ConversationInfo> data;
    protected OnConversationClickListener clickListener;
    protected ConversationRowListener conversationListener;
    protected ContactInfoLoader contactInfoLoader;
    protected List<FriendFlowerData> friendFlowers;
    protected boolean searchMode;

    public BaseConversationAdapter(Context context, List<ConversationInfo> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnConversationClickListener(OnConversationClickListener listener) {
        this.clickListener = listener;
    }

    public void setConversationRowListener(ConversationRowListener listener) {
        this.conversationListener = listener;
    }

    /** The loader of the people's follow state, kept for the person rows. */
    public void setContactInfoLoader(ContactInfoLoader contactInfoLoader) {
        this.contactInfoLoader = contactInfoLoader;
    }

    public void setFriendFlowers(List<FriendFlowerData> friendFlowers) {
        this.friendFlowers = friendFlowers;
    }

    /** In search mode rows show no unread counts and no actions. */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null || !(view.getTag() instanceof ViewHolder)) {
            view = LayoutInflater.from(context).inflate(R.layout.item_conversation, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ConversationInfo conversation = (ConversationInfo) getItem(position);
        bind(holder, conversation);
        return view;
    }

    protected void bind(ViewHolder holder, final ConversationInfo conversation) {
        holder.checkBox.setVisibility(View.GONE);
        holder.sortIcon.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.GONE);
        holder.titleView.setText(conversation.getTitle());
        holder.contentView.setText(conversation.getContent() == null ? "" : conversation.getContent());
        long time = conversation.getLastMsgTime();
        holder.timeView.setText(time > 0 ? TimeFormatUtil.formatTime(time, context) : "");
        holder.timeView.setVisibility(View.VISIBLE);
        holder.topIndicator.setVisibility(conversation.getTop() >= 0 ? View.VISIBLE : View.GONE);
        holder.noDisturbingIcon.setVisibility(conversation.isNoDisturbing() ? View.VISIBLE : View.GONE);

        if (conversation.getListPic() != null && !conversation.getListPic().isEmpty()) {
            holder.avatar.setImage(conversation.getListPic());
        } else if (!TextUtils.isEmpty(conversation.getPic())) {
            holder.avatar.setImage(conversation.getPic());
        } else if (conversation.getImageResourse() != 0) {
            holder.avatar.setImageResource(conversation.getImageResourse());
        }

        if (searchMode) {
            holder.setUnreadState(0, false, false);
        } else {
            holder.setUnreadState(conversation.getUnReadCount(), conversation.isNoDisturbing(),
                    conversation.getShowNum() == 0);
        }

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener == null) {
                    return;
                }
                if (conversation.getType() == ConversationInfo.TYPE_CONVERSATION_FOLDER
                        && conversation.getTagObj() instanceof ConversationFolderManager.FolderCache) {
                    clickListener.onFolderClicked(
                            ((ConversationFolderManager.FolderCache) conversation.getTagObj()).folder);
                } else {
                    clickListener.onItemClicked(conversation);
                }
            }
        });
    }

    /** The views of one row. */
    public static class ViewHolder {
        public final View itemLayout;
        public final CheckBox checkBox;
        public final ConversationAvatar2 avatar;
        public final TextView titleView;
        public final TextView contentView;
        public final TextView timeView;
        public final TextView unreadView;
        public final View redPoint;
        public final ImageView statusView;
        public final View topIndicator;
        public final View noDisturbingIcon;
        public final View sortIcon;
        public final View divider;

        public ViewHolder(View view) {
            itemLayout = view.findViewById(R.id.itemLayout);
            checkBox = (CheckBox) view.findViewById(R.id.cb_selector);
            avatar = (ConversationAvatar2) view.findViewById(R.id.iv_icon);
            titleView = (TextView) view.findViewById(R.id.tv_name);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            unreadView = (TextView) view.findViewById(R.id.tv_unread_count);
            redPoint = view.findViewById(R.id.iv_red_point);
            statusView = (ImageView) view.findViewById(R.id.iv_status);
            topIndicator = view.findViewById(R.id.iv_top);
            noDisturbingIcon = view.findViewById(R.id.iv_no_disturbing);
            sortIcon = view.findViewById(R.id.iv_sort);
            divider = view.findViewById(R.id.divider);
        }

        /**
         * Shows the unread count, or only a red point when the conversation is muted or shows no number; nothing
         * when count is 0.
         */
        public void setUnreadState(int count, boolean noDisturbing, boolean pointOnly) {
            if (count <= 0) {
                unreadView.setVisibility(View.GONE);
                redPoint.setVisibility(View.GONE);
            } else if (noDisturbing || pointOnly) {
                unreadView.setVisibility(View.GONE);
                redPoint.setVisibility(View.VISIBLE);
            } else {
                unreadView.setVisibility(View.VISIBLE);
                unreadView.setText(count > 99 ? "99+" : String.valueOf(count));
                redPoint.setVisibility(View.GONE);
            }
        }
    }
}
