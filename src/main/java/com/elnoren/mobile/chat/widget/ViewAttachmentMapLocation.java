/*
 * Shows a map-location attachment as an icon and address, and on tap opens ShowLocationMapActivity
 * with the location passed as an extra.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.util.ViewFinder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.AttMapLocation;
import com.elnoren.mobile.chat.ui.ShowLocationMapActivity;
import com.elnoren.mobile.group.ViewAttachment;
import com.gartetor.util.ActivityUtils;
import com.gartetor.widget.CircleImageView;

/**
 * 地图位置
 */
public class ViewAttachmentMapLocation extends ViewAttachment {

    private CircleImageView iconView;
    private TextView titleView;
    private TextView addressView;

    public ViewAttachmentMapLocation(Context context) {
        super(context);
        initView();
    }

    public ViewAttachmentMapLocation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflates straight into this view, so this is both rootView and the container returned by
        // getRlcontainer.
        LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_map_location, this);
        rootView = this;
        iconView = ViewFinder.find(this, R.id.ivImage);
        titleView = ViewFinder.find(this, R.id.tvTitle);
        addressView = ViewFinder.find(this, R.id.tvContent);
    }

    public View getRlcontainer() {
        return this;
    }

    @Override
    public void bindAttachment(Attachment attachment, boolean b) {
        final AttMapLocation location = attachment.getAtt_map_location();
        if (location == null) {
            // A missing location returns before any view is touched, so the content and listeners
            // from an earlier bind stay in place.
            return;
        }
        // Shows ic_resource_default as the placeholder while the icon URL loads.
        ActivityUtils.loadImage(getContext(), location.getIconUrl(), iconView, R.drawable.ic_resource_default);
        addressView.setText(location.getAddress());
        // With b false no listeners are set here, and ones set by an earlier bind remain.
        if (b) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getContext(), ShowLocationMapActivity.class);
                    intent.putExtra("mapLocation", location);
                    getContext().startActivity(intent);
                }
            });
            setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Delegates to the inherited longClickListener and consumes the press, so a
                    // long press does not also open the map.
                    if (longClickListener != null)
                        longClickListener.onLongClick();
                    return true;
                }
            });
        }
    }
}
