/*
 * Shows a web link attachment as a card with an image, a title and an optional remove icon. init
 * inflates the layout straight into this view and caches the child views. bindData fills them from
 * the link on the attachment held by the base class. A tap opens the link in WebAppViewerActivity,
 * passing its address and title, and while status is 1 the remove icon calls notifyRemove.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.note.bean.AttLinker;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ViewAttachmentNewLinker extends AttachmentView {

    private Context context;

    private LayoutInflater inflater;

    protected View contentView;

    private RelativeLayout rlcontainer;
    private ImageView coverImage;
    private TextView titleView;
    private ImageView removeIcon;
    private ViewGroup contentContainer;

    public ViewAttachmentNewLinker(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentNewLinker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void bindData() {
        // With no link on the attachment, the method leaves the views untouched, so an earlier
        // bind's content stays.
        final AttLinker attLinker = attachment.getAtt_linker();
        if(attLinker != null){
            // An empty or missing image URL shows the placeholder directly; the same drawable is
            // the load's fallback.
            if(!StringUtils.isEmpty(attLinker.getImgUrl())){
                ActivityUtils.loadImage(context, attLinker.getImgUrl(), coverImage, R.drawable.icon_att_weburl2);
            }else{
                coverImage.setImageResource(R.drawable.icon_att_weburl2);
            }
            // Concatenating with an empty string always yields a String, so a null title shows as
            // the text null; the title extra below uses the same form.
            titleView.setText("" + attLinker.getTitle());

            // The click handler captures attLinker, so each bind replaces it to point at the
            // current link.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent= new Intent(context, WebAppViewerActivity.class);
                    intent.putExtra("url", attLinker.getUrl());
                    intent.putExtra("title", "" + attLinker.getTitle());
                    // The extras go under the keys url, title and useClientTool, which must match
                    // what the viewer reads; useClientTool is sent as the int 1.
                    intent.putExtra("useClientTool", 1);
                    context.startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // 1: attachment is being composed and can be removed
            if (status == 1) {
                removeIcon.setVisibility(View.VISIBLE);
                removeIcon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        notifyRemove();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                removeIcon.setVisibility(View.GONE);
                // Clearing the listener stops a handler from an earlier bind with status 1 from
                // firing on the hidden icon.
                removeIcon.setOnClickListener(null);
            }
            setRightMargin(removeIcon, contentContainer);
        }
    }

    public View getRlcontainer(){
        return rlcontainer;
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The layout is inflated with attachToRoot set to true, so its children join this view
        // directly and findViews can search this view itself.
        LayoutInflater.from(context).inflate(R.layout.view_attachment_newlinker, this, true);
        findViews(this);
    }

    private void findViews(View view) {
        rlcontainer = (RelativeLayout)view.findViewById(R.id.rlcontainer);
        coverImage = (ImageView)view.findViewById(R.id.iv_linker_image);
        titleView = (TextView)view.findViewById(R.id.tv_linkers_contexts);
        removeIcon = (ImageView) findViewById(R.id.iv_remove);
        contentContainer = (ViewGroup)findViewById(R.id.rlContentContainer);
    }
}
