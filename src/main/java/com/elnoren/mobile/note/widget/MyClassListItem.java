/*
 * List row that inflates a course item layout into itself, with a checkbox, a circular image, a
 * title and a time. It fills the title, the formatted insert time and the cover image from a
 * MicroCourse.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.MicroCourse;
import com.elnoren.mobile.util.TimeFormatter;
import com.gartetor.util.ActivityUtils;
import com.gartetor.widget.CircleImageView;

public class MyClassListItem extends LinearLayout{

    public Context context;
    public LayoutInflater inflater;

    public CircleImageView avatarView;
    public TextView titleView;
    public TextView timeView;
    public CheckBox selectedCheckBox;
    public boolean choiceModel;

    public MyClassListItem(Context context) {
        super(context);
        initView(context);
    }

    public MyClassListItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyClassListItem(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    /**
     * Every constructor runs this, so the child views exist before setData, which relies on them,
     * is called.
     */
    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_microcourse,this);
        selectedCheckBox = (CheckBox)findViewById(R.id.cb_selected);
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        titleView = (TextView) findViewById(R.id.title);
        timeView = (TextView) findViewById(R.id.tvTime);
    }

    private void doNothing(){}

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    /**
     * Overwrites the title, time and image on each call, so a reused row shows only the newest
     * course.
     */
    public void setData(MicroCourse i) {
        titleView.setText(i.getTitle());
        timeView.setText(TimeFormatter.formatTime(i.getInsertTime()));
        loadAvatar(i.getCover());
    }

    /**
     * Loads the cover URL into the circular view through the shared image helper, passing the
     * default head-portrait drawable along with it.
     */
    private void loadAvatar(String url) {
        ActivityUtils.loadImage(getContext(),
                url,
                avatarView,
                R.drawable.icon_user_head_portrait);
    }
}
