/*
 * Footer view that inflates course_knowledge_footer into itself and toggles only its content_view
 * child. The footer's own root stays in the layout while the child is hidden.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class CourseKnowledgeFooter extends RelativeLayout{
    private View contentView;

    public CourseKnowledgeFooter(Context context) {
        // The shorter constructors chain down to the three-argument one with defStyleAttr 0, so
        // inflation happens only once, there.
        this(context,null);
    }

    public CourseKnowledgeFooter(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CourseKnowledgeFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.course_knowledge_footer,this);
        contentView = findViewById(R.id.content_view);
    }

    public void hide(){
        // Skips the call when the view is already gone. GONE also removes the content's space from
        // layout.
        if (contentView.getVisibility() != View.GONE){
            contentView.setVisibility(GONE);
        }
    }

    public void show(){
        if (contentView.getVisibility() != View.VISIBLE){
            contentView.setVisibility(VISIBLE);
        }
    }
}
