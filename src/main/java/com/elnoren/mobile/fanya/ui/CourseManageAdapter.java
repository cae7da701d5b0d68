/*
 * Feeds a RecyclerView with the rows of a course management screen: course detail, introduction,
 * teacher and assistant team headers, single teachers, the chapter numbering switch, and clone and
 * delete rows. getItemViewType maps each item's type code to an ItemType ordinal, and
 * onCreateViewHolder inflates one layout per ordinal. onBindViewHolder then dispatches again on
 * the same type code to a bind method that casts the holder, so the two dispatches must stay in
 * step or the casts fail. The course, authority, editable flag and listener come in through
 * setters and are read on every bind. Taps on add buttons and changes to the numbering switch go
 * out through ItemActionListener.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * Holds no selection or scroll state of its own; every row is rebuilt from items plus the shared
 * course, authority and editable fields each time it is bound.
 */
class CourseManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Only the ordinal is used, as the RecyclerView view type, so the order here fixes the
     * numbers: COURSE_DETAIL is 0 and COURSE_CLONE is 8. COURSE_TEACHER and COURSE_CREATOR share
     * one layout and one binder, so splitting them only keeps their recycled holders in separate
     * pools.
     */
    enum ItemType{
        ITEM_TYPE_COURSE_DETAIL,
        ITEM_TYPE_COURSE_INTRODUCTION,
        ITEM_TYPE_COURSE_TEAM_TEACHER,
        ITEM_TYPE_COURSE_TEAM_ASSISTANT,

        ITEM_TYPE_COURSE_TEACHER,
        ITEM_TYPE_COURSE_CREATOR,
        ITEM_TYPE_COURSE_DELETE,
        ITEM_TYPE_COURSE_SERIAL_NUMBER,
        ITEM_TYPE_COURSE_CLONE
    }
    
    /**
     * Kept as the list passed in, not a copy; getItemCount and getItem read it directly, so the
     * caller's changes to it show only after a RecyclerView notify call.
     */
    private List<CourseManageItem> items;
    /**
     * Null until setCourse is called. bindDetail, bindIntroduction and bindDelete return or skip
     * while it is null, but bindSerialNumber reads it directly, so it must be set before a serial
     * number row is bound.
     */
    private Course course;
    private Context context;

    /**
     * Null means no restriction: both add buttons and the clone row are shown. Once set,
     * getCourseset() == 1 shows the add buttons, and getCourseset() == 0 hides the clone row.
     */
    private CourseAuthority authority;
    
    /**
     * Picks the style of the two team headers: true gives the 17sp bold header, false the 14sp
     * normal grey one.
     */
    private boolean editable;

    /**
     * May be null; every callback checks for null before calling it, so taps are simply dropped
     * until a listener is set.
     */
    private ItemActionListener itemListener;

    public void setAuthority(CourseAuthority authority){
        this.authority = authority;
    }

    public CourseManageAdapter(List<CourseManageItem> items, Context context){
        this.items = items;
        this.context = context;
    }
    
    
    @Override
    public int getItemViewType(int position) {
        CourseManageItem item = items.get(position);
        // Type codes COURSE_DETAIL to COURSE_CLONE map onto view types; COURSE_DELETE, and any
        // code not listed, falls through to the delete row.
        if (item.getType() == CourseManageItem.COURSE_DETAIL) {
            return ItemType.ITEM_TYPE_COURSE_DETAIL.ordinal();
        } else if (item.getType() == CourseManageItem.COURSE_INTRODUCTION) {
            return ItemType.ITEM_TYPE_COURSE_INTRODUCTION.ordinal();
        } else if (item.getType() == CourseManageItem.COURSE_TEACHER_TEAM) {
            return ItemType.ITEM_TYPE_COURSE_TEAM_TEACHER.ordinal();
        } else if (item.getType() == CourseManageItem.COURSE_ASSISTANT_TEAM) {
            return ItemType.ITEM_TYPE_COURSE_TEAM_ASSISTANT.ordinal();
        } else if (item.getType() == CourseManageItem.COURSE_TEACHER_ITEM) {
            // The current user is shown as the course creator
            if(StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(),
                   item.getCourseTeacher().getUserId())){
                return ItemType.ITEM_TYPE_COURSE_CREATOR.ordinal();
            }else{
                return ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal();
            }
        } else if (item.getType() == CourseManageItem.COURSE_CHAPTER_SERIAL_NUMBER) {
            return ItemType.ITEM_TYPE_COURSE_SERIAL_NUMBER.ordinal();
        } else if (item.getType() == CourseManageItem.COURSE_CLONE) {
            return ItemType.ITEM_TYPE_COURSE_CLONE.ordinal();
        } else {
            // Any unrecognised type code lands here, but onBindViewHolder only binds COURSE_DELETE,
            // so rows with other unknown codes are shown with whatever the recycled holder last held.
            return ItemType.ITEM_TYPE_COURSE_DELETE.ordinal();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Team teacher and team assistant share course_teacher_team, and teacher and creator share
        // course_teacher. Any view type not matched above, including the delete ordinal, gets
        // course_delete.
        if (viewType == ItemType.ITEM_TYPE_COURSE_DETAIL.ordinal()) {
            View v = LayoutInflater.from(context).inflate(R.layout.course_detail, parent, false);
            return new DetailViewHolder(v);
        } else if (viewType == ItemType.ITEM_TYPE_COURSE_INTRODUCTION.ordinal()) {
            View v = LayoutInflater.from(context).inflate(R.layout.course_introduction, parent, false);
            return new IntroductionViewHolder(v);
        } else if (viewType == ItemType.ITEM_TYPE_COURSE_TEAM_TEACHER.ordinal()
                || viewType == ItemType.ITEM_TYPE_COURSE_TEAM_ASSISTANT.ordinal()) {
            View v = LayoutInflater.from(context).inflate(R.layout.course_teacher_team, parent, false);
            return new TeamViewHolder(v);
        } else if (viewType == ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal()
                || viewType == ItemType.ITEM_TYPE_COURSE_CREATOR.ordinal()){
            View v = LayoutInflater.from(context).inflate(R.layout.course_teacher, parent, false);
            return new TeacherViewHolder(v);
        } else if (viewType == ItemType.ITEM_TYPE_COURSE_SERIAL_NUMBER.ordinal()) {
            View v = LayoutInflater.from(context).inflate(R.layout.course_serial_number, parent, false);
            return new SerialNumberViewHolder(v);
        } else if (viewType == ItemType.ITEM_TYPE_COURSE_CLONE.ordinal()) {
            View v = LayoutInflater.from(context).inflate(R.layout.course_manager_clone, parent, false);
            return new CloneViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.course_delete, parent, false);
            return new DeleteViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the item's type code rather than on the holder's class, relying on
        // getItemViewType having produced the matching holder for this position. A type code
        // outside these eight binds nothing.
        CourseManageItem item = items.get(position);
        if(item.getType() == CourseManageItem.COURSE_DETAIL){
            bindDetail(item, (DetailViewHolder) holder);
        }else if(item.getType() == CourseManageItem.COURSE_INTRODUCTION){
            bindIntroduction(item, (IntroductionViewHolder) holder);
        }else if(item.getType() == CourseManageItem.COURSE_TEACHER_TEAM){
            bindTeamTeacher(item, (TeamViewHolder) holder);
        }else if(item.getType() == CourseManageItem.COURSE_ASSISTANT_TEAM){
            bindTeamAssistant(item, (TeamViewHolder) holder);
        }else if(item.getType() == CourseManageItem.COURSE_TEACHER_ITEM){
            bindTeacher(item, (TeacherViewHolder) holder);
        }else if(item.getType() == CourseManageItem.COURSE_CHAPTER_SERIAL_NUMBER){
            bindSerialNumber(item, (SerialNumberViewHolder) holder);
        }else if(item.getType() == CourseManageItem.COURSE_CLONE){
            bindClone(item, (CloneViewHolder) holder);
        }else if(item.getType() == CourseManageItem.COURSE_DELETE){
            bindDelete(item, (DeleteViewHolder) holder);
        }
    }
    
    /**
     * Shows the delete text only when the course role is 1. With no course set, the visibility
     * from the layout or from the holder's last bind is kept.
     */
    private void bindDelete(CourseManageItem item, DeleteViewHolder holder){
        if(course != null){
            if(course.role == 1){
                holder.deleteView.setVisibility(View.VISIBLE);
            }else{
                holder.deleteView.setVisibility(View.GONE);
            }
        }
    }
    
    private void bindSerialNumber(CourseManageItem item, SerialNumberViewHolder holder){
        // An empty format counts as numbered bullets
        holder.switchButton.setOnCheckedChangeListener(null);
        if(StringUtils.isEmpty(course.bulletformat)
                || StringUtils.isEqual("Number", course.bulletformat)){
            holder.switchButton.setChecked(true);
        }else if(StringUtils.isEqual("Dot", course.bulletformat)){
            holder.switchButton.setChecked(false);
        }
        // The listener is attached after setChecked, so the initial state set while binding does
        // not fire onEditableChanged; a recycled holder's old listener is cleared before that
        // setChecked call.
        holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(itemListener != null){
                    // Passes the new switch state straight out; per the mapping above, true stands
                    // for numbered bullets and false for dots.
                    itemListener.onEditableChanged(isChecked);
                }
            }
        });
    }
    
    /**
     * Serves both teacher and creator rows. The role label is hidden on every bind, so the two
     * view types look the same.
     */
    private void bindTeacher(CourseManageItem item, TeacherViewHolder holder){
        holder.nameView.setText(item.getCourseTeacher().getPersonName());
        holder.roleView.setVisibility(View.GONE);
    }
    
    /**
     * Sets the labels, then the header style by editable, then the add button's handler, and last
     * the visibility by authority. The authority step runs after the style step because it can
     * hide the divider that the style step shows.
     */
    private void bindTeamAssistant(CourseManageItem item, TeamViewHolder holder){
        holder.addTeacherView.setText(context.getString(R.string.course_add_assistant));
        holder.teamView.setText(context.getString(R.string.course_assistant_team));
        // Editable mode gives a white, bold, larger header. The non-editable branch resets
        // the typeface to normal.
        if(editable){
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.teamLayout.setBackgroundResource(R.color.white);

            holder.teamView.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.teamView.setTextSize(17);
            holder.teamView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.addTeacherView.setTextSize(15);
        }else{
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.teamLayout.setBackgroundResource(R.color.bg_color_f9f9f9);
            holder.teamView.setTextColor(context.getResources().getColor(R.color.color_999999));
            holder.teamView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.teamView.setTextSize(14);
            holder.addTeacherView.setTextSize(14);
        }
        // A new listener is set on each bind and captures this item, so a recycled holder reports
        // the row it shows now and not the one it showed before.
        holder.addTeacherView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if(itemListener != null){
                    itemListener.onItemClick(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        
        // With no authority, or with course-set permission 1, the row and its add button show.
        // Otherwise the add button hides; an empty assistant list then hides the whole row, while
        // a non-empty one stays visible but drops its divider.
        if(authority == null || (authority != null && authority.getCourseset() == 1)){
            holder.itemView.setVisibility(View.VISIBLE);
            holder.addTeacherView.setVisibility(View.VISIBLE);
        }else{
            holder.addTeacherView.setVisibility(View.GONE);
            if(item.isEmpty()){
                holder.itemView.setVisibility(View.GONE); 
            }else{
                holder.itemView.setVisibility(View.VISIBLE);
                holder.dividerView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Same labels, style and click wiring as the assistant header, but the row itself is never
     * hidden; only the add button and the divider depend on authority.
     */
    private void bindTeamTeacher(CourseManageItem item, TeamViewHolder holder){
        holder.addTeacherView.setText(context.getString(R.string.course_add_teacher));
        holder.teamView.setText(context.getString(R.string.course_teacher_team));
        if(editable){
            holder.teamView.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.teamView.setTextSize(17);
            holder.teamView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.addTeacherView.setTextSize(15);
        }else{
            holder.teamView.setTextColor(context.getResources().getColor(R.color.color_999999));
            holder.teamView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.teamView.setTextSize(14);
            holder.addTeacherView.setTextSize(14);
        }
        holder.addTeacherView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if(itemListener != null){
                    itemListener.onItemClick(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // A null authority counts as full permission, so the add button shows until an authority
        // object says otherwise.
        if(authority == null || (authority != null && authority.getCourseset() == 1)){
            holder.addTeacherView.setVisibility(View.VISIBLE);
        }else{
            holder.addTeacherView.setVisibility(View.GONE);
        }
        // The divider and background are set last because they depend on both authority and
        // editable. When the examine and statistics permissions are both 0 the divider hides in
        // either mode. Otherwise editable mode hides it on a white background, and view mode shows
        // it on the grey one.
        if(authority != null && authority.getExamine() == 0
                && authority.getStatistics() == 0){
            holder.dividerView.setVisibility(View.GONE);
        }else{
            if(editable){
                holder.dividerView.setVisibility(View.GONE);
                holder.teamLayout.setBackgroundResource(R.color.white);
            }else{
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.teamLayout.setBackgroundResource(R.color.bg_color_f9f9f9);
            }
        }
    }
    
    /**
     * Which of the empty and non-empty views show follows item.isEmpty() even before a course is
     * set; the content text is filled in only once a course exists.
     */
    private void bindIntroduction(CourseManageItem item, IntroductionViewHolder holder){
        if (item.isEmpty()) {
            holder.emptyView.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.GONE);
            holder.noEmptyView.setVisibility(View.GONE);
        } else {
            holder.noEmptyView.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
        }
        if(course == null){
            return;
        }
        holder.contentView.setText(course.infocontent);
    }
    
    private void bindDetail(CourseManageItem item, DetailViewHolder holder){
        if(course == null){
            return;
        }
        holder.nameView.setText(course.name);
        // Requests a 100 by 100 resized copy of the course image url and loads it into the round
        // logo, with ic_default_image as the placeholder.
        String imgUrl = ActivityUtils.getResizedImageUrl(course.imageurl, 100, 100, 1); 
        ActivityUtils.loadImage(context, imgUrl, holder.logoView, R.drawable.ic_default_image);
    }
    
    private void bindClone(CourseManageItem item, CloneViewHolder holder){
        // Only an explicit course-set permission of 0 hides the row; a null authority shows it.
        if (authority != null && authority.getCourseset() == 0) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        // The label comes from the item's CourseTeacher person name, so clone items must carry a
        // teacher or this throws.
        CourseTeacher teacher = item.getCourseTeacher();
        holder.label.setText(teacher.getPersonName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    
    /**
     * No bounds check is made; a position outside the list throws from List.get.
     */
    public CourseManageItem getItem(int position){
        return items.get(position);
    }
    
    /**
     * Each holder looks up its child views once, in its constructor, so binding only sets values.
     * The itemView field in each holder hides the superclass field of the same name but holds the
     * same view.
     */
    private class DetailViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        CircleImageView logoView;
        private TextView nameView;
        
        public DetailViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView;
            logoView = itemView.findViewById(R.id.logo);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
    
    private class IntroductionViewHolder extends RecyclerView.ViewHolder{
        
        View itemView;
        TextView emptyView;
        TextView noEmptyView;
        TextView contentView;
        
        public IntroductionViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView;
            
            emptyView = itemView.findViewById(R.id.tv_introduction_empty);
            noEmptyView = itemView.findViewById(R.id.tv_introduction_no_empty);
            contentView = itemView.findViewById(R.id.tv_introduction_content);
        }
    }
    
    private class TeamViewHolder extends RecyclerView.ViewHolder{
        
        View itemView;
        TextView addTeacherView;
        TextView teamView;
        View dividerView;
        View teamLayout;
        
        public TeamViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView;
            
            addTeacherView = itemView.findViewById(R.id.tv_add_teacher);
            teamView = itemView.findViewById(R.id.tv_teacher_team);
            dividerView = itemView.findViewById(R.id.divider_view1);
            teamLayout = itemView.findViewById(R.id.rl_team);
        }
    }
    
    private class TeacherViewHolder extends RecyclerView.ViewHolder{
        
        View itemView;
        TextView nameView;
        TextView roleView;
        
        public TeacherViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.tv_name);
            roleView = itemView.findViewById(R.id.tv_role);
        }
    }
    
    private class DeleteViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        TextView deleteView;

        public DeleteViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView;
            deleteView = itemView.findViewById(R.id.tv_delete);
        }
    }
    
    private class SerialNumberViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        SwitchButton switchButton;
        public SerialNumberViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView;
            switchButton = itemView.findViewById(R.id.switch_button);
        }
    }
    
    private class CloneViewHolder extends RecyclerView.ViewHolder{
        
        View itemView;
        TextView label;

        public CloneViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView;
            this.label = itemView.findViewById(R.id.tvLabel);
        }
    }
    
    /**
     * Makes no notify call; the caller must refresh the list for rows already on screen to show
     * the new course.
     */
    public void setCourse(Course course){
        this.course = course;
    }
    
    /**
     * Like setCourse, only stores the flag; rows already on screen change style only after they
     * are bound again.
     */
    public void setEditable(boolean editable){
        this.editable = editable;
    }

    public void setItemListener(ItemActionListener itemListener){
        this.itemListener = itemListener;
    }

    /**
     * onItemClick fires from the add button of either team header, with that header's item;
     * onEditableChanged carries the numbering switch state.
     */
    interface ItemActionListener{
        void onItemClick(CourseManageItem item);
        void onEditableChanged(boolean editable);
    }
}
