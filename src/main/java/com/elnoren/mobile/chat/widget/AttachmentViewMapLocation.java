/*
 * Shows a map-location attachment as a thumbnail plus address line. Both constructors inflate the
 * layout and look up the child views, so bindData can assume they exist. bindData fills the views
 * only when the bound attachment is of the map-location type and carries location data; otherwise
 * it calls resetView. Tapping the whole view hands the current attachment to callback. When status
 * is 1, a remove button is shown that calls notifyRemove.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.util.ViewFinder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.chat.bean.AttMapLocation;
import com.gartetor.util.ActivityUtils;
import com.gartetor.widget.CircleImageView;

/**
 * attachment view之地图
 */
public class AttachmentViewMapLocation extends AttachmentView {

    private Context context;
    private LayoutInflater inflater;

    private ViewGroup container;
    private CircleImageView image; //缩略图
    private TextView title; //地址名
    private TextView content; //详细地址

    private ImageView removeButton;


    public AttachmentViewMapLocation(Context context) {
        super(context);
        initView(context);
    }

    public AttachmentViewMapLocation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this view and the
     * later lookups on this succeed.
     */
    private void initView(Context context) {
        this.context = context;

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.attachment_view_map_location, this, true);
        bindViews(this);
    }

    private void bindViews(View view) {
        image = ViewFinder.findView(this, R.id.ivImage);
        title = ViewFinder.findView(this, R.id.tvTitle);
        content = ViewFinder.findView(this, R.id.tvContent);
        removeButton = findViewById(R.id.iv_remove);
        container = findViewById(R.id.llContainer);
    }


    /**
     * All three conditions must hold (attachment present, type TYPE_MAP_LOCATION, location data
     * present), or the view is reset instead of filled.
     */
    @Override
    public void bindData() {
        // 33: 地图位置类型
        boolean isMapLocation = attachment != null && attachment.getAttachmentType() == Attachment.TYPE_MAP_LOCATION;
        if (attachment != null && attachment.getAtt_map_location() != null && isMapLocation) {
            AttMapLocation attMapLocation = attachment.getAtt_map_location();
            if (attMapLocation == null) {
                return;
            }

            // The icon URL is loaded into the thumbnail, and ic_resource_default is passed as the
            // fallback drawable.
            ActivityUtils.loadImage(getContext(), attMapLocation.getIconUrl(), image, R.drawable.ic_resource_default);
            content.setText(attMapLocation.getAddress());
            // Must run before bindClickListener, because that method attaches its listener only
            // when isClickable() is true.
            setClickable(true);
            bindClickListener();

            // Any status other than 1 hides the button and clears its listener, so a listener from
            // an earlier bind does not survive.
            if (status == 1) {
                removeButton.setVisibility(View.VISIBLE);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyRemove();
                    }
                });
            } else {
                removeButton.setVisibility(View.GONE);
                removeButton.setOnClickListener(null);
            }
            // Called only after the remove button's visibility has been decided for this bind.
            setRightMargin(removeButton, container);
        } else {
            resetView();
        }
    }


    /**
     * The listener reads the attachment field when tapped, not when attached, so it reports
     * whatever attachment is bound at tap time.
     */
    private void bindClickListener() {
        if (isClickable()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(callback != null) {
                        callback.onOperation(attachment);
                    }
                }
            });
        }
    }

}
