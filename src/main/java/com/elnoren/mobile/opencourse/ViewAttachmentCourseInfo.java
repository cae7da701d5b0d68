/*
 * Displays a course-info attachment as a card with an image, a course name and a title line, and
 * in reply mode lets a tap open the course page. The constructors inflate the layout and look up
 * the child views once. bindAttachment then fills or hides those views for each Attachment, and
 * applyTheme recolors them for the current skin. Because bindAttachment resets visibility and both
 * listeners on every call, one view can be bound to different attachments in turn.
 */
package com.elnoren.mobile.opencourse;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ViewAttachmentCourseInfo extends ViewAttachment {

    private GroupAvatar avatar;
    private TextView titleView;
    private TextView tagView;
    /**
     * Kept for inflating the layout, starting the web viewer and resolving skin resources.
     */
    private Context context;
    private TextView classNameView;
    private View rlContainer;

    public ViewAttachmentCourseInfo(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ViewAttachmentCourseInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Exposes the bordered container, which is the view applyTheme gives a background.
     */
    public View getRlcontainer() {
        return rlContainer;
    }

    public void initViews() {
        // contentView and longClickListener are inherited from ViewAttachment. The inflated layout
        // is added at full width and wrapped height.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_attachment_courseinfo, null);
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(contentView, params);

        avatar = (GroupAvatar) contentView.findViewById(R.id.ivImage);
        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        tagView = (TextView) contentView.findViewById(R.id.tvTag);
        classNameView = (TextView) contentView.findViewById(R.id.tvClassName);
        rlContainer = contentView.findViewById(R.id.rlcontainer);
    }


    @Override
    public void bindAttachment(Attachment attachment, boolean isReply) {
        // Anything other than a course-info attachment with a lesson hides the card and clears
        // both listeners. This way a view bound earlier to a course neither keeps showing it nor
        // reacts to taps.
        if (attachment == null || attachment.getAtt_lesson() == null || attachment.getAttachmentType() != Attachment.TYPE_COURSE_INFO)  {
            contentView.setVisibility(GONE);
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
            return;
        }
        Att_CourseInfo lesson = attachment.getAtt_lesson();
        if (null == lesson) {
            return;
        }
        contentView.setVisibility(VISIBLE);
        String name = lesson.getName();
        String imageurl = lesson.getImageurl();
        String uname = lesson.getUname();
        String surl = lesson.getSurl();

        // Only null counts as missing, so an empty URL or name is still passed on. A null image
        // URL falls back to the default group head drawable without changing the avatar's
        // visibility.
        if(imageurl == null){
            avatar.setImageResource(R.drawable.ic_group_head_item);
        }else {
            avatar.setImage(imageurl);
            avatar.setVisibility(View.VISIBLE);
        }
        if(name == null){
            classNameView.setVisibility(GONE);
        }else {
            // The lesson name goes to classNameView, while uname goes to titleView.
            classNameView.setText(name);
            classNameView.setVisibility(View.VISIBLE);
        }
        if(uname == null){
            titleView.setVisibility(GONE);
        }else {
            titleView.setText(uname);
            titleView.setVisibility(VISIBLE);
        }
        // Only reply-mode cards react to taps; in the other mode both listeners are removed.
        if (isReply) {
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every exit path calls onClickEventExit after this enter call, including the
                    // early return for a null URL, so the pair stays matched.
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    if (surl == null) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    WebViewerParams params = new WebViewerParams();
                    // The viewer is opened with an empty title, the lesson URL and useClientTool
                    // set to 1. The params travel in the webViewerParams extra.
                    params.setTitle("");
                    params.setUrl(surl);
                    params.setUseClientTool(1);
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                    context.startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            contentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (longClickListener != null) {
                        longClickListener.onLongClick();
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire for the same gesture.
                    return true;
                }
            });
        } else {
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
        }
    }

    public void applyTheme() {
        // NightModeHelper maps each default resource id to its variant for the current skin.
        // Calling this again after a mode change re-applies the background and text colors.
        rlContainer.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.bg_circle_border_ff0099ff));
        classNameView.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
    }

}
