/*
 * Bottom popup holding a brightness SeekBar with a range of 0 to 255 and a starting value of 50.
 * Only changes made by the user's drag are passed to OnLightChangeListener. This lets
 * setLightProgress move the bar from code without the change coming back to the listener.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.elnoren.reader.R;

/**
 * 设置屏幕亮度的窗口
 */
public class LightPopupWindow extends BasePopupWindow implements SeekBar.OnSeekBarChangeListener {

    /**
     * No initializer here: initContent assigns this field during the super constructor, and an
     * initializer would run afterwards and reset it.
     */
    private SeekBar lightSeekBar;
    private OnLightChangeListener listener;

    public LightPopupWindow(Context context) {
        super(context);
    }

    @Override
    protected void setupWindow() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background, together with focusable and outside-touchable, lets a touch
        // outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.lib_reader_pdz_popupwindow_bottom_anim);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lib_reader_pdz_popup_read_light;
    }

    @Override
    protected void initContent(View contentView) {
        lightSeekBar = contentView.findViewById(R.id.sb_setting_light);
        lightSeekBar.setMax(255);
        lightSeekBar.setProgress(50);
    }

    @Override
    protected void bindEvents() {
        lightSeekBar.setOnSeekBarChangeListener(this);
    }

    public void setLightProgress(int progress) {
        lightSeekBar.setProgress(progress);
    }

    public void showAtBottom() {
        // Shows only when the context is an AppCompatActivity, anchored to its decor view; with
        // any other context the call does nothing.
        if (context instanceof AppCompatActivity) {
            super.showAtLocation(((AppCompatActivity) context).getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && listener != null) {
            listener.onLightChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setOnLightChangeListener(OnLightChangeListener listener) {
        this.listener = listener;
    }

    public interface OnLightChangeListener {
        void onLightChanged(int progress);
    }
}
