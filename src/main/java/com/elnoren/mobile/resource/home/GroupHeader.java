/*
 * A horizontal row with an icon followed by a text, vertically centred, with 12 dp padding on
 * every side. setIcon both sets the image and makes the icon visible again, so a header hidden by
 * hideIcon can be reused. hideIcon uses GONE, so the text moves to the start instead of leaving an
 * empty gap.
 */
package com.elnoren.mobile.resource.home;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A header row of the group list (the resource center, the group market): an icon, which may be
 * hidden, and a text.
 */
public class GroupHeader extends LinearLayout {

    private final ImageView iconView;
    private final TextView textView;

    public GroupHeader(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp converted to pixels by density; for example, density 3.0 gives 36 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        textView = new TextView(context);
        addView(iconView);
        addView(textView);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(VISIBLE);
    }

    public void hideIcon() {
        iconView.setVisibility(GONE);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
