/*
 * A vertical LinearLayout that shows one forwarding choice as an icon button above a text label,
 * both taken from the inflated item_forward_header layout. Either constructor builds the views.
 * setData then binds a ForwardOption, picking the normal or the disabled icon name and a dark or
 * grey label colour from its isAvailable flag. It also keeps the option so getOption and
 * getForwardOption can hand it back later.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.mobile.R;

public class ForwardItem extends LinearLayout {
    /**
     * Kept so that setData can turn icon names into drawable ids long after construction.
     */
    private Context context;

    private View headerView;
    private ImageButton iconButton;
    private TextView labelView;

    private ForwardOption forwardOption;

    public ForwardItem(Context context) {
        super(context);
        initView(context);
    }

    public ForwardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        // Inflated with no parent, so the header's own root layout attributes are dropped and
        // addView gives it this layout's default parameters instead.
        headerView = LayoutInflater.from(context).inflate(R.layout.item_forward_header, null);
        addView(headerView);
        iconButton = headerView.findViewById(R.id.btn_icon);
        labelView = headerView.findViewById(R.id.tv_label);
    }

    /**
     * The option must not be null, since isAvailable is called on it straight away. The same flag
     * drives both the icon choice and the label colour, so an unavailable option always shows the
     * disabled icon with grey text.
     */
    public void setData(ForwardOption forwardOption) {
        this.forwardOption = forwardOption;

        if (forwardOption.isAvailable()) {
            iconButton.setImageResource(ResourceUtil.getDrawableId(context, forwardOption.getIcon()));
        } else {
            iconButton.setImageResource(ResourceUtil.getDrawableId(context, forwardOption.getDisabledIcon()));
        }
        labelView.setText(forwardOption.getOption());
        if (forwardOption.isAvailable()) {
            labelView.setTextColor(Color.parseColor("#3A3A39"));
        } else {
            labelView.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Returns null until setData has been called, instead of throwing.
     */
    public String getOption() {
        return forwardOption == null ? null : forwardOption.getOption();
    }

    public ForwardOption getForwardOption() {
        return forwardOption;
    }
}
