/*
 * Builds one list row per GroupMember, reusing recycled rows, and forwards each row's taps to the
 * MemberItemListener given through setMemberItemListener. getView sets every row's state in full:
 * the shared name, then either the summary-row extras or the per-member actions, each shown or
 * hidden from the current GroupAuth flags. Rows are redrawn when setGroupAuth swaps the
 * permissions, so a later permission fetch changes which actions appear. A null GroupAuth hides
 * every action it gates, while add-friend depends only on the row being someone else.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.gartetor.util.StringUtils;

import java.util.List;

/**
 * The group profile's member rows (GroupProfileFragment): the summary row (memberType 2: member and topic counts,
 * the rank link where the group shows one) and one row per member with the actions the viewer's GroupAuth allows
 * on others: make or unmake manager (addManager), remove (delMem), add as friend.
 */
public class GroupMemberAdapter extends ArrayAdapter<GroupMember> {

    /** What a row's actions ask of the profile. */
    public interface MemberItemListener {
        /**
         * Sent from a member row's remove action, which is shown only when delMem is 1.
         */
        void onDeleteMember(GroupMember member);

        void onAddFriend(GroupMember member);

        void onValidateFriend(GroupMember member);

        void onSetManager(GroupMember member);

        void onCancelManager(GroupMember member);

        com.elnoren.mobile.resource.flower.UserFlower getUserFlower(GroupMember member);

        void onRankClick();
    }

    /**
     * Null until the caller passes one; while null, the rank, manager and delete actions all stay
     * hidden.
     */
    private GroupAuth groupAuth;
    private MemberItemListener listener;
    private ContactInfoLoader contactInfoLoader;

    /**
     * The listener and contact loader start null and are set afterwards through their setters.
     */
    public GroupMemberAdapter(Context context, List<GroupMember> members, GroupAuth groupAuth) {
        super(context, R.layout.item_group_profile_member, members);
        this.groupAuth = groupAuth;
    }

    /**
     * notifyDataSetChanged makes every visible row run getView again, so action visibility follows
     * the new flags.
     */
    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
        notifyDataSetChanged();
    }

    public void setMemberItemListener(MemberItemListener listener) {
        this.listener = listener;
    }

    public void setContactInfoLoader(ContactInfoLoader contactInfoLoader) {
        this.contactInfoLoader = contactInfoLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the previous member's visibility and click handlers, which is why
        // every view below is set again on every call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_group_profile_member, parent, false);
        final GroupMember member = getItem(position);
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        TextView topicCountView = (TextView) view.findViewById(R.id.tvTopicCount);
        TextView rankView = (TextView) view.findViewById(R.id.tvRank);
        TextView managerView = (TextView) view.findViewById(R.id.tvSetManager);
        TextView deleteView = (TextView) view.findViewById(R.id.tvDelete);
        TextView addFriendView = (TextView) view.findViewById(R.id.tvAddFriend);
        // Falls back to the nick when StringUtils reports the name empty.
        String name = StringUtils.isEmpty(member.getName()) ? member.getNick() : member.getName();
        nameView.setText(name);
        // A memberType of 2 marks the summary row rather than a real member.
        boolean summary = member.getMemberType() == 2;
        topicCountView.setVisibility(summary ? View.VISIBLE : View.GONE);
        topicCountView.setText(member.getTopicCount());
        // The rank link needs all three conditions: a summary row, a GroupAuth, and showRank equal
        // to 1. With showRank 0 it stays GONE.
        rankView.setVisibility(summary && groupAuth != null && groupAuth.getShowRank() == 1 ? View.VISIBLE : View.GONE);
        // The handler is attached even while the link is hidden, and it calls the listener, so a
        // listener must be set before a visible rank link is tapped.
        rankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRankClick();
            }
        });
        // Own row and the summary row both yield false, so a viewer never gets manager, delete or
        // add-friend actions on themselves. Uids are compared with StringUtils.isEqual.
        boolean other = !summary && !StringUtils.isEqual(member.getUid(),
                AccountManager.getInstance().getCurrentAccount().getUid());
        // Only viewers whose GroupAuth has addManager 1 see the manager toggle on other members.
        managerView.setVisibility(other && groupAuth != null && groupAuth.getAddManager() == 1 ? View.VISIBLE : View.GONE);
        // The label follows the member's current flag: manager 1 shows the unmake text, any other
        // value shows the make text.
        managerView.setText(member.getManager() == 1 ? R.string.topiclist_code_notasadmin : R.string.topiclist_code_asadmin);
        managerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at tap time from the bound member, so the same button either
                // removes or grants the manager role.
                if (member.getManager() == 1) {
                    listener.onCancelManager(member);
                } else {
                    listener.onSetManager(member);
                }
            }
        });
        // Removal needs delMem 1 in the viewer's GroupAuth.
        deleteView.setVisibility(other && groupAuth != null && groupAuth.getDelMem() == 1 ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteMember(member);
            }
        });
        // Add-friend is shown for every other member whatever the GroupAuth holds.
        addFriendView.setVisibility(other ? View.VISIBLE : View.GONE);
        addFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddFriend(member);
            }
        });
        return view;
    }
}
