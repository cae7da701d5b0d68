/*
 * Header that inflates item_ppt_label into itself and shows or hides its content_view child.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class PPTTaskHeader extends RelativeLayout {
    private View contentView;
    public PPTTaskHeader(Context context) {
        this(context,null);
    }

    public PPTTaskHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PPTTaskHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(),R.layout.item_ppt_label,this);
        // content_view must exist in that layout, or show and hide fail on a null view.
        contentView = findViewById(R.id.content_view);
    }

    public void show(){
        contentView.setVisibility(VISIBLE);
    }

    public void hide(){
        contentView.setVisibility(GONE);
    }
}
