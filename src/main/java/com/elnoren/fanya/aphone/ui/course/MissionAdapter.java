/*
 * Binds a list of StudentMissionData into an ExpandableListView: each group row shows the name of
 * its group head in the platform's expandable one-line row, and each child row shows one
 * StudentMission with its names, picture and start time in student_mission_item. Child rows reuse
 * StudentMissionAdapter's ViewHolder, kept on the row's tag, and forward taps to the
 * MissionClickListener.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.fanya.common.model.StudentMissionData;
import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;

import java.util.List;

/**
 * The student's missions of a course, grouped: one group row per {@link StudentMissionData}, one child
 * row per mission. A tap on a mission goes to the {@link MissionClickListener}.
 */
public class MissionAdapter extends BaseExpandableListAdapter {

    public interface MissionClickListener {
        void onMissionClick(StudentMission mission);
    }

    /**
     * Kept as given, not copied; null means no groups.
     */
    private List<StudentMissionData> groups;
    private Context context;
    private MissionClickListener clickListener;

    public MissionAdapter(List<StudentMissionData> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    public void setClickListener(MissionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getGroupCount() {
        // A null group list counts as no groups.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose child list is null counts as having no children, so getChild is never
        // asked for one of them.
        List<StudentMission> children = groups.get(groupPosition).getChildList();
        return children == null ? 0 : children.size();
    }

    @Override
    public StudentMissionData getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public StudentMission getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which hasStableIds reports as not stable.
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
        if (convertView == null) {
            // Only inflated when nothing is recycled; a reused row's text1 is overwritten.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        StudentMissionData data = getGroup(groupPosition);
        ((TextView) convertView.findViewById(android.R.id.text1))
                .setText(data.getGroup() == null ? "" : data.getGroup().getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        StudentMissionAdapter.ViewHolder vh;
        // The holder is built once per inflated row and stored as its tag, so a recycled child row
        // gets its views back from the tag without a lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.student_mission_item, parent, false);
            vh = new StudentMissionAdapter.ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (StudentMissionAdapter.ViewHolder) convertView.getTag();
        }
        final StudentMission mission = getChild(groupPosition, childPosition);
        String content = mission.getNameTwo();
        vh.nameText.setText(mission.getNameOne());
        vh.contentText.setText(content);
        // The second name line is hidden when empty, so a row without it leaves no gap.
        vh.contentText.setVisibility(StringUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        // Called on every bind, recycled rows included, with this mission's picture URL.
        ActivityUtils.loadImage(context, mission.getPicUrl(), vh.picImage);
        vh.timeText.setText(DateUtils.getDateTime(mission.getStartTime()));
        // The whole row takes the tap; the listener is replaced on each bind so it reports this
        // row's mission, and a null listener drops the tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onMissionClick(mission);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the ExpandableListView treat every child row as selectable and
        // clickable.
        return true;
    }
}
