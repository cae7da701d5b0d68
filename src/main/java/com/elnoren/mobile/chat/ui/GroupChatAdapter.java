/*
 * Binds a list of group chats to list rows, each a GropChatItemView with avatar, title, pin tag,
 * count text and a slide-out action label. getView recycles rows through ViewHolder tags. Each
 * row's look depends on flags set beforehand: checkable shows a checkbox whose taps go to
 * checkListener, checkedConversations decides which boxes start ticked, and viewMode can hide the
 * count. The action label reports to clickListener through confirmExitGroup. The setters only
 * change fields, so rows already on screen show the change only after the list is refreshed, e.g.
 * through notifyDataSetChanged.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.study.contacts.widget.GropChatItemView;
import com.gartetor.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupChatAdapter extends BaseAdapter {

    /**
     * 上下文对象
     */
    protected Context context;
    /**
     * 待显示的群聊列表
     */
    private List<ConversationInfo> conversations;
    /**
     * 解散/退出按钮点击回调
     */
    protected ConversationAdapter.ConversationSelectListener clickListener;
    /**
     * 选择之前已经选中的群聊
     */
    private ArrayList<ConversationInfo> checkedConversations = new ArrayList<ConversationInfo>();
    private boolean checkable = false;

    /**
     * 列表显示模式
     */
    private int viewMode;

    public GroupChatAdapter(Context context, List<ConversationInfo> conversations) {
        this.conversations = conversations;
        this.context = context;
    }

    /**
     * 设置之前已经选中的群聊列表
     *
     * @param checkedConversations
     */
    public void setCheckedConversations(ArrayList<ConversationInfo> checkedConversations) {
        this.checkedConversations = checkedConversations;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * This setter and setConversationListener write the same field, so whichever is called last
     * wins.
     */
    public void setClickListener(ConversationAdapter.ConversationSelectListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setConversationListener(ConversationAdapter.ConversationSelectListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with a conversation when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its ViewHolder cached in the tag, while a recycled row reuses
        // its holder. Every view set below must therefore be set on both branches, or state from
        // an earlier conversation shows through.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_chat, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The inflated layout's root must be a GropChatItemView, or this cast fails.
        final GropChatItemView chatItemView = (GropChatItemView) convertView;
        // 设置群聊item详细信息
        final ConversationInfo conversation = (ConversationInfo) getItem(position);
        chatItemView.setPersonInfo(conversation);
        holder.avatar.setImage(conversation.getListPic());
        holder.nameText.setText(conversation.getTitle());
        // Any positive top value counts as pinned. The GONE branch resets rows recycled from a
        // pinned conversation.
        if (conversation.getTop() > 0) {
            holder.topTag.setVisibility(View.VISIBLE);
        } else {
            holder.topTag.setVisibility(View.GONE);
        }
        // Picks one of two fixed labels based on isMyGroup. Both labels trigger the same
        // confirmExitGroup callback.
        if (conversation.isMyGroup()) {
            holder.deleteText.setText("\u89e3\u6563");
        } else {
            holder.deleteText.setText("\u9000\u51fa");
        }
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.confirmExitGroup(conversation);
                }
            }
        });
        // Always opened here, so on every row the action label is visible and the container keeps
        // its negative right margin.
        holder.setSlideOpen(true);
        if (checkable) {//非默认模式下才添加选择框
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkListener != null) {
                        checkListener.onCheckClick(conversation, chatItemView);
                    }
                }
            });
            chatItemView.setChecked(false);
            //如果是编辑模式,则需要判断当前的
            // checkedConversations不为空，并且checkedConversations包含
            // 当前的 conversation，则将对应的checkbox的状态改为true
            if (checkedConversations != null) {
                for (ConversationInfo cv : checkedConversations) {
                    // Each checked entry's id is turned into text and compared with this row's id.
                    // The first match ticks the box and ends the scan.
                    if (("" + cv.getId()).equals(conversation.getId())) {
                        holder.checkBox.setChecked(true);
                        break;
                    }
                }
            }
        }
        //在选择群聊模式下隐藏掉未读消息数
        if (viewMode == CommonCodes.SELECT_GROUP_CHAT || checkable) {
            holder.rightText.setVisibility(View.GONE);
        } else {
            holder.rightText.setVisibility(View.VISIBLE);
            holder.rightText.setText("" + conversation.getShowNum());
        }
        return convertView;
    }

    /**
     * Receives checkbox taps together with the row's item view; it is called only when checkable
     * is true.
     */
    protected CheckClickListener checkListener;

    public void setCheckListener(CheckClickListener checkListener) {
        this.checkListener = checkListener;
    }

    public interface CheckClickListener {
        void onCheckClick(ConversationInfo info, GropChatItemView view);
    }

    /**
     * Caches the row's child views, so recycled rows skip findViewById.
     */
    protected class ViewHolder {

        private View itemContainer;
        private CheckBox checkBox;
        private ConversationAvatar2 avatar;
        private TextView nameText;
        private TextView rightText;
        private TextView deleteText;
        private View topTag;


        public ViewHolder(View itemView) {
            itemContainer = itemView.findViewById(R.id.itemContainer);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_selected);
            avatar = (ConversationAvatar2) itemView.findViewById(R.id.iv_icon);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            rightText = (TextView) itemView.findViewById(R.id.tvRight);
            deleteText = (TextView) itemView.findViewById(R.id.tvDelete);
            topTag = itemView.findViewById(R.id.tvTopTag);
        }

        /**
         * 设置是否打开slide
         */
        public void setSlideOpen(boolean open) {
            // The cast requires the container's parent layout to give it margin layout params.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemContainer.getLayoutParams();
            int rightMargin = 0;
            if (open) {
                rightMargin = 50;
                deleteText.setVisibility(View.VISIBLE);
            } else {
                deleteText.setVisibility(View.GONE);
                rightMargin = 0;
            }
            // The margin is the negated dp2px result for 50, minus one more pixel. If dp2px gives
            // 100, the margin is -101, so the container extends past the row's right edge. Closing
            // gives -1.
            params.rightMargin = -DensityUtils.dp2px(itemContainer.getContext(), rightMargin) - 1;
            itemContainer.setLayoutParams(params);
        }
    }

}
