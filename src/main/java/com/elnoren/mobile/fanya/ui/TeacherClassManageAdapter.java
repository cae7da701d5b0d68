/*
 * Shows one RecyclerView list of a teacher's class: first the entries of the groups list, then the
 * entries of the students list, each inside the real-item area of HeaderFooterAdapter. Entries
 * whose type is 1 become section separators, and the other entries become group rows or student
 * rows. For student rows, getRealItemViewType picks a view type from slideMode and the student's
 * role. Each bind method reads the shared ClassManageInfo from the listener on every call, to
 * decide sorting, bonus clicks and group sliding. Every click is forwarded to the
 * ClassManageListener and is ignored while no listener is set.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 老师班级管理列表
 * */
public class TeacherClassManageAdapter extends HeaderFooterAdapter {

    /**
     * Values for slideMode, which only affects the view types reported for student rows;
     * MODE_DELETE is the starting value.
     */
    public static final int MODE_DELETE = 0;
    public static final int MODE_MOVE = 1;
    public static final int MODE_SETTING = 2;

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Fills real positions 0 to groups.size()-1; an entry with type 1 is drawn as the group
     * section header instead of a group.
     */
    private List<ClassManageGroup> groups;
    /**
     * Follows the groups, so the student at real position p is students.get(p - groups.size()); an
     * entry with type 1 is drawn as the student section header.
     */
    private List<ClassManageStudent> students;
    private int slideMode = MODE_DELETE;

    private ClassManageListener listener;

    /**
     * Keeps the given lists themselves, not copies, so later changes the caller makes to them are
     * seen here; a null list becomes empty so that size() and get() need no null checks.
     */
    public TeacherClassManageAdapter(Context context, List<ClassManageGroup> groups, List<ClassManageStudent> students) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.students = students;
        if (this.groups == null) this.groups = new ArrayList<>();
        if (this.students == null) this.students = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types are ITEM_TYPE ordinals; both separator types share one header layout, and all
        // five student types fall into the final branch and share one student layout.
        if (viewType == ITEM_TYPE.TYPE_GROUP.ordinal()) {
            View item = inflater.inflate(R.layout.item_class_manage_group, null);
            return new GroupViewHolder(item);
        } else if (viewType == ITEM_TYPE.TYPE_GROUP_SAPAR.ordinal()
                || viewType == ITEM_TYPE.TYPE_STUDENT_SAPAR.ordinal()) {
            View item = inflater.inflate(R.layout.item_class_manager_group_sapar, null);
            return new HeaderViewHolder(item);
        } else {
            View item = inflater.inflate(R.layout.item_class_manage_student, null);
            return new StudentViewHolder(item);
        }
    }

    @Override
    public void onBindRealViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed in each test from the same position; for students the index
        // is shifted back by groups.size(), so with 3 group entries, real position 5 binds
        // students.get(2).
        if (getRealItemViewType(position) == ITEM_TYPE.TYPE_GROUP_SAPAR.ordinal()) {
            // 分组头
            bindHeader(holder, context.getString(R.string.class_manager_class_group), "");
        } else if (getRealItemViewType(position) == ITEM_TYPE.TYPE_GROUP.ordinal()) {
            // 分组
            bindGroup(holder, groups.get(position));
        } else if (getRealItemViewType(position) == ITEM_TYPE.TYPE_STUDENT_SAPAR.ordinal()) {
            ClassManageInfo info = null;
            if (listener!=null) {
                info = listener.getClassInfo();
            }
            // With info present the title carries the student count, for example a count of 42
            // gives the all-students text followed by "(42)"; without info the count is left off.
            if (info!=null) {
                bindHeader(holder, context.getString(R.string.class_manager_all_student)+"(" + info.getStudentCount() + ")", context.getString(R.string.class_manager_class_bonus));
            } else {
                bindHeader(holder, context.getString(R.string.class_manager_all_student), context.getString(R.string.class_manager_class_bonus));
            }
        } else if (getRealItemViewType(position) == ITEM_TYPE.ITEM_TYPE_STUDENT_NO_SLIDE.ordinal()
                || getRealItemViewType(position) == ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_DELETE.ordinal()
                || getRealItemViewType(position) == ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal()
                || getRealItemViewType(position) == ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE.ordinal()
                || getRealItemViewType(position) == ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE.ordinal()) {
            // 学生
            bindStudent(holder, students.get(position-groups.size()));
        }
    }

    @Override
    public int getRealItemCount() {
        // Separator entries are counted too, so 3 group entries plus 11 student entries give 14
        // real items.
        return groups.size() + students.size();
    }

    @Override
    public int getRealItemViewType(int position) {
        // Example: groups of size 3 with the first entry of type 1 gives position 0 a group header
        // and positions 1 and 2 group rows; position 3 and on are looked up in students.
        if (position < groups.size()) {
            if (groups.get(position).getType() == 1) {
                return ITEM_TYPE.TYPE_GROUP_SAPAR.ordinal();
            } else {
                return ITEM_TYPE.TYPE_GROUP.ordinal();
            }
        } else {
            ClassManageStudent student = students.get(position - groups.size());
            if(student.getType()==1){
            	return ITEM_TYPE.TYPE_STUDENT_SAPAR.ordinal();
            }
            // Student separators were handled above, so from here on only real students are typed
            // by the current slide mode.
            if (this.slideMode==MODE_DELETE) {
                return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_DELETE.ordinal();
            } else if (this.slideMode==MODE_MOVE) {
                return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE.ordinal();
            } else if (this.slideMode==MODE_SETTING) {
                // In setting mode the role decides: role 3 maps to CANCEL_DELETE, role 4 to
                // SETTING_DELETE, role 1 to SLIDE_DELETE, and any other role falls through to
                // NO_SLIDE.
                if (student.getRole() == 3) {
                    return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE.ordinal();
                } else if (student.getRole() == 4) {
                    return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE.ordinal();
                } else if (student.getRole() ==1) { // 删除学生
                    return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_DELETE.ordinal();
                }
            }
            return ITEM_TYPE.ITEM_TYPE_STUDENT_NO_SLIDE.ordinal();
        }
    }

    /**
     * Returns a ClassManageGroup or a ClassManageStudent, so callers must check the type; the
     * student index is reduced by both groups.size() and getHeaderCount().
     */
    public Object getItem(int position) {
        if (position < groups.size()) {
            return groups.get(position);
        } else {
            return students.get(position - groups.size() - getHeaderCount());
        }
    }

    /**
     * Returns quietly unless the holder is a StudentViewHolder and the student is non-null. Every
     * view is reset each time because holders are recycled between students.
     */
    private void bindStudent(RecyclerView.ViewHolder holder, final ClassManageStudent student) {
        if (holder == null || !(holder instanceof StudentViewHolder)
            || student == null) return;
        final StudentViewHolder studentHolder = (StudentViewHolder) holder;
        ActivityUtils.loadImage(context, student.getImg(), studentHolder.avatar);
        studentHolder.nameView.setText(student.getName());

        String loginName = student.getLoginName();
        if (!StringUtils.isEmpty(loginName)) {
            studentHolder.loginNameView.setText(loginName);
            studentHolder.loginNameView.setVisibility(View.VISIBLE);
        } else {
            studentHolder.loginNameView.setVisibility(View.GONE);
        }

        // Role 3 is the only role that shows the tag view.
        if (student.getRole() == 3) {
            studentHolder.tagView.setVisibility(View.VISIBLE);
        } else {
            studentHolder.tagView.setVisibility(View.GONE);
        }

        // The score text is first put back to grey with no icon and no click handler, so a
        // recycled row never keeps the blue clickable state of an earlier student.
        String content = student.getIntegral() + "分";
        studentHolder.integralView.setText(content);
        studentHolder.integralView.setTextColor(Color.parseColor("#999999"));
        studentHolder.integralView.setVisibility(View.VISIBLE);
        setDrawableRes(studentHolder.integralView, 0);
        studentHolder.integralView.setOnClickListener(null);

        if (listener!=null) {
            ClassManageInfo info = listener.getClassInfo();
            // Only when the class info reports 1 for getAddStudentBycouseSet does the score turn
            // blue with a down arrow and call onStudentBonusClick when tapped.
            if (info!=null && info.getAddStudentBycouseSet()==1) {
                setDrawableRes(studentHolder.integralView, R.drawable.blue_ic_down);
                studentHolder.integralView.setTextColor(Color.parseColor("#0099FF"));
                studentHolder.integralView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener!=null) {
                            listener.onStudentBonusClick(student);
                        }
                    }
                });
            }
        }

        // The whole row and the avatar get separate handlers, so an avatar tap goes to
        // onStudentAvatarClick rather than onStudentClick.
        studentHolder.rowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    listener.onStudentClick(student);
                }
            }
        });

        studentHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    listener.onStudentAvatarClick(student);
                }
            }
        });

        // 隐藏选择框
        studentHolder.selectBox.setVisibility(View.GONE);
        // Clearing the checked listener keeps a recycled holder from reporting checks for an
        // earlier student.
        studentHolder.selectBox.setOnCheckedChangeListener(null);
    }

    /**
     * Builds an Account from the student's uid and name and asks the listener for that student's
     * flower data; the flower view is bound only when a listener is set and it returns non-null.
     */
    private void bindFlower(final StudentViewHolder studentHolder, ClassManageStudent student) {
        if (listener!=null) {
            Account account = new Account();
            account.setPuid(student.getUid());
            account.setName(student.getName());
            UserFlower userFlower = listener.getFlower(student);
            if (userFlower!=null) {
                studentHolder.flowerView.bindData(userFlower.getCount(), account);
            }
        }
    }

    /**
     * A res of 0 clears all compound drawables; any other resource is placed on the right-hand
     * side.
     */
    private void setDrawableRes(TextView view, int res) {
        if (res == 0) {
            view.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(res);
            if (drawable == null) return;
            // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to
            // its minimum width and height first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            view.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Colours everything from the first place where skip's digits appear up to the end of content,
     * so "共12人" with skip 12 colours "12人", from index 1 to 4.
     */
    private void setHighlightText(TextView view, String content, int skip) {
        int index = content.indexOf("" + skip);
        SpannableString str = new SpannableString(content);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0099ff"));
        str.setSpan(span, index, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(str);
    }

    /**
     * Returns quietly unless the holder is a GroupViewHolder and the group is non-null; the delete
     * icon is always hidden.
     */
    private void bindGroup(RecyclerView.ViewHolder holder, final ClassManageGroup group) {
        if (holder == null || !(holder instanceof GroupViewHolder)
                || group == null) return;
        final GroupViewHolder groupHolder = (GroupViewHolder) holder;
        groupHolder.deleteView.setVisibility(View.GONE);
        groupHolder.groupNameView.setText(group.getGroupName());
        groupHolder.studentCountView.setText("" + group.getGroupStudentCount());
        // Sliding is switched back on first because the holder may be recycled from a row where it
        // was switched off. It is then switched off for group id 0, or when the class info's
        // getGroupPower is 0.
        groupHolder.swipeItem.setCanSlide(true);
        if (group.getGroupId() == 0)
            groupHolder.swipeItem.setCanSlide(false);
        if (listener!=null) {
            ClassManageInfo info = listener.getClassInfo();
            if ( info!=null && info.getGroupPower()==0) {
                groupHolder.swipeItem.setCanSlide(false);
            }
        }

        // Each of the three handlers closes the swipe item before calling the listener, so the row
        // does not stay slid open after the action.
        groupHolder.groupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupHolder.swipeItem.close(true);
                if (listener!=null) {
                    listener.onGroupClick(group);
                }
            }
        });

        groupHolder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupHolder.swipeItem.close(true);
                if (listener!=null) {
                    listener.onGroupEdit(group);
                }
            }
        });

        groupHolder.dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupHolder.swipeItem.close(true);
                if (listener!=null) {
                    listener.onGroupDismiss(group);
                }
            }
        });

    }

    /**
     * An empty rightTag hides the right-hand view, which is the case for the group header. The
     * sort icon and sort click depend only on the class info, not on which header is being bound.
     */
    private void bindHeader(RecyclerView.ViewHolder holder, String title, String rightTag) {
        if (holder == null || !(holder instanceof HeaderViewHolder)) return;
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.titleView.setText(title);
        ClassManageInfo info = null;
        if (listener!=null) {
            info = listener.getClassInfo();
        }
        if (StringUtils.isEmpty(rightTag)) {
            headerHolder.rightTagView.setVisibility(View.GONE);
        } else {
            headerHolder.rightTagView.setVisibility(View.VISIBLE);
            headerHolder.rightTagView.setText(rightTag);
        }
        // 班级大于500不提供排序
        if (info!=null && info.getStudentCount()<500) {
            headerHolder.rightTagView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_class_student_sort, 0,0,0);
            headerHolder.rightTagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener!=null) {
                        listener.onSortClick();
                    }
                }
            });
        } else {
            // Reached when info is null or the count is 500 or more; 499 still shows the icon, 500
            // does not, and only the icon is removed here.
            headerHolder.rightTagView.setCompoundDrawablesWithIntrinsicBounds(0, 0,0,0);
        }
    }

    /**
     * Only stores the mode; nothing here refreshes the list, so the new mode is reflected in
     * getRealItemViewType on its later calls.
     */
    public void setSlideMode(int slideMode) {
        this.slideMode = slideMode;
    }

    /**
     * getClassInfo is called on every bind, so the listener should be set before the list is first
     * bound; until then headers show no count or sort icon and score clicks stay off.
     */
    public void setListener(ClassManageListener listener) {
        this.listener = listener;
    }

    /**
     * Used for both the group and the student separators.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView rightTagView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvName);
            rightTagView = itemView.findViewById(R.id.tvRightTag);
        }
    }

    /**
     * swipeItem is the root view of the group layout, cast to SwipeLeftDeleteItem, and the edit
     * and dismiss views are bound together with it.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {

        public TextView editView;
        public TextView dismissView;
        public TextView groupNameView;
        public TextView studentCountView;
        public View spaceView;
        public View groupContainer;
        public SwipeLeftDeleteItem swipeItem;
        private View deleteView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            editView = itemView.findViewById(R.id.tvEdit);
            dismissView = itemView.findViewById(R.id.tvDismiss);
            groupNameView = itemView.findViewById(R.id.tvGroupName);
            studentCountView = itemView.findViewById(R.id.tvStudentCount);
            spaceView = itemView.findViewById(R.id.viewSp);
            groupContainer = itemView.findViewById(R.id.rlContainer);
            swipeItem = itemView.findViewById(R.id.rootView);
            deleteView = itemView.findViewById(R.id.ivDelteGroup);
        }
    }

    /**
     * The checkbox is found here but is always hidden in bindStudent.
     */
    class StudentViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView avatar;
        public TextView nameView;
        public TextView loginNameView;
        public TextView integralView;
        public View deliverView;
        public View rowContainer;
        public CheckBox selectBox;
        public StatisUserDataView flowerView;
        public TextView tagView;

        public StudentViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.ivLogo);
            nameView = itemView.findViewById(R.id.tvName);
            loginNameView = itemView.findViewById(R.id.tvNum);
            integralView = itemView.findViewById(R.id.tvIntegralNum);
            deliverView = itemView.findViewById(R.id.view_deliver);
            rowContainer = itemView.findViewById(R.id.rlContainer);
            selectBox = itemView.findViewById(R.id.cb_selector);
            flowerView = itemView.findViewById(R.id.flower);
            tagView = itemView.findViewById(R.id.tv_tag);
        }
    }

    /**
     * Only ordinal() is used, so each constant's view type is its position in this list.
     */
    enum ITEM_TYPE {
        // 分组头
        TYPE_GROUP_SAPAR,
        // 分组
        TYPE_GROUP,
        // 学生头
        TYPE_STUDENT_SAPAR,
        // 学生普通
        ITEM_TYPE_STUDENT_NO_SLIDE,
        ITEM_TYPE_STUDENT_SLIDE_MOVE,
        ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE,
        ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE,
        ITEM_TYPE_STUDENT_SLIDE_DELETE

    }

    /**
     * Callbacks for every click in the list, plus three data sources: getClassInfo supplies
     * class-wide settings and may return null, and getFlower supplies a student's flower data.
     */
    public interface ClassManageListener {
        void onGroupClick(ClassManageGroup group);
        void onStudentClick(ClassManageStudent student);
        void onGroupEdit(ClassManageGroup group);
        void onGroupDismiss(ClassManageGroup group);
        void onStudentBonusClick(ClassManageStudent student);
        ClassManageInfo getClassInfo();
        void onSortClick();
        void onStudentAvatarClick(ClassManageStudent student);
        UserFlower getFlower(ClassManageStudent student);
    }
}
