/*
 * Drives a class group management list through HeaderFooterAdapter, whose real items are all the
 * groups first and then all the students. Each position's view type comes from its place in that
 * order and from its data. Group rows are split into slidable and non-slidable kinds by the
 * class's group permission and the group id. Student entries of type 1 become the header for
 * students who are not in a group. Binding reads the shared class info from a GroupManageListener
 * whenever it is needed, and clicks on avatars, score text and the header's sort tag are reported
 * back through that listener.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.HeaderFooterAdapter;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class TeacherClassGroupManageAdapter extends HeaderFooterAdapter {

    private Context mContext;
    private  LayoutInflater mInflater;
    private List<ClassManageGroup> groups;
    private List<ClassManageStudent> students;
    private GroupManageListener listener;

    /**
     * The ordinals are the real view types: group slide is 0, group no slide is 1, separator is 2
     * and student is 3. Both group kinds share one layout and holder, and the split only gives
     * them different type ids.
     */
    enum ITEM_TYPE {
        TYPE_GROUP_SLIDE,//可滑动修改
        TYPE_GROUP_NO_SLIDE,//不可滑动修改
        TYPE_STUDENT_SAPAR,
        ITEM_TYPE_STUDENT_SLIDE_MOVE,
    };

    /**
     * Null lists are replaced with empty ones so counts and lookups never meet null. Non-null
     * lists are kept as given.
     */
    public TeacherClassGroupManageAdapter(Context mContext, List<ClassManageGroup> groups, List<ClassManageStudent> students) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.groups = groups;
        this.students = students;
        if(this.groups == null) {
            this.groups = new ArrayList<ClassManageGroup>();
        }
        if(this.students == null) {
            this.students = new ArrayList<ClassManageStudent>();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both group kinds share one layout; type 2 gets the separator layout, and any other type
        // gets a student row.
        if(viewType == ITEM_TYPE.TYPE_GROUP_NO_SLIDE.ordinal() || viewType == ITEM_TYPE.TYPE_GROUP_SLIDE.ordinal()) {
            View v = mInflater.inflate(R.layout.item_class_manage_group_new, null);
            return new GroupViewHolder(v);
        } else if(viewType == ITEM_TYPE.TYPE_STUDENT_SAPAR.ordinal()){
            View v = mInflater.inflate(R.layout.item_class_manager_group_sapar, null);
            return new SeparatorViewHolder(v);
        } else {
            View v = mInflater.inflate(R.layout.item_class_manage_student, null);
            return new StudentViewHolder(v);
        }
    }

    @Override
    public void onBindRealViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Positions below groups.size() index groups directly, and student rows index students at
        // i - groups.size(). For example, with 3 groups, position 5 binds students.get(2).
        if(getRealItemViewType(i) == ITEM_TYPE.TYPE_GROUP_NO_SLIDE.ordinal()
                || getRealItemViewType(i) == ITEM_TYPE.TYPE_GROUP_SLIDE.ordinal()) {
            bindGroup(viewHolder, groups.get(i));
        } else if(getRealItemViewType(i) == ITEM_TYPE.TYPE_STUDENT_SAPAR.ordinal()){
            // The title gets the unassigned count in parentheses only when the listener returns
            // class info. The right tag is passed as an empty string in both cases.
            ClassManageInfo classManageInfo = null;
            if(listener != null) {
                classManageInfo = listener.getManageInfo();
            }
            if(classManageInfo != null) {
                String  curNoGroupName = mContext.getString(R.string.class_manager_no_group) + "(" + countUnassignedStudents(classManageInfo) + ")";
                bindNoGroupHeader(viewHolder, curNoGroupName, "");
            } else {
                bindNoGroupHeader(viewHolder, mContext.getString(R.string.class_manager_no_group), "");
            }
        } else if(getRealItemViewType(i) == ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal()){
            bindStudent(viewHolder, students.get(i-groups.size()));
        }
    }

    /**
     * Adds up the group sizes and, when the class reports a positive student count, returns the
     * remainder. For example, 40 students with groups of 12 and 15 gives 40 - 27 = 13. With a
     * count of zero or below, it returns the grouped total.
     */
    private int countUnassignedStudents(ClassManageInfo classManageInfo) {
        if (classManageInfo == null) return 0;
        int count = 0;
        for (ClassManageGroup classManageGroup : groups) {
            count += classManageGroup.getGroupStudentCount();
        }
        if (classManageInfo.getStudentCount() > 0) return classManageInfo.getStudentCount() - count;
        return count;
    }

    @Override
    public int getRealItemCount() {
        // Groups plus students; the unassigned header is one of the student entries rather than an
        // extra row.
        return groups.size() + students.size();
    }

    @Override
    public int getRealItemViewType(int position) {
        // A group is non-slidable when the class info reports a group power of 0 or the group id
        // is 0, and slidable otherwise. Without a listener, only the group id decides.
        if(position < groups.size()) {
            Object data = getItem(position);
            ClassManageGroup classManageGroup = (ClassManageGroup)data;
            ClassManageInfo classManageInfo = null;
            if(listener != null) {
                classManageInfo = listener.getManageInfo();
            }
            if(classManageInfo != null && classManageInfo.getGroupPower() == 0) {
                return ITEM_TYPE.TYPE_GROUP_NO_SLIDE.ordinal();
            }
            if(classManageGroup.getGroupId() == 0) {
                return ITEM_TYPE.TYPE_GROUP_NO_SLIDE.ordinal();
            }

            return ITEM_TYPE.TYPE_GROUP_SLIDE.ordinal();

        } else {
            // Student entries of type 1 act as the unassigned-students header; every other type is
            // a student row.
            int type = students.get(position-groups.size()).getType();
            if(type == 1) {
                return ITEM_TYPE.TYPE_STUDENT_SAPAR.ordinal();
            }
            return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal();
        }
    }

    /**
     * Student positions are offset by both the group count and getHeaderCount. For example, with 2
     * groups and 1 header, position 5 gives students.get(2).
     */
    public Object getItem(int pos) {
        if(pos < groups.size()) {
            return groups.get(pos);
        } else {
            return students.get(pos-groups.size()-getHeaderCount());
        }
    }

    /**
     * Holds the title and right-tag views of the unassigned-students header row.
     */
    class SeparatorViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView rightTagText;
        public SeparatorViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tvName);
            rightTagText = (TextView) view.findViewById(R.id.tvRightTag);
        }
    }


    private void bindStudent(RecyclerView.ViewHolder viewHolder, final ClassManageStudent student) {
        // Returns without binding for a null student or a holder of another type, which leaves
        // that row's old content in place.
        if(viewHolder == null || (!(viewHolder instanceof StudentViewHolder)) || student==null) {
            return;
        }

        StudentViewHolder studentHolder = (StudentViewHolder)viewHolder;
        ActivityUtils.loadImage(mContext, student.getImg(), studentHolder.avatar);
        studentHolder.nameText.setText(student.getName());

        // A blank login name hides the number line, so a recycled row does not keep showing
        // another student's number.
        String loginName = student.getLoginName();
        if (!StringUtils.isBlank(loginName)) {
            studentHolder.numText.setText(loginName);
            studentHolder.numText.setVisibility(View.VISIBLE);
        } else {
            studentHolder.numText.setVisibility(View.GONE);
        }

        //用户标记
        if (student.getRole() == 3) {
            studentHolder.tagText.setVisibility(View.VISIBLE);
        } else {
            studentHolder.tagText.setVisibility(View.GONE);
        }

        // The score is reset on every bind to grey text with no icon and no click handler. This
        // keeps a recycled row from carrying the blue clickable style of a previous student.
        String integralNumStr = student.getIntegral() +"分";
        studentHolder.integralText.setText(integralNumStr);
        studentHolder.integralText.setTextColor(Color.parseColor("#999999"));
        studentHolder.integralText.setVisibility(View.VISIBLE);
        setRightDrawable(studentHolder.integralText, 0);
        studentHolder.integralText.setOnClickListener(null);
        if(listener != null) {
            ClassManageInfo info = listener.getManageInfo();
            // Only when this class setting equals 1 does the score turn blue with a down icon and
            // report clicks through onAddStudentClicked.
            if(info != null && info.getAddStudentBycouseSet() == 1) {
                setRightDrawable(studentHolder.integralText, R.drawable.blue_ic_down);
                studentHolder.integralText.setTextColor(Color.parseColor("#0099FF"));
                studentHolder.integralText.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each click handler is wrapped in the NBS enter and exit calls,
                                // and it checks the listener again at click time because the
                                // listener can be replaced after binding.
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                if(listener != null) {
                                    listener.onAddStudentClicked(student);
                                }
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        }
                );
            }
        }

        studentHolder.avatar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if(listener != null) {
                            listener.onStudentClicked(student);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                }
        );

        // The selector is hidden and its listener is cleared on every student row.
        studentHolder.checkBox.setVisibility(View.GONE);
        studentHolder.checkBox.setOnCheckedChangeListener(null);
    }

    /**
     * The account is built just to pass the student's uid and name to the flower view; nothing
     * happens without a listener, and a null flower hides the view so no old value shows.
     */
    private void bindStudentFlower(StudentViewHolder studentHolder, ClassManageStudent student) {
        if(listener != null) {
            Account fromAccount = new Account();
            fromAccount.setPuid(student.getUid());
            fromAccount.setName(student.getName());
            UserFlower flower = listener.getFlower(student);
            if(flower != null) {
                studentHolder.flowerView.setVisibility(View.VISIBLE);
                studentHolder.flowerView.bindData(flower.getCount(), fromAccount);
            } else {
                studentHolder.flowerView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * An id of 0 clears all compound drawables. Otherwise the drawable is sized to its minimum
     * width and height, because setCompoundDrawables uses the bounds already on the drawable,
     * unlike the WithIntrinsicBounds variant.
     */
    private void setRightDrawable(TextView textView, int drawableId) {
        if (drawableId == 0) {
            textView.setCompoundDrawables(null, null, null, null);
            return;
        }
        Drawable drawable = mContext.getResources().getDrawable(drawableId);
        if (drawable == null) {
            return;
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Holds the views of an item_class_manage_student row, including the flower view that
     * bindStudentFlower fills.
     */
    class StudentViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView avatar;
        public TextView nameText;
        public TextView numText;
        public TextView integralText;
        public TextView tagText;
        public View deliverView;
        public View  container;
        public CheckBox checkBox;

        public StatisUserDataView flowerView;
        public StudentViewHolder(View view) {
            super(view);
            avatar = (RoundedImageView)view.findViewById(R.id.ivLogo);
            nameText = (TextView) view.findViewById(R.id.tvName);
            numText = (TextView) view.findViewById(R.id.tvNum);
            integralText = (TextView) view.findViewById(R.id.tvIntegralNum);
            deliverView = view.findViewById(R.id.view_deliver);
            container = view.findViewById(R.id.rlContainer);
            checkBox = (CheckBox)view.findViewById(R.id.cb_selector);
            flowerView = (StatisUserDataView)view.findViewById(R.id.flower);
            tagText =  view.findViewById(R.id.tv_tag);
        }
    }

    /**
     * Returns without binding for a mismatched holder or a null group. Otherwise it always hides
     * the delete icon and shows the student count as plain text.
     */
    private void bindGroup(RecyclerView.ViewHolder viewHolder, ClassManageGroup group) {
        if(viewHolder == null || (!(viewHolder instanceof GroupViewHolder)) || group==null) {
            return;
        }
        GroupViewHolder groupViewHolder = (GroupViewHolder)viewHolder;
        groupViewHolder.deleteIcon.setVisibility(View.GONE);
        groupViewHolder.groupNameText.setText(group.getGroupName());
        groupViewHolder.studentCountText.setText(group.getGroupStudentCount()+"");
    }

    /**
     * The right tag is hidden when blank and shows the given text otherwise. The sort icon and its
     * click handler are added only when class info exists and reports fewer than 500 students; at
     * 500 or more, or with no info, the icon is cleared.
     */
    private void bindNoGroupHeader(RecyclerView.ViewHolder viewHolder, String title, String rightTag) {
        if(viewHolder == null || (!(viewHolder instanceof SeparatorViewHolder))) {
            return;
        }
        SeparatorViewHolder separatorViewHolder = (SeparatorViewHolder)viewHolder;
        separatorViewHolder.nameText.setText(title);
        ClassManageInfo classManageInfo = null;
        if(listener != null) {
            classManageInfo = listener.getManageInfo();
        }
        if(StringUtils.isBlank(rightTag)) {
            separatorViewHolder.rightTagText.setVisibility(View.GONE);
        } else {
            separatorViewHolder.rightTagText.setVisibility(View.VISIBLE);
            separatorViewHolder.rightTagText.setText(rightTag);
        }
        if (classManageInfo != null && classManageInfo.getStudentCount() < 500) {
            separatorViewHolder.rightTagText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_class_student_sort, 0, 0, 0);
            separatorViewHolder.rightTagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onSortClicked();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            separatorViewHolder.rightTagText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * The listener is read on each bind and each click instead of being cached, so a new one is
     * used from the next bind onward.
     */
    public void setListener(GroupManageListener listener) {
        this.listener = listener;
    }

    /**
     * getManageInfo runs several times for a single row: once for each getRealItemViewType call in
     * onBindRealViewHolder and again inside the bind helpers.
     */
    public interface GroupManageListener {
        void onStudentClicked(ClassManageStudent student);
        void onAddStudentClicked(ClassManageStudent student);
        void onSortClicked();
        ClassManageInfo getManageInfo();
        UserFlower getFlower(ClassManageStudent student);
    }

    /**
     * deleteIcon is private, but bindGroup can still reach it because both are inside the same
     * outer class.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView groupNameText;
        public TextView studentCountText;
        public View separatorView;
        public View container;
        private View deleteIcon;

        public GroupViewHolder(View view) {
            super(view);
            groupNameText = (TextView) view.findViewById(R.id.tvGroupName);
            studentCountText = (TextView)view.findViewById(R.id.tvStudentCount);
            separatorView = view.findViewById(R.id.viewSp);
            container = view.findViewById(R.id.rlContainer);
            deleteIcon = view.findViewById(R.id.ivDelteGroup);
        }
    }
}
