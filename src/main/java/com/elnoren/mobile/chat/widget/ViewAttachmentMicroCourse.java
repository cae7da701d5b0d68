/*
 * Shows a micro course attachment as a card with a cover image, a title, a tag and an optional
 * remove icon. The constructors inflate the layout once and cache the child views. bindData then
 * fills them from the attachment held by the base class and wires the clicks. Tapping the card
 * hands the attachment to the base class callback, and while status is 1 the remove icon calls
 * notifyRemove.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.note.bean.MicroCourse;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ViewAttachmentMicroCourse extends AttachmentView {

    private Context context;

    private LayoutInflater inflater;

    protected View contentView;

    private RelativeLayout rlcontainer;
    private ImageView coverImage;
    private TextView titleView;
    private ImageView removeIcon;
    private TextView timeView;
    private TextView tagView;
    private ViewGroup detailContainer;

    public ViewAttachmentMicroCourse(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentMicroCourse(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void bindData() {
        // When the attachment has no micro course, nothing below runs, so the views keep whatever
        // an earlier bind set.
        final MicroCourse microCourse = attachment.getAtt_micro_course();
        if(microCourse != null){
            // An empty or missing cover URL shows the placeholder drawable directly instead of
            // starting a load; the same drawable is also the load's fallback.
            if(!StringUtils.isEmpty(microCourse.getCover())){
                ActivityUtils.loadImage(context, microCourse.getCover(), coverImage, R.drawable.icon_att_weburl2);
            }else{
                coverImage.setImageResource(R.drawable.icon_att_weburl2);
            }
            titleView.setText(microCourse.getTitle());
            // For a micro course the time line is always hidden and the tag is always shown.
            timeView.setVisibility(GONE);
            tagView.setVisibility(VISIBLE);

            // The listener is replaced on every bind, so a tap acts on the latest attachment; with
            // no callback set, a tap does nothing.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if(callback != null){
                        callback.onOperation(attachment);
                    }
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
            // This runs after the icon's visibility is set, so the helper gets the icon in its
            // final state for this bind.
            setRightMargin(removeIcon, detailContainer);
        }
    }

    public View getRlcontainer(){
        return rlcontainer;
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so its root's own layout params are dropped and
        // the explicit FrameLayout params below size it: full width, with height wrapping its
        // content.
        contentView = inflater.inflate(R.layout.view_attachment_microcourse, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(contentView, params);
        // This must follow addView, because removeIcon is looked up on this view rather than on
        // contentView and is only found once contentView is attached.
        findViews(contentView);
    }

    private void findViews(View view) {
        rlcontainer = (RelativeLayout)view.findViewById(R.id.rlcontainer);
        coverImage = (ImageView)view.findViewById(R.id.iv_linker_image);
        titleView = (TextView)view.findViewById(R.id.tv_linkers_contexts);
        removeIcon = (ImageView) findViewById(R.id.iv_remove);
        timeView = (TextView)view.findViewById(R.id.tv_Time);
        tagView = (TextView)view.findViewById(R.id.tvTag);
        detailContainer = (ViewGroup)view.findViewById(R.id.llContainer);
    }
}
