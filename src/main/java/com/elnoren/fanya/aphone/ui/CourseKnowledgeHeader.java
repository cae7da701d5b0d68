/*
 * Header view inflated from course_knowledge_header that shows a count in tv_job_unfinish_count. A
 * count of zero or less hides the content area, and show and hide toggle it explicitly.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class CourseKnowledgeHeader extends RelativeLayout {
    private TextView jobCountView;
    private View contentView;
    public CourseKnowledgeHeader(Context context) {
        this(context,null);
    }

    public CourseKnowledgeHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CourseKnowledgeHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.course_knowledge_header, this);
        contentView = findViewById(R.id.content_view);
        jobCountView = findViewById(R.id.tv_job_unfinish_count);
    }

    public void hide(){
        if (contentView.getVisibility() != View.GONE){
            contentView.setVisibility(GONE);
        }
    }

    public void setJobCount(int count){
        // A positive count becomes text, for example 3 becomes "3". This branch never calls show,
        // so after an earlier hide the new text stays invisible until show is called. Zero or a
        // negative count hides the content instead of showing "0".
        if (count > 0){
            jobCountView.setText(count+"");
        }else{
            hide();
        }
    }

    public void show(){
        if (contentView.getVisibility() != View.VISIBLE){
            contentView.setVisibility(VISIBLE);
        }
    }
}
