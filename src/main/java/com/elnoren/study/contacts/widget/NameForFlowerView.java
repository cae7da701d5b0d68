/*
 * A text view that can be told to take a fixed size for a single measure pass. After
 * setMaxNameWidth and setNameHeight, the next onMeasure uses those values and clears the width.
 * Later passes then fall back to normal text measuring until the width is set again.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NameForFlowerView extends TextView {

    private int maxNameWidth;
    private int nameHeight;

    public void setMaxNameWidth(int width){
        maxNameWidth = width;
    }

    public void setNameHeight(int height){
        nameHeight = height;
    }

    public NameForFlowerView(Context context) {
        super(context);
    }

    public NameForFlowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NameForFlowerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: setMaxNameWidth(200) and setNameHeight(40) make the next pass measure 200 by
        // 40. The width is then reset to 0, while the height stays 40 for the next use. A height
        // left at 0 gives a measured height of 0.
        if(maxNameWidth>0){//设置宽度
            setMeasuredDimension(maxNameWidth,nameHeight);
            maxNameWidth=0;
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
