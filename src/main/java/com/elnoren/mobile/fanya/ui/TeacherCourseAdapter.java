/*
 * Fills an expandable list of course entries. Each top-level row takes one of three forms, chosen
 * by the item's type code: a class row, a collapsible mission group, or a standalone mission, and
 * every child row is drawn as a mission. Rows reuse holders stored in the view tag, so each bind
 * must set again every field it touches. Clicks go to an ItemActionListener, CourseAuthority
 * decides which class controls show, and one StateProvider status drives every type 15 mission
 * row. setAuthority refreshes the list at once; the listener and the state provider are read only
 * when a row is bound or clicked.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.gartetor.util.ActivityUtils;
import com.gartetor.widget.SlideView;

import java.util.List;

/**
 * List适配器
 */
public class TeacherCourseAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the caller's list by reference; changes the caller makes show after
     * notifyDataSetChanged.
     */
    private List<CourseItem> items;
    private Context context;

    /**
     * Gets every row action; only the chat and discuss clicks skip it when it is null.
     */
    private ItemActionListener listener;
    /**
     * Must be set before any mission row is bound, because bindMission and bindMissionActions call
     * it without a null check.
     */
    private StateProvider stateProvider;
    /**
     * Null means there are no permission data: class rows then show the statistic icon and the
     * edit and delete options.
     */
    private CourseAuthority authority;

    public TeacherCourseAdapter(Context context, List<CourseItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null sub-list counts as no children.
        CourseItem item = items.get(groupPosition);
        return item.getSubList() == null ? 0 : item.getSubList().size();
    }

    public CourseItem getGroupItem(int groupPosition) {
        return items.get(groupPosition);
    }

    public CourseItem getChildItem(int groupPosition, int childPosition) {
        // Needs a non-null sub-list; the list asks only for indices below getChildrenCount, which
        // is 0 when the sub-list is null.
        return items.get(groupPosition).getSubList().get(childPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // Every child is bound as a mission. The constant 1 is what the move, delete and clone
        // callbacks get as position, while group-level missions pass 0, so the row index itself is
        // never passed.
        CourseItem item = getChildItem(groupPosition, childPosition);
        item.getMission();
        convertView = bindMissionView(convertView, item, 1);
        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The type picks both the layout and the holder class. The list passes back only a
        // convertView of the same type, so the tag casts below match.
        int type = getGroupType(groupPosition);
        CourseItem item = getGroupItem(groupPosition);
        if (type == GroupItemType.CLAZZ.ordinal()) {
            ClazzViewHolder holder;
            if (convertView == null) {
                // The root of this layout is cast straight to SlideView, so the layout must keep a
                // SlideView at its root.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_course_clazz, null);
                holder = new ClazzViewHolder();
                holder.slideView = (SlideView) convertView;
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.memberCountText = (TextView) convertView.findViewById(R.id.tv_member_count);
                holder.editText = (TextView) convertView.findViewById(R.id.tv_option);
                holder.deleteText = (TextView) convertView.findViewById(R.id.tv_option2);
                holder.inviteCodeText = (TextView) convertView.findViewById(R.id.invite_code);
                holder.chatIcon = (ImageView) convertView.findViewById(R.id.iv_chat);
                holder.discussIcon = (ImageView) convertView.findViewById(R.id.iv_discuss);
                holder.statisticIcon = (ImageView) convertView.findViewById(R.id.iv_statistic);
                convertView.setTag(holder);
            } else {
                holder = (ClazzViewHolder) convertView.getTag();
            }
            bindClazz(item, holder, groupPosition);
        } else if (type == GroupItemType.MISSION_GROUP.ordinal()) {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mission_item_group, null);
                holder = new GroupViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_group);
                holder.arrowText = (TextView) convertView.findViewById(R.id.tv_right_arrow);
                holder.container = convertView.findViewById(R.id.item_container);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            bindMissionGroup(item.getMissionGroup(), holder, isExpanded, groupPosition);
        } else if (type == GroupItemType.MISSION.ordinal()) {
            item.getMission();
            convertView = bindMissionView(convertView, item, 0);
        }
        return convertView;
    }

    private void bindMissionGroup(MissionGroup group, GroupViewHolder holder, boolean isExpanded, int position) {
        holder.titleText.setText(group.getName());
        holder.arrowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_open, 0, 0, 0);

        // Expanded groups show mission_group_close and collapsed ones show mission_group_open.
        if (isExpanded) {
            holder.arrowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_close, 0, 0, 0);
        } else {

            holder.arrowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_group_open, 0, 0, 0);
        }
    }

    private void bindClazz(CourseItem item, ClazzViewHolder holder, int position) {
        final Clazz clazz = item.getClazz();
        holder.nameText.setText(clazz.name);
        // The label string is followed directly by the count, so a class of 35 shows the tag text
        // and then 35.
        holder.memberCountText.setText(context.getString(R.string.course_teacher_tag_student) + clazz.studentcount);

        // Both are made visible again on every bind, because a recycled view may come from an
        // earlier row.
        holder.memberCountText.setVisibility(View.VISIBLE);
        holder.inviteCodeText.setVisibility(View.VISIBLE);

        if (authority != null) {
            if (authority.getDiscuss() == 1) {
                holder.discussIcon.setVisibility(View.GONE);
            } else {
                holder.discussIcon.setVisibility(View.GONE);
            }
        } else {
            holder.discussIcon.setVisibility(View.GONE);
        }

        if (clazz.chatid.isEmpty()) {
            holder.chatIcon.setVisibility(View.GONE);
        } else {
            holder.chatIcon.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind, so a recycled view reports the clazz of the row it
        // now shows.
        holder.chatIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChatClick(clazz);
                }

            }
        });
        holder.discussIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the group position captured when the row was bound.
                    listener.onDiscussClick(clazz, position);
                }

            }
        });
        holder.statisticIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                listener.onStatisticClick(clazz);
            }
        });

        // The statistic icon shows when authority is null or its statistics value is 1; any other
        // value hides it.
        if (authority != null) {
            if (authority.getStatistics() == 1) {
                holder.statisticIcon.setVisibility(View.VISIBLE);
            } else {
                holder.statisticIcon.setVisibility(View.GONE);
            }
        } else {
            holder.statisticIcon.setVisibility(View.VISIBLE);
        }

        bindClazzOptions(item, holder);
    }

    /**
     * Binds the edit and delete options, which pass the whole CourseItem to the listener rather
     * than a position.
     */
    private void bindClazzOptions(CourseItem item, ClazzViewHolder holder) {
        holder.editText.setText(context.getString(R.string.course_teacher_student_edit));
        holder.editText.setBackgroundResource(R.color.common_edit);
        holder.editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onEditClick(item);
            }
        });

        holder.deleteText.setText(context.getString(R.string.course_teacher_student_delete));
        holder.deleteText.setBackgroundResource(R.color.common_delete);
        holder.deleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onDeleteClick(item);
            }
        });

        // Only a courseset value of 0 hides both options; a null authority or any other value
        // shows them.
        if (authority != null && authority.getCourseset() == 0) {
            holder.deleteText.setVisibility(View.GONE);
            holder.editText.setVisibility(View.GONE);
        } else {
            holder.editText.setVisibility(View.VISIBLE);
            holder.deleteText.setVisibility(View.VISIBLE);
        }
        // Called on every bind, so each recycled class row starts from the same SlideView state.
        holder.slideView.reset();

    }

    private View bindMissionView(View view, final CourseItem item, final int position) {

        MissionViewHolder holder;
        // Reusing the holder depends on the list passing back only a view that was built here.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.course_mission_item, null);

            holder = new MissionViewHolder();
            view.setTag(holder);
            holder.itemView = view;
            holder.contentText = (TextView) view.findViewById(R.id.tv_mission_content);
            holder.nameText = (TextView) view.findViewById(R.id.tv_mission_name);
            holder.timeText = (TextView) view.findViewById(R.id.tv_mission_time);
            holder.icon = (ImageView) view.findViewById(R.id.iv_mission);
            holder.statusText = (TextView) view.findViewById(R.id.iv_status);
            holder.transferText = (TextView) view.findViewById(R.id.tv_tranfer);
            holder.deleteText = (TextView) view.findViewById(R.id.tv_delete);
            holder.moveText = (TextView) view.findViewById(R.id.tv_move);
            holder.cloneText = (TextView) view.findViewById(R.id.tv_clone);
            view.setTag(holder);
        } else {
            holder = (MissionViewHolder) view.getTag();
        }
        bindMission(item, holder, position);
        return view;
    }

    /**
     * Only type 15 attachments fill the name, icon and status. For any other type, the status label
     * is hidden and the other text views keep whatever the recycled view last showed.
     */
    private void bindMission(final CourseItem item, MissionViewHolder holder, int position) {
        // The transfer label is hidden on every mission row.
        holder.transferText.setVisibility(View.GONE);
        Attachment mission = item.getMission();
        int type = mission.getAttachmentType();
        if (type == 15) {
            AttChatCourse att_chat_course = mission.getAtt_chat_course();
            holder.nameText.setText(att_chat_course.getTypeTitle());
            ActivityUtils.loadImage(context, att_chat_course.getLogo(), holder.icon);
            // One status from the provider applies to every type 15 row, not to each item. Status
            // 0 shows only the "开始" label; 1 shows the title with "结束"; 2 shows the title and the
            // time range with no label; 3 goes through that same branch and then hides the title
            // and time, so all three end up hidden.
            int status = stateProvider.getStatus();
            if (status == 0) {
                holder.statusText.setText("开始");
                holder.statusText.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
            } else if (status == 1) {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(att_chat_course.getTjTitle());
                holder.timeText.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText("结束");
            } else {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(att_chat_course.getTjTitle());
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(att_chat_course.getStartends());
                holder.statusText.setVisibility(View.GONE);
                // Status 3 first sets the title and time in the branch above, then hides them
                // here.
                if (status == 3) {
                    holder.contentText.setVisibility(View.GONE);
                    holder.timeText.setVisibility(View.GONE);
                }
            }
            // The status label is clickable only on type 15 rows; the other branch clears the
            // listener, so a recycled row does not keep an old one.
            holder.statusText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onStatusClick(item);
                }
            });
        } else {
            holder.statusText.setVisibility(View.GONE);
            holder.statusText.setOnClickListener(null);
        }

        bindMissionActions(item, holder, position);

    }

    private void bindMissionActions(final CourseItem item, MissionViewHolder holder, final int position) {
        stateProvider.getStatus();

        holder.moveText.setText(context.getResources().getString(R.string.common_move));
        // The position in these callbacks is the 0 or 1 passed in by the caller, not the row
        // index.
        holder.moveText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                listener.onMoveClick(item, position);
            }
        });

        holder.deleteText.setText(context.getResources().getString(R.string.common_delete));
        holder.deleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                listener.onMissionDeleteClick(item, position);
            }
        });

        holder.cloneText.setText(context.getResources().getString(R.string.mission_clone));
        holder.cloneText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                listener.onCloneClick(item, position);
            }
        });

        // Only a SlideView root is reset; any other root is left unchanged.
        if (holder.itemView instanceof SlideView) {
            ((SlideView) holder.itemView).reset();
        }

    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, and hasStableIds returns false, so the list does not hold on to
        // them when the data change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, because only the child position is used.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The ordinals serve as the group view types, which must lie between 0 and getGroupTypeCount
     * minus 1; adding a constant raises the count with it.
     */
    public enum GroupItemType {
        CLAZZ, MISSION_GROUP, MISSION,
    }

    @Override
    public int getGroupTypeCount() {
        return GroupItemType.values().length;
    }

    /**
     * Maps type code 0 to CLAZZ, 1 to MISSION_GROUP and 2 to MISSION.
     */
    @Override
    public int getGroupType(int groupPosition) {
        CourseItem item = getGroupItem(groupPosition);
        if (item.getType() == 0) {
            return GroupItemType.CLAZZ.ordinal();
        } else if (item.getType() == 1) {
            return GroupItemType.MISSION_GROUP.ordinal();
        } else if (item.getType() == 2) {
            return GroupItemType.MISSION.ordinal();
        }
        // Other codes fall back to the base default of 0, the CLAZZ ordinal, so they are drawn as
        // class rows and bound through getClazz.
        return super.getGroupType(groupPosition);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public StateProvider getStateProvider() {
        return stateProvider;
    }

    public void setStateProvider(StateProvider stateProvider) {
        this.stateProvider = stateProvider;
    }

    public void setAuthority(CourseAuthority authority) {
        // Refreshes the list so rows already on screen take up the new permissions at once.
        this.authority = authority;
        this.notifyDataSetChanged();
    }

    /**
     * Caches the class row's views; slideView is the row's root view itself.
     */
    static class ClazzViewHolder {
        SlideView slideView;
        TextView nameText;
        TextView memberCountText;
        TextView editText;
        TextView deleteText;
        TextView inviteCodeText;
        ImageView chatIcon;
        ImageView discussIcon;
        ImageView statisticIcon;
    }

    static class GroupViewHolder {
        TextView titleText;
        TextView arrowText;
        View container;
    }

    /**
     * itemView is kept so that bindMissionActions can reset it when it is a SlideView.
     */
    static class MissionViewHolder {
        View itemView;
        TextView contentText;
        TextView timeText;
        TextView nameText;
        ImageView icon;
        TextView statusText;
        TextView transferText;
        TextView deleteText;
        TextView moveText;
        TextView cloneText;

    }

    /**
     * The position arguments differ in meaning: discuss gets the group position, while move,
     * delete and clone get the 0 or 1 that the adapter passes.
     */
    public interface ItemActionListener {
        void onChatClick(Clazz clazz);

        void onDiscussClick(Clazz clazz, int groupPosition);

        void onStatisticClick(Clazz clazz);

        void onEditClick(CourseItem item);

        void onDeleteClick(CourseItem item);

        void onMoveClick(CourseItem item, int groupPosition);

        void onMissionDeleteClick(CourseItem item, int position);

        void onStatusClick(CourseItem item);

        void onCloneClick(CourseItem item, int groupPosition);
    }

    /**
     * Gives the one status read for all mission rows; in bindMission, 0 and 1 each have a layout
     * of their own, and any other value uses the time-range layout, with 3 hiding it as well.
     */
    public interface StateProvider {
        /**
         * 需要根据状态显示不同的内容
         */
        int getStatus();
    }

}
