/*
 * A labelled row that inflates course_folder_label, presets its label text, colour and content
 * text from resources, and forwards taps on its inner content view to an OnLabelClickListener.
 * Callers can replace the label text and left logo, and hide or show the inner content.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class CourseFolderLabel extends LinearLayout {

    private OnLabelClickListener clickListener;

    private View contentView;
    private TextView labelText;
    private TextView contentText;
    private TextView countText;
    private RoundedImageView logoView;

    public CourseFolderLabel(Context context) {
        this(context, null);
    }

    public CourseFolderLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseFolderLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating into this attaches the layout and returns this, so findViewById locates
        // content_view among the inflated children.
        contentView = inflate(getContext(), R.layout.course_folder_label, this).findViewById(R.id.content_view);
        labelText = (TextView) findViewById(R.id.tv_label);
        labelText.setText(getResources().getString(R.string.on_class_ppt));
        labelText.setTextColor(getResources().getColor(R.color.elnoren_blue));
        contentText = (TextView) findViewById(R.id.tv_content);
        contentText.setText(getResources().getString(R.string.share_to_teacher));
        countText = (TextView) findViewById(R.id.tv_count);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instrumentation enter and exit calls bracket the listener dispatch, with
                // exit after the listener returns.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // With no listener, a tap does nothing beyond the instrumentation calls.
                if (clickListener != null) {
                    clickListener.onLabelClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        logoView = (RoundedImageView) findViewById(R.id.iv_left);
    }

    public void setTvLabel(String label) {
        labelText.setText(label);
    }

    public void setLogo(int resId) {
        logoView.setImageResource(resId);
    }

    /**
     * An overload taking OnLabelClickListener; View.setOnClickListener(View.OnClickListener) still
     * exists separately and would act on the outer layout, not content_view.
     */
    public void setOnClickListener(OnLabelClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only the inner content view is hidden; this layout stays in the hierarchy.
     */
    public void hide() {
        contentView.setVisibility(GONE);
    }

    public void show(){
        contentView.setVisibility(VISIBLE);
    }

    public interface OnLabelClickListener {
        void onLabelClick();
    }
}
