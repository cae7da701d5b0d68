/*
 * Variant of ConversationGroupHeader that reuses the parent's fields and view binding but inflates
 * its own layout, view_conversation_new_info_header. After each setGroupData it hides the name,
 * avatar, member, silent, no-disturb, clear-record, action-history and instructions sections. The
 * result is a reduced header.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.hyphenate.chat.EMGroup;

public class ConversationNewInfoHeader extends ConversationGroupHeader{
    public ConversationNewInfoHeader(Context context) {
        super(context);
    }

    public ConversationNewInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationNewInfoHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fills the same inherited fields the parent's setup uses (context, both managers,
     * contentView, currentUid), but with this class's layout. The managers are assigned before
     * bindViews runs.
     */
    @Override
    protected void init(Context context) {
        this.context = context;
        chatGroupManager = ConversationManager.getInstance(this.context);
        contactManager = ContactPersonInfoDao.getInstance(this.context);
        contentView = LayoutInflater.from(context).inflate(R.layout.view_conversation_new_info_header, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(contentView, params);
        bindViews(contentView);
        // This listener removes itself on the first layout pass and does nothing else, so it runs
        // once with no effect.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ConversationNewInfoHeader.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
    }

    @Override
    public void setGroupData(EMGroup group) {
        // The parent binds the data first, so the hiding below runs last and overrides any
        // visibility the parent set on these sections.
        super.setGroupData(group);
        groupNameLayout.setVisibility(GONE);
        avatarLayout.setVisibility(GONE);
        groupMemberLayout.setVisibility(GONE);
        silentLayout.setVisibility(GONE);
        noDisturbingLayout.setVisibility(GONE);
        clearRecordContainer.setVisibility(GONE);
        actionHistoryContainer.setVisibility(GONE);
        instructionsText.setVisibility(GONE);
    }
}
