/*
 * Adapts a list of StudentMission items to AdapterView rows, each showing a name, an optional
 * content line, a picture loaded from its URL and a formatted start time. getView reuses a
 * passed-in row when there is one, keeping that row's views in a ViewHolder stored as its tag. It
 * then rebinds every field from the mission at that position.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;

import java.util.List;

public class StudentMissionAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied. getCount and getView read it live, so changes need
     * notifyDataSetChanged to show.
     */
    private List<StudentMission> missions;
    private Context context;

    public StudentMissionAdapter(List<StudentMission> missions, Context context) {
        this.missions = missions;
        this.context = context;
    }

    @Override
    public int getCount() {
        return missions.size();
    }

    @Override
    public Object getItem(int position) {
        return missions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.student_mission_item, null);
            // Views are looked up once per inflated row and cached in the tag, so reused rows skip
            // findViewById.
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        StudentMission mission = missions.get(position);
        String name = mission.getNameOne();
        String content = mission.getNameTwo();

        vh.nameText.setText(name);
        vh.contentText.setText(content);
        // Content is hidden when empty and shown otherwise, so a recycled row does not keep GONE
        // when its new mission has content.
        if (StringUtils.isEmpty(content)) {
            vh.contentText.setVisibility(View.GONE);
        } else {
            vh.contentText.setVisibility(View.VISIBLE);
        }
        // The picture is loaded from the mission's URL on every bind, reused rows included.
        ActivityUtils.loadImage(context, mission.getPicUrl(), vh.picImage);

        String time = DateUtils.getDateTime(mission.getStartTime());
        vh.timeText.setText(time);

        return convertView;
    }

    /**
     * Holds the four row views, found once by id in the constructor.
     */
    public static class ViewHolder {
        public TextView contentText;
        public TextView nameText;
        public ImageView picImage;
        public TextView timeText;

        public ViewHolder(View view) {
            contentText = (TextView) view.findViewById(R.id.tv_mission_content);
            nameText = (TextView) view.findViewById(R.id.tv_mission_name);
            picImage = (ImageView) view.findViewById(R.id.iv_mission);
            timeText = (TextView) view.findViewById(R.id.mission_time);
        }
    }
}
