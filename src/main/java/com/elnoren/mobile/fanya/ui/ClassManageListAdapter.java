/*
 * Feeds a ListView from one flat sequence in which all groups come first and then all students. An
 * entry whose type is 1 becomes a section header row instead of a normal row. getItemViewType
 * picks one of four row kinds from the position alone, and getView inflates or reuses a matching
 * holder, then binds it. User actions on a row go out through OnMemberActionListener: opening or
 * deleting a group, checking a student, tapping an avatar, or tapping a student row. The same
 * listener also answers whether a student is checked and supplies the manage info that decides
 * whether the unassigned-students header shows a count.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.gartetor.util.ImageLoadUtil;
import com.gartetor.util.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class ClassManageListAdapter extends BaseAdapter {

    private static final int TYPE_GROUP = 0;        // 组
    private static final int TYPE_STUDENT = 1;      // 未分组的学生
    /**
     * Header row over the groups, labelled with the class group string.
     */
    private static final int TYPE_GROUP_TAG = 2;
    private static final int TYPE_NO_GROUP_TAG = 3; // 未分组标签

    private final LayoutInflater inflater;
    /**
     * Neither list is null after the constructor; a position below groups.size() indexes groups,
     * and any later position indexes students offset by groups.size().
     */
    private List<ClassManageGroup> groups;
    private List<ClassManageStudent> students;
    private OnMemberActionListener listener;
    private Context context;

    public ClassManageListAdapter(Context context, List<ClassManageGroup> groups, List<ClassManageStudent> students) {
        this.groups = groups;
        this.students = students;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        if (this.groups == null) {
            this.groups = new ArrayList<>();
        }

        if(this.students == null){
            this.students = new ArrayList<>();
        }

    }

    public void setListener(OnMemberActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // For example, 2 groups and 5 students give 7 rows.
        return groups.size() + students.size();
    }

    @Override
    public Object getItem(int position) {
        // With 2 groups, position 1 returns groups.get(1) and position 3 returns students.get(1).
        if (groups.size() > position) {
            return groups.get(position);
        }
        return students.get(position - groups.size());
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the lists change.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView recycles views per type index, so this must cover the four constants 0 to 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (groups.size() > position) {
            // A group entry with type 1 is a header, not a real group.
            if (groups.get(position).getType() == 1) {
                return TYPE_GROUP_TAG;
            }
            return TYPE_GROUP;
        }

        // A student entry with type 1 becomes the unassigned-students header.
        if(students.get(position - groups.size()).getType() == 1){
            return TYPE_NO_GROUP_TAG;
        }else {
            return TYPE_STUDENT;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;

        // ListView passes back a view of the same type for reuse. The tag check still guards the
        // cast, and if the tag is missing a holder is built over the given view without being
        // stored.
        if (getItemViewType(position) == TYPE_GROUP_TAG) {
            TagViewHolder tagHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_class_manager_group_sapar, parent, false);
                tagHolder = new TagViewHolder(convertView);
                convertView.setTag(tagHolder);
            } else if (convertView.getTag() != null
                    && convertView.getTag() instanceof TagViewHolder) {
                tagHolder = (TagViewHolder) convertView.getTag();
            } else {
                // This holder is not saved with setTag, so the next reuse of this view builds
                // another one.
                tagHolder = new TagViewHolder(convertView);
            }

            // The right-hand tag is hidden on both kinds of header.
            tagHolder.rightTagView.setVisibility(View.GONE);
            bindTag(tagHolder, context.getString(R.string.class_manager_class_group));

        } else if (getItemViewType(position) == TYPE_GROUP) {
            // Since groups come first, the position is the group index directly.
            ClassManageGroup group = groups.get(position);

            GroupManageViewHolder groupHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_class_manage_group, parent, false);
                groupHolder = new GroupManageViewHolder(convertView);
                convertView.setTag(groupHolder);
            } else if (convertView.getTag() != null
                    && convertView.getTag() instanceof GroupManageViewHolder) {
                groupHolder = (GroupManageViewHolder) convertView.getTag();
            } else {
                groupHolder = new GroupManageViewHolder(convertView);
            }

            bindGroup(groupHolder, group);

        } else if (getItemViewType(position) == TYPE_NO_GROUP_TAG) {
            TagViewHolder tagHolder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_class_manager_group_sapar, parent, false);
                tagHolder = new TagViewHolder(convertView);
                convertView.setTag(tagHolder);
            } else if (convertView.getTag() != null
                    && convertView.getTag() instanceof TagViewHolder) {
                tagHolder = (TagViewHolder) convertView.getTag();
            } else {
                tagHolder = new TagViewHolder(convertView);
            }

            tagHolder.rightTagView.setVisibility(View.GONE);
            final OnMemberActionListener actionListener = listener;
            ClassManageInfo classManageInfo = actionListener != null ? actionListener.getManageInfo() : null;

            // The count is shown only when manage info is available, and it is the student list
            // size minus one. For example, 6 entries in the list give a label ending in "(5)",
            // leaving out one entry, such as the header row held in the same list.
            if (classManageInfo != null) {
                bindTag(tagHolder, context.getString(R.string.class_manager_no_group_student) + "(" + (students.size() - 1) + ")");
            } else {
                bindTag(tagHolder, context.getString(R.string.class_manager_no_group_student));
            }

        } else if (getItemViewType(position) == TYPE_STUDENT) {
            ClassManageStudent student = students.get(position - groups.size());

            StudentViewHolder studentHolder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_class_manage_student, parent, false);
                studentHolder = new StudentViewHolder(convertView);
                convertView.setTag(studentHolder);
            } else if (convertView.getTag() != null
                    && convertView.getTag() instanceof StudentViewHolder) {
                studentHolder = (StudentViewHolder) convertView.getTag();
            } else {
                studentHolder = new StudentViewHolder(convertView);
            }

            bindStudent(studentHolder, student);
        }

        view = convertView;
        return view;
    }

    private void bindStudent(StudentViewHolder holder, final ClassManageStudent student) {
        if (holder == null || student == null) {
            return;
        }

        // The avatar image is loaded from the student's image value by ImageLoadUtil.
        ImageLoadUtil.loadImage(context, student.getImg(), holder.avatarView);

        holder.nameView.setText(student.getName());
        // The login-name line is hidden when the value is empty and shown again when it is not, so
        // a recycled row cannot keep an earlier student's value.
        if (StringUtil.isEmpty(student.getLoginName())) {
            holder.numView.setVisibility(View.GONE);
        } else {
            holder.numView.setText(student.getLoginName());
            holder.numView.setVisibility(View.VISIBLE);
        }

        // 隐藏积分
        holder.integralView.setVisibility(View.GONE);
        // Tapping the row container asks the listener to remove the student; it does not open the
        // student.
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onStudentRemove(student);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 显示角色标签
        if (student.getRole() == 3) {
            // Role 3 shows the tag label; any other role hides it.
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onStudentAvatarClick(student);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 多选
        holder.selectBox.setButtonDrawable(R.drawable.checkbox_group_member);
        // The checked state lives in the listener; the adapter keeps no selection of its own.
        boolean isChecked = listener.isStudentChecked(student);
        // Clearing the old callback first stops setChecked on a recycled row from reporting a
        // change for the student the row showed before.
        holder.selectBox.setOnCheckedChangeListener(null);
        holder.selectBox.setChecked(isChecked);
        holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every user toggle goes straight to the listener for this row's student.
                listener.onStudentChecked(student, isChecked);
            }
        });
    }

    private void bindGroup(final GroupManageViewHolder holder, final ClassManageGroup group) {
        if (holder == null || group == null) {
            return;
        }

        // The delete icon is always visible, and the count is hidden on group rows in this list.
        holder.deleteView.setVisibility(View.VISIBLE);
        holder.nameView.setText(group.getGroupName());
        holder.countView.setVisibility(View.GONE);

        // Swiping is off for every group row, so deleting goes through deleteView.
        holder.slideItem.setCanSlide(false);

        if (group.getGroupId() == 0) {
            holder.slideItem.setCanSlide(false);
        }


        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The slide item is closed before the click is passed to the listener.
                holder.slideItem.close(true);

                if (listener != null) {
                    listener.onGroupClick(group);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null){
                    // Deleting is left entirely to the listener; the adapter does not change its
                    // own lists.
                    listener.onGroupDelete(group);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    /**
     * Sets only the label; header rows carry no click handling.
     */
    private void bindTag(final TagViewHolder holder, String tagName) {
        if (holder == null) {
            return;
        }

        holder.nameView.setText(tagName);
    }

    /**
     * Holder stored in the group row's tag; the slide item is found under the rootView id.
     */
    class GroupManageViewHolder {

        public TextView nameView;
        public TextView countView;
        public View dividerView;
        public View containerView;
        public TextView editView;
        public TextView dismissView;
        public SwipeLeftDeleteItem slideItem;
        private View deleteView;

        public GroupManageViewHolder(View view) {
            editView = view.findViewById(R.id.tvEdit);
            dismissView = view.findViewById(R.id.tvDismiss);
            nameView = view.findViewById(R.id.tvGroupName);
            countView = view.findViewById(R.id.tvStudentCount);
            dividerView = view.findViewById(R.id.viewSp);
            containerView = view.findViewById(R.id.rlContainer);
            slideItem = view.findViewById(R.id.rootView);
            deleteView = view.findViewById(R.id.ivDelteGroup);

        }

    }

    /**
     * Holder stored in the student row's tag so that getView can reuse the looked-up views.
     */
    class StudentViewHolder {
        public RoundedImageView avatarView;
        public TextView nameView;
        public TextView numView;
        public TextView integralView;
        public View deliverView;
        public View containerView;
        public View rootView;

        public CheckBox selectBox;
        public TextView tagView;

        public StudentViewHolder(View view) {
            avatarView = view.findViewById(R.id.ivLogo);
            nameView = view.findViewById(R.id.tvName);
            numView = view.findViewById(R.id.tvNum);
            integralView = view.findViewById(R.id.tvIntegralNum);
            deliverView = view.findViewById(R.id.view_deliver);
            containerView = view.findViewById(R.id.rlContainer);

            rootView = view.findViewById(R.id.rootView);
            selectBox = view.findViewById(R.id.cb_selector);
            tagView = view.findViewById(R.id.tv_tag);
        }
    }

    /**
     * One holder type serves both kinds of header row, so a header view can be reused under either
     * type.
     */
    class TagViewHolder {
        public TextView nameView;

        public TextView rightTagView;

        public TagViewHolder(View view) {
            nameView = view.findViewById(R.id.tvName);

            rightTagView = view.findViewById(R.id.tvRightTag);
        }
    }

    /**
     * Callbacks through which the list reports user actions, and the source of each student's
     * checked state and of the manage info. Apart from the checkbox calls, each call is skipped
     * while no listener is set.
     */
    public interface OnMemberActionListener {
        void onGroupClick(ClassManageGroup group);

        void onGroupDelete(ClassManageGroup group);



        void onStudentChecked(ClassManageStudent group, boolean checked);
        boolean isStudentChecked(ClassManageStudent student);

        void onStudentAvatarClick(ClassManageStudent student);

        void onStudentRemove(ClassManageStudent student);

        /**
         * Returning null makes the unassigned-students header show its label without a count.
         */
        ClassManageInfo getManageInfo();
    }
}
