/*
 * Binds conversation rows for a list where conversations are picked with checkboxes. getView lets
 * the base adapter build each row, then adjusts it: it clears unread state, shows or hides the pin
 * indicator, and hides time and status. It also appends a type suffix to group and course titles,
 * and sets the checkbox from the list given to setSelectedConversations. Row clicks go to the
 * inherited conversation listener and checkbox clicks go to the listener given to
 * setOnItemSelectListener; neither changes the selection list.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnoren.mobile.chat.ConversationInfo;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConversationCheckAdapter extends BaseConversationAdapter {
    /**
     * When false, getView hides both the checkbox and the row's item layout.
     */
    private boolean showCheckBox = true;
    /**
     * Source for isSelected, matched by conversation id, so a distinct object with the same id
     * counts as selected; null means nothing is selected.
     */
    private ArrayList<ConversationInfo> selectedConversations;
    public ConversationCheckAdapter(Context context, List<ConversationInfo> data) {
        super(context, data);
    }

    public void setSelectedConversations(ArrayList<ConversationInfo> selectedConversations) {
        this.selectedConversations = selectedConversations;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        final ConversationInfo conversation = (ConversationInfo) getItem(position);
        // Zeroes the item's own unread count before the base class binds the row; setUnreadState
        // below clears the badge as well, so picker rows show no unread state.
        conversation.setUnReadCount(0);
        View view = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) view.getTag();
        // A negative top value means not pinned; zero or higher shows the pin indicator.
        if (conversation.getTop() < 0) {
            holder.topIndicator.setVisibility(View.GONE);
        } else {
            holder.topIndicator.setVisibility(View.VISIBLE);
        }
        holder.setUnreadState(0, false, false);
        if (showCheckBox){
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.VISIBLE);

            // indent the divider past the avatar
            LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // Row width, 1 px high, with a 95 dp left margin and a 1 px bottom margin; set only in
            // checkbox mode.
            layoutParams.setMargins(DensityUtils.dp2px(context, 95),0,0,1);
            holder.divider.setLayoutParams(layoutParams);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.GONE);
        }
        holder.timeView.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.GONE);
        CharSequence title = holder.titleView.getText();
        String flagTxt = "";
        if (conversation.getType() == ConversationInfo.TYPE_CHAT_GOURP) {
            flagTxt = "（群聊）";
        } else if (conversation.getType() == ConversationInfo.TYPE_CHAT_COURSE) {
            flagTxt = "（课程）";
        }
        // The title comes from the base binding. If it is an Appendable, the suffix is appended in
        // place; otherwise a new string is built. Either way the result is set back on the view.
        if (!TextUtils.isEmpty(flagTxt)) {
            if (title instanceof Appendable) {
                try {
                    ((Appendable) title).append(flagTxt);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                title = title.toString() + flagTxt;
            }
            holder.titleView.setText(title);
        }
        // Set on both branches because rows are recycled and would otherwise keep the previous
        // item's checked state.
        if (isSelected(conversation)){
            holder.checkBox.setChecked(true);
        }else {
            holder.checkBox.setChecked(false);
        }

        if (conversationListener != null) {
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v,this);
                    conversationListener.onConversationClick(conversation);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // The adapter does not touch selectedConversations here; the checkbox is recomputed from
        // that list on the next bind, so the listener decides whether the selection really
        // changes.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v,this);
                if(itemSelectListener != null){
                    itemSelectListener.onConversationSelected(conversation);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return view;
    }

    /**
     * Linear scan by id over the selected list, done once per bound row.
     */
    private boolean isSelected(final ConversationInfo conversation) {
        if(selectedConversations == null){
            return false;
        }
        for (ConversationInfo info : selectedConversations) {
            if (conversation.getId().equals(info.getId())){
                return true;
            }
        }
        return false;
    }

    public interface OnItemSelectListener{
        void onConversationSelected(ConversationInfo data);
    }

    private OnItemSelectListener itemSelectListener;

    public void setOnItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }
}
