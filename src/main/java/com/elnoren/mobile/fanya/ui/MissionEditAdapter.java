/*
 * Flattens a list of mission groups into one sequence of list rows, where each group gives a
 * header row followed by its attachment rows. getCount and getItem both walk the same
 * group-then-children order to map a flat position back to a group header or an attachment.
 * getView, getItemViewType and b then branch on whether that item is a MissionGroup. Mission rows
 * read and report their checked state through a MissionCheckListener, so setListener must be
 * called before a chat-course row is bound. The display mode given at construction decides which
 * of a row's content and time lines are visible.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.fanya.MissionListData;
import com.gartetor.util.ActivityUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mobeta.android.dslv.a_2;

import java.util.List;

class MissionEditAdapter extends a_2 {

    /**
     * The ordinals serve as view type ids, so GROUP is 0 and MISSION is 1, and getViewTypeCount
     * returns 2 from this same enum; reordering the constants changes which recycled views the
     * list hands back for each type.
     */
    private enum ItemType {
        GROUP,
        MISSION
    }

    /**
     * Caches the six child views of a mission_edit_item row so rebinding skips repeated lookups;
     * it is stored as the row view's tag.
     */
    public static class MissionViewHolder {

        public TextView contentText;

        public TextView nameText;

        public TextView timeText;

        public RoundedImageView image;

        public ImageView sortIcon;

        public CheckBox checkBox;

        public MissionViewHolder(View itemView) {
            contentText = itemView.findViewById(R.id.tv_mission_content);
            nameText = itemView.findViewById(R.id.tv_mission_name);
            timeText = itemView.findViewById(R.id.tv_mission_time);
            image = itemView.findViewById(R.id.iv_mission);
            sortIcon = itemView.findViewById(R.id.iv_sort);
            checkBox = itemView.findViewById(R.id.cb_selector);
        }
    }

    /**
     * Holds the two text views of a mission_item_group header row and is kept as that row's tag.
     */
    class MissionGroupViewHolder {
        TextView groupName;
        TextView rightArrow;

        public MissionGroupViewHolder(View itemView) {
            groupName = (TextView) itemView.findViewById(R.id.tv_group);
            rightArrow = (TextView) itemView.findViewById(R.id.tv_right_arrow);
        }
    }

    /**
     * Owns the selection state. The adapter stores none itself: it asks isMissionChecked on each
     * bind and reports each user toggle through onMissionCheckChanged.
     */
    public interface MissionCheckListener {
        void onMissionCheckChanged(boolean isChecked, Attachment attachment);
        boolean isMissionChecked(Attachment attachment);
    }

    private Context context;
    private List<MissionListData> missions;
    private LayoutInflater inflater;
    private MissionCheckListener listener;
    /**
     * Picks a mission row's detail lines: 0 shows only the name, 1 adds the content line, 3 ends
     * with both lines hidden, and any other value shows both content and time.
     */
    private int displayMode;

    /**
     * Keeps the given list itself rather than a copy, so changes made to it are picked up by the
     * next getCount and getItem walk.
     */
    public MissionEditAdapter(Context context, List<MissionListData> missions, int displayMode) {
        this.context = context;
        this.missions = missions;
        this.inflater = LayoutInflater.from(context);
        this.displayMode = displayMode;
    }

    // Group headers return false; mission rows return true.
    @Override
    public boolean b(int position) {
        Object object = getItem(position);
        return !(object instanceof MissionGroup);
    }

    @Override
    public int getItemViewType(int position) {
        // A null from getItem for an out-of-range position is not a MissionGroup, so it falls to
        // MISSION.
        Object object = getItem(position);
        if (object instanceof MissionGroup) {
            return ItemType.GROUP.ordinal();
        } else {
            return ItemType.MISSION.ordinal();
        }
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getCount() {
        // Counts one header for each group plus that group's attachments, and a null attachment
        // list adds only the header. For example, groups with 2, null and 3 attachments give 3 + 1
        // + 4 = 8.
        int index = 0;
        for (int i=0; i<missions.size(); i++) {
            index++;
            List<Attachment> tasks = missions.get(i).getMissionList();
            if (tasks != null) {
                index += tasks.size();
            }
        }
        return index;
    }

    @Override
    public Object getItem(int position) {
        int index = 0;
        // Checks the header slot before moving into the group's attachments, and must stay in step
        // with getCount. With groups of 2 and 3, position 0 is the first header, 1 and 2 are its
        // attachments, 3 is the second header and 4 to 6 are its attachments. Position 7 or above
        // returns null.
        for (int i=0; i<missions.size(); i++) {
            if (index == position) {
                return missions.get(i).getMissionGroup();
            }
            index++;
            List<Attachment> tasks = missions.get(i).getMissionList();
            if (tasks != null) {
                for (int j=0; j<tasks.size(); j++) {
                    if (index == position) {
                        return tasks.get(j);
                    }
                    index++;
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The ids are just positions, so an id does not follow an item when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Branches on the item's class with the same test that getItemViewType uses, so a recycled
        // convertView of that type carries the holder class cast here.
        Object object = getItem(position);
        if (object instanceof MissionGroup)  {
            MissionGroupViewHolder holder;
            if (convertView == null) {
                // Inflating with a null parent ignores the layout parameters on the root element
                // of the row XML.
                convertView = inflater.inflate(R.layout.mission_item_group, null);
                holder = new MissionGroupViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MissionGroupViewHolder)convertView.getTag();
            }
            bindGroupItem(convertView, holder, (MissionGroup) object);
        } else {
            MissionViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mission_edit_item, null);
                holder = new MissionViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (MissionViewHolder) convertView.getTag();
            }
            bindMissionItem(convertView, holder, (Attachment) object);
        }
        return convertView;
    }

    private void bindMissionItem(View convertView, MissionViewHolder holder, final Attachment attachment) {
        // Only attachments of type 15 are bound; any other type gets a cleared row with no check
        // listener.
        if (attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
            AttChatCourse att_chat_course = attachment.getAtt_chat_course();
            holder.nameText.setText(att_chat_course.getTypeTitle());
            ActivityUtils.loadImage(context, att_chat_course.getLogo(), holder.image);
            holder.sortIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.home_menu_left));
            // Detaching the old listener before setChecked stops a recycled row from reporting its
            // previous attachment's state as a user toggle.
            holder.checkBox.setOnCheckedChangeListener(null);
            final boolean checked = listener.isMissionChecked(attachment);
            holder.checkBox.setChecked(checked);
            holder.checkBox.setEnabled(true);
            holder.checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The final attachment captured here ties each toggle to the item the row is
                    // bound to now; the listener is replaced on every rebind.
                    listener.onMissionCheckChanged(isChecked, attachment);
                }
            });
            if (displayMode == 0) {
                holder.contentText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
            } else if (displayMode == 1) {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(att_chat_course.getTjTitle());
                holder.timeText.setVisibility(View.GONE);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(att_chat_course.getTjTitle());
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(att_chat_course.getStartends());
                // Mode 3 first gets the full-detail setup and then hides both lines, so it looks
                // the same as mode 0.
                if (displayMode == 3) {
                    holder.contentText.setVisibility(View.GONE);
                    holder.timeText.setVisibility(View.GONE);
                }
            }
        } else {
            // Clearing the listener first keeps setChecked(false) from reporting a toggle. Only
            // the text, the image and the check state are reset on this path.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(false);
            holder.nameText.setText("");
            holder.contentText.setText("");
            holder.timeText.setText("");
            holder.image.setImageDrawable(null);
        }
    }

    private void bindGroupItem(View convertView, MissionGroupViewHolder holder, MissionGroup missionGroup) {
        holder.groupName.setText(missionGroup.getName());
    }

    /**
     * Must be set before getView binds a chat-course row, because that path calls the listener
     * directly.
     */
    public void setListener(MissionCheckListener listener) {
        this.listener = listener;
    }
}
