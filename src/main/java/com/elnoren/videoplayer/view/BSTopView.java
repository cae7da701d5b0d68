/*
 * Top control bar that inflates its layout into itself when constructed, whichever constructor is
 * used.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elnoren.videoplayer.R;

/**
 * 顶部控制栏
 */
public class BSTopView extends LinearLayout {
    public BSTopView(Context context) {
        super(context);
        initView(context);
    }

    public BSTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BSTopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Private, so subclasses change what is shown only through getLayoutId, which is called during
     * construction before subclass fields are initialized.
     */
    private void initView(Context context) {
        inflate(context, getLayoutId(), this);
    }

    protected int getLayoutId() {
        return R.layout.view_video_top;
    }
}
