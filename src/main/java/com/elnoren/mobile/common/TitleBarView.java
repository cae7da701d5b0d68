/*
 * A title bar that inflates a shared layout, looks up its buttons, title and check box, and by
 * default makes the left button go back. Several public fields are aliases, so callers can reach
 * the same view under whichever name they use.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class TitleBarView extends LinearLayout {

    public Button leftButton; 	//左边返回按钮
    public Button leftButton2; 	//左边返回按钮
    public TextView titleView;		//标题栏
    public Button rightButton2;		//右边按钮
    public Button rightButton;		//右边按钮
    public TextView rightTextView;	//右边文本按钮
    public CheckBox leftCheckBox;
    // Other names callers use for the same views (most are the views' ids).
    public Button btnLeft, btnRight, btnRight2, leftView, leftView2, rightView, actionButton, moreButton;
    public TextView tvTitle, titleText;

    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton2 = (Button) findViewById(R.id.btnLeft2);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightContainer = (LinearLayout) findViewById(R.id.llRight);
        rightButton2 = (Button) findViewById(R.id.btnRight2);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightTextView = (TextView) findViewById(R.id.btnRight3);
        leftCheckBox = (CheckBox) findViewById(R.id.btnLeft3);
        // The aliases point at the same objects. Setting a click listener through btnLeft or
        // leftView replaces the back action set on leftButton in init, and the reverse also holds.
        btnLeft = leftView = leftButton;
        leftView2 = actionButton = leftButton2;
        btnRight = rightView = moreButton = rightButton;
        btnRight2 = rightButton2;
        tvTitle = titleText = titleView;
    }

    private LinearLayout rightContainer;

    public TitleBarView(Context context) {
        super(context);
        init();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Must come before initViews, since the lookups search the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.common_title_bar_4, this);

        initViews();

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Only an Activity context can go back; with any other context the tap does
                // nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
}
