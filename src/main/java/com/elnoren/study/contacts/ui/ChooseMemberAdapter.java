/*
 * Renders a removable list of chosen members, each a person, a department or a group, in rows
 * built from item_choose_member. getView inflates or recycles a row, caches its child views in a
 * ViewHolder, then picks one of three bind methods from the member's type ordinal and wires the
 * delete button to the listener set through setOnMemberDeleteListener. Each bind method sets the
 * visibility of the views it depends on, because a recycled row may still show the layout of a
 * different member type.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.study.contacts.ChooseMember;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ChooseMemberAdapter extends ArrayAdapter<ChooseMember> {

    private Context context;
    private LayoutInflater inflater;
    private OnMemberDeleteListener listener;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();

    public ChooseMemberAdapter(Context context, List<ChooseMember> members) {
        super(context, R.layout.item_choose_member, members);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Holder pattern: findViewById runs only when a new row is inflated, and recycled rows get the
     * holder back from the view tag. A member type that matches none of the three ordinals is not
     * bound, so the row keeps whatever the recycled view last showed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_choose_member, parent, false);
            holder = new ViewHolder();
            holder.avatarLayout = (RelativeLayout) view.findViewById(R.id.rlAvatar);
            holder.avatarView = (CircleImageView) view.findViewById(R.id.ivAvatar);
            holder.groupAvatarView = (GroupAvatar) view.findViewById(R.id.ivGroupAvatar);
            holder.emailIcon = (ImageView) view.findViewById(R.id.ivEmail);
            holder.phoneIcon = (ImageView) view.findViewById(R.id.ivPhone);
            holder.nameView = (TextView) view.findViewById(R.id.tvName);
            holder.tagView = (TextView) view.findViewById(R.id.tvTag);
            holder.deleteView = (TextView) view.findViewById(R.id.tvDelete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ChooseMember item = getItem(position);
        if (item.getMemberType() == ChooseMember.MEMBER_TYPE.PERSONAL.ordinal()) {
            bindPersonal(holder, item);
        } else if (item.getMemberType() == ChooseMember.MEMBER_TYPE.DEPARTMENT.ordinal()) {
            bindDepartment(holder, item);
        } else if (item.getMemberType() == ChooseMember.MEMBER_TYPE.GROUP.ordinal()) {
            bindGroup(holder, item);
        }
        // A new listener is attached on every bind and captures the final item, so a recycled row
        // reports the member it shows now rather than the one it was first built for.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                listener.onMemberDelete(item);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return view;
    }

    private void bindPersonal(ViewHolder holder, ChooseMember item) {
        ContactPersonInfo info = item.getPersonal();

        holder.avatarLayout.setVisibility(View.VISIBLE);
        holder.groupAvatarView.setVisibility(View.GONE);
        holder.tagView.setVisibility(View.GONE);

        // Type 2 shows a phone icon and the phone number in place of the name, and type 3 an email
        // icon and the email address. Any other type loads the picture into the circular avatar,
        // falling back to the default head portrait, and shows the name.
        if (info.getType() == 2) {
            holder.avatarView.setVisibility(View.GONE);
            holder.emailIcon.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.VISIBLE);
            holder.nameView.setText(info.getPhone());
        } else if (info.getType() == 3) {
            holder.avatarView.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.GONE);
            holder.emailIcon.setVisibility(View.VISIBLE);
            holder.nameView.setText(info.getEmail());
        } else {
            holder.emailIcon.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.GONE);
            ActivityUtils.loadImage(context, info.getPic(), holder.avatarView, R.drawable.icon_user_head_portrait);
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.nameView.setText(info.getName());
        }
    }

    /**
     * Departments have no picture, so the whole avatar area is hidden and the name is followed by
     * the department tag in tagView.
     */
    private void bindDepartment(ViewHolder holder, ChooseMember item) {
        holder.avatarLayout.setVisibility(View.GONE);
        holder.groupAvatarView.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.GONE);
        holder.phoneIcon.setVisibility(View.GONE);
        holder.emailIcon.setVisibility(View.GONE);

        holder.nameView.setText(item.getDepartment().getName());
        holder.tagView.setText("（部门）");
        holder.tagView.setVisibility(View.VISIBLE);
    }

    private void bindGroup(ViewHolder holder, ChooseMember item) {
        Group group = item.getGroup();
        holder.avatarLayout.setVisibility(View.VISIBLE);
        holder.avatarView.setVisibility(View.GONE);
        holder.phoneIcon.setVisibility(View.GONE);
        holder.emailIcon.setVisibility(View.GONE);

        // A group with a logo shows the logo's small image; without one, the GroupAvatar is built
        // from the group's photo list.
        if (group.getLogo_img() != null) {
            holder.groupAvatarView.setImage(group.getLogo_img().getLitimg());
        } else {
            holder.groupAvatarView.setImage(group.getPhotoList());
        }
        holder.groupAvatarView.setVisibility(View.VISIBLE);

        holder.nameView.setText(group.getName());
        holder.tagView.setText("（小组）");
        holder.tagView.setVisibility(View.VISIBLE);
    }

    /**
     * Cache of a row's child views, stored as the row's tag so each recycled row looks them up
     * only once.
     */
    static class ViewHolder {
        RelativeLayout avatarLayout;
        CircleImageView avatarView;
        GroupAvatar groupAvatarView;
        ImageView emailIcon;
        ImageView phoneIcon;
        TextView nameView;
        TextView tagView;
        TextView deleteView;
    }

    public void setOnMemberDeleteListener(OnMemberDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the member whose delete button was tapped; the adapter itself removes nothing from
     * its list.
     */
    public interface OnMemberDeleteListener {
        void onMemberDelete(ChooseMember member);
    }
}
