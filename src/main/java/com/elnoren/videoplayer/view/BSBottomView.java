/*
 * Bottom control bar that inflates its layout into itself, so the layout's views become this
 * LinearLayout's children.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elnoren.videoplayer.R;

/**
 * 底部控制栏
 */
public class BSBottomView extends LinearLayout {
    public BSBottomView(Context context) {
        super(context);
        initView(context);
    }

    public BSBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BSBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called from every constructor, so an override of initView or getLayoutId runs before a
     * subclass's own field initializers.
     */
    protected void initView(Context context) {
        inflate(context, getLayoutId(), this);
    }

    /**
     * Subclasses override this to inflate a different bottom-bar layout.
     */
    protected int getLayoutId() {
        return R.layout.view_video_port_bottom;
    }
}
