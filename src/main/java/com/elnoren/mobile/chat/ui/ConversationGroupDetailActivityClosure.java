package com.elnoren.mobile.chat.ui;

import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * Routes member-action callbacks back into the group detail activity.
 */
class ConversationGroupDetailActivityClosure implements MemberActionHelper.MemberActionListener {
    final ConversationGroupDetailActivity outer;

    ConversationGroupDetailActivityClosure(ConversationGroupDetailActivity conversationGroupDetailActivity) {
        outer = conversationGroupDetailActivity;
    }

    @Override
    public void onMemberSelected(ContactPersonInfo member) {
        // The loading indicator is hidden even when no member was selected.
        outer.memberListView.hideLoading();
        if (member == null) {
            return;
        }
        ConversationGroupDetailActivity.access$7500(outer, member);
    }

    @Override
    public void onSetManager(ContactPersonInfo member) {
        // true grants manager status to the member's uid; onCancelManager passes false to revoke
        // it.
        ConversationGroupDetailActivity.access$10300(outer, member.getUid(), true);
    }

    @Override
    public void onCancelManager(ContactPersonInfo member) {
        ConversationGroupDetailActivity.access$10300(outer, member.getUid(), false);
    }
}
