/*
 * Footer for a group conversation's info screen: a quit button whose label depends on whether the
 * signed-in user owns the group, and a separate dismiss button shown only to non-owners whose auth
 * role is 1. The constructors inflate the layout and read the current user's uid once.
 * setGroupData then compares the group owner with that uid and wires both buttons to a
 * GroupInfoFooterListener, so clicks reach a caller only once one is registered through
 * setGroupInfoFooterListener. The member-more view and a load footer are exposed publicly; the
 * load footer starts hidden, with its spinner off and its text fixed to the end-of-list string.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.GroupExtInfo;
import com.elnoren.mobile.chat.util.ChatGroupCache;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ConversationInfoFooter extends RelativeLayout {
    /**
     * Callbacks for the two buttons; the footer performs no group operation itself and only passes
     * the group and the ownership flag along.
     */
    public interface GroupInfoFooterListener {
        void onGroupQuitClicked(EMGroup group, boolean isOwner);

        void onDismissClicked(EMGroup group);
    }

    public View memberMoreView;
    public View loadFooterView;
    public TextView loadingText;
    private Context context;
    private View rootView;
    private GroupInfoFooterListener listener;
    private Button quitGroupButton;        //退出群聊按钮
    private View dismissGroupLayout;
    private Button dismissGroupButton; //解散群聊按钮
    /**
     * Uid of the account active when the view was built; setGroupData compares the group owner
     * against it.
     */
    private String currentUid;
    private EMGroup group;

    public ConversationInfoFooter(Context context) {
        super(context);
        init(context);
    }

    public ConversationInfoFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConversationInfoFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors route here; getCurrentAccount() is dereferenced unchecked, so a
     * signed-in account is required to build this view.
     */
    private void init(Context context) {
        this.context = context;
        // Inflated with no parent and then added with explicit params, so the layout root always
        // gets match-parent width and wrap-content height.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_conversation_info_footer, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
        bindViews(rootView);
        currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
    }

    private void bindViews(View view) {
        quitGroupButton = (Button) view.findViewById(R.id.btnQuitGroup);
        // The quit button stays hidden until setGroupData receives a non-null group.
        quitGroupButton.setVisibility(View.GONE);
        dismissGroupLayout = view.findViewById(R.id.rlDismissGroup);
        dismissGroupButton = (Button) view.findViewById(R.id.btnDismissGroup);
        memberMoreView = view.findViewById(R.id.v_member_more);
        loadFooterView = view.findViewById(R.id.vLoadFooter);
        loadingText = (TextView) loadFooterView.findViewById(R.id.tv_loading);
        // The load footer serves only as a static end-of-list marker, so its spinner is hidden and
        // its text is set once here.
        loadFooterView.findViewById(R.id.head_progressBar).setVisibility(GONE);
        loadingText.setText(view.getContext().getString(R.string.list_end));
        loadFooterView.setVisibility(GONE);
    }

    /**
     * A null group is ignored and keeps the previous state; each non-null call replaces the click
     * listeners, so calling it again is allowed.
     */
    public void setGroupData(final EMGroup group) {
        if (group == null) {
            return;
        }
        this.group = group;
        // Example: owner "u1" and current uid "u1" give isOwner true and the dismiss label.
        // getOwner() is dereferenced, so a group without an owner would throw here.
        final boolean isOwner = this.group.getOwner().equals(currentUid);
        quitGroupButton.setVisibility(View.VISIBLE);
        if (isOwner) {
            quitGroupButton.setText(context.getString(R.string.pcenter_wechat_dismiss));
        } else {
            quitGroupButton.setText(context.getString(R.string.pcenter_wechat_quite));
        }
        quitGroupButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    // The listener is read at click time, so registering it after setGroupData
                    // still works.
                    listener.onGroupQuitClicked(group, isOwner);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Owners reach dismissal through the relabelled quit button; only non-owners with role 1
        // get the separate dismiss button. A missing auth returns early without touching it.
        if (!isOwner) {
            CurrentUserAuth auth = UserAuthManager.getInstance(getContext()).getCurrentAuth();
            if (auth == null)
                return;
            int authRole = auth.getRole();
            if (authRole == 1) {
                dismissGroupLayout.setVisibility(View.VISIBLE);
                dismissGroupButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (listener != null) {
                            listener.onDismissClicked(group);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }
    }

    /**
     * Reads only the cached ext info for the group's id and changes no view state; with no cached
     * entry the answer is false, otherwise it is isGroupType103(). The group must be non-null.
     */
    public boolean isConversationActive(EMGroup group) {
        GroupExtInfo groupExt = ChatGroupCache.getInstance().getGroupExtInfo(group.getGroupId());
        if (groupExt == null) {
            return false;
        }
        return groupExt.isGroupType103();
    }

    private void reset() {
    }


    public void setGroupInfoFooterListener(GroupInfoFooterListener listener) {
        this.listener = listener;
    }
}
