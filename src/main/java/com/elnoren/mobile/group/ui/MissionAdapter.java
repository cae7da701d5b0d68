/*
 * Feeds an expandable list from a list of MissionListData entries. Each entry gives one header
 * row, its MissionGroup's name, and one child row per Attachment in its mission list, showing the
 * title of the attachment's chat course. Both row kinds are bare TextViews, reused when the list
 * offers a TextView back. Ids are plain positions, and hasStableIds reports false to match.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.fanya.MissionListData;

import java.util.List;

/**
 * A group's missions (GroupMissionFragment): one row per mission group with its name, under it one row per mission
 * with its title. status is the page's mission status (0 not started, 1 going on, 2 ended); rows look the same on
 * every page. Taps and long presses reach the fragment through the list's own listeners.
 */
public class MissionAdapter extends BaseExpandableListAdapter {

    /** What the fragment does with a mission the user acts on. */
    public interface Listener {
        void onAttachmentClick(Attachment attachment);

        void onAttachmentDeleteRequest(int groupPosition, int childPosition, Attachment attachment);

        void onAttachmentToggleRequest(Attachment attachment);

        void onGroupAttachmentEdit(MissionGroup missionGroup, Attachment attachment);

        void onAttachmentDismissed(Attachment attachment);

        boolean onAttachmentLongPress(Attachment attachment);

        void onAttachmentSlideAction(int groupPosition, int childPosition, Attachment attachment);
    }

    /**
     * Kept as given, not copied, so changes the caller makes show up only after
     * notifyDataSetChanged.
     */
    private final List<MissionListData> groups;
    private final Context context;
    private Listener listener;

    public MissionAdapter(List<MissionListData> groups, Context context, int status) {
        this.groups = groups;
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with a null mission list counts as having no children, so getChild is never
        // asked for that group.
        List<Attachment> missions = groups.get(groupPosition).getMissionList();
        return missions == null ? 0 : missions.size();
    }

    @Override
    public MissionGroup getGroup(int groupPosition) {
        return groups.get(groupPosition).getMissionGroup();
    }

    @Override
    public Attachment getChild(int groupPosition, int childPosition) {
        // Assumes a non-null list; this holds because getChildrenCount reports 0 children when the
        // list is null.
        return groups.get(groupPosition).getMissionList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, so ids change when groups are inserted or removed.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; anything else is replaced by a new
        // one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(getGroup(groupPosition).getName());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        AttChatCourse course = getChild(groupPosition, childPosition).getAtt_chat_course();
        // A mission without a chat course shows an empty row rather than failing.
        view.setText(course == null ? null : course.getTitle());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child taps reach the list's child click listener.
        return true;
    }
}
