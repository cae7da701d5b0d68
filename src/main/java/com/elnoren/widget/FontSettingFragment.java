package com.elnoren.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The legacy reader's font size panel: a FontSizeSelectView at the level given as ARG_FONT_LEVEL,
 * reporting changes to the host when it is a FontSizeChangeListener. The panel takes every touch
 * (ConsumeTouchListener), so none reaches the page under it.
 */
public class FontSettingFragment extends Fragment {

    public static final String ARG_FONT_LEVEL = "fontLevel";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        root.setOnTouchListener(new ConsumeTouchListener(this));
        final FontSizeSelectView sizeView = new FontSizeSelectView(getContext());
        if (getArguments() != null) {
            sizeView.setFontLevel(getArguments().getInt(ARG_FONT_LEVEL));
        }
        if (getActivity() instanceof FontSizeSelectView.FontSizeChangeListener) {
            sizeView.setOnFontSizeChangeListener((FontSizeSelectView.FontSizeChangeListener) getActivity());
        }
        root.addView(sizeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * 消费所有触摸事件
     */
    static class ConsumeTouchListener implements View.OnTouchListener
    {
        final FontSettingFragment fragment;

        ConsumeTouchListener(FontSettingFragment fragment)
        {
            this.fragment = fragment;
        }

        /**
         * Returning true consumes every touch so nothing reaches the views underneath.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            return true;
        }
    }
}
