package com.elnoren.reader.note;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

/**
 * An image view of a fixed size that its container moves about: the magnified view of the text
 * under the finger while a selection is made.
 */
public class DynamicImageView extends AppCompatImageView {

    private int mWidth;
    private int mHeight;

    public DynamicImageView(Context context) {
        super(context);
    }

    /** The size the view measures to, whatever its layout parameters say. */
    public void setSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        requestLayout();
    }

    public int getmWidth() {
        return mWidth;
    }

    public int getmHeight() {
        return mHeight;
    }

    /** Places the view's top left corner at (left, top) of its container. */
    public void setPosition(int left, int top) {
        setX(left);
        setY(top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth > 0 && mHeight > 0) {
            setMeasuredDimension(mWidth, mHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
