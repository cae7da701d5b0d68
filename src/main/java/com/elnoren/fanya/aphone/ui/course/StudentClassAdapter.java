/*
 * Displays a class roster in a RecyclerView as three consecutive sections: teachers, then
 * assistants, then students. The three lists are laid end to end, so each adapter position maps to
 * exactly one entry. An entry whose getType() is 1 becomes a section header row, and any other
 * entry becomes a member row. getRealItemViewType and getItem share the same position mapping,
 * onCreateRealViewHolder picks a holder by type, and onBindRealViewHolder fills it. Counts,
 * flowers and click handling are delegated to an optional ClassMemberListener.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.model.StudentClassMember;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.HeaderFooterAdapter;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class StudentClassAdapter extends HeaderFooterAdapter {

    /**
     * Tag types are section headers and member types are rows; onCreateRealViewHolder gives all
     * three tag types a TagViewHolder and gives teacher and student member types a
     * StudentViewHolder.
     */
    private static final int TYPE_TEACHER_TAG = 1;

    private static final int TYPE_TEACHER_MEMBER = 2;

    private static final int TYPE_ASSISTANT_TAG = 3;

    private static final int TYPE_ASSISTANT_MEMBER = 4;

    private static final int TYPE_STUDENT_TAG = 5;

    private static final int TYPE_STUDENT_MEMBER = 6;

    /**
     * The student tag shows its add button only while the count is below this limit, so a count of
     * 499 shows it and 500 hides it.
     */
    private static final int STUDENT_LIMIT = 500;

    /**
     * Member row views; bindTeacherMember hides the content and score views, while
     * bindStudentMember shows them.
     */
    class StudentViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView avatar;

        private TextView nameText;

        private StatisUserDataView flowerView;

        private TextView contentText;

        private TextView scoreText;

        public StudentViewHolder(View itemView) {
            super(itemView);

            avatar = (RoundedImageView) itemView.findViewById(R.id.ivLogo);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            flowerView = (StatisUserDataView) itemView.findViewById(R.id.flower);
            contentText = (TextView) itemView.findViewById(com.gartetor.R.id.tvContent);
            scoreText = (TextView) itemView.findViewById(R.id.tvScore);
        }
    }

    /**
     * Section header row: tagText shows the label with a count, and sortText is the add button
     * that bindTag shows only for students.
     */
    class TagViewHolder extends RecyclerView.ViewHolder {

        private TextView tagText;

        private TextView sortText;

        public TagViewHolder(View itemView) {
            super(itemView);

            tagText = (TextView) itemView.findViewById(com.gartetor.R.id.tvTag);
            sortText = (TextView) itemView.findViewById(R.id.tvSort);
        }
    }

    /**
     * Every call site checks for null, so without a listener rows still bind, but clicks do
     * nothing, the student tag shows 0 and flower views are left untouched.
     */
    public interface ClassMemberListener {
        void onAddClick();

        void onMemberClick(StudentClassMember member);

        /**
         * action is 0 when a teacher or assistant avatar is tapped, and 1 when a student avatar is
         * tapped.
         */
        void onMemberAction(StudentClassMember member, int action);

        /**
         * Supplies the number shown in the student tag; that number is not taken from the student
         * list size.
         */
        int getStudentCount();

        /**
         * Returning null makes bindFlower hide the flower view for that row.
         */
        UserFlower getFlower(StudentClassMember member);
    }

    private Context context;

    /**
     * Each list mixes tag entries (getType() == 1) with members. The lists are stored by
     * reference, so every call reads their current contents.
     */
    private List<StudentClassMember> teacherList;

    private List<StudentClassMember> assistantList;

    private List<StudentClassMember> studentList;

    private ClassMemberListener listener;

    public StudentClassAdapter(Context context, List<StudentClassMember> teacherList,
                               List<StudentClassMember> assistantList, List<StudentClassMember> studentList) {
        this.context = context;
        this.teacherList = teacherList;
        this.assistantList = assistantList;
        this.studentList = studentList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateRealViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TEACHER_TAG || viewType == TYPE_ASSISTANT_TAG || viewType == TYPE_STUDENT_TAG) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_tag_rv_student_class, parent, false);
            return new TagViewHolder(view);
        } else if (viewType == TYPE_TEACHER_MEMBER || viewType == TYPE_STUDENT_MEMBER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_rv_student_class, parent, false);
            return new StudentViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindRealViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getRealItemViewType(position);
        if (type == TYPE_TEACHER_TAG) {
            // Subtracts one for the tag entry the list itself holds; a list with one tag and two
            // teachers shows 2.
            bindTag((TagViewHolder) holder, context.getString(R.string.teacher), teacherList.size() - 1, false);
        } else if (type == TYPE_TEACHER_MEMBER) {
            bindTeacherMember((StudentViewHolder) holder, (StudentClassMember) getItem(position));
        } else if (type == TYPE_ASSISTANT_TAG) {
            bindTag((TagViewHolder) holder, context.getString(R.string.assistant), assistantList.size() - 1, false);
        } else if (type == TYPE_ASSISTANT_MEMBER) {
            bindTeacherMember((StudentViewHolder) holder, (StudentClassMember) getItem(position));
        } else if (type == TYPE_STUDENT_TAG) {
            // Stays 0 when no listener is set.
            int number = 0;
            if (listener != null) {
                number = listener.getStudentCount();
            }
            bindTag((TagViewHolder) holder, context.getString(R.string.student), number, true);
        } else if (type == TYPE_STUDENT_MEMBER) {
            bindStudentMember((StudentViewHolder) holder, (StudentClassMember) getItem(position));
        }
    }

    @Override
    public int getRealItemCount() {
        // Tag entries are list items, so they count as rows; a null list counts as zero.
        return (teacherList == null ? 0 : teacherList.size())
                + (assistantList == null ? 0 : assistantList.size())
                + (studentList == null ? 0 : studentList.size());
    }

    @Override
    public int getRealItemViewType(int position) {
        // Positions run through teachers, then assistants, then students; with 3 teachers, 2
        // assistants and 4 students, position 6 maps to studentList index 1.
        if (position < sizeOf(teacherList)) {
            return teacherList.get(position).getType() == 1 ? TYPE_TEACHER_TAG : TYPE_TEACHER_MEMBER;
        } else if (position < sizeOf(teacherList) + sizeOf(assistantList)) {
            // assistants share the teacher member layout
            return assistantList.get(position - sizeOf(teacherList)).getType() == 1 ? TYPE_ASSISTANT_TAG
                    : TYPE_TEACHER_MEMBER;
        } else if (position < sizeOf(teacherList) + sizeOf(assistantList) + sizeOf(studentList)) {
            return studentList.get(position - sizeOf(teacherList) - sizeOf(assistantList)).getType() == 1 ? TYPE_STUDENT_TAG
                    : TYPE_STUDENT_MEMBER;
        }

        // Positions past all three lists return 0, which matches none of the type constants.
        return 0;
    }

    /**
     * Uses the same mapping as getRealItemViewType and returns null past the end of the student
     * list.
     */
    public Object getItem(int position) {
        if (position < sizeOf(teacherList)) {
            return teacherList.get(position);
        } else if (position < sizeOf(teacherList) + sizeOf(assistantList)) {
            return assistantList.get(position - sizeOf(teacherList));
        } else if (position < sizeOf(teacherList) + sizeOf(assistantList) + sizeOf(studentList)) {
            return studentList.get(position - sizeOf(teacherList) - sizeOf(assistantList));
        }

        return null;
    }

    private int sizeOf(List<StudentClassMember> list) {
        return list == null ? 0 : list.size();
    }

    private void bindTag(TagViewHolder holder, String name, int number, boolean isStudent) {
        holder.tagText.setText(name + "(" + number + "人)");
        // Hidden first because holders are reused; otherwise a visible add button from a student
        // tag would stay on a teacher or assistant tag.
        holder.sortText.setVisibility(View.GONE);
        if (isStudent && number < STUDENT_LIMIT) {
            holder.sortText.setVisibility(View.VISIBLE);
            // The listener is read at click time, so a listener set after binding still receives
            // the click.
            holder.sortText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        }
    }

    private void bindTeacherMember(StudentViewHolder holder, StudentClassMember member) {
        ActivityUtils.loadImage(context, member.getImg(), holder.avatar);
        holder.nameText.setText(member.getName());
        // Hiding these views and clearing the row click listener undoes what bindStudentMember set
        // on a reused holder; without this, a teacher row could still call onMemberClick for a
        // former student.
        holder.contentText.setVisibility(View.GONE);
        holder.scoreText.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(null);
        bindFlower(holder, member);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMemberAction(member, 0);
                }
            }
        });
    }

    private void bindStudentMember(StudentViewHolder holder, StudentClassMember member) {
        // Shown first so that a holder reused from a teacher row, where these views were hidden,
        // displays them again.
        holder.scoreText.setVisibility(View.VISIBLE);
        holder.contentText.setVisibility(View.VISIBLE);
        ActivityUtils.loadImage(context, member.getImg(), holder.avatar);
        holder.nameText.setText(member.getName());
        // Cleared first; a non-empty login name then replaces the text, otherwise the view is
        // hidden.
        holder.contentText.setText("");
        String text = member.getLoginName();
        if (!StringUtils.isEmpty(text)) {
            holder.contentText.setText(text);
        } else {
            holder.contentText.setVisibility(View.GONE);
        }
        // An integral of 85 produces the text "85分".
        text = member.getIntegral() + "分";
        holder.scoreText.setText(text);

        // 更新鲜花
        bindFlower(holder, member);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMemberAction(member, 1);
                }
            }
        });
        // Only student rows get a whole-row click; teacher rows clear it in bindTeacherMember.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMemberClick(member);
                }
            }
        });
    }

    private void bindFlower(StudentViewHolder holder, StudentClassMember member) {
        // Without a listener nothing here runs, so the flower view keeps whatever visibility and
        // data it had before.
        if (listener != null) {
            Account account = new Account();
            String uid = member.getUid();
            // The account id falls back to getUserId whenever StringUtils.isEmpty reports the uid
            // as empty.
            account.setPuid(StringUtils.isEmpty(uid) ? member.getUserId() : uid);
            account.setName(member.getName());
            UserFlower flower = listener.getFlower(member);
            // When getFlower returns null, flowerView is hidden so no earlier data stays visible.
            if (flower != null) {
                holder.flowerView.setVisibility(View.VISIBLE);
                holder.flowerView.bindData(flower.getCount(), account);
            } else {
                holder.flowerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rows already bound keep their tag count and flower state until they are rebound, while click
     * handlers pick up the new listener right away.
     */
    public void setListener(ClassMemberListener listener) {
        this.listener = listener;
    }
}
