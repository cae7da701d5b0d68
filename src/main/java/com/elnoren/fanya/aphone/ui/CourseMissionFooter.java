/*
 * Footer for a mission list with four child views: content area, list-end tip, unfold label and
 * hint. showCollapsed, showHintState and showEndState each set a fixed visibility mix, while show,
 * hide and the two hide helpers change only the views they name. The footer click reaches
 * FooterClickListener only after showCollapsed has installed the content click handler.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class CourseMissionFooter extends RelativeLayout {
    private View contentView;
    private View tipListEnd;
    private View unfoldMission;
    private View hintView;
    private FooterClickListener footerClickListener;
    public CourseMissionFooter(Context context) {
        this(context,null);
    }

    public CourseMissionFooter(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CourseMissionFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(),R.layout.course_mission_footer,this);
        contentView = findViewById(R.id.content_view);
        tipListEnd = findViewById(R.id.view_tip_list_end);
        unfoldMission = findViewById(R.id.tv_un_fold_mission);
        hintView = findViewById(R.id.tv_hint);
    }

    public void hide(){
        if (contentView.getVisibility() != View.GONE){
            contentView.setVisibility(GONE);
        }
    }

    public void hideTipListEnd() {
        tipListEnd.setVisibility(GONE);
    }

    /**
     * Leaves the hint's visibility as the previous state set it.
     */
    public void showCollapsed() {
        contentView.setVisibility(VISIBLE);
        tipListEnd.setVisibility(GONE);
        unfoldMission.setVisibility(VISIBLE);
        // The listener field is read at tap time, so setFooterClickListener may be called before
        // or after this. No other method removes the handler, so after showCollapsed and then
        // showEndState a tap still calls onFooterClick.
        contentView.setOnClickListener(v -> {
            if (footerClickListener != null) {
                footerClickListener.onFooterClick();
            }
        });
    }

    /**
     * Differs from showEndState only in showing the hint.
     */
    public void showHintState() {
        contentView.setVisibility(VISIBLE);
        tipListEnd.setVisibility(VISIBLE);
        unfoldMission.setVisibility(GONE);
        hintView.setVisibility(VISIBLE);
    }

    public void showEndState() {
        contentView.setVisibility(VISIBLE);
        tipListEnd.setVisibility(VISIBLE);
        unfoldMission.setVisibility(GONE);
        hintView.setVisibility(GONE);
    }

    /**
     * Leaves the content area and the hint untouched, so the content keeps whatever visibility it
     * had.
     */
    public void hideTipAndUnfold() {
        tipListEnd.setVisibility(GONE);
        unfoldMission.setVisibility(GONE);
    }

    public void show(){
        if (contentView.getVisibility() != View.VISIBLE){
            contentView.setVisibility(VISIBLE);
        }
    }


    public void setFooterClickListener(FooterClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    public interface FooterClickListener{
        void onFooterClick();
    }
}
