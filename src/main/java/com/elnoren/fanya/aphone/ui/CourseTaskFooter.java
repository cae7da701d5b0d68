/*
 * Footer inflated from course_task_footer whose label text comes from setFooterText. show and hide
 * always set the content area and the label together.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class CourseTaskFooter extends RelativeLayout {
    private View contentView;
    private TextView unfoldMission;
    public CourseTaskFooter(Context context) {
        this(context,null);
    }

    public CourseTaskFooter(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CourseTaskFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(),R.layout.course_task_footer,this);
        contentView = findViewById(R.id.content_view);
        unfoldMission = findViewById(R.id.tv_un_fold_mission);
    }

    public void setFooterText(String footerText){
        // The text is kept across hide and show, since those only change visibility.
        unfoldMission.setText(footerText);
    }

    public void show(){
        // Unlike the other footers, visibility is set without checking the current value first.
        contentView.setVisibility(VISIBLE);
        unfoldMission.setVisibility(VISIBLE);
    }

    public void hide(){
        contentView.setVisibility(GONE);
        unfoldMission.setVisibility(GONE);
    }
}
